/*
 * Signs the customer in and runs the checks that follow as a chain: authenticate, fetch the
 * customer, then fetch eligibility. Each request starts from the previous request's callback on
 * the UI thread. The outcome leads to an error screen, to a refusal message chosen from the
 * status's refusal cause, or to the home fragment, from which subscription continues in
 * IdCardActivity. mLoginProcessing blocks a second submit while the chain runs and is cleared on
 * the failure paths that show an alert here. Status changes are reported through eligibility posts
 * that are not awaited.
 */
package net.elrivan.cdiscount.activities;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

import net.elrivan.android.utils.DebugLog;
import net.elrivan.android.utils.dialog.SimpleAlertDialog;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.data.Status;
import net.elrivan.cdiscount.fragments.LoginAddressChangedFragment;
import net.elrivan.cdiscount.fragments.LoginFragment;
import net.elrivan.cdiscount.fragments.LoginHomeFragment;
import net.elrivan.cdiscount.helpers.ActivityHelper;
import net.elrivan.cdiscount.helpers.ConnectivityHelper;
import net.elrivan.cdiscount.helpers.FragmentHelper;
import net.elrivan.cdiscount.manager.UserManager;
import net.elrivan.cdiscount.rest.RestAsyncTask;
import net.elrivan.cdiscount.rest.RestResponse;
import net.elrivan.cdiscount.rest.SimpleRestAsyncTask;

public class LoginActivity extends BaseActivity implements LoginFragment.LoginFragmentListener, LoginHomeFragment.LoginHomeFragmentListener, LoginAddressChangedFragment.LoginAddressChangedFragmentListener {

