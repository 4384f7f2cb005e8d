/*
 * Shows a two-level list of regions and their entries, and when an entry is picked, stores that
 * entry's chart and link settings in the default shared preferences before opening the home
 * screen. The activity builds the region names and a name-to-entries map from string-array
 * resources in loadContinents, then hands both to the inner adapter, which renders them in an
 * ExpandableListView. A child click clears a cached maps directory and picks parallel resource
 * arrays by group position. It then writes six string settings indexed by child position and, when
 * launch extras are present, records the selection and resets two map flags. The group order of
 * the names resource must match both the branch names in loadContinents and the numbered cases in
 * the click handler.
 */
package com.belvivik.belvivik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.Belvivik;
import com.belvivik.belvivik.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity keeps the loaded data in fields so that onCreate, the adapter and the click
 * listener all work from the same lists.
 */
public class TravellingActivity extends AppCompatActivity {

    /**
     * Region names in the order of the names resource; a name's index here is the group position
     * that the click handler switches on.
     */
    private List<String> continents;
    /**
     * Maps each exact region name from the resource to its list of entry labels; the adapter looks
     * up children by group name through this map.
     */
    private HashMap<String, List<String>> entriesByContinent;

    /**
     * Kept as a field because the click listener builds its Intent from this view's context.
     */
    private ExpandableListView continentList;

    /**
     * Builds both fields fresh on every call, so data from an earlier call is dropped rather than
     * appended to.
     */
    private void loadContinents() {
        continents = new ArrayList<String>();
        entriesByContinent = new HashMap<String, List<String>>();
        // Each name in this array needs a matching branch below, because the adapter asks this map
        // for the children of every group.
        String[] continetStrings = this.getResources().getStringArray(R.array.continet);
        for (int i = 0; i < continetStrings.length; i++) {
            continents.add(continetStrings[i]);
            // Names are matched ignoring case. For example, "Africa" or "AFRICA" both take this
            // branch and load that region's entries array.
            if (continetStrings[i].equalsIgnoreCase("africa")) {
                String[] stateStrings = this.getResources().getStringArray(R.array.africa_entries);

                List<String> state = new ArrayList<String>();

                for (int j = 0; j < stateStrings.length; j++) {
                    state.add(stateStrings[j]);
                }
                // The map key is the name exactly as it appears in the resource, not the lowercase
                // literal, so adapter lookups by group name find it.
                entriesByContinent.put(continents.get(i), state);
            } else if (continetStrings[i].equalsIgnoreCase("america north")) {
                // The branch order here follows the same sequence as cases 0 to 11 in the click
                // handler, which is what keeps names and case numbers aligned.
                String[] stateStrings = this.getResources().getStringArray(R.array.north_america_entries);

                List<String> state = new ArrayList<String>();

                for (int j = 0; j < stateStrings.length; j++) {
                    state.add(stateStrings[j]);
                }
                entriesByContinent.put(continents.get(i), state);
            } else if (continetStrings[i].equalsIgnoreCase("america central")) {
                String[] stateStrings = this.getResources().getStringArray(R.array.central_america_entries);

                List<String> state = new ArrayList<String>();

                for (int j = 0; j < stateStrings.length; j++) {
                    state.add(stateStrings[j]);
                }
                entriesByContinent.put(continents.get(i), state);
            } else if (continetStrings[i].equalsIgnoreCase("america south")) {
                String[] stateStrings = this.getResources().getStringArray(R.array.south_america_entries);

                List<String> state = new ArrayList<String>();

                for (int j = 0; j < stateStrings.length; j++) {
                    state.add(stateStrings[j]);
                }
                entriesByContinent.put(continents.get(i), state);
            } else if (continetStrings[i].equalsIgnoreCase("asia")) {
                String[] stateStrings = this.getResources().getStringArray(R.array.asia_entries);

                List<String> state = new ArrayList<String>();

                for (int j = 0; j < stateStrings.length; j++) {
                    state.add(stateStrings[j]);
                }
                entriesByContinent.put(continents.get(i), state);
            } else if (continetStrings[i].equalsIgnoreCase("australasia")) {
                String[] stateStrings = this.getResources().getStringArray(R.array.australasia_entries);

                List<String> state = new ArrayList<String>();

                for (int j = 0; j < stateStrings.length; j++) {
                    state.add(stateStrings[j]);
                }
                entriesByContinent.put(continents.get(i), state);
            } else if (continetStrings[i].equalsIgnoreCase("caribbean")) {
                String[] stateStrings = this.getResources().getStringArray(R.array.caribbean_entries);

                List<String> state = new ArrayList<String>();

                for (int j = 0; j < stateStrings.length; j++) {
                    state.add(stateStrings[j]);
                }
                entriesByContinent.put(continents.get(i), state);
            } else if (continetStrings[i].equalsIgnoreCase("europe")) {
                String[] stateStrings = this.getResources().getStringArray(R.array.europe_entries);

                List<String> state = new ArrayList<String>();

                for (int j = 0; j < stateStrings.length; j++) {
                    state.add(stateStrings[j]);
                }
                entriesByContinent.put(continents.get(i), state);
            } else if (continetStrings[i].equalsIgnoreCase("indian ocean")) {
                String[] stateStrings = this.getResources().getStringArray(R.array.indian_ocean_entries);

                List<String> state = new ArrayList<String>();

                for (int j = 0; j < stateStrings.length; j++) {
                    state.add(stateStrings[j]);
                }
                entriesByContinent.put(continents.get(i), state);
            } else if (continetStrings[i].equalsIgnoreCase("indonesia")) {
                String[] stateStrings = this.getResources().getStringArray(R.array.indonesia_entries);

                List<String> state = new ArrayList<String>();

                for (int j = 0; j < stateStrings.length; j++) {
                    state.add(stateStrings[j]);
                }
                entriesByContinent.put(continents.get(i), state);
            } else if (continetStrings[i].equalsIgnoreCase("middle east")) {
                String[] stateStrings = this.getResources().getStringArray(R.array.middle_east_entries);

                List<String> state = new ArrayList<String>();

                for (int j = 0; j < stateStrings.length; j++) {
                    state.add(stateStrings[j]);
                }
                entriesByContinent.put(continents.get(i), state);
            } else if (continetStrings[i].equalsIgnoreCase("pacific ocean")) {
                String[] stateStrings = this.getResources().getStringArray(R.array.pacific_ocean_entries);

                List<String> state = new ArrayList<String>();

                for (int j = 0; j < stateStrings.length; j++) {
                    state.add(stateStrings[j]);
                }
                entriesByContinent.put(continents.get(i), state);
            }
        }
    }

