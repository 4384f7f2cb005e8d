/*
 * Shows one named forecast map as a sequence of image frames cached on internal storage under the
 * map name, the selected child index and the frame number. A seek bar steps through the frames,
 * and an expandable list picks which URL array (the child position) is shown. MapLoadTask checks
 * whether the cached first frame is current; if it is not, it deletes the cache and starts one
 * plain thread per frame index to download it, gated by a PermitLimiter. Background code reaches
 * the widgets only through four Handlers that post progress, map updates, toasts and the refresh
 * spinner state. The fields cacheFile, selectedGroup, clickCount and refreshing are shared by the
 * listeners, the task and its threads, and all but cacheFile are saved to the out-state bundle and
 * read back in onCreateView.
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
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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
import com.belvivik.belvivik.util.FileUtils;
import com.belvivik.belvivik.util.PermitLimiter;
import com.belvivik.belvivik.util.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MapsFragment3 extends Fragment {

    /**
     * Widget references filled in onCreateView; every listener and Handler below reaches widgets
     * through this, so none of them may run before onCreateView has assigned it.
     */
    ViewRefs views;
    /**
     * Current download task; loadMap starts a new one only when this one is non-null and not
     * RUNNING, and the override further down cancels it while it runs.
     */
    private MapLoadTask loadTask;
    /**
     * File currently shown or targeted, built as files dir + path_cache_maps + mapName + "/" +
     * group + "/" + frame, so map "X", group 1, frame 3 gives .../X/1/3; the seek bar, the child
     * click and doInBackground (frame 0) all reassign it, and download threads read it.
     */
    File cacheFile;
    /**
     * Mirrors whether the Refresh item shows the progress view; written by updateRefreshMenu and
     * by state restore, and saved as "flag_refresh" so the spinner state survives recreation.
     */
    Boolean refreshing = false;
    /**
     * Kept from onCreateOptionsMenu; it stays null until then, which is why updateRefreshMenu
     * returns early without it.
     */
    Menu menu;
    /**
     * Target decode sizes passed to BitmapLoader.decodeSampled by every image load in this class.
     */
    int imageHeight;
    int imageWidth;
    String mapName;
    /**
     * Holds the child position, not the group position; it indexes the URL arrays and names the
     * cache subfolder.
     */
    int selectedGroup = 0; //WAVES semper iniciar por default ao abrir esta seção
    /**
     * doInBackground reuses an up-to-date cache only while this is 0 or less and increments it on
     * that path, so only the first such check per saved state skips the download.
     */
    int clickCount = 0;     //Controlar se já foi clicado.

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_maps, container, false);

        //Get the screen dimensions for image scaling
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);        //Preventing OutOfMemoryExeption
        // maxMemory is in bytes, so dividing twice by 1024 gives whole MB; a 16777216-byte heap
        // yields 16, which is not above 16 and takes the reduced-size branch.
        long maxAvailableMem = Runtime.getRuntime().maxMemory()/1024/1024; //In MB
        if (maxAvailableMem > 16){
            imageHeight = metrics.heightPixels;
            imageWidth = metrics.widthPixels;
        }
        else{
            // On small heaps, screens of at most 320x240 decode at half size (320x240 becomes
            // 160x120); larger screens get a fixed 320x240 swapped by orientation, and any other
            // orientation leaves both sizes at 0.
            if (metrics.heightPixels <= 320 && metrics.widthPixels <= 240){
                imageHeight = metrics.heightPixels/2;
                imageWidth = metrics.widthPixels/2;
            }
            else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                imageHeight = 320;
                imageWidth = 240;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                imageHeight = 240;
                imageWidth = 320;
            }
        }

        // The "array_maps" string serves as the title, the analytics label and the cache folder
        // name, so two maps with the same name share one cache folder.
        mapName = getArguments().getString("array_maps");
        getActivity().setTitle(mapName);
        Tracker tracker = ((Belvivik) getActivity().getApplication()).getTracker(Belvivik.TrackerType.APP_TRACKER);
        tracker.setScreenName("Maps: " + mapName);
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // Every widget lookup happens once here; the listeners and Handlers depend on these
        // references being set before any task runs.
        views = new ViewRefs();
        views.setExpandableList((ExpandableListView) rootView.findViewById(R.id.expand1ableListView));
        views.setLastUpdateView((TextView) rootView.findViewById(R.id.textLastUpdate));
        views.setThumbnailView((ImageView) rootView.findViewById(R.id.imageLogo));
        views.setTouchImage((TouchImageView) rootView.findViewById(R.id.imageView));
        views.setSeekBar((SeekBar) rootView.findViewById(R.id.seekBar));
        views.setToast(Toast.makeText(rootView.getContext(), "", Toast.LENGTH_SHORT));

        //adds the listener to the seekbar
        views.getSeekBar().setOnSeekBarChangeListener(seekBarListener);
        //Getting the array length
        views.getSeekBar().setMax(getArguments().getInt("seekbar_size"));

        //Global settings
        views.getExpandableList().setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        // Child clicks, not group clicks, change the shown URL array.
        views.getExpandableList().setOnChildClickListener(childClickListener);
        views.getThumbnailView().setImageResource(getArguments().getInt("image_logo"));
        views.getThumbnailView().setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getArguments().getString("link_logo"))));
            }
        });


        // Each "array_models" entry becomes a header with its own fresh copy of every
        // "array_dropdown" entry, so all models list the same children; a duplicate model name
        // keeps two headers but one map entry, because put overwrites the key.
        List<String> listDataHeader = new ArrayList<>();
        HashMap<String, List<String>> listDataChild = new HashMap<>();

        for (int i = 0; i < getArguments().getStringArray("array_models").length; i++){
            //Adding child data
            listDataHeader.add(getArguments().getStringArray("array_models")[i]);
            List<String> mapsDropdown = new ArrayList<>();
            for (int c = 0; c < getArguments().getStringArray("array_dropdown").length; c++){
                mapsDropdown.add(getArguments().getStringArray("array_dropdown")[c]);
            }
            listDataChild.put(listDataHeader.get(i), mapsDropdown);
        }
        ModelListAdapter listAdapter = new ModelListAdapter(rootView.getContext(), listDataHeader, listDataChild);
        views.getExpandableList().setAdapter(listAdapter);

        // The keys read here must match those written by the state-saving override further down.
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey("map")) {
                views.getTouchImage().onRestoreInstanceState(savedInstanceState.getParcelable("map"));
            }
            if (savedInstanceState.containsKey("flag_refresh")){
                refreshing = savedInstanceState.getBoolean("flag_refresh");
            }

            if (savedInstanceState.containsKey("select_navigation_item")) {
                selectedGroup = savedInstanceState.getInt("select_navigation_item");
            }
            if (savedInstanceState.containsKey("count_click")){
                clickCount = savedInstanceState.getInt("count_click");
            }
        }
        // loadMap only starts a download when loadTask is non-null and not RUNNING, so this
        // PENDING task lets the first display fetch frames.
        loadTask = new MapLoadTask(rootView.getContext());
        loadMap(rootView.getContext());

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the one used by the share menu item and by the snackbar retry, so both
        // land here.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Repeats the share path of the menu handler: cacheFile is copied to
                    // "shared.png" under the external cache subfolder and then sent with
                    // ACTION_SEND.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    Uri uri;
                    File externalFile = new File(getContext().getExternalCacheDir() + getResources().getString(R.string.path_cache_tmp), "shared.png");
                    // From API N on, the URI comes from a call given the context, an authority
                    // built from the package name plus ".com.belvivik.belvivik", and the file;
                    // older releases use a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        new FileUtils().copyFile(cacheFile, externalFile);
                        uri = android.support.v4.content.FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".com.belvivik.belvivik", externalFile);
                    }else{
                        new FileUtils().copyFile(cacheFile, externalFile);
                        uri = Uri.fromFile(externalFile);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.shared_with));
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to_map)));
                } else {
                    // On denial or cancellation (empty results), a long snackbar explains the
                    // need, and its action asks again with code 1, which returns here.
                    Snackbar mySnackbar = Snackbar.make(getView(),
                            getResources().getString(R.string.write_external_storeage), Snackbar.LENGTH_LONG);
                    mySnackbar.setAction(getResources().getString(R.string.back), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    });
                    mySnackbar.show();
                }
                break;
            }
        }
    }

    //The same from onCreateView() to load data when it's required
    protected void loadMap(final Context context){

        if (!cacheFile.exists()) {
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                views.getTouchImage().setImageResource(R.drawable.no_maps);
                loadTask = new MapLoadTask(context);

                //Combine all arrays
                final String[][] urls = {getArguments().getStringArray("array_wave"),
                        getArguments().getStringArray("array_wind"),
                        getArguments().getStringArray("array_period")};
                loadTask.execute(urls);
                return;
            }
        }
        // The Runnable is called directly rather than posted, so decoding happens synchronously on
        // the calling thread.
        new Runnable() {
            @Override
            public void run() {
                views.getLastUpdateView().setText(getResources().getString(R.string.last_update) + " " +
                        new FileUtils().formatElapsed(cacheFile.lastModified()));
                views.getTouchImage().setImageBitmap(new BitmapLoader().decodeSampled(
                        cacheFile.getAbsolutePath(), imageHeight, imageWidth));
            }
        }.run();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_maps, menu);
        // Stored so that updateRefreshMenu can swap the Refresh action view later from a Handler.
        this.menu = menu;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Reapplies the stored refreshing flag each time the menu comes through here, so a spinner
        // restored from saved state reappears.
        updateRefreshMenu(refreshing);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent shareIntent; //Share
        Uri uri; //Share

        switch (item.getItemId()){
            case R.id.share_map:
                // Without write permission, this only requests it with code 1; the share then
                // continues in onRequestPermissionsResult once the permission is granted.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    File externalFile = new File(getContext().getExternalCacheDir() + getResources().getString(R.string.path_cache_tmp), "shared.png");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        new FileUtils().copyFile(cacheFile, externalFile);
                        uri = android.support.v4.content.FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".com.belvivik.belvivik", externalFile);
                    }else{
                        new FileUtils().copyFile(cacheFile, externalFile);
                        uri = Uri.fromFile(externalFile);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.shared_with));
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to_map)));
                }
                return true;
            // Refresh starts a new task whenever the network is connected, whatever the cache
            // holds, but doInBackground can still reuse the cache while clickCount is 0 or less.
            case R.id.Refresh:
                //Combine all arrays
                final String[][] urls = {
                        getArguments().getStringArray("array_wave"),
                        getArguments().getStringArray("array_wind"),
                        getArguments().getStringArray("array_period")};
                //Start the new task
                if (new ConnectionManager(getActivity()).isNetworkConnected()){
                    // Clearing the bitmap first leaves the view blank until the first map update
                    // message arrives.
                    views.getTouchImage().setImageBitmap(null);
                    loadTask = new MapLoadTask(getActivity());
                    loadTask.execute(urls);
                }else {
                    views.getToast().setText("No internert connection");
                    views.getToast().show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the zoom state of the image and the three values under the keys that onCreateView
        // reads back.
        super.onSaveInstanceState(outState);
        outState.putParcelable("map", views.getTouchImage().onSaveInstanceState());
        outState.putBoolean("flag_refresh", refreshing);
        outState.putInt("select_navigation_item", selectedGroup);
        outState.putInt("count_click", clickCount);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) applies only to the task itself; the download threads it has already
        // started are separate Thread objects and keep running.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING){
            loadTask.cancel(true); //always cancel AsyncTask for it goes on background
        }
    }

    /**
     * Downloads an array of map images and shows them one by one.
     */
    private class MapLoadTask extends AsyncTask<String[], Void, Void> {
        /**
         * Shared by all download threads; each posts its value before incrementing as the
         * secondary progress, so the third thread to finish posts 2.
         */
        AtomicInteger completedCount = new AtomicInteger();
        Context context;
        public MapLoadTask(Context context) {
            this.context = context;
        }

        private void sendProgress(int currentValue) {
            // The message is obtained from and sent through progressHandler, so it is handled on
            // that Handler's thread, not the worker's.
            final Message message = progressHandler.obtainMessage();
            final Bundle bundle = new Bundle();
            bundle.putInt("currentValue", currentValue);
            message.setData(bundle);
            progressHandler.sendMessage(message);
        }

        private void sendMapUpdate(long last_modified, String path, int height, int width, String result){
            // The message is obtained from progressHandler, but sending it through updateHandler
            // makes updateHandler its target, so the map update is handled there.
            final Message message = progressHandler.obtainMessage();
            final Bundle bundle = new Bundle();
            bundle.putLong("last_modified", last_modified);
            bundle.putString("path", path);
            bundle.putInt("height", height);
            bundle.putInt("width", width);
            bundle.putString("result", result);
            message.setData(bundle);
            updateHandler.sendMessage(message);
        }

        private void sendToast(String result){
            // Only this sender checks its Handler for null before use.
            if (toastHandler != null) {
                final Message message = toastHandler.obtainMessage();
                final Bundle bundle = new Bundle();
                bundle.putString("result", result);
                message.setData(bundle);
                toastHandler.sendMessage(message);
            }
        }

        private void sendRefreshing(boolean refreshing) {
            final Message message = refreshHandler.obtainMessage();
            final Bundle bundle = new Bundle();
            bundle.putBoolean("refreshing", refreshing);
            message.setData(bundle);
            refreshHandler.sendMessage(message);
        }

        @Override
        protected Void doInBackground(final String[]... url) {

            cacheFile = new File(context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_maps) +
                    mapName + "/" + selectedGroup + "/" + "0");
            final ConnectionManager connection = new ConnectionManager(context);

            //Avoiding loading the same map every time
            if (cacheFile.exists() && connection.isFileUpToDate(url[selectedGroup][0], cacheFile)
                    && clickCount <= 0){
                clickCount++;
                long last_modified = cacheFile.lastModified();
                String path =  cacheFile.getAbsolutePath();
                sendRefreshing(false);
                sendMapUpdate(last_modified, path, imageHeight, imageWidth,
                        context.getResources().getString(R.string.updated));

            }
            else {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

                // Adds up the lengths of the first n URL arrays, where n is the dropdown count;
                // with 3 entries of 10 URLs each this gives 30, and with any other count it gives
                // 1.
                int totalUrlCount;
                switch (getArguments().getStringArray("array_dropdown").length){
                    case 1: totalUrlCount = url[0].length;
                        break;
                    case 2: totalUrlCount = url[0].length + url[1].length;
                        break;
                    case 3: totalUrlCount = url[0].length + url[1].length + url[2].length;
                        break;
                    default: totalUrlCount = 1;
                }

                //Performance available for fast connections. This if must respect the order
                //against else if
                int performance;
                // With 24 frames in url[0], this gives 6 on Wi-Fi, 4 on a mobile link that is not
                // slow, and 24/15 = 1 otherwise; under 4 frames the last branch applies, so 3
                // frames give 0, and the limiter then keeps one.
                if (url[0].length >= 4 && connection.isWifiConnected()){
                    performance = url[0].length / 4; //Global performance / total of files of this model
                }else if (url[0].length >= 4 && !connection.isMobileNetworkSlow()){
                    performance = url[0].length / 6; //Global performance / total of files of this model
                }else{
                    performance = url[0].length / 15; //Global performance / total of files of this model
                }
                // Each loop iteration takes a permit and each thread gives one back when done, so
                // the limiter caps how many downloads run at once.
                final PermitLimiter permitLimiter = new PermitLimiter(context, performance);

                //Delete other files in order to other fragments have space to get the new files
                final FileUtils fileUtils = new FileUtils();
                // Performance mode needs pref_performance (default true) and pref_list_performance
                // equal to "Always" ignoring case (default "Always"); otherwise only the selected
                // group is fetched.
                if (preferences.getBoolean("pref_performance", true)
                        && preferences.getString("pref_list_performance", "Always").equalsIgnoreCase("Always")){
                    //Performance mode: downloads every array of this map
                    fileUtils.deleteRecursively(context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_maps) +
                            mapName + "/");

                    // The loop stops at the first index where acquire returns false or the task
                    // is cancelled, and the frames after that index are not started.
                    for (int i = 0; i < url[0].length && permitLimiter.acquire() && !isCancelled(); i++){
                        //Cannot call this inside a new download thread, otherwise would multiply per threads

                        final int finalI = i;
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();

                                //PERMITS DOWNLOADS FROM 0 TO performance
                                for (int g = 0; g < url.length && url[g] != null; g++){
                                    connection.downloadHttp(url[g][finalI],
                                            new File(context.getFilesDir().getAbsolutePath()
                                                    + context.getResources().getString(R.string.path_cache_maps)
                                                    + mapName + "/" + g + "/" + finalI ));
                                }

                                //RELEASE THREADS!
                                permitLimiter.release();
                                sendProgress(completedCount.getAndIncrement());

                                // When the thread for index 1 finishes, the current cacheFile is
                                // shown with the "updating" text, whether or not other frames are
                                // done.
                                if (finalI == 1){
                                    sendMapUpdate(cacheFile.lastModified(), cacheFile.getAbsolutePath(), imageHeight,
                                            imageWidth, context.getResources().getString(R.string.updating));
                                }
                                // This keys on the last index, so it fires when that particular
                                // thread ends, even if earlier indexes are still downloading.
                                if (finalI == url[0].length - 1){
                                    //Last thread
                                    sendRefreshing(false); //No state refreshing
                                    sendMapUpdate(cacheFile.lastModified(), cacheFile.getAbsolutePath(),
                                            imageHeight, imageWidth, context.getResources().getString(R.string.no_updated));
                                }
                            }
                        }.start();
                    }
                }else{
                    //Downloads only the selected array
                    fileUtils.deleteRecursively(context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_maps)
                            + mapName + "/" + selectedGroup);

                    // One thread per frame of the selected array, gated by the same limiter and
                    // cancellation checks as the performance-mode loop.
                    for (int i = 0; i < url[selectedGroup].length && permitLimiter.acquire() && !isCancelled(); i++){
                        final int finalI = i;
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();

                                //PERMITS DOWNLOADS FROM 0 TO performance
                                connection.downloadHttp(url[selectedGroup][finalI], new File(
                                        context.getFilesDir().getAbsolutePath()
                                                + context.getResources().getString(R.string.path_cache_maps)
                                                + mapName + "/" + selectedGroup + "/" + finalI ));

                                permitLimiter.release();
                                sendProgress(completedCount.getAndIncrement());

                                if (finalI == 1){
                                    sendMapUpdate(cacheFile.lastModified(), cacheFile.getAbsolutePath(), imageHeight,
                                            imageWidth, context.getResources().getString(R.string.updating));
                                }
                                if (finalI == url[selectedGroup].length - 1){
                                    //Last thread
                                    sendRefreshing(false); //No state refreshing
                                    sendMapUpdate(cacheFile.lastModified(), cacheFile.getAbsolutePath(),
                                            imageHeight, imageWidth, context.getResources().getString(R.string.no_updated));
                                }
                            }
                        }.start();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; the refresh state still goes through
            // refreshHandler, like the state sent from the background threads.
            super.onPreExecute();
            sendRefreshing(true); //refresh này gọi hàm this.menu
            //Reseting SeekBar
            views.getSeekBar().setProgress(0); //Set the correct animation point in the slide bar.
            views.getSeekBar().setSecondaryProgress(0);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            // Runs after cancellation in place of the normal completion; it clears the secondary
            // progress, shows the cancelled text and stops the spinner.
            super.onCancelled(aVoid);
            sendProgress(0);
            sendToast(context.getResources().getString(R.string.cancelled));
            sendRefreshing(false);
        }
    }

    final Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            // Every refresh change, whether from the task or its threads, goes through here, so
            // the menu is only touched on this Handler's thread.
            updateRefreshMenu(msg.getData().getBoolean("refreshing"));
        }
    };

    /**
     * Does nothing until the menu exists and has a Refresh item; in that case the refreshing flag
     * is not updated either.
     */
    private void updateRefreshMenu(final boolean refreshItemState) {
        if (menu == null) {
            return;
        }
        final MenuItem refreshItem = menu.findItem(R.id.Refresh);
        if (refreshItem != null) {
            if (refreshItemState) {
                refreshing = refreshItemState;
                // Shows the progress layout as the item's action view while refreshing; passing
                // null on the other branch restores the normal icon.
                refreshItem.setActionView(R.layout.progress);
            } else {
                refreshing = refreshItemState;
                refreshItem.setActionView(null);
            }
        }
    }

    final Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            // Only the secondary progress moves, so the frame the user selected stays as it is
            // while downloads report in.
            views.getSeekBar().setSecondaryProgress(msg.getData().getInt("currentValue"));
        }
    };

    final Handler toastHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            views.getToast().setText(msg.getData().getString("result"));
            // The Toast is shared through views, so once this sets a long duration, later shows of
            // the same Toast stay long too.
            views.getToast().setDuration(Toast.LENGTH_LONG);
            views.getToast().show();
        }
    };

    /**
     * Runs on every progress change, including the reset in onPreExecute, because fromUser is
     * ignored.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Repoints cacheFile to the frame at this progress value, so a later share sends the
            // frame being viewed.
            cacheFile = new File(getContext().getFilesDir().getAbsolutePath() + getResources().getString(R.string.path_cache_maps)
                    + mapName + "/" + selectedGroup + "/" + progress);
            if (cacheFile.exists()) {
                new Runnable() {
                    @Override
                    public void run() {
                        views.getTouchImage().setImageBitmap(new BitmapLoader().decodeSampled(
                                cacheFile.getAbsolutePath(), imageHeight, imageWidth));
                    }
                }.run();
            } else {
                // Frames not yet downloaded show the placeholder instead of the previous image.
                views.getTouchImage().setImageResource(R.drawable.no_maps);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The child position selects the URL array and cache subfolder, so each model group
            // maps its children to the same indexes.
            selectedGroup = childPosition;
            //Guarda o arquivo atual carregado
            cacheFile = new File(getContext().getFilesDir().getAbsolutePath() + getResources().getString(R.string.path_cache_maps)
                    + mapName + "/" + childPosition + "/" + views.getSeekBar().getProgress());
            parent.collapseGroup(groupPosition);
            loadMap(v.getContext());
            //Ture se consumir o evento, false caso contrario
            return false;
        }
    };

    private final Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The update is applied only when isAdded() returns true; otherwise the message is
            // dropped and the view keeps its old image.
            if (isAdded()){
                views.getLastUpdateView().setText(getResources().getString(R.string.last_update)
                        + " " + new FileUtils().formatElapsed(msg.getData().getLong("last_modified")));
                views.getTouchImage().setImageBitmap(new BitmapLoader().decodeSampled(
                        msg.getData().getString("path"),
                        msg.getData().getInt("height"),
                        msg.getData().getInt("width")));
                views.getToast().setText(msg.getData().getString("result"));
                views.getToast().show();
            }
        }
    };

    /**
     * Group rows come from models; children come from dropdowns looked up by model name, so each
     * model name must be a key in that map.
     */
    public class ModelListAdapter extends BaseExpandableListAdapter{
        private Context context;
        private List<String> models;
        private HashMap<String, List<String>> dropdowns;

        public ModelListAdapter(Context context, List<String> models, HashMap<String, List<String>> dropdowns) {
            this.context = context;
            this.models = models;
            this.dropdowns = dropdowns;
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            // Looks up the child list by the group's name, not by its position.
            return this.dropdowns.get(this.models.get(groupPosition)).get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final String childText = (String) getChild(groupPosition, childPosition);

            // Reuses the recycled row when one is given and inflates a new one only when it is
            // null.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_model, null);
            }

            TextView txtListChild = (TextView) convertView
                    .findViewById(R.id.lblListItem);
            txtListChild.setText(childText);

            ImageView icon = (ImageView) convertView
                    .findViewById(R.id.list_item_model_icon);

            // With exactly two dropdown entries the rows show north and south arrows; otherwise
            // positions 0 to 3 get wave, wind, period and pressure icons.
            if (getArguments().getStringArray("array_dropdown").length == 2){
                switch (childPosition){
                    case 0:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_north_arrow));
                        break;
                    case 1:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_south_arrow));
                        break;
                }
            }else{
                // Positions past 3 set no drawable, so a recycled row keeps its previous icon.
                switch (childPosition){
                    case 0:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_wave));
                        break;
                    case 1:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_wind));
                        break;
                    case 2:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_period));
                        break;
                    case 3:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_pressure));
                        break;
                }
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this.dropdowns.get(this.models.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.models.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.models.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String headerTitle = (String) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_group_model, null);
            }

            TextView lblListHeader = (TextView) convertView
                    .findViewById(R.id.lblListHeader);
            // The header color is set on every bind, so recycled and new views look the same.
            lblListHeader.setTextColor(getResources().getColor(R.color.white));
            lblListHeader.setText(headerTitle);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they are not reported as stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
