/*
 * Keeps, as a single shared instance, all the state of one subscription flow: the customer
 * account, device, ID card, distribution form, contract, global configuration and a Status holding
 * counters, dates and the refusal cause. Each step pairs a prepare method with a process method.
 * The prepare method only builds a Bundle that describes the request, and the process method
 * parses the JSON response into the matching model. Decision methods such as controlIdCard,
 * checkFormChanges and processWrongOtp turn those models into result codes and refusal causes on
 * Status. initInstance must run before getInstance. The object is written to user.dat through
 * FileUtils when save or reset is called, so a later launch resumes from that state.
 */
package net.elrivan.cdiscount.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.Serializable;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.elrivan.android.utils.DateUtils;
import net.elrivan.android.utils.DebugLog;
import net.elrivan.android.utils.FileUtils;
import net.elrivan.cdiscount.data.CdiscountAccount;
import net.elrivan.cdiscount.data.City;
import net.elrivan.cdiscount.data.Contract;
import net.elrivan.cdiscount.data.Device;
import net.elrivan.cdiscount.data.Form;
import net.elrivan.cdiscount.data.GlobalConfiguration;
import net.elrivan.cdiscount.data.IdCard;
import net.elrivan.cdiscount.data.Status;
import net.elrivan.cdiscount.enums.Department;
import net.elrivan.cdiscount.enums.EmploymentContract;
import net.elrivan.cdiscount.enums.Insurance;
import net.elrivan.cdiscount.enums.MaritalStatus;
import net.elrivan.cdiscount.enums.NbChildren;
import net.elrivan.cdiscount.enums.Profession;
import net.elrivan.cdiscount.enums.ResidentialStatus;
import net.elrivan.cdiscount.rest.HttpMethod;
import net.elrivan.cdiscount.rest.RestError;
import net.elrivan.cdiscount.rest.ServerConfig;
import net.elrivan.cdiscount.utils.Levenshtein;
import net.elrivan.cdiscount.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable so the whole object can be stored in and read back from user.dat. Every
 * non-transient field below is written with it, so the model classes it holds must be serializable
 * as well.
 */
public class UserManager implements Serializable {

    /**
     * Under Java serialization, changing this value makes instances saved under the old value
     * unreadable as this class.
     */
    private static final long serialVersionUID = 3991446511374280637L;
    /**
     * The same file name is used by getFromFile and saveToFile, so whatever save writes is what
     * the next initInstance reads.
     */
    private static final String FILE_NAME = "user.dat";
    /**
     * Stays null until initInstance or reset runs; getInstance returns it as it is, so earlier
     * callers get null.
     */
    private static UserManager sInstance;

    /**
     * Only the first call creates the instance, from the state saved in user.dat when there is one;
     * later calls keep the existing one and its state.
     * The application context is stored so that no Activity is held for the singleton's lifetime.
     */
    public static void initInstance(Context context) {
        DebugLog.d("Form", "initInstance - begins");
        if (sInstance == null) {
            // The saved file is tried first so that an interrupted flow resumes; only a null
            // result leads to a fresh, empty instance.
            sInstance = getFromFile(context);
            if (sInstance == null)
                sInstance = new UserManager(context.getApplicationContext());
            // mContext is transient, so a deserialized instance arrives with it unset. It is
            // assigned in both cases because save, initIdCard and initContract all depend on it.
            sInstance.mContext = context.getApplicationContext();
        }
    }

    /**
     * Starts every model empty. The context set here is lost on serialization, which is why
     * initInstance sets it again after loading.
     */
    private UserManager(Context context) {
        super();
        mContext = context;
        mForm = new Form();
        mStatus = new Status();
        mDevice = new Device();
        mGlobalConfiguration = new GlobalConfiguration();
        mIdCard = new IdCard();
        mCdiscountAccount = new CdiscountAccount();
        mContract = new Contract();
    }

    /**
     * Transient, so the context is never written to user.dat and is null after deserialization
     * until initInstance assigns it.
     */
    private transient Context mContext;
    /**
     * Holds the email, attempt counters, dates and refusal cause that the check methods below read
     * and update; hasRefusalCause, hasAlreadySubscribed and hasNotCompletedSignature decide from
     * it.
     */
    private Status mStatus;
    private Device mDevice;
    private IdCard mIdCard;
    private GlobalConfiguration mGlobalConfiguration;
    private CdiscountAccount mCdiscountAccount;
    private Contract mContract;
    private Form mForm;

    /**
     * Response handler for both eligibility requests; the response is applied only to mStatus.
     */
    public void processGetEligibilityCallback(String json) {
        DebugLog.d(getClass().getSimpleName(), "processGetEligibilityCallback - json : " + json);
        mStatus.parseGetEligibilityResponse(json);
        DebugLog.d(getClass().getSimpleName(), "processJsonGetEligibility - mStatus : " + mStatus);
    }

    /**
     * One configuration response feeds two models: mDevice and mGlobalConfiguration each parse the
     * same JSON string.
     */
    public void processGetConfigurationCallback(String json) {
        DebugLog.d(getClass().getSimpleName(), "processGetConfigurationCallback - json : " + json);
        // Step 1 - we update device
        mDevice.parseGetConfigurationResponse(json);
        // Step 2 - we update global configuration
        mGlobalConfiguration.parseGetConfiguration(json);
        DebugLog.d(getClass().getSimpleName(), "processGetConfigurationCallback - mDevice : " + mDevice);
    }

