package net.elrivan.cdiscount.data;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

import net.elrivan.android.utils.DateUtils;
import net.elrivan.android.utils.DebugLog;
import net.elrivan.cdiscount.enums.Civility;
import net.elrivan.cdiscount.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cdiscount account. This object store all the customer data.
 */
public class CdiscountAccount implements Serializable
{
	/**
	 * Changing this value makes instances serialized under the current value fail to deserialize.
	 */
	private static final long serialVersionUID = 5289679665339218511L;

	public static final int MAX_LENGTH_ADDRESS_FIELD = 32;

    public static final String PARAM_APPLICATION_INFORMATIONS = "ApplicationInformations";
    public static final String PARAM_ID = "Id";
    public static final String PARAM_USER_INTERFACE_NAME = "UserInterfaceName";
    public static final String PARAM_VERSION = "Version";
    public static final String PARAM_MAJOR = "Major";
    public static final String PARAM_MINOR = "Minor";
    public static final String PARAM_REVISION = "Revision";
    public static final String PARAM_STYLE = "Style";
    public static final String PARAM_WIDTH = "Width";
    public static final String PARAM_TRACKING = "Tracking";
    public static final String PARAM_HEADER_MESSAGE = "HeaderMessage";
    public static final String PARAM_COUNTRY = "Country";
    public static final String PARAM_CURRENCY = "Currency";
    public static final String PARAM_LANGUAGE = "Language";
    public static final String PARAM_CUSTOMER_ID = "CustomerId";
    public static final String PARAM_TOKEN_ID = "TokenId";
    public static final String PARAM_INPUT_MESSAGE = "InputMessage";
    public static final String PARAM_USER_ID = "UserId";
    public static final String PARAM_PASSWORD = "Password";
    public static final String PARAM_TYPE = "Type";
    public static final String PARAM_VALUE = "Value";
    public static final String PARAM_LOGIN = "Login";
    public static final String PARAM_FLOOR = "Floor";
    public static final String PARAM_APPARTMENT = "Appartment";
    public static final String PARAM_ADDRESS_LINE_2 = "AddressLine2";
    public static final String PARAM_ADDRESS_LINE_1 = "AddressLine1";
    public static final String PARAM_CIVILITY = "Civility";
    public static final String PARAM_LAST_NAME = "LastName";
    public static final String PARAM_FIRST_NAME = "FirstName";
    public static final String PARAM_BIRTH_DATE = "BirthDate";
    public static final String PARAM_AUTHENTICATE = "Authenticate";
    public static final String PARAM_ADDRESS = "Address";
    public static final String PARAM_ADDRESS_ID = "AddressId";
    public static final String PARAM_ADDRESS_OWNER = "AddressOwner";
    public static final String PARAM_MEDIA_LIST = "MediaList";
    public static final String PARAM_CUSTOMER_NUMBER = "CustomerNumber";
    public static final String PARAM_CUSTOMER = "Customer";
    public static final String PARAM_SESSION_ID = "SessionId";
    public static final String PARAM_SECURITY_TOKEN = "SecurityToken";
    public static final String PARAM_EMAIL_FROM_NAME = "fromName";
    public static final String PARAM_EMAIL_FROM = "from";
    public static final String PARAM_EMAIL_TO = "to";
    public static final String PARAM_MEDIA_ID = "MediaID";
    public static final String PARAM_PAGE_TYPE = "PageType";
    public static final String PARAM_CITY = "City";
    public static final String PARAM_WITH_ADDRESS = "WithAddress";
    public static final String PARAM_POSTAL_CODE = "ZipCode";
    public static final String PARAM_MEDIA_CATEGORY_LIST = "MediaCategoryList";
    public static final String PARAM_IS_DEFAULT_BILLING_ADDRESS = "IsDefaultBillingAddress";
    public static final String PARAM_IS_DEFAULT_SHIPPING_ADDRESS = "IsDefaultShippingAddress";

