package com.belvivik.belvivik;

import static com.belvivik.belvivik.OutsideServers.waitFor;
import static com.belvivik.belvivik.WebcamGridTest.bitmapWidth;
import static com.belvivik.belvivik.WebcamGridTest.image;
import static com.belvivik.belvivik.WebcamGridTest.openGrid;
import static com.belvivik.belvivik.WebcamGridTest.tapSnackbarAction;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.belvivik.belvivik.activity.WebcamActivity;
import com.belvivik.belvivik.activity.WebcamManageActivity;
import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.model.Webcam;
import com.belvivik.belvivik.util.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

/** One webcam, as an image (zoom, refresh, share, delete, edit) or as a page. */
@RunWith(RobolectricTestRunner.class)
public class WebcamViewerTest {
    private static final String HOST = "http://webcams.example.net/";
    private final Application app = RuntimeEnvironment.getApplication();
    private OutsideServers servers;
    /**
     * Event time in milliseconds for touch, raised by 20 per event; each test runs on a new
     * instance, so it starts at 0.
     */
    private long time;

    @Before
    public void setUp() throws Exception {
        servers = new OutsideServers();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void imageZoomsRefreshesSharesEditsAndDeletes() throws Exception {
        servers.put("webcams.example.net/cams/beach.jpg", image("jpg", 64, 48));
        ActivityController<WebcamActivity> controller =
                Robolectric.buildActivity(WebcamActivity.class, tapCard(0, HOST + "cams/beach.jpg", HOST + "cams/port.html")).setup();
        WebcamActivity viewer = controller.get();
        waitForImage(viewer, 64);

        TouchImageView image = viewer.findViewById(R.id.webcam_touchimage);
        float[] fit = new float[9];
        image.getImageMatrix().getValues(fit);
        // Fitting to the width makes the scale view width / 64; for a 480 px wide view that is
        // 7.5.
        assertEquals("the 64x48 picture fills the view's width", image.getWidth() / 64f, fit[Matrix.MSCALE_X], 0.01);
        // The picture is centred vertically: ty = (height - 48 * scale) / 2.
        assertEquals("and is centred", (image.getHeight() - 48 * fit[Matrix.MSCALE_Y]) / 2, fit[Matrix.MTRANS_Y], 0.01);
        pinchOutAndDrag(image);
        float[] zoom = new float[9];
        image.getImageMatrix().getValues(zoom);
        // The fingers spread from 100 px apart to 400 px apart, and the check asks only for a zoom
        // above 1.5 times the fit.
        float scale = zoom[Matrix.MSCALE_Y] / fit[Matrix.MSCALE_Y];
        assertTrue(scale > 1.5f);
        // Zooming by s about y 200 maps ty to s*ty + 200*(1 - s), and the drag then adds 30; for
        // example, ty 100 and s 2 give 200 - 200 + 30 = 30.
        assertEquals("zoomed about y 200, then dragged 30 down", scale * fit[Matrix.MTRANS_Y] + 200 * (1 - scale) + 30, zoom[Matrix.MTRANS_Y], 0.01);
        // Recreating goes through saved state, and the restored matrix must equal the zoomed one
        // exactly (delta 0).
        viewer = controller.recreate().get();
        float[] restored = new float[9];
        ((TouchImageView) viewer.findViewById(R.id.webcam_touchimage)).getImageMatrix().getValues(restored);
        assertArrayEquals(zoom, restored, 0);

        // The server now serves a picture 80 px wide, so width 80 after Refresh proves that the
        // picture was fetched again.
        servers.put("webcams.example.net/cams/beach.jpg", image("jpg", 80, 60));
        shadowOf(viewer).clickMenuItem(R.id.Refresh);
        waitForImage(viewer, 80);

        shadowOf(viewer).clickMenuItem(R.id.share_webcam);
        // Without the storage permission, share only requests it; Robolectric records the request
        // as a started activity, which is consumed here so that the next started intent is the
        // share.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(viewer).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by calling the callback directly with request code 1 and a
        // grant.
        viewer.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The picture is written to tmp/shared.png in the external cache and shared through this
        // content URI, and the file must not be empty.
        assertEquals(Uri.parse("content://com.belvivik.belvivik.com.belvivik.belvivik/external_cache/tmp/shared.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(app.getExternalCacheDir(), "tmp/shared.png").length() > 0);

        shadowOf(viewer).clickMenuItem(R.id.edit);
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(WebcamManageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Edit webcam", edit.getStringExtra("title_activity"));
        // The edit form gets the viewer's own id, and the URL is passed along with it.
        assertEquals(viewer.getIntent().getIntExtra("id", -1), edit.getIntExtra("id", -2));
        assertEquals(HOST + "cams/beach.jpg", edit.getStringExtra("url"));

        // Delete only asks first; both rows remain until the Snackbar action is tapped.
        shadowOf(viewer).clickMenuItem(R.id.delete);
        assertEquals(2, new NewsDatabase(app).getAllWebcams().size());
        tapSnackbarAction(viewer);
        List<Webcam> left = new NewsDatabase(app).getAllWebcams();
        assertEquals(1, left.size());
        assertEquals(HOST + "cams/port.html", left.get(0).getUrl());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void pageUrlShowsInWebViewAndSharesTheLinkAsText() {
        String url = HOST + "cams/port.html";
        WebcamActivity viewer = Robolectric.buildActivity(WebcamActivity.class, tapCard(0, url)).setup().get();
        View view = viewer.findViewById(R.id.webcam_touchimage);
        assertTrue(view instanceof WebView);
        assertEquals(url, shadowOf((WebView) view).getLastLoadedUrl());
        // A mailto link handed to the WebView client still ends up as the view's last loaded URL.
        shadowOf((WebView) view).getWebViewClient().shouldOverrideUrlLoading((WebView) view, "mailto:surf@example.com");
        assertEquals("mailto:surf@example.com", shadowOf((WebView) view).getLastLoadedUrl());
        viewer.findViewById(R.id.title).performClick();
        assertEquals("http://Cam 0", shadowOf(viewer).getNextStartedActivity().getDataString());

        // With the permission already granted, share goes straight to the chooser without a
        // request step.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(viewer).clickMenuItem(R.id.share_webcam);
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(url + "\n\nShared with Belvivik", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareBeforeThePictureLoadsSharesNothing() {
        // missing.jpg is not served, so the load fails and the progress bar ends up GONE.
        WebcamActivity viewer = Robolectric.buildActivity(WebcamActivity.class, tapCard(0, HOST + "cams/missing.jpg")).setup().get();
        View progress = viewer.findViewById(R.id.progressBar_webcam);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // Making the progress bar visible again by hand, then granting and sharing, must start no
        // activity.
        progress.setVisibility(View.VISIBLE);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(viewer).clickMenuItem(R.id.share_webcam);
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());
        // the share asked for the picture again: that request ends here, not in a later test
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    /** Stores the webcams, opens the grid and taps the card at position (a page card's cover takes the tap): the viewer's intent. */
    private Intent tapCard(int position, String... urls) {
        GridView cards = openGrid(urls);
        View cover = cards.getChildAt(position).findViewById(R.id.velo);
        // Only page cards have the velo cover that takes the tap; image cards are opened by an
        // item click on the grid.
        if (cover != null) {
            cover.performClick();
        } else {
            cards.performItemClick(cards.getChildAt(position), position, position);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    private static void waitForImage(WebcamActivity viewer, int width) {
        TouchImageView image = viewer.findViewById(R.id.webcam_touchimage);
        // Polls until the viewer shows a bitmap of this width, the width telling the served
        // versions apart.
        waitFor(() -> bitmapWidth(image) == width);
    }

    /** Two fingers spread apart, the second lifts, the first drags. */
    private void pinchOutAndDrag(View view) {
        // Shifting index 1 into the action marks the second pointer as the one going down or up.
        int shift = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Finger 0 goes down at (150, 200) and finger 1 at (250, 200), 100 px apart; the moves
        // spread them to 200, 300 and 400 px, always centred at (200, 200).
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << shift), 150, 200, 250, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 300, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 200, 350, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 200, 400, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << shift), 0, 200, 400, 200));
        // Only finger 0 is left, and it moves from (0, 200) to (-40, 230): 40 px left and 30 px
        // down.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -40, 230));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -40, 230));
    }

    private MotionEvent touch(int action, float... xy) {
        // xy holds x,y pairs, one per pointer; each pointer's id equals its index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        time += 20;
        // Down time 0, this event's time, and unit precision on a touchscreen source; every
        // pointer reports pressure 1.
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
