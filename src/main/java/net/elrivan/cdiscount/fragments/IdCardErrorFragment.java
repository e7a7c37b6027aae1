/*
 * Builds one error screen from a shared layout, chosen by an integer error code in the arguments,
 * and routes the user's choice back to the host. Every optional link, button and image starts
 * hidden, and the switch on the code reveals those that fit that error and sets the text, its
 * alignment and the title. Clicks are matched by view identity and turned into one of four
 * listener calls. Home and up navigation in the action bar are switched off whatever the code.
 */
package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Calendar;

import net.elrivan.android.utils.DateUtils;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.views.EkButton;
import net.elrivan.cdiscount.views.EkTextView;

/**
 * Intended to display a customized description about error situations related to
 * the ID card's picture.
 */
public class IdCardErrorFragment extends BaseFragment implements View.OnClickListener {
    private EkTextView      mTvDesc;
    private EkTextView      mTvWebSubscribing;
    private EkTextView      mTvGoToCdiscount;
    private int             mErrorType;

    private EkButton        mBtTakePictureAgain;
    private EkButton        mBtLogAgain;

    private ImageView       mIvUnknownPapers;

    private boolean         mHasAutoFocus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_id_card_error, container, false);

        mTvDesc                 = (EkTextView) layout.findViewById(R.id.tvDesc);
        mTvWebSubscribing       = (EkTextView) layout.findViewById(R.id.tvWebSubscribing);
        mTvWebSubscribing.setOnClickListener(this);
        mTvWebSubscribing.setVisibility(View.GONE);
        mTvGoToCdiscount        = (EkTextView) layout.findViewById(R.id.tvGoToCdiscount);
        mTvGoToCdiscount.setOnClickListener(this);
        mTvGoToCdiscount.setVisibility(View.GONE);
        mIvUnknownPapers        = (ImageView) layout.findViewById(R.id.ivUnknownPapers);
        mIvUnknownPapers.setVisibility(View.GONE);
        mBtTakePictureAgain     = (EkButton) layout.findViewById(R.id.btTakePictureAgain);
        mBtTakePictureAgain.setOnClickListener(this);
        mBtTakePictureAgain.setVisibility(View.GONE);
        mBtLogAgain             = (EkButton) layout.findViewById(R.id.btLogAgain);
        mBtLogAgain.setOnClickListener(this);
        mBtLogAgain.setVisibility(View.GONE);
        Bundle args             = getArguments();
        // getInt yields 0 when the key is absent, and no case matches 0 or any code outside 1 to
        // 5, so such a screen keeps every optional view hidden and leaves the description and
        // title as they were.
        mErrorType              = args.getInt("ARG_ID_CARD_ERROR");
        // A missing flag counts as auto-focus being present, which only matters to the bad-picture
        // text in case 3.
        mHasAutoFocus           = args.getBoolean("ARG_HAS_AUTO_FOCUS", true);

        // Left alignment is the default; only cases 4 and 5 override it with centring.
        mTvDesc.setGravity(Gravity.LEFT);

        switch (mErrorType) {
            case 1: { // ID card unrecognized
                // Computes the date ten years before today, formatted day/month/year, and hands it
                // to the message string together with a literal percent sign as its second format
                // argument.
                Calendar    cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, -10);
                String tenYearsAgoFormatted = DateUtils.toString(cal.getTime(), "dd/MM/yyyy");

                mTvDesc.setText(getString(R.string.id_card_error_id_card_unrecognized, tenYearsAgoFormatted, "%"));
                mBtTakePictureAgain.setVisibility(View.VISIBLE);
                mTvWebSubscribing.setVisibility(View.VISIBLE);

                mIvUnknownPapers.setVisibility(View.VISIBLE);
                getActivity().setTitle(getString(R.string.id_card_error_title));
                break;
            }
            // Only this case offers logging in again, alongside retaking the picture.
            case 2: // user unrecognized
                mBtLogAgain.setVisibility(View.VISIBLE);
                mBtTakePictureAgain.setVisibility(View.VISIBLE);
                mTvDesc.setText(R.string.id_card_error_user_unrecognized);
                getActivity().setTitle(getString(R.string.id_card_error_title));
                break;
            case 3: // bad picture
                mBtTakePictureAgain.setVisibility(View.VISIBLE);
                // Different hint when no auto-focus is available
                mTvDesc.setText(mHasAutoFocus ? R.string.id_card_error_bad_picture : R.string.id_card_error_bad_picture_no_auto_focus);
                getActivity().setTitle(getString(R.string.id_card_error_title));
                break;
            // Cases 4 and 5 offer no retake button, only a link out, and both use the
            // no-longer-eligible title.
            case 4: // three tries, no more eligible
                mTvDesc.setGravity(Gravity.CENTER_HORIZONTAL);
                mTvDesc.setText(R.string.id_card_error_three_tries_no_more_eligible);
                mTvWebSubscribing.setVisibility(View.VISIBLE);
                getActivity().setTitle(getString(R.string.id_card_error_title_no_more_eligible));
                break;
            case 5: // under 18
                mTvDesc.setGravity(Gravity.CENTER_HORIZONTAL);
                mTvDesc.setText(R.string.id_card_error_under_18);
                mTvGoToCdiscount.setVisibility(View.VISIBLE);
                getActivity().setTitle(getString(R.string.id_card_error_title_no_more_eligible));
                break;
        }

        // Applied after the switch so every error screen, including one with an unmatched code,
        // has no up arrow and no clickable home.
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);

        return layout;
    }

    @Override
    public void onClick(View v) {
        // The host must implement IdCardErrorFragmentListener; views left GONE receive no clicks,
        // so a branch can only fire for a view the error code revealed.
        if      (v == mBtTakePictureAgain) {
            ((IdCardErrorFragmentListener) mListener).onIdCardErrorTakePictureAgain();
        }
        else if (v == mBtLogAgain) {
            ((IdCardErrorFragmentListener) mListener).onIdCardErrorLogAgain();
        }
        else if (v == mTvWebSubscribing) {
            ((IdCardErrorFragmentListener) mListener).onIdCardErrorSubscribeOnWebSite();
        }
        else if (v == mTvGoToCdiscount) {
            ((IdCardErrorFragmentListener) mListener).onIdCardErrorGoToCdiscount();
        }
    }

    /**
     * Activities that contain this fragment must implement this interface
     * to handle events.
     */
    public interface IdCardErrorFragmentListener extends BaseFragmentListener {
        public void onIdCardErrorTakePictureAgain();
        public void onIdCardErrorLogAgain();
        public void onIdCardErrorSubscribeOnWebSite();
        public void onIdCardErrorGoToCdiscount();
    }
}
