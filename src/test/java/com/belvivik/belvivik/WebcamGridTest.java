package com.belvivik.belvivik;

import static com.belvivik.belvivik.OutsideServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvivik.belvivik.activity.BelvivikActivity;
import com.belvivik.belvivik.activity.SettingsActivity;
import com.belvivik.belvivik.activity.WebcamActivity;
import com.belvivik.belvivik.activity.WebcamManageActivity;
import com.belvivik.belvivik.activity.WebcamsActivity;
import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.model.Webcam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/** The webcam grid, its way to the settings' webcam chooser, and the rule that makes a card an image or a page. */
@RunWith(RobolectricTestRunner.class)
public class WebcamGridTest {
    /**
     * Prefix of every webcam URL the tests store; the server keys use the same host and path
     * without the scheme.
     */
    private static final String HOST = "http://webcams.example.net/";
    private final Application app = RuntimeEnvironment.getApplication();
    private OutsideServers servers;

    @Before
    public void setUp() throws Exception {
        // New servers per test, so content put by one test is not served to the next.
        servers = new OutsideServers();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void noWebcamOpensChooserThenGridShowsRegionCards() throws Exception {
        // The two files of the region: the .jpg becomes an image card, the .html a page card, in
        // that order.
        servers.put("webcams.example.net/abruzzo/pescara.jpg", image("jpg", 64, 48));
        servers.put("webcams.example.net/abruzzo/vasto.html", "<html><body>Vasto</body></html>".getBytes());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("continent", 7).putInt("state", 9).putBoolean("guide", false).apply();
        BelvivikActivity main = Robolectric.buildActivity(BelvivikActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_webcams);
        // The grid intent is kept and used twice: first while no region is chosen, then again
        // after the chooser has stored one.
        Intent gridIntent = shadowOf(main).getNextStartedActivity();

        // With no pref_webcams set, the grid starts the settings screen at once instead of showing
        // cards.
        WebcamsActivity empty = Robolectric.buildActivity(WebcamsActivity.class, gridIntent).setup().get();
        Intent settings = shadowOf(empty).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        Robolectric.buildActivity(SettingsActivity.class, settings).setup();
        // Runs the tasks posted on the main looper, which the chooser dialog needs before it can
        // be found as the latest dialog.
        idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Abruzzo", chooser.getListView().getAdapter().getItem(0));
        // Choosing item 0 stores the key "abruzzo" and the region's webcams, which are the two
        // files put on the server above, so two rows are expected.
        shadowOf(chooser).clickOnItem(0);
        idle();
        assertEquals("abruzzo", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_webcams", ""));
        List<Webcam> stored = new NewsDatabase(app).getAllWebcams();
        assertEquals(2, stored.size());

        // The same intent, now with a region chosen, builds a grid that reads the two stored
        // webcams.
        WebcamsActivity grid = Robolectric.buildActivity(WebcamsActivity.class, gridIntent).setup().get();
        GridView cards = grid.findViewById(R.id.gridWebcam);
        // Waiting for a 64 px wide bitmap in card 0 shows that pescara.jpg was fetched and decoded
        // off the main thread.
        waitForImage(cards, 0, 64);
        // In a page card the webcam_image view is a WebView, loaded with the webcam's URL.
        WebView page = cards.getChildAt(1).findViewById(R.id.webcam_image);
        assertEquals(HOST + "abruzzo/vasto.html", shadowOf(page).getLastLoadedUrl());

        // An image card is opened by an item click on the grid; a page card is opened by its velo
        // cover, whose intent is read from the application rather than from the grid.
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        Intent viewer = shadowOf(grid).getNextStartedActivity();
        assertEquals(WebcamActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(HOST + "abruzzo/pescara.jpg", viewer.getStringExtra("url"));
        assertEquals("Pescara", viewer.getStringExtra("title"));
        // The viewer gets the database id of the row, as stored in insertion order.
        assertEquals(stored.get(0).getId(), viewer.getIntExtra("id", -1));
        cards.getChildAt(1).findViewById(R.id.velo).performClick();
        viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(HOST + "abruzzo/vasto.html", viewer.getStringExtra("url"));
        assertEquals(stored.get(1).getId(), viewer.getIntExtra("id", -1));

        // The server now answers with an 80 px wide picture, so seeing width 80 after Refresh
        // proves the card fetched the image again rather than keeping the 64 px one.
        servers.put("webcams.example.net/abruzzo/pescara.jpg", image("jpg", 80, 60));
        shadowOf(grid).clickMenuItem(R.id.Refresh);
        waitForImage(cards, 0, 80);

        // The add item starts the manage screen with its title passed as an extra.
        shadowOf(grid).clickMenuItem(R.id.add);
        Intent add = shadowOf(grid).getNextStartedActivity();
        assertEquals(WebcamManageActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Add webcam", add.getStringExtra("title_activity"));
    }

    @Test
    public void extensionPicksImageOrPageCardAndFailedImageShowsPlaceholder() throws Exception {
        // cam.php serves PNG bytes and still gets an image card (width 30); SEA.PNG has an
        // upper-case extension and gets one too (width 40).
        servers.put("webcams.example.net/cams/cam.php", image("png", 30, 20));
        servers.put("webcams.example.net/cams/SEA.PNG", image("png", 40, 20));
        // missing.gif is never put on the servers, so its load fails; "live" has no extension and
        // becomes a page card.
        String[] urls = {HOST + "cams/cam.php", HOST + "cams/SEA.PNG", HOST + "cams/missing.gif", HOST + "cams/live"};
        GridView cards = openGrid(urls);

        waitForImage(cards, 0, 30);
        waitForImage(cards, 1, 40);
        ImageView missing = cards.getChildAt(2).findViewById(R.id.webcam_image);
        // After the failed load the card shows the no_image resource and its progress bar is GONE.
        waitFor(() -> missing.getDrawable() != null);
        assertEquals(R.drawable.no_image, shadowOf(missing.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, cards.getChildAt(2).findViewById(R.id.progressBar_webcam).getVisibility());
        WebView page = cards.getChildAt(3).findViewById(R.id.webcam_image);
        assertEquals(HOST + "cams/live", shadowOf(page).getLastLoadedUrl());
        // The page card uses LOAD_DEFAULT cache mode, so a stale cached page is fetched again.
        assertEquals("a page cached earlier is fetched again once stale", WebSettings.LOAD_DEFAULT, page.getSettings().getCacheMode());
    }

    /** The grid as the main menu opens it once a region was chosen and these webcams are stored. */
    static GridView openGrid(String... urls) {
        Application app = RuntimeEnvironment.getApplication();
        // Setting pref_webcams before building the grid keeps it from starting the settings
        // chooser; the rows are inserted in order, so card i shows urls[i] in the callers' checks.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_webcams", "abruzzo").apply();
        NewsDatabase db = new NewsDatabase(app);
        for (int i = 0; i < urls.length; i++) {
            db.insertWebcam(new Webcam("Cam " + i, urls[i]));
        }
        WebcamsActivity grid = Robolectric.buildActivity(WebcamsActivity.class).setup().get();
        return grid.findViewById(R.id.gridWebcam);
    }

    private static void waitForImage(GridView cards, int position, int width) {
        waitFor(() -> {
            // The card may be null until the grid has laid out its children, so the check waits
            // rather than failing.
            View card = cards.getChildAt(position);
            ImageView image = card == null ? null : card.findViewById(R.id.webcam_image);
            // The width tells one served picture from another, since the tests serve the same path
            // with different widths.
            return image != null && bitmapWidth(image) == width;
        });
    }

    /** The width of the bitmap an image view shows, -1 when it shows none. */
    static int bitmapWidth(ImageView image) {
        // Both an absent drawable and a non-bitmap drawable give -1, so the result never matches a
        // real width.
        boolean bitmap = image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
        return bitmap ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : -1;
    }

    /** Taps the action of the Snackbar the activity shows, after checking its question. */
    static void tapSnackbarAction(Activity activity) {
        // Idling first lets the posted Snackbar appear; idling after the tap lets the action's
        // work run before the caller checks the database.
        idle();
        View root = activity.getWindow().getDecorView();
        assertEquals("Are you sure?", ((TextView) root.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        root.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
    }

    static void idle() {
        // Runs only what is queued on the main looper now; it does not wait for background loads,
        // which is why image checks use waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Real image bytes as a webcam serves them. */
    static byte[] image(String format, int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black picture of the given size encoded by ImageIO in "jpg" or "png"; only its size
        // matters to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }
}
