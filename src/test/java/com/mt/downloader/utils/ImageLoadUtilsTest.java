/*
 * Exercises ImageLoadUtils with real Glide loads inside Robolectric. Small images are written with
 * ImageIO to the activity's cache folder and loaded into an ImageView or a recording target, and
 * the main looper is pumped until a result arrives. The checks cover bitmap and GIF decoding, the
 * error drawable, which decoder a file name selects, loads that must do nothing, and pausing of
 * the activity's request manager.
 */
package com.mt.downloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadUtilsTest {
    /**
     * setup() drives the activity through create, start and resume, so Glide's requests bound to
     * its lifecycle run.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Records what Glide hands to a callback target. */
    static class RecordingTarget extends CustomTarget<Object> {
        Object resource;
        boolean failed;

        RecordingTarget() {
            // A fixed 50x50 size means Glide never waits for a view to be measured.
            super(50, 50);
        }

        @Override
        public void onResourceReady(Object resource, Transition<? super Object> transition) {
            this.resource = resource;
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            failed = true;
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
        }
    }

    private String image(String name, String format) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        // Every image is 40x30, and the format argument sets the encoded bytes regardless of the
        // name's extension, which gifIsCheckedBeforeWebp relies on.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), format, file);
        return file.getPath();
    }

    private ImageView view() {
        ImageView view = new ImageView(activity);
        // The view is never attached, so it is never laid out; fixed layout params give Glide a
        // size to load at.
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        return view;
    }

    /** Lets Glide's threads finish and its results reach the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about five seconds, and each round runs the main
        // thread's pending tasks, where Glide delivers results. A timeout returns silently and
        // leaves the assertions to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loadImageIntoShowsTheBitmap() throws Exception {
        ImageView view = view();
        ImageLoadUtils.loadImageInto(image("a.png", "png"), view);
        await(() -> view.getDrawable() != null);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void loadImageWithSizeShowsTheResourceOnError() throws Exception {
        ImageView view = view();
        int resource = android.R.drawable.ic_delete;
        ImageLoadUtils.loadImageWithSize(new File(activity.getCacheDir(), "missing.png").getPath(), view, resource);
        await(() -> view.getDrawable() != null);
        // getCreatedFromResId confirms that the shown drawable came from the error resource, since
        // the file does not exist.
        assertEquals(resource, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loadImageWithCallbackDeliversAGif() throws Exception {
        RecordingTarget target = new RecordingTarget();
        ImageLoadUtils.loadImageWithCallback(activity, image("b.gif", "gif"), target);
        await(() -> target.resource != null || target.failed);
        // A real GIF is expected to arrive as an animated GifDrawable, not as a static bitmap.
        assertTrue(target.resource instanceof GifDrawable);
    }

    @Test
    public void gifIsCheckedBeforeWebp() throws Exception {
        // PNG bytes: the GIF request fails, the WebP request decodes them.
        RecordingTarget webp = new RecordingTarget();
        ImageLoadUtils.loadImageWithCallback(activity, image("c.webp", "png"), webp);
        RecordingTarget gif = new RecordingTarget();
        // This name ends in .webp but also contains .gif, and only its request failing shows that
        // the GIF check ran first.
        ImageLoadUtils.loadImageWithCallback(activity, image("c.gif.webp", "png"), gif);
        await(() -> webp.resource != null && gif.failed);
        assertTrue(webp.resource instanceof BitmapDrawable);
        assertTrue(gif.failed);
    }

    @Test
    public void invalidContextAndEmptyPathLoadNothing() throws Exception {
        ImageView view = view();
        ImageLoadUtils.loadImageInto("", view);
        RecordingTarget target = new RecordingTarget();
        // Finishing makes the activity count as invalid before the callback load is attempted.
        activity.finish();
        ImageLoadUtils.loadImageWithCallback(activity, image("d.png", "png"), target);
        // Waits the full five seconds so that any load started in error would have time to show.
        // failed staying false means that no request ran at all.
        await(() -> false);
        assertNull(view.getDrawable());
        assertNull(target.resource);
        assertFalse(target.failed);
    }

    @Test
    public void pauseAndResumeRequests() {
        // Glide.with(activity) returns the same request manager for the activity, so isPaused
        // reflects the utility's calls.
        ImageLoadUtils.pauseImageRequests(activity);
        assertTrue(Glide.with(activity).isPaused());
        ImageLoadUtils.resumeImageRequests(activity);
        assertFalse(Glide.with(activity).isPaused());
    }
}
