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
 * Warning dialog
 */
public class WarningDialog extends DialogFragment {

    /**
     * Host callbacks: OK maps to the continue button, Cancel to the back button. Dismissing by
     * back or outside touch calls neither.
     */
    public interface WarningDialogListener {
        void onWarningOk();
        void onWarningCancel();
    }

    private WarningDialogListener mListener;

    /**
     * Create a new instance of WarningDialog, with customizable title arg
     */
    public static WarningDialog newInstance(int title) {
        WarningDialog frag = new WarningDialog();
        Bundle args = new Bundle();
        // Kept under the plain key "title" in the arguments bundle, which survives fragment
        // recreation.
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Create a new instance of WarningDialog
     */
    public static WarningDialog newInstance() {
        // No arguments bundle is attached to this instance.
        return new WarningDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity or target fragment implements the callback interface
        Fragment fragment = this.getTargetFragment();
        // The target fragment is preferred over the activity. If it is set but does not implement
        // the listener, the activity is not considered and attach throws.
        try {
            // Instantiate the WarningDialogListener so we can send events to the host
            if (fragment != null) {
                mListener = (WarningDialogListener) fragment;
            } else {
                mListener = (WarningDialogListener) activity;
            }
        } catch (ClassCastException e) {
            // The activity or fragment doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " or target fragment must implement WarningDialogListener");
        }
    }

    /**
     * Create an instance of WarningDialog and associate it to provided fragment manager
     * @param src source activity holding supportFragmentManager
     */
    public static void show(FragmentActivity src){
        // Opened through the no-argument factory, so no title argument is set from here.
        DialogFragment alert = WarningDialog.newInstance();
        // The class simple name is used as the fragment-manager tag.
        alert.show(src.getSupportFragmentManager(), WarningDialog.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Title (unless given as the "title" argument) and message come from the contract-generation
        // strings; the buttons reuse the recap continue and back labels.
        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getArguments() != null ? getArguments().getInt("title") : R.string.info_contract_generation_title)
                .setMessage(R.string.info_contract_generation_msg)
                .setPositiveButton(R.string.info_recap_continue,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // mListener is assigned in onAttach, which runs before onCreateDialog,
                            // so it is set whenever a button fires.
                            mListener.onWarningOk();
                        }
                    }
                )
                .setNegativeButton(R.string.info_recap_back,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mListener.onWarningCancel();
                        }
                    }
                )
                .create();
    }
}
