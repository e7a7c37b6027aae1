/*
 * Inflates the waiting layout for contract signing, sets the activity title, and turns off the
 * action bar's up arrow and home button while it is shown.
 */
package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.elrivan.cdiscount.R;

/**
 * Waiting screen shown while the contract is being signed.
 */
public class ContractSigningFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_contract_signing, container, false);

        getActivity().setTitle(R.string.contract_signing_title);

        // No way back from the action bar while the signature runs.
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Both calls are needed: one hides the up arrow, the other stops the home icon from
        // reacting to taps.
        getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);

        return layout;
    }
}
