/*
 * Loads a bundled HTML page into a WebView with built-in zoom controls and puts the action bar
 * back with its own title and up navigation. A tap on subscribe is forwarded to the host through
 * onWelcomeSignatureStart.
 */
package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.views.EkButton;
import net.elrivan.cdiscount.views.EkTextView;

public class WelcomeSignatureFragment extends BaseFragment implements View.OnClickListener {

	private WebView mWv;
	private EkTextView mTvDesc;
	private EkButton mBtSubscribe;

	public interface WelcomeSignatureFragmentListener extends BaseFragmentListener {
		public void onWelcomeSignatureStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_welcome_signature, container, false);

		mBtSubscribe = (EkButton) layout.findViewById(R.id.btSubscribe);
		mBtSubscribe.setOnClickListener(this);

		mWv = (WebView) layout.findViewById(R.id.wv);
		mWv.loadUrl("file:///android_asset/pages/welcome_signature.html");
		mWv.getSettings().setBuiltInZoomControls(true);

		// Shown explicitly because WelcomeFragment hides the action bar, which would otherwise
		// stay hidden here.
		getSherlockActivity().getSupportActionBar().show();
		getActivity().setTitle(R.string.welcome_signature_title);

		// Turns on the home/up affordance; the tap on it is handled outside this class.
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);

		return layout;
	}

	@Override
	public void onClick(View v) {
		// Only the subscribe button is registered, and the identity check confirms it.
		if (v == mBtSubscribe) {
			((WelcomeSignatureFragmentListener) mListener).onWelcomeSignatureStart();
		}
	}
}