    /**
     * parseMedia maps the numeric Type by ordinal: 0 is HOME_PHONE, 1 MOBILE_PHONE, 2 EMAIL.
     * Reordering or inserting constants changes how responses are read.
     */
    public enum MediaType
    {
        /** Home phone. */
        HOME_PHONE,
        /** Mobile phone. */
        MOBILE_PHONE,
        /** Email. */
        EMAIL
    }

    private Date mDateOfBirth;
    private Civility mCivility;
    private String mEmail;
    private String mPassword;
    private String mHomePhone;
    private String mMobilePhone;
    private String mCustomerNumber;
    private String mSecurityToken;
    private String mCustomerId;
    private String mAddress1;
    private String mAddress2;
    private String mAddress3;
    private String mPostalCode;
    private String mCity;
    private String mShippingAddress1;
    private String mShippingAddress2;
    private String mShippingAddress3;
    private String mShippingCity;
    private String mShippingPostalCode;

    private String mLastName;
    private String mFirstName;
    
    /** <code>true</code> if customer is authenticated, <code>false</code> otherwise. */
    private boolean mAuthenticated;

    /**
     * Construct the request for authenticate a customer (Login and Password)
     * 
     * @return the json data in a bundle
     */
    public Bundle generateJsonForAuthenticateCustomerRequest ()
    {
        // The whole request goes under the single key "only_json_object". On a JSONException the
        // method returns null, so callers must check for it.
        Bundle b = new Bundle();
        try
        {
            JSONObject json = new JSONObject();
            JSONObject oHeader = generateJsonHeader();
            json.put(PARAM_HEADER_MESSAGE, oHeader);

            JSONObject oInputMessage = new JSONObject();
            // If mEmail or mPassword is null, org.json's put removes the key, so the request is
            // sent without it.
            oInputMessage.put(PARAM_LOGIN, mEmail);
            oInputMessage.put(PARAM_PASSWORD, mPassword);
            json.put(PARAM_INPUT_MESSAGE, oInputMessage);

            b.putString("only_json_object", json.toString());

            DebugLog.d(getClass().getSimpleName(), "generateJsonForAuthenticateCustomerRequest - json built");
        }
        catch (JSONException e)
        {
            DebugLog.e(getClass().getSimpleName(), "generateJsonForAuthenticateCustomerRequest", e);
            b = null;
        }

        return b;
    }

    /**
     * Construct the request for invite a friend
     * 
     * @param emailList the recipients of the invitation
     * @return the request parameters in a bundle
     */
    public Bundle generateBundleForPostInviteRequest (String emailList)
    {
        Bundle b = new Bundle();
        b.putString(PARAM_EMAIL_TO, emailList);
        b.putString(PARAM_EMAIL_FROM, mEmail);
        // A null first or last name is concatenated as the text "null".
        b.putString(PARAM_EMAIL_FROM_NAME, mFirstName + " " + mLastName);
        return b;
    }

    /**
     * Construct the request for getting customer's informations
     * 
     * @return the json data in a bundle
     */
    public Bundle generateJsonForGetCustomerRequest ()
    {
        Bundle b = new Bundle();
        try
        {
            JSONObject json = new JSONObject();
            JSONObject oHeader = generateJsonHeader();
            json.put(PARAM_HEADER_MESSAGE, oHeader);

            JSONObject oInputMessage = new JSONObject();
            // The customer parser requires MediaCategoryList entries with an Address object.
            // Without this flag set, parseGetCustomerResponse fails at the first missing key.
            oInputMessage.put(PARAM_WITH_ADDRESS, true);
            json.put(PARAM_INPUT_MESSAGE, oInputMessage);

            b.putString("only_json_object", json.toString());

            DebugLog.d(getClass().getSimpleName(), "generateJsonForGetCustomerRequest - json built");
        }
        catch (JSONException e)
        {
            DebugLog.e(getClass().getSimpleName(), "generateJsonForGetCustomerRequest", e);
            b = null;
        }

        return b;
    }

