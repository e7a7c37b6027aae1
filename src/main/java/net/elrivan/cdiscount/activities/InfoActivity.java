/*
 * Drives the applicant-data step. It shows an input fragment seeded from the shared UserManager
 * singleton, checks the place of birth, shows a recap, and on recap submit shows a processing
 * fragment. While that fragment is up, it either schedules a refusal or requests a prepared
 * contract and polls until the contract arrives, then starts ContractActivity. Each request runs
 * in a RestAsyncTask whose onPostExecute casts getActivity() back to this class and calls the
 * matching callback, so every step starts from the previous step's result. Shared data lives in
 * UserManager; the activity keeps the form, account and id card it read at creation, the
 * department of the last check and a pending-pop flag.
 */
package net.elrivan.cdiscount.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.actionbarsherlock.view.MenuItem;

import java.util.Date;
import java.util.List;

import net.elrivan.android.utils.DebugLog;
import net.elrivan.android.utils.dialog.SimpleAlertDialog;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.data.CdiscountAccount;
import net.elrivan.cdiscount.data.City;
import net.elrivan.cdiscount.data.Form;
import net.elrivan.cdiscount.data.IdCard;
import net.elrivan.cdiscount.enums.Department;
import net.elrivan.cdiscount.fragments.InfoInputFragment;
import net.elrivan.cdiscount.fragments.InfoPdfReaderFragment;
import net.elrivan.cdiscount.fragments.InfoProcessingFileFragment;
import net.elrivan.cdiscount.fragments.InfoRecapFragment;
import net.elrivan.cdiscount.helpers.ActivityHelper;
import net.elrivan.cdiscount.helpers.FragmentHelper;
import net.elrivan.cdiscount.manager.UserManager;
import net.elrivan.cdiscount.rest.RestAsyncTask;
import net.elrivan.cdiscount.rest.RestError;
import net.elrivan.cdiscount.rest.RestResponse;
import net.elrivan.cdiscount.rest.SimpleRestAsyncTask;

public class InfoActivity extends BaseActivity implements InfoInputFragment.InfoInputFragmentListener, InfoRecapFragment.InfoRecapFragmentListener {

