/*
 * Collects an email and a password, checks them locally and hands valid credentials to the host
 * through LoginFragmentListener. Input can be sent with the button or with the password field's
 * keyboard action; both paths end in connect, which runs its checks in order and shows an alert at
 * the first problem. The forgotten-password and new-customer links only notify the listener, and
 * the first one passes whatever email has been typed so far. The intro text embeds the date ten
 * years before today.
 */
package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

import net.elrivan.android.utils.DateUtils;
import net.elrivan.android.utils.DebugLog;
import net.elrivan.android.utils.StringUtils;
import net.elrivan.android.utils.dialog.SimpleAlertDialog;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.views.EkButton;
import net.elrivan.cdiscount.views.EkEditText;
import net.elrivan.cdiscount.views.EkTextView;

public class LoginFragment extends BaseFragment implements
		View.OnClickListener,
		TextView.OnEditorActionListener {

	public interface LoginFragmentListener extends BaseFragmentListener {
		public void onLoginNotCustomerYet();
		public void onLoginPasswordForgotten(final String email);
		public void onLoginSubmit(final String username, final String password);
	}

	private ViewGroup mRlLoginForm;
	private EkEditText mEtLogin;
	private EkEditText mEtPassword;
	private EkTextView mTvPrepareStuff;
	private EkButton mBtSubmit;
	private ProgressBar mProgressBar;
	private EkTextView mTvNotCustomerYet;
	private EkTextView mTvPasswordForgotten;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.fragment_login, container, false);

		mRlLoginForm = (ViewGroup)layout.findViewById(R.id.rlLoginForm);
		mEtLogin = (EkEditText)layout.findViewById(R.id.etLogin);
		mEtPassword = (EkEditText)layout.findViewById(R.id.etPassword);
		// Only the password field gets the editor listener, so keyboard submission works from that
		// field alone.
		mEtPassword.setOnEditorActionListener(this);
		mTvPrepareStuff = (EkTextView)layout.findViewById(R.id.tvPrepareStuff);
		// Today minus ten years, formatted dd/MM/yyyy, fills the format placeholder of the
		// prepare-documents text.
		final Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -10);
		final String tenYearsAgoFormatted = DateUtils.toString(cal.getTime(), "dd/MM/yyyy");
		mTvPrepareStuff.setText(String.format(getString(R.string.login_prepare_your_documents_1), tenYearsAgoFormatted));

		mBtSubmit = (EkButton)layout.findViewById(R.id.btSubmit);
		mBtSubmit.setOnClickListener(this);

		mTvNotCustomerYet = (EkTextView)layout.findViewById(R.id.tvNotCustomerYet);
		mTvNotCustomerYet.setClickable(true);
		mTvNotCustomerYet.setOnClickListener(this);

		mTvPasswordForgotten = (EkTextView)layout.findViewById(R.id.tvPasswordForgotten);
		mTvPasswordForgotten.setOnClickListener(this);

		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		return layout;
	}

	/**
	 * The email is read on every click but used only by the password-forgotten branch, which
	 * passes it on even when it is empty or malformed, unlike submit.
	 */
	public void onClick(final View v) {
		final String email = mEtLogin.getText().toString();
		if (v == mBtSubmit) {
			connect();

		} else if (v == mTvPasswordForgotten) {
			((LoginFragmentListener)mListener).onLoginPasswordForgotten(email);

		} else if (v == mTvNotCustomerYet) {
			((LoginFragmentListener)mListener).onLoginNotCustomerYet();
		}
	}

	/**
	 * Checks the input and submits the credentials when they are valid,
	 * otherwise shows an error dialog.
	 */
	private void connect() {
		final String email = mEtLogin.getText().toString();
		final String password = mEtPassword.getText().toString();
		// The checks stop at the first failure, so with both fields empty only the empty-email
		// alert appears; the format check runs only once both fields are non-empty.
		if (StringUtils.isEmpty(email)) {
			SimpleAlertDialog.show(this, R.string.login_title_input_error, R.string.login_msg_email_is_empty);
			return;
		}
		if (StringUtils.isEmpty(password)) {
			SimpleAlertDialog.show(this, R.string.login_title_input_error, R.string.login_msg_password_is_empty);
			return;
		}
		// matches() requires the whole string to fit Patterns.EMAIL_ADDRESS, so leading or
		// trailing spaces make it fail.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			SimpleAlertDialog.show(this, R.string.login_title_input_error, R.string.login_msg_email_is_not_well_formed);
			return;
		}

		((LoginFragmentListener)mListener).onLoginSubmit(email, password);
	}

	/**
	 * Returns true for the three handled action ids so the keyboard does not also apply its
	 * default behaviour; any other id returns false.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean eventHandled = false;
		if (actionId == R.id.actionLogin) {
			DebugLog.d(getClass().getSimpleName(), "onEditorAction : actionLogin");
			connect();
			eventHandled = true;

		} else if (actionId == EditorInfo.IME_NULL) {
			DebugLog.d(getClass().getSimpleName(), "onEditorAction : EditorInfo.IME_NULL");
			// A hardware Enter key comes here on key down and again on key up: one submit only.
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
				connect();
			eventHandled = true;

		} else if (actionId == EditorInfo.IME_ACTION_DONE) {
			DebugLog.d(getClass().getSimpleName(), "onEditorAction : EditorInfo.IME_ACTION_DONE");
			connect();
			eventHandled = true;
		}

		return eventHandled;
	}
}
