/*
 * Shows the text passed under ARG_ERROR_MESSAGE in a single text view, reading it in onCreate and
 * setting it each time the view is built.
 */
package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.views.EkTextView;

/**
 * Displays a generic error message.
 */
public class ErrorGenericFragment extends BaseFragment {

    private EkTextView mTvMessage;

    private String mMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so each rebuilt view shows the same message.
        mMessage = getArguments().getString("ARG_ERROR_MESSAGE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_error_generic, container, false);

        mTvMessage = (EkTextView) layout.findViewById(R.id.tvMessage);
        mTvMessage.setText(mMessage);

        return layout;
    }

}
