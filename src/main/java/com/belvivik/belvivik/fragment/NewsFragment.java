/*
 * Shows a news feed in a list. Creating the view works out image sizes from the screen and heap,
 * sends an analytics screen view, and restores saved flags and list position. It then starts
 * NewsLoadTask with the title, "path_xml" and "arg_link". The task parses the cached XML and
 * sometimes downloads it again first; after a download it stores the newest item's date and prunes
 * the image cache. onPostExecute then binds a NewsAdapter. The refresh state travels through
 * refreshHandler to swap the Refresh item's action view for a progress layout.
 */
package com.belvivik.belvivik.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.Belvivik;
import com.belvivik.belvivik.adapter.NewsAdapter;
import com.belvivik.belvivik.model.NewsItem;
import com.belvivik.belvivik.parser.RssParser;
import com.belvivik.belvivik.util.ConnectionManager;
import com.belvivik.belvivik.util.DateFormatter;
import com.belvivik.belvivik.util.FileUtils;

import java.io.File;
import java.util.List;

public class NewsFragment extends Fragment {

    private Menu menu;
    private AbsListView listView;
    private Toast toast;
    private String title;

    /**
     * Image dimensions handed to NewsAdapter. On devices with a small heap these are capped as
     * described in onCreateView.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Restored from saved state and reset to 0 by Refresh. Applied with setSelection once the
     * adapter is bound.
     */
    private int listPosition;
    private NewsLoadTask loadTask;
    /**
     * Set by the Refresh action so the task downloads even when a cached file exists; the task
     * clears it when it starts a download.
     */
    private Boolean updateFlag = false;
    /**
     * Set while a download runs and cleared in onPostExecute; while it is true, no task downloads.
     * It is saved in the instance state, so it survives re-creation.
     */
    private Boolean runningFlag = false;
    /**
     * Mirrors the icon state so onPrepareOptionsMenu can redraw the icon after the menu is
     * rebuilt.
     */
    private Boolean refreshFlag = false;

