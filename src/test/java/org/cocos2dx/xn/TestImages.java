package org.cocos2dx.xn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.rules.TemporaryFolder;

/** Writes the pictures that the tests hand to the picture helpers, and reads back sizes. */
public final class TestImages {

    public static String write(TemporaryFolder folder, int width, int height) throws IOException {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The width and height of encoded image bytes. */
    public static int[] size(byte[] image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        return new int[] {options.outWidth, options.outHeight};
    }
}
