/*
 * Robolectric tests check how ShareUtils and FileUriUtils share downloads. Files written to
 * DownloadFileUtils' save directories become FileProvider content URIs, which are put into
 * ACTION_SEND or ACTION_SEND_MULTIPLE intents and started for a result through a "Share with"
 * chooser. shareToApp either starts an app deep link, offers an install dialog or shows a toast.
 * Results are read back through Robolectric shadows of the test activity and of the application
 * from InsApplication.getInsApplication(). Every test needs the @Before step to run before any URI
 * is built.
 */
package com.mt.downloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.mt.downloader.InsApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import source.SourceApp;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets its own activity
     * and its own queue of started intents.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void clearFileProviderRoots() throws Exception {
        // FileProvider keeps its roots in a static cache, but Robolectric gives each test new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection is the only way to reach it. A root cached by an
        // earlier test could map paths against folders that no longer exist.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Writes a one-byte file so the share helpers find a real file on disk. Only the file's
     * existence and name matter to them.
     */
    private File download(String name) throws Exception {
        File file = new File(DownloadFileUtils.getSaveDirectory(), name);
        Files.write(file.toPath(), new byte[]{1});
        return file;
    }

    /**
     * Takes the next activity started for a result and checks its request code, chooser action and
     * title, then returns the wrapped share intent. Robolectric returns null when nothing was
     * started, so a missing share fails here with a NullPointerException.
     */
    private Intent sharedIntent(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Intent chooser = started.intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void contentUrisComeFromTheFileProvider() throws Exception {
        // As on a device, the public DCIM folder sits in external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // A file in the private save directory maps to the app_dcim root. A file in the public
        // save directory maps to the external root and keeps its relative path, even though that
        // file is never written.
        File file = download("IMG_1.jpg");
        assertEquals(Uri.parse("content://com.lotake.downloader.fileProvider/app_dcim/IMG_1.jpg"),
                FileUriUtils.getFileUri(file.getPath()));

        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File publicFile = new File(DownloadFileUtils.getPublicSaveDirectory(), "VIDEO_2.mp4");
        assertEquals(Uri.parse("content://com.lotake.downloader.fileProvider/external/DCIM/LoTake/VIDEO_2.mp4"),
                ShareUtils.getShareUri(intent, publicFile));
        // The intent starts with only FLAG_ACTIVITY_NEW_TASK and must end with exactly the read
        // grant, so getShareUri replaces the flags rather than adding to them.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
    }

    @Test
    public void shareFileSendsTheStreamThroughAChooser() throws Exception {
        File file = download("IMG_1.jpg");
        ShareUtils.shareFile(activity, 7, file.getPath());

        Intent send = sharedIntent(7);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(FileUriUtils.getFileUri(file.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void shareFileOfMissingOrEmptyPath() {
        String missing = new File(DownloadFileUtils.getSaveDirectory(), "VIDEO_9.mp4").getPath();
        ShareUtils.shareFile(activity, 7, missing);
        Intent send = sharedIntent(7);
        assertEquals(missing, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("video/*", send.getType());

        // An empty path only shows a toast, and nothing is started for a result.
        ShareUtils.shareFile(activity, 7, "");
        assertEquals("path is null !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void shareFilesTypesByCategoryAndSkipsMissing() throws Exception {
        List<String> paths = new ArrayList<>(List.of(download("IMG_1.jpg").getPath(), download("IMG_2.png").getPath(),
                new File(DownloadFileUtils.getSaveDirectory(), "VIDEO_3.mp4").getPath()));
        ShareUtils.shareFiles(activity, 8, paths);
        Intent send = sharedIntent(8);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class).size());

        paths.add(download("VIDEO_4.mp4").getPath());
        ShareUtils.shareFiles(activity, 8, paths);
        assertEquals("*/*", sharedIntent(8).getType());
    }

    @Test
    public void shareToAppOpensTheUserInTheApp() {
        // The deep link is built from the fourth argument, "bob". The intent is started on the
        // application, not the activity, and targets SourceApp's package and activity name.
        assertTrue(ShareUtils.shareToApp(activity, SourceApp.INSTAGRAM.getValue(), "ignored", "bob"));

        Intent intent = shadowOf(InsApplication.getInsApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("instagram://user?username=bob"), intent.getData());
        assertEquals(new ComponentName(SourceApp.INSTAGRAM.getPackageName(), SourceApp.INSTAGRAM.getActivityName()),
                intent.getComponent());
        assertEquals("Opening Instagram…", ShadowToast.getTextOfLatestToast());

        // shareToApp returns false for an app value outside SourceApp, for SourceApp.INSTAGRAM
        // with an empty username, for SourceApp.LOFTER with both names empty, and for
        // SourceApp.COCOFUN even when a name is given.
        assertFalse(ShareUtils.shareToApp(activity, 99, "bob", "bob"));
        assertFalse(ShareUtils.shareToApp(activity, SourceApp.INSTAGRAM.getValue(), "bob", ""));
        assertFalse(ShareUtils.shareToApp(activity, SourceApp.LOFTER.getValue(), "", ""));
        assertFalse(ShareUtils.shareToApp(activity, SourceApp.COCOFUN.getValue(), "bob", ""));
    }

    @Test
    public void openAppPageStartsTheHomePageForResult() {
        // For SourceApp.LOFTER the third argument becomes the host of the deep link. Unlike the
        // case above, the intent is started on the activity, for a result.
        assertTrue(ShareUtils.shareToApp(activity, SourceApp.LOFTER.getValue(), "bob", null));

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("lofter://bob.lofter.com"), intent.getData());
        assertEquals(SourceApp.LOFTER.getPackageName(), intent.getComponent().getPackageName());
        assertEquals("Opening LOFTER…", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingAppOffersTheStoreAndMissingActivityTheUpdateTip() {
        // With activity checking on, nothing resolves because no package is installed. shareToApp
        // then shows the install dialog and still returns true.
        shadowOf(InsApplication.getInsApplication()).checkActivities(true);
        assertTrue(ShareUtils.shareToApp(activity, SourceApp.INSTAGRAM.getValue(), null, "bob"));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Instagram is not installed. Get it from the app store?", shadowOf(dialog).getTitle().toString());
        // Checking is turned off before the click so the store intent can start. Idling the main
        // looper lets any work queued by the click run before the started intent is read.
        shadowOf(InsApplication.getInsApplication()).checkActivities(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.instagram.android"),
                shadowOf(InsApplication.getInsApplication()).getNextStartedActivity().getData());

        // After a bare PackageInfo is installed and checking is turned back on, asking for
        // SourceApp.LOFTER ends in the update-tip toast instead of the store dialog.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = SourceApp.INSTAGRAM.getPackageName();
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        shadowOf(InsApplication.getInsApplication()).checkActivities(true);
        assertTrue(ShareUtils.shareToApp(activity, SourceApp.LOFTER.getValue(), "bob", null));
        assertEquals("Please install the latest version of LOFTER", ShadowToast.getTextOfLatestToast());
    }
}
