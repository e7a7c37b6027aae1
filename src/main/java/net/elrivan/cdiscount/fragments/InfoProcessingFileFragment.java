package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.elrivan.android.utils.DebugLog;
import net.elrivan.cdiscount.R;

/**
 * Intended to display something very generic : we are processing the user's operation and asks for
 * patience...
 */
public class InfoProcessingFileFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.d(getClass().getSimpleName(), "onCreateView");

        View layout = inflater.inflate(R.layout.fragment_info_processing_file, container, false);

        // Home and up are both disabled, so the action bar offers no way back while processing
        // runs.
        getActivity().setTitle(R.string.info_processing_file_title);

        // Hide the back arrow in the ActionBar
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);

        return layout;
    }

}
