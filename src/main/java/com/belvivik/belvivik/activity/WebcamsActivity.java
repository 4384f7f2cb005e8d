/*
 * Shows the user's saved webcams in a grid and opens a single-webcam screen when one is tapped.
 * onCreate reads the display size and the VolleySingleton instance, then calls loadWebcams, which
 * either fills the grid from the database or sends the user to settings. The menu can empty the
 * image caches and re-attach the same adapter, or open the screen for adding a webcam. The first
 * visible grid position is recorded on pause and in saved state.
 */
package com.belvivik.belvivik.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.Belvivik;
import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.model.Webcam;
import com.belvivik.belvivik.adapter.WebcamAdapter;
import com.belvivik.belvivik.util.FileUtils;
import com.belvivik.belvivik.util.VolleySingleton;

import java.util.List;

public class WebcamsActivity extends AppCompatActivity {
    /**
     * Pixel dimensions of the default display, passed to the adapter so it can size its cells.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Stays null until loadWebcams finds at least one webcam; while it is null, Refresh does
     * nothing.
     */
    private WebcamAdapter wcA;
    private GridView gridView;
    /**
     * Index of the first visible grid item, applied through setSelection when the adapter is
     * attached. It starts at 0.
     */
    private int gridPosition;
    private VolleySingleton cacheManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webcams);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Get tracker.
        Tracker mTracker = ((Belvivik) getApplication()).getTracker(Belvivik.TrackerType.APP_TRACKER);

        // Set screen name.
        mTracker.setScreenName("Webcams");

        // Send a screen view.
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        // The metrics and cacheManager must be set before loadWebcams runs, because the adapter is
        // built from them.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        gridView = (GridView) findViewById(R.id.gridWebcam);

        cacheManager = VolleySingleton.getInstance(this);

        loadWebcams();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webcams, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.Refresh:
                if (wcA != null) {
                    // Refresh deletes the disk cache folder (app cache dir plus the
                    // path_cache_volley string) and clears the in-memory image cache. It then sets
                    // the same adapter again so the grid rebuilds its views and loads images
                    // afresh, and scrolls back to the first item.
                    new FileUtils().deleteRecursively(getApplicationContext().getCacheDir().getAbsolutePath() +
                            getResources().getString(R.string.path_cache_volley));
                    this.cacheManager.getImageCache().clear();
                    this.gridView.setAdapter(this.wcA);
                    this.gridView.setSelection(0);
                }
                return true;
            case R.id.add:
                Intent intent = new Intent(getApplication(), WebcamManageActivity.class);

                // The target screen gets the "add" string under title_activity.
                intent.putExtra("title_activity", getResources().getString(R.string.add));
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gridView != null) this.gridPosition = gridView.getFirstVisiblePosition();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key matches the one written in onSaveInstanceState. getInt returns 0 if the key is
        // absent.
        gridPosition = savedInstanceState.getInt("gridView_position");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("gridView_position", gridView.getFirstVisiblePosition());
    }

    private void loadWebcams() {
        final Intent intent;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String def = "";
        String webcamRegion = preferences.getString("pref_webcams", def);

        // An unset preference returns def, so the user is sent to settings instead of seeing the
        // grid.
        if (webcamRegion.equalsIgnoreCase(def)) {
            intent = new Intent(getApplicationContext(), SettingsActivity.class);
        } else {
            // The disk image cache is emptied on every load, so thumbnails are fetched again.
            FileUtils utils = new FileUtils();              //clears the cached images
            utils.deleteRecursively(getCacheDir().getAbsolutePath() + getResources().getString(R.string.path_cache_volley));

            NewsDatabase db = new NewsDatabase(this);
            List<Webcam> webcams = db.getAllWebcams();

            if (!webcams.isEmpty()) {
                // The click listener and the adapter share this one array, so a grid position
                // indexes the same webcam in both. For example, tapping the third cell (position
                // 2) opens wcS[2].
                final Webcam[] wcS = new Webcam[webcams.size()];
                webcams.toArray(wcS);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", wcS[position].getUrl());
                        bundle.putString("title", wcS[position].getTitle());
                        bundle.putInt("id", wcS[position].getId());
                        // The position is passed along with the webcam's url, title and id to
                        // WebcamActivity.
                        bundle.putInt("position", position);

                        Intent intent = new Intent(getApplication(), WebcamActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                wcA = new WebcamAdapter(getApplicationContext(), wcS, screenHeight, screenWidth, cacheManager);
                gridView.setAdapter(wcA);
                gridView.setSelection(gridPosition);
                // Returning here skips the settings launch at the end of the method.
                return;
            } else {
                // A set preference with no stored webcams also leads to settings.
                intent = new Intent(getApplicationContext(), SettingsActivity.class);
            }
        }
        // These keys are the PreferenceActivity extras for opening one fragment directly with the
        // header list hidden. The fragment name comes from the general string resource.
        intent.putExtra(":android:show_fragment", getResources().getString(R.string.general));
        intent.putExtra(":android:no_headers", true);
        startActivity(intent);
    }
}
