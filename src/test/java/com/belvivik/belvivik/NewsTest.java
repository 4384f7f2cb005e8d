/*
 * End-to-end Robolectric tests of the news screen, the article browser and the photo gallery. A
 * fresh OutsideServers per test serves feed and image bytes under scheme-less host/path keys, and
 * tearDown stops it. Tests drive activities through menu clicks, view clicks and started intents,
 * and they poll with waitFor because feeds and images load off the main thread. Each test then
 * checks the cards, files, intents and menus that result. item and feed build the RSS text that
 * NewsRulesTest also uses.
 */
package com.belvivik.belvivik;

import static com.belvivik.belvivik.OutsideServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivik.belvivik.activity.BelvivikActivity;
import com.belvivik.belvivik.activity.BrowserActivity;
import com.belvivik.belvivik.activity.FourActionSportActivity;
import com.belvivik.belvivik.activity.ScreenSlideGalleryActivity;
import com.belvivik.belvivik.adapter.NewsAdapter;
import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.parser.RssParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Served key without scheme, like the image keys given to servers.put.
     */
    static final String FEED = "news.example.com/surf/rss.xml";
    static final String COVER = "http://news.example.com/img/cover.png";

    private OutsideServers servers;
    private Application app;

    @Before
    public void setUp() throws Exception {
        servers = new OutsideServers();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void newsMenuDownloadsFeedAndShowsCards() throws Exception {
        servers.put(FEED, feed(item("Big swell", "g1", 60, COVER), item("Flat day", "g2", 120, null)));
        servers.put("news.example.com/img/cover.png", OutsideServers.png(40, 30));
        FourActionSportActivity news = openNewsFromMainMenu();
        ListView list = news.findViewById(R.id.arrayList);
        // The list fills asynchronously after the download, so the test waits for two child rows.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("4Surf", news.getTitle());
        View card = list.getChildAt(0);
        assertEquals("Big swell", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("Flat day", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        File cover = new File(app.getFilesDir(), "images/4Surf/cover.png");
        // The cover is saved under the channel title folder with its URL's file name.
        waitFor(() -> cover.length() > 0);
        assertEquals(40, BitmapFactory.decodeFile(cover.getPath()).getWidth());
        // The card shows the downloaded 40-wide cover, while the coverless card is expected to
        // show a 320-wide image instead.
        assertEquals(40, imageWidth(card, R.id.image_card));
        assertEquals(320, imageWidth(list.getChildAt(1), R.id.image_card));

        card.findViewById(R.id.button_share).performClick();
        // The share button starts a chooser, and the actual share intent travels as its
        // EXTRA_INTENT.
        Intent share = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Expected share text is the description text without tags, then the item link, then the
        // app signature.
        assertEquals("About Big swell \nhttp://news.example.com/g1.html\n\nShared with Belvivik", share.getStringExtra(Intent.EXTRA_TEXT));
        TextView text = card.findViewById(R.id.subtitle);
        // The subtitle starts collapsed and only the arrow expands it.
        assertEquals(View.GONE, text.getVisibility());
        card.findViewById(R.id.arrow).performClick();
        assertEquals(View.VISIBLE, text.getVisibility());

        // The refreshed feed puts a new item on top, so the covered item moves to row 1.
        servers.put(FEED, feed(item("Offshore wind", "g3", 10, null), item("Big swell", "g1", 60, COVER), item("Flat day", "g2", 120, null)));
        shadowOf(news).clickMenuItem(R.id.Refresh);
        waitFor(() -> list.getAdapter().getCount() == 3);
        waitFor(() -> "Offshore wind".equals(((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString()));
        // After the rebind, the cover must follow its item to the new row.
        waitFor(() -> imageWidth(list.getChildAt(1), R.id.image_card) == 40);

        // RegionAndGuideTest.navigateUp captures the intent that the home button starts.
        Intent up = RegionAndGuideTest.navigateUp(() -> shadowOf(news).clickMenuItem(android.R.id.home));
        assertEquals(BelvivikActivity.class.getName(), up.getComponent().getClassName());
    }

    @Test
    public void feedThatDoesNotParseShowsCorruptData() throws Exception {
        // A non-XML body is expected to produce the "Corrupt data" toast rather than a list.
        servers.put(FEED, "<html>Service unavailable".getBytes());
        openNewsFromMainMenu();
        waitFor(() -> "Corrupt data".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recycledCardSavesEachCoverUnderItsOwnRowAndShowsOnlyItsNewRow() throws Exception {
        String other = "http://news.example.com/img/other.png";
        servers.put("news.example.com/img/cover.png", OutsideServers.png(40, 30));
        servers.put("news.example.com/img/other.png", OutsideServers.png(50, 30));
        File xml = new File(app.getFilesDir(), "feed.xml");
        Files.write(xml.toPath(), feed(item("Big swell", "g1", 10, COVER), item("Offshore wind", "g2", 20, other), item("Flat day", "g3", 30, null)));
        // The adapter is fed directly from a parsed file, so no screen or feed download is
        // involved.
        NewsAdapter adapter = new NewsAdapter(app, "4Surf", new RssParser(app).parseFeed(xml), 800, 480, Configuration.ORIENTATION_PORTRAIT, new int[3]);
        FrameLayout parent = new FrameLayout(app);
        CountDownLatch scrolled = new CountDownLatch(1);
        // A task blocked on the latch holds up AsyncTask's serial executor, so the cover tasks
        // queued by the next two getView calls cannot start before both binds happen.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { scrolled.await(); } catch (InterruptedException e) { } });
        View card = adapter.getView(0, null, parent);
        adapter.getView(1, card, parent); // fast scrolling: recycled before row 0's task runs
        // Releasing the latch lets the queued cover tasks run in submission order.
        scrolled.countDown();
        CountDownLatch queued = new CountDownLatch(1);
        // The serial executor runs tasks in order, so once this marker has run, the tasks queued
        // before it have been run too.
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        queued.await();
        adapter.getView(2, card, parent); // and recycled again, for a row without a cover, before the covers arrive
        File cover = new File(app.getFilesDir(), "images/4Surf/cover.png");
        File otherCover = new File(app.getFilesDir(), "images/4Surf/other.png");
        // Both covers are expected on disk under their own file names, even though the card that
        // requested them was rebound.
        waitFor(() -> cover.length() > 0 && otherCover.length() > 0);
        assertEquals(40, BitmapFactory.decodeFile(cover.getPath()).getWidth());
        // The card now belongs to coverless row 2, so it must keep the 320-wide image and not take
        // a late cover.
        assertEquals(320, imageWidth(card, R.id.image_card));
    }

    @Test
    public void readOpensBrowserThatMarksReadReloadsAndHandsLinksOn() throws Exception {
        servers.put(FEED, feed(item("Big swell", "g1", 60, null)));
        FourActionSportActivity news = openNewsFromMainMenu();
        ListView list = news.findViewById(R.id.arrayList);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.button_read).performClick();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
        WebView web = browser.findViewById(R.id.browser);
        String article = "http://news.example.com/g1.html";
        assertEquals(article, shadowOf(web).getLastLoadedUrl());
        // Opening the article is expected to set read to 1 for its row in the database.
        assertEquals(Integer.valueOf(1), new NewsDatabase(app).findNewsByGuid("g1").getRead());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the same site loads inside the WebView.
        client.shouldOverrideUrlLoading(web, "http://news.example.com/tags/surf.html");
        assertEquals("http://news.example.com/tags/surf.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(browser).clickMenuItem(R.id.Refresh);
        // Refresh reloads the article URL, not the last page visited.
        assertEquals(article, shadowOf(web).getLastLoadedUrl());
        shadowOf(browser).clickMenuItem(R.id.openinbrowser);
        assertView(article, shadowOf(browser).getNextStartedActivity());
        // A YouTube link is not loaded in place; it is handed to a VIEW intent unchanged.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.youtube.com/watch?v=abc"));
        assertView("https://www.youtube.com/watch?v=abc", shadowOf(browser).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://vimeo.com/12345"));
        // A Vimeo link is rewritten to the player URL with the same video id.
        assertView("http://player.vimeo.com/video/12345", shadowOf(browser).getNextStartedActivity());

        String photo = "http://news.example.com/img/photo.JPG";
        // An image link, including an upper-case .JPG, opens the gallery instead of loading.
        assertTrue(client.shouldOverrideUrlLoading(web, photo));
        Intent gallery = shadowOf(browser).getNextStartedActivity();
        assertEquals(ScreenSlideGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("4Surf", gallery.getStringExtra("map"));
        assertEquals("Big swell", gallery.getStringExtra("title"));
        assertEquals(Collections.singletonList(photo), gallery.getStringArrayListExtra("albums"));
        assertEquals(1, gallery.getIntExtra("num_pages", 0));
        assertEquals(0, gallery.getIntExtra("current_page", -1));
        // A second image link joins the same gallery as its own page; the first keeps page 0
        String wave = "http://news.example.com/img/wave.png";
        client.shouldOverrideUrlLoading(web, wave);
        gallery = shadowOf(browser).getNextStartedActivity();
        // The second image is appended as page 1 and opened there.
        assertEquals(Arrays.asList(photo, wave), gallery.getStringArrayListExtra("albums"));
        assertEquals(2, gallery.getIntExtra("num_pages", 0));
        assertEquals(1, gallery.getIntExtra("current_page", -1));
        client.shouldOverrideUrlLoading(web, photo);
        // Following the first photo again reuses its existing page 0 rather than adding a
        // duplicate.
        assertEquals(0, shadowOf(browser).getNextStartedActivity().getIntExtra("current_page", -1));

        // A cached gallery file under images/<channel>/<title> is set up to check that leaving the
        // browser removes the title folder.
        File cached = new File(app.getFilesDir(), "images/4Surf/Big swell/0.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        browser.onBackPressed();
        assertFalse(cached.getParentFile().exists());
        // Back finishes the browser after the cleanup.
        assertTrue(browser.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as on a device, the cached page is decoded from its file descriptor
    public void galleryShowsCachedPageDownloadsMissingOneAndMoves() throws Exception {
        File folder = new File(app.getFilesDir(), "images/4Surf/Big swell");
        folder.mkdirs();
        // Page 0's file is cached by page index, so a.jpg is shown from disk although the server
        // never serves it.
        Files.write(new File(folder, "0.jpg").toPath(), OutsideServers.png(40, 30));
        servers.put("news.example.com/img/b.jpg", OutsideServers.png(40, 30));
        Intent intent = new Intent(app, ScreenSlideGalleryActivity.class).putExtra("map", "4Surf").putExtra("title", "Big swell")
                .putStringArrayListExtra("albums", new ArrayList<>(Arrays.asList("http://news.example.com/img/a.jpg", "http://news.example.com/img/b.jpg")))
                .putExtra("num_pages", 2).putExtra("current_page", 0);
        ScreenSlideGalleryActivity gallery = Robolectric.buildActivity(ScreenSlideGalleryActivity.class, intent).setup().get();
        waitFor(() -> gallery.getSupportFragmentManager().getFragments().size() == 2);
        View first = page(gallery, 0);
        assertEquals("1/2", ((TextView) first.findViewById(R.id.text_gallery)).getText().toString());
        assertEquals(40, imageWidth(first, R.id.image_gallery));
        assertEquals("2/2", ((TextView) page(gallery, 1).findViewById(R.id.text_gallery)).getText().toString());
        File downloaded = new File(folder, "1.jpg");
        // Page 1 has no cache, so it is downloaded and saved as 1.jpg.
        waitFor(() -> downloaded.length() > 0);
        assertEquals(30, BitmapFactory.decodeFile(downloaded.getPath()).getHeight());

        Menu menu = shadowOf(gallery).getOptionsMenu();
        // On the first page the back action reads Exit; on the last page the actions read Previous
        // and Finish.
        assertEquals("Exit", menu.findItem(R.id.action_previous).getTitle().toString());
        assertEquals("Next", menu.findItem(R.id.action_next).getTitle().toString());
        shadowOf(gallery).clickMenuItem(R.id.action_next);
        // The page change is posted, so the main looper is idled before the menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        menu = shadowOf(gallery).getOptionsMenu();
        assertEquals("Previous", menu.findItem(R.id.action_previous).getTitle().toString());
        assertEquals("Finish", menu.findItem(R.id.action_next).getTitle().toString());
        shadowOf(gallery).clickMenuItem(R.id.action_previous);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Exit", shadowOf(gallery).getOptionsMenu().findItem(R.id.action_previous).getTitle().toString());
        assertFalse(gallery.isFinishing());
        shadowOf(gallery).clickMenuItem(R.id.action_next);
        shadowOf(gallery).clickMenuItem(R.id.action_next);
        // From page 0, the first Next moves to page 1 and the second, now Finish, closes the
        // gallery.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void galleryPagesThatFailToDownloadHideTheirSpinnersAndReportACrashOnce() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is cleared first, so the handler read after setup is the one the
        // gallery's startup installed; it is called without a null check.
        Thread.setDefaultUncaughtExceptionHandler(null);
        Intent intent = new Intent(app, ScreenSlideGalleryActivity.class).putExtra("map", "4Surf").putExtra("title", "Gone")
                .putStringArrayListExtra("albums", new ArrayList<>(Arrays.asList("http://news.example.com/img/x.jpg", "http://news.example.com/img/y.jpg")))
                .putExtra("num_pages", 2).putExtra("current_page", 0);
        ScreenSlideGalleryActivity gallery = Robolectric.buildActivity(ScreenSlideGalleryActivity.class, intent).setup().get();
        // Neither image is served, so both downloads fail and each page's spinner must leave the
        // visible state.
        waitFor(() -> gallery.getSupportFragmentManager().getFragments().size() == 2
                && page(gallery, 0).findViewById(R.id.progressBar_page).getVisibility() != View.VISIBLE
                && page(gallery, 1).findViewById(R.id.progressBar_page).getVisibility() != View.VISIBLE);
        // One crash is sent through the installed handler, then the previous handler is restored.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        Thread.setDefaultUncaughtExceptionHandler(before);
        long reports = ((Belvivik) app).getTracker(Belvivik.TrackerType.APP_TRACKER).getHits().stream()
                .filter(hit -> "exception".equals(hit.get("&t"))).count();
        // Exactly one exception hit is expected, so failed page downloads add none and the crash
        // adds only one.
        assertEquals(1, reports);
    }

    private View page(ScreenSlideGalleryActivity gallery, int page) {
        // Fragments are matched by their "page" argument rather than by list position.
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("page") == page) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + page);
    }

    private static int imageWidth(View view, int id) {
        // Throws ClassCastException if the ImageView holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** The region is chosen and the guide seen; the main screen's news menu starts the news screen. */
    private FourActionSportActivity openNewsFromMainMenu() {
        // These preferences are written before the main activity is built, so it starts with them
        // already set.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("continent", 7).putInt("state", 9).putBoolean("guide", false).apply();
        BelvivikActivity main = Robolectric.buildActivity(BelvivikActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_news);
        // The news screen is built from the intent that the menu click started, so it receives
        // whatever extras the main screen put there.
        return Robolectric.buildActivity(FourActionSportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** An RSS item published minutesAgo minutes ago, with a cover image in its content when cover is given. */
    static String item(String title, String guid, int minutesAgo, String cover) {
        // Uses the same RFC-822 style pattern that DateFormatter is called with in NewsRulesTest,
        // in GMT and English so day and month names parse.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(System.currentTimeMillis() - minutesAgo * 60000L);
        // The cover sits in an img tag inside content:encoded, which is where the parser is
        // expected to find cover links.
        String content = cover == null ? "<p>No picture</p>" : "<p><img class=\"wp-image\" src=\"" + cover + "\" /></p>";
        return "<item><title>" + title + "</title><link>http://news.example.com/" + guid + ".html</link><guid>" + guid + "</guid>"
                + "<description><![CDATA[<p>About " + title + "</p>]]></description><pubDate>" + date + "</pubDate>"
                + "<content:encoded><![CDATA[" + content + "]]></content:encoded></item>";
    }

    static byte[] feed(String... items) {
        // The content namespace is declared so that content:encoded is valid XML, and the channel
        // title 4Surf is the screen title and image folder name the tests expect.
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
                + "<channel><title>4Surf</title>" + String.join("", items) + "</channel></rss>").getBytes();
    }
}
