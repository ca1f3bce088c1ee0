/*
 * Checks DownloadFileUtils under Robolectric: file naming by content type, the save folder with
 * and without scoped storage, and image size and scale against the emulated screen. The images are
 * real PNG files written with ImageIO, so the code under test reads actual encoded bytes. The
 * save-path tests rely on Robolectric giving each test fresh preferences, since one of them
 * asserts the default before setting save_path.
 */
package com.mt.downloader.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.mt.downloader.InsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import prefs.PrefsManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileUtilsTest {

    static File writePng(File file, int width, int height) throws Exception {
        // mkdirs creates any missing parent folders; the image is all black, because only its size
        // matters.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void buildFileNamePrefixesByCategory() {
        assertEquals("IMG_abc.jpg", DownloadFileUtils.buildFileName("abc", 1, ".jpg"));
        assertEquals("VIDEO_abc.mp4", DownloadFileUtils.buildFileName("abc", 2, ".mp4"));
        // The text type 4 is expected to get no file name at all.
        assertNull(DownloadFileUtils.buildFileName("abc", 4, ".txt"));
    }

    @Test
    public void saveDirectoryUnderScopedStorageIsTheAppsOwn() {
        // The chosen path is set first to show that scoped storage ignores it in favour of the
        // app's own DCIM/LoTake folder. That folder, and the public one, must exist once the
        // getters return.
        PrefsManager.getInstance().getPrefs().edit().putString("save_path", "/chosen").commit();
        File appDir = new File(InsApplication.getInsApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM), "LoTake");
        File publicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "LoTake");

        assertEquals(appDir.getAbsolutePath(), DownloadFileUtils.getSaveDirectory());
        assertTrue(appDir.isDirectory());
        assertEquals(publicDir.getAbsolutePath(), DownloadFileUtils.getPublicSaveDirectory());
        assertTrue(publicDir.isDirectory());
    }

    @Test
    public void savePathPreferenceWinsWithoutScopedStorage() {
        // Legacy storage turns scoped storage off, so the public folder is the default until
        // save_path is set; after that, both getters return the chosen path.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File publicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "LoTake");
        assertEquals(publicDir.getAbsolutePath(), DownloadFileUtils.getSaveDirectory());

        PrefsManager.getInstance().getPrefs().edit().putString("save_path", "/chosen").commit();
        assertEquals("/chosen", DownloadFileUtils.getSaveDirectory());
        assertEquals("/chosen", DownloadFileUtils.getPublicSaveDirectory());
    }

    @Test
    public void imageSizeAndScaleRatioAgainstTheScreen() throws Exception {
        // Robolectric's default screen is 320 x 470 pixels.
        File dir = InsApplication.getInsApplication().getCacheDir();
        String half = writePng(new File(dir, "half.png"), 160, 100).getPath();
        assertArrayEquals(new int[]{160, 100}, DownloadFileUtils.getImageSize(half));
        // The expected ratios match the smaller of 320 over the width and 470 over the height:
        // 160x100 gives min(2, 4.7) = 2, 640x940 gives 0.5, and 160x470 gives min(2, 1) = 1.
        assertEquals(2f, DownloadFileUtils.getScaleRatio(half), 0f);
        assertEquals(0.5f, DownloadFileUtils.getScaleRatio(writePng(new File(dir, "wide.png"), 640, 940).getPath()), 0f);
        assertEquals(1f, DownloadFileUtils.getScaleRatio(writePng(new File(dir, "tall.png"), 160, 470).getPath()), 0f);
        // An empty path, which names no readable image, is expected to yield 2 rather than fail.
        assertEquals(2f, DownloadFileUtils.getScaleRatio(""), 0f);
    }
}