    /**
     * Build the header message shared by the requests
     * 
     * @return the header as a json object
     * @throws JSONException if the header can't be built
     */
    private JSONObject generateJsonHeader () throws JSONException
    {
        // Every request carries this header. The customer number and token set by
        // parseAuthenticateCustomerResponse are only sent after that response has been parsed.
        JSONObject oHeader = new JSONObject();
        oHeader.put(PARAM_COUNTRY, "Fr");
        oHeader.put(PARAM_CURRENCY, "Eur");
        oHeader.put(PARAM_LANGUAGE, "Fr");
        // CustomerId is always present, as an empty string before authentication.
        oHeader.put(PARAM_CUSTOMER_ID, mCustomerNumber == null ? "" : mCustomerNumber);
        // JSONObject.NULL keeps TokenId in the header as an explicit null. A plain Java null would
        // make put drop the key.
        oHeader.put(PARAM_TOKEN_ID, mSecurityToken != null ? mSecurityToken : JSONObject.NULL);
        
        JSONObject oApplicationInformations = new JSONObject();
        // These fixed values are identical in every request built by this class.
        oApplicationInformations.put(PARAM_ID, 201001);
        oApplicationInformations.put(PARAM_USER_INTERFACE_NAME, JSONObject.NULL);
        JSONObject oVersion = new JSONObject();
        oVersion.put(PARAM_MAJOR, 1);
        oVersion.put(PARAM_MINOR, 0);
        oVersion.put(PARAM_REVISION, 0);
        oApplicationInformations.put(PARAM_VERSION, oVersion);
        oHeader.put(PARAM_APPLICATION_INFORMATIONS, oApplicationInformations);
        JSONObject oStyle = new JSONObject();
        oStyle.put(PARAM_WIDTH, 1436);
        oHeader.put(PARAM_STYLE, oStyle);
        oHeader.put(PARAM_TRACKING, JSONObject.NULL);
        return oHeader;
    }

    /**
     * Parse result from the authentication request
     * 
     * @param result the json response
     */
    public void parseAuthenticateCustomerResponse (String result)
    {
        try
        {
            // The response must be a JSON object at the top level.
            JSONObject jObj = new JSONObject(result);
            // Missing or null keys give false and null, which also clears any previous customer
            // number and token. On a parse error the previous values are kept.
            mAuthenticated = jObj.optBoolean(PARAM_AUTHENTICATE, false);
            mCustomerNumber = jObj.isNull(PARAM_CUSTOMER_NUMBER) ? null : jObj.optString(PARAM_CUSTOMER_NUMBER);
            mSecurityToken = jObj.isNull(PARAM_SECURITY_TOKEN) ? null : jObj.optString(PARAM_SECURITY_TOKEN);
            
        }
        catch (JSONException e)
        {
            DebugLog.e(getClass().getSimpleName(), "Failed to parse JSON. e:" + e.getMessage());
        }
    }

    /**
     * Parse result from the get customer request
     * 
     * @param result the json response
     */
    public void parseGetCustomerResponse(String result)
    {
        try
        {
            JSONObject jObj = new JSONObject(result);
            parseGetCustomerResponse(jObj);
        }
        catch (JSONException e)
        {
            DebugLog.e(getClass().getSimpleName(), "Failed to parse JSON. e:" + e.getMessage());
        }
    }
    