    /**
     * Only stores the validation result in mIdCard. controlIdCard must be called afterwards to
     * turn it into a result code and to update the counters.
     */
    public void processPostDocumentValidationCallback(String json) {
        DebugLog.d(getClass().getSimpleName(), "processPostDocumentValidationCallback - json : " + json);
        mIdCard.parsePostDocumentValidationResponse(json);
        DebugLog.d(getClass().getSimpleName(), "processPostDocumentValidationCallback - mIdCard : " + mIdCard);
    }

    /** @return ID card state (see CHECK_ID_CARD_XXX constants) */
    public int controlIdCard() {
        // The checks run in a fixed order, and the first one that fails decides the result:
        // picture, ID type, document, MRZ, MRZ/OCR consistency, OCR of the birth department, match
        // with the customer account, then age. The picture-type failures add to the bad-picture
        // count and an account mismatch adds to the CNI count. An MRZ failure records a refusal
        // cause, and being under 18 changes neither.
        int res = CHECK_ID_CARD_OK;
        if (!mIdCard.isPictureValidity()) {
            res = CHECK_ID_CARD_BAD_PICTURE;
            mStatus.incrementCountBadPicture();
            DebugLog.e(getClass().getSimpleName(),
                    "processPostDocumentValidationCallback - bad picture! - Count Bad Pictures : " + mStatus.getCountBadPicture());
        }
        else if (!mIdCard.isFrenchIdCard()) {
            res = CHECK_ID_CARD_UNKNOWN_ID_CARD;
            mStatus.incrementCountBadPicture();
            DebugLog.e(getClass().getSimpleName(),
                    "processPostDocumentValidationCallback - not a french Id card! - Count CNI : " + mStatus.getCountBadPicture());
        }
        else if (!mIdCard.isDocumentValidity()) {
            res = CHECK_ID_CARD_UNKNOWN_ID_CARD;
            mStatus.incrementCountBadPicture();
            DebugLog.e(getClass().getSimpleName(),
                    "processPostDocumentValidationCallback - document not valid - Count Bad Pictures : " + mStatus.getCountBadPicture());
        }
        else if (!mIdCard.isMrzValidity()) {
            // Unlike the neighbouring branches, this records a refusal cause at once instead of
            // counting another attempt.
            res = CHECK_ID_CARD_MRZ_KO;
            mStatus.setRefusalCause(Status.RefusalCause.MRZ_KO);
            DebugLog.e(getClass().getSimpleName(), "processPostDocumentValidationCallback - MRZ KO!");
        }
        else if (!mIdCard.isMrzOcrConsistency()) {
            res = CHECK_ID_CARD_BAD_PICTURE;
            mStatus.incrementCountBadPicture();
            DebugLog.e(getClass().getSimpleName(),
                    "processPostDocumentValidationCallback - MRZ / OCR consistency KO! - Count Bad Pictures : "
                            + mStatus.getCountBadPicture());
        }
        else if (mIdCard.getListDepartmentOfBirth().get(0) == Department.NULL) {
            res = CHECK_ID_CARD_BAD_PICTURE;
            mStatus.incrementCountBadPicture();
            DebugLog.e(getClass().getSimpleName(), "processPostDocumentValidationCallback - OCR of place of birth did not work!");
        }
        else if (!compareIdCardAndCdiscountData()) {
            res = CHECK_ID_CARD_UNKNOWN_USER;
            mStatus.incrementCountCni();
            DebugLog.e(getClass().getSimpleName(), "processPostDocumentValidationCallback - Id card data and Cdiscount data do not match!");
        }
        else if (!DateUtils.isOver(mIdCard.getDateOfBirth(), 18)) {
            res = CHECK_ID_CARD_UNDER_18;
            DebugLog.e(getClass().getSimpleName(), "processPostDocumentValidationCallback - user is under 18!");
        }

        // Applied after the chain whatever its outcome. Once the CNI count reaches
        // Status.NB_CNI_TRIES_MAX, even a card that passed every check returns
        // CHECK_ID_CARD_THREE_FAILURES and gets the refusal cause. Within this method only the
        // account-mismatch branch raises that count.
        if (mStatus.getCountCni() >= Status.NB_CNI_TRIES_MAX) {
            DebugLog.d(getClass().getSimpleName(), "processPostDocumentValidationCallback - count CNI >= 3() ");
            res = CHECK_ID_CARD_THREE_FAILURES;
            mStatus.setRefusalCause(Status.RefusalCause.THREE_CNI_FAILURES);
        }
        DebugLog.d(getClass().getSimpleName(), "processPostDocumentValidationCallback - mStatus : " + mStatus);
        return res;
    }

    /**
     * Parses the prepare-contract response into mContract, which then feeds
     * prepareGetPreparedContract.
     */
    public void processPostPrepareContract(String json) {
        DebugLog.d(getClass().getSimpleName(), "processPostPrepareContract - json : " + json);
        mContract.parsePostPrepareContractJsonResponse(json);
        DebugLog.d(getClass().getSimpleName(), "processPostPrepareContract - mContract : " + mContract);
    }

    /**
     * Fills mContract from the prepared-contract response; isContractReceived reads the state it
     * leaves behind.
     */
    public void processGetPreparedContract(String json) {
        DebugLog.d(getClass().getSimpleName(), "processGetPreparedContract - json : " + json);
        mContract.parseGetPreparedContractJsonResponse(json);
        DebugLog.d(getClass().getSimpleName(), "processGetPreparedContract - mContract : " + mContract);
    }

