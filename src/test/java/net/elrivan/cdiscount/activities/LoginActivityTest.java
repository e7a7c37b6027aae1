/*
 * Robolectric tests of the login screen against the stub back end: the input checks made before
 * anything is sent, the routing done from the stored eligibility record, the account's home
 * fragment, the address-change path, the press animation of the button and the lifecycle while an
 * answer is pending. Tests start from Journey.freshStart(), seed or read back-end records through
 * StubFiles and wait with Waiting for answers that come off the main thread. loginWithRecord is
 * the shared path of the routing checks: it stores a record, resets UserManager, logs Jean in and
 * returns the ErrorActivity intent.
 */
package net.elrivan.cdiscount.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import net.elrivan.cdiscount.Journey;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.StubFiles;
import net.elrivan.cdiscount.Waiting;
import net.elrivan.cdiscount.fragments.LoginAddressChangedFragment;
import net.elrivan.cdiscount.fragments.LoginHomeFragment;
import net.elrivan.cdiscount.helpers.FragmentHelper;
import net.elrivan.cdiscount.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/**
 * Log in, the eligibility answers and the account's home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Shadow of the application, read for the intents of browser pages and next screens started
     * directly by clicks.
     */
    private final ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        Journey.freshStart();
    }

    @Test
    public void loginShowsTheAccountAndRecordsTheStart() throws Exception {
        LoginActivity login = Journey.loggedIn(Journey.JEAN, Journey.JEAN_PASSWORD);
        assertEquals(Journey.JEAN, ((TextView) login.findViewById(R.id.tvEmail)).getText().toString());
        // The address comes as street lines, then postal code and city, each on its own line.
        assertEquals("12 RUE DE LA PAIX\nBATIMENT B APT 4\n3E ETAGE\n75002 PARIS",
                ((TextView) login.findViewById(R.id.tvAddress)).getText().toString());
        // The customer's name is in the custom view of the action bar, not in the activity's
        // layout.
        TextView title = (TextView) login.getActionBar().getCustomView().findViewById(R.id.title);
        assertTrue(title.getText().toString().contains("JEAN DUPONT"));
        // Logging in writes startDate into the eligibility record; that write arrives later, so it
        // is awaited.
        Waiting.until(() -> StubFiles.eligibility(Journey.JEAN).has("startDate"));
    }

    @Test
    public void badInputIsRefusedBeforeAnythingIsSent() throws Exception {
        Journey.submitLogin("", Journey.JEAN_PASSWORD);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_msg_email_is_empty), Journey.alert());
        Journey.submitLogin(Journey.JEAN, "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_msg_password_is_empty), Journey.alert());
        // The domain has no dot and suffix, so the app refuses the address itself.
        Journey.submitLogin("jean.dupont@mail", Journey.JEAN_PASSWORD);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_msg_email_is_not_well_formed), Journey.alert());
        // None of the three refused attempts got as far as the account: the user status holds no
        // email.
        assertNull(UserManager.getInstance().getStatus().getEmail());

        // A well-formed but wrong password does reach the stub, whose authenticate() answers
        // Authenticate false; the alert comes later, hence the wait.
        Journey.submitLogin(Journey.JEAN, "wrong");
        Waiting.until(() -> RuntimeEnvironment.getApplication().getString(R.string.login_msg_email_password_is_not_valid).equals(Journey.alert()));
    }

    @Test
    public void serverErrorAllowsAnotherLogin() throws Exception {
        // Text that is not JSON, stored as Jean's record, makes the stub's JSON parsing throw; its
        // handler turns any exception into a 500, which the app shows as the retry alert.
        StubFiles.putEligibility(Journey.JEAN, "not a record");
        LoginActivity login = Journey.submitLogin(Journey.JEAN, Journey.JEAN_PASSWORD);
        Waiting.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(login.getString(R.string.error_message_unknown_error_please_retry), Journey.alert());

        // With the record cleared, the same button logs in again on the same activity and reaches
        // the home fragment.
        StubFiles.putEligibility(Journey.JEAN, null);
        login.findViewById(R.id.btSubmit).performClick();
        Waiting.until(() -> FragmentHelper.isVisible(login, LoginHomeFragment.class));
    }

    @Test
    public void cancelledPressRestoresTheButton() {
        View button = Journey.start(LoginActivity.class, null).findViewById(R.id.btSubmit);
        long down = SystemClock.uptimeMillis();
        // A press scales the button down; after a second of looper time the animation has ended at
        // 0.9.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.9f, button.getScaleX(), 0.01f);
        // ACTION_CANCEL, with no ACTION_UP, must still bring the scale back to 1.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, button.getScaleX(), 0.01f);
    }

    @Test
    public void differentShippingAddressIsNotEligible() throws Exception {
        // Per the test name this customer's shipping address differs; the refusal is error id 2,
        // the id that WelcomeScreensTest shows opening the not-eligible page.
        Journey.submitLogin("marie.martin@mail.example", "Lune2026");
        Intent error = Waiting.nextStarted();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals(2, error.getIntExtra("ARG_ERROR_ID", -1));
    }

    private Intent loginWithRecord(String record) throws Exception {
        StubFiles.putEligibility(Journey.JEAN, record);
        // UserManager is reset before each login so that every call logs in anew and is routed by
        // the record just stored.
        UserManager.reset(RuntimeEnvironment.getApplication());
        Journey.submitLogin(Journey.JEAN, Journey.JEAN_PASSWORD);
        Intent error = Waiting.nextStarted();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        return error;
    }

    @Test
    public void eligibilityRecordRoutesTheLogin() throws Exception {
        // A record with both a start and a finish date is a finished subscription: error id 0 with
        // the already-subscribed message.
        Intent error = loginWithRecord("{\"startDate\":1700000000000,\"finishDate\":1700000500000}");
        assertEquals(0, error.getIntExtra("ARG_ERROR_ID", -1));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_has_already_subscribed), error.getStringExtra("ARG_ERROR_MESSAGE"));

        // A start and an occReceptionDate without a finishDate routes to the unfinished-signature
        // message.
        error = loginWithRecord("{\"startDate\":1700000000000,\"occReceptionDate\":1700000300000}");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_has_not_completed_signature), error.getStringExtra("ARG_ERROR_MESSAGE"));

        // The MRZ_KO refusal cause gives the cheater message on the generic page, id 0.
        error = loginWithRecord("{\"refusalCause\":\"MRZ_KO\"}");
        assertEquals(0, error.getIntExtra("ARG_ERROR_ID", -1));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_not_eligible_cheater), error.getStringExtra("ARG_ERROR_MESSAGE"));

        // Three OTP failures route to the not-eligible page, id 2, instead of the generic one.
        error = loginWithRecord("{\"countOtp\":3,\"refusalCause\":\"THREE_OTP_FAILURES\"}");
        assertEquals(2, error.getIntExtra("ARG_ERROR_ID", -1));
    }

    @Test
    public void addressChangeIsRecordedAndRefusesTheNextLogin() throws Exception {
        LoginActivity login = Journey.loggedIn(Journey.JEAN, Journey.JEAN_PASSWORD);
        Waiting.until(() -> StubFiles.eligibility(Journey.JEAN).has("startDate"));
        login.findViewById(R.id.tvAddressHasChanged).performClick();
        login.getSupportFragmentManager().executePendingTransactions();
        assertTrue(FragmentHelper.isVisible(login, LoginAddressChangedFragment.class));
        // The update button opens a browser view and records ADDRESS_CHANGED as the refusal cause,
        // which arrives later and is awaited.
        login.findViewById(R.id.btUpdate).performClick();
        assertEquals(Intent.ACTION_VIEW, Waiting.nextStarted().getAction());
        Waiting.until(() -> "ADDRESS_CHANGED".equals(StubFiles.eligibility(Journey.JEAN).optString("refusalCause")));

        // A later login with that record goes straight to the not-eligible page.
        UserManager.reset(RuntimeEnvironment.getApplication());
        Journey.submitLogin(Journey.JEAN, Journey.JEAN_PASSWORD);
        assertEquals(2, Waiting.nextStarted().getIntExtra("ARG_ERROR_ID", -1));
    }

    @Test
    public void answersWaitUntilTheScreenIsBack() throws Exception {
        // A controller is used instead of Journey so the lifecycle can be driven: the activity is
        // stopped while the login answer is on its way.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.etLogin)).setText(Journey.JEAN);
        ((EditText) login.findViewById(R.id.etPassword)).setText(Journey.JEAN_PASSWORD);
        login.findViewById(R.id.btSubmit).performClick();
        controller.pause().stop();
        // Real time lets the stub answer on its own threads; idling the looper then delivers the
        // answer to a stopped screen, which must not log in yet.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserManager.getInstance().isAuthenticated());

        // Once the activity is back in front, the held answer is applied and the home fragment
        // appears.
        controller.restart().resume().postResume();
        Waiting.until(() -> FragmentHelper.isVisible(login, LoginHomeFragment.class));
    }

    @Test
    public void externalPagesAndTheStartOfTheApplication() throws Exception {
        LoginActivity login = Journey.start(LoginActivity.class, null);
        login.findViewById(R.id.tvNotCustomerYet).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started by the click just before it.
        assertEquals(Intent.ACTION_VIEW, mApp.getNextStartedActivity().getAction());
        login.findViewById(R.id.tvPasswordForgotten).performClick();
        assertEquals(Intent.ACTION_VIEW, mApp.getNextStartedActivity().getAction());

        login = Journey.loggedIn(Journey.JEAN, Journey.JEAN_PASSWORD);
        Waiting.until(() -> StubFiles.eligibility(Journey.JEAN).has("startDate"));
        login.findViewById(R.id.tvWebSubscribing).performClick();
        assertEquals(Intent.ACTION_VIEW, mApp.getNextStartedActivity().getAction());
        // The start button opens the ID-card step.
        login.findViewById(R.id.btStart).performClick();
        assertEquals(IdCardActivity.class.getName(), mApp.getNextStartedActivity().getComponent().getClassName());
    }
}
