/*
 * Robolectric tests of the configuration request. The request is run once through a plain
 * asynchronous task, with its answer fed to the user manager, and once through a loader. The user
 * manager is a singleton, so every run resets it for a fresh activity before describing the
 * device. The device model is read from Build at that moment, which lets a test change the model
 * between two runs.
 */
package net.elrivan.cdiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.elrivan.cdiscount.manager.UserManager;
import net.elrivan.cdiscount.rest.HttpMethod;
import net.elrivan.cdiscount.rest.RestAsyncTask;
import net.elrivan.cdiscount.rest.RestLoader;
import net.elrivan.cdiscount.rest.RestResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * The device's configuration request, answered by the back end, through a task or a loader.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    /**
     * Returns whether the answer accepted the device. Before returning, it asserts that the
     * request succeeded.
     */
    private boolean configure() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        UserManager.reset(activity);
        final UserManager user = UserManager.getInstance();
        user.initDevice(activity.getResources().getDisplayMetrics(), Build.MODEL, false);
        // A one-element array lets the anonymous task hand its answer back to this method.
        final RestResponse[] answer = new RestResponse[1];
        new RestAsyncTask(activity) {
            @Override
            protected void onPostExecute(RestResponse restResponse) {
                // The answer's data is processed before answer[0] is set, so once the wait ends
                // the user manager already holds the configuration.
                user.processGetConfigurationCallback(restResponse.getData());
                answer[0] = restResponse;
            }
        }.execute(user.prepareGetConfiguration());
        Waiting.until(() -> answer[0] != null);
        assertTrue(answer[0].isOk());
        return user.getDevice().isAccepted();
    }

    @Test
    public void deviceIsAcceptedUnlessItsModelIsRefused() throws Exception {
        assertTrue(configure());
        assertEquals("BIENVENUE30", UserManager.getInstance().getGlobalConfiguration().getCodeAdvantage());

        // This must come after the first run. The next configure call reads Build.MODEL again and
        // now describes this model, which the answer refuses.
        ShadowBuild.setModel("GT-S5360");
        assertFalse(configure());
    }

    @Test
    public void restartedLoaderDeliversItsAnswerAgain() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        UserManager.reset(activity);
        UserManager.getInstance().initDevice(activity.getResources().getDisplayMetrics(), Build.MODEL, false);
        // The loader is built directly on the configuration request, with no activity loader
        // manager. Its listener is registered by hand under id 0.
        RestLoader loader = new RestLoader(activity, HttpMethod.GET, null, UserManager.getInstance().prepareGetConfiguration());
        final List<RestResponse> answers = new ArrayList<>();
        loader.registerListener(0, (l, data) -> answers.add(data));
        loader.startLoading();
        Waiting.until(() -> answers.size() == 1);
        assertTrue(answers.get(0).isOk());

        loader.stopLoading();
        loader.startLoading();
        // The second delivery happens inside startLoading with no wait. The same response object
        // shows that the loader passed on its kept answer again instead of making a new request.
        assertEquals(2, answers.size());
        assertSame(answers.get(0), answers.get(1));
    }
}
