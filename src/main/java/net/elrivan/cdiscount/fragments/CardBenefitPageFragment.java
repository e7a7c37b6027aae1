/*
 * Shows one numbered page of card benefits as a local HTML file in a WebView, with a Subscribe
 * button and a Next link. The page number travels in the arguments under ARG_PAGE: create sets it,
 * and onCreate reads it before onCreateView uses it to choose the file. Clicks are forwarded to
 * the hosting activity, which onAttach requires to implement CardBenefitPageFragmentListener.
 * Unlike the other fragments here, it extends Fragment directly, not BaseFragment.
 */
package net.elrivan.cdiscount.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.views.EkButton;
import net.elrivan.cdiscount.views.EkTextView;

public class CardBenefitPageFragment extends Fragment implements View.OnClickListener {

  public interface CardBenefitPageFragmentListener {
    void onCardBenefitPageFragmentNext();

    void onCardBenefitRequestCard();
  }

  public static final String ARG_PAGE = "page";

  private int mPageNumber;
  private WebView mWv;
  private EkButton mBtSubscribe;
  private EkTextView mTvNext;

  private CardBenefitPageFragmentListener mListener;

  /**
   * Use this factory: onCreate reads ARG_PAGE from the arguments, and a fragment built without
   * arguments would get null from getArguments() there.
   */
  public static CardBenefitPageFragment create(int pageNumber) {
    CardBenefitPageFragment fragment = new CardBenefitPageFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_PAGE, pageNumber);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Check if activity implements the required listener interface
    try {
      // A failing cast is rethrown with the activity named, so a wrong host fails at attach time
      // rather than at the first click.
      mListener = (CardBenefitPageFragmentListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " or target fragment must implement CardBenefitPageFragmentListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mPageNumber = getArguments().getInt(ARG_PAGE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_card_benefits_page, container, false);

    mWv = (WebView) layout.findViewById(R.id.wv);
    // Page numbers are zero-based while file names start at 1: page 0 loads card_benefits_1.html
    // and page 2 loads card_benefits_3.html.
    mWv.loadUrl("file:///android_asset/pages/card_benefits_" + (mPageNumber + 1) + ".html");
    mWv.getSettings().setBuiltInZoomControls(true);
    // Wide viewport plus built-in zoom with the on-screen controls hidden lets the page be
    // pinch-zoomed.
    mWv.getSettings().setUseWideViewPort(true);
    mWv.getSettings().setDisplayZoomControls(false);

    mBtSubscribe = (EkButton) layout.findViewById(R.id.btSubscribe);
    mBtSubscribe.setOnClickListener(this);

    mTvNext = (EkTextView) layout.findViewById(R.id.tvNext);
    mTvNext.setOnClickListener(this);

    // Page 2 hides Next, leaving only Subscribe on that page.
    if (mPageNumber == 2) {
      mTvNext.setVisibility(View.GONE);
    }

    return layout;
  }

  public int getPageNumber() {
    return mPageNumber;
  }

  @Override
  public void onClick(View v) {
    // Views are compared by identity with the two fields set in onCreateView.
    if (v == mBtSubscribe) {
      mListener.onCardBenefitRequestCard();
    } else if (v == mTvNext) {
      mListener.onCardBenefitPageFragmentNext();
    }
  }
}
