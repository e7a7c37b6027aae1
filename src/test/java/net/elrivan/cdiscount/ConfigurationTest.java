package net.elrivan.cdiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.support.v4.app.FragmentActivity;

import net.elrivan.cdiscount.manager.UserManager;
import net.elrivan.cdiscount.rest.RestAsyncTask;
import net.elrivan.cdiscount.rest.RestResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * The device's configuration request, answered by the back end.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    private boolean configure() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        UserManager.reset(activity);
        final UserManager user = UserManager.getInstance();
        user.initDevice(activity.getResources().getDisplayMetrics(), Build.MODEL, false);
        final RestResponse[] answer = new RestResponse[1];
        new RestAsyncTask(activity) {
            @Override
            protected void onPostExecute(RestResponse restResponse) {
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

        ShadowBuild.setModel("GT-S5360");
        assertFalse(configure());
    }
}
