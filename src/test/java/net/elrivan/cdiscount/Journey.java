package net.elrivan.cdiscount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import net.elrivan.cdiscount.activities.LoginActivity;
import net.elrivan.cdiscount.fragments.LoginHomeFragment;
import net.elrivan.cdiscount.helpers.FragmentHelper;
import net.elrivan.cdiscount.manager.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The steps of the application as a user takes them, against the back-end replacement.
 */
public class Journey {

    public static final String JEAN = "jean.dupont@mail.example";
    public static final String JEAN_PASSWORD = "Soleil2026";
    public static final String JEAN_MOBILE = "0612345678";

    /** A fresh start: no state in the app, no eligibility record for Jean, his own card. */
    public static void freshStart() throws Exception {
        UserManager.reset(RuntimeEnvironment.getApplication());
        UserManager.getInstance().processGetConfigurationCallback(
                "{\"status\":\"ACCEPTED\",\"configuration\":{\"CodeAvantage\":\"A30\",\"CodeAvantageLabel\":\"30 euros offerts\"}}");
        StubFiles.putEligibility(JEAN, null);
        StubFiles.photographCard("dupont");
    }

    public static <T extends Activity> T start(Class<T> clazz, Intent intent) {
        T activity = Robolectric.buildActivity(clazz, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types the credentials on the login screen and submits them. */
    public static LoginActivity submitLogin(String email, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.etLogin)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Logs in and waits for the account's home screen. */
    public static LoginActivity loggedIn(String email, String password) throws Exception {
        final LoginActivity login = submitLogin(email, password);
        Waiting.until(() -> FragmentHelper.isVisible(login, LoginHomeFragment.class));
        return login;
    }

    /** @return the message of the alert shown last */
    public static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
