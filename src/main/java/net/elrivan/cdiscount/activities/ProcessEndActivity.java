/*
 * Final screen of the flow. It shows ProcessEndFragment with the account and sends the invitation
 * emails the fragment collects in a single request. The number of addresses is stored when sending
 * and read when the answer arrives, which picks the plural confirmation for more than one address
 * and the singular text otherwise. On success the fragment's fields are reset; on failure only an
 * alert is shown.
 */
package net.elrivan.cdiscount.activities;

import android.os.Bundle;

import java.util.ArrayList;

import net.elrivan.android.utils.dialog.SimpleAlertDialog;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.fragments.ProcessEndFragment;
import net.elrivan.cdiscount.helpers.ActivityHelper;
import net.elrivan.cdiscount.helpers.FragmentHelper;
import net.elrivan.cdiscount.manager.UserManager;
import net.elrivan.cdiscount.rest.RestAsyncTask;
import net.elrivan.cdiscount.rest.RestResponse;

public class ProcessEndActivity extends BaseActivity implements ProcessEndFragment.ProcessEndFragmentListener {

    /**
     * Size of the last list sent; a count of 0 or 1 selects the singular confirmation.
     */
    private int mNbEmailsSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_fragment);

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putSerializable("ARG_CDISCOUNT_ACCOUNT", UserManager.getInstance().getCdiscountAccount());
            FragmentHelper.add(this, ProcessEndFragment.class, args);
        }

    }

    @Override
    public void onProcessEndInvite(ArrayList<String> emails) {
        mNbEmailsSent = emails.size();
        UserManager m = UserManager.getInstance();
        Bundle b = m.preparePostInvite(emails);
        new RestAsyncTask(this) {
            @Override
            protected void onPostExecute(RestResponse result) {
                ((ProcessEndActivity) getActivity()).onPostInviteCallback(result);
            }
        }.execute(b);
        // The keyboard is hidden right after the request is launched; the answer arrives later in
        // onPostInviteCallback.
        ActivityHelper.removeKeyboard(this);
    }

    public void onPostInviteCallback(RestResponse response) {

        if (response.isOk()) {
            if (mNbEmailsSent > 1) {
                SimpleAlertDialog.show(this, R.string.alert_title, R.string.alert_message_emails_sent, R.string.ok);
            }
            else {
                SimpleAlertDialog.show(this, R.string.alert_title, R.string.alert_message_email_sent, R.string.ok);
            }
            // Found by its simple class name as tag; if it is gone, the confirmation still shows
            // and nothing is reset.
            ProcessEndFragment f = (ProcessEndFragment) getSupportFragmentManager().findFragmentByTag(ProcessEndFragment.class.getSimpleName());
            if (f != null) {
                f.resetFields();
            }
        }
        else {
            SimpleAlertDialog.show(this, R.string.alert_title, R.string.alert_message_email_not_sent, R.string.ok);
        }
    }

    @Override
    public void onBackPressed() {
        // Only pop stacked fragments; the first screen is never left with the back key
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            super.onBackPressed();
        }
    }

}