    /**
     * Parse result from the get customer request
     * 
     * @param jObj the json response
     */
    public void parseGetCustomerResponse(JSONObject jObj)
    {
        try
        {
            // Any missing required field throws and stops here. Fields assigned before that point
            // keep their new values and later ones keep their old values, so a failure can leave a
            // partial update.
            JSONObject oCustomer = jObj.getJSONObject(PARAM_CUSTOMER);
            // Date of birth
            String sDateOfBirth = oCustomer.getString(PARAM_BIRTH_DATE);
            // The expected pattern has no time zone, for example "1980-05-17T00:00:00".
            mDateOfBirth = DateUtils.toDate(sDateOfBirth, "yyyy-MM-dd'T'HH:mm:ss");
            int nCivility = oCustomer.getInt(PARAM_CIVILITY);
            // An unknown code leaves mCivility null.
            mCivility = convertCodeToCivility(nCivility);

            mCustomerId = oCustomer.getString(PARAM_CUSTOMER_ID);
            mLastName = StringUtils.getTransco(oCustomer.getString(PARAM_LAST_NAME));
            mFirstName = StringUtils.getTransco(oCustomer.getString(PARAM_FIRST_NAME));
            JSONArray oMediaCategoryList = oCustomer.getJSONArray(PARAM_MEDIA_CATEGORY_LIST);
            int nbMediaCategory = oMediaCategoryList.length();
            // Categories are read in order. If several are flagged as default, the last one wins.
            // One category can fill both the billing and the shipping fields.
            for (int i = 0; i < nbMediaCategory; i++)
            {
                JSONObject oMediaCategory = oMediaCategoryList.getJSONObject(i);

                boolean bBillingAddress = oMediaCategory.getBoolean(PARAM_IS_DEFAULT_BILLING_ADDRESS);
                if (bBillingAddress)
                {
                    parseMediaCategory(oMediaCategory);
                }
                boolean bDefaultShippingAddress = oMediaCategory.getBoolean(PARAM_IS_DEFAULT_SHIPPING_ADDRESS);
                if (bDefaultShippingAddress)
                {
                    parseMediaCategoryForShippingAddress(oMediaCategory);
                }

            }
            
            // Mobile phone numbers found in the home phone field are moved to the mobile phone
            if (!TextUtils.isEmpty(mHomePhone) && (mHomePhone.startsWith("06") || mHomePhone.startsWith("07")))
            {
                // This runs after the loop so it sees the phones from the final billing category.
                // For example, home "0611223344" and mobile "0144556677" are swapped, so both
                // numbers are kept.
                if (TextUtils.isEmpty(mMobilePhone))
                {
                    mMobilePhone = mHomePhone;
                    mHomePhone = null;
                }
                else
                {
                    String aux = mMobilePhone;
                    mMobilePhone = mHomePhone;
                    mHomePhone = aux;
                }
            }
        }
        catch (JSONException e)
        {
            DebugLog.e(getClass().getSimpleName(), "Failed to parse JSON. e:" + e.getMessage());
        }
    }

    /**
     * Parse result for one media category
     * 
     * @param oMediaCategory the MediaCategory to parse
     * @throws JSONException throw if an error occurred during the parsing
     */
    private void parseMediaCategory (JSONObject oMediaCategory) throws JSONException
    {
        JSONObject oAddress = oMediaCategory.getJSONObject(PARAM_ADDRESS);
        mAddress1 = StringUtils.getTransco(oAddress.getString(PARAM_ADDRESS_LINE_1));
        mAddress2 = StringUtils.getTransco(oAddress.getString(PARAM_ADDRESS_LINE_2) + " " + oAddress.getString(PARAM_APPARTMENT));
        mAddress3 = StringUtils.getTransco(oAddress.getString(PARAM_FLOOR));

        // The cap is applied after transcoding so the limit counts the stored text.
        mAddress1 = net.elrivan.android.utils.StringUtils.abbreviate (mAddress1, MAX_LENGTH_ADDRESS_FIELD);
        mAddress2 = net.elrivan.android.utils.StringUtils.abbreviate (mAddress2, MAX_LENGTH_ADDRESS_FIELD);
        mAddress3 = net.elrivan.android.utils.StringUtils.abbreviate (mAddress3, MAX_LENGTH_ADDRESS_FIELD);

        mCity = StringUtils.getTransco(oAddress.getString(PARAM_CITY));
        // The postal code stays a raw string, so leading zeros are kept.
        mPostalCode = oAddress.getString(PARAM_POSTAL_CODE);

        // Phones and email are only read from the default billing category. The shipping parser
        // never reads MediaList.
        JSONArray oMediaList = oMediaCategory.getJSONArray(PARAM_MEDIA_LIST);
        int nbMedia = oMediaList.length();
        for (int i = 0; i < nbMedia; i++)
        {
            JSONObject oMedia = oMediaList.getJSONObject(i);
            parseMedia(oMedia);
        }
    }

