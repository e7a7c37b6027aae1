/*
 * Shows the captured picture stored at the path given to newInstance, scaled to the image view,
 * and passes the user's retry or submit choice to the host. The picture is decoded in onCreateView
 * and again on each global layout pass, where display puts it on screen. The host is told when the
 * view appears and when it is destroyed, so those two calls come in pairs.
 */
package net.elrivan.cdiscount.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import net.elrivan.android.utils.BitmapUtils;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.views.EkButton;

/**
 * Intended to be displayed after a camera capture. Shows up the retrieved picture. It allows
 * the user to 1) retry to take a picture or 2) continue with ID card picture extraction.
 */
public class IdCardCheckFragment extends BaseFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    public static final String TAG = "IdCardCheckFragment";

    public static final String ARG_FILE_PATH    = "ARG_FILE_PATH";

    // Views
    private EkButton    mBtRetry;
    private EkButton    mBtSubmit;
    private ImageView   mIvPicture;


    // Data
    private String  mPath;
    private Bitmap  mBmp;

    /**
     * Keeping the path in the arguments rather than in a field lets the framework hand it back to
     * onCreate when it recreates the fragment.
     */
    public static IdCardCheckFragment newInstance(final String path) {
        IdCardCheckFragment frag    = new IdCardCheckFragment();
        Bundle              args    = new Bundle();

        args.putString(ARG_FILE_PATH, path);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPath = getArguments().getString(ARG_FILE_PATH);
        // Take part in the options menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_id_card_check, container, false);

        mBtRetry            = (EkButton) layout.findViewById(R.id.btRetry);
        mBtRetry.setOnClickListener(this);
        mBtSubmit           = (EkButton) layout.findViewById(R.id.btSubmit);
        mBtSubmit.setOnClickListener(this);
        mIvPicture          = (ImageView) layout.findViewById(R.id.ivPicture);

        ViewTreeObserver vto = layout.getViewTreeObserver();
        // onGlobalLayout then runs on each layout pass of this view tree, which is when the image
        // view has a real size to scale to.
        vto.addOnGlobalLayoutListener(this);

        // Decodes without showing anything; the bitmap first reaches the screen through display in
        // onGlobalLayout.
        updateImage();

        getActivity().setTitle(R.string.id_card_check_title);

        ((IdCardCheckFragmentListener) mListener).onIdCardCheckIsVisible();
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return layout;
    }

    /**
     * Tells the host the screen is gone before the base class tears the view down, matching the
     * visible call made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        ((IdCardCheckFragmentListener) mListener).onIdCardCheckIsNoMoreVisible();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity; the host must implement IdCardCheckFragmentListener
        // or the cast throws ClassCastException.
        if      (v == mBtRetry) {
            ((IdCardCheckFragmentListener) mListener).onIdCardCheckRetry();
        }
        else if (v == mBtSubmit) {
            ((IdCardCheckFragmentListener) mListener).onIdCardCheckSubmit();
        }
    }

    @Override
    public void onGlobalLayout() {
        updateImage();
        display();
    }

    private void updateImage() {
        // The first decode only fills opts with the picture's width and height, so the sample size
        // is chosen without loading pixels; the second decode loads the picture reduced by that
        // factor.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, opts);

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = BitmapUtils.calculateInSampleSize(opts, mIvPicture.getWidth(), mIvPicture.getHeight());

        // The bitmap from the previous pass is recycled before the new one is decoded, so at most
        // one decoded copy is held.
        if (mBmp != null) {
            mBmp.recycle();
        }
        mBmp = BitmapFactory.decodeFile(mPath, opts);
    }

    private void display() {
        // decodeFile returns null when the file can't be decoded. In that case the view is
        // cleared, since updateImage has recycled the bitmap it showed.
        if (mBmp != null) {
            mIvPicture.setImageBitmap(mBmp);
            mIvPicture.invalidate();
        } else {
            mIvPicture.setImageBitmap(null);
        }
    }

    /**
     * Activities that contain this fragment must implement this interface
     * to handle events.
     */
    public interface IdCardCheckFragmentListener {
        public void onIdCardCheckSubmit();
        public void onIdCardCheckRetry();

        public void onIdCardCheckIsVisible();
        public void onIdCardCheckIsNoMoreVisible();
    }
}
