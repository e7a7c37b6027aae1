/*
 * Builds the home screen for a logged-in account from a CdiscountAccount passed as a fragment
 * argument. The screen shows the email, the address, a description that embeds the date ten years
 * ago, and a custom action bar title with the first and last name. Three clickable views (the
 * start button, the address-changed text and the web-subscribing text) each forward to one method
 * of LoginHomeFragmentListener.
 */
package net.elrivan.cdiscount.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import net.elrivan.android.utils.DateUtils;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.data.CdiscountAccount;
import net.elrivan.cdiscount.views.EkButton;
import net.elrivan.cdiscount.views.EkTextView;

public class LoginHomeFragment extends BaseFragment implements View.OnClickListener {

	public interface LoginHomeFragmentListener extends BaseFragmentListener {
		public void onLoginHomeChangeAddress();
		public void onLoginHomeStartSubscription();
		public void onLoginHomeWebSubscribing();
	}

	private TextView mTvActionBarTitle;
	private EkTextView mTvEmail;
	private EkTextView mTvAddress;
	private EkTextView mTvDesc;
	private EkTextView mTvWebSubscribing;
	private EkTextView mTvAddressHasChanged;
	private EkButton mBtStartBottom;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.fragment_login_home, container, false);

		mTvEmail = (EkTextView) layout.findViewById(R.id.tvEmail);
		mTvAddress = (EkTextView) layout.findViewById(R.id.tvAddress);
		mTvDesc = (EkTextView) layout.findViewById(R.id.tvDesc);

		mTvWebSubscribing = (EkTextView) layout.findViewById(R.id.tvWebSubscribing);
		mTvWebSubscribing.setOnClickListener(this);

		mTvAddressHasChanged = (EkTextView) layout.findViewById(R.id.tvAddressHasChanged);
		mTvAddressHasChanged.setOnClickListener(this);

		mBtStartBottom = (EkButton) layout.findViewById(R.id.btStart);
		mBtStartBottom.setOnClickListener(this);

		// Precondition: the arguments carry a CdiscountAccount under "ARG_CDISCOUNT_ACCOUNT"; if
		// it is missing, account is null and the next line throws.
		final CdiscountAccount account = (CdiscountAccount)getArguments().getSerializable("ARG_CDISCOUNT_ACCOUNT");
		mTvEmail.setText(account.getEmail());
		mTvAddress.setText(account.getAddressToString());
		final Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -10);
		final String tenYearsAgoFormatted = DateUtils.toString(cal.getTime(), "dd/MM/yyyy");
		// The two strings are joined with no separator, and only the second one takes the date ten
		// years before today.
		mTvDesc.setText(getString(R.string.login_home_desc1) + getString(R.string.login_home_desc2, tenYearsAgoFormatted));

		// Replaces the standard title with a custom view: custom display is turned on, title
		// display is turned off, and setCustomView then installs the inflated layout.
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
		final LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflator.inflate(R.layout.action_bar_login_home, null);
		mTvActionBarTitle = (TextView) v.findViewById(R.id.title);
		mTvActionBarTitle.setSelected(true); // needed for marquee
		// The title format takes the first name and then the last name as its two arguments.
		mTvActionBarTitle.setText(getString(R.string.login_home_title, account.getFirstName(), account.getLastName()));
		getSherlockActivity().getSupportActionBar().setCustomView(v);

		// Up and home are switched off, so unlike the other fragments shown this screen has no up
		// arrow.
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);

		return layout;
	}

	/**
	 * Views are matched by reference; mListener must implement LoginHomeFragmentListener, or the
	 * cast throws ClassCastException.
	 */
	public void onClick(View v) {
		if (v == mTvAddressHasChanged) {
			((LoginHomeFragmentListener)mListener).onLoginHomeChangeAddress();

		} else if (v == mBtStartBottom) {
			((LoginHomeFragmentListener)mListener).onLoginHomeStartSubscription();

		} else if (v == mTvWebSubscribing) {
			((LoginHomeFragmentListener)mListener).onLoginHomeWebSubscribing();
		}
	}
}
