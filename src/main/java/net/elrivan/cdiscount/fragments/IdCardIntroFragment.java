package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.views.EkButton;
import net.elrivan.cdiscount.views.EkTextView;

/**
 * Gives information about the procedure and an image depicting it.
 *
 * It launches onIdCardIntroStart() when the user clicks on the "start" button or on the picture.
 */
public class IdCardIntroFragment extends BaseFragment implements View.OnClickListener {
    private EkTextView  mTvMessage;
    private ImageView   mIvIdCardPicture;
    private EkButton    mBtStart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout         = inflater.inflate(R.layout.fragment_id_card_intro, container, false);
        mBtStart            = (EkButton) layout.findViewById(R.id.btStart);
        mBtStart.setOnClickListener(this);

        mIvIdCardPicture    = (ImageView) layout.findViewById(R.id.ivIdCardPicture);
        // onClick doesn't check which view was tapped, so the button and the picture both start
        // the procedure.
        mIvIdCardPicture.setOnClickListener(this);

        // Neither up nor home navigation is offered on this screen.
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);
        return layout;
    }

    @Override
    public void onClick(View v) {
        ((IdCardIntroFragmentListener) mListener).onIdCardIntroStart();
    }

    /**
     * Activities that contain this fragment must implement this interface
     * to handle events.
     */
    public interface IdCardIntroFragmentListener {
        public void onIdCardIntroStart();
    }
}
