/*
 * Displays a downloaded map image for one map name and group, and refreshes it by downloading a
 * series of images into the app's files directory. onCreateView sizes the decoded image from the
 * heap limit and screen, gathers the views into a ViewRefs holder, fills the expandable model
 * list, and calls loadMap. loadMap either draws the cached image or starts a MapDownloadTask. The
 * task builds three rows of URLs from preference strings, the GMT date and a value returned by
 * ConnectionManager, then starts one worker thread per time step, throttled by a PermitLimiter.
 * Workers report back only through handlers: progress, refresh state, status text, and uiHandler,
 * which redraws the image and shows a toast.
 */
package com.belvivik.belvivik.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.Belvivik;
import com.belvivik.belvivik.model.ViewRefs;
import com.belvivik.belvivik.util.BitmapLoader;
import com.belvivik.belvivik.util.ConnectionManager;
import com.belvivik.belvivik.util.DateFormatter;
import com.belvivik.belvivik.util.FileUtils;
import com.belvivik.belvivik.util.PermitLimiter;
import com.belvivik.belvivik.util.TouchImageView;
import com.belvivik.belvivik.util.state.StateHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fields such as cacheFile, views, selectedGroup, clickCount, imageHeight and the handlers come
 * from MapsFragment3 and are shared between the fragment and the download task's threads.
 */
public class MapsFragment extends MapsFragment3 {

