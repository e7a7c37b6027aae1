/*
 * Shows a two-button alert offering a call to an advisor. The call button forwards to a listener
 * resolved when the dialog attaches: the target fragment if one was set, otherwise the hosting
 * activity.
 */
package net.elrivan.cdiscount.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import net.elrivan.cdiscount.R;

/**
 * Offers to call an advisor.
 */
public class CallAgentDialog extends DialogFragment {

    /**
     * Host callback for the call button. Cancelling calls nothing.
     */
    public interface CallAgentDialogListener {
        void onCallAgentCall();
    }

    /**
     * Set in onAttach and used by the call button; attaching to a host without the interface
     * throws instead.
     */
    private CallAgentDialogListener mListener;

    public static CallAgentDialog newInstance() {
        // No arguments: all texts come from resources, so only the target needs to survive
        // recreation.
        return new CallAgentDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The target fragment, when set, is the listener; otherwise the activity is.
        Fragment fragment = this.getTargetFragment();
        try {
            if (fragment != null) {
                mListener = (CallAgentDialogListener) fragment;
            } else {
                mListener = (CallAgentDialogListener) activity;
            }
        } catch (ClassCastException e) {
            // Rethrown with a message naming the host, so a wrong host fails at attach time rather
            // than on the first click.
            throw new ClassCastException(activity.toString() + " or target fragment must implement CallAgentDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.call_agent_dialog_title)
                .setMessage(R.string.call_agent_dialog_message)
                .setPositiveButton(R.string.call_agent_dialog_call,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mListener.onCallAgentCall();
                        }
                    }
                )
                .setNegativeButton(R.string.call_agent_dialog_cancel, null)
                .create();
    }
}
