/*
 * Opens each map screen from the main menu with maps served by OutsideServers, then checks the
 * frames cached under files/maps/<map>/<group>/<frame>, the bitmap shown for a seek bar position
 * and model, refresh and share; ConnectionManager and ChartCache are also tested on their own.
 * Served frames are PNGs whose width is 10 plus the frame index and whose height is 20 plus the
 * group index, so a shown size tells which file is on screen. Each test stores region 7/9 with the
 * guide off, and tearDown stops the servers, clears FileProvider roots and puts back the SDK level
 * asNougat changes.
 */
package com.belvivik.belvivik;

import static com.belvivik.belvivik.OutsideServers.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvivik.belvivik.activity.BelvivikActivity;
import com.belvivik.belvivik.parser.ChartCache;
import com.belvivik.belvivik.util.ConnectionManager;
import com.belvivik.belvivik.util.state.StateHolder;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import server.FileServer;

/** The three map screens as the main screen's menu opens them, and the checks they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MapsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private OutsideServers servers;

    @Before
    public void setUp() throws Exception {
        // Cleared before and after each test, so no root left from an earlier test points at
        // another test's folder.
        forgetFileProviderRoots();
        servers = new OutsideServers();
        // Region 7/9 and the guide off make each open() land on home, so the menu item can be
        // clicked at once.
        preferences.edit().putInt("continent", 7).putInt("state", 9).putBoolean("guide", false).apply();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        forgetFileProviderRoots();
        // SDK_INT is static, so it has to be put back or later tests would run as Android 7.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
    }

    /** FileProvider keeps each authority's roots in a static map, while every test has its own external cache folder. */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is private, so it is reached by reflection.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void fnmocMapsPickRunDownloadEveryFrameAndShare() throws Exception {
        File[][] served = serveFnmoc();
        BelvivikActivity main = open(R.id.menu_fnmoc);
        // The screen downloads every hour of all three groups; only then is the first frame
        // checked.
        waitFor(() -> cached("FNMOC", served));
        // Position 0 of group 0 shows the 10x20 wave frame.
        assertShown(main, 10, 20);
        assertTrue(((TextView) main.findViewById(R.id.textLastUpdate)).getText().toString().startsWith("Last update: "));

        ((SeekBar) main.findViewById(R.id.seekBar)).setProgress(5);
        // Position 5 shows frame 5, width 15; picking model 1 keeps the position and switches to
        // the wind group, height 21.
        assertShown(main, 15, 20);
        clickChild(main, 1);
        assertShown(main, 15, 21);

        // Wind frame 0 on the server becomes a 50-pixel-wide image dated a minute ahead, so
        // refresh finds it newer and fetches it.
        Files.write(served[1][0].toPath(), OutsideServers.png(50, 21));
        served[1][0].setLastModified(System.currentTimeMillis() + 60_000);
        // Refresh puts the view back on frame 0 of the current group, which is why width 50 shows
        // once the new file is in.
        shadowOf(main).clickMenuItem(R.id.Refresh);
        // the last frame's thread says so once its files are written
        waitFor(() -> cached("FNMOC", served) && shownWidth(main) == 50 && "New maps downloaded".equals(ShadowToast.getTextOfLatestToast()));

        // With storage granted and the SDK level raised, sharing goes through a content Uri.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        asNougat();
        shadowOf(main).clickMenuItem(R.id.share_map);
        // The shared file is wind frame 0, the one on screen after the refresh.
        assertShared(main, served[1][0]);
    }

    @Test
    public void fnmocWithPerformanceOffDownloadsAPickedModelWhenPicked() throws Exception {
        File[][] served = serveFnmoc();
        // With pref_performance off, only the group being viewed is downloaded.
        preferences.edit().putBoolean("pref_performance", false).apply();
        BelvivikActivity main = open(R.id.menu_fnmoc);
        // A model picked while a download runs is not fetched: wait for the wave frames
        waitFor(() -> cached("FNMOC", new File[][]{served[0]}) && shownWidth(main) == 10);
        // After idling, no file of group 1 exists: nothing fetches models ahead of a pick.
        idle();
        assertFalse(cache("FNMOC", 1, 0).exists());
        // Picking wind then fetches that group while the view stays on frame 0.
        clickChild(main, 1);
        waitFor(() -> cached("FNMOC", new File[][]{served[0], served[1]}) && shownWidth(main) == 10);
        assertShown(main, 10, 21);
    }

    /** Serves the wave, wind and period frames of today's 12 run only (the 00 links find nothing) over HTTPS. */
    private File[][] serveFnmoc() throws Exception {
        // Today's date in GMT followed by 12 names the served run folder.
        String run = new SimpleDateFormat("yyyyMMdd", Locale.US) {{ setTimeZone(TimeZone.getTimeZone("GMT")); }}
                .format(new Date()) + "12";
        String[] kinds = {"/sig_wav_ht_", "/sfc_wnd_", "/max_wav_per_"};
        String[] hours = app.getResources().getStringArray(R.array.fnmoc_array_time);
        File[][] served = new File[3][hours.length];
        for (int g = 0; g < 3; g++) {
            for (int i = 0; i < hours.length; i++) {
                // Each frame's path is start link, run, kind, hour and end link, the parts the
                // preferences below give the screen.
                served[g][i] = servers.put("ww3/" + run + kinds[g] + hours[i] + ".png", OutsideServers.png(10 + i, 20 + g));
            }
        }
        // These replace the links the wizard would store, pointing the screen at the local HTTPS
        // server.
        preferences.edit().putString("Fnmoc_start_link", servers.https("ww3/")).putString("Fnmoc_middle_link_wave", kinds[0])
                .putString("Fnmoc_middle_link_wind", kinds[1]).putString("Fnmoc_middle_link_period", kinds[2])
                .putString("Fnmoc_end_link", ".png").apply();
        return served;
    }

    @Test
    public void magicSeaWeedChartsShowForecastTimesAndReuseAnUpToDateCacheOnce() throws Exception {
        String[] kinds = {"swell", "wind", "period", "pressure"};
        long[] times = new long[15];
        File[][] served = new File[4][times.length];
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < times.length; i++) {
            // Forecast times are 10800 seconds (3 hours) apart: 1700000000, 1700010800, 1700021600
            // and so on.
            times[i] = 1_700_000_000L + i * 10_800L;
            // Each list entry holds localTimestamp and a charts object mapping swell, wind, period
            // and pressure to chart URLs, slashes escaped as in JSON.
            json.append(i == 0 ? "" : ",").append("{\"localTimestamp\":").append(times[i]).append(",\"charts\":{");
            for (int g = 0; g < 4; g++) {
                served[g][i] = servers.put("charts.example.com/msw/" + kinds[g] + "/" + i + ".png", OutsideServers.png(10 + i, 20 + g));
                json.append(g == 0 ? "" : ",").append('"').append(kinds[g])
                        .append("\":\"http:\\/\\/charts.example.com\\/msw\\/").append(kinds[g]).append("\\/").append(i).append(".png\"");
            }
            json.append("}}");
        }
        // The screen asks for this list using the chart id stored in MagicSeaWeedChart below.
        File list = servers.put("magicseaweed.example.com/api/YOUR_MAGICSEAWEED_API_KEY/charts/535.json", json.append("]").toString().getBytes());
        // oneTime keeps only the first entry: the text up to its first "}}", then a closing
        // bracket.
        byte[] oneTime = (json.substring(0, json.indexOf("}}") + 2) + "]").getBytes();
        preferences.edit().putString("MagicSeaWeedChart", "535").apply();

        BelvivikActivity main = open(R.id.menu_magicseaweed);
        // All four groups of 15 frames are cached and frame 0 is shown before any check.
        waitFor(() -> cached("MagicSeaWeed", served) && shownWidth(main) == 10);
        // textTime shows the forecast time in the device's locale and zone; forecast() formats the
        // seconds the same way.
        assertEquals(forecast(times[0]), ((TextView) main.findViewById(R.id.textTime)).getText().toString());
        // The bar icon follows the group: swell shows magicseaweed_wave and wind shows
        // magicseaweed_wind.
        assertIcon(main, R.drawable.magicseaweed_wave);

        ((SeekBar) main.findViewById(R.id.seekBar)).setProgress(3);
        assertShown(main, 13, 20);
        assertEquals(forecast(times[3]), ((TextView) main.findViewById(R.id.textTime)).getText().toString());
        clickChild(main, 1);
        assertShown(main, 13, 21);
        assertIcon(main, R.drawable.magicseaweed_wind);

        // Wind frame 0's time is kept to show the refresh below does not rewrite it.
        long downloaded = cache("MagicSeaWeed", 1, 0).lastModified();
        Files.write(list.toPath(), oneTime); // the list shrinks to one time, the frames stay up to date
        shadowOf(main).clickMenuItem(R.id.Refresh);
        // A one-entry list with unchanged frames makes refresh report up to date and leave the
        // cache alone.
        waitFor(() -> "Maps are up to date".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(downloaded, cache("MagicSeaWeed", 1, 0).lastModified());
        ((SeekBar) main.findViewById(R.id.seekBar)).setProgress(3);
        // The bar still reaches position 3 and swell frame 3 still shows, so the cached frames
        // stay usable after that refresh.
        clickChild(main, 0);
        assertShown(main, 13, 20);

        // Putting the full list back makes refresh download again.
        Files.write(list.toPath(), json.toString().getBytes());
        shadowOf(main).clickMenuItem(R.id.Refresh);
        waitFor(() -> "New maps downloaded".equals(ShadowToast.getTextOfLatestToast()) && cached("MagicSeaWeed", served));

        // one time makes 0 permits on this network: the limiter keeps one
        Files.write(list.toPath(), oneTime);
        // After this refresh, frames past the first are removed and only frame 0 of each group
        // stays.
        shadowOf(main).clickMenuItem(R.id.Refresh);
        waitFor(() -> !cache("MagicSeaWeed", 0, 1).exists() && shownWidth(main) == 10);
        assertTrue(cached("MagicSeaWeed", new File[][]{{served[0][0]}, {served[1][0]}, {served[2][0]}, {served[3][0]}}));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        asNougat();
        // The share uses the frame on screen after that refresh, swell frame 0.
        shadowOf(main).clickMenuItem(R.id.share_map);
        assertShared(main, served[0][0]);
    }

    @Test
    public void magicSeaWeedWithoutAChartListSaysSo() {
        // With no chart list served, the screen reports the chart data as corrupt.
        open(R.id.menu_magicseaweed);
        waitFor(() -> "Corrupt data".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void linkListMapsReuseAnUnchangedCacheAndAskForStorageToShare() throws Exception {
        // The wave, wind and period link lists, the same arrays the menu hands to MapsFragment3.
        String[][] links = {app.getResources().getStringArray(R.array.maps_wave),
                app.getResources().getStringArray(R.array.maps_wind), app.getResources().getStringArray(R.array.maps_period)};
        File[][] served = new File[3][links[0].length];
        for (int g = 0; g < 3; g++) {
            for (int i = 0; i < links[g].length; i++) {
                served[g][i] = servers.put(links[g][i].substring("http://".length()), OutsideServers.png(10 + i, 20 + g));
            }
        }

        BelvivikActivity main = open(R.id.menu_maps_links);
        // Maps from these links are cached under the Mediterranean folder.
        waitFor(() -> cached("Mediterranean", served) && shownWidth(main) == 10);
        ((SeekBar) main.findViewById(R.id.seekBar)).setProgress(4);
        assertShown(main, 14, 20);
        clickChild(main, 2);
        assertShown(main, 14, 22);

        long downloaded = cache("Mediterranean", 2, 0).lastModified();
        // Nothing changed on the server, so refresh reports up to date, keeps the files and goes
        // back to period frame 0, 10x22.
        shadowOf(main).clickMenuItem(R.id.Refresh);
        waitFor(() -> "Maps are up to date".equals(ShadowToast.getTextOfLatestToast()));
        assertShown(main, 10, 22);
        assertEquals(downloaded, cache("Mediterranean", 2, 0).lastModified());

        // Without storage permission, sharing first asks for it.
        shadowOf(main).clickMenuItem(R.id.share_map);
        answerStoragePermission(main, PackageManager.PERMISSION_DENIED);
        idle();
        TextView message = main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Storage permission is needed to share", message.getText().toString());
        // The snackbar action asks again; this time the answer is a grant and the share goes
        // through.
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerStoragePermission(main, PackageManager.PERMISSION_GRANTED);
        assertShared(main, served[2][0]);
        // The same share again at the raised SDK level has to give the same Uri and the same copy.
        asNougat();
        shadowOf(main).clickMenuItem(R.id.share_map);
        assertShared(main, served[2][0]);
    }

    @Test
    public void fetchWithFallbackPicksTheNewerRunOrTheCache() throws Exception {
        ConnectionManager manager = new ConnectionManager(app);
        String run00 = servers.https("run/00.png");
        String run12 = servers.https("run/12.png");
        File cache = new File(app.getFilesDir(), "run.png");

        // Neither run exists: the value is "00" and the flag is off.
        StateHolder failed = manager.fetchWithFallback(run00, run12, cache);
        assertEquals("00", failed.getValue());
        assertFalse(failed.isEnabled());

        servers.put("run/00.png", OutsideServers.png(10, 10));
        StateHolder only00 = manager.fetchWithFallback(run00, run12, cache);
        assertEquals("00", only00.getValue());
        assertFalse(only00.isEnabled());

        servers.put("run/12.png", OutsideServers.png(10, 10));
        // Once the 12 run exists it wins as the newer run, with the flag still off.
        StateHolder newer12 = manager.fetchWithFallback(run00, run12, cache);
        assertEquals("12", newer12.getValue());
        assertFalse(newer12.isEnabled());
        // A port freed by closing its socket refuses connections, so a failing 00 link still gives
        // 12.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals("12", manager.fetchWithFallback("https://127.0.0.1:" + closed + "/run/00.png", run12, cache).getValue());

        // With a file already at the cache path, the flag is on.
        Files.write(cache.toPath(), OutsideServers.png(10, 10));
        StateHolder cached = manager.fetchWithFallback(run00, run12, cache);
        assertEquals("12", cached.getValue());
        assertTrue(cached.isEnabled());
    }

    @Test
    public void downloadsEndWhenRepliesHaveNoContentType() throws Exception {
        // servers that answer 200 with a body but no Content-Type, over HTTP and over HTTPS with the FileServer's key
        HttpHandler bare = exchange -> {
            // Length 3 matches the three bytes written, so the reply is complete but has no
            // Content-Type header.
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("png".getBytes());
            exchange.close();
        };
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(FileServer.sslContext()));
        http.createContext("/", bare);
        https.createContext("/", bare);
        http.start();
        https.start();

        ConnectionManager manager = new ConnectionManager(app);
        File file = new File(app.getFilesDir(), "bare.png");
        // Each download runs on its own thread, so a hang shows as a thread still alive after the
        // 10 s join instead of a stuck test.
        Thread plain = new Thread(() -> manager.downloadHttp("http://127.0.0.1:" + http.getAddress().getPort() + "/bare.png", file));
        Thread secure = new Thread(() -> manager.downloadSecure("https://127.0.0.1:" + https.getAddress().getPort() + "/bare.png", file));
        plain.start();
        secure.start();
        plain.join(10_000);
        secure.join(10_000);
        // Liveness is read before the servers stop, because stopping them could end a hung
        // download.
        boolean[] running = {plain.isAlive(), secure.isAlive()};
        http.stop(0);
        https.stop(0);
        assertFalse("downloadHttp still running", running[0]);
        assertFalse("downloadSecure still running", running[1]);
    }

    @Test
    public void isFileUpToDateComparesServerDateAndLength() throws Exception {
        ConnectionManager manager = new ConnectionManager(app);
        String link = "http://www.example.net/maps/check.png";
        File served = servers.put("www.example.net/maps/check.png", OutsideServers.png(10, 10));
        File cache = new File(app.getFilesDir(), "check.png");
        // Same bytes, with the cache written after the served file, counts as up to date.
        Files.write(cache.toPath(), OutsideServers.png(10, 10));
        assertTrue(manager.isFileUpToDate(link, cache));

        // A server copy a minute newer than the cache makes it out of date.
        served.setLastModified(cache.lastModified() + 60_000);
        assertFalse(manager.isFileUpToDate(link, cache));

        // An older server date with a different length, a 20x20 image in the cache, is also out of
        // date.
        served.setLastModified(cache.lastModified() - 60_000);
        Files.write(cache.toPath(), OutsideServers.png(20, 20));
        assertFalse(manager.isFileUpToDate(link, cache));
    }

    @Test
    public void chartCacheGivesNoChartsForAnEmptyOrBrokenCache() throws Exception {
        // The cache file path is the files dir plus the resource path; its folders are made first
        // so the write succeeds.
        File json = new File(app.getFilesDir() + app.getString(R.string.path_cache_magicseaweed_json));
        json.getParentFile().mkdirs();
        // Empty text, an empty array, an entry with only a swell chart, and cut-off JSON all give
        // null.
        for (String content : new String[]{"", "[]", "[{\"localTimestamp\":1,\"charts\":{\"swell\":\"x\"}}]", "[{\"local"}) {
            Files.write(json.toPath(), content.getBytes());
            assertNull(content, new ChartCache(app).loadCharts());
        }
    }

    private static BelvivikActivity open(int menuItem) {
        // Each call builds a fresh main screen; the menu item swaps in its map fragment, and
        // idling lets that transaction commit.
        BelvivikActivity main = Robolectric.buildActivity(BelvivikActivity.class).setup().get();
        shadowOf(main).clickMenuItem(menuItem);
        idle();
        return main;
    }

    private static void clickChild(BelvivikActivity main, int child) {
        // The model list has one group whose child index is the group number in the cache, so
        // expanding group 0 gives each child a position.
        ExpandableListView models = main.findViewById(R.id.expand1ableListView);
        models.expandGroup(0);
        int position = models.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        // A real child view is passed so the click handler gets a view, as from a tap.
        models.performItemClick(models.getExpandableListAdapter().getChildView(0, child, false, null, models), position, child);
    }

    /** Answers the screen's storage permission request as the system's dialog does. */
    private static void answerStoragePermission(BelvivikActivity main, int result) {
        // Robolectric records the permission request as a started activity carrying the names
        // asked for.
        Intent request = shadowOf(main).getNextStartedActivity();
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    private File cache(String map, int group, int frame) {
        // Frames are cached as files/maps/<map>/<group>/<frame>, with no extension.
        return new File(app.getFilesDir() + "/maps/" + map + "/" + group + "/" + frame);
    }

    /** Every served frame is in the map's cache as group/frame, whole. */
    private boolean cached(String map, File[][] served) {
        try {
            for (int g = 0; g < served.length; g++) {
                for (int i = 0; i < served[g].length; i++) {
                    File file = cache(map, g, i);
                    // Bytes are compared with the served file, so a partly written frame counts as
                    // missing.
                    if (!file.isFile() || !java.util.Arrays.equals(Files.readAllBytes(file.toPath()), Files.readAllBytes(served[g][i].toPath()))) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // A read failure, such as a file being rewritten, counts as not cached yet, so the
            // wait goes on.
            return false;
        }
    }

    private static int shownWidth(BelvivikActivity main) {
        ImageView image = main.findViewById(R.id.imageView);
        Bitmap shown = image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
        // -1 stands for no drawable or one that is not a bitmap, which no expected width matches.
        return shown != null ? shown.getWidth() : -1;
    }

    private static void assertShown(BelvivikActivity main, int width, int height) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // Comparing one "WxH" string reports both sizes in a single failure message.
        assertEquals(width + "x" + height, shown.getWidth() + "x" + shown.getHeight());
    }

    private static void assertIcon(BelvivikActivity main, int drawable) {
        // The resource id the icon drawable was created from tells which icon shows.
        assertEquals(drawable, shadowOf(((ImageView) main.findViewById(R.id.imageBar)).getDrawable()).getCreatedFromResId());
    }

    private void assertShared(BelvivikActivity main, File frame) throws Exception {
        // Sharing starts a chooser wrapping an ACTION_SEND whose stream is a content Uri for
        // external_cache/tmp/shared.png.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.belvivik.belvivik.com.belvivik.belvivik/external_cache/tmp/shared.png", stream.toString());
        File shared = new File(app.getExternalCacheDir(), "tmp/shared.png");
        // The shared copy has to hold exactly the bytes of the frame on screen.
        assertArrayEquals(Files.readAllBytes(frame.toPath()), Files.readAllBytes(shared.toPath()));
    }

    private static String forecast(long seconds) {
        // Seconds become milliseconds for Date; the pattern has to match what the screen writes to
        // textTime.
        return new SimpleDateFormat("EEEE dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date(seconds * 1000));
    }


    /** The share paths as Android 7 runs them, where a file Uri handed to another app throws. */
    private static void asNougat() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
    }

    /**
     * Runs every task queued on the main looper, such as posted UI updates and fragment commits.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
