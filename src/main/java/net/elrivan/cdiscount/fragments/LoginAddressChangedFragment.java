/*
 * Inflates the address-changed layout, sets its title and up arrow, and forwards a press on the
 * update button to the host listener.
 */
package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.views.EkButton;
import net.elrivan.cdiscount.views.EkTextView;

public class LoginAddressChangedFragment  extends BaseFragment implements View.OnClickListener {

	public interface LoginAddressChangedFragmentListener extends BaseFragmentListener {
		public void onLoginAddressChangedUpdateAddress();
	}

	private EkTextView mTvDesc;
	private EkButton mBtUpdate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.fragment_login_address_changed, container, false);

		mTvDesc = (EkTextView) layout.findViewById(R.id.tvDesc);
		mBtUpdate = (EkButton) layout.findViewById(R.id.btUpdate);
		mBtUpdate.setOnClickListener(this);

		getActivity().setTitle(getString(R.string.login_address_changed_title));
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		return layout;
	}

	/**
	 * Only the update button is registered here; mListener must implement
	 * LoginAddressChangedFragmentListener, or the cast throws.
	 */
	@Override
	public void onClick(View v) {
		if (v == mBtUpdate) {
			((LoginAddressChangedFragmentListener)mListener).onLoginAddressChangedUpdateAddress();
		}
	}
}
