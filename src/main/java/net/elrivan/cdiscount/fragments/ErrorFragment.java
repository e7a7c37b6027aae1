/*
 * Shows a form-validation error page with a default title. For error id 2 it also shows the terms
 * of use and a local not-eligible HTML page, into which it injects the advantage code label with
 * JavaScript. The page calls back into the app through an ErrorJsInterface object registered under
 * the name ANDROID. Its methods forward to the activity's ErrorFragmentListener.
 */
package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.manager.UserManager;
import net.elrivan.cdiscount.views.EkTextView;

/**
 * Page comportant les differentes erreurs possibles en validation de formulaires.
 */
public class ErrorFragment extends BaseFragment {

    /**
     * Name under which the page's script sees the ErrorJsInterface object.
     */
    private static String ANDROID = "ANDROID";

    public interface ErrorFragmentListener extends BaseFragmentListener {

        void onErrorWebSiteSubscription();

        void onErrorMoreInfoAdvantages();
    }

    private WebView mWv;
    private ScrollView mSvTermsOfUse;
    private EkTextView mTvDebug;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_error, container, false);

        mWv = (WebView) layout.findViewById(R.id.wv);
        mTvDebug = (EkTextView) layout.findViewById(R.id.tvDebug);
        mTvDebug.setVisibility(View.GONE);

        mSvTermsOfUse = (ScrollView) layout.findViewById(R.id.svTermsOfUse);

        // Hide the terms of use
        mSvTermsOfUse.setVisibility(View.GONE);

        mWv.getSettings().setJavaScriptEnabled(true);

        // A missing id reads as 0 and falls to the default case, as does any id other than 2.
        int errorId = getArguments().getInt("ARG_ERROR_ID");
        String message = getArguments().getString("ARG_ERROR_MESSAGE");

        if (message != null) {
            mTvDebug.setVisibility(View.VISIBLE);
            mTvDebug.setText(message);
        }

        mTvDebug.setVisibility(View.GONE);

        getActivity().setTitle(R.string.error_title_default);

        switch (errorId) {

        case 2:
            mSvTermsOfUse.setVisibility(View.VISIBLE);
            mWv.loadUrl("file:///android_asset/pages/error_not_eligible.html");

            // Backslashes are doubled before quotes are escaped; in the other order, the backslash
            // added before each quote would itself be doubled, so a'b would become a\\'b and end
            // the JavaScript string early.
            final String codeAvantage = UserManager.getInstance().getGlobalConfiguration().getCodeAdvantageLabel();
            // Escaped for use inside a single-quoted JavaScript string
            final String jsCodeAvantage = codeAvantage == null ? null
                    : codeAvantage.replace("\\", "\\\\").replace("'", "\\'");
            mWv.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs once the page has loaded, so the page's injectCodeAdvantageLabel
                    // function exists when it is called.
                    mWv.loadUrl("javascript:injectCodeAdvantageLabel('" + jsCodeAvantage + "');");
                }

            });
            break;

        default:
            break;
        }

        // Add the interface
        mWv.addJavascriptInterface(new ErrorJsInterface(), ANDROID);

        return layout;
    }

    /**
     * Its methods are called from the page's script and forward to the listener found in
     * BaseFragment.onAttach.
     */
    public class ErrorJsInterface {
        public void onWebSiteSubscription() {
            ((ErrorFragmentListener) mListener).onErrorWebSiteSubscription();
        }

        public void onMoreInfoAdvantages() {
            ((ErrorFragmentListener) mListener).onErrorMoreInfoAdvantages();
        }
    }

}