    /**
     * Sets up analytics, loads the data, and wires the list to the adapter and the click listener;
     * later steps depend on earlier ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must run first so the activity is ready before the content view is set.
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById can return the list view.
        setContentView(R.layout.activity_travelling);

        // Get tracker.
        Tracker t = ((Belvivik) this.getApplication()).getTracker(
                Belvivik.TrackerType.APP_TRACKER);

        // Set screen name.
        t.setScreenName("Wizard");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        //Creating Objects
        loadContinents();

        // The adapter keeps the references it is given, so loadContinents must run before this
        // line; otherwise the adapter would hold null fields.
        ContinentAdapter continetAdapter = new ContinentAdapter(this,
                continents, entriesByContinent);

        // Looks the list view up in the layout set above; the listener later uses it as its
        // context source.
        continentList = (ExpandableListView) findViewById(R.id.continets);

        // Attaching the adapter makes the list call its group and child methods to draw rows.
        continentList.setAdapter(continetAdapter);

        // Single choice lets the setItemChecked call in the click handler mark only one row at a
        // time.
        continentList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        // The listener field was already built when the activity was constructed, so it can be
        // attached here.
        continentList.setOnChildClickListener(childClickListener);
    }

    /**
     * Field initializer creates the listener with the activity, but its body only touches
     * resources and the intent when a child is clicked.
     */
    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        // Each click runs in a fixed order: clear the cached maps, write the region's settings,
        // mark the row, record the extras, then open the home screen.
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            //Delete old MagicSeaWeed and FNMOC Map and Link
            FileUtils fileUtils = new FileUtils();
            // The path is the app files directory followed by a string resource. Removing it
            // before new settings are stored keeps maps from the previous pick from being reused.
            fileUtils.deleteRecursively(getApplicationContext().getFilesDir() + getResources().getString(R.string.path_cache_maps));

