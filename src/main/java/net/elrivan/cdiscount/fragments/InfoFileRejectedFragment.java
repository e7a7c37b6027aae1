package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.elrivan.cdiscount.R;

/**
 * Intended to display something very generic : the file the user has submitted was rejected.
 */
public class InfoFileRejectedFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_info_file_rejected, container, false);

        ImageView   ivBreadCrumbs   = (ImageView) layout.findViewById(R.id.ivBreadCrumbs);
        // The layout's breadcrumb image is not shown on this screen.
        ivBreadCrumbs.setVisibility(View.GONE);

        getActivity().setTitle(R.string.info_file_rejected_title);

        // Hide the back arrow in the ActionBar
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Also stops the app icon from acting as a button.
        getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);

        return layout;
    }

}