    /**
     * Expects an object with an error member holding code and message. The code is read as a
     * string and parsed to an int, so "404" becomes 404.
     */
    public RestError processError(String json) {
        DebugLog.d(getClass().getSimpleName(), "processError - json : " + json);
        RestError error = null;

        try {
            // Returns null when the body is not the expected JSON object.
            JSONObject oError = new JSONObject(json);
            oError = oError.getJSONObject("error");

            int code = Integer.parseInt(oError.getString("code"));
            String message = oError.getString("message");

            error = new RestError(code, message);
            Log.d(getClass().getSimpleName(), "processError - RestError: " + error);
        } catch (JSONException e) {
            DebugLog.e(getClass().getSimpleName(), "Failed to parse JSON. e:" + e.getMessage());
        }

        return error;
    }

    /**
     * Uses equals on the contract state, so the state must be non-null. The result is true only
     * while it is PREPARED, and a later SIGNED state makes it false again.
     */
    public boolean isContractReceived() {
        return (mContract.getState().equals(Contract.State.PREPARED));
    }

    /**
     * Same rule as isContractReceived, checked against SIGNED.
     */
    public boolean isSignedContractReceived() {
        return (mContract.getState().equals(Contract.State.SIGNED));
    }

    /**
     * Last contract response in the flow; isSignedContractReceived reads the state it leaves
     * behind.
     */
    public void processGetSignedContract(String json) {
        DebugLog.d(getClass().getSimpleName(), "processGetSignedContract - json : " + json);
        mContract.parseGetSignedContractJsonResponse(json);
        DebugLog.d(getClass().getSimpleName(), "processGetSignedContract - mContract : " + mContract);
    }

    /**
     * Every name is passed through stripData first, so accents, spaces, hyphens and apostrophes
     * never cause a mismatch; the equality tests below also ignore case.
     */
    private boolean compareIdCardAndCdiscountData() {
        boolean result = true;

        String cdLastName = stripData(mCdiscountAccount.getLastName());
        String idLastName = stripData(mIdCard.getLastName());
        String idMaidenName = stripData(mIdCard.getMaidenName());
        DebugLog.d(getClass().getSimpleName(), "compareIdCardAndCdiscountData - Last Name - Cdiscount : " + cdLastName + " Id : " + idLastName
                + " idMaidenName : " + idMaidenName);
        String cdFirstName = stripData(mCdiscountAccount.getFirstName());
        String idFirstName = stripData(mIdCard.getFirstName());
        DebugLog.d(getClass().getSimpleName(), "compareIdCardAndCdiscountData - First Name - Cdiscount : " + cdFirstName + " Id : " + idFirstName);

        // A null last name on either side fails at once. The account first name is dereferenced in
        // the tests below, so it must be non-null whenever both last names are present.
        if ((cdLastName == null) || (idLastName == null))
            result = false;
        else if ((!TextUtils.isEmpty(idMaidenName)
                && ((idMaidenName.equalsIgnoreCase(cdLastName) && cdFirstName.equalsIgnoreCase(idFirstName)) || (areSimilar(cdLastName, idLastName,
                        idLastName.length() / 4)) && cdFirstName.equalsIgnoreCase(idFirstName)))
                || (cdLastName.equalsIgnoreCase(idLastName) && cdFirstName.equalsIgnoreCase(idFirstName)))
            result = true;
        else
            result = false;

        return result;
    }

    /**
     * Used by checkFormChanges only when the card carries a maiden name. It lets the user correct
     * the OCR'd last name slightly, as long as the account last name still appears as the form's
     * last or maiden name.
     */
    private boolean compareIdCardAndCdiscountDataAfterFormSubmission() {
        boolean result = false;

        String cdLastName = stripData(mCdiscountAccount.getLastName());
        String idLastName = stripData(mIdCard.getLastName());
        String idMaidenName = stripData(mIdCard.getMaidenName());
        String formLastName = stripData(mForm.getLastName());
        String formMaidenName = stripData(mForm.getMaidenName());
        DebugLog.d(getClass().getSimpleName(), "compareIdCardAndCdiscountDataAfterFormSubmission - Last Name - Cdiscount : " + cdLastName + " Id : "
                + idLastName + " idMaidenName : " + idMaidenName + " formLastName : " + formLastName + " formMaidenName : " + formMaidenName);

        // idLastName is dereferenced for the tolerance, so the card last name must be non-null
        // here. The form last name must lie within a quarter of that length, so 12 letters allow 3
        // edits.
        if (!areSimilar(formLastName, idLastName, idLastName.length() / 4))
            DebugLog.w(getClass().getSimpleName(), "compareIdCardAndCdiscountDataAfterFormSubmission - formLastName and idLastName are not similar");
        else if (equalData(cdLastName, formMaidenName) || equalData(cdLastName, formLastName))
            result = true;
        else
            DebugLog.w(getClass().getSimpleName(),
                    "compareIdCardAndCdiscountDataAfterFormSubmission - cdLastName is neither equal to form last name nor to form maiden name");

        return result;
    }

    /**
     * NFD splits an accented letter into its base letter and a combining mark, so removing
     * non-ASCII characters turns é into e. Whitespace, hyphens and apostrophes are then removed,
     * so "a b-c'd" becomes "abcd". Letters outside Latin script disappear entirely, and null stays
     * null.
     */
    private String stripData(String data) {
        String stripped = null;

        if (data != null) {
            stripped = Normalizer.normalize(data, Normalizer.Form.NFD);
            stripped = stripped.replaceAll("[^\\p{ASCII}]", "");
            stripped = stripped.replaceAll("\\s", "");
            stripped = stripped.replaceAll("-", "");
            stripped = stripped.replaceAll("\'", "");

            DebugLog.d(getClass().getSimpleName(), "stripData - beginning : " + data + " end : " + stripped);
        }

        return stripped;
    }

    /**
     * initInstance treats a null result as having no saved state.
     */
    private static UserManager getFromFile(Context context) {
        return (UserManager) FileUtils.getObjectFromFile(context.getApplicationContext(), FILE_NAME);
    }

