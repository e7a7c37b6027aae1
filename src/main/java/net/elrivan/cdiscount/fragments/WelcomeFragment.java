/*
 * Welcome screen with a subscribe button, a card-benefits link and a two-part styled description.
 * onCreate reads a label from the arguments, which this class only logs. onCreateView builds the
 * description span by span and hides the support action bar, which WelcomeSignatureFragment shows
 * again. Each of the three views routes its tap to its own callback on WelcomeFragmentListener.
 */
package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.elrivan.android.utils.DebugLog;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.font.Font;
import net.elrivan.cdiscount.views.CustomTypefaceSpan;
import net.elrivan.cdiscount.views.EkButton;
import net.elrivan.cdiscount.views.EkTextView;

public class WelcomeFragment extends BaseFragment implements View.OnClickListener {

	private EkButton mBtSubscribe;

	private EkTextView mTvCardBenefits;
	private EkTextView mTvDesc;

	private String mCodeAdvantageLabel;

	public interface WelcomeFragmentListener extends BaseFragmentListener {
		public void onWelcomeDisplay(int screenId);

		public void onWelcomeStart();

		public void onWelcomeMoreInfoAdvantages();

		public void onWelcomeMoreInfoSignature();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null; a missing key just gives null, which is logged.
		mCodeAdvantageLabel = getArguments().getString("ARG_CODE_ADVANTAGE_LABEL");
		DebugLog.d(getClass().getSimpleName(), "onCreate - mCodeAdvantageLabel : " + mCodeAdvantageLabel);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_welcome, container, false);

		mBtSubscribe = (EkButton) layout.findViewById(R.id.btSubscribe);
		mBtSubscribe.setOnClickListener(this);

		mTvCardBenefits = (EkTextView) layout.findViewById(R.id.tvCardBenefits);
		mTvDesc = (EkTextView) layout.findViewById(R.id.tvDesc);

		// The trailing space belongs to the first part, so descStart.length() is the split index
		// for every span below.
		String descStart = getString(R.string.welcome_set_on_a_simple_digital_signature) + " ";
		String descEnd = getString(R.string.welcome_further_information_about_subscription);
		String desc = descStart + descEnd;

		Spannable spannableStr = new SpannableString(desc);
		// With a descStart of 10 characters, characters 0 to 9 get regular Tahoma, and everything
		// from 10 to the end gets bold Tahoma, an underline and light blue.
		spannableStr.setSpan(new CustomTypefaceSpan("sans-serif", Font.get(getActivity(), Font.FONT_TAHOMA)), 0, descStart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStr.setSpan(new CustomTypefaceSpan("sans-serif", Font.get(getActivity(), Font.FONT_TAHOMA_BOLD)), descStart.length(), spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStr.setSpan(new UnderlineSpan(), descStart.length(), spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// getResources().getColor resolves the color resource to an ARGB int for the span.
		spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cdiscount_light_blue)), descStart.length(), spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTvDesc.setText(spannableStr);

		// The whole text view is clickable, not just the underlined part.
		mTvDesc.setOnClickListener(this);
		mTvCardBenefits.setOnClickListener(this);

		// Hides the action bar for this full-screen layout; the next screen has to show it again.
		getSherlockActivity().getSupportActionBar().hide();

		return layout;
	}

	@Override
	public void onClick(View v) {
		// Identity checks pick the callback for whichever of the three registered views was
		// tapped.
		if (v == mBtSubscribe) {
			((WelcomeFragmentListener) mListener).onWelcomeStart();
		} else if (v == mTvCardBenefits) {
			((WelcomeFragmentListener) mListener).onWelcomeMoreInfoAdvantages();
		} else if (v == mTvDesc) {
			((WelcomeFragmentListener) mListener).onWelcomeMoreInfoSignature();
		}
	}
}
