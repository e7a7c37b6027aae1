/*
 * Moves whole files through memory. readBytes loads a stream fully and closes it, and writeBytes
 * writes a byte array and closes its stream. The public helpers combine these with Base64, MD5,
 * the asset manager or Java serialization. Every helper catches its own failures, logs them
 * through DebugLog, and returns null or false instead of throwing. Files are read entirely into a
 * byte array, so memory use grows with the file size.
 */
package net.elrivan.android.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers: Base64 transfer, checksum, asset copy and object storage.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * @return the file's content in Base64 (android.util.Base64 flags), or null when it can't be read
     */
    public static String fileToBase64(File file, int flags) {
        try {
            // readBytes closes the FileInputStream. A missing file raises FileNotFoundException,
            // an IOException, and gives null.
            return Base64.encodeToString(readBytes(new FileInputStream(file)), flags);
        } catch (IOException e) {
            DebugLog.e(TAG, "fileToBase64", e);
            return null;
        }
    }

    /**
     * Writes the decoded Base64 text into the file, replacing its content.
     */
    public static boolean base64ToFile(File file, String base64, int flags) {
        try {
            // Arguments are evaluated left to right, so the text is decoded before the stream
            // opens and truncates the file; malformed Base64 leaves the existing file as it was.
            writeBytes(Base64.decode(base64, flags), new FileOutputStream(file));
            return true;
        } catch (IOException e) {
            DebugLog.e(TAG, "base64ToFile", e);
        } catch (IllegalArgumentException e) {
            DebugLog.e(TAG, "base64ToFile", e);
        }
        return false;
    }

    /**
     * The checksum exchanged with the servers: MD5 of the file's bytes, in lowercase hex (32
     * characters).
     *
     * @return the checksum, or null when the file can't be read
     */
    public static String checkSum(File file) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(readBytes(new FileInputStream(file)));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (IOException e) {
            DebugLog.e(TAG, "checkSum", e);
        } catch (NoSuchAlgorithmException e) {
            DebugLog.e(TAG, "checkSum", e);
        }
        return null;
    }

    /**
     * Copies an asset into the app's external files folder, under the same name.
     *
     * @return the copy's absolute path, or null on failure
     */
    public static String copyFileFromAssetsToExternalStorage(Context context, String assetName) {
        // An existing file with the same name in that folder is overwritten.
        File file = new File(context.getExternalFilesDir(null), assetName);
        try {
            // The asset is loaded fully and closed before the copy is written; writeBytes then
            // closes the output.
            writeBytes(readBytes(context.getAssets().open(assetName)), new FileOutputStream(file));
            return file.getAbsolutePath();
        } catch (IOException e) {
            DebugLog.e(TAG, "copyFileFromAssetsToExternalStorage", e);
            return null;
        }
    }

    /**
     * @return the object serialized in the app's private file, or null on failure
     */
    public static Object getObjectFromFile(Context context, String fileName) {
        try {
            // The broad catch turns a missing file, an unknown class or a corrupt stream alike
            // into null, so callers cannot tell absence from damage.
            ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getObjectFromFile", e);
            return null;
        }
    }

    /**
     * Serializes the object into the app's private file.
     *
     * @return false when the object or the file can't be written
     */
    public static boolean saveObjectInFile(Context context, String fileName, Object object) {
        try {
            // MODE_PRIVATE replaces any previous content. The object and everything it references
            // must be Serializable; otherwise NotSerializableException, an IOException, gives
            // false.
            ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            try {
                out.writeObject(object);
                return true;
            } finally {
                out.close();
            }
        } catch (IOException e) {
            DebugLog.e(TAG, "saveObjectInFile", e);
            return false;
        }
    }

    /**
     * Copies in 8 KiB chunks until read returns -1. The stream is closed even on failure, so
     * callers hand it over and must not reuse it.
     */
    private static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Closes the stream even when write fails; the caller passes ownership of it.
     */
    private static void writeBytes(byte[] bytes, OutputStream out) throws IOException {
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