    /**
     * Writes the whole instance, every model included, under FILE_NAME; save passes the boolean
     * back unchanged.
     */
    private static boolean saveToFile(Context context, UserManager user) {
        return FileUtils.saveObjectInFile(context.getApplicationContext(), FILE_NAME, user);
    }

    /**
     * Fills the employment, income, residence, banking and insurance parts of the form with fixed
     * sample values, leaving identity and address fields as they are. The values are constants, so
     * every call writes the same form.
     */
    public void setUserRandomData() {
        DebugLog.d(getClass().getSimpleName(), "setUserRandomData user " + mForm);

        Calendar cal = Calendar.getInstance();

        mForm.setMaritalStatus(MaritalStatus.CIVIL_UNION);
        mForm.setNbChildren(NbChildren.THREE);
        mForm.setProfession(Profession.AGENT_HOSPITALIER);
        mForm.setEmployerName("CHU Sarcelles");
        mForm.setEmploymentContract(EmploymentContract.CDD);
        mForm.setYearOfHire("2010");
        // Calendar.set with six fields leaves MILLISECOND at the current instant's value, so the
        // stored end date is not exactly midnight.
        cal.set(2015, 2, 2, 0, 0, 0);
        mForm.setEndOfContract(cal.getTime());
        mForm.setBusinessPhone("0100000000");
        mForm.setBusinessIncome("5000");
        mForm.setPropertyIncome("0");
        mForm.setResidentialStatus(ResidentialStatus.OWNER);
        mForm.setCredits("100");
        mForm.setYearOfBankAccountOpening("2005");
        mForm.setIban("FR0000000000000000000000000");
        mForm.setInsurance(Insurance.SUBSCRIBING);
    }

    /*************************************************************************************** AUTHENTICATION PROCESSUS STARTS
     **************************************************************************************/
    // ===================================
    // Device
    // ===================================
    public void initDevice(DisplayMetrics dm, String modelName, boolean hasAutoFocus) {
        // mDevice is the source of prepareGetConfiguration's parameters, so fill it in before
        // building that request.
        mDevice.setDimensions(dm);
        mDevice.setModelName(modelName);
        mDevice.setAutoFocus(hasAutoFocus);
        DebugLog.d(getClass().getSimpleName(), "initDevice - modelName : " + modelName + " hasAutoFocus : " + hasAutoFocus + " dm.widthPixels : "
                + dm.widthPixels + " dm.heightPixels : " + dm.heightPixels);
    }

    // ===================================
    // GET Configuration
    // ===================================
    public Bundle prepareGetConfiguration() {
        // Every prepare method returns the same layout: target URI, parameter Bundle, HTTP method
        // and, for the service requests, a ServerConfig. Nothing is sent here; the caller runs the
        // request and later passes the response to the matching process method.
        Bundle params = mDevice.getBundleForGetConfiguration();
        Bundle args = new Bundle();

        args.putParcelable("ARG_URI", Uri.parse("https://bca.api.example/v1/configuration"));
        args.putParcelable("ARG_PARAMS", params);
        args.putSerializable("ARG_HTTP_METHOD", HttpMethod.GET);
        args.putSerializable("ARG_SERVER_CONFIG", ServerConfig.ELRIVAN_FOR_BCA);

        // Logs the platform's Build.MODEL, not the model name stored by initDevice.
        DebugLog.d(getClass().getSimpleName(), "prepareGetConfiguration - preparing check request for: " + Build.MODEL);
        return args;
    }

    // ===================================
    // Status
    // ===================================
    public void initStatus(String email) {
        // Only the email is set; the counters, dates and refusal cause already on mStatus keep
        // their values.
        mStatus.setEmail(email);
    }

    // ===================================
    // GET Eligibility
    // ===================================
    public Bundle prepareGetEligibility() {
        // Parameters come from mStatus; the response goes to processGetEligibilityCallback.
        Bundle params = mStatus.getBundleForGetEligibility();
        Bundle args = new Bundle();

        args.putParcelable("ARG_URI", Uri.parse("https://bca.api.example/v1/eligibility"));
        args.putParcelable("ARG_PARAMS", params);
        args.putSerializable("ARG_HTTP_METHOD", HttpMethod.GET);
        args.putSerializable("ARG_SERVER_CONFIG", ServerConfig.ELRIVAN_FOR_BCA);

        return args;
    }

    // ===================================
    // POST Eligibility
    // ===================================
    public Bundle preparePostEligibility() {
        // Same URI as the GET variant; only the HTTP method and the Status bundle differ.
        Bundle params = mStatus.getBundleForPostEligibility();
        Bundle args = new Bundle();

        args.putParcelable("ARG_URI", Uri.parse("https://bca.api.example/v1/eligibility"));
        args.putParcelable("ARG_PARAMS", params);
        args.putSerializable("ARG_HTTP_METHOD", HttpMethod.POST);
        args.putSerializable("ARG_SERVER_CONFIG", ServerConfig.ELRIVAN_FOR_BCA);

        return args;
    }

    // ===================================
    // Check if already processed
    // ===================================
    public boolean hasAlreadySubscribed() {
        // processCompleted sets only the finish date, while processSystemRejection sets it
        // together with a refusal cause, so only a completed flow gives true here.
        Date end = mStatus.getFinishDate();
        Status.RefusalCause refusal = mStatus.getRefusalCause();

        DebugLog.d(getClass().getSimpleName(), "hasAlreadySubscribed - end : " + end + " refusal : " + refusal);

        return ((end != null) && (refusal == null));
    }

