/*
 * Runs a periodic background update of one news feed and posts notifications for items not
 * announced yet. scheduleAlarm registers a repeating RTC_WAKEUP broadcast back to this receiver.
 * Each broadcast takes a partial wake lock and, only when the stored continent is 7 and the state
 * is 9, starts an UpdateThread that downloads and parses the feed, then reads unnotified items
 * from NewsDatabase. Several items, or one without a cover, get an inbox summary; a single item
 * with a cover has its image fetched through Volley and is notified from the response callback.
 */
package com.belvivik.belvivik.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.activity.FourActionSportActivity;
import com.belvivik.belvivik.parser.RssParser;
import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.model.NewsItem;
import com.belvivik.belvivik.util.BitmapLoader;
import com.belvivik.belvivik.util.ConnectionManager;
import com.belvivik.belvivik.util.DateFormatter;
import com.belvivik.belvivik.util.FileUtils;
import com.belvivik.belvivik.util.VolleySingleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Android creates a fresh receiver for each broadcast and this class has no fields, so everything
 * that lasts between runs lives in the default SharedPreferences and NewsDatabase.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so the download started
        // below is not suspended once onReceive returns.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        // The wake lock is handed to the update thread, which releases it when the download and
        // parsing are done; without an update it is released at the end of onReceive.
        wl.acquire();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The feed URL comes from pref_profile, the section switch key is fixed to
        // fouractionsport, and the last-update key is the news title plus lastUpdate, so a title X
        // gives the key XlastUpdate.
        UpdateThread thread = new UpdateThread(context, prefs.getString("news_title", context.getResources().getString(R.string.foursurf)), prefs.getString("pref_profile", context.getResources().getString(R.string.pref_profile_default)), "fouractionsport", context.getResources().getString(R.string.foursurf), prefs.getString("news_title", context.getResources().getString(R.string.foursurf)) + "lastUpdate", R.drawable.ic_4actionsport, 1);

        // Both values default to 0, so until continent and state are stored no update ever runs.
        int currentContinent = prefs.getInt("continent", 0);
        int currentState = prefs.getInt("state", 0);

        // Only the pair continent 7 and state 9 starts an update; any other pair releases the lock
        // at once.
        if (currentContinent == 7 && currentState == 9) {
            String title = context.getResources().getString(R.string.foursurf);
            long currentTime = System.currentTimeMillis();
            String path = context.getResources().getString(R.string.path_cache_xml) + context.getResources().getString(R.string.fouractionsport) + ".xml";

            String nameWebcams = prefs.getString("pref_profile", context.getResources().getString(R.string.pref_profile_default));

            // The lock must be set before start(), because run() ends by calling release() on this
            // field and a null field would throw NullPointerException.
            thread.wakeLock = wl;
            thread.start();
        } else
            wl.release();
    }

    /**
     * Carries the per-section parameters from onReceive to the background thread; as a non-static
     * inner class it calls the outer receiver's notification and alarm helpers directly.
     */
    private final class UpdateThread extends Thread {
        String title;
        String profile;
        String sectionName;
        String sectionKey;
        String lastUpdateKey;
        int iconRes;
        int notificationId;
        Context context;
        /**
         * Assigned by onReceive after construction, not by the constructor, and released as the
         * last step of run().
         */
        PowerManager.WakeLock wakeLock;


        private UpdateThread(Context context, String title, String profile, String sectionKey, String sectionName, String lastUpdateKey, int iconRes, int notificationId) {
            this.context = context;
            this.title = title;
            this.profile = profile;
            this.sectionKey = sectionKey;
            this.sectionName = sectionName;
            this.lastUpdateKey = lastUpdateKey;
            this.iconRes = iconRes;
            this.notificationId = notificationId;
        }

        /**
         * Builds a Volley request whose success callback writes the cover to file as JPEG at the
         * given quality, posts the picture notification and marks the first item notified. Width
         * and height limits of 0 leave the bitmap unscaled. The error listener does nothing, so on
         * failure the item keeps its unnotified flag and is returned by getUnnotifiedNews again on
         * the next alarm.
         */
        public ImageRequest createImageRequest(String url, final File file, final int quality, final List<NewsItem> items) {
            return new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    // FileOutputStream does not create missing directories, so the section's cache
                    // folder is made on first use.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // compress reports a failed write, such as a full disk, by returning false
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out))
                            throw new IOException("Cover not written: " + file);
                        out.flush();
                    } catch (FileNotFoundException e) {
                        //Do nothing;
                    } catch (IOException e) {
                        // Removing a partly written file makes file.exists() false in
                        // showImageNotification, which then picks the text style instead of a
                        // broken picture.
                        file.delete();
                    } finally {
                        // The finally block runs whether or not the write succeeded, so the item
                        // is notified and marked even without a stored cover.
                        showImageNotification(context, items, title, items.get(0).getLink(), "image_flag", iconRes, notificationId, file);
                        NewsDatabase db = new NewsDatabase(context);
                        // Only the first item is marked, because this request is created only when
                        // the list holds exactly one item.
                        items.get(0).setNotified(1);
                        db.updateNews(items.get(0));
                        db.close();
                    }
                }
            }, 0, 0, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }

        @Override
        public void run() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Each section can be switched off through a boolean preference named by sectionKey,
            // on by default; when it is off, the repeating alarm is cancelled instead of updating.
            if (preferences.getBoolean(sectionKey, true)) {
                ConnectionManager manager = new ConnectionManager(context);
                // The feed is downloaded to a fixed path under the app's private files directory
                // and parsed from that file.
                File file = new File(context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_xml) + context.getResources().getString(R.string.fouractionsport) + ".xml");
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                DateFormatter dateFormatter = new DateFormatter();
                // Without a network nothing is downloaded, but the attempt is still recorded under
                // lastUpdateKey with Connection was: false.
                if (manager.isNetworkConnected()) {
                    manager.downloadHttp(profile, file);
                    if (file.exists()) {
                        FileUtils fileUtils = new FileUtils();
                        RssParser parser = new RssParser(context);
                        parser.parseFeed(file);

                        NewsDatabase db = new NewsDatabase(context);
                        // Items are read after parsing; every path below sets their notified flag
                        // to 1 so they are not announced again.
                        List<NewsItem> unnotifiedList = db.getUnnotifiedNews();
                        db.close();

                        // The status text ends with the current time in day/month/year and 24-hour
                        // form, the pattern dd/MM/yyyy HH:mm:ss.
                        editor.putString(lastUpdateKey, "Connection was: true! Last update: " + dateFormatter.formatDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss"));
                        editor.apply();

                        //Create unread news notification
                        if (!unnotifiedList.isEmpty()) {
                            // Several new items, or one without a cover, share one inbox-style
                            // notification. A single item with a cover waits for its cover image,
                            // and it is marked as notified only in the image callback.
                            if (unnotifiedList.size() > 1 || unnotifiedList.get(0).getCoverLink() == null) {
                                // The site link keeps only the host of the first item's link and
                                // always uses the http scheme, so the path, any port and https are
                                // dropped.
                                showSummaryNotification(context, unnotifiedList, "http://" + Uri.parse(unnotifiedList.get(0).getLink()).getHost(), title, iconRes, notificationId);
                                for (NewsItem newsItem : unnotifiedList) {
                                    newsItem.setNotified(1);
                                    db.updateNews(newsItem);
                                    db.close();
                                }
                            } else {
                                // The cover is cached under the image path, the section name and
                                // the last path segment of the cover URL, so two covers whose URLs
                                // end in the same segment share one file.
                                File imageFile = new File(context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_image) + sectionName + "/" + Uri.parse(unnotifiedList.get(0).getCoverLink()).getLastPathSegment());
                                ImageRequest imageRequest = createImageRequest(unnotifiedList.get(0).getCoverLink(), imageFile, 100, unnotifiedList);
                                VolleySingleton.getInstance(context).addToRequestQueue(imageRequest);
                            }
                            // Passes the files of the image folder named by sectionKey, or null
                            // when that folder does not exist, to deleteUnlisted along with the
                            // unnotified items; this runs right after the cover request is queued,
                            // before its response arrives.
                            fileUtils.deleteUnlisted(new File(context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_image) + sectionKey + "/").listFiles(), unnotifiedList);
                        }
                    }
                } else {
                    editor.putString(lastUpdateKey, "Connection was: false! Last update: " + dateFormatter.formatDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss"));
                    editor.apply();
                }
            } else {
                // Turning the section off stops further broadcasts until scheduleAlarm is called
                // again, for example by BootReceiver.
                cancelAlarm(context);
            }
            // A queued cover request may still be pending here; its callback is delivered later on
            // the main thread, outside this lock.
            wakeLock.release();
        }
    }


    /**
     * Rebuilds a PendingIntent equal to the one from scheduleAlarm, with the same component,
     * request code 0 and no extras, so AlarmManager matches it and removes that alarm.
     */
    public void cancelAlarm(Context context) {
        // Cancel alarms
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }


    /**
     * Starts a repeating wakeup alarm that fires at once and then every pref_notifications
     * milliseconds, a value stored as a string whose default 3600000 is one hour. Calling it again
     * with the equal PendingIntent replaces the earlier schedule, and a non-numeric value makes
     * Long.parseLong throw NumberFormatException.
     */
    public void scheduleAlarm(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notifyIntent = new Intent(context, AlarmReceiver.class);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notifyIntent, 0);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), Long.parseLong(prefs.getString("pref_notifications", "3600000")), pendingIntent);
    }

    private void showSummaryNotification(Context context, List<NewsItem> items, String siteUrl, String title, int iconRes, int notificationId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // The GUIDs keep the order of items, matching the numbered lines shown in the inbox style.
        ArrayList<String> guidList = new ArrayList<String>(items.size());

        for (int i = 0; i < items.size(); i++)
            guidList.add(i, items.get(i).getGuid());

        Intent resultIntent = new Intent(context, FourActionSportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list_guid", guidList);
        resultIntent.putExtras(bundle);
        // A later notification updates the extras of the existing PendingIntent with its own GUID list.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Shares request code 0 with the content intent but differs in action and data, so Android
        // treats it as a separate PendingIntent.
        PendingIntent sitePendingIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl)), 0);

        // Context.getDrawable exists only from Lollipop, so older devices get no large icon; the
        // cast requires the launcher mipmap to load as a BitmapDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setLargeIcon(((BitmapDrawable) context.getDrawable(R.mipmap.ic_launcher)).getBitmap());
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(items.size() + " nuovi articoli su " + title);
        builder.setContentText("1) " + items.get(0).getTitle());
        builder.setColor(context.getResources().getColor(R.color.gray_background));

        builder.addAction(iconRes, title, sitePendingIntent);
        builder.setNumber(items.size());

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(items.size() + " nuovi articoli su " + title);

        for (int i = 0; i < items.size(); i++)
            inboxStyle.addLine((i + 1) + ") " + items.get(i).getTitle());

        // setLights takes the ARGB colour first, then 3000 ms on and 3000 ms off; the vibrate
        // pattern waits 1000 ms and then vibrates for 1000 ms.
        builder.setStyle(inboxStyle).setContentIntent(resultPendingIntent).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setLights(4, 3000, 3000).setVibrate(new long[]{1000, 1000});

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification needs a channel; creating a channel whose id already
        // exists does not change its importance, lights or vibration, so these values apply only
        // when it is first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "5urf4r014";
            String name = "NOTIFICATION_CHANNEL_NAME";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            // Configure the notification channel.
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(4);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotifyMgr.createNotificationChannel(mChannel);
        }
        // Both notification methods post with id 0, so a newer notification replaces the one still
        // shown.
        mNotifyMgr.notify(0, builder.build());
    }

    /**
     * Posts a notification for the first item. From Jelly Bean it shows the cover as a big picture
     * when the file exists and the sectionFlag preference, on by default, allows it, otherwise the
     * description as big text; below Jelly Bean the text is only the description's first line. The
     * content intent carries the GUIDs in list_guid as in the summary.
     */
    private void showImageNotification(Context context, List<NewsItem> items, String title, String siteUrl, String sectionFlag, int iconRes, int notificationId, File file) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        ArrayList<String> guidList = new ArrayList<String>(items.size());

        for (int i = 0; i < items.size(); i++)
            guidList.add(i, items.get(i).getGuid());

        Intent resultIntent = new Intent(context, FourActionSportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list_guid", guidList);
        resultIntent.putExtras(bundle);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Lollipop is newer than Jelly Bean, so this condition holds on every device at API 16 or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            PendingIntent sitePendingIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl)), 0);
            NotificationCompat.Style style;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (file.exists() && prefs.getBoolean(sectionFlag, true)) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    BitmapLoader loader = new BitmapLoader();
                    bigPictureStyle.bigPicture(loader.decodeSampled(file.getAbsolutePath(), 500, 500));
                    bigPictureStyle.setSummaryText(items.get(0).getDescription());
                    style = bigPictureStyle;
                } else {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(items.get(0).getDescription());
                    style = bigTextStyle;
                }
                builder.setStyle(style);
                builder.setLargeIcon(((BitmapDrawable) context.getDrawable(R.mipmap.ic_launcher)).getBitmap());
                builder.setSmallIcon(R.drawable.ic_notification);
                builder.setColor(context.getResources().getColor(R.color.gray_background));
            }
            else {
                if (file.exists() && prefs.getBoolean(sectionFlag, true)) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    BitmapLoader loader = new BitmapLoader();
                    bigPictureStyle.bigPicture(loader.decodeSampled(file.getAbsolutePath(), 500, 500));
                    bigPictureStyle.setSummaryText(items.get(0).getDescription());
                    style = bigPictureStyle;
                } else {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(items.get(0).getDescription());
                    style = bigTextStyle;
                }
                builder.setStyle(style);
            }
            builder.setContentTitle(items.get(0).getTitle());
            builder.setContentText(items.get(0).getDescription());
            // This later call replaces the small icon set in the Lollipop branch, so every API
            // level ends with the launcher mipmap.
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(resultPendingIntent);
            builder.addAction(iconRes, title, sitePendingIntent);
            builder.setAutoCancel(true);
            builder.build();
        } else
            builder.setContentTitle(items.get(0).getTitle()).setContentText(items.get(0).getDescription().split("\n")[0]).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(resultPendingIntent).setAutoCancel(true).build();

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "5urf4r014";
            String name = "NOTIFICATION_CHANNEL_NAME";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            // Configure the notification channel.
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(4);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotifyMgr.createNotificationChannel(mChannel);
        }
        mNotifyMgr.notify(0, builder.build());
    }

}
