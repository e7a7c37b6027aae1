package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.elrivan.cdiscount.R;

/**
 * Intended to be displayed during ID card picture's information extraction.
 */
public class IdCardExtractionFragment extends BaseFragment {
    public static final String TAG = "IdCardExtractionFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_id_card_extraction, container, false);

        // Uses the same title as the check screen.
        getActivity().setTitle(R.string.id_card_check_title);

        // Hide the back arrow in the ActionBar
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Also stops the app icon from acting as a button.
        getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);

        return layout;
    }
}
