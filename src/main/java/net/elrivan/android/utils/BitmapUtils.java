/*
 * Decodes picture files, shrinks or turns them, and writes the result back over the same file as
 * JPEG through save. reduceFile reads the bounds first, decodes at a power-of-two subsample, then
 * scales exactly to the size asked. displayHorizontally decodes at full size and rotates.
 * calculateInSampleSize gives the subsample factor to callers that already hold decoded bounds.
 */
package net.elrivan.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture files: shrinking, turning and decoding at a reduced size.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    private BitmapUtils() {
    }

    /**
     * Scales the JPEG in place so that its longest side is at most maxSize, and writes it again
     * at the given quality.
     *
     * @return false when the file can't be read or written
     */
    public static boolean reduceFile(File file, int maxSize, int quality) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A first pass with inJustDecodeBounds fills only outWidth and outHeight and allocates no
        // pixels, so even a huge picture is cheap to measure.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        int longest = Math.max(opts.outWidth, opts.outHeight);
        // A file that is not a picture leaves the bounds at zero or below, so it is rejected
        // before any real decode.
        if (longest <= 0)
            return false;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // Doubles the sample size while one more halving still keeps the longest side at or above
        // maxSize. For a 4000 pixel side and maxSize 1000, sizes 2 and 4 pass and 8 does not, so
        // the decode is 1000 pixels.
        while (longest / (opts.inSampleSize * 2) >= maxSize)
            opts.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
        if (bitmap == null)
            return false;
        // The subsample only gets near maxSize, leaving a side between maxSize and twice maxSize,
        // so this exact scale finishes the job. It is capped at 1 so a smaller picture is never
        // enlarged; a 1500 pixel side with maxSize 1000 gives 0.667.
        float scale = Math.min(1f, maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f)
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        // The original file is overwritten with the reduced picture.
        return save(bitmap, file, quality);
    }

    /**
     * Turns a picture taken upright by a quarter, so that it is wider than high.
     *
     * @return false when the file can't be read or written
     */
    public static boolean displayHorizontally(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null)
            return false;
        // A picture already at least as wide as high is left untouched and counts as success.
        if (bitmap.getHeight() <= bitmap.getWidth())
            return true;
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // Rotating through the matrix swaps width and height, so the new bitmap is wider than
        // high.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return save(bitmap, new File(path), 90);
    }

    /**
     * @return the power of two by which to divide the picture so that it still covers the size
     *         asked; 1 when no size is known yet (0)
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0)
            return inSampleSize;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // Both halved sides must stay at or above the request. For 4000 by 3000 and 1000 by 750
        // asked, 2 passes (750 and 1000), 4 does not (375), so 4 is returned and the decode is
        // 1000 by 750.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth)
            inSampleSize *= 2;
        return inSampleSize;
    }

    /**
     * Overwrites the file with the bitmap as JPEG. The stream is closed even when compress throws,
     * and IO failures are logged and reported as false.
     */
    private static boolean save(Bitmap bitmap, File file, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            DebugLog.e(TAG, "save", e);
            return false;
        }
    }
}