    // ===================================
    // Check if not completed signature
    // ===================================
    public boolean hasNotCompletedSignature() {
        // True only when the occReception date is set and the flow has neither finished nor been
        // refused.
        Date occReception = mStatus.getOccReceptionDate();
        Date end = mStatus.getFinishDate();
        Status.RefusalCause refusal = mStatus.getRefusalCause();

        DebugLog.d(getClass().getSimpleName(), "hasNotCompletedSignature - end : " + end + " occReception : " + occReception);

        return ((occReception != null) && (end == null) && (refusal == null));
    }

    // ===================================
    // Cdiscount customer identification
    // ===================================
    public Bundle prepareAuthenticateCustomer(String email, String password) {
        // Stores the email and password on the account before building the parameters, because the
        // request body is generated from the account. These customer requests carry no
        // ARG_SERVER_CONFIG, unlike the others.
        mCdiscountAccount.setEmail(email);
        mCdiscountAccount.setPassword(password);

        Bundle params = mCdiscountAccount.generateJsonForAuthenticateCustomerRequest();
        Bundle args = new Bundle();

        args.putParcelable("ARG_URI", Uri.parse("https://customer.api.example/201/v2.0/AuthenticateCustomer.svc/rest/AuthenticateCustomer"));
        args.putParcelable("ARG_PARAMS", params);
        args.putSerializable("ARG_HTTP_METHOD", HttpMethod.POST);

        return args;
    }

    public Bundle prepareGetCustomer() {

        // Unlike prepareAuthenticateCustomer, it sets nothing on the account first; the parameters
        // come entirely from what mCdiscountAccount already holds.
        Bundle params = mCdiscountAccount.generateJsonForGetCustomerRequest();
        Bundle args = new Bundle();

        args.putParcelable("ARG_URI", Uri.parse("https://customer.api.example/201001/v1.0/GetCustomer.svc/rest/GetCustomer"));
        args.putParcelable("ARG_PARAMS", params);
        args.putSerializable("ARG_HTTP_METHOD", HttpMethod.POST);

        return args;
    }

    public void processAuthenticateCustomerCallback(String json) {
        // isAuthenticated then reports from the same account model this parse updates.
        mCdiscountAccount.parseAuthenticateCustomerResponse(json);
        DebugLog.d(getClass().getSimpleName(), "processAuthenticateCustomerCallback - mCdiscountAccount : " + mCdiscountAccount);
    }

    public boolean isAuthenticated() {
        return (mCdiscountAccount.isAuthenticated());
    }

    /**
     * The names parsed here are the account side of compareIdCardAndCdiscountData, and the
     * addresses are what initForm copies and checkFormChanges compares against.
     */
    public void processGetCustomerCallback(String json) {
        DebugLog.d(getClass().getSimpleName(), "processGetCustomerCallback - json : " + json);
        mCdiscountAccount.parseGetCustomerResponse(json);
        DebugLog.d(getClass().getSimpleName(), "processGetCustomerCallback - mCdiscountAccount : " + mCdiscountAccount);
    }

    public boolean isCustomerAddressOk() {
        return (mCdiscountAccount.areBillingAndShippingAddressEqual());
    }

    // =========================
    // POST Document Validation
    // =========================
    public void initIdCard() {
        // Needs mContext, so the instance must have come through initInstance or reset.
        mIdCard.init(mContext);
    }

    public Bundle preparePostDocumentValidation() {
        // Sent with a different ServerConfig value than the eligibility and contract requests.
        Bundle params = mIdCard.getBundleForPostDocumentValidation();
        Bundle args = new Bundle();

        args.putParcelable("ARG_URI", Uri.parse("https://saas.api.example/v1/document/validation"));
        args.putParcelable("ARG_PARAMS", params);
        args.putSerializable("ARG_HTTP_METHOD", HttpMethod.POST);
        args.putSerializable("ARG_SERVER_CONFIG", ServerConfig.ELRIVAN_SAAS);

        return args;
    }

    // =========================
    // Distribution Form
    // =========================
    public void initForm() {
        // from Cdiscount account
        mForm.setCivility(mCdiscountAccount.getCivility());
        mForm.setEmail(mCdiscountAccount.getEmail());
        mForm.setAddress1(mCdiscountAccount.getAddress1());
        mForm.setAddress2(mCdiscountAccount.getAddress2());
        mForm.setAddress3(mCdiscountAccount.getAddress3());
        mForm.setPostalCode(mCdiscountAccount.getPostalCode());
        mForm.setCity(mCdiscountAccount.getCity());
        mForm.setHomePhone(mCdiscountAccount.getHomePhone());
        mForm.setMobilePhone(mCdiscountAccount.getMobilePhone());
        // from Id Card
        mForm.setLastName(mIdCard.getLastName());
        mForm.setFirstName(mIdCard.getFirstName());
        // The form starts as a copy of the card identity and account contact data, and
        // checkFormChanges later compares the edited form against these same sources. Any field
        // edited away from this copy therefore counts as a change.
        mForm.setDateOfBirth(mIdCard.getDateOfBirth());
        mForm.setMaidenName(mIdCard.getMaidenName());
        mForm.setPlaceOfBirth(mIdCard.getPlaceOfBirth());
        // Takes element 0 of the department list, the same entry controlIdCard checked against
        // Department.NULL, so run this only after a successful controlIdCard.
        mForm.setDepartmentOfBirth(mIdCard.getListDepartmentOfBirth().get(0));
        mForm.setCountryOfBirth(mIdCard.getCountryOfBirth());
        mForm.setNationality(mIdCard.getNationality());
    }

