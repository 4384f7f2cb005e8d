/*
 * Robolectric tests that check the news rules directly against the parser, the database and the
 * file helpers, without opening any screen. Each test builds its own input and asserts the
 * outcome: a feed file written to the app's files folder, rows stored through store, or empty
 * image files. Feed text comes from NewsTest's item and feed builders, so both test classes share
 * one RSS shape.
 */
package com.belvivik.belvivik;

import static com.belvivik.belvivik.NewsTest.COVER;
import static com.belvivik.belvivik.NewsTest.feed;
import static com.belvivik.belvivik.NewsTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.model.NewsItem;
import com.belvivik.belvivik.parser.RssParser;
import com.belvivik.belvivik.util.DateFormatter;
import com.belvivik.belvivik.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void parserDropsUndatedItemsAndStopsAtItemMissingAField() throws Exception {
        // The date is swapped for text that the feed's date pattern cannot parse (the last
        // assertion confirms this), so g2 is expected to be dropped while parsing goes on.
        String undated = item("Undated", "g2", 0, null).replaceAll("<pubDate>.*</pubDate>", "<pubDate>yesterday</pubDate>");
        // With its guid removed, g4 is expected to end parsing: g3 before it is kept and g5 after
        // it never appears, which leaves exactly g1 and g3.
        String noGuid = item("No guid", "g4", 40, null).replace("<guid>g4</guid>", "");
        File file = new File(app.getFilesDir(), "feed.xml");
        Files.write(file.toPath(), feed(item("Covered", "g1", 10, COVER), undated, item("Plain", "g3", 30, null), noGuid, item("Never read", "g5", 50, null)));

        List<NewsItem> items = new RssParser(app).parseFeed(file);
        assertEquals(Arrays.asList("g1", "g3"), guids(items));
        // The cover link comes from the img tag inside the item's content, and a coverless item
        // gets null.
        assertEquals(COVER, items.get(0).getCoverLink());
        assertNull(items.get(1).getCoverLink());
        assertNull(new DateFormatter().parseDate("yesterday", "EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH));
    }

    @Test
    public void unnotifiedNewsListsUnseenItemsOnlyWhileOneIsUnnotified() {
        NewsDatabase database = new NewsDatabase(app);
        // Each of these three rows has exactly one of show, opened or notified set to 1.
        store(database, "shown", 40, 1, 0, 0);
        store(database, "opened", 30, 0, 1, 0);
        store(database, "notified", 20, 0, 0, 1);
        // While no row has all three flags at 0, the unnotified list is empty even though
        // "notified" has only that flag set.
        assertTrue(database.getUnnotifiedNews().isEmpty());
        store(database, "new", 10, 0, 0, 0);
        // Once "new" exists, the list also brings back "notified" but leaves out "shown" and
        // "opened", with the newer pubDate (10 minutes) first.
        assertEquals(Arrays.asList("new", "notified"), guids(database.getUnnotifiedNews()));
    }

    @Test
    public void recreatedNewsTableStoresAnItemWithoutACover() {
        NewsDatabase database = new NewsDatabase(app);
        // A row without a cover link must still insert after the table is rebuilt.
        database.recreateNewsTable();
        store(database, "plain", 10, 0, 0, 0);
        assertNotNull(database.findNewsByGuid("plain"));
    }

    @Test
    public void deleteUnlistedKeepsListedCoversWhenFilesOutnumberItems() throws Exception {
        File folder = new File(app.getFilesDir(), "images/4Surf");
        folder.mkdirs();
        File a = new File(folder, "a.png");
        File b = new File(folder, "b.png");
        File old = new File(folder, "old.png");
        File older = new File(folder, "older.png");
        for (File file : new File[]{a, b, old, older}) {
            assertTrue(file.createNewFile());
        }
        List<NewsItem> items = Arrays.asList(cover("http://news.example.com/img/a.png"), cover(null), cover("http://news.example.com/img/b.png"));
        // Two files against three items: old.png is not in any cover link, yet it is expected to
        // survive.
        new FileUtils().deleteUnlisted(new File[]{old, a}, items);
        assertTrue(old.exists());
        // Four files against three items: only names matching the last path segment of a cover
        // link (a.png, b.png) are kept, and the null link is tolerated.
        new FileUtils().deleteUnlisted(folder.listFiles(), items);
        assertTrue(a.exists() && b.exists());
        assertFalse(old.exists() || older.exists());
    }

    @Test
    public void formatElapsedUsesTheLargestUnit() {
        FileUtils utils = new FileUtils();
        // The 500 ms backdating makes each elapsed time half a second past a whole second, so
        // clock drift between the two reads cannot tip a case below its boundary. For example,
        // 604799000 is one second short of 7 days, while 604800000 is exactly 7 days.
        long now = System.currentTimeMillis() - 500;
        assertEquals("5s ago", utils.formatElapsed(now - 5000));
        assertEquals("2m:3s ago", utils.formatElapsed(now - 123000));
        assertEquals("1h:1m:1s ago", utils.formatElapsed(now - 3661000));
        assertEquals("1d 1h:1m:1s ago", utils.formatElapsed(now - 90061000));
        assertEquals("6d 23h:59m:59s ago", utils.formatElapsed(now - 604799000));
        assertEquals("more than a week ago!", utils.formatElapsed(now - 604800000));
    }

    /**
     * The flags are set after insertNews and written with updateNews, so these tests depend on
     * updateNews storing read, show, opened and notified. The L suffix makes the minute offset
     * long arithmetic.
     */
    private static void store(NewsDatabase database, String guid, int minutesAgo, int show, int opened, int notified) {
        NewsItem item = new NewsItem();
        item.setTitle(guid);
        item.setGuid(guid);
        item.setLink("http://news.example.com/" + guid + ".html");
        item.setDescription(guid);
        item.setPubDate(System.currentTimeMillis() - minutesAgo * 60000L);
        database.insertNews(item);
        item.setRead(0);
        item.setShow(show);
        item.setOpened(opened);
        item.setNotified(notified);
        database.updateNews(item);
    }

    /**
     * Only the cover link is filled in, which is all deleteUnlisted is given to compare.
     */
    private static NewsItem cover(String link) {
        NewsItem item = new NewsItem();
        item.setCoverLink(link);
        return item;
    }

    /**
     * Keeps list order, so assertions also check ordering.
     */
    private static List<String> guids(List<NewsItem> items) {
        return items.stream().map(NewsItem::getGuid).collect(Collectors.toList());
    }
}
