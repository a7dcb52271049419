/*
 * Static helpers for file I/O, external-storage checks, and bitmap downsampling and encoding. init
 * must run first, because it stores the activity and screen size in static fields that
 * getCustomDirectory, compressPictureSize, zoomImage and png2Bytes(String, ...) read. The picture
 * methods share a two-pass decode: a bounds-only decode fills outWidth and outHeight,
 * caculateInSampleSize picks a power-of-two inSampleSize, and a second decode loads the reduced
 * bitmap. That bitmap is then either returned or encoded to JPEG or PNG bytes.
 */
package org.cocos2dx.xn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class XnUtils {

    private static final int THUMB_IMAGE_MAX = 400;

    private static final int ZOOM_IMAGE_WIDTH = 1280;
    private static final int ZOOM_IMAGE_HEIGHT = 720;

    private static final String TAG = "XnUtils";
    /**
     * Set by init and null until init runs.
     */
    private static Activity mContext = null;

    /**
     * Screen size in pixels when init ran; it stays 0 before that, and compressPictureSize returns
     * null while either value is 0.
     */
    private static int mFrameWidth = 0;
    private static int mFrameHeight = 0;

    public static void init(Activity context) {

        mContext = context;

        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mFrameWidth = dm.widthPixels;
        mFrameHeight = dm.heightPixels;
    }

    /**
     * Returns false for a null or relative path and true if the directory already exists.
     * Otherwise it returns the result of creating the directory together with any missing parents.
     */
    public static boolean createDirectory(String path) {

        if (path == null) {
            return false;
        }

        File dir = new File(path);

        if (!dir.isAbsolute()) {
            return false;
        }

        if (dir.isDirectory()) {
            return true;
        }

        return dir.mkdirs();
    }

    public static boolean createFile(String path, String fileName) {

        // Creates the directory first. The boolean returned by createNewFile is not checked, so
        // only an IOException makes this return false.
        if (createDirectory(path) == false) {
            return false;
        }

        String fullName = path + File.separator + fileName;
        File file = new File(fullName);

        if (file.isFile()) {
            return true;
        }

        boolean result = true;
        try {
            file.createNewFile();
        } catch (IOException e) {
            result = false;
            Log.e(TAG, "Failed to create file, name = " + fileName);
        }

        return result;
    }

    /**
     * Returns null when the file is missing or reading throws. The buffer is sized from
     * available() and filled by one read call.
     */
    public static byte[] readFile(String fullPath) {

        byte[] buffer = null;

        File file = new File(fullPath);

        if (file.exists() == false) {
            return buffer;
        }

        try (FileInputStream fin = new FileInputStream(fullPath)) {
            int length = fin.available();

            buffer = new byte[length];
            fin.read(buffer);
        } catch (IOException e) {
            buffer = null;
            Log.e(TAG, "Failed to read file, path = " + fullPath);
        }

        return buffer;
    }

    public static boolean writeFile(String path, String fileName, byte[] content) {

        // createFile runs first so the directory exists. The stream opens without append, so any
        // existing content is replaced.
        if (createFile(path, fileName) == false) {
            return false;
        }

        boolean result = true;
        String fullPath = path + File.separator + fileName;
        try (FileOutputStream fout = new FileOutputStream(fullPath)) {
            fout.write(content);
        } catch (IOException e) {
            result = false;
            Log.e(TAG, "Failed to write file, name = " + fileName);
        }

        return result;
    }

    /**
     * Bit flags: a writable mount reports READ | WRITE, which is 3.
     */
    public static final int STORAGE_STATE_NULL  = 0;
    public static final int STORAGE_STATE_READ  = 1;
    public static final int STORAGE_STATE_WRITE = 2;

    public static int getExternalStorageState() {

        String externalStorageState = Environment.getExternalStorageState();

        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            return STORAGE_STATE_READ | STORAGE_STATE_WRITE;
        } else if (externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return STORAGE_STATE_READ;
        } else {
            return STORAGE_STATE_NULL;
        }
    }

    public static String getExternalStorageDirectory() {

        // Null unless storage is mounted, either read-only or writable.
        if (getExternalStorageState() == STORAGE_STATE_NULL) {
            return null;
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getCustomDirectory() {

        // The package name with a leading dot, e.g. package a.b gives ".a.b". It needs init to
        // have set mContext.
        String dir = mContext.getPackageName();
        if (dir != null) {
            dir = "." + dir;
        }

        return dir;
    }

    //
    // Pictrue compression
    //
    public static byte[] compressPictureSize(String fullPath) {

        // Downsamples toward the screen size and encodes as JPEG at quality 60. Returns null for
        // an empty path, when init has not set the frame size, or when decoding or encoding fails.
        if (fullPath == null || fullPath.equals("")) {
            return null;
        }

        if (mFrameWidth <= 0 || mFrameHeight <= 0) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode: no pixels are loaded, and only outWidth and outHeight are filled in.
        Bitmap bitmap = BitmapFactory.decodeFile(fullPath, options);

        caculateInSampleSize(options, mFrameWidth, mFrameHeight);

        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(fullPath, options);

        byte[] result = null;
        if (bitmap != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            if (success) {
                result = os.toByteArray();
            }
        }

        return result;
    }

    /**
     * Compares short side to short side and long side to long side, so portrait and landscape are
     * treated alike. If the target covers the source on both sides, the sample size is 1.
     * Otherwise the smaller of the two ratios sets the reduction, which is rounded up and then
     * raised to a power of two.
     */
    private static void caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Avoid landscape and portrait orientation
        int oriMinLength, oriMaxLength;
        if (options.outWidth < options.outHeight) {
            oriMinLength = options.outWidth;
            oriMaxLength = options.outHeight;
        } else {
            oriMinLength = options.outHeight;
            oriMaxLength = options.outWidth;
        }

        int dstMinLength, dstMaxLength;
        if (reqWidth < reqHeight) {
            dstMinLength = reqWidth;
            dstMaxLength = reqHeight;
        } else {
            dstMinLength = reqHeight;
            dstMaxLength = reqWidth;
        }

        if (dstMinLength >= oriMinLength && dstMaxLength >= oriMaxLength) {
            options.inSampleSize = 1;
            return;
        }

        // For example, a 4000x3000 source with a 1920x1080 target gives ratios 1080/3000 = 0.36
        // and 1920/4000 = 0.48. The scale is 0.36, and ceil(1/0.36) = 3.
        float widthScale = ((float) dstMinLength) / oriMinLength;
        float heightScale = ((float) dstMaxLength) / oriMaxLength;
        float scale = Math.min(widthScale, heightScale);

        int sampleSize = (int) Math.ceil(1 / scale);
        // Rounds up to the next power of two by spreading the highest set bit rightward. For
        // example, 3 - 1 = 2 (binary 10) becomes 11 = 3, and adding 1 gives 4. The first decrement
        // keeps exact powers unchanged, e.g. 2 stays 2.
        sampleSize--;
        sampleSize |= sampleSize >>> 16;
        sampleSize |= sampleSize >>> 8;
        sampleSize |= sampleSize >>> 4;
        sampleSize |= sampleSize >>> 2;
        sampleSize |= sampleSize >>> 1;
        sampleSize += 1;
        options.inSampleSize = sampleSize;
    }

    /**
     * Returns the downsampled Bitmap itself rather than bytes; it is null for an empty path or a
     * failed decode.
     */
    public static Bitmap zoomImage(String fullPath) {

        if (fullPath == null || fullPath.equals("")) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(fullPath, options);

        // Targets the screen size when the screen has fewer pixels than 1280x720; otherwise the
        // target is capped at 1280x720.
        if (mFrameWidth * mFrameHeight < ZOOM_IMAGE_WIDTH * ZOOM_IMAGE_HEIGHT) {
            caculateInSampleSize(options, mFrameWidth, mFrameHeight);
        } else {
            caculateInSampleSize(options, ZOOM_IMAGE_WIDTH, ZOOM_IMAGE_HEIGHT);
        }

        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(fullPath, options);

        return bitmap;
    }

    //
    // Pictrue thumbnail
    //
    public static byte[] thumbWithImage(String fullPath, int thumbMax) {

        if (fullPath == null || fullPath.equals("")) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(fullPath, options);

        // Avoid landscape and portrait orientation
        int reqWidth = Math.max(options.outWidth, options.outHeight);
        int reqHeight = Math.min(options.outWidth, options.outHeight);

        // A non-positive thumbMax falls back to 400. Only when the long side exceeds it is the
        // short side scaled in proportion and a sample size chosen. For example, 1600x1200 with a
        // limit of 400 becomes 400x300 and sample size 4. Smaller images decode at full size.
        thumbMax = (thumbMax > 0 ? thumbMax : THUMB_IMAGE_MAX);
        if (thumbMax < reqWidth) {
            reqHeight = (thumbMax * reqHeight) / reqWidth;
            reqWidth = thumbMax;
            caculateInSampleSize(options, reqWidth, reqHeight);
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(fullPath, options);

        // Encodes as JPEG at quality 60 and recycles the decoded bitmap.
        return png2Bytes(bitmap, true, 60, true);
    }

    /**
     * Downsamples toward the screen size recorded by init and lets the caller choose the format
     * and the JPEG quality.
     */
    public static byte[] png2Bytes(String fullPath, boolean useJpg, int quality) {
        if (fullPath == null || fullPath.equals("")) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fullPath, options);

        caculateInSampleSize(options, mFrameWidth, mFrameHeight);

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(fullPath, options);

        return png2Bytes(bitmap, useJpg, quality, true);
    }

    /**
     * JPEG uses the given quality. PNG ignores quality and is always written at 100. Null input,
     * or a failed compress, gives null.
     */
    public static byte[] png2Bytes(Bitmap bitmap, boolean useJpg, int quality, boolean needRecycle) {

        if (bitmap == null) {
            return null;
        }

        byte[] result = null;
        if (useJpg) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            if (success) {
                result = os.toByteArray();
            }
        } else {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            if (success) {
                result = os.toByteArray();
            }
        }

       // After recycling, the caller must not touch the bitmap again, so pass false when it is
       // still needed.
       if (needRecycle) {
           bitmap.recycle();
       }

       return result;
    }
}
