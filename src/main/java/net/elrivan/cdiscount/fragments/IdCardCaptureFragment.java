package net.elrivan.cdiscount.fragments;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.elrivan.android.utils.DebugLog;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.photo.PictureHandler;
import net.elrivan.cdiscount.views.CameraPreview;
import net.elrivan.cdiscount.views.EkButton;

/**
 * 2D camera capture. Intended to be used to take a picture of the user's ID card.
 */
public class IdCardCaptureFragment extends BaseFragment implements View.OnClickListener, Camera.AutoFocusCallback, PictureHandler.PictureHandlerListener {
    public static final String TAG = "IdCardCaptureFragment";

    private Camera          mCamera;
    private CameraPreview   mPreview;
    private EkButton        mBtCapture;

    private int             mCameraId;
    private int             mNbCameras;

    public static IdCardCaptureFragment newInstance() {
        return new IdCardCaptureFragment();
    }

    public static IdCardCaptureFragment getInstance(FragmentActivity activity) {
        // The lookup key is the class's simple name, the same string as TAG. An existing instance
        // is reused only if it was added under that tag. Otherwise a new one is built.
        IdCardCaptureFragment fragment = (IdCardCaptureFragment) activity.getSupportFragmentManager().findFragmentByTag(IdCardCaptureFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = IdCardCaptureFragment.newInstance();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_id_card_capture, container, false);

        mBtCapture = (EkButton) layout.findViewById(R.id.btCapture);
        mBtCapture.setOnClickListener(this);

        // Get the number of cameras
        mNbCameras = Camera.getNumberOfCameras();
        // Request for a back-facing camera
        mCameraId = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // If more than one camera faces back, the last such index is kept. mCameraId stays 0 when
        // none faces back.
        for (int i=0; i < mNbCameras; ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCameraId = i;
            }
        }

        // Create our Preview view and add it to the preview container.
        mPreview = new CameraPreview(getActivity());
        FrameLayout preview = (FrameLayout) layout.findViewById(R.id.camera_preview);
        preview.addView(mPreview);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Open the camera chosen in onCreateView
        mCamera = Camera.open(mCameraId);
        mBtCapture.setEnabled(true);
        // The camera is attached again on every resume because onPause detaches and releases it.
        mPreview.setCamera(mCamera, mCameraId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview is detached before release so it never holds a released Camera. Clearing the
        // field makes a second onPause do nothing.
        if (mCamera != null) {
            mPreview.setCamera(null, mCameraId);
            mCamera.release();
            mCamera = null;
        }
    }

    public static Camera getCameraInstance() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e){
        }
        return camera;
    }

    @Override
    public void onClick(View v) {
        // Capture has two steps: focus first, then onAutoFocus takes the shot. The button stays
        // disabled until the picture is saved or the fragment resumes again.
        mBtCapture.setEnabled(false);
        mCamera.autoFocus(this);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        DebugLog.d(getClass().getSimpleName(), "onAutoFocus - success : " + success);
        // The picture is taken whether focusing succeeded or not. PictureHandler reports the saved
        // file through onPictureHandlerPictureSaved. A focus that ends after onPause finds no camera.
        if (mCamera != null)
            mCamera.takePicture(null, null, new PictureHandler(getActivity().getApplicationContext(), this));
    }

    @Override
    public void onPictureHandlerPictureSaved(boolean bSuccess, String path) {
        mBtCapture.setEnabled(true);
        ((IdCardCaptureFragmentListener) mListener).onIdCardCaptureSubmit(bSuccess, path);
    }

    /**
     * Activities that contain this fragment must implement this interface
     * to handle events.
     */
    public interface IdCardCaptureFragmentListener {
        /**
         * bSuccess and path are passed on unchanged from the picture handler's save result.
         */
        public void onIdCardCaptureSubmit(boolean bSuccess, String path);
    }
}
