/*
 * Describes the device to the configuration web service and records whether the server accepted
 * it. Callers set the display metrics first, because getBundleForGetConfiguration reads height and
 * width from them; that bundle also sends Build.MODEL. parseGetConfigurationResponse turns the
 * reply's status into the accepted flag. Model name and autofocus are plain values that callers
 * store and read back.
 */
package net.elrivan.cdiscount.data;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.io.Serializable;

import net.elrivan.android.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Device implements Serializable
{
	private static final long	serialVersionUID	= 5289679665339218511L;
	
	public static final String PARAM_RESOLUTION  = "resolution";
	public static final String PARAM_CODE_NAME   = "codename";
	
	/**
	 * Private because it is only read from the reply, never put into a request bundle.
	 */
	private static final String PARAM_STATUS     = "status";
	
	/**
	 * Only ACCEPTED counts as accepted; REJECTED and REFUSED both set the flag to false.
	 */
	public enum Status {
		
		REJECTED,
		ACCEPTED,
		REFUSED
		
	}
	
	// member
	// DisplayMetrics is not serializable; the splash sets it again on each start.
	private transient DisplayMetrics  mDimensions;
	/**
	 * False by default until a reply with status ACCEPTED or a call to setAccepted changes it.
	 */
	private boolean         mAccepted;
	private String          mModelName;
	private boolean         mAutoFocus;
	
	
	/*******************************************************************************************************************
	 * get bundles for WS params
	 *******************************************************************************************************************/	
		public Bundle getBundleForGetConfiguration () {
			
			Bundle b = new Bundle();
			
			b.putString(Device.PARAM_RESOLUTION, this.getHeight() + ":" + this.getWidth());
			// Uses Build.MODEL directly, not the stored mModelName.
			b.putString(Device.PARAM_CODE_NAME, Build.MODEL);
			
			return b;
		}
	
	/*******************************************************************************************************************
	 * set params from WS response
	 *******************************************************************************************************************/	
	
	public void parseGetConfigurationResponse(final String json) {
				
		try {
			final JSONTokener tokener      = new JSONTokener(json);
			final JSONObject  jObj         = new JSONObject(tokener);
			// optString gives an empty string for a missing key, and valueOf then throws
			// IllegalArgumentException, as it does for any unknown name. On either exception,
			// mAccepted keeps its previous value.
			final Status      status       = Status.valueOf(jObj.optString(Device.PARAM_STATUS));
			
			this.mAccepted = status.equals(Status.ACCEPTED);
			
		} catch (JSONException | IllegalArgumentException e) {				
			DebugLog.e(this.getClass().getSimpleName(), "setFromJson - failed to parse JSON. e:" + e.getMessage());
		}
		
	}		
	
	/* *****************************************************************************************************************
	 * toString
	 ********************************************************************************************************************/
	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder();

		sb.append("\n------------------ Device -------------------").append('\n')
		.append("accepted: ").append(this.mAccepted)
		.append("\n---------------------------------------------\n\n");
		
		return sb.toString();
	}
	
	/* *****************************************************************************************************************
	 * GETTERS / SETTERS
	 ********************************************************************************************************************/	
	
	public boolean isAccepted () {
		return mAccepted;
	}
	
	public void setAccepted (boolean accepted) {
		this.mAccepted = accepted;
	}	
	
	public String getModelName() {
		return mModelName;
	}


	public void setModelName(String modelName) {
		this.mModelName = modelName;
	}

	/**
	 * Pixel sizes read from the stored metrics; they need setDimensions to have run first.
	 */
	public int getWidth() {
		return this.mDimensions.widthPixels;
	}

	public int getHeight() {
		return this.mDimensions.heightPixels;
	}

	public void setDimensions(DisplayMetrics dimensions) {
		this.mDimensions = dimensions;
	}
	
	public boolean hasAutoFocus() {
		return mAutoFocus;
	}


	public void setAutoFocus(boolean autoFocus) {
		this.mAutoFocus = autoFocus;
	}
}
