/*
 * Shows a closing screen with a message built from the account's email, plus two invitee rows
 * (last name, first name, email) and an invite button. The account comes from the fragment
 * arguments in onCreate, which must run before onCreateView reads its email. Tapping invite checks
 * each non-empty email against Android's email pattern. If all of them pass, it hands the
 * addresses to the host through ProcessEndFragmentListener.
 */
package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.elrivan.android.utils.dialog.SimpleAlertDialog;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.data.CdiscountAccount;
import net.elrivan.cdiscount.views.EkButton;
import net.elrivan.cdiscount.views.EkEditText;
import net.elrivan.cdiscount.views.EkTextView;

public class ProcessEndFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = ProcessEndFragment.class.getSimpleName();

    private EkTextView mTvMessage;

    private EkEditText mEtLastName1;
    private EkEditText mEtFirstName1;
    private EkEditText mEtEmail1;

    private EkEditText mEtLastName2;
    private EkEditText mEtFirstName2;
    private EkEditText mEtEmail2;

    private EkButton mBtInvite;

    /**
     * Read once in onCreate from the arguments; onCreateView dereferences it, so a missing
     * argument fails there.
     */
    private CdiscountAccount mCdiscountAccount;

    /**
     * Host callback that receives the addresses in field order (first row, then second) and is
     * never called with an empty list.
     */
    public interface ProcessEndFragmentListener extends BaseFragmentListener {
        public void onProcessEndInvite(ArrayList<String> emailList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null and hold a serializable CdiscountAccount under this key;
        // otherwise the cast or the later getEmail() call fails.
        mCdiscountAccount = (CdiscountAccount) getArguments().getSerializable("ARG_CDISCOUNT_ACCOUNT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_process_end, container, false);

        mEtLastName1 = (EkEditText) layout.findViewById(R.id.etLastName1);
        mEtFirstName1 = (EkEditText) layout.findViewById(R.id.etFirstName1);
        mEtEmail1 = (EkEditText) layout.findViewById(R.id.etEmail1);

        mEtLastName2 = (EkEditText) layout.findViewById(R.id.etLastName2);
        mEtFirstName2 = (EkEditText) layout.findViewById(R.id.etFirstName2);
        mEtEmail2 = (EkEditText) layout.findViewById(R.id.etEmail2);

        mBtInvite = (EkButton) layout.findViewById(R.id.btInvite);
        mBtInvite.setOnClickListener(this);

        mTvMessage = (EkTextView) layout.findViewById(R.id.tvMessage);
        // The account email fills the placeholder of the process_end_msg format string.
        mTvMessage.setText(getString(R.string.process_end_msg, mCdiscountAccount.getEmail()));

        return layout;
    }

    /**
     * Clears all six inputs; the views exist only after onCreateView, so calling this earlier
     * throws.
     */
    public void resetFields() {
        mEtLastName1.setText("");
        mEtFirstName1.setText("");
        mEtEmail1.setText("");
        mEtLastName2.setText("");
        mEtFirstName2.setText("");
        mEtEmail2.setText("");
    }

    @Override
    public void onClick(View v) {
        // No check on which view was clicked, since only the invite button registers this
        // listener.
        ArrayList<String> emailList = new ArrayList<String>();

        String email1 = mEtEmail1.getText().toString();
        String email2 = mEtEmail2.getText().toString();

        if (!TextUtils.isEmpty(email1)) {
            if (!checkEmail(email1)) {
                SimpleAlertDialog.show(this, R.string.login_title_input_error, R.string.login_msg_email_is_not_well_formed);
                return;
            } else {
                emailList.add(email1);
            }
        }

        if (!TextUtils.isEmpty(email2)) {
            if (!checkEmail(email2)) {
                SimpleAlertDialog.show(this, R.string.login_title_input_error, R.string.login_msg_email_is_not_well_formed);
                return;
            } else {
                emailList.add(email2);
            }
        }

        // Both fields empty gives an empty list, so the host is not called and no message is
        // shown.
        if (emailList.size() > 0) {
            ((ProcessEndFragmentListener) mListener).onProcessEndInvite(emailList);
        }
    }

    public boolean checkEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
