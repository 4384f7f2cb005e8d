/*
 * Drives the feed alarm, the boot receiver and the news screen under Robolectric, with feeds
 * served from a temporary folder through the HTTP proxy, then reads the posted notifications, the
 * news database and the stored preferences. Each test writes a feed into the served folder, calls
 * AlarmReceiver.onReceive directly, and polls with waitFor until the database shows the items as
 * notified, because the download and the posting finish off the test thread. setUp must run first
 * so a region is stored and the proxy properties point at the server. tearDown stops that server
 * and clears the properties.
 */
package com.belvivik.belvivik;

import static com.belvivik.belvivik.OutsideServers.waitFor;
import static com.belvivik.belvivik.NewsTest.COVER;
import static com.belvivik.belvivik.NewsTest.FEED;
import static com.belvivik.belvivik.NewsTest.feed;
import static com.belvivik.belvivik.NewsTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.belvivik.belvivik.activity.FourActionSportActivity;
import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.receiver.AlarmReceiver;
import com.belvivik.belvivik.receiver.BootReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Created fresh for each test. Its constructor sets http.proxyHost and http.proxyPort, so the
     * app's HTTP fetches of example hosts land in its folder.
     */
    private OutsideServers servers;
    private Application app;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        servers = new OutsideServers();
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Seeds the same continent and state keys the region picker writes, so each test starts
        // with a stored region.
        preferences.edit().putInt("continent", 7).putInt("state", 9).apply();
    }

    @After
    public void tearDown() {
        // Stopping also clears the proxy properties, so the next test's server sets its own port.
        // The socket test's override does not outlive this test.
        servers.stop();
    }

    @Test
    public void alarmPostsSummaryThenImageNotificationAndOpeningMarksItemsOpened() throws Exception {
        // Two items without a cover, so the summary style with numbered lines is expected rather
        // than the picture style.
        servers.put(FEED, feed(item("Big swell", "g1", 60, null), item("Flat day", "g2", 120, null)));
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        NewsDatabase database = new NewsDatabase(app);
        // g2 is the last listed item, so once it reads notified == 1 the test takes the
        // notification as already posted.
        waitFor(() -> database.findNewsByGuid("g2") != null && database.findNewsByGuid("g2").getNotified() == 1);
        // Both the summary and the later single notification are read at id 0, so the second run's
        // post replaces the first.
        Notification summary = shadowOf(manager).getNotification(0);
        // The count in the title is the number of new items: 2 here, and 1 in the one-item test,
        // with the same wording.
        assertEquals("2 nuovi articoli su 4Surf", shadowOf(summary).getContentTitle().toString());
        CharSequence[] lines = summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("1) Big swell", lines[0].toString());
        assertEquals("2) Flat day", lines[1].toString());
        assertEquals(2, lines.length);
        assertEquals(Integer.valueOf(1), database.findNewsByGuid("g1").getNotified());
        // The stored update text starts with the connection result, ahead of the time.
        assertTrue(preferences.getString("4SurflastUpdate", "").startsWith("Connection was: true! Last update: "));

        // Opening the notification marks its items opened.
        Intent open = shadowOf(summary.contentIntent).getSavedIntent();
        // setup() runs the activity's creation on the saved content intent. The opened flags are
        // asserted right after without waitFor, so marking them happens within that setup.
        FourActionSportActivity news = Robolectric.buildActivity(FourActionSportActivity.class, open).setup().get();
        assertEquals(Integer.valueOf(1), database.findNewsByGuid("g1").getOpened());
        assertEquals(Integer.valueOf(1), database.findNewsByGuid("g2").getOpened());
        ListView list = news.findViewById(R.id.arrayList);
        waitFor(() -> list.getChildCount() == 2);

        // Second run: g1 and g2 already carry notified == 1, so only g3 is new. Being one item
        // with a cover, it gets the picture notification instead of the summary.
        servers.put(FEED, feed(item("Offshore wind", "g3", 10, COVER), item("Big swell", "g1", 60, null), item("Flat day", "g2", 120, null)));
        // The cover is served at host/path through the proxy; its width of 40 is checked on the
        // picture extra below.
        servers.put("news.example.com/img/cover.png", OutsideServers.png(40, 30));
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        waitFor(() -> database.findNewsByGuid("g3") != null && database.findNewsByGuid("g3").getNotified() == 1);
        Notification single = shadowOf(manager).getNotification(0);
        assertEquals("Offshore wind", shadowOf(single).getContentTitle().toString());
        assertEquals("About Offshore wind", shadowOf(single).getContentText().toString());
        assertEquals(40, ((Bitmap) single.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        // The content intent lists only the new item's guid under list_guid, the extra the news
        // screen reads to mark items opened.
        assertEquals(List.of("g3"), shadowOf(single.contentIntent).getSavedIntent().getStringArrayListExtra("list_guid"));
        database.close();
    }

    @Test
    public void oneNewItemWithoutACoverTakesTheSummaryNotification() throws Exception {
        // A single new item with no cover still gets the summary style, unlike g3 above, which had
        // a cover.
        servers.put(FEED, feed(item("Glassy morning", "g4", 30, null)));
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        NewsDatabase database = new NewsDatabase(app);
        waitFor(() -> database.findNewsByGuid("g4") != null && database.findNewsByGuid("g4").getNotified() == 1);
        Notification summary = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("1 nuovi articoli su 4Surf", shadowOf(summary).getContentTitle().toString());
        database.close();
    }

    @Test
    public void wakeLockIsHeldWhileTheFeedDownloads() throws Exception {
        // Port 0 lets the OS pick a free port. Pointing proxyPort at this socket, which accepts
        // but never answers, keeps the feed download pending.
        try (ServerSocket feedServer = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(feedServer.getLocalPort()));
            new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
            // accept blocks until the app's download connects, so the wake-lock check below runs
            // while the request is in flight.
            Socket download = feedServer.accept(); // the download is under way and not yet answered
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            // Closing the connection makes the download fail. The wait below checks that the wake
            // lock is released on that failing path too.
            download.close();
        }
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void bootSchedulesAlarmAndSwitchedOffSourceCancelsIt() throws Exception {
        // The interval is stored as a string of milliseconds: 1800000 ms is 30 minutes, and it is
        // expected unchanged as the repeat interval.
        preferences.edit().putString("pref_notifications", "1800000").apply();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(1800000, alarm.getIntervalMs());
        // The alarm's PendingIntent must target AlarmReceiver, which the boot receiver schedules.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Switching off the fouractionsport source, the key shown on the sources settings page,
        // makes the next alarm run cancel the repeating alarm. Because that happens
        // asynchronously, the test waits for an empty schedule.
        preferences.edit().putBoolean("fouractionsport", false).apply();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        waitFor(() -> alarms.getScheduledAlarms().isEmpty());
    }
}
