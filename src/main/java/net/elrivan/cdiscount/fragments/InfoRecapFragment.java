/*
 * Shows a read-only recap of a filled-in form of personal, job, income and bank details, and asks
 * for confirmation before it is sent. onCreate reads the Form from the fragment arguments.
 * onCreateView then binds every view and calls populateFields, which copies the form into the
 * views, formats the phone numbers, the IBAN and a computed income total, and hides the rows of
 * optional values left blank. Back goes straight to the host listener. Submit first opens a
 * WarningDialog, and only its OK callback reports the submission.
 */
package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import net.elrivan.android.utils.DateUtils;
import net.elrivan.android.utils.DebugLog;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.data.Form;
import net.elrivan.cdiscount.dialog.WarningDialog;
import net.elrivan.cdiscount.enums.EmploymentContract;
import net.elrivan.cdiscount.enums.Insurance;
import net.elrivan.cdiscount.utils.CharSequenceUtils;
import net.elrivan.cdiscount.views.EkButton;
import net.elrivan.cdiscount.views.EkTextView;

public class InfoRecapFragment extends BaseFragment implements View.OnClickListener, WarningDialog.WarningDialogListener {

	/**
	 * Host callbacks for this screen. mListener is cast to this type on each click, so the host
	 * must implement it or the cast throws ClassCastException.
	 */
	public interface InfoRecapFragmentListener extends BaseFragmentListener {
		public void onInfoRecapSubmit();
		public void onInfoRecapBack();
	}

	/**
	 * Set once in onCreate and read by onCreateView and populateFields; the fragment lifecycle
	 * runs onCreate before onCreateView, so the form is already there when the views are built.
	 */
	private Form mForm;

	private View mLayout;

	private EkTextView mTvName;
	private EkTextView mTvAddress;
	private EkTextView mTvBirth;
	private EkTextView mTvMaritalStatus;
	private EkTextView mTvNbChildren;
	private EkTextView mTvEmail;
	private EkTextView mTvHomePhone;
	private EkTextView mTvMobilePhone;
	private EkTextView mTvResidentialStatus;
	private EkTextView mTvProfession;
	// optional
	private EkTextView mTvEmployerName;
	private EkTextView mTvYearOfHire;
	private EkTextView mTvEmploymentContract;
	private EkTextView mTvEndOfContract;
	private EkTextView mTvBusinessPhone;
	private EkTextView mTvBusinessIncome;
	private EkTextView mTvBusinessIncomeAnnual;
	private EkTextView mTvPropertyIncome;
	private EkTextView mTvCredits;
	private EkTextView mTvPropertyChargesOrRent;
	private EkTextView mTvYearOfBankAccountOpening;
	private EkTextView mTvIban;
	private ViewGroup mLayoutInsurance;
	private RadioButton mRbInsuranceYes;
	private RadioButton mRbInsuranceNo;
	private EkTextView mTvSupport;
	private EkTextView  mTvBack;
	private EkButton mBtSubmit;

	/**
	 * Containers that wrap the optional rows; populateFields sets each one to GONE when its value
	 * is empty, so the label disappears together with the value.
	 */
	private View mLayoutEmployerName;
	private View mLayoutYearOfHire;
	private View mLayoutEmploymentContract;
	private View mLayoutEndOfContract;
	private View mLayoutBusinessPhone;
	private View mLayoutBusinessIncome;
	private View mLayoutPropertyCharges;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle bundle = getArguments();
		// Precondition: the arguments hold a Serializable under "ARG_FORM". With no arguments at
		// all, bundle is null and this line throws NullPointerException; a missing key leaves
		// mForm null, and onCreateView fails on it.
		mForm = (Form)bundle.getSerializable("ARG_FORM");

		DebugLog.d(getClass().getSimpleName(), "onCreate - mForm : "+ mForm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_info_recap, container, false);

