/*
 * Hosts the main screen. On create it schedules the alarm, then either sends a new install to the
 * region wizard and finishes, or opens the slide guide while the "guide" preference is true and
 * puts the home fragment in content_frame. The options menu swaps map fragments into that same
 * frame, each given a Bundle of resource values built by mapArguments, or starts the other screens
 * as activities. Fragments are only placed on a fresh create; after recreation the fragment
 * manager puts back the one last shown.
 */
package com.belvivik.belvivik.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.belvivik.belvivik.R;
import com.belvivik.belvivik.fragment.HomeFragment;
import com.belvivik.belvivik.fragment.MapsFragment;
import com.belvivik.belvivik.fragment.MapsFragment2;
import com.belvivik.belvivik.fragment.MapsFragment3;
import com.belvivik.belvivik.receiver.AlarmReceiver;

import java.util.ArrayList;

/**
 * Main screen: a new install goes to the region wizard, then the guide; the menu opens every feature
 */
public class BelvivikActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The alarm is scheduled on every create, including the first-run path that finishes just
        // below.
        new AlarmReceiver().scheduleAlarm(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // No region yet: the wizard stores it under the keys passed as extras
        if (!preferences.contains("continent")) {
            // Finishing keeps an empty main screen off the back stack behind the wizard; the
            // wizard starts this activity again once a region is stored.
            startActivity(regionIntent(WizardActivity.class, false));
            finish();
            return;
        }
        // The flag defaults to true, so the guide opens on each create until false is stored.
        if (preferences.getBoolean("guide", true)) {
            startActivity(new Intent(this, ScreenSildeGuideActivity.class));
        }
        // After recreation the fragment manager already restores the fragment on show; replacing
        // it here would throw the user back to home.
        if (savedInstanceState == null) {
            showHome();
        }
    }

    /**
     * travel tells the two callers apart: false for the first-run wizard, true for the travelling
     * screen. The continent and state extras carry preference key names, not values.
     */
    private Intent regionIntent(Class<?> activity, boolean travel) {
        Intent intent = new Intent(this, activity);
        intent.putExtra("travel", travel);
        intent.putExtra("continent", "continent");
        intent.putExtra("state", "state");
        return intent;
    }

    /**
     * Home gets only a title, under array_maps, the key the map fragments also read their title
     * from.
     */
    private void showHome() {
        Bundle arguments = new Bundle();
        arguments.putString("array_maps", getString(R.string.home));
        showFragment(new HomeFragment(), arguments);
    }

    /**
     * replace drops the fragment already in content_frame, so one feature shows at a time; commit
     * runs later on the main thread, not at once.
     */
    private void showFragment(Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Every int but seekbarSize is a resource id resolved here; seekbarSize is passed on as a
     * plain number, which callers take from a frame list's last index or an integer resource.
     */
    private Bundle mapArguments(int title, int seekbarSize, int logo, int link, int models, int dropdown) {
        Resources resources = getResources();
        Bundle arguments = new Bundle();
        arguments.putString("array_maps", resources.getString(title));
        arguments.putInt("seekbar_size", seekbarSize);
        arguments.putInt("image_logo", logo);
        arguments.putString("link_logo", resources.getString(link));
        arguments.putStringArray("array_models", resources.getStringArray(models));
        arguments.putStringArray("array_dropdown", resources.getStringArray(dropdown));
        return arguments;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Resources resources = getResources();
        switch (item.getItemId()) {
            case R.id.menu_home:
                showHome();
                return true;
            case R.id.menu_fnmoc:
                // The seek bar size is the last index of the forecast hours: an array of N hours
                // lets the bar run from 0 to N-1.
                showFragment(new MapsFragment(), mapArguments(R.string.fnmoc_title,
                        resources.getStringArray(R.array.fnmoc_array_time).length - 1, R.drawable.ic_wave,
                        R.string.fnmoc_link_logo, R.array.fnmoc_models, R.array.fnmoc_dropdown));
                return true;
            case R.id.menu_magicseaweed:
                // This map reads its seek bar size from an integer resource instead of an array
                // length.
                showFragment(new MapsFragment2(), mapArguments(R.string.magicseaweed_title,
                        resources.getInteger(R.integer.magicseaweed_seekbar_size), R.drawable.magicseaweed_wave,
                        R.string.magicseaweed_link_logo, R.array.magicseaweed_models, R.array.magicseaweed_dropdown));
                return true;
            case R.id.menu_maps_links:
                // On top of the common arguments this map gets its three link lists; the seek bar
                // size follows the wave list's last index.
                Bundle arguments = mapArguments(R.string.maps_title, resources.getStringArray(R.array.maps_wave).length - 1,
                        R.drawable.ic_period, R.string.maps_link_logo, R.array.maps_models, R.array.maps_dropdown);
                arguments.putStringArray("array_wave", resources.getStringArray(R.array.maps_wave));
                arguments.putStringArray("array_wind", resources.getStringArray(R.array.maps_wind));
                arguments.putStringArray("array_period", resources.getStringArray(R.array.maps_period));
                showFragment(new MapsFragment3(), arguments);
                return true;
            case R.id.menu_news:
                Intent news = new Intent(this, FourActionSportActivity.class);
                news.putStringArrayListExtra("list_guid", new ArrayList<String>());
                startActivity(news);
                return true;
            case R.id.menu_webcams:
                startActivity(new Intent(this, WebcamsActivity.class));
                return true;
            case R.id.menu_travelling:
                // Travelling reuses the region extras, with travel set to true.
                startActivity(regionIntent(TravellingActivity.class, true));
                return true;
            case R.id.menu_guide:
                startActivity(new Intent(this, ScreenSildeGuideActivity.class));
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.menu_donate:
                startActivity(new Intent(this, InAppBillingActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