    /**
     * Parse the shipping address of one media category
     * 
     * @param oMediaCategory the MediaCategory to parse
     * @throws JSONException throw if an error occurred during the parsing
     */
    private void parseMediaCategoryForShippingAddress (JSONObject oMediaCategory) throws JSONException
    {
        // This mirrors parseMediaCategory for the shipping fields only, with the same transcoding
        // and length cap.
        JSONObject oAddress = oMediaCategory.getJSONObject(PARAM_ADDRESS);
        mShippingAddress1 = StringUtils.getTransco(oAddress.getString(PARAM_ADDRESS_LINE_1));
        mShippingAddress2 = StringUtils.getTransco(oAddress.getString(PARAM_ADDRESS_LINE_2) + " " + oAddress.getString(PARAM_APPARTMENT));
        mShippingAddress3 = StringUtils.getTransco(oAddress.getString(PARAM_FLOOR));

        mShippingAddress1 = net.elrivan.android.utils.StringUtils.abbreviate (mShippingAddress1, MAX_LENGTH_ADDRESS_FIELD);
        mShippingAddress2 = net.elrivan.android.utils.StringUtils.abbreviate (mShippingAddress2, MAX_LENGTH_ADDRESS_FIELD);
        mShippingAddress3 = net.elrivan.android.utils.StringUtils.abbreviate (mShippingAddress3, MAX_LENGTH_ADDRESS_FIELD);

        mShippingCity = StringUtils.getTransco(oAddress.getString(PARAM_CITY));
        mShippingPostalCode = oAddress.getString(PARAM_POSTAL_CODE);
    }

    /**
     * Return true if the billing and shipping address are the same
     * 
     * @return true if the billing and shipping address are the same
     */
    public boolean areBillingAndShippingAddressEqual ()
    {
        // Call this only after a default shipping address has been parsed, because each shipping
        // field is dereferenced. Billing values may be null.
        return mShippingAddress1.equals(mAddress1) && mShippingAddress2.equals(mAddress2) && mShippingAddress3.equals(mAddress3) && mShippingCity.equals(mCity) && mShippingPostalCode.equals(mPostalCode);
    }

    /**
     * Parse the media
     * 
     * @param oMedia the media to parse
     * @throws JSONException throw if an error occurred during the parsing
     */
    private void parseMedia (JSONObject oMedia) throws JSONException
    {
        int nType = oMedia.getInt(PARAM_TYPE);
        // Type is used directly as an index into MediaType.values(); any other kind is skipped.
        if (nType < 0 || nType >= MediaType.values().length)
            return;
        MediaType mediaType = MediaType.values()[nType];
        switch (mediaType)
        {
            case HOME_PHONE:
                mHomePhone = oMedia.getString(PARAM_VALUE);
                break;

            case MOBILE_PHONE:
                mMobilePhone = oMedia.getString(PARAM_VALUE);
                break;

            case EMAIL:
                mEmail = oMedia.getString(PARAM_VALUE);
                break;
            default:
                break;
        }
    }

