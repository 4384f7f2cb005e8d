/*
 * Stores feed news items and webcam entries in a local SQLite database. SQLiteOpenHelper creates
 * both tables in onCreate and, on a version upgrade, drops and recreates them. News rows are keyed
 * by guid and carry four integer flags (read, show, opened, notified); insertNews sets them to 0
 * and updateNews writes them. Webcam rows get an autoincrement id, which updateWebcam and
 * deleteWebcam match on. Readers map cursor columns by position, so they depend on the column
 * order of the CREATE statements. Each write method closes the database when done, and the helper
 * opens it again on the next get call.
 */
package com.belvivik.belvivik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvivik.belvivik.model.NewsItem;
import com.belvivik.belvivik.model.Webcam;

import java.util.LinkedList;
import java.util.List;

public class NewsDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "belvivik";
    private static final int DATABASE_VERSION = 4;
    /**
     * Same order as the CREATE TABLE news statement, so index 0 to 9 in findNewsByGuid reads the
     * same column as in the SELECT * of getAllNews.
     */
    private static final String[] NEWS_COLUMNS = new String[]{ "title", "pubDate", "link", "description", "guid", "read", "show", "opened", "notified", "copertina" };

    public NewsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String CREATE_WEBCAM_TABLE = "CREATE TABLE webcams ( " +
                                     "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                     "title TEXT, " +
                                     "url TEXT NOT NULL)";
        database.execSQL(CREATE_WEBCAM_TABLE);

        String CREATE_NEWS_TABLE = "CREATE TABLE news ( " +
                                   "title TEXT  NOT NULL, " +
                                   "pubDate INTEGER  NOT NULL, " +
                                   "link TEXT  NOT NULL, " +
                                   "description TEXT  NOT NULL, " +
                                   "guid TEXT PRIMARY KEY NOT NULL, " +
                                   "read INTEGER NOT NULL DEFAULT (0), " +
                                   "show INTEGER NOT NULL DEFAULT (0), " +
                                   "opened INTEGER NOT NULL DEFAULT (0), " +
                                   "notified INTEGER NOT NULL DEFAULT (0), " +
                                   "copertina TEXT)";
        database.execSQL(CREATE_NEWS_TABLE);

    }

    /**
     * An upgrade drops both tables and rebuilds them through onCreate, so every stored news item
     * and webcam is lost when the schema version is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS webcams");
        db.execSQL("DROP TABLE IF EXISTS news");
        onCreate(db);
    }

    /**
     * Looks up the one row whose primary key equals guid and maps its columns by NEWS_COLUMNS
     * index. RssParser treats a non-null result as an item that is already stored.
     */
    public NewsItem findNewsByGuid(String guid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
            "news",
            NEWS_COLUMNS,
            " guid = ?",
            new String[] { String.valueOf(guid) },
            null,
            null,
            null,
            null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        // An unknown guid returns null; the cursor is closed on either path.
        if(cursor.getCount() <= 0 ) {
            cursor.close();
            return null;
        }

        NewsItem newsItem = new NewsItem();
        newsItem.setTitle(cursor.getString(0));
        newsItem.setPubDate(cursor.getLong(1));
        newsItem.setLink(cursor.getString(2));
        newsItem.setDescription(cursor.getString(3));
        newsItem.setGuid(cursor.getString(4));
        newsItem.setRead(cursor.getInt(5));
        newsItem.setShow(cursor.getInt(6));
        newsItem.setOpened(cursor.getInt(7));
        newsItem.setNotified(cursor.getInt(8));
        newsItem.setCoverLink(cursor.getString(9));
        cursor.close();
        return newsItem;
    }

    /**
     * Drops every stored news row and rebuilds the table with the schema repeated from onCreate. A
     * column change must be made in both places, because readers index columns by position.
     */
    public void recreateNewsTable() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS news");

        String CREATE_NEWS_TABLE = "CREATE TABLE news ( " +
            "title TEXT  NOT NULL, " +
            "pubDate INTEGER  NOT NULL, " +
            "link TEXT  NOT NULL, " +
            "description TEXT  NOT NULL, " +
            "guid TEXT PRIMARY KEY NOT NULL, " +
            "read INTEGER NOT NULL DEFAULT (0), " +
            "show INTEGER NOT NULL DEFAULT (0), " +
            "opened INTEGER NOT NULL DEFAULT (0), " +
            "notified INTEGER NOT NULL DEFAULT (0), " +
            "copertina TEXT)";

        db.execSQL(CREATE_NEWS_TABLE);
        db.close();
    }

    /**
     * The four flags are written as 0 whatever the item holds, so a newly inserted item is unread,
     * unshown, unopened and unnotified.
     */
    public void insertNews(NewsItem newsItem) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("title", newsItem.getTitle());
        values.put("description", newsItem.getDescription());
        values.put("copertina", newsItem.getCoverLink());
        values.put("guid", newsItem.getGuid());
        values.put("link", newsItem.getLink());
        values.put("pubDate", newsItem.getPubDate());
        values.put("read", 0);
        values.put("show", 0);
        values.put("notified", 0);
        values.put("opened", 0);

        // guid is the primary key, so inserting a guid already present fails without throwing:
        // insert returns -1 and the stored row keeps its flags.
        db.insert("news", null, values);

        // Prunes rows whose pubDate is below the current time minus 1000 * 60 * 60 * 24 * 28 =
        // 2,419,200,000 ms, which is 28 days. The 1000L factor keeps the product in long
        // arithmetic. This runs on every insert, so a just-inserted item with an older pubDate is
        // removed at once.
        db.execSQL("DELETE FROM news WHERE PUBDATE<" + (System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 28));

        db.close();
    }

    public void insertWebcam(Webcam webcam) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("title", webcam.getTitle());
        values.put("url", webcam.getUrl());

        db.insert("webcams", null, values);
        db.close();
    }

    /**
     * Matches the row by guid and overwrites every other column, all four flags included, with the
     * item's values. Returns the number of rows changed, 0 when no row has that guid.
     */
    public int updateNews(NewsItem newsItem) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("title", newsItem.getTitle());
        values.put("description", newsItem.getDescription());
        values.put("copertina", newsItem.getCoverLink());
        values.put("read", newsItem.getRead());
        values.put("show", newsItem.getShow());
        values.put("notified", newsItem.getNotified());
        values.put("opened", newsItem.getOpened());
        values.put("link", newsItem.getLink());
        values.put("pubDate", newsItem.getPubDate());

        int rows = db.update("news", values, "guid = ?", new String[]{String.valueOf(newsItem.getGuid())});
        db.close();
        return rows;
    }

    public void recreateWebcamTable() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS webcams");

        String CREATE_WEBCAM_TABLE = "CREATE TABLE webcams ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "title TEXT, " +
            "url TEXT NOT NULL)";
        db.execSQL(CREATE_WEBCAM_TABLE);

        db.close();
    }

    /**
     * Matches on the id alone; title and url play no part in the delete.
     */
    public void deleteWebcam(Webcam webcam) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("webcams", "id = ?", new String[] { String.valueOf(webcam.getId()) });
        db.close();
    }

    public int updateWebcam(Webcam webcam) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("title", webcam.getTitle());
        values.put("url", webcam.getUrl());

        int rows = db.update("webcams", values, "id = ?", new String[]{String.valueOf(webcam.getId())});
        db.close();
        return rows;
    }

    /**
     * Returns every news row newest first by pubDate, or an empty list for an empty table. SELECT
     * * yields columns in table-definition order, which the fixed indexes below rely on.
     */
    public List<NewsItem> getAllNews() {
        List<NewsItem> newsItemList = new LinkedList<>();

        String query = "SELECT  * FROM news ORDER BY PUBDATE DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        NewsItem newsItem;
        if(cursor.moveToFirst()) {
            do {
                newsItem = new NewsItem();
                newsItem.setTitle(cursor.getString(0));
                newsItem.setPubDate(cursor.getLong(1));
                newsItem.setLink(cursor.getString(2));
                newsItem.setDescription(cursor.getString(3));
                newsItem.setGuid(cursor.getString(4));
                newsItem.setRead(cursor.getInt(5));
                newsItem.setShow(cursor.getInt(6));
                newsItem.setOpened(cursor.getInt(7));
                newsItem.setNotified(cursor.getInt(8));
                newsItem.setCoverLink(cursor.getString(9));
                newsItemList.add(newsItem);
            } while(cursor.moveToNext());
        }
        cursor.close();

        return newsItemList;
    }

    /**
     * Works in two passes. The first query only tests whether any row has show, opened and
     * notified all 0; if none does, the list stays empty. Otherwise the second query returns every
     * row with show and opened both 0, notified or not. Example: unshown, unopened rows A
     * (notified 0) and B (notified 1) give [A, B] by pubDate; with only B stored the result is
     * empty.
     */
    public List<NewsItem> getUnnotifiedNews() {
        List<NewsItem> newsItemList = new LinkedList<>();

        String query = "SELECT  * FROM news WHERE SHOW=0 AND OPENED=0 AND NOTIFIED=0 ORDER BY PUBDATE DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.getCount() > 0){
            cursor.close();
            query = "SELECT  * FROM news WHERE SHOW=0 AND OPENED=0 ORDER BY PUBDATE DESC";
            cursor = db.rawQuery(query, null);
            NewsItem newsItem;
            if(cursor.moveToFirst()) {
                do {
                    newsItem = new NewsItem();
                    newsItem.setTitle(cursor.getString(0));
                    newsItem.setPubDate(cursor.getLong(1));
                    newsItem.setLink(cursor.getString(2));
                    newsItem.setDescription(cursor.getString(3));
                    newsItem.setGuid(cursor.getString(4));
                    newsItem.setRead(cursor.getInt(5));
                    newsItem.setShow(cursor.getInt(6));
                    newsItem.setOpened(cursor.getInt(7));
                    newsItem.setNotified(cursor.getInt(8));
                    newsItem.setCoverLink(cursor.getString(9));
                    newsItemList.add(newsItem);
                } while(cursor.moveToNext());
            }
        }
        cursor.close();
        return newsItemList;
    }

    public List<Webcam> getAllWebcams() {
        List<Webcam> webcamList = new LinkedList<>();

        String query = "SELECT  * FROM webcams";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        Webcam webcam;
        if (cursor.moveToFirst()) {
            do {
                webcam = new Webcam();
                // id arrives as the text form of the INTEGER key and is parsed back to int.
                webcam.setId(Integer.parseInt(cursor.getString(0)));
                webcam.setTitle(cursor.getString(1));
                webcam.setUrl(cursor.getString(2));
                webcamList.add(webcam);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return webcamList;
    }

}
