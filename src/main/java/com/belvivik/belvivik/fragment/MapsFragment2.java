/*
 * Shows a time-stepped forecast chart image, cached on disk as one file per chart type and frame,
 * under a path built from the maps cache resource, the map name, the type index and the frame
 * index. onCreateView sizes the images, wires the views and listeners from the fragment arguments,
 * restores saved state, creates a MapLoadTask and then calls loadMap. loadMap either shows the
 * cached file or, when that file is missing, starts the task. The seek bar picks the frame and a
 * child of the expandable list picks the chart type, and both rebuild the shared cacheFile path
 * before anything is shown. MapLoadTask fetches the chart table and downloads frames on worker
 * threads. Neither the task's background code nor those threads touch views: they report through
 * Handler messages.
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
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.Belvivik;
import com.belvivik.belvivik.parser.ChartCache;
import com.belvivik.belvivik.model.StringTable;
import com.belvivik.belvivik.model.ViewRefs;
import com.belvivik.belvivik.util.BitmapLoader;
import com.belvivik.belvivik.util.ConnectionManager;
import com.belvivik.belvivik.util.DateFormatter;
import com.belvivik.belvivik.util.FileUtils;
import com.belvivik.belvivik.util.PermitLimiter;
import com.belvivik.belvivik.util.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MapsFragment2 extends MapsFragment3 {
    /**
     * The task behind the most recent download. loadMap reads its status, so it must be assigned
     * before loadMap first runs, which onCreateView does.
     */
    private MapLoadTask mapTask;
    /**
     * Frame times in seconds from the chart table, indexed by slider position and multiplied by
     * 1000 before formatting. It stays null until a chart table has been loaded, and every reader
     * checks for that.
     */
    private long[] forecastTimes;

    /**
     * Handles a chart-type pick. The child index, not the group, becomes selectedGroup, which
     * later indexes both the cache folder and the rows of the chart table.
     */
    ExpandableListView.OnChildClickListener childClickListener2 = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
            selectedGroup = childPosition;
            // Indexes 0 to 2 show a legend bar image and 3 clears it. Any other index leaves the
            // previous image in place.
            switch (selectedGroup) {
                case 0:
                    views.getImageView().setImageResource(R.drawable.magicseaweed_wave);
                    break;
                case 1:
                    views.getImageView().setImageResource(R.drawable.magicseaweed_wind);
                    break;
                case 2:
                    views.getImageView().setImageResource(R.drawable.magicseaweed_period);
                    break;
                case 3:
                    views.getImageView().setImageDrawable(null);
                    break;
            }
            // Rebuilds the path for the new type at the current frame; for example, child 1 at
            // slider position 3 ends in mapName/1/3. loadMap relies on this path to choose between
            // showing the file and downloading.
            cacheFile = new File(getContext().getFilesDir().getAbsolutePath() + getResources().getString(R.string.path_cache_maps) + mapName + "/" + childPosition + "/" + views.getSeekBar().getProgress());
            //collapse the group after selecting a child

            parent.collapseGroup(groupPosition);
            loadMap(v.getContext());
            // Returning false leaves the click unconsumed, so the list's default handling still
            // runs.
            return false;
        }
    };

    // This is the Slider
    SeekBar.OnSeekBarChangeListener seekBarListener2 = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //Not using for this one.
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //Not using for this one.
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress,
                                      boolean fromUser) {
            // Only the frame index changes here and the type stays selectedGroup, so moving from
            // position 4 to 5 swaps mapName/g/4 for mapName/g/5.
            cacheFile = new File(getContext().getFilesDir().getAbsolutePath() + getResources().getString(R.string.path_cache_maps) + mapName + "/" + selectedGroup + "/" + progress);
            if (cacheFile.exists()) {
                // The Runnable is called directly, so this work runs synchronously on the
                // listener's thread; no thread or handler is involved.
                new Runnable() {
                    public void run() {
                        // The bounds check skips the time label when fewer times than slider
                        // positions are known, but the image is still shown.
                        if (forecastTimes != null && progress < forecastTimes.length)
                            views.getForecastTimeView().setText(new DateFormatter().formatDate(forecastTimes[progress] * 1000, "EEEE dd/MM/yyyy HH:mm:ss"));
                        views.getTouchImage().setImageBitmap(new BitmapLoader().decodeSampled(cacheFile.getAbsolutePath(), imageHeight, imageWidth));
                    }
                }.run();
            }
            else {
                // A frame not yet on disk, for example while a download is running, clears the
                // image instead of leaving the previous frame visible.
                views.getTouchImage().setImageBitmap(null);
            }
        }
    };

    // Shows the downloaded map, its time and the result message
    private Handler updateHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment is detached, because download threads keep
            // posting. isAdded guards the getResources and view calls below.
            if (isAdded()) {
                // The time shown follows the current slider position, not the frame that caused
                // the message.
                if (forecastTimes != null && forecastTimes.length > views.getSeekBar().getProgress()) {
                    long time = forecastTimes[views.getSeekBar().getProgress()] * 1000L;
                    views.getForecastTimeView().setText(new DateFormatter().formatDate(time, "EEEE dd/MM/yyyy HH:mm:ss"));
                }
                // The Bundle keys read in this method are the ones written by
                // MapLoadTask.sendImageUpdate.
                views.getLastUpdateView().setText(getResources().getString(R.string.last_update) + " " + new FileUtils().formatElapsed(msg.getData().getLong("last_modified")));
                switch (selectedGroup) {
                    case 0:
                        views.getImageView().setImageResource(R.drawable.magicseaweed_wave);
                        break;
                    case 1:
                        views.getImageView().setImageResource(R.drawable.magicseaweed_wind);
                        break;
                    case 2:
                        views.getImageView().setImageResource(R.drawable.magicseaweed_period);
                        break;
                    case 3:
                        views.getImageView().setImageDrawable(null);
                        break;
                }
                // Decodes the image at the path and size carried in the message, which were
                // captured when the worker thread sent it.
                views.getTouchImage().setImageBitmap(new BitmapLoader().decodeSampled(msg.getData().getString("path"), msg.getData().getInt("height"), msg.getData().getInt("width")));
                // The toast is one reused instance, so each result replaces the previous text
                // instead of queueing another toast.
                views.getToast().setText(msg.getData().getString("result"));
                views.getToast().show();
            }
        }
    };

    /**
     * Precondition: cacheFile and mapTask are set. A missing file starts a new download only when
     * no task is running. Otherwise the file at cacheFile is decoded, and the times come from the
     * cached chart table.
     */
    protected void loadMap(Context context) {
        if (!cacheFile.exists() && mapTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The placeholder stays until updateHandler2 or the seek bar replaces the image.
            views.getTouchImage().setImageResource(R.drawable.no_maps);
            mapTask = new MapLoadTask(context);
            mapTask.execute();
        } else {
            new Runnable() {
                public void run() {
                    // Reads the chart table from the cache, so time labels appear without a
                    // network call. A null table keeps the previous forecastTimes.
                    StringTable stringTable = new ChartCache(getActivity()).loadCharts();
                    if(stringTable != null)
                        forecastTimes = stringTable.getIds();
                    if(forecastTimes != null && views.getSeekBar().getProgress() < forecastTimes.length) {
                        views.getForecastTimeView().setText(new DateFormatter().formatDate(forecastTimes[views.getSeekBar().getProgress()] * 1000, "EEEE dd/MM/yyyy HH:mm:ss"));
                    }
                    // The cache file's modification time is passed to FileUtils.formatElapsed for
                    // the last-update label.
                    views.getLastUpdateView().setText(getResources().getString(R.string.last_update) + " " + new FileUtils().formatElapsed(cacheFile.lastModified()));
                    views.getTouchImage().setImageBitmap(new BitmapLoader().decodeSampled(cacheFile.getAbsolutePath(), imageHeight, imageWidth));
                    switch (selectedGroup) {
                        case 0:
                            views.getImageView().setImageResource(R.drawable.magicseaweed_wave);
                            break;
                        case 1:
                            views.getImageView().setImageResource(R.drawable.magicseaweed_wind);
                            break;
                        case 2:
                            views.getImageView().setImageResource(R.drawable.magicseaweed_period);
                            break;
                        case 3:
                            views.getImageView().setImageDrawable(null);
                            break;
                    }
                }
            }.run();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a running task is cancelled. cancel(true) interrupts doInBackground, and its loops
        // check isCancelled before starting each further frame thread.
        if (mapTask != null && mapTask.getStatus() == AsyncTask.Status.RUNNING) {
            mapTask.cancel(true);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_maps, container, false);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Maximum heap size in megabytes. A value of 16 or less counts as a low-memory device
        // below.
        long memory = (Runtime.getRuntime().maxMemory()) / 1024 / 1024;

        // Loading maps for low memory devices
        if (memory <= 16 && metrics.heightPixels <= 320 && metrics.widthPixels <= 240) {
            // Small screens on low-memory devices get half the screen; for example, 320 by 240
            // pixels gives 160 by 120.
            imageHeight = metrics.heightPixels / 2;
            imageWidth = metrics.widthPixels / 2;
        } else {
            // Other low-memory devices get a fixed 320 by 240 box turned to match the orientation.
            // An undefined orientation leaves the sizes unchanged.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                imageHeight = 320;
                imageWidth = 240;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageHeight = 240;
                imageWidth = 320;
            }
        }
        // This overrides the branches above: with more than 16 MB of heap, images are decoded at
        // full screen size, such as 1920 by 1080. Only the low-memory cases keep the smaller
        // sizes.
        if (memory > 16){
            imageHeight = metrics.heightPixels;
            imageWidth = metrics.widthPixels;
        }
        // Set the title
        mapName = getArguments().getString("array_maps");
        getActivity().setTitle(mapName);
        // Records a screen view for this map through the app's analytics tracker.
        Tracker tracker = ((Belvivik) (getActivity().getApplication())).getTracker(Belvivik.TrackerType.APP_TRACKER);
        tracker.setScreenName("Maps: " + mapName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
        // All view references live in one ViewRefs object that the listeners, handlers and loadMap
        // read, so it must be filled before any of them run.
        views = new ViewRefs();

        views.setExpandableList((ExpandableListView) rootView.findViewById(R.id.expand1ableListView));
        views.setLastUpdateView((TextView) rootView.findViewById(R.id.textLastUpdate));
        views.setThumbnailView((ImageView) rootView.findViewById(R.id.imageLogo));
        views.setTouchImage((TouchImageView) rootView.findViewById(R.id.imageView));
        views.setForecastTimeView((TextView) rootView.findViewById(R.id.textTime));
        views.setImageView((ImageView) rootView.findViewById(R.id.imageBar));
        views.setSeekBar((SeekBar) rootView.findViewById(R.id.seekBar));
        // One empty toast is created here and reused for every message.
        views.setToast(Toast.makeText(rootView.getContext(), "", Toast.LENGTH_SHORT));

        views.getSeekBar().setOnSeekBarChangeListener(seekBarListener2);
        // The slider range comes from the arguments, and frame files are named by slider position.
        // Positions with no downloaded frame show a blank image.
        views.getSeekBar().setMax(getArguments().getInt("seekbar_size"));


        views.getExpandableList().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        views.getExpandableList().setOnChildClickListener(childClickListener2);

        // Tapping the logo opens the link_logo argument with ACTION_VIEW.
        views.getThumbnailView().setImageResource(getArguments().getInt("image_logo"));
        views.getThumbnailView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getArguments().getString("link_logo")));
                startActivity(intent);
            }
        });

       // Each header from array_models gets its own copy of the full array_dropdown list as its
       // children. Headers with equal text share one map entry, because the map is keyed by header
       // text.
       List<String> listDataHeader = new ArrayList<String>();


        HashMap<String, List<String>> listDataChild = new HashMap<String, List<String>>();

        // load the headers from the arrays file
        for (int i = 0; i < getArguments().getStringArray("array_models").length; i++) {
            listDataHeader.add(getArguments().getStringArray("array_models")[i]);
            List<String> dropdownlist = new ArrayList<String>();
            for(int j = 0; j < getArguments().getStringArray("array_dropdown").length; j++){
                dropdownlist.add(getArguments().getStringArray("array_dropdown")[j]);
            }
            listDataChild.put(listDataHeader.get(i), dropdownlist); // Header, Child data
        }
        ModelListAdapter listAdapter = new ModelListAdapter(rootView.getContext(), listDataHeader, listDataChild);
        views.getExpandableList().setAdapter(listAdapter);

        // Restores image zoom, the refresh flag, the selected chart type and the click count, so
        // the first loadMap after a rotation uses the previous type and cache path.
        if (savedInstanceState != null) {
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
        // Created before loadMap because loadMap reads its status. A new, unexecuted task is
        // PENDING, so a missing cache file makes loadMap replace it and start a download.
        mapTask = new MapLoadTask(rootView.getContext());
        loadMap(rootView.getContext());
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.Refresh:
                ConnectionManager manager = new ConnectionManager(getActivity());
                // Without a connection nothing is cleared and only a toast is shown.
                if (manager.isNetworkConnected())// if the network is currently connected
                {
                    // Clearing the image first leaves the view blank until updateHandler2 delivers
                    // a frame. The up-to-date shortcut in doInBackground still applies while
                    // clickCount is 0 or less.
                    views.getTouchImage().setImageBitmap(null);
                    mapTask = new MapLoadTask(getActivity());
                    mapTask.execute();
                } else {
                    views.getToast().setText("No internert connection");
                    views.getToast().show();
                }
                return true;
            case R.id.share_map:
                // Sharing needs permission to write external storage. Without it, the permission
                // is requested with request code 1 and nothing is shared on this tap.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("image/*");
                    // The current frame is copied to shared.png in the external cache, so the
                    // receiving app reads a copy rather than the cache file itself.
                    File tempFile = new File(getContext().getExternalCacheDir() + getResources().getString(R.string.path_cache_tmp), "shared.png");
                    Uri uri;
                    new FileUtils().copyFile(cacheFile, tempFile);
                    // From API 24 a content Uri is built with the authority
                    // <package>.com.belvivik.belvivik. Older versions pass a plain file Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                       uri = android.support.v4.content.FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".com.belvivik.belvivik", tempFile);
                    }
                    else {
                        // On API 24 and above, passing a file Uri to another app throws
                        // FileUriExposedException, so the branch above is required there.
                        uri = Uri.fromFile(tempFile);
                    }
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shared_with));
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.share_to_map)));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Downloads the chart table and the frame images for this map. doInBackground returns as soon
     * as the frame threads are started, so the task finishing does not mean the images are on
     * disk. Those threads signal progress and the end of the refresh through the handlers.
     */
    private class MapLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Counts finished frames across all worker threads. getAndIncrement gives each thread a
         * distinct value, starting at 0.
         */
        AtomicInteger currentValue = new AtomicInteger();
        Context context;

        public MapLoadTask(Context con) {
            this.context = con;
        }

        /**
         * These helpers pack values into a Bundle and send a Message, so they can be called from
         * the worker threads.
         */
        private void reportProgress(int value) {
            Message m = progressHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("currentValue", value);
            m.setData(b);
            progressHandler.sendMessage(m);
        }

        /**
         * Handler.sendMessage sets the target to updateHandler2, so a message taken from
         * progressHandler's pool is still delivered to updateHandler2.
         */
        private void sendImageUpdate(long last_modified, String path, int height, int width, String result) {
            Message m = progressHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putLong("last_modified", last_modified);
            b.putString("path", path);
            b.putInt("height", height);
            b.putInt("width", width);
            b.putString("result", result);
            m.setData(b);
            updateHandler2.sendMessage(m);
        }

        /**
         * Results are dropped when toastHandler is null.
         */
        private void sendResult(String result) {
            if (toastHandler != null) {
                Message m = toastHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("result", result);
                m.setData(b);
                toastHandler.sendMessage(m);
            }
        }

        private void setRefreshing(boolean refresh) {
            Message m = refreshHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean("refreshing", refresh);
            m.setData(b);
            refreshHandler.sendMessage(m);
        }

        @Override
        protected Void doInBackground(Void... param) {
            // Frame 0 of the selected type is the file used by the up-to-date check and by every
            // image update below. This matches onPreExecute, which resets the slider to 0.
            cacheFile = new File(context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_maps) + mapName + "/" + selectedGroup + "/0");
            final ConnectionManager manager = new ConnectionManager(context);
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Fetches the chart list for the MagicSeaWeedChart preference into the JSON cache
            // file. ChartCache then reads the table from that file, so a failed download can still
            // fall back to an earlier copy.
            manager.downloadHttp(context.getResources().getString(R.string.magicseaweed_start_link) + "YOUR_MAGICSEAWEED_API_KEY" + context.getResources().getString(R.string.magicseaweed_middle_link) + sharedPrefs.getString("MagicSeaWeedChart", "526") + context.getResources().getString(R.string.magicseaweed_end_link), new File(context.getFilesDir().getAbsolutePath() +context.getResources().getString(R.string.path_cache_magicseaweed_json)));
            final StringTable urlTable = new ChartCache(context).loadCharts();
            // No chart table (download failed and none cached): end the refresh and say so.
            if (urlTable == null) {
                setRefreshing(false);
                sendResult(context.getResources().getString(R.string.corrupt_data));
                return null;
            }

            // get last_update passed from server
            if (cacheFile.exists() && manager.isFileUpToDate(urlTable.getAll()[selectedGroup][0], cacheFile) && clickCount <= 0) {
                // The shortcut applies only while clickCount is 0 or less. Incrementing it here
                // means the next run downloads again, even when the file is still current for the
                // first URL of the selected type.
                clickCount++;
                setRefreshing(false);
                sendImageUpdate(cacheFile.lastModified(), cacheFile.getAbsolutePath(), imageHeight, imageWidth, context.getResources().getString(R.string.updated));
                return null;
            }
            else {
                // Times are taken from the new table before downloading, so the labels match the
                // frames being fetched.
                forecastTimes = urlTable.getIds();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                int numbers = 1;
                switch ( getArguments().getStringArray("array_dropdown").length ){
                    case 1:
                        numbers= urlTable.getAll()[0].length;
                        break;
                    case 2:
                        numbers= urlTable.getAll()[0].length + urlTable.getAll()[1].length;
                        break;
                    case 3:
                        numbers= urlTable.getAll()[0].length + urlTable.getAll()[1].length + urlTable.getAll()[2].length;
                        break;
                    case 4:
                        numbers= urlTable.getAll()[0].length + urlTable.getAll()[1].length + urlTable.getAll()[2].length + urlTable.getAll()[3].length;
                        break;
                }
                final int permitsRequired;
                // The permit count scales with frame count and connection. With 60 frames: Wi-Fi
                // gives 15, a fast mobile connection 10, otherwise 4. Fewer than 15 frames in the
                // last branch gives 0, and the limiter then keeps one.
                if (urlTable.getAll()[0].length >= 4 && manager.isWifiConnected()) {
                    permitsRequired = urlTable.getAll()[0].length / 4;
                } else if (urlTable.getAll()[0].length >= 4 && !manager.isMobileNetworkSlow()) {
                    permitsRequired = urlTable.getAll()[0].length / 6;
                } else {
                    // Low limit
                    permitsRequired = urlTable.getAll()[0].length / 15;

                }
                // A frame thread starts only after limiter.acquire returns true, and it calls
                // release once its download finishes. A false acquire ends the loop early.
                final PermitLimiter limiter = new PermitLimiter(context, permitsRequired);

                // Clear the old maps if they exist
                if (pref.getBoolean("pref_performance", true) && pref.getString("pref_list_performance", "Always").equalsIgnoreCase("Always")) {
                    // With the default preferences this branch runs: the whole map folder is
                    // deleted and every chart type is fetched again, frame by frame.
                    new FileUtils().deleteRecursively(context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_maps) + mapName + "/");
                    // Frames are counted by row 0, so every row must have at least as many URLs as
                    // row 0. The inner row loop stops early at a null row.
                    for (int i = 0; i < urlTable.getAll()[0].length && limiter.acquire() && !isCancelled(); i++) {
                        // The thread captures pos, so it is copied into a final local; the loop
                        // variable keeps changing.
                        final int pos = i;
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                for (int j = 0; j < urlTable.getAll().length && urlTable.getAll()[j] != null; j++) {
                                    manager.downloadHttp(urlTable.getAll()[j][pos], new File(context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_maps) + mapName + "/" + j + "/" + pos));
                                }
                                limiter.release();
                                reportProgress(currentValue.getAndIncrement());
                                // When frame 1 finishes, the frame-0 file is shown with the
                                // updating text, so the user sees an image before all frames
                                // arrive.
                                if (pos == 1) {
                                    sendImageUpdate(cacheFile.lastModified(), cacheFile.getAbsolutePath(), imageHeight, imageWidth, context.getResources().getString(R.string.updating));
                                }
                                // The closing message depends on the thread for the last index
                                // finishing. Threads run concurrently, so earlier frames may still
                                // be downloading when it is sent.
                                if (pos == urlTable.getAll()[0].length - 1) {
                                    setRefreshing(false);
                                    sendImageUpdate(cacheFile.lastModified(), cacheFile.getAbsolutePath(), imageHeight, imageWidth, context.getResources().getString(R.string.no_updated));
                                }
                            }
                        }.start();
                    }
                }
                else {
                    // otherwise delete and reload only the selected group
                    new FileUtils().deleteRecursively(context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_maps) + mapName + "/" + selectedGroup);
                    // Only the selected type's folder is deleted and its row fetched again; other
                    // types keep their cached frames.
                    for (int i = 0; i < urlTable.getAll()[selectedGroup].length && limiter.acquire() && !isCancelled(); i++) {
                        final int position = i;
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                manager.downloadHttp(urlTable.getAll()[selectedGroup][position], new File(context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_maps) + mapName + "/" + selectedGroup + "/" + position));
                                reportProgress(currentValue.getAndIncrement());
                                limiter.release();
                                if (position == 1) {
                                    sendImageUpdate(cacheFile.lastModified(), cacheFile.getAbsolutePath(), imageHeight, imageWidth, context.getResources().getString(R.string.updating));
                                }
                                // Ends the refresh when the thread for the last index of the
                                // selected row completes.
                                if (position == urlTable.getAll()[selectedGroup].length - 1) {
                                    setRefreshing(false);
                                    sendImageUpdate(cacheFile.lastModified(), cacheFile.getAbsolutePath(), imageHeight, imageWidth, context.getResources().getString(R.string.no_updated));
                                }
                            }
                        }.start();
                    }
                }
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground and turns on the refresh indicator
            // through refreshHandler.
            setRefreshing(true);
            // If the position changes, setProgress(0) fires seekBarListener2. That points
            // cacheFile at frame 0 of the selected type and shows that frame if it is present.
            views.getSeekBar().setProgress(0);
            views.getSeekBar().setSecondaryProgress(0);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            // Runs after cancel instead of normal completion. It resets the progress to 0, shows
            // the cancelled text and stops the refresh indicator.
            reportProgress(0);
            sendResult(context.getResources().getString(R.string.cancelled));
            setRefreshing(false);
        }

    }
}
