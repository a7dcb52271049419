/*
 * Checks XnUtils' file helpers, external storage reporting and picture helpers under Robolectric,
 * on a screen of 320x480 pixels. Each picture test writes a blank PNG of a chosen size into a
 * temporary folder and runs a helper on its path. It then reads the result's size and format back
 * from the encoded bytes.
 */
package org.cocos2dx.xn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

import net.ixvetec.AppActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * At mdpi one dp is one pixel, so the qualifiers give a 320x480 pixel screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class XnUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String dir;

    @Before
    public void startApp() {
        // AppActivity's start runs XnUtils.init, which caches the 320x480 screen.
        Robolectric.buildActivity(AppActivity.class).setup();
        dir = folder.getRoot().getAbsolutePath();
    }

    private String writeImage(int width, int height) throws Exception {
        return TestImages.write(folder, width, height);
    }

    private static boolean isJpeg(byte[] image) {
        // JPEG data starts with the bytes FF D8.
        return (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
    }

    private static boolean isPng(byte[] image) {
        // PNG data starts with 0x89 followed by the letters PNG.
        return (image[0] & 0xff) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
    }

    @Test
    public void writeFileThenReadFileGivesTheBytesBack() {
        byte[] content = {1, 2, 3, 4};

        // The saves/slot folders do not exist yet, so writeFile has to create the missing
        // directories.
        assertTrue(XnUtils.writeFile(dir + "/saves/slot", "a.bin", content));

        assertArrayEquals(content, XnUtils.readFile(dir + "/saves/slot/a.bin"));
    }

    @Test
    public void fileRules() {
        // Relative paths and null are refused, an existing directory counts as success, and
        // missing parents are created.
        assertFalse(XnUtils.createDirectory("relative/dir"));
        assertFalse(XnUtils.createDirectory(null));
        assertTrue(XnUtils.createDirectory(dir));
        assertTrue(XnUtils.createDirectory(dir + "/a/b/c"));
        assertTrue(new File(dir + "/a/b/c").isDirectory());
        assertFalse(XnUtils.createFile("relative", "x.txt"));

        XnUtils.writeFile(dir, "x.txt", new byte[] {1, 2, 3});
        // createFile on a file that already exists returns true and leaves its content as it was.
        assertTrue(XnUtils.createFile(dir, "x.txt"));
        assertArrayEquals(new byte[] {1, 2, 3}, XnUtils.readFile(dir + "/x.txt"));

        // A second writeFile replaces the content instead of appending to it.
        XnUtils.writeFile(dir, "x.txt", new byte[] {9});
        assertArrayEquals(new byte[] {9}, XnUtils.readFile(dir + "/x.txt"));

        assertNull(XnUtils.readFile(dir + "/missing.txt"));
    }

    @Test
    public void storageStateAndDirectories() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted gives both bits, read-only gives just the read bit, and removed gives none. Of
        // these three states, only removed gives a null directory.
        assertEquals(XnUtils.STORAGE_STATE_READ | XnUtils.STORAGE_STATE_WRITE, XnUtils.getExternalStorageState());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), XnUtils.getExternalStorageDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertEquals(XnUtils.STORAGE_STATE_READ, XnUtils.getExternalStorageState());
        assertNotNull(XnUtils.getExternalStorageDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(XnUtils.STORAGE_STATE_NULL, XnUtils.getExternalStorageState());
        assertNull(XnUtils.getExternalStorageDirectory());

        // The custom directory name is the package name with a leading dot.
        assertEquals(".net.ixvetec", XnUtils.getCustomDirectory());
    }

    @Test
    public void compressPictureSizeShrinksToFitTheScreen() throws Exception {
        byte[] jpeg = XnUtils.compressPictureSize(writeImage(2000, 1000));

        assertTrue(isJpeg(jpeg));
        // 2000x1000 into 480x320: 1/min(320/1000, 480/2000) rounds up to a sample size of 8.
        assertArrayEquals(new int[] {250, 125}, TestImages.size(jpeg));
        assertNull(XnUtils.compressPictureSize(""));
    }

    @Test
    public void zoomImageFitsTheScreen() throws Exception {
        Bitmap bitmap = XnUtils.zoomImage(writeImage(1000, 1800));

        // 250x450 is a quarter of each side of 1000x1800 and fits the 320x480 screen.
        assertEquals(250, bitmap.getWidth());
        assertEquals(450, bitmap.getHeight());
        assertNull(XnUtils.zoomImage(null));
    }

    /**
     * On a screen this large the result must still fit 1280x720.
     */
    @Test
    @Config(qualifiers = "w2560dp-h1600dp-mdpi")
    public void zoomImageOnALargeScreenFits1280x720() throws Exception {
        Bitmap bitmap = XnUtils.zoomImage(writeImage(2600, 1500));

        // 650x375 is again a quarter of each side of 2600x1500.
        assertEquals(650, bitmap.getWidth());
        assertEquals(375, bitmap.getHeight());
    }

    @Test
    public void thumbWithImageFitsItsLongSideToThumbMax() throws Exception {
        String image = writeImage(1600, 800);

        // A limit of 0 gives the default long side of 400, so 1600x800 becomes 400x200.
        byte[] thumb = XnUtils.thumbWithImage(image, 0);
        assertTrue(isJpeg(thumb));
        assertArrayEquals(new int[] {400, 200}, TestImages.size(thumb));
        // A limit of 300 gives 200x100, an eighth of each side, not 300x150.
        assertArrayEquals(new int[] {200, 100}, TestImages.size(XnUtils.thumbWithImage(image, 300)));
        // A picture already within the limit keeps its size.
        assertArrayEquals(new int[] {300, 200}, TestImages.size(XnUtils.thumbWithImage(writeImage(300, 200), 400)));
        assertNull(XnUtils.thumbWithImage("", 400));
    }

    @Test
    public void png2BytesGivesTheFormatAskedFor() throws Exception {
        String image = writeImage(200, 100);

        // true asks for JPEG; false gives PNG at the full 200x100 size.
        assertTrue(isJpeg(XnUtils.png2Bytes(image, true, 80)));
        byte[] png = XnUtils.png2Bytes(image, false, 80);
        assertTrue(isPng(png));
        assertArrayEquals(new int[] {200, 100}, TestImages.size(png));
        assertNull(XnUtils.png2Bytes((String) null, true, 80));

        Bitmap kept = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The last argument decides whether the passed bitmap is recycled after encoding.
        assertTrue(isPng(XnUtils.png2Bytes(kept, false, 80, false)));
        assertFalse(kept.isRecycled());
        assertTrue(isJpeg(XnUtils.png2Bytes(kept, true, 80, true)));
        assertTrue(kept.isRecycled());
        assertNull(XnUtils.png2Bytes((Bitmap) null, true, 80, true));
    }
}
