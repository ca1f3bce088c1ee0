/*
 * Checks FileUtils and FileUriUtils.FileType under Robolectric, with a shadowed media scanner and
 * the shadow content resolver. The gallery tests write a file into the save folder and call
 * saveToGallery. They then inspect the resolver's recorded insert, the reported success and path
 * values, and the scanned paths, while a registered failing stream forces one copy to fail. The
 * remaining tests cover deleting a "BreakChar"-joined list, formatting sizes and classifying names
 * and paths. The scanner's static path list is shared by all tests, so every test that reads it
 * clears it first.
 */
package com.mt.downloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.mt.downloader.InsApplication;
import com.mt.downloader.utils.FileUriUtils.FileType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileUtilsTest.CompletingScanner.class)
public class FileUtilsTest {

    /** Stands in for the host's media scanner: records each path and reports it scanned. */
    @Implements(MediaScannerConnection.class)
    public static class CompletingScanner {
        static final List<String> scanned = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                scanned.add(path);
                // BaseFileUtils.notifyFileDeleted passes no callback, so deletions are only
                // recorded. When a callback is given, it runs before scanFile returns, with a file
                // Uri for the path.
                if (callback != null) {
                    callback.onScanCompleted(path, Uri.fromFile(new File(path)));
                }
            }
        }
    }

    private final Context app = InsApplication.getInsApplication();

    @Test
    public void saveToGalleryInsertsCopiesAndReports() throws Exception {
        CompletingScanner.scanned.clear();
        // As DownloadFileUtilsTest shows, without legacy storage this is the app's own DCIM/LoTake
        // folder, which getSaveDirectory creates, so the write can succeed.
        File file = new File(DownloadFileUtils.getSaveDirectory(), "IMG_1.jpg");
        Files.write(file.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        List<Object> reported = new ArrayList<>();

        FileUtils.saveToGallery(app, file, recorder(reported));

        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        ContentValues values = insert.getContentValues();
        assertEquals("IMG_1.jpg", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(Environment.DIRECTORY_DCIM + "/LoTake/", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // The copy's path comes back from the media store; the original is deleted.
        assertFalse(file.exists());
        // The listener reports success first and the path second, so index 1 holds the copy's
        // path. That copy must carry the original bytes and be the only path scanned.
        String copy = (String) reported.get(1);
        assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(copy).toPath()), StandardCharsets.UTF_8));
        assertEquals(List.of(copy), CompletingScanner.scanned);
        assertEquals(true, reported.get(0));
    }

    @Test
    public void saveToGalleryWithAFailedCopyOrWithoutListener() throws Exception {
        CompletingScanner.scanned.clear();
        File file = new File(DownloadFileUtils.getSaveDirectory(), "IMG_2.jpg");
        Files.write(file.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        // The media store's first entry fails on write: the original stays and the entry goes.
        Uri entry = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        // The test relies on the shadow resolver giving the first inserted row the id 1, so this
        // stream receives the first copy and throws on its first byte.
        shadowOf(app.getContentResolver()).registerOutputStream(entry, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        });
        List<Object> reported = new ArrayList<>();
        FileUtils.saveToGallery(app, file, recorder(reported));
        assertEquals(List.of(false, file.getPath()), reported);
        assertTrue(file.exists());
        assertEquals(List.of(entry), shadowOf(app.getContentResolver()).getDeletedUris());
        assertTrue(CompletingScanner.scanned.isEmpty());

        // The second save gets a new row without the failing stream, so it succeeds, and a null
        // listener must be accepted.
        FileUtils.saveToGallery(app, file, null);
        assertFalse(file.exists());
        // The scanned path is the copy, whose bytes must equal the original's.
        assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(CompletingScanner.scanned.get(0)).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Flattens each status call into the list as success then path, ignoring the exception;
     * progress and fake-download calls are dropped, so the list shows only outcomes.
     */
    static DownloadFileUtils.DownloadListener recorder(List<Object> reported) {
        return new DownloadFileUtils.DownloadListener() {
            @Override
            public void onDownloadStatus(boolean success, String path, Exception e) {
                reported.add(success);
                reported.add(path);
            }

            @Override
            public void onDownloadProgress(int progress) {
            }

            @Override
            public void onFakeDownload() {
            }
        };
    }

    @Test
    public void deleteFilesDeletesAndReportsOnlyExistingFiles() throws Exception {
        CompletingScanner.scanned.clear();
        File a = new File(app.getCacheDir(), "a.jpg");
        File b = new File(app.getCacheDir(), "b.mp4");
        Files.write(a.toPath(), new byte[]{1});
        Files.write(b.toPath(), new byte[]{2});
        String missing = new File(app.getCacheDir(), "gone.jpg").getPath();

        // The middle path never existed: the test expects it to be skipped silently, with only the
        // two real files deleted and scanned, in list order.
        FileUtils.deleteFiles(a.getPath() + "BreakChar" + missing + "BreakChar" + b.getPath());

        assertFalse(a.exists());
        assertFalse(b.exists());
        assertEquals(List.of(a.getPath(), b.getPath()), CompletingScanner.scanned);
    }

    @Test
    public void formatFileSizePicksTheLargestUnit() {
        // Below 1024 the size prints as whole bytes; from 1024 up it prints the largest fitting
        // unit with one decimal, so 1536 / 1024 = 1.5 gives "1.5K" and 3 * 1024^3 gives "3.0G".
        assertEquals("0B", FileUtils.formatFileSize(0));
        assertEquals("512B", FileUtils.formatFileSize(512));
        assertEquals("1.5K", FileUtils.formatFileSize(1536));
        assertEquals("5.0M", FileUtils.formatFileSize(5L * 1024 * 1024));
        assertEquals("3.0G", FileUtils.formatFileSize(3L * 1024 * 1024 * 1024));
    }

    @Test
    public void classifyNamesAndPaths() throws Exception {
        // A name that holds both .jpg and .mp4 is expected to be JPG, so the match is not by the
        // final extension alone. A video link with no extension is expected to be MP4, and an
        // empty name plain text.
        assertEquals(FileType.IMA_JPG, FileType.fromFileName("a.jpg.mp4"));
        assertEquals(FileType.VI_MP4, FileType.fromFileName("https://v.xiaohongshu.com/x"));
        assertEquals(FileType.OTHER_TEXT, FileType.fromFileName(""));
        // matchType is expected to let a known extension win over the category, as with a GIF
        // under category 2. It compares extensions without regard to case, falls back to the
        // category's default type when there is no extension, and accepts null for an unknown
        // category.
        assertEquals(FileType.IMA_GIF, FileType.matchType(2, "x.GIF"));
        assertEquals(FileType.VI_MP4, FileType.matchType(2, "noext"));
        assertEquals(FileType.IMA_JPG, FileType.matchType(1, "noext"));
        assertEquals(FileType.OTHER_TEXT, FileType.matchType(9, null));
        assertTrue(FileType.isType("a.webp", 1));
        assertFalse(FileType.isType("a.mp4", 1));
        assertTrue(FileType.isSupportedCategory(2));
        assertFalse(FileType.isSupportedCategory(4));

        File file = new File(app.getCacheDir(), "c.txt");
        Files.write(file.toPath(), new byte[]{3});
        // fromPath is expected to tell apart http links, content URIs, existing files and existing
        // folders, the last of which gives DEFAULT.
        assertEquals(FileUtils.SourceType.HTTP, FileUtils.SourceType.fromPath("https://a.test/1.jpg"));
        assertEquals(FileUtils.SourceType.URI, FileUtils.SourceType.fromPath("content://media/1"));
        assertEquals(FileUtils.SourceType.FILE, FileUtils.SourceType.fromPath(file.getPath()));
        assertEquals(FileUtils.SourceType.DEFAULT, FileUtils.SourceType.fromPath(app.getCacheDir().getPath()));
    }
}
