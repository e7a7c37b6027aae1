/*
 * Holds one scanned identity document through two steps: sending its picture for validation, then
 * reading the validation result. First, init fixes the picture file and path. Next,
 * getBundleForPostDocumentValidation reads that file into Base64 text and a checksum for the
 * request, and keeps the text in mPicBase64. Last, parsePostDocumentValidationResponse resets
 * every field taken from a response and refills them from the JSON. The six validity flags are
 * always read. The checksum and holder details are read only when pictureValidity is true, and the
 * holder details also need an informations object.
 */
package net.elrivan.cdiscount.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.elrivan.android.utils.DateUtils;
import net.elrivan.android.utils.DebugLog;
import net.elrivan.android.utils.FileUtils;
import net.elrivan.cdiscount.enums.Country;
import net.elrivan.cdiscount.enums.Department;
import net.elrivan.cdiscount.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdCard implements Serializable
{
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -6811529945523011580L;

    /**
     * The name is fixed, so every init call targets the same file and only one picture is kept at
     * a time.
     */
    private static final String PIC_NAME         = "id_card_pic.jpg";
    private static final String PARAM_DOCUMENT   = "document";
    private static final String PARAM_CHECKSUM   = "checksum";

    /**
     * These three picture fields are set only by init, getBundleForPostDocumentValidation and the
     * setters; reset leaves them alone, so the picture outlives a re-parse.
     */
    private File mPicFile;
    private String mPicPath;
    private String mPicBase64;


    // Document infos
    private static final String PARAM_INFORMATIONS = "informations";
    private static final String PARAM_TYPE                = "type";
	private static final String PARAM_ISSUANCE_COUNTRY    = "issuanceCountry";
    private String mType;
    private String mIssuanceCountry;

    // Holder
    private static final String PARAM_HOLDER           = "holder";
	private static final String PARAM_LAST_NAME        = "lastName";
	private static final String PARAM_MAIDEN_NAME      = "maidenName";
	private static final String PARAM_FIRST_NAMES      = "firstNames";
	private static final String PARAM_DATE_OF_BIRTH    = "birthDate";
	private static final String PARAM_PLACE_OF_BIRTH   = "birthPlace";
	private static final String PARAM_PLACE_OF_BIRTH_RAW = "rawBirthPlace";
	private static final String PARAM_BIRTH_POSTAL_CODES = "birthPostalCodes";

    private String mLastName;
    private String mMaidenName;
    private String mFirstName;
    private Date mDateOfBirth;
    private String mPlaceOfBirth;
    private String mPlaceOfBirthRaw;

    /**
     * Starts as an empty list so the getter never returns null before parsing; reset swaps in a
     * new list instead of clearing, so a list obtained earlier keeps its old entries.
     */
    private List<Department> mListDepartmentOfBirth = new ArrayList<>();
	private Country mCountryOfBirth;
	private Country mNationality;

	// ControlsResult - General
	private static final String PARAM_CONTROLS_RESULT  = "controlsResult";
	private static final String PARAM_GENERAL          = "general";
	private static final String PARAM_GLOBAL_VALIDITY	= "globalValidity";
	private static final String PARAM_PICTURE_VALIDITY	= "pictureValidity";
	private static final String PARAM_MODEL_VALIDITY	= "modelValidity";
	private static final String PARAM_DOCUMENT_VALIDITY	= "documentValidity";
	private static final String PARAM_MRZ_VALIDITY		= "mrzValidity";
	private static final String PARAM_MRZ_OCR_CONSISTENCY = "mrzOcrConsistency";

    /**
     * All six flags stay false until a response is parsed; reset puts them back to false.
     */
    private boolean mGlobalValidity;
    private boolean mPictureValidity;
    private boolean mModelValidity;
    private boolean mDocumentValidity;
    private boolean mMrzValidity;
    private boolean mMrzOcrConsistency;

	/**
	 * isFrenchIdCard needs an exact, case-sensitive match with these values.
	 */
	private static final String TYPE_ID_CARD = "ID";
	private static final String ISSUANCE_COUNTRY_FRANCE = "FRA";
    private String mChecksum;

    /**
     * Must run before getBundleForPostDocumentValidation, which reads mPicFile. It always points at
     * the same file name in the app's external files directory.
     */
    public void init(Context ctx)
    {
        mPicFile = new File(ctx.getExternalFilesDir(null), PIC_NAME);
        // An old picture is deleted so a new capture starts with no file; the result of delete is
        // not checked.
        if (mPicFile.exists())
        {
            Log.w(getClass().getSimpleName(), "file already exists!");
            mPicFile.delete();
        } else
        {
            Log.d(getClass().getSimpleName(), "file does not exist yet!");
        }
        // The absolute path is kept separately and exposed through getPicPath; setPicFile does not
        // update it.
        mPicPath = mPicFile.getAbsolutePath();
        Log.d(getClass().getSimpleName(), "init - mPicPath : " + mPicPath);
    }

    public Bundle getBundleForPostDocumentValidation()
    {
        final Bundle b = new Bundle();
        // NO_WRAP keeps the Base64 text on one line with no line breaks. The same text is stored
        // in mPicBase64 for later reads and for toString.
        mPicBase64 = FileUtils.fileToBase64(mPicFile, Base64.NO_WRAP);
        b.putString(PARAM_DOCUMENT, mPicBase64);

		// The checksum is computed on the same file, so both values describe the same picture
		// bytes.
		String checksum = FileUtils.checkSum(mPicFile);
		b.putString(PARAM_CHECKSUM, checksum);
        return b;
    }

    /**
     * Only JSONException is caught and logged, including for a top-level value that is not an
     * object. If the exception comes part-way through, the fields stay reset and partly filled.
     */
    public void parsePostDocumentValidationResponse(String json)
    {
        try
        {
            final JSONObject jObj = new JSONObject(json);
            parsePostDocumentValidationResponse(jObj);
        }
        catch (JSONException e)
        {
            DebugLog.e(getClass().getSimpleName(), "parsePostDocumentValidationResponse - JSONException ", e);
        }
    }

    /**
     * Clears only the fields that come from a validation response; the picture file, path and
     * Base64 text are kept.
     */
    public void reset()
    {
        // General
        mGlobalValidity = false;
        mPictureValidity = false;
        mModelValidity = false;
        mDocumentValidity = false;
        mMrzValidity = false;
        mMrzOcrConsistency = false;

        // checksum
        mChecksum = null;

        // Document infos
        mType = null;
        mIssuanceCountry = null;

        // Holder
        mLastName = null;
        mMaidenName = null;
        mFirstName = null;
        mDateOfBirth = null;
        mPlaceOfBirth = null;
        mPlaceOfBirthRaw = null;
        mListDepartmentOfBirth = new ArrayList<>();
        mCountryOfBirth = null;
        mNationality = null;
    }

	/**
	 * Throws JSONException when controlsResult, general or any of the six flags is missing or not
	 * a boolean. With the Android JSON classes, getBoolean also accepts the strings "true" and
	 * "false".
	 */
	public void parsePostDocumentValidationResponse(JSONObject jObj) throws JSONException
    {
        reset(); // reset before start

        // optJSONObject returns null when the key is absent, so a missing informations object is
        // allowed here, unlike controlsResult.
        final JSONObject jObjInformations = jObj.optJSONObject(PARAM_INFORMATIONS);

        JSONObject jObjGeneral = jObj.getJSONObject(PARAM_CONTROLS_RESULT).getJSONObject(PARAM_GENERAL);
        mGlobalValidity     = jObjGeneral.getBoolean(PARAM_GLOBAL_VALIDITY);
        mPictureValidity    = jObjGeneral.getBoolean(PARAM_PICTURE_VALIDITY);
        mModelValidity      = jObjGeneral.getBoolean(PARAM_MODEL_VALIDITY);
        mDocumentValidity   = jObjGeneral.getBoolean(PARAM_DOCUMENT_VALIDITY);
        mMrzValidity        = jObjGeneral.getBoolean(PARAM_MRZ_VALIDITY);
        mMrzOcrConsistency  = jObjGeneral.getBoolean(PARAM_MRZ_OCR_CONSISTENCY);

		// When picture validity is false, the checksum and all holder fields stay null after
		// reset.
		if (mPictureValidity)
        {
            // checksum
            mChecksum = jObj.optString(PARAM_CHECKSUM);

            // document informations
            if (jObjInformations != null)
            {
                // Once informations is present, document, type, issuanceCountry, holder, lastName
                // and birthPostalCodes are required. A missing one throws and leaves the fields
                // partly filled.
                JSONObject jObjDocument = jObjInformations.getJSONObject(PARAM_DOCUMENT);
                mType = jObjDocument.getString(PARAM_TYPE);
                mIssuanceCountry = jObjDocument.getString(PARAM_ISSUANCE_COUNTRY);

                final JSONObject jObjHolder = jObjInformations.getJSONObject(PARAM_HOLDER);
                mLastName = StringUtils.getTransco(jObjHolder.getString(PARAM_LAST_NAME));
                mMaidenName = StringUtils.getTransco(jObjHolder.optString(PARAM_MAIDEN_NAME, ""));
                // Only the first entry of firstNames is kept; an absent or empty array leaves
                // mFirstName null.
                final JSONArray firstNames = jObjHolder.optJSONArray(PARAM_FIRST_NAMES);
                if (firstNames != null && firstNames.length() > 0)
                {
                    mFirstName = StringUtils.getTransco(firstNames.getString(0));
                }
                // optLong returns 0 when birthDate is absent, so a missing date becomes the epoch
                // (1970-01-01 UTC) rather than null.
                final long dateOfBirthTs = jObjHolder.optLong(PARAM_DATE_OF_BIRTH);
                mDateOfBirth = new Date(dateOfBirthTs);
                mPlaceOfBirth = StringUtils.getTransco(jObjHolder.optString(PARAM_PLACE_OF_BIRTH, ""));
                // The raw place is stored as received, without the getTransco step used for the
                // other names.
                mPlaceOfBirthRaw = jObjHolder.optString(PARAM_PLACE_OF_BIRTH_RAW, "");

                // The array is required even when the place of birth is empty and the loop below
                // is skipped.
                final JSONArray aBirthPostalCodes = jObjHolder.getJSONArray(PARAM_BIRTH_POSTAL_CODES);

				// Retrieve the department of birth for the postal codes
				if (!TextUtils.isEmpty(mPlaceOfBirth))
				{
					final int length = aBirthPostalCodes.length();
                    String postalCode;
                    Department dpt;
					for (int i = 0; i < length; ++i)
					{
						postalCode = aBirthPostalCodes.getString(i);
						// Both a null result and Department.NULL count as not found. Duplicates
						// are not removed, so two codes in the same department add it twice.
						dpt = Department.getDepartmentFromPostalCode(postalCode);
						if (dpt != null && dpt != Department.NULL)
                        {
                            mListDepartmentOfBirth.add(dpt);
                        }
						else
                        {
                            DebugLog.e(getClass().getSimpleName(), "parsePostDocumentValidationResponse - cannot find department - postal code: " + postalCode);
                        }
					}
				}

				// No department found: born abroad, country of birth unknown
				if (mListDepartmentOfBirth.size() == 0)
				{
                    mListDepartmentOfBirth.add(Department.ETRANGER);
					mCountryOfBirth = Country.NULL;
				}
				else
				{
					mCountryOfBirth = Country.FRANCE;
				}
				// Nationality is set to FRANCE whenever informations is present, whatever the
				// issuance country says.
				mNationality = Country.FRANCE;
            } else
            {
                DebugLog.d(getClass().getSimpleName(), "setFromJson jObjInformations != null");
            }
        }
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();

        sb.append("\n\n-------------- ID card --------------").append('\n');
        sb.append("Type: ").append(mType).append('\n');
        sb.append("Issuance country: ").append(mIssuanceCountry).append('\n');
        sb.append("Last name: ").append(mLastName).append('\n');
        sb.append("Maiden name: ").append(mMaidenName).append('\n');
        sb.append("First name: ").append(mFirstName).append('\n');
        sb.append("Checksum: ").append(mChecksum).append('\n');
        sb.append("Date of birth: ").append(DateUtils.toString(mDateOfBirth, "dd/MM/yyyy")).append('\n');
        sb.append("Place of birth: ").append(mPlaceOfBirth).append('\n');
        {
            sb.append("Place of birth raw: ").append(mPlaceOfBirthRaw).append('\n');
        }
        {
            sb.append("Department of birth: ");
            for (Department dpt : mListDepartmentOfBirth)
            {
                // Each department is followed by ", ", including the last one.
                sb.append(dpt.toString()).append(", ");
            }
            sb.append('\n');
        }
        sb.append("Global validity: ").append(mGlobalValidity).append('\n');
        sb.append("Picture validity: ").append(mPictureValidity).append('\n');
        sb.append("Model validity: ").append(mModelValidity).append('\n');
        sb.append("Document validity: ").append(mDocumentValidity).append('\n');
        sb.append("MRZ validity: ").append(mMrzValidity).append('\n');
        sb.append("MRZ / OCR consistency: ").append(mMrzOcrConsistency).append('\n');
        sb.append("Picture path: ").append(mPicPath).append('\n');
        // Only the first 100 characters of the Base64 text are printed to keep the dump short;
        // null prints as empty.
        sb.append("Picture Base 64: ").append((mPicBase64 == null) ? "" : mPicBase64.substring(0, Math.min(100, mPicBase64.length()))).append('\n');
        sb.append("MRZ / OCR consistency: ").append(mMrzOcrConsistency);
        sb.append("\n-------------------------------------\n\n");

        return sb.toString();
    }

    public boolean isFrenchIdCard()
    {
        // Null or empty values give false. A match must be exact: "id" or "fra" in lower case do
        // not match.
        return !TextUtils.isEmpty(this.mType) && !TextUtils.isEmpty(this.mIssuanceCountry)
                && TYPE_ID_CARD.equals(this.mType) && ISSUANCE_COUNTRY_FRANCE.equals(this.mIssuanceCountry);
    }

    public String getMaidenName()
    {
        return mMaidenName;
    }

    public String getFirstName()
    {
        return mFirstName;
    }

    public String getPlaceOfBirth()
    {
        return mPlaceOfBirth;
    }

    public Date getDateOfBirth()
    {
        return mDateOfBirth;
    }

    public boolean isGlobalValidity()
    {
        return mGlobalValidity;
    }

    public boolean isPictureValidity()
    {
        return mPictureValidity;
    }

    public boolean isModelValidity()
    {
        return mModelValidity;
    }

    public boolean isDocumentValidity()
    {
        return mDocumentValidity;
    }

    public boolean isMrzValidity()
    {
        return mMrzValidity;
    }

    public boolean isMrzOcrConsistency()
    {
        return mMrzOcrConsistency;
    }

	public Country getCountryOfBirth() { return mCountryOfBirth; }

    /**
     * Returns the live list, not a copy, so caller changes show up here until the next reset.
     */
    public List<Department> getListDepartmentOfBirth() { return mListDepartmentOfBirth; }

    public Country getNationality() { return mNationality; }

    public String getLastName() { return mLastName; }

    /* Getters/setters */
    public File getPicFile() {
        return mPicFile;
    }

    public String getPicPath() {
        return mPicPath;
    }

    public String getPicBase64() {
        return mPicBase64;
    }

    public String getChecksum() {
        return mChecksum;
    }

    /**
     * Sets only the file; mPicPath is not updated to match.
     */
    public void setPicFile(File picFile)
    {
        this.mPicFile = picFile;
    }

    public void setPicPath(String picPath)
    {
        this.mPicPath = picPath;
    }

    public void setPicBase64(String picBase64)
    {
        this.mPicBase64 = picBase64;
    }

    public String getPlaceOfBirthRaw() { return mPlaceOfBirthRaw; }

    public void setPlaceOfBirthRaw(String placeOfBirthRaw) { mPlaceOfBirthRaw = placeOfBirthRaw; }
}
