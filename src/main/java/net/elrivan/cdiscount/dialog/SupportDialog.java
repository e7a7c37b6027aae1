package net.elrivan.cdiscount.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import net.elrivan.cdiscount.R;

/**
 * Support dialog
 */
public class SupportDialog extends DialogFragment {

    /**
     * Host callbacks for the two buttons. Each click calls exactly one of them, and back or
     * outside cancel calls neither.
     */
    public interface SupportDialogListener {
        void onSupportYes();
        void onSupportNo();
    }

    private SupportDialogListener mListener;

    /**
     * Create a new instance of SupportDialog, with customizable title arg
     */
    public static SupportDialog newInstance(int title) {
        SupportDialog frag = new SupportDialog();
        Bundle args = new Bundle();
        // Stored under the plain key "title"; anything reading it must use that exact string.
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Create a new instance of SupportDialog
     */
    public static SupportDialog newInstance() {
        // Leaves arguments unset, so getArguments() returns null for this instance.
        return new SupportDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity or target fragment implements the callback interface
        Fragment fragment = this.getTargetFragment();
        // A set target fragment wins over the host activity. A target that lacks the interface
        // makes attach fail without falling back to the activity.
        try {
            // Instantiate the SupportDialogListener so we can send events to the host
            if (fragment != null) {
                mListener = (SupportDialogListener) fragment;
            } else {
                mListener = (SupportDialogListener) activity;
            }
        } catch (ClassCastException e) {
            // The activity or fragment doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " or target fragment must implement SupportDialogListener");
        }
    }

    /**
     * Create an instance of SupportDialog and associate it to provided fragment manager
     * @param src source activity holding supportFragmentManager
     */
    public static void show(FragmentActivity src){
        // Always uses the no-argument factory, so no title argument is passed from here.
        DialogFragment alert = SupportDialog.newInstance();
        // Tagged with the class simple name for later lookup in the support fragment manager.
        alert.show(src.getSupportFragmentManager(), SupportDialog.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title comes from the "title" argument when given, else from a fixed string, as does
        // the message. The button labels are literal text.
        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getArguments() != null ? getArguments().getInt("title") : R.string.info_support_dialog_title)
                .setMessage(R.string.info_support_dialog_message)
                .setPositiveButton("Oui",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // mListener was assigned in onAttach, which precedes onCreateDialog in
                            // the fragment lifecycle.
                            mListener.onSupportYes();
                        }
                    }
                )
                .setNegativeButton("Non",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mListener.onSupportNo();
                        }
                    }
                )
                .create();
    }
}