            // One editor collects every change for this click, and each apply pushes its pending
            // changes to the preferences.
            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            // Group position selects which resource arrays to read; positions 0 to 11 follow the
            // same region order as the branches in loadContinents. A position outside that range
            // writes no chart or link settings but still runs the steps after the switch.
            switch (groupPosition) {
                case 0:
                    // Child position indexes into a values array that runs parallel to the
                    // region's entries array. For example, the third Africa entry (childPosition
                    // 2) reads item 2 of each of the six Africa arrays, so every such array needs
                    // at least as many items as the entries list.
                    preferences.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.africa_values)[childPosition]);
                    // Apply is called after each put, so every setting is pushed to the
                    // preferences as soon as it is staged.
                    preferences.apply();
                    // The link is stored as separate start, middle and end parts under their own
                    // keys; each part comes from its own array at the same child position.
                    preferences.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_africa_start_link)[childPosition]);
                    preferences.apply();
                    // The wave, wind and period middle parts are three alternatives kept side by
                    // side, each under its own key.
                    preferences.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_africa_middle_wave_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_africa_middle_wind_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_africa_middle_period_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_africa_end_link)[childPosition]);
                    preferences.apply();
                    break;
                case 1:
                    preferences.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.north_america_values)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_north_america_start_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_north_america_middle_wave_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_north_america_middle_wind_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_north_america_middle_period_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_north_america_end_link)[childPosition]);
                    preferences.apply();
                    break;
                case 2:
                    preferences.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.central_america_values)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_central_america_start_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_central_america_middle_wave_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_central_america_middle_wind_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_central_america_middle_period_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_central_america_end_link)[childPosition]);
                    preferences.apply();
                    break;
                case 3:
                    preferences.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.south_america_values)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_south_america_start_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_south_america_middle_wave_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_south_america_middle_wind_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_south_america_middle_period_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_south_america_end_link)[childPosition]);
                    preferences.apply();
                    break;
                case 4:
                    preferences.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.asia_values)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_asia_start_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_asia_middle_wave_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_asia_middle_wind_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_asia_middle_period_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_asia_end_link)[childPosition]);
                    preferences.apply();
                    break;
                case 5:
                    // Only the chart value depends on the child position in this region; the five
                    // link parts below are single strings, so every entry in the group gets the
                    // same links.
                    preferences.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.australasia_values)[childPosition]);
                    preferences.apply();
                    //In this case fnmoc has the fully link.
                    preferences.putString("Fnmoc_start_link", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_start_link));
                    // Each part is read with getString, not from an array, so childPosition plays
                    // no role in these link values.
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_middle_wave_link));
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_middle_wind_link));
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_middle_period_link));
                    preferences.apply();
                    preferences.putString("Fnmoc_end_link", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_end_link));
                    preferences.apply();
                    break;
                case 6:
                    preferences.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.caribbean_values)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_caribbean_start_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_caribbean_middle_wave_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_caribbean_middle_wind_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_caribbean_middle_period_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_caribbean_end_link)[childPosition]);
                    preferences.apply();
                    break;
                case 7:
                    preferences.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.europe_values)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_europe_start_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_europe_middle_wave_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_europe_middle_wind_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_europe_middle_period_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_europe_end_link)[childPosition]);
                    preferences.apply();
                    break;
                case 8:
                    preferences.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.indian_ocean_values)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_indian_ocean_start_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_indian_ocean_middle_wave_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_indian_ocean_middle_wind_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_indian_ocean_middle_period_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_indian_ocean_end_link)[childPosition]);
                    preferences.apply();
                    break;
                case 9:
                    // As with position 5, only the chart value depends on the child here; the link
                    // parts reuse the same single strings as case 5.
                    preferences.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.indonesia_values)[childPosition]);
                    preferences.apply();
                    //In this case fnmoc has the fully link. Indonesia Link = Oceania Link
                    preferences.putString("Fnmoc_start_link", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_start_link));
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_middle_wave_link));
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_middle_wind_link));
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_middle_period_link));
                    preferences.apply();
                    preferences.putString("Fnmoc_end_link", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_end_link));
                    preferences.apply();
                    break;
                case 10:
                    // Index 10 lines up with the "middle east" branch, which is the eleventh
                    // branch checked in loadContinents.
                    preferences.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.middle_east_values)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_middle_east_start_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_middle_east_middle_wave_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_middle_east_middle_wind_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_middle_east_middle_period_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_middle_east_end_link)[childPosition]);
                    preferences.apply();
                    break;
                case 11:
                    preferences.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.pacific_ocean_values)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_pacific_ocean_start_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_pacific_ocean_middle_wave_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_pacific_ocean_middle_wind_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_pacific_ocean_middle_period_link)[childPosition]);
                    preferences.apply();
                    preferences.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_pacific_ocean_end_link)[childPosition]);
                    preferences.apply();
                    break;
            }
            // The clicked child's group and child positions are packed into one value and then
            // turned into a flat row index, which is the form setItemChecked expects for
            // highlighting the row.
            parent.setItemChecked(parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)), true);
            // The selection is recorded and the map flags are reset only when the launching intent
            // carried extras; without extras, only the region settings written above are stored.
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("travel")) {
                    // The incoming "travel" extra is saved under the preference key "traveling";
                    // when the key is absent, the stored value is left unchanged.
                    preferences.putBoolean("traveling", getIntent().getExtras().getBoolean("travel"));
                    preferences.apply();
                }
                if (getIntent().getExtras().containsKey("continent")) {
                    // The "continent" extra gives the name of the preference key, and the group
                    // position is stored under it. This lets the caller choose where the selection
                    // is saved.
                    preferences.putInt(getIntent().getExtras().getString("continent"), groupPosition);
                    preferences.apply();
                }
                if (getIntent().getExtras().containsKey("state")) {
                    // Same pattern for the child: the "state" extra names the key, and the child
                    // position is stored as its value.
                    preferences.putInt(getIntent().getExtras().getString("state"), childPosition);
                    preferences.apply();
                }
                //Set MagicSeaWeedMap and Fnmoc Map for new destination
                preferences.putBoolean("magicseaweed_set_map", false);
                // Both map flags are set to false so that, after the settings above change, they
                // read as not yet set.
                preferences.apply();
                preferences.putBoolean("fnmoc_set_maps", false);
                preferences.apply();
            }
            // The home screen is started on every click; this activity is not finished here, so it
            // stays on the back stack.
            Intent startHomescreen = new Intent(continentList.getContext(), BelvivikActivity.class);
            startActivity(startHomescreen);
            // Returning false tells the list view the click was not fully consumed by this
            // listener.
            return false;
        }
    };


    /**
     * Adapter over a list of group names and a map from each name to its child labels. It reads
     * both structures directly, so changes to them show up the next time the list redraws.
     */
    public class ContinentAdapter extends BaseExpandableListAdapter {
        private Context context;
        private List<String> groups;
        private HashMap<String, List<String>> childrenByGroup;

        /**
         * Stores the given references as they are; the context is used only to get a layout
         * inflater.
         */
        public ContinentAdapter(Context context, List<String> groups,
                                HashMap<String, List<String>> childrenByGroup) {
            this.context = context;
            this.groups = groups;
            this.childrenByGroup = childrenByGroup;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Looks up the group's name, then the child list under that name, then the item at the
            // given index. This needs the name to be a key in the map.
            return childrenByGroup.get(groups.get(groupPosition)).get(
                    childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child's position doubles as its id, so ids are unique only within a group.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            String child = (String) getChild(groupPosition, childPosition);

            // A recycled row is reused as it is; a new row is inflated only when none is passed
            // in.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent view, so the layout gets no parent layout parameters
                // at this point.
                convertView = infalInflater.inflate(R.layout.list_item, null);
            }
            TextView childText = (TextView) convertView
                    .findViewById(R.id.lblListItem);

            // The text is set every time because a recycled row may still show an earlier child's
            // label.
            childText.setText(child);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Uses the same name-based lookup as getChild; a group whose name has no map entry
            // would have no list to size.
            return childrenByGroup.get(groups.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // Group count follows the names list, so a group appears for every resource name,
            // matched or not.
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are plain positions, like child ids.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            String group = (String) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Group rows use their own layout, separate from child rows, and are recycled in
                // the same way.
                convertView = inflater.inflate(R.layout.list_group, null);
            }
            TextView lblListHeader = (TextView) convertView
                    .findViewById(R.id.lblListHeader);
            // The header shows the name exactly as it appears in the resource, the same string
            // used as the map key.
            lblListHeader.setText(group);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, not tied to the data, so they are reported as unstable and the
            // list does not rely on them across data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child is reported as selectable, which lets the ExpandableListView pass child
            // clicks on to the activity's listener.
            return true;
        }

    }
}
