/*
 * Acts as the camera's JPEG callback. It writes the raw bytes to the ID card's picture file, or to
 * a fallback file in the app's external folder, then restarts the preview and reports success and
 * path to the listener.
 */
package net.elrivan.cdiscount.photo;

import android.content.Context;
import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.elrivan.android.utils.DebugLog;
import net.elrivan.cdiscount.manager.UserManager;

/**
 * Saves the JPEG the camera took into the ID card's picture file, and tells its listener.
 */
public class PictureHandler implements Camera.PictureCallback {

    public interface PictureHandlerListener {
        void onPictureHandlerPictureSaved(boolean bSuccess, String path);
    }

    private final Context mContext;
    private final PictureHandlerListener mListener;

    public PictureHandler(Context context, PictureHandlerListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // UserManager must already hold an id card when the picture arrives.
        File file = UserManager.getInstance().getIdCard().getPicFile();
        if (file == null)
            file = new File(mContext.getExternalFilesDir(null), "id_card_pic.jpg");
        boolean bSuccess = false;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Bytes are written exactly as the camera delivered them, with no rotation or
                // resizing.
                out.write(data);
                bSuccess = true;
            } finally {
                out.close();
            }
        } catch (IOException e) {
            DebugLog.e(getClass().getSimpleName(), "onPictureTaken", e);
        }
        // The camera stops its preview after taking a picture, so it is restarted before the
        // listener runs.
        camera.startPreview();
        // The path is reported even on failure, with bSuccess false.
        mListener.onPictureHandlerPictureSaved(bSuccess, file.getAbsolutePath());
    }
}