    /**
     * An AsyncTask can execute only once, so every download start assigns a fresh task here;
     * onCreateView assigns one before loadMap reads its status.
     */
    private MapDownloadTask downloadTask;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; worker threads post map updates here instead of touching views
     * themselves.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the view is gone, so the views are only updated when
            // isAdded() holds.
            if (isAdded()) {
                // Bundle keys match those written by sendMapUpdate: last_modified is shown as
                // elapsed time, path is decoded at the given height and width, and result becomes
                // the toast text.
                views.getLastUpdateView()
                        .setText(getResources().getString(R.string.last_update) + " " + new FileUtils().formatElapsed(msg.getData().getLong("last_modified")));
                views.getTouchImage().setImageBitmap(new BitmapLoader().decodeSampled(msg.getData().getString("path"),
                        msg.getData().getInt("height"), msg.getData().getInt("width")));
                views.getToast().setText(msg.getData().getString("result"));
                views.getToast().show();
            }
        }
    };

    /**
     * Requires downloadTask to be non-null. It downloads only when no cached file exists and no
     * task is running; in every other case, including a download already in progress, it redraws
     * cacheFile immediately.
     */
    protected void loadMap(final Context context) {
        if (!cacheFile.exists() && downloadTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The placeholder stays until the task's first map update replaces it.
            views.getTouchImage().setImageResource(R.drawable.no_maps);
            downloadTask = new MapDownloadTask(context);
            downloadTask.execute();
        } else {
            Runnable showCachedMap = new Runnable() {
                public void run() {
                    views.getLastUpdateView()
                            .setText(getResources().getString(R.string.last_update) + " " + new FileUtils().formatElapsed(cacheFile.lastModified()));
                    views.getTouchImage()
                            .setImageBitmap(new BitmapLoader().decodeSampled(cacheFile.getAbsolutePath(), imageHeight, imageWidth));
                }
            };
            // run() is called directly, so the drawing happens synchronously on the calling thread
            // rather than on a new thread.
            showCachedMap.run();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) interrupts the task's background thread, which ends the acquire wait in the
        // download loop, and leads to onCancelled.
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            downloadTask.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_maps, container, false);

        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);

        // Heap limit in megabytes. At 16 MB or less the image is decoded smaller: a screen of 320
        // by 240 or less is halved (320x240 gives 160x120), otherwise the size is fixed at 320x240
        // or 240x320 by orientation, and any other orientation leaves the previous values. Larger
        // heaps decode at full screen size.
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        if (maxMemory <= 16) {
            if (display.heightPixels <= 320 && display.widthPixels <= 240) {
                imageHeight = display.heightPixels / 2;
                imageWidth = display.widthPixels / 2;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                imageHeight = 320;
                imageWidth = 240;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageWidth = 320;
                imageHeight = 240;
            }
        } else {
            imageHeight = display.heightPixels;
            imageWidth = display.widthPixels;
        }

        // mapName is part of every cache path, so it must be set before loadMap runs and before
        // the task builds its paths.
        mapName = getArguments().getString("array_maps");

        // Get tracker.
        getActivity().setTitle(mapName);
        Tracker t = ((Belvivik) getActivity().getApplication()).getTracker(Belvivik.TrackerType.APP_TRACKER);
        // Unlike the home screen, the reported screen name carries a "Maps: " prefix.
        t.setScreenName("Maps: " + mapName);
        t.send(new HitBuilders.AppViewBuilder().build());

        views = new ViewRefs();
        views.setExpandableList((ExpandableListView) view.findViewById(R.id.expand1ableListView));
        views.setLastUpdateView((TextView) view.findViewById(R.id.textLastUpdate));
        views.setThumbnailView((ImageView) view.findViewById(R.id.imageLogo));
        views.setTouchImage((TouchImageView) view.findViewById(R.id.imageView));
        views.setSeekBar((SeekBar) view.findViewById(R.id.seekBar));
        // One toast is created with empty text and reused through setText and show, rather than a
        // new toast per message.
        views.setToast(Toast.makeText(view.getContext(), "", Toast.LENGTH_SHORT));

        views.getSeekBar().setOnSeekBarChangeListener(seekBarListener);

        // Worker threads report progress as 0, 1, 2 and so on, one value per finished time step,
        // against this maximum.
        views.getSeekBar().setMax(getArguments().getInt("seekbar_size"));

        /*-------------------------------EXPANDABLE LIST VIEW----------------------------------*/
        views.getExpandableList().setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        views.getExpandableList().setOnChildClickListener(childClickListener);
        views.getThumbnailView().setImageResource(getArguments().getInt("image_logo"));
        views.getThumbnailView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getArguments().getString("link_logo"))));
            }
        });

        // Each model name maps to its own copy of the full array_dropdown list, so every group
        // shows the same children; for example, models {A, B} with dropdown {x, y} give A -> [x,
        // y] and B -> [x, y]. A repeated model name appears twice in models but keeps one map
        // entry, the later list.
        List<String> models = new ArrayList<>();
        HashMap<String, List<String>> dropdown_lists = new HashMap<>();

        for (int i = 0; i < getArguments().getStringArray("array_models").length; i++) {
            models.add(getArguments().getStringArray("array_models")[i]);

            List<String> showData = new ArrayList<>();
            for (int a = 0; a < getArguments().getStringArray("array_dropdown").length; a++) {
                showData.add(getArguments().getStringArray("array_dropdown")[a]);
            }
            dropdown_lists.put(models.get(i), showData);
        }
        ModelListAdapter modelListAdapter = new ModelListAdapter(view.getContext(), models, dropdown_lists);

        views.getExpandableList().setAdapter(modelListAdapter);
        /*-------------------------------EXPANDABLE LIST VIEW----------------------------------*/

        /*----------------------------------Save Instance-------------------------------------*/
        if (savedInstanceState != null) {
            // Each saved value is restored only if its key is present; otherwise the field keeps
            // its current value. selectedGroup and clickCount are restored before the task is
            // created, so the task reads the restored group and click count.
            if (savedInstanceState.containsKey("map")) {
                views.getTouchImage().onRestoreInstanceState(savedInstanceState.getParcelable("map"));
            }
            if (savedInstanceState.containsKey("flag_refresh")) {
                refreshing = savedInstanceState.getBoolean("flag_refresh");
            }
            if (savedInstanceState.containsKey("select_navigation_item")) {
                selectedGroup = savedInstanceState.getInt("select_navigation_item");
            }
            if (savedInstanceState.containsKey("count_click")) {
                clickCount = savedInstanceState.getInt("count_click");
            }
        }
        /*----------------------------------Save Instance-------------------------------------*/

        downloadTask = new MapDownloadTask(view.getContext());
        // The task assigned just above is still PENDING, so when no cache exists loadMap replaces
        // it with a new task and runs that one; the assignment only gives the status check a task
        // to read.
        loadMap(view.getContext());

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // When a network is reported connected, Refresh clears the image and starts a new
            // task, replacing the downloadTask reference.
            case R.id.Refresh:

                ConnectionManager connectionManager = new ConnectionManager(getActivity());

                if (connectionManager.isNetworkConnected()) {
                    views.getTouchImage().setImageBitmap(null);
                    downloadTask = new MapDownloadTask(getActivity());
                    downloadTask.execute();
                } else {
                    // A connection is not available
                    views.getToast().setText("No internert connection");
                    views.getToast().show();
                }
                return true;
            case R.id.share_map:
                // Without write permission this only requests it, with request code 1, and
                // returns; sharing happens on a later tap once permission is granted.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                } else {
                    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("image/*");

                    // The copy is written as shared.png under the external cache dir, with the
                    // path_cache_tmp string appended directly to the directory path.
                    final File file = new File(getContext().getExternalCacheDir() + getResources().getString(R.string.path_cache_tmp), "shared.png");
                    Uri screenShotUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String authority = getContext().getApplicationContext().getPackageName() + ".com.belvivik.belvivik";
                        new FileUtils().copyFile(cacheFile, file);
                        screenShotUri = android.support.v4.content.FileProvider.getUriForFile(getContext(), authority, file);
                    } else {
                        new FileUtils().copyFile(cacheFile, file);
                        screenShotUri = Uri.fromFile(file);
                    }

                    sendIntent.putExtra(Intent.EXTRA_STREAM, screenShotUri);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shared_with));
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_to_map)));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*---------------------------------------------THREAD GET MAPS AND UPDATE UI---------------------------------------------*/
    private class MapDownloadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Used for the files dir, resources, preferences and connections, including from the
         * worker threads.
         */
        Context context;
        /**
         * A shared progress counter that many worker threads increment atomically, so each value
         * is sent to the seek bar once.
         */
        AtomicInteger count = new AtomicInteger();

        public MapDownloadTask(Context context) {
            this.context = context;
        }

        /**
         * Each send helper packs its values into a Bundle and posts it, so the background and
         * worker threads never touch views; progress goes to progressHandler under the key
         * currentValue.
         */
        private void sendProgress(int currentValue) {
            Message message = progressHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("currentValue", currentValue);
            message.setData(bundle);
            progressHandler.sendMessage(message);
        }


        /**
         * The message is obtained from progressHandler but posted with uiHandler.sendMessage,
         * which sets uiHandler as its target, so it arrives in uiHandler.handleMessage.
         */
        private void sendMapUpdate(long lastModified, String path, int imageHeight, int imageWidth, String result) {
            Message message = progressHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putLong("last_modified", lastModified);
            bundle.putString("path", path);
            bundle.putInt("height", imageHeight);
            bundle.putInt("width", imageWidth);
            bundle.putString("result", result);
            message.setData(bundle);
            uiHandler.sendMessage(message);
        }

        /**
         * Only this helper checks its handler for null; when toastHandler is unset, the status is
         * not sent.
         */
        private void sendStatus(String result) {
            if (toastHandler != null) {
                Message message = toastHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                message.setData(bundle);
                toastHandler.sendMessage(message);
            }
        }

        /**
         * onPreExecute sends true; the early return, the last time step's thread and onCancelled
         * send false.
         */
        private void sendRefreshing(boolean refreshing) {
            Message message = refreshHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putBoolean("refreshing", refreshing);
            message.setData(bundle);
            refreshHandler.sendMessage(message);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Path of time step 0 for the selected group, for example files dir + path_cache_maps
            // + mapName/1/0 for group 1; loadMap and every sendMapUpdate call display this file.
            cacheFile = new File(
                    context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_maps) + mapName + "/" + selectedGroup + "/0");

            StateHolder fetchResult;
            final String[][] LINKS;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            final ConnectionManager connectionManager = new ConnectionManager(context);

            //FNMOC-GLOBAL-WAVE
            final int FNMOC_TIME_LENGTH = context.getResources().getStringArray(R.array.fnmoc_array_time).length;
            //Latest run date
            String latest_run_date = new DateFormatter().formatDateGmt(System.currentTimeMillis(), "yyyyMMdd");

            //FNMOC-GLOBAL-WAVE
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Groups 0, 1 and 2 use the wave, wind and period middle segments. Each builds two
            // URLs for time step 0 that differ only in "00" or "12" after the date, and passes
            // both with the cache file to fetchWithFallback. The returned StateHolder's value is
            // placed after the date in every URL built below.
            if (selectedGroup == 0) {
                String fnmoc_00z = prefs.getString("Fnmoc_start_link", "") + latest_run_date + "00" + prefs.getString("Fnmoc_middle_link_wave", "") +
                        context.getResources().getStringArray(R.array.fnmoc_array_time)[0] + prefs.getString("Fnmoc_end_link", "");

                String fnmoc_12z = prefs.getString("Fnmoc_start_link", "") + latest_run_date + "12" + prefs.getString("Fnmoc_middle_link_wave", "") +
                        context.getResources().getStringArray(R.array.fnmoc_array_time)[0] + prefs.getString("Fnmoc_end_link", "");
                fetchResult = connectionManager.fetchWithFallback(fnmoc_00z, fnmoc_12z, cacheFile);
            } else if (selectedGroup == 1) {
                String fnmoc_00z = prefs.getString("Fnmoc_start_link", "") + latest_run_date + "00" + prefs.getString("Fnmoc_middle_link_wind", "") +
                        context.getResources().getStringArray(R.array.fnmoc_array_time)[0] + prefs.getString("Fnmoc_end_link", "");

                String fnmoc_12z = prefs.getString("Fnmoc_start_link", "") + latest_run_date + "12" + prefs.getString("Fnmoc_middle_link_wind", "") +
                        context.getResources().getStringArray(R.array.fnmoc_array_time)[0] + prefs.getString("Fnmoc_end_link", "");
                fetchResult = connectionManager.fetchWithFallback(fnmoc_00z, fnmoc_12z, cacheFile);
            } else if (selectedGroup == 2) {
                String fnmoc_00z = prefs.getString("Fnmoc_start_link", "") + latest_run_date + "00" + prefs.getString("Fnmoc_middle_link_period", "") +
                        context.getResources().getStringArray(R.array.fnmoc_array_time)[0] + prefs.getString("Fnmoc_end_link", "");

                String fnmoc_12z = prefs.getString("Fnmoc_start_link", "") + latest_run_date + "12" + prefs.getString("Fnmoc_middle_link_period", "") +
                        context.getResources().getStringArray(R.array.fnmoc_array_time)[0] + prefs.getString("Fnmoc_end_link", "");
                fetchResult = connectionManager.fetchWithFallback(fnmoc_00z, fnmoc_12z, cacheFile);
            } else {
                fetchResult = null;
            }
            // Three rows, one per group (wave, wind, period), each with one URL per time step:
            // start + date + fetchResult value + middle + time step + end. All three rows are
            // filled whatever selectedGroup is.
            LINKS = new String[3][FNMOC_TIME_LENGTH];
            //FNMOC-GLOBAL-WAVE
            for (int i = 0; i < LINKS[0].length; i++) {
                LINKS[0][i] = prefs.getString("Fnmoc_start_link", "") + latest_run_date + fetchResult.getValue() + prefs.getString("Fnmoc_middle_link_wave", "") +
                        context.getResources().getStringArray(R.array.fnmoc_array_time)[i] + prefs.getString("Fnmoc_end_link", "");
                LINKS[1][i] = prefs.getString("Fnmoc_start_link", "") + latest_run_date + fetchResult.getValue() + prefs.getString("Fnmoc_middle_link_wind", "") +
                        context.getResources().getStringArray(R.array.fnmoc_array_time)[i] + prefs.getString("Fnmoc_end_link", "");
                LINKS[2][i] = prefs.getString("Fnmoc_start_link", "") + latest_run_date + fetchResult.getValue() + prefs.getString("Fnmoc_middle_link_period", "") +
                        context.getResources().getStringArray(R.array.fnmoc_array_time)[i] + prefs.getString("Fnmoc_end_link", "");
            }
            //            FNMOC-GLOBAL

            /*-------------------------CHECK SETTING FIRST TIME RUNNING-------------------------*/
            if (cacheFile.exists() && fetchResult.isEnabled() && clickCount <= 0) {
                // Taken once, when a cache exists, the fetch result is enabled and the count is
                // zero or below. Raising the count makes later runs skip this path, and the cached
                // map is shown with the updated text without downloading anything.
                clickCount++;
                sendRefreshing(false);
                sendMapUpdate(cacheFile.lastModified(), cacheFile.getAbsolutePath(), imageHeight, imageWidth,
                        context.getResources().getString(R.string.updated));
                return null;
            }

            int DROP_LENGTH;

            DROP_LENGTH = getArguments().getStringArray("array_dropdown").length;
            final int LENGTH;
            switch (DROP_LENGTH) {
                case 1:
                    LENGTH = LINKS[0].length;
                    break;
                case 2:
                    LENGTH = LINKS[0].length + LINKS[1].length;
                    break;
                case 3:
                    LENGTH = LINKS[0].length + LINKS[1].length + LINKS[2].length;
                    break;
            }
            final int THREAD_LENGTH;
            // Concurrency is a fraction of the link count that depends on the network. For
            // example, 60 links allow 15 permits on Wi-Fi, 10 on fast mobile and 4 on slow mobile.
            // Fewer than 4 links always uses /15, which gives 0, and the limiter then keeps one.
            if (LINKS[0].length >= 4 && connectionManager.isWifiConnected()) {
                THREAD_LENGTH = LINKS[0].length / 4;
            } else if (LINKS[0].length >= 4 && !connectionManager.isMobileNetworkSlow()) {
                THREAD_LENGTH = LINKS[0].length / 6;
            } else {
                THREAD_LENGTH = LINKS[0].length / 15;
            }
            // Permits bound how many worker threads download at once; each thread releases its
            // permit when done, which lets the loop start the next time step.
            final PermitLimiter limiter = new PermitLimiter(context, THREAD_LENGTH);

            /*--------------------------------------------PERFORMANCE BY SETING---------------------------------------------------*/
            if (settings.getBoolean("pref_performance", true) && settings.getString("pref_list_performance", "Always").equalsIgnoreCase("Always")) {
                // With pref_performance on (default true) and pref_list_performance equal to
                // "Always" (the default, compared ignoring case), the whole map folder is deleted,
                // including the cached file. One thread per time step then downloads that step for
                // all three rows into folders 0, 1 and 2.
                FileUtils fileUtils = new FileUtils();
                fileUtils.deleteRecursively(
                        context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_maps) + mapName + "/");
                // acquire waits until a thread releases a permit, so the loop only stops early
                // when that wait is interrupted by cancelling the task.
                for (int i = 0; i < LINKS[0].length && limiter.acquire() && !isCancelled(); i++) {
                    // Captured copy of i for the thread. Cancelling interrupts only the task's own
                    // thread, so threads already started keep running to the end.
                    final int index = i;
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // Downloads the same time step from each row in turn, writing row n to
                            // mapName/n/index.
                            for (int n = 0; n < LINKS.length && LINKS[n] != null; n++) {
                                String link = LINKS[n][index];
                                File file = new File(
                                        context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_maps)
                                                + mapName + "/" + n + "/" + Integer.toString(index));
                                connectionManager.downloadSecure(link, file);
                            }

                            limiter.release();
                            // getAndIncrement gives each finishing thread a distinct value,
                            // starting at 0, so the seek bar advances one step per finished time
                            // step even when threads finish out of order.
                            sendProgress(count.getAndIncrement());
                            // When the thread for time step 1 finishes, the image is redrawn from
                            // cacheFile with the updating text while the other steps continue.
                            if (index == 1) {
                                sendMapUpdate(cacheFile.lastModified(), cacheFile.getAbsolutePath(), imageHeight, imageWidth,
                                        context.getResources().getString(R.string.updating));
                            }
                            // The refresh indicator ends when the thread for the last index
                            // finishes, which need not be the last thread to finish.
                            if (index == LINKS[0].length - 1) {
                                sendRefreshing(false);
                                sendMapUpdate(cacheFile.lastModified(), cacheFile.getAbsolutePath(), imageHeight, imageWidth,
                                        context.getResources().getString(R.string.no_updated));
                            }
                        }
                    }.start();
                }
            } else {
                // Otherwise only the selected group's folder is deleted, and only its row is
                // downloaded, one thread per time step, into mapName/selectedGroup/index.
                FileUtils fileUtils = new FileUtils();
                fileUtils.deleteRecursively(
                        context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_maps) + mapName + "/" + selectedGroup);
                for (int i = 0; i < LINKS[selectedGroup].length && limiter.acquire() && !isCancelled(); i++) {
                    final int finalI = i;
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            String link = LINKS[selectedGroup][finalI];
                            File file = new File(context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_maps)
                                    + mapName + "/" + selectedGroup + "/" + Integer.toString(finalI));
                            connectionManager.downloadSecure(link, file);
                            // Here progress is sent before the permit is released, the reverse of
                            // the branch above; the values are still distinct.
                            sendProgress(count.getAndIncrement());
                            limiter.release();
                            if (finalI == 1) {
                                sendMapUpdate(cacheFile.lastModified(), cacheFile.getAbsolutePath(), imageHeight, imageWidth,
                                        context.getResources().getString(R.string.updating));
                            }
                            // All three rows have the same length, so row 0's last index is also
                            // the selected row's last index.
                            if (finalI == LINKS[0].length - 1) {
                                sendRefreshing(false);
                                sendMapUpdate(cacheFile.lastModified(), cacheFile.getAbsolutePath(), imageHeight, imageWidth,
                                        context.getResources().getString(R.string.no_updated));
                            }
                        }
                    }.start();
                }
            }
            /*--------------------------------------------PERFORMANCE BY SETING---------------------------------------------------*/
            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            // Runs on the main thread after doInBackground returns; it resets progress to 0, posts
            // the cancelled status and ends the refresh indicator.
            super.onCancelled(aVoid);
            sendProgress(0);
            sendStatus(context.getResources().getString(R.string.cancelled));
            sendRefreshing(false);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the seek bar is reset directly
            // instead of through a handler.
            super.onPreExecute();
            sendRefreshing(true);
            views.getSeekBar().setProgress(0);
            views.getSeekBar().setSecondaryProgress(0);
        }
    }
    /*---------------------------------------------THREAD GET MAPS AND UPDATE UI---------------------------------------------*/
}
