/*
 * Keeps the client-side state of one contract across the prepare, fetch and sign web-service
 * calls. init must run first: it fixes the local PDF path under the app's external files directory
 * and removes any earlier copy. Each request's parameters come from a getBundleFor method, and
 * each JSON reply is applied by the matching parse method. Those methods update the uuid, the
 * state and, for a prepared contract, the decoded file. The uuid comes from the prepare reply and
 * is the key every later bundle sends, so that reply must be parsed before the other requests are
 * built.
 */
package net.elrivan.cdiscount.data;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.Serializable;

import net.elrivan.android.utils.DebugLog;
import net.elrivan.android.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Contract implements Serializable
{
	private static final long	serialVersionUID	= 5289679665339218511L;

	public static final String PARAM_UUID        = "uuid";
	public static final String PARAM_STATE       = "state";
	public static final String PARAM_CUF2        = "cuf2";
	/**
	 * Same key as PARAM_UUID: the uuid read from the prepare reply goes back under this name in
	 * request bundles.
	 */
	public static final String PARAM_CONTRACT_UUID  = "uuid";
	public static final String PARAM_CONSENT     = "consent";
	public static final String PARAM_OTP         = "otp";
	public static final String PARAM_FILE        = "file";
	public static final String PARAM_LENGTH      = "length";
	public static final String PARAM_CHECKSUM    = "checksum";

	/**
	 * Fixed name in a fixed directory, so each init targets the same path and a new contract
	 * replaces the previous one's file.
	 */
	public static final String FILE_NAME         = "contract.pdf";

	/**
	 * Values come from the server's state strings through valueOf, so names must match exactly,
	 * case included. ERROR can also be set locally by parseGetPreparedContractJsonResponse on a
	 * parse or checksum failure.
	 */
	public enum State {
		
		PREPARING,
		PREPARED,
		SIGNING,
		SIGNED,
		ERROR
		
	}
	
	// member
	private String     mUuid;
	private String     mConsent;
	private String     mOtp;
	private String     mCuf2;
	private State      mState;
	/**
	 * The base64 PDF as received; it is kept after the file is written, so getBase64 and toString
	 * still see it.
	 */
	private String     mBase64;
	private int        mLength;
	private String     mChecksum;
	/**
	 * Null until init runs; parseGetPreparedContractJsonResponse decodes the contract into it.
	 */
	private File       mFile;
	private String     mFilePath;

	
/*******************************************************************************************************************
 * INIT
 *******************************************************************************************************************/	
	public void init(Context context, final String cuf2) {
			
		this.mCuf2 = cuf2;
		
		this.mFile = new File(context.getExternalFilesDir(null), FILE_NAME);
		
		if(this.mFile.exists()) {
			Log.w(this.getClass().getSimpleName(), "file already exists!");
			
			this.mFile.delete();
		}
		else {
			Log.d(this.getClass().getSimpleName(), "file does not exist yet!");
		}
		
		this.mFilePath = this.mFile.getAbsolutePath();
		Log.d(this.getClass().getSimpleName(), "init - mFilePath : " + this.mFilePath);
	}
	
/*******************************************************************************************************************
 * get bundles for WS params
 *******************************************************************************************************************/	
	public Bundle getBundleForPostSignContract () {
		
		Bundle b = new Bundle();
		
		// mOtp stays null unless setOtp ran, and mUuid stays null unless the prepare reply was
		// parsed; the bundle then carries those keys with null values.
		b.putString(Contract.PARAM_OTP, this.mOtp);
		b.putString(Contract.PARAM_CUF2, this.mCuf2);
		b.putString(Contract.PARAM_CONTRACT_UUID, this.mUuid);
		b.putString(Contract.PARAM_CONSENT, "{}");		//TODO properly get the juste CDISCOUNT consent
		
		return b;
	}
	
	/**
	 * Sends only the uuid, the same content as getBundleForGetSignedContract.
	 */
	public Bundle getBundleForGetPreparedContract () {
		
		Bundle b = new Bundle();
		
		b.putString(Contract.PARAM_CONTRACT_UUID, this.mUuid);
		
		return b;
	}
	
	public Bundle getBundleForGetSignedContract () {
		
		Bundle b = new Bundle();
		
		b.putString(Contract.PARAM_CONTRACT_UUID, this.mUuid);
		
		return b;
	}

/*******************************************************************************************************************
 * set params from WS response
 *******************************************************************************************************************/	
	
	public void parsePostPrepareContractJsonResponse(final String json) {
	
		try {
			final JSONTokener tokener  = new JSONTokener(json);
			// Only JSONException is caught, also for a top-level value that is not an object. An
			// unknown state name makes valueOf throw IllegalArgumentException, which reaches the
			// caller.
			final JSONObject  jObj     = new JSONObject(tokener);
			
			this.mUuid  = jObj.getString(Contract.PARAM_UUID);
			this.mState = State.valueOf(jObj.getString(Contract.PARAM_STATE));
			
		} catch (JSONException e) {				
			DebugLog.e(this.getClass().getSimpleName(), "Failed to parse JSON. e:" + e.getMessage());
		}
		
	}
	
	public void parseGetPreparedContractJsonResponse(final String json) {
		
		try {
			final JSONTokener tokener  = new JSONTokener(json);
			final JSONObject  jObj     = new JSONObject(tokener);
			
			this.mState       = State.valueOf(jObj.getString(Contract.PARAM_STATE));
			
			// Every state except PREPARING must carry file, length and checksum. If one is
			// missing, getString or getInt throws, and the catch below sets ERROR, as a checksum
			// mismatch does.
			if (this.mState != State.PREPARING) {
				
				this.mBase64      = jObj.getString(Contract.PARAM_FILE);
				this.mLength      = jObj.getInt(Contract.PARAM_LENGTH);
				this.mChecksum    = jObj.getString(Contract.PARAM_CHECKSUM);
				
				Log.d(this.getClass().getSimpleName(), "parseGetPreparedContractJsonResponse - mBase64 length : " + this.mBase64.length());
						
				if(this.mBase64 != null) {
					// The write result is only logged; the checksum comparison that follows
					// decides whether the contract is kept.
					boolean ok = FileUtils.base64ToFile(this.mFile, this.mBase64, Base64.NO_WRAP); //store the file
					DebugLog.d(this.getClass().getSimpleName(), "parseGetPreparedContractJsonResponse - getting contract file ok : " + ok);
					DebugLog.d(this.getClass().getSimpleName(), "parseGetPreparedContractJsonResponse - mFile.getAbsolutePath() : " + this.mFile.getAbsolutePath());
							
					String checkSum = FileUtils.checkSum(this.mFile);
					
					// Exact, case-sensitive match between the server's checksum and the one
					// computed from the written file. On a mismatch the file is removed, so no
					// unverified PDF stays at getFilePath.
					if(this.mChecksum.equals(checkSum)) {
						DebugLog.d(this.getClass().getSimpleName(), "parseGetPreparedContractJsonResponse check sum OK");
					}
					else {
						DebugLog.e(this.getClass().getSimpleName(), "parseGetPreparedContractJsonResponse check sum KO!!!!!!");
						
						if(this.mFile.exists()) {
							this.mFile.delete();
						}
						this.mState = State.ERROR;
					}
				}
			}
			
		} 
		catch (JSONException e) {				
			DebugLog.e(this.getClass().getSimpleName(), "Failed to parse JSON. e:" + e.getMessage());
			this.mState = State.ERROR;
		}
		
	}
	
	/**
	 * Reads only the state. Unlike the prepared-contract parser, a JSON failure here leaves mState
	 * as it was instead of setting ERROR.
	 */
	public void parseGetSignedContractJsonResponse(final String json) {
		
		try {
			final JSONTokener tokener  = new JSONTokener(json);
			final JSONObject  jObj     = new JSONObject(tokener);
			
			this.mState       = State.valueOf(jObj.getString(Contract.PARAM_STATE));			
		} 
		catch (JSONException e) {				
			DebugLog.e(this.getClass().getSimpleName(), "Failed to parse JSON. e:" + e.getMessage());
		}		
	}

	/* *****************************************************************************************************************
	 * toString
	 ********************************************************************************************************************/
	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder();

		// Shows at most the first 100 base64 characters: a 5000-character string prints 100 of
		// them, and a 40-character one prints all 40.
		sb.append("\n\n---------------------- CONTRACT ------------------\n")
		.append("Uuid: ").append(this.mUuid).append('\n')
		.append("State: ").append(this.mState).append('\n')
		.append("Base64: ").append(this.mBase64 == null ? "" : this.mBase64.substring(0, Math.min(100, this.mBase64.length()))).append('\n')
		.append("Length: ").append(this.mLength).append('\n')
		.append("Checksum: ").append(this.mChecksum).append('\n')		
		.append("--------------------------------------------------");
		
		return sb.toString();
	}
	
	/* *****************************************************************************************************************
	 * GETTERS / SETTERS
	 ********************************************************************************************************************/
	
	public String getUuid() {
		return mUuid;
	}

	public State getState() {
		return mState;
	}

	public String getBase64() {
		return mBase64;
	}

	public int getLength() {
		return mLength;
	}

	public String getChecksum() {
		return mChecksum;
	}
	
	/**
	 * Null before init. After a checksum failure the path stays set even though its file was
	 * deleted.
	 */
	public String getFilePath() {
		return mFilePath;
	}	
	
	/**
	 * Must be called before getBundleForPostSignContract for the otp to be sent.
	 */
	public void setOtp(String otp) {
		this.mOtp   = otp;
	}
	
	public void setCuf2(String cuf2) {
		this.mCuf2 = cuf2;
	}
	
}
