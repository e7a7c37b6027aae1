/*
 * Collects four acknowledgment checkboxes and a 6-character SMS code, then passes the code to the
 * activity to sign the contract. The Sign button is recomputed from the same condition on each
 * checkbox click (onClick) and each code change (afterTextChanged). As a result it is enabled only
 * while all four boxes are checked and the code has exactly six characters. The Form from ARG_FORM
 * supplies the email and mobile phone shown in the texts. The listener is the one
 * BaseFragment.onAttach looked up, cast to ContractConsentFragmentListener.
 */
package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import net.elrivan.android.utils.StringUtils;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.data.Form;
import net.elrivan.cdiscount.views.EkButton;
import net.elrivan.cdiscount.views.EkEditText;
import net.elrivan.cdiscount.views.EkTextView;

public class ContractConsentFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

  public interface ContractConsentFragmentListener {
    void onContractConsentSign(String otp);
  }

  public static final String TAG = "ContractConsentFragment";

  private CheckBox mCbAcknowledgmentContract;
  private CheckBox mCbAcknowledgmentDialog;
  private CheckBox mCbAcknowledgmentSignature;
  private CheckBox mCbAcknowledgmentCgv;
  private EkEditText mEtOtp;
  private EkButton mBtSign;
  private EkTextView mTvDesc;
  private EkTextView mTvAcknowledgmentCgv;
  private EkTextView mTvInputSmsCode;

  private Form mForm;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be present in the arguments: onCreateView reads the email and phone from it.
    mForm = (Form) getArguments().getSerializable("ARG_FORM");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View layout = inflater.inflate(R.layout.fragment_contract_consent, container, false);

    mEtOtp = (EkEditText) layout.findViewById(R.id.etOtp);
    mEtOtp.addTextChangedListener(this);

    mCbAcknowledgmentContract = (CheckBox) layout.findViewById(R.id.cbAknowledgmentContract);
    mCbAcknowledgmentDialog = (CheckBox) layout.findViewById(R.id.cbAknowledgmentDialog);
    mCbAcknowledgmentSignature = (CheckBox) layout.findViewById(R.id.cbAknowledgmentSignature);
    mCbAcknowledgmentCgv = (CheckBox) layout.findViewById(R.id.cbAknowledgmentCgv);

    // The boxes and the disabled Sign button are reset each time the view is built, so a rebuilt
    // view asks for all acknowledgments again.
    mCbAcknowledgmentContract.setChecked(false);
    mCbAcknowledgmentDialog.setChecked(false);
    mCbAcknowledgmentSignature.setChecked(false);
    mCbAcknowledgmentCgv.setChecked(false);

    mCbAcknowledgmentContract.setOnClickListener(this);
    mCbAcknowledgmentDialog.setOnClickListener(this);
    mCbAcknowledgmentSignature.setOnClickListener(this);
    mCbAcknowledgmentCgv.setOnClickListener(this);

    mTvAcknowledgmentCgv = (EkTextView) layout.findViewById(R.id.tvAknowledgmentCgv);
    // Lets links in the CGV acknowledgment text react to taps.
    mTvAcknowledgmentCgv.setMovementMethod(LinkMovementMethod.getInstance());

    mBtSign = (EkButton) layout.findViewById(R.id.btSign);
    mBtSign.setEnabled(false);
    mBtSign.setOnClickListener(this);

    mTvDesc = (EkTextView) layout.findViewById(R.id.tvDesc);
    mTvDesc.setText(getString(R.string.contract_intro_2, mForm.getEmail(), "%"));

    mTvInputSmsCode = (EkTextView) layout.findViewById(R.id.tvInputSmsCode);
    mTvInputSmsCode.setText(getString(R.string.contract_enter_sms_code, mForm.getMobilePhone()));

    // Up navigation is turned on here, while the PDF reader screen turns it off.
    getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getActivity().setTitle(R.string.contract_pdf_reader_title);

    return layout;
  }

  @Override
  public void onClick(View v) {
    // Read before signing; after signing, the field is cleared and the value reread, so the
    // recompute below disables Sign until a new code is typed.
    String otp = mEtOtp.getText().toString();
    if (v == mBtSign) {
      ((ContractConsentFragmentListener) mListener).onContractConsentSign(otp);
      // Clearing the field also fires afterTextChanged, which disables Sign right away.
      mEtOtp.setText("");
      otp = mEtOtp.getText().toString();
    }

    // Example: all four boxes checked with 12345 typed gives false; typing a 6 to make 123456
    // gives true; unchecking any box turns it back to false.
    mBtSign.setEnabled(mCbAcknowledgmentContract.isChecked() && mCbAcknowledgmentDialog.isChecked()
        && mCbAcknowledgmentSignature.isChecked() && mCbAcknowledgmentCgv.isChecked() && !StringUtils.isEmpty(otp)
        && otp.length() == 6);
  }

  @Override
  public void afterTextChanged(Editable s) {
    String otp = mEtOtp.getText().toString();
    mBtSign.setEnabled(mCbAcknowledgmentContract.isChecked() && mCbAcknowledgmentDialog.isChecked()
        && mCbAcknowledgmentSignature.isChecked() && mCbAcknowledgmentCgv.isChecked() && !StringUtils.isEmpty(otp)
        && otp.length() == 6);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

}