    /**
     * Handler() binds to the looper of the thread that constructs the fragment. Refresh messages
     * sent from the task are handled there.
     */
    private final Handler refreshHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            updateRefreshIcon(msg.getData().getBoolean("refreshing"));
        }
    };

    private final Handler toastHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            toast.setText(msg.getData().getString("text"));
            toast.show();
        }
    };

    /**
     * Does nothing before onCreateOptionsMenu stores the menu. refreshFlag changes only when the
     * Refresh item is found.
     */
    private void updateRefreshIcon(boolean refreshing)
    {
        if (menu == null) return;

        MenuItem item = menu.findItem(R.id.Refresh);
        if (item != null)
        {
            if (refreshing)
            {
                refreshFlag = refreshing;
                item.setActionView(R.layout.progress);
            }
            else
            {
                refreshFlag = refreshing;
                item.setActionView(null);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news,container,false);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // maximum heap size in MB
        long heapSizeTotalMB;
        // maxMemory is in bytes, so 16777216 bytes gives 16 MB.
        heapSizeTotalMB = (Runtime.getRuntime().maxMemory()/1024)/1024;

        // When the heap is 16 MB or less, screens within 240x320 use half size, so 240x320 gives
        // 120x160. Larger screens are capped to 240x320 or 320x240 by orientation. If the
        // orientation is neither portrait nor landscape, both fields stay 0.
        if (heapSizeTotalMB <= 16){
            // device w/ limited heap size max resolution x screen = 240 y screen = 320
            if (metrics.heightPixels <= 320
                    && metrics.widthPixels <= 240) {
                screenHeight = metrics.heightPixels / 2;
                screenWidth = metrics.widthPixels / 2;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                screenHeight = 320;
                screenWidth = 240;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                screenWidth = 320;
                screenHeight = 240;
            }

        }else {
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
        }
        // The "array_maps" value serves as the activity title, the analytics name, the preference
        // key and the cache folder name.
        title = getArguments().getString("array_maps");
        getActivity().setTitle(title);

        Tracker tracker = ((Belvivik)getActivity().getApplication()).getTracker(
                Belvivik.TrackerType.APP_TRACKER);
        // Set screen name.
        tracker.setScreenName("News: "+title);
        // Send a screen view.
        tracker.send(new HitBuilders.AppViewBuilder().build());


        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        listView = (AbsListView) rootView.findViewById(R.id.arrayList);

        // restore saved listwiev position and  the savedInstaceState bundle
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey("flag_refresh")) {
                refreshFlag = savedInstanceState.getBoolean("flag_refresh");
            }
            if (savedInstanceState.containsKey("flag_update")){
                updateFlag = savedInstanceState.getBoolean("flag_update");
            }
            if (savedInstanceState.containsKey("flag_running")){
                runningFlag = savedInstanceState.getBoolean("flag_running");
            }
            if (savedInstanceState.containsKey("listview_position")) {
                listPosition = savedInstanceState.getInt("listview_position");
            }
        }

        // Title - path_xml - arg_link
        loadTask = new NewsLoadTask(getActivity());
        // A new task starts on every view creation. The values reach doInBackground as params[0]
        // to params[2] in this order.
        loadTask.execute(title, getArguments().getString("path_xml"),getArguments().getString("arg_link"));

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.menu_news, menu);
        super.onCreateOptionsMenu(menu,inflater);
        // Stored for updateRefreshIcon, which cannot act until this is set.
        this.menu = menu;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);

        // Reapplies the stored state each time the menu is prepared, so the icon keeps showing
        // progress after the menu is rebuilt.
        updateRefreshIcon(refreshFlag);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch ( item.getItemId () )
        {
            case R.id.Refresh:
                // The refreshed list then starts at the top.
                listPosition =0;


                //  Check if network connection is available
                ConnectionManager connection = new ConnectionManager(getActivity());
                if (connection.isNetworkConnected()) {

                    // Without this the task would not download again, because the cached file
                    // already exists.
                    updateFlag = true;
                    loadTask = new NewsLoadTask(getActivity());
                    loadTask.execute(title, getArguments().getString("path_xml"),getArguments().getString("arg_link"));

                } else
                    // if No internet connection available
                {
                    toast.setText("No internert connection");
                    toast.show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class NewsLoadTask extends AsyncTask<String, Integer, String> {


        /**
         * Written on the background thread and read in onPostExecute on the main thread.
         */
        private List<NewsItem> newsItems;
        private Context context;
        /**
         * One int per news item, handed to NewsAdapter with the list.
         */
        private int[] loadingFlags;

        private NewsLoadTask(Context context) {
            this.context = context;
        }

        /**
         * Posts through refreshHandler rather than touching the menu directly, so the icon is
         * changed on the handler's thread.
         */
        private void sendRefreshState(boolean refreshing)
        {
            Message msg = refreshHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean("refreshing", refreshing);
            msg.setData(b);
            refreshHandler.sendMessage (msg);
        }

        protected String doInBackground(String... params) {
            // ***** Prepare
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            ConnectionManager connection = new ConnectionManager(context);
            RssParser parser = new RssParser(context);
            // File / parseFeed xml
            File file = new File(context.getFilesDir().getAbsolutePath() +  params[1]);

            // Parsing the cached copy first gives a list to show even when no download happens or
            // the download fails.
            newsItems = parser.parseFeed(file);
            // Sized to the cached list. If a download follows, it is replaced with one sized to
            // the new list.
            if (!newsItems.isEmpty())
                loadingFlags = new int[newsItems.size()];

            // Exist file or true update flag ?
            if (  (file.exists()  && updateFlag || !file.exists())    && !runningFlag) {
                // ***** DOWNLOAD & PARSE
                // false update flag running condition
                updateFlag = false;
                // true running condition
                runningFlag = true;
                // download xml file
                connection.downloadHttp(params[2], file);
                // parsing xml file
                newsItems = parser.parseFeed(file);
                // params not empty && List not empty
                if (params.length != 0 && !newsItems.isEmpty()) {

                    // Setup loadingFlags
                    loadingFlags = new int[newsItems.size()];

                    // store the date of the newest item under the feed title
                    sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                    // Reached after a download that was either forced by updateFlag or needed
                    // because the file was missing, and only while runningFlag was false. The
                    // first item's publication date is formatted with the given pattern and stored
                    // under the feed title.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    DateFormatter formatter = new DateFormatter();
                    editor.putString(params[0], formatter.formatDate(newsItems.get(0).getPubDate(), "EEE, dd MMM, yyyy HH:mm:ss"));
                    editor.apply();


                    // delete old cached images based on newsItems
                    FileUtils fs = new FileUtils();
                    // Lists the title's folder under path_cache_image. File.listFiles returns null
                    // if that folder does not exist.
                    File[] list = new File(context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_image) + params[0] + "/").listFiles();

                    fs.deleteUnlisted(list, newsItems);
                }


            } else if (sharedPref.getBoolean("pref_update_news",true)  && !runningFlag
                    && getArguments().getLong( "time_launch")  > file.lastModified() ) {

                // ***** DOWNLOAD & PARSE
                // false update flag running condition
                updateFlag = false;
                // true running condition
                runningFlag = true;
                // download xml file
                connection.downloadHttp(params[2], file);
                // parsing xml file
                newsItems = parser.parseFeed(file);
                // params not empty && List not empty
                if (params.length != 0 && !newsItems.isEmpty()) {

                    // Setup loadingFlags
                    loadingFlags = new int[newsItems.size()];

                    // store the date of the newest item under the feed title
                    sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                    // Same steps as the first branch, reached when no download was forced or
                    // needed. It needs "pref_update_news" (default true) and the file to be last
                    // modified before the "time_launch" argument in milliseconds.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    DateFormatter formatter = new DateFormatter();
                    editor.putString(params[0], formatter.formatDate(newsItems.get(0).getPubDate(), "EEE, dd MMM, yyyy HH:mm:ss"));
                    editor.apply();

                    // delete old cached images based on newsItems
                    FileUtils fs = new FileUtils();
                    File[] list = new File(context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_image) + params[0] + "/").listFiles();

                    fs.deleteUnlisted(list, newsItems);
                }

            }

            // The title, passed to onPostExecute and on to the adapter.
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            if (newsItems != null && !newsItems.isEmpty()) {

                        // Each new task builds a new adapter with the current orientation, so
                        // sizes follow the configuration at load time.
                        listView.setAdapter(new NewsAdapter(context, result,
                                newsItems, screenHeight, screenWidth,
                                context.getResources().getConfiguration().orientation, loadingFlags));


                listView.startAnimation(AnimationUtils.loadAnimation(context,R.anim.news_animation));

                // After a Refresh this is 0, and after re-creation it is the saved first visible
                // row.
                listView.setSelection(listPosition);

                // if parser return 0 articles -> corrupt data
            }else if (newsItems.isEmpty()) {
                toast.setText(context.getResources().getString(R.string.corrupt_data));
                toast.show();
            }

            // clear flags
            runningFlag = false;
            // runningFlag is cleared first, so the next task, such as one from Refresh, may
            // download. This call then restores the normal icon.
            sendRefreshState(false);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground and switches the icon to progress.
            sendRefreshState(true);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called, menu stays null and updateRefreshIcon
        // does nothing.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("flag_refresh", refreshFlag);
        outState.putBoolean("flag_update", updateFlag);
        outState.putBoolean("flag_running", runningFlag);
        // Saves the first visible row, which onCreateView restores into listPosition.
        outState.putInt("listview_position", listView.getFirstVisiblePosition());
    }

}
