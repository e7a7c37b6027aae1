/*
 * Shows a long data-entry form prefilled from a Form, an IdCard and an account passed as fragment
 * arguments. Each field is validated when focus leaves it, and every field is validated again on
 * submit. The values are then written back into the Form, and the hosting activity is notified.
 * Views are bound in onCreateView and filled by populateFields; the first layout pass collects the
 * visible inputs into mAllViews and attaches listeners. setError and resetError keep mViewsOnError
 * current for the error dialog and scroll. Submission can wait on an asynchronous place-of-birth
 * check and on insurance and support dialogs, each of which calls submit() again.
 */
package net.elrivan.cdiscount.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.elrivan.android.utils.DateUtils;
import net.elrivan.android.utils.DebugLog;
import net.elrivan.android.utils.ResUtils;
import net.elrivan.android.utils.dialog.SimpleAlertDialog;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.data.CdiscountAccount;
import net.elrivan.cdiscount.data.Form;
import net.elrivan.cdiscount.data.IdCard;
import net.elrivan.cdiscount.dialog.CallAgentDialog;
import net.elrivan.cdiscount.dialog.InsuranceDialog;
import net.elrivan.cdiscount.dialog.SupportDialog;
import net.elrivan.cdiscount.enums.Civility;
import net.elrivan.cdiscount.enums.Country;
import net.elrivan.cdiscount.enums.Department;
import net.elrivan.cdiscount.enums.EmploymentContract;
import net.elrivan.cdiscount.enums.Insurance;
import net.elrivan.cdiscount.enums.MaritalStatus;
import net.elrivan.cdiscount.enums.NbChildren;
import net.elrivan.cdiscount.enums.NbMonthes;
import net.elrivan.cdiscount.enums.Profession;
import net.elrivan.cdiscount.enums.ResidentialStatus;
import net.elrivan.cdiscount.helpers.ActivityHelper;
import net.elrivan.cdiscount.utils.BankUtils;
import net.elrivan.cdiscount.utils.CharSequenceUtils;
import net.elrivan.cdiscount.views.EkButton;
import net.elrivan.cdiscount.views.EkEditText;
import net.elrivan.cdiscount.views.EkTextView;
import net.elrivan.cdiscount.views.Selector;
import net.elrivan.cdiscount.watchers.DateTextWatcher;
import net.elrivan.cdiscount.watchers.IbanTextWatcher;
import net.elrivan.cdiscount.watchers.NameWatcher;
import net.elrivan.cdiscount.watchers.PhoneTextWatcher;

/**
 * One object receives clicks, focus changes, layout passes, touches, check changes and every
 * dialog callback. The handlers tell sources apart by comparing view references or view ids, so a
 * new view wired to this listener needs its own branch or case.
 */
