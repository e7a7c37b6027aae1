/*
 * Keeps a camera's preview tied to this surface. The holder callbacks stop and restart the preview
 * as the surface appears, changes or goes away, and setCamera swaps cameras at any time.
 * startPreview computes the display orientation from the camera's mounting angle and the screen
 * rotation before attaching the surface. The view's context must be an Activity, since the
 * rotation is read from its window manager.
 */
package net.elrivan.cdiscount.views;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import net.elrivan.android.utils.DebugLog;

/**
 * Shows what the camera sees, turned as the screen is.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;
    private int mCameraId;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /**
     * @param camera the opened camera, or null to stop the preview before the camera is released
     */
    public void setCamera(Camera camera, int cameraId) {
        if (mCamera != null)
            mCamera.stopPreview();
        mCamera = camera;
        mCameraId = cameraId;
        // Starts now only if the surface already exists; otherwise surfaceCreated starts it later.
        if (mCamera != null && getHolder().getSurface() != null && getHolder().getSurface().isValid())
            startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A size or format change needs the preview stopped before it is attached again.
        if (mCamera != null)
            mCamera.stopPreview();
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null)
            mCamera.stopPreview();
    }

    private void startPreview() {
        if (mCamera == null)
            return;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            // getRotation returns 0 to 3 quarter turns, so this gives 0, 90, 180 or 270 degrees.
            int degrees = 90 * ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                mCamera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
            else
                mCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
            // The orientation is set before the surface is attached and the preview started.
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            DebugLog.e(getClass().getSimpleName(), "startPreview", e);
        }
    }
}