    /**
     * Set once authentication is launched; cleared only on the alert-showing failure paths, while
     * the success paths leave it set.
     */
    private boolean mLoginProcessing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_fragment);

        if (savedInstanceState == null) {
            FragmentHelper.add(this, LoginFragment.class);
        }
        // The keyboard is hidden on every creation, including recreations.
        ActivityHelper.removeKeyboard(this);

        // Not saved in the instance state, so a recreated activity accepts a new submit.
        mLoginProcessing = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onLoginNotCustomerYet() {
        ActivityHelper.goToUrl(this, "https://clients.shop.example/Account/RegistrationForm.aspx");
    }

    @Override
    public void onLoginPasswordForgotten(String email) {
        ActivityHelper.goToUrl(this, "https://clients.shop.example/Account/LostPassWord.aspx");
    }

    @Override
    public void onLoginSubmit(final String email, final String password) {
        // The guards run in order: a login already running only logs a warning, a missing
        // connection shows an alert, and otherwise the status is initialised for the email before
        // the authentication request is prepared.
        ActivityHelper.removeKeyboard(this);
        if (mLoginProcessing) {
            DebugLog.w(getClass().getSimpleName(), "onLoginSubmit - login already processing");
        }
        else if (!ConnectivityHelper.isConnectionAvailable(this)) {
            SimpleAlertDialog.show(this, R.string.login_title_connection_not_available, R.string.login_msg_connection_not_available, R.string.ok);
        }
        else {
            UserManager.getInstance().initStatus(email);
            Bundle b = UserManager.getInstance().prepareAuthenticateCustomer(email, password);
            new RestAsyncTask(this) {
                @Override
                protected void onPostExecute(RestResponse result) {
                    ((LoginActivity) getActivity()).onAuthenticateCustomerCallback(result);
                }
            }.execute(b);
            // The flag is set after execute but before the callback, which runs later on the UI
            // thread, so a fast second tap hits the first guard.
            mLoginProcessing = true;
        }
    }

    public void onAuthenticateCustomerCallback(RestResponse response) {
        UserManager m = UserManager.getInstance();
        DebugLog.d(getClass().getSimpleName(), "onAuthenticateCustomerCallback - response : " + response);
        if (response.isOk()) {
            m.processAuthenticateCustomerCallback(response.getData());
            // An OK response that does not leave the user authenticated gets the same
            // invalid-credentials alert as a failed request.
            if (m.isAuthenticated()) {
                Bundle b = UserManager.getInstance().prepareGetCustomer();
                new RestAsyncTask(this) {
                    @Override
                    protected void onPostExecute(RestResponse result) {
                        ((LoginActivity)getActivity()).onGetCustomerCallback(result);
                    }
                }.execute(b);
            }
            else {
                mLoginProcessing = false;
                DebugLog.e(getClass().getSimpleName(), "onAuthenticateCustomerCallback error ");
                SimpleAlertDialog.show(this, R.string.error_title_error, R.string.login_msg_email_password_is_not_valid, R.string.ok);
            }
        }
        else {
            mLoginProcessing = false;
            DebugLog.e(getClass().getSimpleName(), "onAuthenticateCustomerCallback error ");
            SimpleAlertDialog.show(this, R.string.error_title_error, R.string.login_msg_email_password_is_not_valid, R.string.ok);
        }

    }

    public void onGetCustomerCallback(RestResponse response) {
        UserManager m = UserManager.getInstance();
        if (response.isOk()) {
            m.processGetCustomerCallback(response.getData());
            // A rejected address goes to the error screen with 2; an accepted one moves on to the
            // eligibility request.
            if (!m.isCustomerAddressOk()) { // The customer address is not accepted
                ActivityHelper.goToError(this, 2);
            }
            else {
                fireGetEligibilityRequest();
            }
        }
        else {
            mLoginProcessing = false;
            DebugLog.e(getClass().getSimpleName(), "onGetCustomerCallback error ");
            SimpleAlertDialog.show(this, R.string.alert_title, R.string.error_message_unknown_error_please_retry, R.string.ok);
        }

    }

    private void fireGetEligibilityRequest() {
        Bundle b = UserManager.getInstance().prepareGetEligibility();
        new RestAsyncTask(this) {
            @Override
            protected void onPostExecute(RestResponse result) {
                ((LoginActivity)getActivity()).onGetEligibilityCallback(result);
            }
        }.execute(b);
    }

    @Override
    public void onLoginHomeChangeAddress() {
        FragmentHelper.replace(this, LoginAddressChangedFragment.class);
    }

    @Override
    public void onLoginHomeStartSubscription() {
        // Subscription continues in the identity-card step.
        ActivityHelper.start(this, IdCardActivity.class);
    }

    @Override
    public void onLoginHomeWebSubscribing() {
        ActivityHelper.goToUrl(this, "http://www.shop.example/carte?org=shop&int=pro&vis=appli&cnl=web");
    }

    @Override
    public void onLoginAddressChangedUpdateAddress() {
        // ADDRESS_CHANGED is recorded before preparePostEligibility builds the request; the
        // customer web area then opens without waiting for the post.
        UserManager.getInstance().getStatus().setRefusalCause(Status.RefusalCause.ADDRESS_CHANGED);
        new SimpleRestAsyncTask().execute(UserManager.getInstance().preparePostEligibility());
        ActivityHelper.goToUrl(this, "https://clients.shop.example/");
    }

    public void onGetEligibilityCallback(RestResponse response) {
        UserManager m = UserManager.getInstance();
        if (response.isOk()) {
            // The checks run in order and the first match wins: already subscribed, then
            // unfinished signature, then any refusal cause, and otherwise the home fragment.
            m.processGetEligibilityCallback(response.getData());
            if (m.hasAlreadySubscribed()) {
                DebugLog.d(getClass().getSimpleName(), "User has already subscribed");
                ActivityHelper.goToErrorGeneric(this, getString(R.string.error_has_already_subscribed));
            }
            else if (m.hasNotCompletedSignature()) {
                DebugLog.d(getClass().getSimpleName(), "User has not completed signature");
                ActivityHelper.goToErrorGeneric(this, getString(R.string.error_has_not_completed_signature));
            }
            else if (m.getStatus().getRefusalCause() != null) {
                dispatchRefusal(m.getStatus().getRefusalCause());
            }
            else {
                Bundle b = new Bundle();
                b.putSerializable("ARG_CDISCOUNT_ACCOUNT", UserManager.getInstance().getCdiscountAccount());
                FragmentHelper.replace(this, LoginHomeFragment.class, b);
                // The start date is set only once. A first visit with a null date stores now and
                // posts eligibility, while later logins with a stored date show home without
                // posting.
                if (m.getStatus().getStartDate() == null) {
                    m.getStatus().setStartDate(new Date());
                    new SimpleRestAsyncTask().execute(UserManager.getInstance().preparePostEligibility());
                }
            }
        }
        else {
            // A client error goes to the error screen with 2. Other failures pick the alert by
            // connectivity: no connection shows the server-unavailable text, otherwise the retry
            // text, and the login flag is cleared.
            if (response.isClientError()) {
                ActivityHelper.goToError(this, 2);
            }
            else {
                if (!ConnectivityHelper.isConnectionAvailable(this)) {
                    SimpleAlertDialog.show(this, R.string.login_title_server_not_available, R.string.login_msg_server_not_available, R.string.ok);
                }
                else {
                    SimpleAlertDialog.show(this, R.string.alert_title, R.string.error_message_unknown_error_please_retry, R.string.ok);
                }
                mLoginProcessing = false;
            }
        }
    }

    public void dispatchRefusal(Status.RefusalCause cause) {
        DebugLog.d(getClass().getSimpleName(), "dispatchRefusal - cause : " + cause.name() + " cause : " + cause);
        // Fallback text kept for causes that no case below matches.
        String message = "Refus de cause inconnue";
        switch (cause) {
        case MAIN_DATA_CHANGED:
            message = getString(R.string.login_refusal_cause_main_data_changed);
            break;
        // MRZ_KO alone opens the generic error screen and returns; each other listed cause
        // replaces the fallback and goes through goToError with 2.
        case MRZ_KO:
            message = getString(R.string.error_not_eligible_cheater);
            ActivityHelper.goToErrorGeneric(this, message);
            return;

        case SYSTEM_REJECTION:
            message = getString(R.string.login_refusal_cause_system_rejection);
            break;
        case THREE_CNI_FAILURES:
            message = getString(R.string.login_refusal_cause_three_cni_failures);
            break;
        case THREE_OTP_FAILURES:
            message = getString(R.string.login_refusal_cause_three_otp_failures);
            break;

        case ADDRESS_CHANGED:
            message = getString(R.string.login_refusal_cause_change_address);
            break;
        default:
            break;

        }
        ActivityHelper.goToError(this, 2, message);
    }

    @Override
    public void onSwipeRight() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Only close activity if it is the only displayed fragment
        if (FragmentHelper.isVisible(this, LoginFragment.class) || FragmentHelper.isVisible(this, LoginAddressChangedFragment.class)) {
            // When neither fragment is visible, as when the home fragment is shown, both back and
            // a right swipe do nothing.
            super.onBackPressed();
        }

    }

}