		mTvName = (EkTextView)mLayout.findViewById(R.id.tvName);
		mTvAddress = (EkTextView)mLayout.findViewById(R.id.tvAddress);
		mTvBirth = (EkTextView)mLayout.findViewById(R.id.tvBirth);
		mTvMaritalStatus = (EkTextView)mLayout.findViewById(R.id.tvMaritalStatus);
		mTvNbChildren = (EkTextView)mLayout.findViewById(R.id.tvNbChildren);
		mTvEmail = (EkTextView)mLayout.findViewById(R.id.tvEmail);
		mTvHomePhone = (EkTextView)mLayout.findViewById(R.id.tvHomePhone);
		mTvMobilePhone = (EkTextView)mLayout.findViewById(R.id.tvMobilePhone);
		mTvResidentialStatus = (EkTextView)mLayout.findViewById(R.id.tvResidentialStatus);
		mTvProfession = (EkTextView)mLayout.findViewById(R.id.tvProfession);
		mTvEmployerName = (EkTextView)mLayout.findViewById(R.id.tvEmployerName);
		mTvYearOfHire = (EkTextView)mLayout.findViewById(R.id.tvYearOfHire);
		mTvEmploymentContract = (EkTextView)mLayout.findViewById(R.id.tvEmploymentContract);
		mTvEndOfContract = (EkTextView)mLayout.findViewById(R.id.tvEndOfContract);
		mTvBusinessPhone = (EkTextView)mLayout.findViewById(R.id.tvBusinessPhone);
		mTvBusinessIncome = (EkTextView)mLayout.findViewById(R.id.tvBusinessIncome);
		mTvBusinessIncomeAnnual = (EkTextView)mLayout.findViewById(R.id.tvBusinessIncomeAnnual);
		mTvPropertyIncome = (EkTextView)mLayout.findViewById(R.id.tvPropertyIncome);
		mTvCredits = (EkTextView)mLayout.findViewById(R.id.tvCredits);
		mTvPropertyChargesOrRent = (EkTextView)mLayout.findViewById(R.id.tvPropertyChargesOrRent);
		mTvYearOfBankAccountOpening = (EkTextView)mLayout.findViewById(R.id.tvYearOfBankAccountOpening);
		mTvIban = (EkTextView)mLayout.findViewById(R.id.tvIban);
		mLayoutInsurance = (ViewGroup) mLayout.findViewById(R.id.layoutInsurance);
		mRbInsuranceYes = (RadioButton)mLayout.findViewById(R.id.rbInsuranceYes);
		mRbInsuranceNo = (RadioButton)mLayout.findViewById(R.id.rbInsuranceNo);
		// Runs right after mLayoutInsurance is found. populateFields does not touch this
		// visibility again, but it still sets the state of the hidden radio buttons.
		if (DateUtils.isOver(mForm.getDateOfBirth(), 76)) {
			// more than 76 years old :
			// no question about insurance
			mLayoutInsurance.setVisibility(View.GONE);
		}
		mTvSupport = (EkTextView)mLayout.findViewById(R.id.tvSupport);
		mTvBack = (EkTextView) mLayout.findViewById(R.id.tvBack);
		// Back and Submit share one listener; onClick tells them apart by comparing references.
		mTvBack.setOnClickListener(this);
		mBtSubmit = (EkButton) mLayout.findViewById(R.id.btSubmit);
		mBtSubmit.setOnClickListener(this);

		mLayoutEmployerName = mLayout.findViewById(R.id.layoutEmployerName);
		mLayoutYearOfHire = mLayout.findViewById(R.id.layoutYearOfHire);
		mLayoutEmploymentContract = mLayout.findViewById(R.id.layoutEmploymentContract);
		mLayoutEndOfContract = mLayout.findViewById(R.id.layoutEndOfContract);
		mLayoutBusinessPhone = mLayout.findViewById(R.id.layoutBusinessPhone);
		mLayoutBusinessIncome = mLayout.findViewById(R.id.layoutBusinessIncome);
		mLayoutPropertyCharges = mLayout.findViewById(R.id.layoutPropertyCharges);