    /**
     * @param nCode the civility code
     * @return the matching civility, or null if the code is unknown
     */
    public Civility convertCodeToCivility (int nCode)
    {
        Civility civility = null;
        switch (nCode)
        {
        case 0:
            civility = Civility.MR;
            break;
        case 1:
            civility = Civility.MS;
            break;
        case 2:
            civility = Civility.MRS;
            break;
        default:
            break;
        }
        return civility;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n");
        sb.append("-------------- Cdiscount Account ---------------\n");
        sb.append("Last Name: ").append(mLastName).append('\n');
        sb.append("First Name: ").append(mFirstName).append('\n');
        // The birth date is printed in the device's short date format, or "n/a" when unset.
        sb.append("Date of birth: ").append(mDateOfBirth == null ? "n/a" : DateFormat.getDateInstance(DateFormat.SHORT).format(mDateOfBirth)).append('\n');
        sb.append("Address: ").append(mAddress1).append('\n').append(mAddress2).append('\n').append(mAddress3).append('\n');
        sb.append(mPostalCode).append(" cdex ").append(mCity).append('\n');
        sb.append('\n');
        sb.append("Email: ").append(mEmail).append('\n');
        sb.append("Mobile phone: ").append(mMobilePhone).append('\n');
        sb.append("Home phone: ").append(mHomePhone).append('\n');
        sb.append('\n');
        sb.append("Customer number: ").append(mCustomerNumber).append('\n');
        sb.append("Customer id: ").append(mCustomerId).append('\n');
        sb.append("Security token: ").append(mSecurityToken).append('\n');
        sb.append('\n');
        sb.append("\n------------------------------------------------\n\n");
        return sb.toString();
    }

    /**
     * @return the billing address on several lines
     */
    public String getAddressToString()
    {
        // mAddress1 must be non-null, so a billing address must have been parsed. Empty optional
        // parts are skipped. The city follows the postal code on the same line, as in "12 rue
        // X\n75001 Paris".
        StringBuilder sb = new StringBuilder(mAddress1);
        if (TextUtils.isEmpty(mAddress2) == false)
        {
            sb.append('\n').append(mAddress2);
        }
        if (TextUtils.isEmpty(mAddress3) == false)
        {
            sb.append('\n').append(mAddress3);
        }
        if (TextUtils.isEmpty(mPostalCode) == false)
        {
            sb.append('\n').append(mPostalCode);
        }
        if (TextUtils.isEmpty(mCity) == false)
        {
            sb.append(' ').append(mCity);
        }
        return sb.toString();
    }

    
	/**
	 * @return the mail
	 */
	public String getEmail()
	{
		return mEmail;
	}

	/**
	 * @param email the mail to set
	 */
	public void setEmail(String email)
	{
		this.mEmail = email;
	}

	/**
	 * @return the password
	 */
	public String getPassword()
	{
		return mPassword;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password)
	{
		this.mPassword = password;
	}

	/**
	 * @return the customerId
	 */
	public String getCustomerId()
	{
		return mCustomerId;
	}

    /**
     * @param customerId the customerId to set
     */
    public void setCustomerId(String customerId)
    {
        this.mCustomerId = customerId;
    }

    /**
	 * @return the dateOfBirth
	 */
	public Date getDateOfBirth()
	{
		return mDateOfBirth;
	}

	/**
	 * @param dateOfBirth the dateOfBirth to set
	 */
	public void setDateOfBirth(Date dateOfBirth)
	{
		this.mDateOfBirth = dateOfBirth;
	}

	/**
	 * @return the Civility
	 */
	public Civility getCivility()
	{
		return mCivility;
	}

	/**
	 * @param civility the Civility to set
	 */
	public void setCivility(Civility civility)
	{
		this.mCivility = civility;
	}

	/**
	 * @return <code>true</code> if customer is authenticated, <code>false</code> otherwise.
	 */
	public boolean isAuthenticated()
	{
		return mAuthenticated;
	}
	
	/**
	 * Set if the customer is <code>true</code> for authenticated or <code>false</code>.
	 */
	public void setAuthenticated(boolean bAuthenticated)
	{
		this.mAuthenticated = bAuthenticated;
	}

	public String getLastName() {
		return mLastName;
	}

	public String getFirstName() {
		return mFirstName;
	}

    public String getAddress1() {
        return mAddress1;
    }

    public String getAddress2() {
        return mAddress2;
    }

    public String getAddress3() {
        return mAddress3;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getCity() {
        return mCity;
    }

    public String getHomePhone() {
        return mHomePhone;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }


}
