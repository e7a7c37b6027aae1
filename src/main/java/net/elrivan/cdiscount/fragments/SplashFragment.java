/*
 * Splash screen that shows either a progress bar or a no-connection panel with a retry button.
 * displayWaiting and displayNoConnection may be called before the view exists. In that case they
 * only record the wanted state in mViewToShow, and onCreateView applies it once the views are
 * inflated. A tap on retry is forwarded to the host through onSplashRetry.
 */
package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import net.elrivan.android.utils.DebugLog;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.views.EkButton;

public class SplashFragment extends BaseFragment implements View.OnClickListener {

    private ViewGroup mLayoutNoConnection;
    private EkButton mBtRetry;
    private ProgressBar mProgressBar;

    private static final int WAITING_VIEW = 1;
    private static final int NO_CONNECTION_VIEW = 2;

    /**
     * Starts at 0, which onCreateView treats like WAITING_VIEW, because only NO_CONNECTION_VIEW
     * selects the panel.
     */
    private int mViewToShow;
    /**
     * Tells the display methods whether the view fields are inflated and safe to touch, or whether
     * they must only store the request.
     */
    private boolean mLayoutCreated;

    public interface SplashFragmentListener extends BaseFragmentListener {
        public void onSplashRetry();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_splash, container, false);

        getActivity().setTitle(R.string.splash_title);

        mLayoutNoConnection = (ViewGroup) layout.findViewById(R.id.layoutNoConnection);
        mBtRetry = (EkButton) layout.findViewById(R.id.btRetry);
        mBtRetry.setOnClickListener(this);

        mProgressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

        DebugLog.d(getClass().getSimpleName(), "onCreateView");
        // Set before the display call below, so that call changes visibilities instead of just
        // re-recording mViewToShow.
        mLayoutCreated = true;
        if (mViewToShow == NO_CONNECTION_VIEW) {
            displayNoConnection();
        } else {
            displayWaiting();
        }
        return layout;
    }

    public void displayWaiting() {
        DebugLog.d(getClass().getSimpleName(), "displayWaiting");
        // Before onCreateView, the request is only remembered and applied once the layout exists.
        if (mLayoutCreated) {
            mLayoutNoConnection.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mViewToShow = WAITING_VIEW;
        }
    }

    public void displayNoConnection() {
        DebugLog.d(getClass().getSimpleName(), "displayNoConnection");
        if (mLayoutCreated) {
            mLayoutNoConnection.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            DebugLog.d(getClass().getSimpleName(), "displayNoConnection - mProgressBar.getVisibility() : " + mProgressBar.getVisibility());
        } else {
            mViewToShow = NO_CONNECTION_VIEW;
        }
    }

    /**
     * Any click reaches here; only the retry button registers this listener.
     */
    @Override
    public void onClick(View v) {
        ((SplashFragmentListener) mListener).onSplashRetry();
    }
}