    public void checkFormChanges() {
        // Compares the edited form with its sources and records MAIN_DATA_CHANGED if any field
        // differs. It returns nothing, so callers learn the outcome through hasRefusalCause. Every
        // field is still checked after a first difference, so each change gets logged.
        DebugLog.d(getClass().getSimpleName(), "checkFormChanges");
        boolean bMainDataChanged = false;

        // With a maiden name on the card, the last name goes through the fuzzy rule of
        // compareIdCardAndCdiscountDataAfterFormSubmission. Without one, it must equal the card
        // last name ignoring case.
        if (!TextUtils.isEmpty(mIdCard.getMaidenName())) {
            if (!compareIdCardAndCdiscountDataAfterFormSubmission()) {
                DebugLog.w(getClass().getSimpleName(), "Ocr Last name has changed");
                bMainDataChanged = true;
            }
        }
        else {
            if (!equalData(mForm.getLastName(), mIdCard.getLastName())) {
                DebugLog.w(getClass().getSimpleName(), "Last name has changed");
                bMainDataChanged = true;
            }
        }

        if (!equalData(mForm.getFirstName(), mIdCard.getFirstName())) {
            DebugLog.w(getClass().getSimpleName(), "First name has changed");
            bMainDataChanged = true;
        }

        if (!equalData(mForm.getMaidenName(), mIdCard.getMaidenName())) {
            DebugLog.w(getClass().getSimpleName(), "Maiden name has changed");
            bMainDataChanged = true;
        }

        // Address fields use equalData, so blank and null match each other while case differences
        // are ignored; accents and spacing are not stripped.
        if (!equalData(mForm.getAddress1(), mCdiscountAccount.getAddress1())) {
            DebugLog.w(getClass().getSimpleName(), "Address 1 has changed");
            bMainDataChanged = true;
        }

        if (!equalData(mForm.getAddress2(), mCdiscountAccount.getAddress2())) {
            DebugLog.w(getClass().getSimpleName(), "Address 2 has changed");
            bMainDataChanged = true;
        }

        if (!equalData(mForm.getAddress3(), mCdiscountAccount.getAddress3())) {
            DebugLog.w(getClass().getSimpleName(), "Address 3 has changed");
            bMainDataChanged = true;
        }

        if (!equalData(mForm.getPostalCode(), mCdiscountAccount.getPostalCode())) {
            DebugLog.w(getClass().getSimpleName(), "Postal code has changed");
            bMainDataChanged = true;
        }

        if (!equalData(mForm.getCity(), mCdiscountAccount.getCity())) {
            DebugLog.w(getClass().getSimpleName(), "City has changed");
            bMainDataChanged = true;
        }

        // The form value is checked against the card's raw OCR text, not against the value
        // initForm copied in. A miss counts as a change like the other fields.
        if (!isSimilarToPlaceOfBirthOcr(mForm.getPlaceOfBirth())) {
            DebugLog.w(getClass().getSimpleName(), "Place of birth has changed");
            DebugLog.d(getClass().getSimpleName(), "checkFormChanges - places of birth are not similar => Refusal");
            bMainDataChanged = true;
        }

        // Only year, month and day are compared, so a different time of day on the same date is
        // not a change. Both dates must be non-null because Calendar.setTime dereferences them.
        Calendar oldCal = Calendar.getInstance();
        oldCal.setTime(mForm.getDateOfBirth());
        Calendar newCal = Calendar.getInstance();
        newCal.setTime(mIdCard.getDateOfBirth());
        if (oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) || oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH)
                || oldCal.get(Calendar.DAY_OF_MONTH) != newCal.get(Calendar.DAY_OF_MONTH)) {
            DebugLog.w(getClass().getSimpleName(), "Date of birth has changed");
            bMainDataChanged = true;
        }

        // When something changed, any earlier refusal cause is overwritten; when nothing changed,
        // the existing cause is left as it is.
        if (bMainDataChanged) {
            mStatus.setRefusalCause(Status.RefusalCause.MAIN_DATA_CHANGED);
            DebugLog.w(getClass().getSimpleName(), "----------  Identity has changed!  ------------");
        }
        else
            DebugLog.d(getClass().getSimpleName(), "++++++++++  Identity has NOT changed!  +++++++++++++");
    }

    public boolean isSimilarToPlaceOfBirthOcr(String formPlaceOfBirth) {
        boolean result = false;

        // The tolerance is half the length of the transcoded OCR text, rounded down: 9 characters
        // allow a distance of 4. A null transcoding fails outright, and the form value itself is
        // compared untranscoded.
        String rawBirthPlaceTranscoded = StringUtils.getTranscoNoFiguresHard(mIdCard.getPlaceOfBirthRaw());

        DebugLog.d(getClass().getSimpleName(), "isSimilarToPlaceOfBirthOcr - form: " + formPlaceOfBirth + " id card raw: "
                + mIdCard.getPlaceOfBirthRaw() + " rawBirthPlaceTranscoded : " + rawBirthPlaceTranscoded);

        if (rawBirthPlaceTranscoded != null) {
            int distance = Levenshtein.getDistance(formPlaceOfBirth, rawBirthPlaceTranscoded);
            int distanceMax = rawBirthPlaceTranscoded.length() / 2;
            DebugLog.d(getClass().getSimpleName(),
                    "isSimilarToPlaceOfBirthOcr - distance : " + distance + " stringLength : " + rawBirthPlaceTranscoded.length() + " distanceMax : "
                            + distanceMax);
            if (distance <= distanceMax)
                result = true;
        }

        return result;
    }

    public boolean areSimilar(String first, String second, int dmax) {
        boolean result = false;

        DebugLog.d(getClass().getSimpleName(), "areSimilar - s: " + first + " t: " + second + " dmax : " + dmax);

        // A null or empty value on either side gives false, so two blank names never count as
        // similar, unlike with equalData. dmax is inclusive: with dmax 1 a single substitution
        // still passes.
        if (!TextUtils.isEmpty(first) && !TextUtils.isEmpty(second)) {
            int distance = Levenshtein.getDistance(first, second);
            DebugLog.d(getClass().getSimpleName(), "areSimilar - distance : " + distance);
            if (distance <= dmax)
                result = true;
        }

        return result;
    }

    // =========================
    // GET City Information
    // =========================
    public Bundle prepareGetCityInformation(String city) {
        // City's static helper builds the parameters, and nothing is stored on this instance;
        // processGetCityInformation likewise returns the list instead of keeping it.
        Bundle params = City.getBundleForGetCityInformation(city);
        Bundle args = new Bundle();

        args.putParcelable("ARG_URI", Uri.parse("https://saas.api.example/v1/data/city/validation"));
        args.putParcelable("ARG_PARAMS", params);
        args.putSerializable("ARG_HTTP_METHOD", HttpMethod.GET);
        args.putSerializable("ARG_SERVER_CONFIG", ServerConfig.ELRIVAN_SAAS);

        return args;
    }

    public List<City> processGetCityInformation(String json) {
        DebugLog.d(getClass().getSimpleName(), "processGetCityInformation - json : " + json);
        return City.parseGetCityInformationResponse(json);
    }

    public boolean checkCityAndDepartmentConsistency(List<City> cities, Department department) {
        boolean result = true;

        // The empty check comes before the abroad exception, so ETRANGER with no city found still
        // fails.
        if ((cities == null) || cities.isEmpty()) {
            DebugLog.w(getClass().getSimpleName(), "checkCityAndDepartmentConsistency - no city found");
            result = false;
        }
        // Exception for birth abroad
        else if (department == Department.ETRANGER)
            result = true;
        else {
            // Scans until a city in the given department appears. Running out returns false
            // straight away, so result stays true only on a match. Departments are compared with
            // ==, which is how the enum constants are compared throughout this class.
            Iterator<City> iterator = cities.iterator();
            City city;
            do {
                if (!iterator.hasNext())
                    return false;
                city = iterator.next();
            } while (city.getDepartment() != department);
            result = true;
        }

        return result;
    }

    // =========================
    // Equal data shortcut
    // =========================
    public boolean equalData(String first, String second) {
        // Null and empty are treated alike, so (null, "") is equal and ("x", null) is not.
        // Non-empty values are compared ignoring case but without stripData, so accents, spaces
        // and hyphens still count.
        boolean result = false;

        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(second))
            result = true;
        else if (!TextUtils.isEmpty(first) && TextUtils.isEmpty(second))
            result = false;
        else if (TextUtils.isEmpty(first) && !TextUtils.isEmpty(second))
            result = false;
        else
            result = first.equalsIgnoreCase(second);

        return result;
    }

    // =========================
    // Contract
    // =========================
    public void initContract() {
        // Hands the card picture in base64 to the contract, so the document must already have been
        // captured; it also needs mContext.
        mContract.init(mContext, mIdCard.getPicBase64());
    }

    public Bundle preparePostPrepareContract() {
        // The form builds the parameters, and the bundle returned by mGlobalConfiguration replaces
        // that reference as the one sent.
        Bundle params = mForm.getBundleForPostPrepareContract();
        params = mGlobalConfiguration.getBundleForPostPrepareContract(params);
        Bundle args = new Bundle();

        args.putParcelable("ARG_URI", Uri.parse("https://bca.api.example/v1/contracts/preparecontract"));
        args.putParcelable("ARG_PARAMS", params);
        args.putSerializable("ARG_HTTP_METHOD", HttpMethod.POST);
        args.putSerializable("ARG_SERVER_CONFIG", ServerConfig.ELRIVAN_FOR_BCA);

        return args;
    }

    public Bundle prepareGetPreparedContract() {
        // Parameters come entirely from mContract, as filled by processPostPrepareContract.
        Bundle params = mContract.getBundleForGetPreparedContract();
        Bundle args = new Bundle();

        args.putParcelable("ARG_URI", Uri.parse("https://bca.api.example/v1/contracts/preparedcontract"));
        args.putParcelable("ARG_PARAMS", params);
        args.putSerializable("ARG_HTTP_METHOD", HttpMethod.GET);
        args.putSerializable("ARG_SERVER_CONFIG", ServerConfig.ELRIVAN_FOR_BCA);

        return args;
    }

    public void processSystemRejection() {
        // Sets both the finish date and the refusal cause, so hasAlreadySubscribed stays false and
        // hasNotCompletedSignature becomes false.
        mStatus.setFinishDate(new Date());
        mStatus.setRefusalCause(Status.RefusalCause.SYSTEM_REJECTION);

        DebugLog.d(getClass().getSimpleName(), "processSystemRefusal - mStatus : " + mStatus);
    }

    // =========================
    // POST Signature
    // =========================
    public Bundle preparePostSignContract(String otp) {
        // The OTP is stored on mContract before its bundle is built, because the parameters are
        // generated from the contract.
        mContract.setOtp(otp);
        Bundle params = mContract.getBundleForPostSignContract();
        Bundle args = new Bundle();

        args.putParcelable("ARG_URI", Uri.parse("https://saas.api.example/v1/signature/sign"));
        args.putParcelable("ARG_PARAMS", params);
        args.putSerializable("ARG_HTTP_METHOD", HttpMethod.POST);
        args.putSerializable("ARG_SERVER_CONFIG", ServerConfig.ELRIVAN_SAAS);

        return args;
    }

    // =========================
    // GET SignedContract
    // =========================
    public Bundle prepareGetSignedContract() {
        Bundle params = mContract.getBundleForGetSignedContract();
        Bundle args = new Bundle();

        args.putParcelable("ARG_URI", Uri.parse("https://bca.api.example/v1/contracts/signedcontract"));
        args.putParcelable("ARG_PARAMS", params);
        args.putSerializable("ARG_HTTP_METHOD", HttpMethod.GET);
        args.putSerializable("ARG_SERVER_CONFIG", ServerConfig.ELRIVAN_FOR_BCA);

        return args;
    }

    // =========================
    // Wrong OTP
    // =========================
    public int processWrongOtp() {
        // Counts first, then compares. With a maximum of 3, the third wrong OTP already returns
        // CHECK_OTP_THREE_FAILURES and sets the refusal cause, while the earlier ones return
        // CHECK_OTP_KO.
        int ret = CHECK_OTP_KO;
        mStatus.incrementCountOtp();

        if (mStatus.getCountOtp() >= Status.NB_OTP_TRIES_MAX) {
            mStatus.setRefusalCause(Status.RefusalCause.THREE_OTP_FAILURES);
            ret = CHECK_OTP_THREE_FAILURES;
        }
        DebugLog.d(getClass().getSimpleName(), "processWrongOtp - mStatus : " + mStatus);
        return ret;
    }

    // =========================
    // Completed
    // =========================
    public void processCompleted() {
        DebugLog.d(getClass().getSimpleName(), "process completed!");
        // Sets only the finish date and leaves the refusal cause untouched; with no cause
        // recorded, hasAlreadySubscribed becomes true.
        mStatus.setFinishDate(new Date());
    }

    // =========================
    // POST Invite
    // =========================
    public Bundle preparePostInvite(ArrayList<String> emails) {
        // Joins the addresses with ';' and no trailing separator: three entries give "a;b;c", one
        // gives just that entry, and an empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        int length = emails.size();
        for (int i = 0; i < length; i++) {
            sb.append(emails.get(i));
            if (i < (length - 1))
                sb.append(';');
        }
        String emailList = sb.toString();

        Bundle params = mCdiscountAccount.generateBundleForPostInviteRequest(emailList);
        Bundle args = new Bundle();

        args.putParcelable("ARG_URI", Uri.parse("https://bca.api.example/v1/invite"));
        args.putParcelable("ARG_PARAMS", params);
        args.putSerializable("ARG_HTTP_METHOD", HttpMethod.POST);
        args.putSerializable("ARG_SERVER_CONFIG", ServerConfig.ELRIVAN_FOR_BCA);

        return args;
    }

    // ==========================================
    // getter and setter
    // ==========================================
    public static UserManager getInstance() {
        // Returns null until initInstance or reset has run.
        return sInstance;
    }

    public static void reset(Context context) {
        // Replaces the singleton with empty models and writes it at once, so the saved state is
        // cleared as well. References taken earlier from getInstance still point to the old
        // object.
        UserManager.sInstance = new UserManager(context.getApplicationContext());
        UserManager.getInstance().save();
    }

    /**
     * Writes through mContext, which the constructor or initInstance sets. No prepare or process
     * method in this class saves, so callers choose when state is persisted.
     */
    public boolean save() {
        return UserManager.saveToFile(mContext, this);
    }

    public Form getForm() {
        return mForm;
    }

    /**
     * Replaces the model that initForm fills and checkFormChanges reads.
     */
    public void setForm(Form form) {
        this.mForm = form;
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * Any refusal cause counts: in this class it is set by controlIdCard, checkFormChanges,
     * processWrongOtp and processSystemRejection.
     */
    public boolean hasRefusalCause() {
        return (mStatus.getRefusalCause() != null);
    }

    public void setStatus(Status status) {
        this.mStatus = status;
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device device) {
        this.mDevice = device;
    }

    public IdCard getIdCard() {
        return mIdCard;
    }

    public GlobalConfiguration getGlobalConfiguration() {
        return mGlobalConfiguration;
    }

    public Contract getContract() {
        return mContract;
    }

    public CdiscountAccount getCdiscountAccount() {
        return mCdiscountAccount;
    }

    public void setCdiscountAccount(CdiscountAccount cdiscountAccount) {
        this.mCdiscountAccount = cdiscountAccount;
    }

    public void setIdCard(IdCard idCard) {
        this.mIdCard = idCard;
    }

    // ==========================================
    // constant
    // ==========================================
    public static final int CHECK_OTP_KO = 0;
    public static final int CHECK_OTP_THREE_FAILURES = 1;

    /**
     * Result codes of controlIdCard. They only need to be distinct within this group, since the
     * OTP codes above reuse 0 and 1.
     */
    public static final int CHECK_ID_CARD_OK = 0;
    public static final int CHECK_ID_CARD_UNKNOWN_ID_CARD = 1;
    public static final int CHECK_ID_CARD_UNKNOWN_USER = 2;
    public static final int CHECK_ID_CARD_BAD_PICTURE = 3;
    public static final int CHECK_ID_CARD_THREE_FAILURES = 4;
    public static final int CHECK_ID_CARD_MRZ_KO = 5;
    public static final int CHECK_ID_CARD_UNDER_18 = 6;

    /**
     * A separate group again starting at 0; isSimilarToPlaceOfBirthOcr itself returns a boolean
     * rather than one of these codes.
     */
    public static final int CHECK_PLACE_OF_BIRTH_OK = 0;
    public static final int CHECK_PLACE_OF_BIRTH_SIMILAR = 1;
    public static final int CHECK_PLACE_OF_BIRTH_KO = 2;

}
