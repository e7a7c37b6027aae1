/*
 * Shows a single-button alert. Its title, message and optional button label travel in the
 * fragment's arguments, so they survive the dialog being recreated. The static show methods
 * resolve string resources, build the dialog through newInstance and add it under the class's
 * simple name. From an activity no target is set; from a fragment, that fragment becomes the
 * target. On the button, the target or else the hosting activity is looked up at click time and
 * called if it implements the listener.
 */
package net.elrivan.android.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * An alert with a title, a message and one button. On the button, the target fragment, else the
 * activity, is told when it implements {@link SimpleAlertDialogListener}.
 */
public class SimpleAlertDialog extends DialogFragment {

    /**
     * Called only from the positive button; dismissing the dialog any other way calls nothing.
     */
    public interface SimpleAlertDialogListener {
        void onSimpleAlertDialogOk();
    }

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_BUTTON = "ARG_BUTTON";

    public static SimpleAlertDialog newInstance(String title, String message) {
        return newInstance(title, message, null);
    }

    /**
     * A null button means the platform's OK label is used; public callers reach a custom label
     * only through the show overloads.
     */
    private static SimpleAlertDialog newInstance(String title, String message, String button) {
        SimpleAlertDialog dialog = new SimpleAlertDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_BUTTON, button);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * No target fragment is set here, so the activity is the only listener candidate.
     */
    public static void show(FragmentActivity activity, int title, int message, int button) {
        newInstance(activity.getString(title), activity.getString(message), activity.getString(button))
                .show(activity.getSupportFragmentManager(), SimpleAlertDialog.class.getSimpleName());
    }

    public static void show(Fragment fragment, int title, int message) {
        show(fragment, newInstance(fragment.getString(title), fragment.getString(message), null));
    }

    public static void show(Fragment fragment, int title, int message, int button) {
        show(fragment, newInstance(fragment.getString(title), fragment.getString(message), fragment.getString(button)));
    }

    private static void show(Fragment fragment, SimpleAlertDialog dialog) {
        // Request code 0 is never read by this class. The dialog goes into the same fragment
        // manager that holds the fragment.
        dialog.setTargetFragment(fragment, 0);
        dialog.show(fragment.getFragmentManager(), SimpleAlertDialog.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read back from the arguments rather than from fields, since only arguments are restored
        // after recreation.
        String button = getArguments().getString(ARG_BUTTON);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(button != null ? button : getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Resolved on each click rather than cached, so after recreation
                                // the current target or activity is used. A host without the
                                // interface is silently ignored.
                                Object listener = getTargetFragment() != null ? getTargetFragment() : getActivity();
                                if (listener instanceof SimpleAlertDialogListener)
                                    ((SimpleAlertDialogListener) listener).onSimpleAlertDialogOk();
                            }
                        })
                .create();
    }
}
