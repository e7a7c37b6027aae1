/*
 * Robolectric tests of the start screen, each launching SplashActivity as the launcher does and
 * waiting for where its checks lead. The stub back end answers UP on both status hosts, and its
 * configuration endpoint answers REFUSED for a model on its refused list, compared without case,
 * which the tests bring about with ShadowBuild.setModel. Connectivity is faked through the shadow
 * of ConnectivityManager. Tests that need the success path after a failure put the model or the
 * network back before retrying.
 */
package net.elrivan.cdiscount.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.Waiting;
import net.elrivan.cdiscount.fragments.SplashDeviceErrorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/**
 * The start: connectivity, both status hosts, the configuration, then the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** SplashActivity as the launcher starts it. */
    static SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so its start-up checks
        // begin at once.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void launcherStartReachesWelcome() throws Exception {
        SplashActivity splash = launch();
        assertEquals(WelcomeActivity.class.getName(), Waiting.nextStarted().getComponent().getClassName());
        // The splash finishes itself after opening the welcome screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedModelShowsTheDeviceError() throws Exception {
        // A model on the stub's refused list makes the configuration answer REFUSED.
        ShadowBuild.setModel("GT-S5360");
        SplashActivity splash = launch();
        // The device-error fragment is found by its simple class name used as tag.
        Waiting.until(() -> splash.getSupportFragmentManager().findFragmentByTag(SplashDeviceErrorFragment.class.getSimpleName()) != null);
        splash.findViewById(R.id.tvGoToCdiscount).performClick();
        Intent browser = Waiting.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertNotNull(browser.getData());
    }

    @Test
    public void retryAfterTheDelayOpensWelcomeOnce() throws Exception {
        // The real model is kept so it can be restored before retrying, letting the second
        // configuration request be accepted.
        String model = Build.MODEL;
        ShadowBuild.setModel("GT-S5360");
        SplashActivity splash = launch();
        Waiting.until(() -> splash.getSupportFragmentManager().findFragmentByTag(SplashDeviceErrorFragment.class.getSimpleName()) != null);
        // Three seconds of looper time let any delayed work left by the refused start run before
        // the retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        ShadowBuild.setModel(model);
        splash.onSplashRetry();
        assertEquals(WelcomeActivity.class.getName(), Waiting.nextStarted().getComponent().getClassName());
        // Three more seconds must not start a second WelcomeActivity: the retry opens the welcome
        // screen once only.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void retryAfterNoConnectionReachesWelcome() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the retry can restore it.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is what the app reads as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        Waiting.until(() -> splash.findViewById(R.id.layoutNoConnection).getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(R.string.login_msg_connection_not_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        splash.findViewById(R.id.btRetry).performClick();
        // The progress bar shows at once on retry, before the checks have ended.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progressBar).getVisibility());
        assertEquals(WelcomeActivity.class.getName(), Waiting.nextStarted().getComponent().getClassName());
    }
}