		getActivity().setTitle(R.string.info_recap_title);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);

		// Must come after every findViewById above, because it writes into all of those fields.
		populateFields();

		return mLayout;
	}

	/**
	 * Fills every text first and only then shows or hides the optional rows. A blank optional
	 * value therefore still receives an empty or formatted text, but its row ends up GONE.
	 */
	private void populateFields() {
		mTvName.setText(mForm.getCompleteNameToString());
		mTvAddress.setText(mForm.getAddressToString());
		mTvBirth.setText(mForm.getBirthInformationToString());
		mTvMaritalStatus.setText(mForm.getMaritalStatus().toString());
		mTvNbChildren.setText(mForm.getNbChildren().toString());
		mTvEmail.setText(mForm.getEmail());
		// Phone numbers pass through formatPhoneNumber, which spaces only values that are exactly
		// 10 characters long.
		mTvHomePhone.setText(formatPhoneNumber(mForm.getHomePhone()));
		mTvMobilePhone.setText(formatPhoneNumber(mForm.getMobilePhone()));
		mTvResidentialStatus.setText(mForm.getResidentialStatus().toString());
		mTvProfession.setText(mForm.getProfession().toString());
		mTvEmployerName.setText(mForm.getEmployerName());
		mTvYearOfHire.setText(mForm.getYearOfHire());
		// EmploymentContract.NULL means no contract: it shows as empty text here, and its row is
		// hidden further down.
		mTvEmploymentContract.setText((mForm.getEmploymentContract() == EmploymentContract.NULL) ? "" : mForm.getEmploymentContract().toString());
		// The date is shown as day/month/year; when it is null, the layoutEndOfContract row is
		// hidden below.
		mTvEndOfContract.setText(DateUtils.toString(mForm.getEndOfContract(), "dd/MM/yyyy"));
		mTvBusinessPhone.setText(formatPhoneNumber(mForm.getBusinessPhone()));
		mTvBusinessIncome.setText(mForm.getBusinessIncome() +" € X "+ mForm.getNbMonthes().toString() + " mois");
		mTvPropertyIncome.setText(mForm.getPropertyIncome() +" €");
		// annual income
		try {
			// An empty income string counts as 0, while non-numeric text throws
			// NumberFormatException and blanks the total. Example: business 2000 paid over 13
			// months plus property 300 gives 2000*13 + 300*12 = 29600 a year, and 29600 / 12 =
			// 2466 a month, because integer division drops the remainder.
			int bi = 0; // business income
			if (!TextUtils.isEmpty(mForm.getBusinessIncome())) {
				bi = Integer.parseInt(mForm.getBusinessIncome());
			}
			int pi = 0; // property income
			if (!TextUtils.isEmpty(mForm.getPropertyIncome())) {
				pi = Integer.parseInt(mForm.getPropertyIncome());
			}
			// Business income is multiplied by the form's month count, but property income is
			// always counted over 12 months.
			int numberOfMonthes = mForm.getNbMonthes().getNbMonthes();
			int annualIncome = bi*numberOfMonthes+pi*12;
			int perMonthIncome = annualIncome / 12;
			String textAnnual = "Soit un total de ressources : " +perMonthIncome + " € x 12 mois ("+annualIncome+" €/an)";
			// The total line is styled in italics before it is displayed.
			CharSequence csAnnual = CharSequenceUtils.getTextStyleItalic(textAnnual);

			mTvBusinessIncomeAnnual.setText(csAnnual);
		} catch (NumberFormatException ex) {
			mTvBusinessIncomeAnnual.setText("");
		}

		mTvCredits.setText(mForm.getCredits() +" €");
		mTvPropertyChargesOrRent.setText(mForm.getPropertyCharges() +" €");
		mTvYearOfBankAccountOpening.setText(mForm.getYearOfBankAccountOpening());
		mTvIban.setText(formatIban(mForm.getIban()));
		// Each of the two known Insurance values checks exactly one button; any other value leaves
		// both unchecked. Disabling the buttons keeps the recap read-only.
		mRbInsuranceYes.setChecked(mForm.getInsurance() == Insurance.SUBSCRIBING);
		mRbInsuranceNo.setChecked(mForm.getInsurance() == Insurance.NOT_SUBSCRIBING);
		mRbInsuranceYes.setEnabled(false);
		mRbInsuranceNo.setEnabled(false);
		// Picks one of two string resources from the form's support flag.
		mTvSupport.setText(mForm.hasSupport() ?
			R.string.info_recap_has_support :
			R.string.info_recap_has_not_support);

		// optional fields
		// employer name
		mLayoutEmployerName.setVisibility(TextUtils.isEmpty(mForm.getEmployerName()) ? View.GONE : View.VISIBLE);
		// year of hire
		mLayoutYearOfHire.setVisibility(TextUtils.isEmpty(mForm.getYearOfHire()) ? View.GONE : View.VISIBLE);
		// employment contract
		mLayoutEmploymentContract.setVisibility(mForm.getEmploymentContract() == EmploymentContract.NULL ? View.GONE : View.VISIBLE);
		// end of contract
		mLayoutEndOfContract.setVisibility((mForm.getEndOfContract() == null) ? View.GONE : View.VISIBLE);
		// business phone
		mLayoutBusinessPhone.setVisibility(TextUtils.isEmpty(mForm.getBusinessPhone()) ? View.GONE : View.VISIBLE);
		// business income
		mLayoutBusinessIncome.setVisibility(TextUtils.isEmpty(mForm.getBusinessIncome()) ? View.GONE : View.VISIBLE);
		// property charges
		mLayoutPropertyCharges.setVisibility(TextUtils.isEmpty(mForm.getPropertyCharges()) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Submit does not report anything directly: it opens WarningDialog with this fragment as its
	 * target, and only onWarningOk forwards to onInfoRecapSubmit. Back is reported immediately.
	 */
	public void onClick(View v) {
		if (v == mBtSubmit) {
			final WarningDialog dialog = WarningDialog.newInstance();
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), WarningDialog.class.getSimpleName());
		} else if (v == mTvBack) {
			((InfoRecapFragmentListener)mListener).onInfoRecapBack();
		}
	}

	/**
	 * Confirmation from the warning dialog; this is the only path that reaches onInfoRecapSubmit.
	 */
	@Override
	public void onWarningOk() {
		((InfoRecapFragmentListener)mListener).onInfoRecapSubmit();
	}
	/**
	 * Cancel leaves the recap open and changes nothing.
	 */
	@Override
	public void onWarningCancel() {}

	/**
	 * Splits a 10-character number into five pairs, for example "0123456789" becomes "01 23 45 67
	 * 89" (10 characters plus 4 spaces, hence capacity 14). A null or empty value, or any other
	 * length, is returned unchanged.
	 */
	private String formatPhoneNumber(String num) {
		if ((!TextUtils.isEmpty(num)) && (num.length() == 10)) {
			StringBuilder sb = new StringBuilder(14);
			sb.append(num.substring(0, 2));
			sb.append(' ');
			sb.append(num.substring(2, 4));
			sb.append(' ');
			sb.append(num.substring(4, 6));
			sb.append(' ');
			sb.append(num.substring(6, 8));
			sb.append(' ');
			sb.append(num.substring(8));
			num = sb.toString();
		}
		return num;
	}

	/**
	 * Splits a 27-character value into six groups of four and a last group of three, which makes
	 * 27 characters plus 6 spaces = 33 in total. A null or empty value, or any other length, is
	 * returned unchanged.
	 */
	private String formatIban(String iban) {
		if ((!TextUtils.isEmpty(iban)) && (iban.length() == 27)) {
			StringBuilder sb = new StringBuilder(34);
			sb.append(iban.substring(0, 4));
			sb.append(' ');
			sb.append(iban.substring(4, 8));
			sb.append(' ');
			sb.append(iban.substring(8, 12));
			sb.append(' ');
			sb.append(iban.substring(12, 16));
			sb.append(' ');
			sb.append(iban.substring(16, 20));
			sb.append(' ');
			sb.append(iban.substring(20, 24));
			sb.append(' ');
			sb.append(iban.substring(24));
			iban = sb.toString();
		}
		return iban;
	}
}
