/*
 * Holds the advantage code and label read from a configuration JSON reply, and passes the code on
 * as the "advantageCode" request parameter. parseGetConfiguration fills both fields. Until it
 * succeeds, or setCodeAdvantage is called, they are null, so the Bundle would carry null and
 * toString prints "null". The label has no setter and changes only through parsing.
 */
package net.elrivan.cdiscount.data;

import android.os.Bundle;

import java.io.Serializable;

import net.elrivan.android.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfiguration implements Serializable {
	private static final long	serialVersionUID							= 3832933127605521102L;
	
	/**
	 * Keys read from the JSON reply; PARAM_PREPARE_CONTRACT_CODE_ADVANTAGE is instead the Bundle
	 * key written by getBundleForPostPrepareContract.
	 */
	private static final String PARAM_CONFIGURATION							= "configuration";
	private static final String PARAM_CODE_ADVANTAGE						= "CodeAvantage";
	private static final String PARAM_CODE_ADVANTAGE_LABEL					= "CodeAvantageLabel";
	private static final String PARAM_PREPARE_CONTRACT_CODE_ADVANTAGE		= "advantageCode";

	private String				mCodeAdvantage;
	private String				mCodeAdvantageLabel;
	
	/**
	 * Expects {"configuration": {...}}. A missing "configuration" object, malformed JSON or a
	 * top-level value that is not an object is logged and leaves both fields unchanged. A missing
	 * code reads as "", and a missing label as "inconnu".
	 */
	public void parseGetConfiguration(String jsonStr) {
		try {
			JSONObject jConf = new JSONObject(jsonStr);
			// Rebinds jConf to the nested object; once this succeeds the optString calls cannot
			// throw, so both fields change together or not at all.
			jConf = jConf.getJSONObject(PARAM_CONFIGURATION);
			mCodeAdvantage = jConf.optString(PARAM_CODE_ADVANTAGE);
			mCodeAdvantageLabel = jConf.optString(PARAM_CODE_ADVANTAGE_LABEL, "inconnu");
		} catch (JSONException e) {
			 DebugLog.e(this.getClass().getSimpleName(), "setFromJson - failed to parse JSON. e:"+e.getMessage());
		}
	}
	
	public Bundle getBundleForPostPrepareContract() {
		return getBundleForPostPrepareContract(null);
	}
	
	/**
	 * Adds the code to the given bundle, or to a new one when null, replacing any existing
	 * "advantageCode" entry, and returns that same bundle so the entry can join parameters built
	 * elsewhere, such as Form's.
	 */
	public Bundle getBundleForPostPrepareContract(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString(PARAM_PREPARE_CONTRACT_CODE_ADVANTAGE, mCodeAdvantage);
		return bundle;
	}
	
	@Override
	public String toString() {
		StringBuilder toString = new StringBuilder();
		final String br = "\n";

		toString.append(br).append("------------- Global Configuration --------------").append(br)
				.append("code advantage: ").append(mCodeAdvantage).append(br)
				.append("code advantage label: ").append(mCodeAdvantageLabel).append(br)
				.append("-------------------------------------------------" + br + br);

		return toString.toString();
	}

	public String getCodeAdvantage() {
		return mCodeAdvantage;
	}
	
	public void setCodeAdvantage(String codeAdvantage) {
		this.mCodeAdvantage = codeAdvantage;
	}

	public String getCodeAdvantageLabel() {
		return mCodeAdvantageLabel;
	}
}
