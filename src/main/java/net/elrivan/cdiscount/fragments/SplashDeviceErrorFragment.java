/*
 * Shows a device error screen with a description and a tappable link. A tap on the link is
 * forwarded to the host through onSplashDeviceErrorGoToCdiscount.
 */
package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.views.EkTextView;

public class SplashDeviceErrorFragment extends BaseFragment implements View.OnClickListener {

	private EkTextView mTvDesc;
	private EkTextView mTvGoToCdiscount;

	public interface SplashDeviceErrorFragmentListener extends BaseFragmentListener {
		public void onSplashDeviceErrorGoToCdiscount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_splash_device_error, container, false);

		mTvDesc = (EkTextView) layout.findViewById(R.id.tvDesc);
		mTvGoToCdiscount = (EkTextView) layout.findViewById(R.id.tvGoToCdiscount);
		mTvGoToCdiscount.setOnClickListener(this);

		return layout;
	}

	@Override
	public void onClick(View v) {
		// Compares by identity, so only the link view triggers the callback.
		if (v == mTvGoToCdiscount) {
			((SplashDeviceErrorFragmentListener) mListener).onSplashDeviceErrorGoToCdiscount();
		}
	}
}