    private CdiscountAccount mAccount;
    /**
     * Holds the department from the latest onInfoInputControlPlaceOfBirth call and is read by
     * onGetCityInformationCallback when the city lookup returns, so a second check started before
     * the first answer overwrites it.
     */
    private Department mCurrentDepartment;
    /**
     * Back-stack name given to the recap transaction; goBackToRecap and onPostResume pop back to
     * this entry.
     */
    private static final String TAG_RECAP = "TAG_RECAP";
    private Form mForm;
    /**
     * Set when an error must return to the recap while fragment transactions cannot be committed;
     * onPostResume performs the pop and clears it.
     */
    private boolean mPopBackToRecap = false;
    private IdCard mIdCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_fragment);

        // Set on every creation: the recap reads them after a recreation too.
        UserManager m = UserManager.getInstance();
        mForm = m.getForm();
        mAccount = m.getCdiscountAccount();
        mIdCard = m.getIdCard();
        if (savedInstanceState == null) {
            // initForm and the fragment add run only on a fresh start; after a recreation the
            // system restores the fragments itself, so adding here again would stack a second
            // input fragment.
            m.initForm();
            Bundle b = new Bundle();
            b.putSerializable("ARG_FORM", mForm);
            b.putSerializable("ARG_CDISCOUNT_ACCOUNT", mAccount);
            b.putSerializable("ARG_ID_CARD", mIdCard);
            FragmentHelper.add(this, InfoInputFragment.class, b);
        }
    }

    @Override
    public void onInfoInputControlPlaceOfBirth(String formPlaceOfBirth, Department currentDepartment) {
        DebugLog.d(getClass().getSimpleName(), "onInfoInputControlPlaceOfBirth formPlaceOfBirth : " + formPlaceOfBirth + " currentDepartment : " + currentDepartment);
        this.mCurrentDepartment = currentDepartment;
        InfoInputFragment f = FragmentHelper.get(this, InfoInputFragment.class);
        if (f != null) {
            if (!UserManager.getInstance().isSimilarToPlaceOfBirthOcr(formPlaceOfBirth)) {
                f.onPlaceOfBirthControlCallback(2);
            }
            else {
                if (currentDepartment == Department.ETRANGER) {
                    f.onPlaceOfBirthControlCallback(0);
                }
                else {
                    Bundle b = UserManager.getInstance().prepareGetCityInformation(formPlaceOfBirth);
                    new RestAsyncTask(this) {
                        @Override
                        protected void onPostExecute(RestResponse result) {
                            ((InfoActivity)getActivity()).onGetCityInformationCallback(result);
                        }
                    }.execute(b);
                }
            }
        }
    }

    @Override
    public void onInfoInputSubmit() {
        displayRecap();
    }

    @Override
    public void onInfoInputInsuranceDoc() {
        FragmentHelper.replace(this, InfoPdfReaderFragment.class);
    }

    /**
     * The recap receives the form and account but not the id card; tagging the transaction with
     * TAG_RECAP is what lets goBackToRecap return to it.
     */
    public void displayRecap() {
        Bundle b = new Bundle();
        b.putSerializable("ARG_FORM", mForm);
        b.putSerializable("ARG_CDISCOUNT_ACCOUNT", mAccount);
        FragmentHelper.replace(this, InfoRecapFragment.class, b, TAG_RECAP);
    }

    @Override
    public void onInfoRecapBack() {
        onBackPressed();
    }

    @Override
    public void onInfoRecapSubmit() {
        // Form changes are checked before the processing fragment replaces the recap.
        UserManager.getInstance().checkFormChanges();
        FragmentHelper.replace(this, InfoProcessingFileFragment.class);

        // Commits the replace synchronously, so the processing fragment is in place, and
        // onBackPressed sees it as shown, before checkApplication starts any request or timer; the
        // returned flag is only logged.
        boolean ok = getSupportFragmentManager().executePendingTransactions();
        DebugLog.d(getClass().getSimpleName(), "onInfoRecapSubmit - transactions to execute : " + ok);
        checkApplication();
    }

    public void checkApplication() {
        DebugLog.d(getClass().getSimpleName(), "checkApplication");
        UserManager m = UserManager.getInstance();
        // With no refusal cause the contract is initialised first, then the prepare-contract
        // request is built and sent; the flow continues in onPostPrepareContractCallback.
        if (!m.hasRefusalCause()) { // The form is OK
            UserManager.getInstance().initContract();
            Bundle b = UserManager.getInstance().preparePostPrepareContract();
            new RestAsyncTask(this) {
                @Override
                protected void onPostExecute(RestResponse result) {
                    ((InfoActivity)getActivity()).onPostPrepareContractCallback(result);
                }
            }.execute(b);
        }
        else {
            DebugLog.d(getClass().getSimpleName(), "checkApplication - refusal cause : " + m.getStatus().getRefusalCause());
            // With a refusal cause the processing screen stays up for 4000 ms before
            // manageHasRefusalCause runs; the Handler binds to the calling thread, here the UI
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    manageHasRefusalCause();
                }
            }, 4000);
        }
    }

    public void manageHasRefusalCause() {
        // The finish date is set before preparePostEligibility builds the request; no callback is
        // attached, and the error screen opens at once.
        UserManager.getInstance().getStatus().setFinishDate(new Date());
        new SimpleRestAsyncTask().execute(UserManager.getInstance().preparePostEligibility());
        ActivityHelper.goToErrorGeneric(this, getString(R.string.error_file_refused));
    }

    public void onGetCityInformationCallback(RestResponse response) {
        // Maps the lookup to fragment codes: a null or empty city list or a client error gives 1,
        // cities consistent with mCurrentDepartment give 0, and inconsistent ones give 3. Other
        // failures only show a retry alert and send the fragment no code. If the input fragment
        // was removed while the request ran, the result is dropped.
        UserManager m = UserManager.getInstance();
        InfoInputFragment f = FragmentHelper.get(this, InfoInputFragment.class);

        if (f == null) {
            DebugLog.d(getClass().getSimpleName(), "onGetCityInformationCallback - form fragment does not exist anymore");
        }
        else if (response.isOk()) {
            List<City> cityList = m.processGetCityInformation(response.getData());

            if (cityList == null || cityList.isEmpty()) { // This city does not exist
                f.onPlaceOfBirthControlCallback(1);
            }
            else if (m.checkCityAndDepartmentConsistency(cityList, mCurrentDepartment)) { // This city and this department are consistent
                f.onPlaceOfBirthControlCallback(0);
            }
            else { // This city and this department are not consistent
                f.onPlaceOfBirthControlCallback(3);
            }
        }
        else if (response.isClientError()) {
            f.onPlaceOfBirthControlCallback(1);
        }
        else {
            SimpleAlertDialog.show(this, R.string.alert_title, R.string.error_message_unknown_error_please_retry, R.string.ok);
        }
    }

    public void onPostPrepareContractCallback(RestResponse response) {
        // Success starts polling for the prepared contract; any failure shows an alert and returns
        // to the recap.
        if (response.isOk()) {
            UserManager.getInstance().processPostPrepareContract(response.getData());
            fireGetPreparedContract(); // Launch GET Prepared Contract request recursively

        }
        else {
            SimpleAlertDialog.show(this, R.string.alert_title, R.string.error_message_unknown_error_please_retry, R.string.ok);
            goBackToRecap();
        }
    }

    public void fireGetPreparedContract() {
        Log.d(getClass().getSimpleName(), "fireGetPreparedContract");
        // Sends one poll; onGetPreparedContractCallback decides whether another follows.
        Bundle b = UserManager.getInstance().prepareGetPreparedContract();
        new RestAsyncTask(this) {
            @Override
            protected void onPostExecute(RestResponse result) {
                ((InfoActivity)getActivity()).onGetPreparedContractCallback(result);
            }
        }.execute(b);
    }

    public void onGetPreparedContractCallback(RestResponse response) {
        if (response.isOk()) {
            UserManager.getInstance().processGetPreparedContract(response.getData());
            // Until isContractReceived is true, the next poll is scheduled 5000 ms later. A
            // contract ready on the third answer is therefore reached after two 5 s waits plus
            // three round trips.
            if (!UserManager.getInstance().isContractReceived()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fireGetPreparedContract();
                }
                }, 5000); // 5 seconds
            }
            else {
                onContractReceived();
            }
        }
        else if (response.isClientError() || response.isServerError()) {
            // Client and server errors are parsed. Codes 4500 and 4501 end as a system rejection:
            // the status is recorded, eligibility is posted and the refusal screen opens. Any
            // other code, or a response that is neither OK nor a client or server error, shows an
            // alert and returns to the recap.
            RestError error = UserManager.getInstance().processError(response.getData());
            if (error.getCode() == 4501 || error.getCode() == 4500) {
                DebugLog.d(getClass().getSimpleName(), "onGetPreparedContractCallback - code : " + error.getCode());
                UserManager.getInstance().processSystemRejection();
                new SimpleRestAsyncTask().execute(UserManager.getInstance().preparePostEligibility());
                ActivityHelper.goToErrorGeneric(this, getString(R.string.error_file_refused));
            }
            else {
                SimpleAlertDialog.show(this, R.string.alert_title, R.string.error_message_unknown_error_please_retry, R.string.ok);
                goBackToRecap();
            }

        }
        else {
            SimpleAlertDialog.show(this, R.string.alert_title, R.string.error_message_unknown_error_please_retry, R.string.ok);
            goBackToRecap();
        }
    }

    /**
     * It the activity is not committable, wait the resumption of the activity to pop back to recap
     * otherwise, pop back now
     */
    public void goBackToRecap() {
        if (isCommitable()) {
            // Flag 0 pops the entries above TAG_RECAP but keeps the recap entry, so the processing
            // fragment leaves and the recap shows again.
            getSupportFragmentManager().popBackStack(TAG_RECAP, 0);
            DebugLog.d(getClass().getSimpleName(), "onGetPreparedContractCallback - pop back NOW");
        }
        else {
            mPopBackToRecap = true;
            DebugLog.d(getClass().getSimpleName(), "onGetPreparedContractCallback - pop back LATER");
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after resumption, when fragment transactions can be committed again.
        if (mPopBackToRecap) {
            getSupportFragmentManager().popBackStack(TAG_RECAP, 0);
            mPopBackToRecap = false;
        }
    }

    public void onContractReceived() {
        Log.d(getClass().getSimpleName(), "onContractReceived");
        // Sets the reception date and then posts eligibility without waiting for it; nothing here
        // finishes this activity, so it stays under ContractActivity.
        UserManager.getInstance().getStatus().setOccReceptionDate(new Date());
        new SimpleRestAsyncTask().execute(UserManager.getInstance().preparePostEligibility());
        Intent intent = new Intent(this, ContractActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow goes through onBackPressed, so its blocking rules apply here too.
        case android.R.id.home:
            onBackPressed();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Looks the fragment up with its simple class name as tag; if none is found, processing
        // counts as not shown.
        InfoProcessingFileFragment f = (InfoProcessingFileFragment) getSupportFragmentManager().findFragmentByTag(InfoProcessingFileFragment.class.getSimpleName());
        // True while the processing fragment is shown; back is ignored then.
        boolean isProcessingVisible = (f != null && f.isVisible());
        // With an empty back stack back does nothing, so the activity is not closed by the back
        // key.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0 && !isProcessingVisible) {
            super.onBackPressed();
        }
    }
}