public class InfoInputFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener,
		ViewTreeObserver.OnGlobalLayoutListener, SimpleAlertDialog.SimpleAlertDialogListener,
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener, SupportDialog.SupportDialogListener,
		InsuranceDialog.InsuranceDialogListener, CallAgentDialog.CallAgentDialogListener,
		Selector.OnItemSelectedEvenIfUnchangedListener {

	private View mLayout;

	/**
	 * The model that populateFields reads into the views and populateForm writes back. Its date of
	 * birth, as received, also fixes mAgeThisYear and so which insurance text is shown.
	 */
	private Form mForm;
	/**
	 * Reference identity data. controlAll compares the typed place of birth to its place to decide
	 * whether the listener must check it asynchronously. controlDepartmentOfBirth checks the
	 * chosen department against its department list.
	 */
	private IdCard mIdCard;
	/**
	 * Only its civility is read: when it is MR, the maiden-name layout is hidden in onCreateView.
	 */
	private CdiscountAccount mCdiscountAccount;

	private LinearLayout mLayoutMain;
	private View mLayoutIdentityReadOnly;
	private View mLayoutIdentityEditable;
	private TextView mTvRequiredFieldLabel;
	private EkTextView mTvName;
	private EkTextView mTvAddress;
	private EkTextView mTvBirth;
	private EkTextView mTvChangeKnownData;
	private RadioGroup mRgCivility;
	private RadioButton mRbCivilityMr;
	private RadioButton mRbCivilityMrs;
	private RadioButton mRbCivilityMs;
	private EkTextView mTvMaidenNameLabel;
	private EkEditText mEtLastName;
	private EkEditText mEtFirstName;
	private EkEditText mEtMaidenName;
	private EkEditText mEtAddress1;
	private EkEditText mEtAddress2;
	private EkEditText mEtAddress3;
	private EkEditText mEtPostalCode;
	private EkEditText mEtCity;
	private EkEditText mEtDateOfBirth;
	private EkEditText mEtPlaceOfBirth;
	private Selector mSpDepartmentOfBirth;
	private Selector mSpCountryOfBirth;
	private Selector mSpNationality;
	private Selector mSpMaritalStatus;
	private Selector mSpNbChildren;
	private EkTextView mTvEmail;
	private EkEditText mEtHomePhone;
	private Selector mSpNbMonthes;
	private EkEditText mEtMobilePhone;
	private TextView mTvMobilePhoneIsVeryImportant;
	private Selector mSpResidentialStatus;
	private Selector mSpProfession;
	private EkTextView mTvEmployerNameLabel;
	private EkEditText mEtEmployerName;
	private EkTextView mTvYearOfHireLabel;
	private EkEditText mEtYearOfHire;
	private EkTextView mTvEmploymentContractLabel;
	private Selector mSpEmploymentContract;
	private EkTextView mTvEndOfContractLabel;
	private EkEditText mEtEndOfContract;
	private EkTextView mTvBusinessPhoneLabel;
	private EkEditText mEtBusinessPhone;
	private EkTextView mTvBusinessIncomeLabel;
	private EkTextView mTvBusinessIncomeLabel2;
	private EkTextView mTvBusinessIncomeLabel3;
	private EkEditText mEtBusinessIncome;
	private EkTextView mTvBusinessIncomeAnnual;
	private EkTextView mTvBusinessIncomeAnnualLabel;
	private EkEditText mEtPropertyIncome;
	private ImageView mIvHelpBusinessIncome;
	private ImageView mIvHelpPropertyIncome;
	private ImageView mIvHelpCredits;
	private EkEditText mEtCredits;
	private EkTextView mTvPropertyChargesOrRentLabel;
	private EkEditText mEtPropertyChargesOrRent;
	private EkTextView mTvPropertyChargesOrRentEurosPerMonth;
	private EkEditText mEtYearOfBankAccountOpening;
	private EkEditText mEtIban;
	private ScrollView mSvMain;
	private ScrollView mSvInsurance;
	private EkButton mBtSubmit;
	private ViewGroup mLayoutInsurance;
	private RadioButton mRbInsuranceYes;
	private RadioButton mRbInsuranceNo;
	private TextView mTvInsuranceDesc;
	private EkTextView mTvInsuranceLabel;
	private EkTextView mTvInsuranceConsultPdf;
	private EkTextView mTvSupport;
	private CheckBox mCbSupport;

	/**
	 * Bundle keys for the two one-shot dialog flags, so a recreated fragment does not offer a
	 * dialog again.
	 */
	private static final String ARG_SHOW_SUPPORT_DIALOG = "ARG_SHOW_SUPPORT_DIALOG";
	private static final String ARG_SHOW_INSURANCE_DIALOG = "ARG_SHOW_INSURANCE_DIALOG";

	/**
	 * Both flags are set true in onCreate and cleared by submit() as soon as the matching dialog
	 * is shown. Nothing sets them back to true, so each dialog is offered once for the fragment's
	 * life, and onSaveInstanceState carries the flags across recreation.
	 */
	private boolean mShowSupportDialog;
	private boolean mShowInsuranceDialog;
	/**
	 * Age derived from the form's date of birth. It hides the insurance block at 76 or more, picks
	 * one of two descriptions below that, and is passed to InsuranceDialog.
	 */
	private int mAgeThisYear;

	private View mLayoutMaiden;

	/**
	 * True after the asynchronous check rejected the place of birth (results 1 and 3). While it is
	 * set, leaving the place field clears the department error and leaving the department clears
	 * the place error, so the pair can be corrected from either side.
	 */
	private boolean mPlaceOfBirthError;

	/**
	 * Listener for Activity.
	 */
	public interface InfoInputFragmentListener extends BaseFragmentListener {

		/**
		 * Called when form has been submitted.
		 */
		void onInfoInputSubmit();

		/**
		 * Called to control the place of birth.
		 * 
		 * @param placeOfBirth
		 * @param department
		 */
		void onInfoInputControlPlaceOfBirth(String placeOfBirth, Department department);

		/**
		 * Called when the insurance document link is tapped; the listener decides how to open it.
		 */
		void onInfoInputInsuranceDoc();
	}

	/**
	 * Kept so onDestroy can clear the item added in onCreateOptionsMenu.
	 */
	private Menu mMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment requires these three serializable arguments; the Form and the account are
		// dereferenced unconditionally in onCreateView.
		mForm = (Form) getArguments().getSerializable("ARG_FORM");
		mCdiscountAccount = (CdiscountAccount) getArguments().getSerializable("ARG_CDISCOUNT_ACCOUNT");
		mIdCard = (IdCard) getArguments().getSerializable("ARG_ID_CARD");

		DebugLog.d(getClass().getSimpleName(), "onCreate - mForm : " + mForm);

		setHasOptionsMenu(true);

		// All three listening flags start armed. clearFocus disarms the two focus flags so the
		// next loss and gain it causes are ignored once. onTouch disarms the scroll flag so focus
		// is cleared only once per drag.
		mListeningFocusLost = true;
		mListeningFocusGained = true;
		mListeningScrollTouch = true;

		// Default is to offer both dialogs; onCreateView overwrites these from saved state when
		// the fragment is recreated.
		mShowSupportDialog = true;
		mShowInsuranceDialog = true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		mMenu = menu;
		// Only one item is added, and onOptionsItemSelected never checks which item it received,
		// so any selection opens the call-agent dialog.
		MenuItem item = menu.add("Aide");
		item.setIcon(R.drawable.ic_action_call_agent);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		CallAgentDialog d = CallAgentDialog.newInstance();
		// Setting the target fragment lets the dialog route its answer back to onCallAgentCall on
		// this instance.
		d.setTargetFragment(this, 0);
		d.show(getFragmentManager(), CallAgentDialog.class.getSimpleName());
		return true;
	}

	@Override
	public void onDestroy() {
		mMenu.clear();
		super.onDestroy();
	}

	@Override
	public void onCallAgentCall() {

		// The string resource is parsed unchanged as the intent data. ACTION_DIAL opens the dialer
		// with the number filled in but does not place the call.
		String uri = getString(R.string.info_call_agent_number);
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(uri));
		startActivity(intent);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_info_input, container, false);

		// Only a recreated fragment restores the flags; on first creation the true values from
		// onCreate stay.
		if (savedInstanceState != null) {
			mShowSupportDialog = savedInstanceState.getBoolean(ARG_SHOW_SUPPORT_DIALOG);
			mShowInsuranceDialog = savedInstanceState.getBoolean(ARG_SHOW_INSURANCE_DIALOG);

			DebugLog.d(getClass().getSimpleName(), "onCreateView - savedInstanceState - mShowSupportDialog: "
					+ mShowSupportDialog + " mShowInsuranceDialog : " + mShowInsuranceDialog);
		}

		// A new view hierarchy is inflated on every call. Clearing the old view list and the
		// one-time layout flags makes onGlobalLayout collect views and attach listeners again for
		// the new hierarchy instead of keeping references to the old views.
		mAllViews.clear();
		mListenersSet = false;
		mSetListenersOnIdentityData = false;

		mSvMain = (ScrollView) mLayout.findViewById(R.id.svMain);
		// Both scroll views send touches to onTouch, which clears focus on drags and controls
		// whether the outer view may intercept the inner one's scrolling.
		mSvMain.setOnTouchListener(this);
		mSvInsurance = (ScrollView) mLayout.findViewById(R.id.svInsurance);
		mSvInsurance.setOnTouchListener(this);
		mLayoutMain = (LinearLayout) mLayout.findViewById(R.id.layoutMain);

		// Identity data start in the read-only summary. Tapping mTvChangeKnownData swaps in the
		// editable layout, and onGlobalLayout may do this on its own when identity data are
		// incomplete.
		mLayoutIdentityReadOnly = mLayout.findViewById(R.id.layoutIdentityReadOnly);
		mLayoutIdentityEditable = mLayout.findViewById(R.id.layoutIdentityEditable);
		mLayoutIdentityReadOnly.setVisibility(View.VISIBLE);
		mLayoutIdentityEditable.setVisibility(View.GONE);

		mTvRequiredFieldLabel = (TextView) mLayout.findViewById(R.id.tvRequiredFieldLabel);
		CharSequence seq = CharSequenceUtils.getTextStyleItalic(getString(R.string.info_label_required_field));
		mTvRequiredFieldLabel.setText(seq);

		mTvName = (EkTextView) mLayout.findViewById(R.id.tvName);
		mTvAddress = (EkTextView) mLayout.findViewById(R.id.tvAddress);
		mTvBirth = (EkTextView) mLayout.findViewById(R.id.tvBirth);
		// While false, populateForm leaves identity values in the Form untouched, and the identity
		// controls return true without inspecting their fields.
		mKnownDataEditable = false;

		mRbCivilityMr = (RadioButton) mLayout.findViewById(R.id.rbCivilityMr);
		mRbCivilityMrs = (RadioButton) mLayout.findViewById(R.id.rbCivilityMrs);
		mRbCivilityMs = (RadioButton) mLayout.findViewById(R.id.rbCivilityMs);

		mLayoutMaiden = mLayout.findViewById(R.id.layoutMaidenName);
		// Uses the account's civility, not the form's, to decide whether the maiden-name section
		// exists at all.
		if (mCdiscountAccount.getCivility().equals(Civility.MR)) {
			mLayoutMaiden.setVisibility(View.GONE);
		}

		mEtLastName = (EkEditText) mLayout.findViewById(R.id.etLastName);

		// Each text field gets the watcher for its content kind. Names, addresses and city use
		// NameWatcher, dates use DateTextWatcher, phones use PhoneTextWatcher and the IBAN uses
		// IbanTextWatcher. The watchers are attached before populateFields, so they also see the
		// prefilled text.
		mEtLastName.addTextChangedListener(new NameWatcher());

		mEtFirstName = (EkEditText) mLayout.findViewById(R.id.etFirstName);

		mEtFirstName.addTextChangedListener(new NameWatcher());

		mTvMaidenNameLabel = (EkTextView) mLayout.findViewById(R.id.tvMaidenNameLabel);
		mEtMaidenName = (EkEditText) mLayout.findViewById(R.id.etMaidenName);

		mEtMaidenName.addTextChangedListener(new NameWatcher());

		mEtAddress1 = (EkEditText) mLayout.findViewById(R.id.etAddress1);

		mEtAddress1.addTextChangedListener(new NameWatcher());

		mEtAddress2 = (EkEditText) mLayout.findViewById(R.id.etAddress2);

		mEtAddress2.addTextChangedListener(new NameWatcher());

		mEtAddress3 = (EkEditText) mLayout.findViewById(R.id.etAddress3);

		mEtAddress3.addTextChangedListener(new NameWatcher());

		mEtPostalCode = (EkEditText) mLayout.findViewById(R.id.etPostalCode);

		mEtCity = (EkEditText) mLayout.findViewById(R.id.etCity);

		mEtCity.addTextChangedListener(new NameWatcher());

		mEtDateOfBirth = (EkEditText) mLayout.findViewById(R.id.etDateOfBirth);

		mEtDateOfBirth.addTextChangedListener(new DateTextWatcher());

		mEtPlaceOfBirth = (EkEditText) mLayout.findViewById(R.id.etPlaceOfBirth);

		mEtPlaceOfBirth.addTextChangedListener(new NameWatcher());

		mSpDepartmentOfBirth = (Selector) mLayout.findViewById(R.id.spDepartmentOfBirth);
		// The department, country and nationality selectors list every constant of their enum. A
		// placeholder entry is recognised later only by its displayed text in controlSelector.
		mSpDepartmentOfBirth.setAdapter(buildAdapter(Department.class));

		mSpCountryOfBirth = (Selector) mLayout.findViewById(R.id.spCountryOfBirth);
		mSpCountryOfBirth.setAdapter(buildAdapter(Country.class));

		mSpNationality = (Selector) mLayout.findViewById(R.id.spNationality);
		mSpNationality.setAdapter(buildAdapter(Country.class));

		mTvChangeKnownData = (EkTextView) mLayout.findViewById(R.id.tvChangeKnownData);
		mTvChangeKnownData.setOnClickListener(this);

		mSpMaritalStatus = (Selector) mLayout.findViewById(R.id.spMaritalStatus);
		mSpMaritalStatus.setAdapter(buildAdapter(MaritalStatus.class));

		mSpNbChildren = (Selector) mLayout.findViewById(R.id.spNbChildren);
		mSpNbChildren.setAdapter(buildAdapter(NbChildren.class));

		mTvEmail = (EkTextView) mLayout.findViewById(R.id.tvEmail);
		mEtHomePhone = (EkEditText) mLayout.findViewById(R.id.etHomePhone);

		mEtHomePhone.addTextChangedListener(new PhoneTextWatcher());

		// setRawInputType changes only the content type, giving a numeric keyboard while leaving
		// the field's other text handling in place.
		mEtHomePhone.setRawInputType(InputType.TYPE_CLASS_NUMBER);

		mEtMobilePhone = (EkEditText) mLayout.findViewById(R.id.etMobilePhone);
		mEtMobilePhone.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		mEtMobilePhone.addTextChangedListener(new PhoneTextWatcher());
		mTvMobilePhoneIsVeryImportant = (TextView) mLayout.findViewById(R.id.tvMobilePhoneIsVeryImportant);
		mTvMobilePhoneIsVeryImportant.setText(CharSequenceUtils.getTextStyleItalic(getString(R.string.info_mobile_phone_is_very_important)));

		mSpResidentialStatus = (Selector) mLayout.findViewById(R.id.spResidentialStatus);
		mSpResidentialStatus.setAdapter(buildAdapter(ResidentialStatus.class));

		mSpProfession = (Selector) mLayout.findViewById(R.id.spProfession);
		mSpProfession.setAdapter(buildAdapter(Profession.class));

		mEtEmployerName = (EkEditText) mLayout.findViewById(R.id.etEmployerName);

		mEtEmployerName.addTextChangedListener(new NameWatcher());

		mEtYearOfHire = (EkEditText) mLayout.findViewById(R.id.etYearOfHire);
		mSpEmploymentContract = (Selector) mLayout.findViewById(R.id.spEmploymentContract);
		mSpEmploymentContract.setAdapter(buildAdapter(EmploymentContract.class));
		mEtEndOfContract = (EkEditText) mLayout.findViewById(R.id.etEndOfContract);

		mEtEndOfContract.addTextChangedListener(new DateTextWatcher());

		mEtBusinessPhone = (EkEditText) mLayout.findViewById(R.id.etBusinessPhone);
		mEtBusinessPhone.setRawInputType(InputType.TYPE_CLASS_NUMBER);

		mEtBusinessPhone.addTextChangedListener(new PhoneTextWatcher());

		mEtBusinessIncome = (EkEditText) mLayout.findViewById(R.id.etBusinessIncome);
		mTvBusinessIncomeAnnual = (EkTextView) mLayout.findViewById(R.id.tvBusinessIncomeAnnual);
		mEtPropertyIncome = (EkEditText) mLayout.findViewById(R.id.etPropertyIncome);
		mSpNbMonthes = (Selector) mLayout.findViewById(R.id.spNbMonthes);
		mSpNbMonthes.setAdapter(buildAdapter(NbMonthes.class));

		mIvHelpBusinessIncome = (ImageView) mLayout.findViewById(R.id.ivHelpBusinessIncome);
		mIvHelpPropertyIncome = (ImageView) mLayout.findViewById(R.id.ivHelpPropertyIncome);
		mIvHelpCredits = (ImageView) mLayout.findViewById(R.id.ivHelpCredits);

		// The three help icons share onClick, which picks the help message from the icon that was
		// tapped.
		mIvHelpBusinessIncome.setOnClickListener(this);
		mIvHelpPropertyIncome.setOnClickListener(this);
		mIvHelpCredits.setOnClickListener(this);

		mEtCredits = (EkEditText) mLayout.findViewById(R.id.etCredits);
		mTvPropertyChargesOrRentEurosPerMonth = (EkTextView) mLayout.findViewById(R.id.tvPropertyChargesOrRentEurosPerMonth);
		mEtPropertyChargesOrRent = (EkEditText) mLayout.findViewById(R.id.etPropertyChargesOrRent);

		mEtYearOfBankAccountOpening = (EkEditText) mLayout.findViewById(R.id.etYearOfBankAccountOpening);
		mEtIban = (EkEditText) mLayout.findViewById(R.id.etIban);

		mEtIban.addTextChangedListener(new IbanTextWatcher());

		mLayoutInsurance = (ViewGroup) mLayout.findViewById(R.id.layoutInsurance);
		mRbInsuranceYes = (RadioButton) mLayout.findViewById(R.id.rbInsuranceYes);
		mRbInsuranceNo = (RadioButton) mLayout.findViewById(R.id.rbInsuranceNo);
		mTvInsuranceDesc = (TextView) mLayout.findViewById(R.id.tvInsuranceDesc);
		mTvInsuranceLabel = (EkTextView) mLayout.findViewById(R.id.tvInsuranceLabel);
		mTvInsuranceConsultPdf = (EkTextView) mLayout.findViewById(R.id.tvInsuranConsultPdf);
		// The PDF link is routed through onClick to the listener's onInfoInputInsuranceDoc.
		mTvInsuranceConsultPdf.setOnClickListener(this);

		// The age comes from the form's date of birth as received, so later edits to the date
		// field do not change the insurance text.
		mAgeThisYear = DateUtils.getAgeThisYear(mForm.getDateOfBirth());
		DebugLog.d(getClass().getSimpleName(), "onCreateView - age this year : " + mAgeThisYear);

		// Three bands: 76 or more hides the insurance block entirely, so controlInsurance skips
		// it; 66 to 75 shows one description; under 66 shows the other. For example, an age of 70
		// fails the first test and passes the second. Both visible cases append the same
		// instructions after a blank line.
		if (mAgeThisYear >= 76) {
			mLayoutInsurance.setVisibility(View.GONE);
		} else if (mAgeThisYear >= 66) {
			CharSequence cs = Html.fromHtml(getString(R.string.info_insurance_desc_between_66_and_76));
			CharSequence ct = TextUtils.concat(cs, "\n\n", getString(R.string.info_insurance_instructions));
			mTvInsuranceDesc.setText(ct);
		} else {
			CharSequence cs = Html.fromHtml(getString(R.string.info_insurance_desc_under_66));
			CharSequence ct = TextUtils.concat(cs, "\n\n", getString(R.string.info_insurance_instructions));
			mTvInsuranceDesc.setText(ct);
		}

		mTvSupport = (EkTextView) mLayout.findViewById(R.id.tvSupport);
		mCbSupport = (CheckBox) mLayout.findViewById(R.id.cbSupport);

		mTvEmployerNameLabel = (EkTextView) mLayout.findViewById(R.id.tvEmployerNameLabel);
		mTvYearOfHireLabel = (EkTextView) mLayout.findViewById(R.id.tvYearOfHireLabel);
		mTvEmploymentContractLabel = (EkTextView) mLayout.findViewById(R.id.tvEmploymentContractLabel);
		mTvEndOfContractLabel = (EkTextView) mLayout.findViewById(R.id.tvEndOfContractLabel);
		mTvBusinessPhoneLabel = (EkTextView) mLayout.findViewById(R.id.tvBusinessPhoneLabel);
		mTvBusinessIncomeLabel = (EkTextView) mLayout.findViewById(R.id.tvBusinessIncomeLabel);
		mTvBusinessIncomeLabel2 = (EkTextView) mLayout.findViewById(R.id.tvBusinessIncomeLabel2);
		mTvBusinessIncomeLabel3 = (EkTextView) mLayout.findViewById(R.id.tvBusinessIncomeLabel3);
		mTvPropertyChargesOrRentLabel = (EkTextView) mLayout.findViewById(R.id.tvPropertyChargesOrRentLabel);

		mBtSubmit = (EkButton) mLayout.findViewById(R.id.btSubmit);
		mBtSubmit.setOnClickListener(this);

		// The listener stays registered for every later layout pass, which is why onGlobalLayout
		// guards its work with mListenersSet and mSetListenersOnIdentityData.
		ViewTreeObserver vto = mLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(this);

		// Runs before any focus, check-change or selection listener is attached in onGlobalLayout,
		// so filling the views here triggers no field controls.
		populateFields();

		getActivity().setTitle(R.string.info_activity_name);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);

		// Every view that is not an edit text, scroll view or button gets a touch listener that
		// hides the keyboard. Scroll views are skipped so their onTouch handler set above is not
		// replaced.
		removeKeyboardOnTouch(mLayoutMain);

		return mLayout;
	}

	/**
	 * The adapter lists constants in enum declaration order. initSelector later finds a value's
	 * position with getPosition, which compares by equals, the same as identity for enum
	 * constants.
	 */
	public <T extends Enum<T>> ArrayAdapter<T> buildAdapter(Class<T> enumType) {
		T[] constants = enumType.getEnumConstants();
		ArrayAdapter<T> adapter = new ArrayAdapter<T>(getActivity(), R.layout.selector_item, constants);
		adapter.setDropDownViewResource(R.layout.selector_dropdown_item);
		return adapter;
	}

	/**
	 * Fields are initialized with form data.
	 */
	private void populateFields() {
		// Read-only summaries of name, address and birth for the initial identity layout.
		mTvName.setText(mForm.getCompleteNameToString());
		mTvAddress.setText(mForm.getAddressToString());
		mTvBirth.setText(mForm.getBirthInformationToString());
		// Exactly one civility button is checked when the form holds one of the three values. With
		// a null civility none is checked, and getCivility would then report MS.
		mRbCivilityMr.setChecked(mForm.getCivility() == Civility.MR);
		mRbCivilityMrs.setChecked(mForm.getCivility() == Civility.MRS);
		mRbCivilityMs.setChecked(mForm.getCivility() == Civility.MS);
		mEtLastName.setText(mForm.getLastName());
		mEtFirstName.setText(mForm.getFirstName());
		mEtMaidenName.setText(mForm.getMaidenName());

		// The maiden name is shown as required only when the form already has one; fieldIsRequired
		// and controlMaidenName apply the same condition.
		if (TextUtils.isEmpty(mForm.getMaidenName())) {
			mTvMaidenNameLabel.setText(getString(R.string.info_maiden_name));
		} else {
			mTvMaidenNameLabel.setText(getString(R.string.info_maiden_name_required));
		}

		mEtAddress1.setText(mForm.getAddress1());
		mEtAddress2.setText(mForm.getAddress2());
		mEtAddress3.setText(mForm.getAddress3());
		mEtPostalCode.setText(mForm.getPostalCode());
		mEtCity.setText(mForm.getCity());
		// Dates are written with the dd/MM/yyyy pattern that populateForm and the date controls
		// parse back.
		mEtDateOfBirth.setText(DateUtils.toString(mForm.getDateOfBirth(), "dd/MM/yyyy"));
		mEtPlaceOfBirth.setText(mForm.getPlaceOfBirth());

		// initSelector skips null values, leaving the selector on its default first position.
		initSelector(mForm.getMaritalStatus(), mSpMaritalStatus);
		initSelector(mForm.getDepartmentOfBirth(), mSpDepartmentOfBirth);
		initSelector(mForm.getCountryOfBirth(), mSpCountryOfBirth);
		initSelector(mForm.getNationality(), mSpNationality);
		initSelector(mForm.getNbChildren(), mSpNbChildren);
		mTvEmail.setText(mForm.getEmail());
		mEtHomePhone.setText(mForm.getHomePhone());
		mEtMobilePhone.setText(mForm.getMobilePhone());
		initSelector(mForm.getResidentialStatus(), mSpResidentialStatus);
		initSelector(mForm.getProfession(), mSpProfession);
		mEtEmployerName.setText(mForm.getEmployerName());
		mEtYearOfHire.setText(mForm.getYearOfHire());
		initSelector(mForm.getEmploymentContract(), mSpEmploymentContract);
		mEtEndOfContract.setText(DateUtils.toString(mForm.getEndOfContract(), "dd/MM/yyyy"));
		mEtBusinessPhone.setText(mForm.getBusinessPhone());
		mEtBusinessIncome.setText(mForm.getBusinessIncome());
		mEtPropertyIncome.setText(mForm.getPropertyIncome());
		initSelector(mForm.getNbMonthes(), mSpNbMonthes);
		mEtCredits.setText(mForm.getCredits());
		mEtPropertyChargesOrRent.setText(mForm.getPropertyCharges());
		mEtYearOfBankAccountOpening.setText(mForm.getYearOfBankAccountOpening());
		mEtIban.setText(mForm.getIban());

		// If the form has neither insurance value, both buttons stay unchecked and
		// controlInsurance will flag the block.
		mRbInsuranceYes.setChecked(mForm.getInsurance() == Insurance.SUBSCRIBING);
		mRbInsuranceNo.setChecked(mForm.getInsurance() == Insurance.NOT_SUBSCRIBING);
	}

	private boolean mKnownDataEditable;

	public void clearErrors() {
	}

	/**
	 * Initialization of all controled fields.
	 */
	private void initControls() {
		controlCivility();
		controlProfession();
		controlResidentialStatus();
	}

	private void populateForm() {
		// Identity values are copied back only after the user unlocked them, and the form is
		// flagged as having edited main data. Otherwise the form keeps the values it arrived with.
		if (mKnownDataEditable) {
			mForm.setMainDataEdited(true);

			Civility c = getCivility();
			mForm.setCivility(c);
			mForm.setLastName(mEtLastName.getText().toString());
			mForm.setFirstName(mEtFirstName.getText().toString());
			mForm.setMaidenName(mEtMaidenName.getText().toString());
			mForm.setAddress1(mEtAddress1.getText().toString());
			mForm.setAddress2(mEtAddress2.getText().toString());
			mForm.setAddress3(mEtAddress3.getText().toString());
			mForm.setPostalCode(mEtPostalCode.getText().toString());
			mForm.setCity(mEtCity.getText().toString());
			mForm.setDateOfBirth(DateUtils.toDate(mEtDateOfBirth.getText().toString(), "dd/MM/yyyy"));
			mForm.setPlaceOfBirth(mEtPlaceOfBirth.getText().toString());
			mForm.setCountryOfBirth((Country) mSpCountryOfBirth.getSelectedItem());
			mForm.setNationality((Country) mSpNationality.getSelectedItem());
			mForm.setDepartmentOfBirth((Department) mSpDepartmentOfBirth.getSelectedItem());
		}
		mForm.setMaritalStatus((MaritalStatus) mSpMaritalStatus.getSelectedItem());
		mForm.setNbChildren((NbChildren) mSpNbChildren.getSelectedItem());
		// Phone numbers and the IBAN are stored with all whitespace removed, so "06 12 34 56 78"
		// is stored as "0612345678".
		mForm.setHomePhone(mEtHomePhone.getText().toString().replaceAll("\\s", ""));
		mForm.setMobilePhone(mEtMobilePhone.getText().toString().replaceAll("\\s", ""));
		mForm.setResidentialStatus((ResidentialStatus) mSpResidentialStatus.getSelectedItem());
		mForm.setProfession((Profession) mSpProfession.getSelectedItem());
		mForm.setEmployerName(mEtEmployerName.getText().toString());
		mForm.setYearOfHire(mEtYearOfHire.getText().toString());
		mForm.setEmploymentContract((EmploymentContract) mSpEmploymentContract.getSelectedItem());
		mForm.setEndOfContract(DateUtils.toDate(mEtEndOfContract.getText().toString(), "dd/MM/yyyy"));
		mForm.setBusinessPhone(mEtBusinessPhone.getText().toString().replaceAll("\\s", ""));
		mForm.setBusinessIncome(mEtBusinessIncome.getText().toString());
		mForm.setPropertyIncome(mEtPropertyIncome.getText().toString());
		mForm.setNbMonthes((NbMonthes) mSpNbMonthes.getSelectedItem());
		mForm.setCredits(mEtCredits.getText().toString());
		mForm.setPropertyCharges(mEtPropertyChargesOrRent.getText().toString());
		mForm.setYearOfBankAccountOpening(mEtYearOfBankAccountOpening.getText().toString());
		mForm.setIban(mEtIban.getText().toString().replaceAll("\\s", ""));

		// When neither insurance button is checked, the form's previous insurance value is left as
		// it was.
		if (mRbInsuranceYes.isChecked()) {
			mForm.setInsurance(Insurance.SUBSCRIBING);
		} else if (mRbInsuranceNo.isChecked()) {
			mForm.setInsurance(Insurance.NOT_SUBSCRIBING);
		}

		mForm.setSupport(mCbSupport.isChecked());
	}

	private Civility getCivility() {
		// MR if its button is checked, else MRS if that one is, else MS; MS is also the result
		// when no button is checked.
		return mRbCivilityMr.isChecked() ? Civility.MR : (mRbCivilityMrs.isChecked()) ? Civility.MRS : Civility.MS;
	}

	/**
	 * Initializes Selector component with given field value (if not null).
	 * 
	 * @param value
	 * @param sp
	 */
	private <T> void initSelector(T value, Selector sp) {
		// A null value leaves the selection alone. Passing false to setSelection selects without
		// animation.
		if (value != null) {
			sp.setSelection(((ArrayAdapter<T>) sp.getAdapter()).getPosition(value), false);
		}
	}

	@Override
	public void onItemSelected(Selector sp, int position) {
		// Called even when the same item is re-selected. Dependent updates and the focus move
		// happen only when controlSelector accepts the selection, meaning it is not the
		// placeholder entry or the selector is the months one. For example, picking a profession
		// re-runs controlProfession, which enables or clears the employment fields.
		if (controlSelector(sp)) {

			switch (sp.getId()) {
			case R.id.spProfession:
				controlProfession();
				break;

			case R.id.spEmploymentContract:
				controlEmploymentContract();
				break;

			case R.id.spResidentialStatus:
				// if residential status is tenant or home purchasing
				// property charges or rent field is required
				controlResidentialStatus();
				break;

			case R.id.spNbMonthes:
				refreshBusinessIncomeAnnual();
				break;
			}

			// Moving focus to the next focusable view triggers that view's onFocusChange, which
			// opens its dropdown or keyboard, so the user is walked down the form.
			View searched = sp.focusSearch(View.FOCUS_FORWARD);
			DebugLog.d(getClass().getSimpleName(), "onItemSelected - searched focus: " + ResUtils.getViewName(getActivity(), searched));
			searched.requestFocus();
			sp.invalidate();
		}
	}

	private boolean mListeningFocusLost;
	private boolean mListeningFocusGained;
	private boolean mListeningScrollTouch;
	/** All views of the main layout. Currently computed on onGlobalLayout(). */
	private List<View> mAllViews = new ArrayList<View>();
	/**
	 * Set on every accepted focus gain and by clearFocus.
	 */
	private View mFocusedView;
	/**
	 * Views currently marked in error. setError appends on every call and resetError removes one
	 * occurrence, so a view marked twice needs two resets. controlAll clears the whole list before
	 * a full pass.
	 */
	private List<View> mViewsOnError = new ArrayList<View>();
	/**
	 * True while the listener's place-of-birth check is pending. controlAll refuses to run until
	 * onPlaceOfBirthControlCallback resets it, so repeated taps cannot start a second check.
	 */
	private boolean mAsynchronousControlProcessing;

	/**
	 * The SimpleAlertDialog callback is shared by help, consistency and error dialogs. This value
	 * records which one opened last so only the error list leads to scrolling.
	 */
	public enum AlertCaller {
		NONE, HELP, DEPARTMENT_COUNTRY_CONSISTENCY, ERRORS
	}

	private AlertCaller mAlertCaller = AlertCaller.NONE;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// A gain that follows clearFocus is ignored once. Otherwise every required field above the
		// newly focused one, except home phone, is checked for emptiness. For example, jumping to
		// the IBAN flags an empty employer name higher up, so skipped fields are marked as the
		// user moves down.
		if (hasFocus) {
			if (!mListeningFocusGained) {
				// Focus change caused by clearFocus() is ignored once
				mListeningFocusGained = true;
			} else {
				mFocusedView = v;

				// Controls on views on top relatively to focused one, home phone excepted
				for (View it : mAllViews) {
					if ((it.getId() != R.id.etHomePhone) && (getAbsoluteTop(it) < getAbsoluteTop(v)) && (fieldIsRequired(it))) {
						checkViewIsNotEmpty(it);
					}

				}

				// A selector receiving focus opens its dropdown at once, so a single tap both
				// focuses and opens it.
				if (v instanceof Selector) {
					((Selector) v).performClick();
				}

				if (v instanceof EkEditText) {
					EkEditText et = (EkEditText) v;
					// The caret goes to the end of existing text and the keyboard is raised
					// explicitly.
					et.setSelection(et.getText().length());
					ActivityHelper.showKeyboard(getActivity(), v);
				}
			}
		} else {
			// A loss that follows clearFocus is ignored once. Otherwise the field being left runs
			// its own control, found by view id.
			if (!mListeningFocusLost) {
				mListeningFocusLost = true;
			} else {
				if (v instanceof Selector) {
					v.requestLayout();
				}

				switch (v.getId()) {
				case R.id.etLastName:
					controlLastName();
					break;

				case R.id.etFirstName:
					controlFirstName();
					break;

				case R.id.etMaidenName:
					controlMaidenName();
					break;

				case R.id.etAddress1:
					controlAddress1();
					break;

				case R.id.etPostalCode:
					controlPostalCode();
					break;

				case R.id.etCity:
					controlCity();
					break;

				case R.id.etDateOfBirth:
					controlDateOfBirth();
					break;

				case R.id.etPlaceOfBirth:
					controlPlaceOfBirth();

					// After a rejected place of birth, editing either the place or the department
					// clears the error on the other, so the pair is judged again on the next
					// submit.
					if (mPlaceOfBirthError) {
						resetError(mSpDepartmentOfBirth);
					}

					break;

				case R.id.spDepartmentOfBirth:
					if (mPlaceOfBirthError) {
						resetError(mEtPlaceOfBirth);
					}
					controlDepartmentOfBirth();
					break;

				// The check runs without a dialog here; only the selector is marked. controlAll
				// runs it with the dialog.
				case R.id.spMaritalStatus:
					controlCivilityAndMaritalStatusConsistency(false);
					break;

				case R.id.etHomePhone:
					controlHomePhone();
					break;

				case R.id.etMobilePhone:
					controlMobilePhone();
					break;

				case R.id.etEmployerName:
					controlEmployerName();
					break;

				case R.id.etYearOfHire:
					controlYearOfHire();
					break;

				case R.id.etEndOfContract:
					controlEndOfContract();
					break;

				case R.id.etBusinessPhone:
					controlBusinessPhone();
					break;

				case R.id.etBusinessIncome:
					controlBusinessIncome();
					break;

				case R.id.etPropertyIncome:
					controlPropertyIncome();
					break;

				case R.id.etPropertyChargesOrRent:
					controlPropertyChargesOrRent();
					break;

				case R.id.etCredits:
					controlCredits();
					break;

				case R.id.etYearOfBankAccountOpening:
					controlYearOfBankAccountOpening();
					break;

				case R.id.rbInsuranceYes:
				case R.id.rbInsuranceNo:
					controlInsurance();
					break;

				case R.id.etIban:
					controlIban();
					break;
				}
			}
		}
	}

	private boolean fieldIsRequired(View v) {
		return (v.getId() != R.id.etAddress2) && (v.getId() != R.id.etAddress3)
				&& ((v.getId() != R.id.etMaidenName) || (!TextUtils.isEmpty(mForm.getMaidenName())));
	}

	/**
	 * Error is set on involved field if it is blank.
	 * 
	 * @param v
	 * @return true if the field is correctly filled
	 */
	public boolean checkViewIsNotEmpty(View v) {
		// Views already in error, disabled or not visible are skipped and count as filled.
		// Selectors defer to controlSelector. For an empty edit text the message depends on the
		// field, and mobile phone has its own rule.
		boolean result = true;
		if (!isOnError(v) && v.isEnabled() && (v.getVisibility() == View.VISIBLE)) {
			int resId;

			if (v instanceof Selector) {
				Selector sp = (Selector) v;

				result = controlSelector(sp);
			}
			if (v instanceof EkEditText) {
				EkEditText et = (EkEditText) v;
				resetError(et);
				String text = et.getText().toString();
				if (TextUtils.isEmpty(text)) {
					resId = R.string.info_error_field_required;
					// Property income and credits ask for at least zero, telling the user to type
					// 0 rather than leave the field blank.
					if ((et.getId() == R.id.etPropertyIncome) || (et.getId() == R.id.etCredits)) {
						resId = R.string.info_error_field_required_at_least_zero;
					} else if (et.getId() == R.id.etMobilePhone) {
						String homePhone = mEtHomePhone.getText().toString();
						String mobilePhone = mEtMobilePhone.getText().toString();
						if (TextUtils.isEmpty(homePhone) && TextUtils.isEmpty(mobilePhone)) {
							resId = R.string.info_error_phone_at_least_one;
							setError(mEtHomePhone, resId);
							setError(mEtMobilePhone, resId);
							result = false;
						}
						return result;
					}
					setError(et, resId);
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * A disabled selector returns false without touching its error mark. The months selector is
	 * always accepted. Every other selector fails when its item's text equals the "choose" string
	 * resource, so each enum's placeholder constant must display exactly that text.
	 */
	private boolean controlSelector(Selector sp) {
		boolean result = false;

		if (sp.isEnabled()) {
			if (sp.getId() == R.id.spNbMonthes) {
				// Selection of nb. months field is not checked on leaving
				result = true;
			} else {
				String item = sp.getSelectedItem().toString();
				if (item.equals(getString(R.string.info_choose))) {
					setError(sp);
				} else {
					resetError(sp);
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Insurance buttons re-check the insurance block. Civility buttons re-apply the
		// maiden-name state and silently re-check marital status against the new civility.
		if ((buttonView == mRbInsuranceNo) || (buttonView == mRbInsuranceYes)) {
			controlInsurance();
		} else if ((buttonView == mRbCivilityMr) || (buttonView == mRbCivilityMrs) || (buttonView == mRbCivilityMs)) {
			controlCivility();
			controlCivilityAndMaritalStatusConsistency(false);
		}
	}

	private boolean mListenersSet;
	private boolean mSetListenersOnIdentityData;

	@Override
	public void onGlobalLayout() {
		// Done on the first layout pass so views are laid out and their visibility is final. Views
		// are collected and dependent states applied before the civility and layout-focus
		// listeners are attached, so those first changes fire no controls. mLayoutMain gets the
		// focus listener because clearFocus parks focus on it.
		if (!mListenersSet) {
			mListenersSet = true;

			sortAllChildren(mLayout);

			initControls();

			mRbCivilityMr.setOnCheckedChangeListener(this);
			mRbCivilityMrs.setOnCheckedChangeListener(this);
			mRbCivilityMs.setOnCheckedChangeListener(this);

			mLayoutMain.setOnFocusChangeListener(this);

			// if some identity data are empty, form is forced to be editable
			if (TextUtils.isEmpty(mForm.getPlaceOfBirth()) || (mForm.getCountryOfBirth() == Country.NULL)
					|| (mForm.getNationality() == Country.NULL)) {
				mTvChangeKnownData.performClick();
			}

		}

		// Runs on the first layout pass after the identity data became editable. It attaches focus
		// listeners to the identity edit texts and makes the three identity selectors focusable
		// with selection listeners, so they are validated like the other fields.
		if (mSetListenersOnIdentityData) {
			mSetListenersOnIdentityData = false;

			mEtLastName.setOnFocusChangeListener(this);
			mEtFirstName.setOnFocusChangeListener(this);
			mEtAddress1.setOnFocusChangeListener(this);
			mEtAddress2.setOnFocusChangeListener(this);
			mEtAddress3.setOnFocusChangeListener(this);
			mEtPostalCode.setOnFocusChangeListener(this);
			mEtCity.setOnFocusChangeListener(this);
			mEtDateOfBirth.setOnFocusChangeListener(this);
			mEtPlaceOfBirth.setOnFocusChangeListener(this);
			mSpDepartmentOfBirth.setFocusable(true);
			mSpDepartmentOfBirth.setFocusableInTouchMode(true);
			mSpDepartmentOfBirth.setOnFocusChangeListener(this);
			mSpCountryOfBirth.setFocusable(true);
			mSpCountryOfBirth.setFocusableInTouchMode(true);
			mSpCountryOfBirth.setOnFocusChangeListener(this);
			mSpNationality.setFocusable(true);
			mSpNationality.setFocusableInTouchMode(true);
			mSpNationality.setOnFocusChangeListener(this);

			mSpCountryOfBirth.setOnItemSelectedEvenIfUnchangedListener(this);
			mSpDepartmentOfBirth.setOnItemSelectedEvenIfUnchangedListener(this);
			mSpNationality.setOnItemSelectedEvenIfUnchangedListener(this);
		}
	}

	/**
	 * Hides keyboard if not focused on an edit text component or any button.
	 * 
	 * @param view
	 */
	private void removeKeyboardOnTouch(View view) {

		// Returning false leaves the touch to the view's normal handling; only the keyboard is
		// hidden. The recursion covers every descendant of the given view.
		if (!(view instanceof EkEditText) && !(view instanceof ScrollView) && !(view instanceof EkButton)) {
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ActivityHelper.removeKeyboard(getActivity());
					return false;
				}
			});
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);

				removeKeyboardOnTouch(innerView);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The inner insurance scroll view asks its parent not to intercept, so it can scroll
		// inside the main one. A touch on the main view gives interception back.
		if (v == mSvInsurance) {
			mSvInsurance.getParent().requestDisallowInterceptTouchEvent(true);
		}

		// A move event more than 50 ms after touch-down clears focus once per gesture, and
		// ACTION_UP re-arms it. A move at 30 ms is ignored; the next move at 80 ms clears focus,
		// and later moves in the same drag do nothing.
		if ((event.getAction() == MotionEvent.ACTION_MOVE) && (mListeningScrollTouch)
				&& ((event.getEventTime() - event.getDownTime()) > 50)) {
			mListeningScrollTouch = false;

			clearFocus();
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			mListeningScrollTouch = true;
		}

		if (v == mSvMain) {
			mSvInsurance.getParent().requestDisallowInterceptTouchEvent(false);
		}

		return false;
	}

	/**
	 * Records the current focus, then disarms both focus flags so the old field's loss and
	 * mLayoutMain's gain are ignored. Their controls do not run. Nothing happens if no view is
	 * focused or the layout already holds focus.
	 */
	private void clearFocus() {
		mFocusedView = getActivity().getCurrentFocus();
		if ((mFocusedView != null) && (mFocusedView != mLayoutMain)) {
			DebugLog.d(getClass().getSimpleName(), "Clearing focus from " + ResUtils.getViewName(getActivity(), mFocusedView));
			mListeningFocusGained = false;
			mListeningFocusLost = false;
			mLayoutMain.requestFocus();
		}

	}

	/**
	 * Goes through all child views of the given view and sorts them into appropiate data structure.
	 * 
	 * @param v
	 */
	private void sortAllChildren(View v) {
		// Selectors are treated as leaves even though they are view groups, so their internal item
		// views are never collected.
		if (v instanceof ViewGroup && !(v instanceof Selector)) {
			ViewGroup vg = (ViewGroup) v;

			for (int i = 0; i < vg.getChildCount(); i++) {
				sortAllChildren(vg.getChildAt(i));
			}
		} else {
			sortView(v);
		}
	}

	/**
	 * Only visible Selector and EkEditText leaves are kept, in view-tree order. Selectors are also
	 * made focusable and given selection listeners, so a tap gives them focus and onFocusChange
	 * can open them.
	 */
	private void sortView(View v) {
		if ((v instanceof Selector) && (v.getVisibility() == View.VISIBLE)) {
			Selector sp = (Selector) v;
			mAllViews.add(sp);

			sp.setOnItemSelectedEvenIfUnchangedListener(this);

			sp.setFocusable(true);
			sp.setFocusableInTouchMode(true);
			sp.setOnFocusChangeListener(this);
		} else if ((v instanceof EkEditText) && (v.getVisibility() == View.VISIBLE)) {

			EkEditText et = (EkEditText) v;
			et.setOnFocusChangeListener(this);
			mAllViews.add(et);
		}
	}

	/**
	 * Gets the absolute top value of a given view as a child of mSvMain.
	 * 
	 * @param currentView
	 */
	private int getAbsoluteTop(View currentView) {

		// Adds each view's top to its parent's absolute top until it reaches a direct child of
		// mSvMain. A field at top 20 inside a block at top 300 returns 320. The view must sit
		// somewhere under mSvMain for the upward walk to stop.
		int top;
		if (currentView.getParent() == mSvMain) {
			top = currentView.getTop();
		} else {
			int localTop = currentView.getTop();
			ViewParent parent = currentView.getParent();
			top = getAbsoluteTop((View) parent) + localTop;
		}

		return top;
	}

	/**
	 * Gets the top most field with error among mViewsOnError.
	 */
	private View getToppestViewOnError() {
		View toppestView = null;

		// Starting at MAX_VALUE lets the first view always win. The result is null when no view is
		// in error.
		int toppest = Integer.MAX_VALUE;

		for (View v : mViewsOnError) {
			int top = getAbsoluteTop(v);

			if (top < toppest) {
				toppestView = v;
				toppest = top;
			}
		}

		return toppestView;
	}

	/**
	 * Returns true only when every control passes and the typed place of birth equals the id
	 * card's. Errors open the error list. An unchanged-free pass with a different place starts the
	 * asynchronous check, and the callback later calls submit() itself.
	 */
	private boolean controlAll() {

		boolean result = true;

		if (mAsynchronousControlProcessing) {
			DebugLog.d(getClass().getSimpleName(), "controlAll - mAsynchronousControlProcessing");
			result = false;
		} else {
			mViewsOnError.clear();

			// Identity controls run only when those fields were unlocked; otherwise their values
			// come from the form unchanged.
			if (mKnownDataEditable) {
				controlLastName();
				controlFirstName();
				controlMaidenName();
				controlAddress1();
				controlPostalCode();
				controlCity();
				controlDateOfBirth();
				controlPlaceOfBirth();
				// The department is checked for a selection, then against the id card's place,
				// then country and nationality. controlDepartmentAndCountryConsistency may open
				// its own dialog in addition to the error list shown below.
				controlSelector(mSpDepartmentOfBirth);

				controlDepartmentOfBirth();
				controlSelector(mSpCountryOfBirth);
				controlSelector(mSpNationality);
				controlDepartmentAndCountryConsistency();
			}

			controlSelector(mSpMaritalStatus);
			controlSelector(mSpNbChildren);
			// Passing true shows the inconsistency dialog as well as marking the selector.
			controlCivilityAndMaritalStatusConsistency(true);
			controlHomePhone();
			controlMobilePhone();
			controlSelector(mSpProfession);
			controlEmployerName();
			controlYearOfHire();
			controlSelector(mSpEmploymentContract);
			controlEndOfContract();
			controlBusinessPhone();
			controlBusinessIncome();
			controlPropertyIncome();
			controlSelector(mSpResidentialStatus);
			controlCredits();
			controlPropertyChargesOrRent();
			controlYearOfBankAccountOpening();
			controlIban();
			controlInsurance();

			if (mViewsOnError.size() > 0) {
				showErrorList();
				result = false;
			} else {
				// Place of birth is controlled asynchronously only when it differs from the id card one
				String currentPlaceOfBirth = mEtPlaceOfBirth.getText().toString();
				Department currentDepartment = (Department) mSpDepartmentOfBirth.getSelectedItem();
				// The comparison is exact and case sensitive, so typing "LYON" when the card holds
				// "Lyon" still triggers the asynchronous check.
				if (!currentPlaceOfBirth.equals(mIdCard.getPlaceOfBirth())) {
					mAsynchronousControlProcessing = true;
					((InfoInputFragmentListener) mListener).onInfoInputControlPlaceOfBirth(currentPlaceOfBirth,
							currentDepartment);
					result = false;
				}
			}
		}

		return result;
	}

	public void showErrorList() {
		String message = getListOfErroneousFields();

		mAlertCaller = AlertCaller.ERRORS;
		SimpleAlertDialog dialog = SimpleAlertDialog.newInstance(getString(R.string.info_error_dialog_title), message);
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), null);

	}

	/**
	 * Each view in error contributes one line built from its tag, which must be a String. Colons
	 * and asterisks are then removed, so a tag "City* :" becomes "- City " in the message.
	 */
	private String getListOfErroneousFields() {
		String message;

		StringBuilder sb = new StringBuilder();

		for (View v : mViewsOnError) {
			// Field label is stored in the view tag
			sb.append("- ").append((String) v.getTag()).append('\n');
		}

		message = sb.toString();

		return getString(R.string.info_error_dialog_message_start) + message.replaceAll("[:*]", "");
	}

	@Override
	public void onSimpleAlertDialogOk() {
		// Only the error list leads to a scroll; help and consistency dialogs need nothing on OK.
		if (mAlertCaller == AlertCaller.ERRORS) {
			// Scroll to the first field with error
			final View toppest = getToppestViewOnError();

			// Focus is moved off the current field with its focus-change controls suppressed
			// before the scroll.
			clearFocus();

			DebugLog.d(getClass().getSimpleName(), "controlAll toppest view on error: "
					+ ResUtils.getViewName(getActivity(), toppest));

			if (toppest != null) {
				// Scrolling is posted to run after pending layout
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						mSvMain.smoothScrollTo(0, getAbsoluteTop(toppest));
					}
				});
			}
		}
	}

	/**
	 * Three steps chained through dialog callbacks. A "no" insurance answer first gets the
	 * insurance dialog once. An unchecked support box then gets the support dialog once. Otherwise
	 * the form is filled and the listener notified. For example, "no" to both produces insurance
	 * dialog, then support dialog, then submission, each answer calling submit() again.
	 */
	private void submit() {
		if (mRbInsuranceNo.isChecked() && (mShowInsuranceDialog)) {
			InsuranceDialog d = InsuranceDialog.newInstance(mAgeThisYear);
			d.setTargetFragment(this, 0);
			d.show(getFragmentManager(), InsuranceDialog.class.getSimpleName());
			mShowInsuranceDialog = false;
		} else if (!mCbSupport.isChecked() && (mShowSupportDialog)) {
			SupportDialog d = SupportDialog.newInstance();
			d.setTargetFragment(this, 0);
			d.show(getFragmentManager(), SupportDialog.class.getSimpleName());
			mShowSupportDialog = false;
		} else {
			populateForm();
			// The keyboard is hidden before the listener takes over; with no focused view there is
			// no window token to use.
			if (getActivity().getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			}
			((InfoInputFragmentListener) mListener).onInfoInputSubmit();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == mBtSubmit) {
			controlAndSubmit();
		} else if (v == mTvInsuranceConsultPdf) {
			((InfoInputFragmentListener) mListener).onInfoInputInsuranceDoc();
		} else if (v == mTvChangeKnownData) {
			// Swaps to the editable identity layout and hides the link so it is used once. The
			// flag makes the next layout pass wire listeners onto the identity fields.
			mKnownDataEditable = true;
			mLayoutIdentityReadOnly.setVisibility(View.GONE);
			mLayoutIdentityEditable.setVisibility(View.VISIBLE);
			mRbCivilityMr.setEnabled(true);
			mRbCivilityMrs.setEnabled(true);
			mRbCivilityMs.setEnabled(true);
			mTvChangeKnownData.setVisibility(View.GONE);
			mSetListenersOnIdentityData = true;
		} else if (v == mIvHelpBusinessIncome || v == mIvHelpPropertyIncome || v == mIvHelpCredits) {
			DebugLog.d(getClass().getSimpleName(), "onClick Help");

			// The message resource follows the tapped icon; the outer condition guarantees one of
			// the three matches.
			int message = 0;

			if (v == mIvHelpBusinessIncome) {
				message = R.string.info_help_business_income;
			} else if (v == mIvHelpPropertyIncome) {
				message = R.string.info_help_property_income;
			} else if (v == mIvHelpCredits) {
				message = R.string.info_help_credits;
			}

			mAlertCaller = AlertCaller.HELP;
			SimpleAlertDialog dialog = SimpleAlertDialog.newInstance(getString(R.string.info_help_dialog_title),
					getString(message));
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), null);
		}
	}

	private void controlAndSubmit() {
		if (controlAll()) {
			submit();
		}

	}

	private void setError(View v, int resId) {
		String msg = getString(resId);
		setError(v, msg);
	}

	/**
	 * On error test is different for Selector and EditText views.
	 * 
	 * @param v
	 */
	private boolean isOnError(View v) {
		// Selectors carry their own error flag, and edit texts count as in error while they show
		// an error message. Any other view is never in error for this check.
		boolean result = false;

		if (v instanceof Selector) {
			result = ((Selector) v).isOnError();
		} else if (v instanceof EkEditText) {
			if (((EkEditText) v).getError() != null) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * TextViews get the message and Selectors only a flag; any other view is ignored and not
	 * recorded. Recorded views feed the error list and the scroll to the topmost error.
	 */
	private void setError(View v, String msg) {
		DebugLog.d(getClass().getSimpleName(), "setError - view : " + ResUtils.getViewName(getActivity(), v) + " msg : "
				+ msg);

		if (v instanceof TextView) {
			((TextView) v).setError(msg);
		} else if (v instanceof Selector) {
			((Selector) v).setOnError(true);
		} else {
			return;
		}

		mViewsOnError.add(v);
	}

	private void setError(View v) {
		// Selectors show no text, so the empty message only matters if a TextView is passed here.
		setError(v, "");
	}

	/**
	 * Clears the mark the same way setError set it and drops one occurrence of the view from
	 * mViewsOnError.
	 */
	private void resetError(View v) {
		if (v instanceof TextView) {
			((TextView) v).setError(null);
		} else if (v instanceof Selector) {
			((Selector) v).setOnError(false);
		} else {
			return;
		}

		mViewsOnError.remove(v);
	}

	/**
	 * MR empties and disables the maiden name and makes it unfocusable; the other civilities
	 * re-enable it. The method always returns true, so callers use it only for its effect.
	 */
	private boolean controlCivility() {
		boolean isMr = mRbCivilityMr.isChecked();

		if (isMr) {
			mEtMaidenName.setText("");
			mEtMaidenName.setEnabled(false);
			mEtMaidenName.setFocusable(false);
		} else {
			mEtMaidenName.setEnabled(true);
			mEtMaidenName.setFocusableInTouchMode(true);
		}

		return true;
	}

	private boolean controlLastName() {
		boolean result = true;

		// Each identity control first clears its field's error, so a field corrected since the
		// last check loses its mark even when the field is locked and nothing else is checked.
		resetError(mEtLastName);

		if (mKnownDataEditable) {
			String lastName = mEtLastName.getText().toString();
			if (TextUtils.isEmpty(lastName)) {
				setError(mEtLastName, R.string.info_error_field_required);
				result = false;
			}
		}

		return result;
	}

	/**
	 * Returns false both on error and when the field is disabled or not required. Only the empty
	 * case marks the field, so a false result alone does not mean an error.
	 */
	private boolean controlMaidenName() {
		boolean result = false;

		resetError(mEtMaidenName);

		if (mEtMaidenName.isEnabled() && (!TextUtils.isEmpty(mForm.getMaidenName()))) {
			String name = mEtMaidenName.getText().toString();
			if (TextUtils.isEmpty(name)) {
				setError(mEtMaidenName, R.string.info_error_field_required);
			} else {
				mEtMaidenName.setText(name);
				result = true;
			}
		}

		return result;
	}

	private boolean controlFirstName() {
		boolean result = true;

		resetError(mEtFirstName);

		if (mKnownDataEditable) {
			String firstName = mEtFirstName.getText().toString();
			if (TextUtils.isEmpty(firstName)) {
				setError(mEtFirstName, R.string.info_error_field_required);
				result = false;
			}
		}

		return result;
	}

	private boolean controlAddress1() {
		boolean result = true;

		resetError(mEtAddress1);

		if (mKnownDataEditable) {
			String address1 = mEtAddress1.getText().toString();
			if (TextUtils.isEmpty(address1)) {
				setError(mEtAddress1, R.string.info_error_field_required);
				result = false;
			}
		}

		return result;
	}

	private boolean controlPostalCode() {
		boolean result = true;

		resetError(mEtPostalCode);

		if (mKnownDataEditable) {
			String code = mEtPostalCode.getText().toString();

			if (TextUtils.isEmpty(code)) {
				setError(mEtPostalCode, R.string.info_error_field_required);
				result = false;
			} else if (code.length() < 5) {
				setError(mEtPostalCode, R.string.info_error_postal_code);
				result = false;
			}
		}

		return result;
	}

	private boolean controlCity() {
		boolean result = true;

		resetError(mEtCity);

		if (mKnownDataEditable) {
			String place = mEtCity.getText().toString();

			if (TextUtils.isEmpty(place)) {
				setError(mEtCity, R.string.info_error_field_required);
				result = false;
			}
		}

		return result;
	}

	private boolean controlPlaceOfBirth() {
		boolean result = true;

		resetError(mEtPlaceOfBirth);

		if (mKnownDataEditable) {
			String place = mEtPlaceOfBirth.getText().toString();

			if (TextUtils.isEmpty(place)) {
				setError(mEtPlaceOfBirth, R.string.info_error_field_required);
				result = false;
			}
		}

		return result;
	}

	/**
	 * France must pair with a department other than ETRANGER, and any other country must pair with
	 * ETRANGER. On a mismatch both selectors are marked and a dialog explains which side is wrong,
	 * based on whether ETRANGER was picked.
	 */
	private boolean controlDepartmentAndCountryConsistency() {
		boolean result = false;
		Department dpt = (Department) mSpDepartmentOfBirth.getSelectedItem();
		Country country = (Country) mSpCountryOfBirth.getSelectedItem();

		if (((country != Country.FRANCE) && (dpt != Department.ETRANGER))
				|| ((country == Country.FRANCE) && (dpt == Department.ETRANGER))) {

			setError(mSpDepartmentOfBirth);
			setError(mSpCountryOfBirth);

			mAlertCaller = AlertCaller.DEPARTMENT_COUNTRY_CONSISTENCY;

			String s = (dpt == Department.ETRANGER) ? getString(R.string.info_error_department_and_country_consistency_country_not_consistent)
					: getString(R.string.info_error_department_and_country_consistency_department_not_consistent);

			SimpleAlertDialog dialog = SimpleAlertDialog.newInstance(getString(R.string.info_error_dialog_title), s);
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), null);
		} else {
			resetError(mSpDepartmentOfBirth);
			resetError(mSpCountryOfBirth);
			result = true;
		}

		return result;
	}

	/**
	 * A NULL department returns false without marking; controlAll's controlSelector call covers
	 * that case. When the place matches the id card, the department must be among the card's
	 * departments, otherwise an alert shows and the selector is marked. A changed place is left to
	 * the asynchronous check.
	 */
	private boolean controlDepartmentOfBirth() {
		boolean result = false;
		String placeOfBirth = mEtPlaceOfBirth.getText().toString();
		Department dpt = (Department) mSpDepartmentOfBirth.getSelectedItem();

		if (dpt != Department.NULL) {
			resetError(mSpDepartmentOfBirth);

			if (placeOfBirth.equals(mIdCard.getPlaceOfBirth())) {
				DebugLog.d(getClass().getSimpleName(), "controlDepartmentOfBirth - place of birth has not changed");
				if (!mIdCard.getListDepartmentOfBirth().contains(dpt)) {
					SimpleAlertDialog.show(this, R.string.alert_title,
							R.string.info_error_city_unknown_for_this_department, R.string.ok);

					setError(mSpDepartmentOfBirth);
					return result;
				}
			}

			result = true;
		}

		return result;
	}

	/**
	 * Moves the department selector to agree with the chosen country: ETRANGER for a non-France
	 * country, NULL when France was paired with ETRANGER. It returns true only when nothing had to
	 * change.
	 */
	private boolean controlCountryOfBirth() {
		boolean result = false;
		Department dpt = (Department) mSpDepartmentOfBirth.getSelectedItem();
		Country country = (Country) mSpCountryOfBirth.getSelectedItem();

		if ((country != Country.FRANCE) && (dpt != Department.ETRANGER)) {
			initSelector(Department.ETRANGER, mSpDepartmentOfBirth);
		} else if ((country == Country.FRANCE) && (dpt == Department.ETRANGER)) {
			initSelector(Department.NULL, mSpDepartmentOfBirth);
		} else {
			result = true;
		}

		return result;
	}

	private boolean controlDateOfBirth() {
		boolean result = true;

		resetError(mEtDateOfBirth);

		if (mKnownDataEditable) {
			String date = mEtDateOfBirth.getText().toString();

			Date dateOfBirth;

			if (TextUtils.isEmpty(date)) {
				setError(mEtDateOfBirth, R.string.info_error_field_required);
				result = false;
			} else if (date.length() < 10) {
				setError(mEtDateOfBirth, R.string.info_error_date_format_not_correct);
				result = false;
			} else {
				try {
					DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
					df.setLenient(false);
					dateOfBirth = df.parse(date);
				} catch (ParseException e) {
					setError(mEtDateOfBirth, R.string.info_error_date_format_not_correct);
					return false;
				}

				Calendar birth = Calendar.getInstance();
				birth.setTime(dateOfBirth);
				Calendar now = Calendar.getInstance();

				if (birth.after(now)) {
					setError(mEtDateOfBirth, R.string.info_error_date_cannot_be_after_now);
					result = false;
				} else {
					// Adds 18 years to the birth date and rejects it if that moment is still in
					// the future, so someone whose 18th birthday is tomorrow is refused.
					Calendar eighteen = Calendar.getInstance();
					eighteen.setTime(dateOfBirth);
					eighteen.add(Calendar.YEAR, 18);
					if (eighteen.after(now)) {
						setError(mEtDateOfBirth, R.string.info_error_date_of_birth_under_18);
						result = false;
					}
				}
			}
		}

		return result;
	}

	/**
	 * MR is never checked. MS conflicts with married, widowed, divorced or separated, and MRS
	 * conflicts with single. The marital-status selector is cleared first, so a consistent pair
	 * removes an older mark.
	 */
	private boolean controlCivilityAndMaritalStatusConsistency(boolean showError) {
		boolean result = true;
		MaritalStatus status = (MaritalStatus) mSpMaritalStatus.getSelectedItem();
		Civility civility = getCivility();
		resetError(mSpMaritalStatus);

		if (civility != Civility.MR) {
			if (civility == Civility.MS) {
				if ((status == MaritalStatus.MARRIED) || (status == MaritalStatus.WIDOWED)
						|| (status == MaritalStatus.DIVORCED) || (status == MaritalStatus.SEPARATED)) {
					setError(mSpMaritalStatus);
					if (showError) {
						SimpleAlertDialog.show(this, R.string.alert_title,
								R.string.info_error_civility_and_marital_status_inconsistency, R.string.ok);
					}
					result = false;
				}
			} else if ((civility == Civility.MRS) && (status == MaritalStatus.SINGLE)) {
				setError(mSpMaritalStatus);
				if (showError) {
					SimpleAlertDialog.show(this, R.string.alert_title,
							R.string.info_error_civility_and_marital_status_inconsistency, R.string.ok);
				}
				result = false;
			}
		}

		return result;
	}

	/**
	 * Home phone is optional: empty returns false without marking, so callers cannot read false as
	 * an error. A filled number needs 10 or more digits. isHomeNumber also rejects numbers
	 * starting 08, even though the message names only 06 and 07.
	 */
	private boolean controlHomePhone() {
		boolean result = false;
		resetError(mEtHomePhone);
		String home = mEtHomePhone.getText().toString().replaceAll("\\s", "");

		if (!TextUtils.isEmpty(home)) {
			if (home.length() < 10) {
				setError(mEtHomePhone, R.string.info_error_phone_not_enough_figures);
			} else if (!isHomeNumber(home)) {
				setError(mEtHomePhone, R.string.info_error_phone_cannot_start_with_06_or_07);
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Mobile phone is required, needs at least 10 digits after whitespace removal and must start
	 * with 06 or 07. "0712345678" passes, and "0112345678" gets the prefix error.
	 */
	private boolean controlMobilePhone() {
		boolean result = false;
		resetError(mEtMobilePhone);
		String mobile = mEtMobilePhone.getText().toString().replaceAll("\\s", "");
		if (TextUtils.isEmpty(mobile)) {
			setError(mEtMobilePhone, R.string.info_error_field_required);
		} else if (mobile.length() < 10) {
			setError(mEtMobilePhone, R.string.info_error_phone_not_enough_figures);
		} else if (!isMobileNumber(mobile)) {
			setError(mEtMobilePhone, R.string.info_error_phone_must_start_with_06_or_07);
		} else {
			result = true;
		}

		return result;
	}

	private boolean isMobileNumber(String phone) {
		return (phone != null) && (phone.length() >= 10) && (phone.startsWith("06") || phone.startsWith("07"));
	}

	private boolean isHomeNumber(String phone) {
		return (phone != null) && (phone.length() >= 10) && (!phone.startsWith("06")) && (!phone.startsWith("07"))
				&& (!phone.startsWith("08"));
	}

	/**
	 * Derives three nested capabilities from the profession. Unemployed, student, homemaker or no
	 * choice get none. RETRAITE keeps only business income, and FORAIN keeps income and business
	 * phone but no contract. Disabled fields are emptied and their errors cleared; losing income
	 * resets the months selector to TWELVE. Labels, hints, boldness and selector text colours
	 * follow the same flags.
	 */
	private boolean controlProfession() {
		Profession profession = (Profession) mSpProfession.getSelectedItem();

		boolean bHasContract = false;
		boolean bHasBusinessIncome = false;
		boolean bHasBusinessPhone = false;

		bHasBusinessIncome = (profession != Profession.CHOMEUR) && (profession != Profession.ETUDIANT_ELEVE)
				&& (profession != Profession.FEMME_AU_FOYER) && (profession != Profession.NULL);

		bHasBusinessPhone = bHasBusinessIncome && (profession != Profession.RETRAITE);

		bHasContract = bHasBusinessIncome && (profession != Profession.RETRAITE) && (profession != Profession.FORAIN);

		mEtEmployerName.setEnabled(bHasContract);
		mEtEmployerName.setFocusableInTouchMode(bHasContract);
		mEtYearOfHire.setEnabled(bHasContract);
		mEtYearOfHire.setFocusable(bHasContract);
		mEtYearOfHire.setFocusableInTouchMode(bHasContract);
		mSpEmploymentContract.setEnabled(bHasContract);
		mSpEmploymentContract.setFocusableInTouchMode(bHasContract);
		mEtBusinessIncome.setEnabled(bHasBusinessIncome);
		mEtBusinessIncome.setFocusableInTouchMode(bHasBusinessIncome);
		mEtBusinessPhone.setEnabled(bHasBusinessPhone);
		mEtBusinessPhone.setFocusableInTouchMode(bHasBusinessPhone);
		mSpNbMonthes.setEnabled(bHasBusinessIncome);
		mSpNbMonthes.setFocusableInTouchMode(bHasBusinessIncome);

		if (!bHasContract) {
			resetError(mEtEmployerName);
			resetError(mEtYearOfHire);
			resetError(mSpEmploymentContract);
			mEtEmployerName.setText("");
			mEtYearOfHire.setText("");

			initSelector(EmploymentContract.NULL, mSpEmploymentContract);
		}

		if (!bHasBusinessPhone) {
			resetError(mEtBusinessPhone);
			mEtBusinessPhone.setText("");
		}

		if (!bHasBusinessIncome) {
			resetError(mEtBusinessIncome);
			mEtBusinessIncome.setText("");
			mTvBusinessIncomeAnnual.setText("");
			initSelector(NbMonthes.TWELVE, mSpNbMonthes);
		}
		// The currently displayed item views are recoloured directly, grey when the selector is
		// disabled, because setEnabled alone leaves their text colour unchanged here.
		TextView tvNbMonthesSelected = (TextView) mSpNbMonthes.getSelectedView();
		TextView tvEmploymentContractSelected = (TextView) mSpEmploymentContract.getSelectedView();

		tvNbMonthesSelected.setTextColor(bHasBusinessIncome ? Color.BLACK : Color.LTGRAY);
		if (!bHasContract) {
			tvEmploymentContractSelected.setTextColor(Color.LTGRAY);
		} else {
			tvEmploymentContractSelected.setTextColor(Color.BLACK);
		}

		mTvEmployerNameLabel.setTypefaceStyle((bHasContract) ? Typeface.BOLD : Typeface.NORMAL);
		mTvYearOfHireLabel.setTypefaceStyle((bHasContract) ? Typeface.BOLD : Typeface.NORMAL);
		mTvEmploymentContractLabel.setTypefaceStyle((bHasContract) ? Typeface.BOLD : Typeface.NORMAL);
		mTvBusinessIncomeLabel.setTypefaceStyle((bHasBusinessIncome) ? Typeface.BOLD : Typeface.NORMAL);
		mTvBusinessIncomeLabel2.setTypefaceStyle((bHasBusinessIncome) ? Typeface.BOLD : Typeface.NORMAL);
		mTvBusinessIncomeLabel3.setTypefaceStyle((bHasBusinessIncome) ? Typeface.BOLD : Typeface.NORMAL);
		mTvBusinessPhoneLabel.setTypefaceStyle((bHasBusinessPhone) ? Typeface.BOLD : Typeface.NORMAL);

		mEtYearOfHire.setHint((bHasContract) ? getString(R.string.info_hint_aaaa) : "");
		mEtBusinessPhone.setHint((bHasBusinessPhone) ? getString(R.string.info_hint_home_phone) : "");

		mTvEmployerNameLabel.setText((bHasContract) ? R.string.info_employer_name_required : R.string.info_employer_name);
		mTvYearOfHireLabel.setText((bHasContract) ? R.string.info_year_of_hire_required : R.string.info_year_of_hire);
		mTvEmploymentContractLabel.setText((bHasContract) ? R.string.info_type_of_employment_contract_required
				: R.string.info_type_of_employment_contract);
		mTvBusinessPhoneLabel.setText((bHasBusinessPhone) ? R.string.info_business_phone_required
				: R.string.info_business_phone);
		mTvBusinessIncomeLabel.setText((bHasBusinessIncome) ? R.string.info_business_income_required
				: R.string.info_business_income);

		// End of contract field depends on the employment contract
		controlEmploymentContract();

		return true;
	}

	/**
	 * Required only while enabled. A disabled field returns false without an error, and the
	 * unchanged text is written back when filled.
	 */
	private boolean controlEmployerName() {
		boolean result = false;
		resetError(mEtEmployerName);

		if (mEtEmployerName.isEnabled()) {
			String name = mEtEmployerName.getText().toString();
			if (TextUtils.isEmpty(name)) {
				setError(mEtEmployerName, R.string.info_error_field_required);
			} else {
				mEtEmployerName.setText(name);
				result = true;
			}
		}

		return result;
	}

	/**
	 * A valid date of birth is required first, and controlDateOfBirth runs again here as a side
	 * effect. The hire date is today's date with the year replaced. Entering the current year is
	 * therefore never "after now", but next year is. The 16th-birthday test uses today's month and
	 * day: for someone born in December, the birth year plus 16 fails when checked in June.
	 */
	private boolean controlYearOfHire() {
		boolean result = false;
		resetError(mEtYearOfHire);

		if (!controlDateOfBirth()) {
			setError(mEtYearOfHire, R.string.info_error_valid_date_of_birth_first);
		} else if (mEtYearOfHire.isEnabled()) {
			String sYear = mEtYearOfHire.getText().toString();
			int year;
			if (TextUtils.isEmpty(sYear)) {
				setError(mEtYearOfHire, R.string.info_error_field_required);
			} else {
				try {
					year = Integer.parseInt(sYear);
				} catch (NumberFormatException e) {
					setError(mEtYearOfHire, R.string.info_error_year_format_not_correct);
					return result;
				}

				Calendar now = Calendar.getInstance();
				Calendar hireCalendar = Calendar.getInstance();
				hireCalendar.set(Calendar.YEAR, year);

				if (hireCalendar.after(now)) {
					setError(mEtYearOfHire, R.string.info_error_date_cannot_be_after_now);
				} else {
					Date dateOfBirth = DateUtils.toDate(mEtDateOfBirth.getText().toString(), "dd/MM/yyyy");

					Calendar sixteenthAnniversary = Calendar.getInstance();
					sixteenthAnniversary.setTime(dateOfBirth);
					sixteenthAnniversary.add(Calendar.YEAR, 16);

					if (hireCalendar.before(sixteenthAnniversary)) {
						setError(mEtYearOfHire, R.string.info_error_date_cannot_be_before_sixteenth_anniversary);
					} else {
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * The end-of-contract field is active only for an enabled contract selector holding something
	 * other than CDI or NULL. Otherwise it is emptied and its error cleared.
	 */
	private boolean controlEmploymentContract() {
		boolean bShowEndOfContract = false;
		if (mSpEmploymentContract.isEnabled()) {
			EmploymentContract contract = (EmploymentContract) mSpEmploymentContract.getSelectedItem();

			bShowEndOfContract = (contract != EmploymentContract.CDI) && (contract != EmploymentContract.NULL);
		}

		mEtEndOfContract.setFocusable(bShowEndOfContract);
		mEtEndOfContract.setFocusableInTouchMode(bShowEndOfContract);
		mEtEndOfContract.setEnabled(bShowEndOfContract);
		mEtEndOfContract.setHint((bShowEndOfContract) ? getString(R.string.info_hint_jjmmaaaa) : "");
		mTvEndOfContractLabel.setTypefaceStyle((bShowEndOfContract) ? Typeface.BOLD : Typeface.NORMAL);
		mTvEndOfContractLabel
				.setText((bShowEndOfContract) ? R.string.info_end_of_contract_required : R.string.info_end_of_contract);

		if (!bShowEndOfContract) {
			resetError(mEtEndOfContract);
			mEtEndOfContract.setText("");
		}

		return true;
	}

	/**
	 * Nothing is checked, and any old mark is kept, unless controlYearOfHire passes. That call
	 * also re-validates and marks the year of hire. A disabled end field then counts as valid.
	 */
	private boolean controlEndOfContract() {
		boolean result = false;
		
		// End of contract is controlled only when year of hire is valid
		if (controlYearOfHire()) {
			resetError(mEtEndOfContract);
			
			if (!mEtEndOfContract.isEnabled()) {
				result = true;
			} else {
				String field = mEtEndOfContract.getText().toString();
				
				Date dateEndOfContract;
	
				if (TextUtils.isEmpty(field)) {
					setError(mEtEndOfContract, R.string.info_error_field_required);
				} else if (field.length() < 10) {
					setError(mEtEndOfContract, R.string.info_error_date_format_not_correct);
				} else {
					try {
						DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
						df.setLenient(false);
						dateEndOfContract = df.parse(field);
					} catch (ParseException e) {
						setError(mEtEndOfContract, R.string.info_error_date_format_not_correct);
						return result;
					}
	
					Calendar endOfContract = Calendar.getInstance();
					endOfContract.setTime(dateEndOfContract);
					Calendar now = Calendar.getInstance();
	
					// The parsed date is at midnight, so entering today's date is already before
					// now and is rejected.
					if (endOfContract.before(now)) {
						setError(mEtEndOfContract, R.string.info_error_date_cannot_be_before_now);
					} else {
						Calendar hireCalendar = Calendar.getInstance();
						// Safe to parse because controlYearOfHire has just accepted the same text
						// as an integer.
						int yearOfHire = Integer.parseInt(mEtYearOfHire.getText().toString());
						hireCalendar.set(Calendar.YEAR, yearOfHire);
	
						if (hireCalendar.after(endOfContract)) {
							setError(mEtEndOfContract, R.string.info_error_hire_after_end_of_contract);
						} else {
							result = true;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * An enabled business phone needs 10 digits, a leading 0, no 08 prefix and a value different
	 * from the mobile number. The comparison runs only when the mobile itself passes
	 * controlMobilePhone, which re-marks the mobile field as a side effect. "0612345678" in both
	 * fields is refused.
	 */
	private boolean controlBusinessPhone() {
		boolean result = true;

		resetError(mEtBusinessPhone);

		if (mEtBusinessPhone.isEnabled()) {
			String phone = mEtBusinessPhone.getText().toString().replaceAll("\\s", "");

			if (TextUtils.isEmpty(phone)) {
				setError(mEtBusinessPhone, R.string.info_error_field_required);
				result = false;
			} else if (phone.length() < 10) {
				setError(mEtBusinessPhone, R.string.info_error_phone_not_enough_figures);
				result = false;
			} else if (!phone.startsWith("0")) {
				setError(mEtBusinessPhone, R.string.info_error_phone_not_correct);
				result = false;
			} else if (phone.startsWith("08")) {
				setError(mEtBusinessPhone, R.string.info_error_phone_cannot_start_with_08);
				result = false;
			} else if (controlMobilePhone()) {
				String mobile = mEtMobilePhone.getText().toString().replaceAll("\\s", "");

				if (mobile.equals(phone)) {
					setError(mEtBusinessPhone, R.string.info_error_business_phone_must_be_from_mobile_phone);
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * An enabled field needs a strictly positive integer; text that is not digits or exceeds the
	 * int range fails parsing. Only a valid amount refreshes the annual total.
	 */
	private boolean controlBusinessIncome() {
		boolean result = true;

		resetError(mEtBusinessIncome);

		if (mEtBusinessIncome.isEnabled()) {
			String businessIncome = mEtBusinessIncome.getText().toString();

			int income;
			if (TextUtils.isEmpty(businessIncome)) {
				setError(mEtBusinessIncome, R.string.info_error_field_required);
				result = false;
			} else {
				try {
					income = Integer.parseInt(businessIncome);
				} catch (NumberFormatException e) {
					setError(mEtBusinessIncome, R.string.info_error_field_with_figures_only);
					return false;
				}
				if (income <= 0) {
					setError(mEtBusinessIncome, R.string.info_error_income_cannot_be_equal_to_zero);
					result = false;
				} else {
					refreshBusinessIncomeAnnual();
				}
			}
		}

		return result;
	}

	/**
	 * Required but may be zero; any value that parses as an int is accepted, and the annual total
	 * is refreshed.
	 */
	private boolean controlPropertyIncome() {
		boolean result = false;

		resetError(mEtPropertyIncome);

		String propertyIncome = mEtPropertyIncome.getText().toString();

		if (TextUtils.isEmpty(propertyIncome)) {
			setError(mEtPropertyIncome, R.string.info_error_field_required_at_least_zero);
		} else {
			try {
				Integer.parseInt(propertyIncome);
			} catch (NumberFormatException e) {
				setError(mEtPropertyIncome, R.string.info_error_field_with_figures_only);
				return result;
			}
			refreshBusinessIncomeAnnual();
			result = true;
		}

		return result;
	}

	/**
	 * Business total income in euros per year is computed here
	 * with business income per month and property income per month.
	 */
	private void refreshBusinessIncomeAnnual() {
		String sBusinessIncome = mEtBusinessIncome.getText().toString();
		String sPropertyIncome = mEtPropertyIncome.getText().toString();

		int businessIncome, propertyIncome;
		try {
			businessIncome = TextUtils.isEmpty(sBusinessIncome) ? 0 : Integer.parseInt(sBusinessIncome);
			propertyIncome = TextUtils.isEmpty(sPropertyIncome) ? 0 : Integer.parseInt(sPropertyIncome);
		} catch (NumberFormatException e) {
			mTvBusinessIncomeAnnual.setText("");
			return;
		}
		int nbMonthes = ((NbMonthes) mSpNbMonthes.getSelectedItem()).getNbMonthes();

		int total = businessIncome * nbMonthes + propertyIncome * 12;
		int incomePerMonth = total / 12;

		// Italic for this field value
		String label = "Soit un total de ressources : " + incomePerMonth + " € x 12 mois (" + total + " €/an)";
		CharSequence seq = CharSequenceUtils.getTextStyleItalic(label);
		mTvBusinessIncomeAnnual.setText(seq);
	}

	/**
	 * Only HOME_PURCHASING and TENANT enable the charges-or-rent field. Any other status disables
	 * it, empties it and clears its error. Always returns true.
	 */
	private boolean controlResidentialStatus() {
		ResidentialStatus status = (ResidentialStatus) mSpResidentialStatus.getSelectedItem();

		boolean bHasCharges = (status == ResidentialStatus.HOME_PURCHASING) || (status == ResidentialStatus.TENANT);

		mEtPropertyChargesOrRent.setEnabled(bHasCharges);
		mEtPropertyChargesOrRent.setFocusableInTouchMode(bHasCharges);

		if (!bHasCharges) {
			resetError(mEtPropertyChargesOrRent);
			mEtPropertyChargesOrRent.setText("");
		}

		mTvPropertyChargesOrRentLabel.setTypefaceStyle((bHasCharges) ? Typeface.BOLD : Typeface.NORMAL);
		mTvPropertyChargesOrRentEurosPerMonth.setTypefaceStyle((bHasCharges) ? Typeface.BOLD : Typeface.NORMAL);
		mTvPropertyChargesOrRentLabel
				.setText((bHasCharges) ? R.string.info_property_charges_or_rent_required
						: R.string.info_property_charges_or_rent);

		return true;
	}

	/**
	 * Required; zero is allowed, but the text must parse as an int.
	 */
	private boolean controlCredits() {
		boolean result = false;
		resetError(mEtCredits);

		String credits = mEtCredits.getText().toString();

		if (TextUtils.isEmpty(credits)) {
			setError(mEtCredits, R.string.info_error_field_required_at_least_zero);
		} else {
			try {
				Integer.parseInt(credits);
				result = true;
			} catch (NumberFormatException e) {
				setError(mEtCredits, R.string.info_error_field_with_figures_only);
			}
		}

		return result;
	}

	/**
	 * When enabled, a strictly positive integer is required; a disabled field always passes.
	 */
	private boolean controlPropertyChargesOrRent() {
		boolean result = true;

		resetError(mEtPropertyChargesOrRent);

		if (mEtPropertyChargesOrRent.isEnabled()) {
			String propertyChargesOrRent = mEtPropertyChargesOrRent.getText().toString();

			if (TextUtils.isEmpty(propertyChargesOrRent)) {
				setError(mEtPropertyChargesOrRent, R.string.info_error_field_required);
				result = false;
			} else {
				try {
					int charges = Integer.parseInt(propertyChargesOrRent);
					if (charges <= 0) {
						setError(mEtPropertyChargesOrRent, R.string.info_error_rent_or_home_loan_cannot_be_equal_to_zero);
						result = false;
					}
				} catch (NumberFormatException e) {
					setError(mEtPropertyChargesOrRent, R.string.info_error_field_with_figures_only);
					return false;
				}
			}
		}
		return result;
	}

	/**
	 * Same date-of-birth precondition and year rules as the year of hire, but applied whether or
	 * not the field is enabled.
	 */
	private boolean controlYearOfBankAccountOpening() {
		boolean result = false;
		resetError(mEtYearOfBankAccountOpening);

		if (!controlDateOfBirth()) {
			setError(mEtYearOfBankAccountOpening, R.string.info_error_valid_date_of_birth_first);
		} else {
			String sYearOfBankAccountOpening = mEtYearOfBankAccountOpening.getText().toString();
			int year;

			if (TextUtils.isEmpty(sYearOfBankAccountOpening)) {
				setError(mEtYearOfBankAccountOpening, R.string.info_error_field_required);
			} else {
				try {
					year = Integer.parseInt(sYearOfBankAccountOpening);
				} catch (NumberFormatException e) {
					setError(mEtYearOfBankAccountOpening, R.string.info_error_year_format_not_correct);
					return result;
				}

				Calendar now = Calendar.getInstance();

				Calendar accountOpeningCalendar = Calendar.getInstance();
				accountOpeningCalendar.set(Calendar.YEAR, year);

				if (accountOpeningCalendar.after(now)) {
					setError(mEtYearOfBankAccountOpening, R.string.info_error_date_cannot_be_after_now);
				} else {
					Date dateOfBirth = DateUtils.toDate(mEtDateOfBirth.getText().toString(), "dd/MM/yyyy");
	
					Calendar sixteenthAnniversary = Calendar.getInstance();
					sixteenthAnniversary.setTime(dateOfBirth);
					sixteenthAnniversary.add(Calendar.YEAR, 16);
	
					if (accountOpeningCalendar.before(sixteenthAnniversary)) {
						setError(mEtYearOfBankAccountOpening, R.string.info_error_date_cannot_be_before_sixteenth_anniversary);
					} else {
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Spaces are removed first. The checks then run from cheapest to most specific: empty, fewer
	 * than 27 characters, no FR prefix, then BankUtils.checkIban. The user sees only the first
	 * failing message.
	 */
	private boolean controlIban() {
		boolean result = false;
		resetError(mEtIban);

		String iban = mEtIban.getText().toString().replaceAll("\\s", "");
		if (TextUtils.isEmpty(iban)) {
			setError(mEtIban, R.string.info_error_field_required);
		} else if (iban.length() < 27) {
			setError(mEtIban, R.string.info_error_iban_length);
		} else if (!iban.startsWith("FR")) {
			setError(mEtIban, R.string.info_error_iban_country);
		} else if (!BankUtils.checkIban(iban)) {
			setError(mEtIban, R.string.info_error_iban_consistency);
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * A hidden insurance block returns false without an error. Otherwise one of the two buttons
	 * must be checked, and the error is shown on the label view.
	 */
	private boolean controlInsurance() {
		boolean result = false;
		resetError(mTvInsuranceLabel);

		if (mLayoutInsurance.getVisibility() != View.GONE) {
			boolean yesChecked = mRbInsuranceYes.isChecked();
			boolean noChecked = mRbInsuranceNo.isChecked();

			if (!yesChecked && !noChecked) {
				setError(mTvInsuranceLabel, R.string.info_error_field_required);
			} else {
				result = true;
			}
		}

		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Persists the one-shot dialog flags that onCreateView restores.
		outState.putBoolean(ARG_SHOW_SUPPORT_DIALOG, mShowSupportDialog);
		outState.putBoolean(ARG_SHOW_INSURANCE_DIALOG, mShowInsuranceDialog);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSupportYes() {
		// Ticking the box makes populateForm record support, and submit() then skips the support
		// dialog anyway because its flag is already cleared.
		mCbSupport.setChecked(true);
		submit();
	}

	@Override
	public void onSupportNo() {
		submit();
	}

	@Override
	public void onInsuranceYes() {
		// Checked before submit() so that populateForm records the insurance choice.
		mRbInsuranceYes.setChecked(true);
		submit();
	}

	@Override
	public void onInsuranceNo() {
		// The insurance flag is already cleared, so this call moves on to the support step or to
		// final submission.
		submit();
	}

	/**
	 * Clears the pending flag first so a new controlAll can run. Results 0 and 2 proceed to
	 * submit(). Result 1 marks the place as unknown and shows the error list. Result 3 shows an
	 * alert, marks both place and department, and shows the list. Any other value only clears the
	 * pending flag.
	 */
	public void onPlaceOfBirthControlCallback(int res) {
		mAsynchronousControlProcessing = false;
		switch (res) {
		case 0:
			submit();
			mPlaceOfBirthError = false;
			break;

		case 1:
			setError(mEtPlaceOfBirth, R.string.info_error_city_unknown);
			showErrorList();
			mPlaceOfBirthError = true;
			break;

		case 2:
			submit();
			mPlaceOfBirthError = false;
			break;

		case 3:
			SimpleAlertDialog.show(this, R.string.alert_title, R.string.info_error_city_unknown_for_this_department,
					R.string.ok);
			setError(mEtPlaceOfBirth, R.string.info_error_city_unknown_for_this_department);
			setError(mSpDepartmentOfBirth);
			showErrorList();
			mPlaceOfBirthError = true;
			break;
		}
	}
}
