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
 * Insurance dialog
 */
public class InsuranceDialog extends DialogFragment {

    /**
     * Host callbacks. Exactly one runs per button click, then AlertDialog dismisses itself.
     * Cancelling with back or outside touch calls neither.
     */
    public interface InsuranceDialogListener {
        void onInsuranceYes();
        void onInsuranceNo();
    }

    private InsuranceDialogListener mListener;

    /**
     * Key under which newInstance(int) stores the age; onCreateDialog reads it back under the same
     * key.
     */
    public static final String ARG_AGE_THIS_YEAR = "ARG_AGE_THIS_YEAR";

    /**
     * Create a new instance of InsuranceDialog, with the age this year as argument
     */
    public static InsuranceDialog newInstance(int ageThisYear) {
        InsuranceDialog frag = new InsuranceDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_AGE_THIS_YEAR, ageThisYear);
        // Arguments, unlike constructor fields, are kept when the system recreates the fragment,
        // so the age survives a rotation.
        frag.setArguments(args);
        return frag;
    }

    /**
     * Create a new instance of InsuranceDialog
     * @return an instance of InsuranceDialog
     */
    public static InsuranceDialog newInstance() {
        // No arguments are set, so getArguments() returns null and onCreateDialog treats the age
        // as 0.
        return new InsuranceDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity or target fragment implements the callback interface
        Fragment fragment = this.getTargetFragment();
        // The target fragment takes precedence over the activity. If a target is set but does not
        // implement the listener, the activity is not tried and attaching fails.
        try {
            // Instantiate the InsuranceDialogListener so we can send events to the host
            if (fragment != null) {
                mListener = (InsuranceDialogListener) fragment;
            } else {
                mListener = (InsuranceDialogListener) activity;
            }
        } catch (ClassCastException e) {
            // The activity or fragment doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " or target fragment must implement InsuranceDialogListener");
        }
    }

    /**
     * Create an instance of InsuranceDialog and associate it to provided fragment manager
     * @param src source activity holding supportFragmentManager
     */
    public static void show(FragmentActivity src){
        // Built through the no-argument factory, so a dialog opened here always shows the under-66
        // message.
        DialogFragment alert = InsuranceDialog.newInstance();
        // The class simple name is the fragment-manager tag, so findFragmentByTag can find a
        // showing instance.
        alert.show(src.getSupportFragmentManager(), InsuranceDialog.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Choose message based on age
        int dialogMsgId = R.string.info_insurance_dialog_message_under_66;
        Bundle args = getArguments();
        // Absent arguments count as age 0.
        int ageThisYear = args != null ? args.getInt(ARG_AGE_THIS_YEAR) : 0;
        // 66 and above select the second message; anything lower, including 0 or a missing age,
        // keeps the under-66 one.
        if (ageThisYear >= 66) {
            dialogMsgId = R.string.info_insurance_dialog_message_between_66_and_76;
        }
        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.info_insurance_dialog_title)
                .setMessage(dialogMsgId)
                .setPositiveButton("Oui",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // mListener is set in onAttach, which runs before onCreateDialog, so
                            // it is assigned by the time a button can be pressed.
                            mListener.onInsuranceYes();
                        }
                    }
                )
                .setNegativeButton("Non",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mListener.onInsuranceNo();
                        }
                    }
                )
                .create();
    }
}
