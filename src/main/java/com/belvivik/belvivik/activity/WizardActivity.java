/*
 * Shows a two-level list of continents and their regions, built from string-array resources, and
 * acts when the user picks a region. loadRegions fills the continent list and the name-to-regions
 * map, onCreate hands both to ContinentAdapter, and the adapter reads them by group position and
 * continent name. Tapping a region deletes a cached-maps directory, writes that region's chart and
 * link strings to the default shared preferences, and starts BelvivikActivity. The click handler
 * picks resource arrays by group number 0 to 11, so the order of the continent resource array has
 * to match that switch. Intent extras decide which extra bookkeeping keys are written.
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

public class WizardActivity extends AppCompatActivity {

    /**
     * Continent names in the order of the resource array; an item's index here is the group
     * position the list view reports on a click.
     */
    private List<String> continents;
    /**
     * Maps each continent name to its region names; the adapter looks children up through the
     * name, not the index.
     */
    private HashMap<String, List<String>> regionEntries;
    /**
     * Kept as a field so the click listener can use its context to start the next activity.
     */
    private ExpandableListView continentList;

    /**
     * Rebuilds both collections from scratch on each call, so they never keep entries from an
     * earlier load. Each continent name is matched against a fixed set of names, and the matching
     * branch copies that continent's entries array into a new list. Because the adapter fetches
     * children by name, each name in the continent array needs a matching branch here to have a
     * list in the map.
     */
    private void loadRegions() {
        continents = new ArrayList<>();
        regionEntries = new HashMap<>();
        // The resource name is used exactly as spelled; its order sets the group positions that
        // the click handler's switch relies on.
        String[] continent = getResources().getStringArray(R.array.continet);

        // Index i stays aligned between the raw array and the continents list, because exactly one
        // name is added to the list on each pass.
        for (int i = 0; i < continent.length; i++) {
            continents.add(continent[i]);
            List<String> entries;
            // The comparison ignores case, so a resource value of "Africa" or "AFRICA" selects
            // this branch.
            if (continent[i].equalsIgnoreCase("africa")) {
                String[] entry = getResources().getStringArray(R.array.africa_entries);
                entries = new ArrayList<>();
                for (int j = 0; j < entry.length; j++) {
                    entries.add(entry[j]);
                }
            } else if (continent[i].equalsIgnoreCase("america north")) {
                String[] entry = getResources().getStringArray(R.array.north_america_entries);
                entries = new ArrayList<>();
                for (int j = 0; j < entry.length; j++) {
                    entries.add(entry[j]);
                }
            } else if (continent[i].equalsIgnoreCase("america central")) {
                String[] entry = getResources().getStringArray(R.array.central_america_entries);
                entries = new ArrayList<>();
                for (int j = 0; j < entry.length; j++) {
                    entries.add(entry[j]);
                }
            } else if (continent[i].equalsIgnoreCase("america south")) {
                String[] entry = getResources().getStringArray(R.array.south_america_entries);
                entries = new ArrayList<>();
                for (int j = 0; j < entry.length; j++) {
                    entries.add(entry[j]);
                }
            } else if (continent[i].equalsIgnoreCase("asia")) {
                String[] entry = getResources().getStringArray(R.array.asia_entries);
                entries = new ArrayList<>();
                for (int j = 0; j < entry.length; j++) {
                    entries.add(entry[j]);
                }
            } else if (continent[i].equalsIgnoreCase("australasia")) {
                String[] entry = getResources().getStringArray(R.array.australasia_entries);
                entries = new ArrayList<>();
                for (int j = 0; j < entry.length; j++) {
                    entries.add(entry[j]);
                }
            } else if (continent[i].equalsIgnoreCase("caribbean")) {
                String[] entry = getResources().getStringArray(R.array.caribbean_entries);
                entries = new ArrayList<>();
                for (int j = 0; j < entry.length; j++) {
                    entries.add(entry[j]);
                }
            } else if (continent[i].equalsIgnoreCase("europe")) {
                String[] entry = getResources().getStringArray(R.array.europe_entries);
                entries = new ArrayList<>();
                for (int j = 0; j < entry.length; j++) {
                    entries.add(entry[j]);
                }
            } else if (continent[i].equalsIgnoreCase("indian ocean")) {
                String[] entry = getResources().getStringArray(R.array.indian_ocean_entries);
                entries = new ArrayList<>();
                for (int j = 0; j < entry.length; j++) {
                    entries.add(entry[j]);
                }
            } else if (continent[i].equalsIgnoreCase("indonesia")) {
                String[] entry = getResources().getStringArray(R.array.indonesia_entries);
                entries = new ArrayList<>();
                for (int j = 0; j < entry.length; j++) {
                    entries.add(entry[j]);
                }
            } else if (continent[i].equalsIgnoreCase("middle east")) {
                String[] entry = getResources().getStringArray(R.array.middle_east_entries);
                entries = new ArrayList<>();
                for (int j = 0; j < entry.length; j++) {
                    entries.add(entry[j]);
                }
            } else if (continent[i].equalsIgnoreCase("pacific ocean")) {
                String[] entry = getResources().getStringArray(R.array.pacific_ocean_entries);
                entries = new ArrayList<>();
                for (int j = 0; j < entry.length; j++) {
                    entries.add(entry[j]);
                }
            } else {
                continue;
            }
            // continents.get(i) is the same string as continent[i] here, so the map key is the
            // exact resource text, with its original case.
            regionEntries.put(continents.get(i), entries);
        }
    }

    /**
     * Sets up the layout, reports the screen view, builds the adapter from loadRegions' output,
     * and installs the click listener that does the real work of the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        continentList = (ExpandableListView) findViewById(R.id.continets);

        // The application object is cast to Belvivik to reach its tracker, so this activity
        // depends on the manifest declaring that application class.
        Tracker t = ((Belvivik) getApplication()).getTracker(Belvivik.TrackerType.APP_TRACKER);
        t.setScreenName("Wizard");
        // One app-view hit is sent for each onCreate, so a recreated activity, for example after a
        // rotation, reports the screen again.
        t.send(new HitBuilders.AppViewBuilder().build());

        // Must run before the adapter is built, because the adapter keeps references to the
        // collections this call creates.
        loadRegions();
        ContinentAdapter listAdapter = new ContinentAdapter(this, continents, regionEntries);
        continentList.setAdapter(listAdapter);
        // Single choice mode lets the setItemChecked call in the listener mark the chosen region,
        // and any earlier mark is cleared.
        continentList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        continentList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
                // Clear the cached maps before switching to the new region
                FileUtils fu = new FileUtils();
                // The resource path is appended directly to the files directory's string form, so
                // it needs its own leading separator to land inside that directory.
                String path = getApplicationContext().getFilesDir() + getResources().getString(R.string.path_cache_maps);
                fu.deleteRecursively(path);
                // A single editor is reused for every write below, and each put is applied right
                // after it; the apply calls queue the writes instead of blocking the click.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                // Case numbers are group positions, so they must follow the order of the continent
                // resource array, which is africa, north, central and south america, asia,
                // australasia, caribbean, europe, indian ocean, indonesia, middle east, pacific
                // ocean, matching the branch order in loadRegions.
                switch (groupPosition) {
                    case 0:
                        // childPosition indexes the values and link arrays directly, so each of
                        // them must be parallel to the entries array shown for that group. For
                        // example, tapping the third African region stores item 2 of each African
                        // array.
                        editor.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.africa_values)[childPosition]);
                        editor.apply();
                        // The link is stored in pieces, a start, three middle variants (wave, wind
                        // and period) and an end, under separate keys, and each piece is taken
                        // from its own array at the same child index.
                        editor.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_africa_start_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_africa_middle_wave_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_africa_middle_wind_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_africa_middle_period_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_africa_end_link)[childPosition]);
                        editor.apply();
                        break;
                    // North America follows the same pattern of six keys as Africa, read from the
                    // north_america arrays.
                    case 1:
                        editor.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.north_america_values)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_north_america_start_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_north_america_middle_wave_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_north_america_middle_wind_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_north_america_middle_period_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_north_america_end_link)[childPosition]);
                        editor.apply();
                        break;
                    // Central America stores the same six keys from its own parallel arrays.
                    case 2:
                        editor.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.central_america_values)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_central_america_start_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_central_america_middle_wave_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_central_america_middle_wind_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_central_america_middle_period_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_central_america_end_link)[childPosition]);
                        editor.apply();
                        break;
                    // South America, same six keys and the same index rule.
                    case 3:
                        editor.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.south_america_values)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_south_america_start_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_south_america_middle_wave_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_south_america_middle_wind_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_south_america_middle_period_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_south_america_end_link)[childPosition]);
                        editor.apply();
                        break;
                    // Asia, same six keys from the asia arrays.
                    case 4:
                        editor.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.asia_values)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_asia_start_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_asia_middle_wave_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_asia_middle_wind_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_asia_middle_period_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_asia_end_link)[childPosition]);
                        editor.apply();
                        break;
                    // Only the chart value depends on the child here, because the five link pieces
                    // come from single strings. Any australasia region therefore gets the same
                    // links, and only the chart value changes.
                    case 5:
                        editor.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.australasia_values)[childPosition]);
                        editor.apply();
                        // getString is used instead of an array lookup, so childPosition cannot go
                        // out of range for these link keys.
                        editor.putString("Fnmoc_start_link", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_start_link));
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_middle_wave_link));
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_middle_wind_link));
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_middle_period_link));
                        editor.apply();
                        editor.putString("Fnmoc_end_link", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_end_link));
                        editor.apply();
                        break;
                    // Caribbean, same six keys from its parallel arrays.
                    case 6:
                        editor.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.caribbean_values)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_caribbean_start_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_caribbean_middle_wave_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_caribbean_middle_wind_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_caribbean_middle_period_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_caribbean_end_link)[childPosition]);
                        editor.apply();
                        break;
                    // Europe, same six keys from the europe arrays.
                    case 7:
                        editor.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.europe_values)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_europe_start_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_europe_middle_wave_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_europe_middle_wind_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_europe_middle_period_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_europe_end_link)[childPosition]);
                        editor.apply();
                        break;
                    // Indian Ocean, same six keys and the same index rule.
                    case 8:
                        editor.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.indian_ocean_values)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_indian_ocean_start_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_indian_ocean_middle_wave_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_indian_ocean_middle_wind_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_indian_ocean_middle_period_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_indian_ocean_end_link)[childPosition]);
                        editor.apply();
                        break;
                    // Indonesia reuses the fixed oceania link strings from the australasia case,
                    // so only the chart value differs between its regions.
                    case 9:
                        editor.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.indonesia_values)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_start_link", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_start_link));
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_middle_wave_link));
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_middle_wind_link));
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_middle_period_link));
                        editor.apply();
                        editor.putString("Fnmoc_end_link", getApplicationContext().getResources().getString(R.string.fnmoc_oceania_end_link));
                        editor.apply();
                        break;
                    // Middle East, same six keys from its parallel arrays.
                    case 10:
                        editor.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.middle_east_values)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_middle_east_start_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_middle_east_middle_wave_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_middle_east_middle_wind_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_middle_east_middle_period_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_middle_east_end_link)[childPosition]);
                        editor.apply();
                        break;
                    // Pacific Ocean, same six keys; a group position above 11 matches no case and
                    // writes none of these keys.
                    case 11:
                        editor.putString("MagicSeaWeedChart", getApplicationContext().getResources().getStringArray(R.array.pacific_ocean_values)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_start_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_pacific_ocean_start_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wave", getApplicationContext().getResources().getStringArray(R.array.fnmoc_pacific_ocean_middle_wave_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_wind", getApplicationContext().getResources().getStringArray(R.array.fnmoc_pacific_ocean_middle_wind_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_middle_link_period", getApplicationContext().getResources().getStringArray(R.array.fnmoc_pacific_ocean_middle_period_link)[childPosition]);
                        editor.apply();
                        editor.putString("Fnmoc_end_link", getApplicationContext().getResources().getStringArray(R.array.fnmoc_pacific_ocean_end_link)[childPosition]);
                        editor.apply();
                        break;
                }
                // The packed position encodes group and child, and getFlatListPosition turns it
                // into a row index that counts group headers and expanded children. For example,
                // if only group 0 (with four children) is expanded, group 0 child 2 is flat row 3.
                listView.setItemChecked(listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)), true);
                // Without extras none of the bookkeeping below runs, so the set-map flags and the
                // map version are left as they were.
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().containsKey("travel")) {
                        // The boolean comes from the caller's "travel" extra and is stored under
                        // the fixed key "traveling".
                        editor.putBoolean("traveling", getIntent().getExtras().getBoolean("travel"));
                        editor.apply();
                    }
                    if (getIntent().getExtras().containsKey("continent")) {
                        // The extra's value is used as the preference key itself, and the group
                        // index is stored under it. The caller therefore decides which key records
                        // the chosen continent.
                        String continent = getIntent().getExtras().getString("continent");
                        editor.putInt(continent, groupPosition);
                        editor.apply();
                    }
                    if (getIntent().getExtras().containsKey("state")) {
                        // Same scheme for the region: the caller-supplied key receives the child
                        // index within the chosen group.
                        String state = getIntent().getExtras().getString("state");
                        editor.putInt(state, childPosition);
                        editor.apply();
                    }
                    // Both set-map flags are reset to false, so that code reading them sees that
                    // the maps for the new region still need to be set up.
                    editor.putBoolean("magicseaweed_set_map", false);
                    editor.apply();
                    editor.putBoolean("fnmoc_set_maps", false);
                    editor.apply();
                    // Stores the map version string from resources together with the new region
                    // settings.
                    editor.putString("map_version", getResources().getString(R.string.map_version));
                    editor.apply();
                }
                // Starts BelvivikActivity on every tap, whether or not extras were present; this
                // activity itself is not finished.
                startActivity(new Intent(continentList.getContext(), BelvivikActivity.class));
                // Returning false tells the list view the click was not consumed, so its default
                // child-click handling still runs.
                return false;
            }
        });
    }


    /**
     * Adapts the continent list and region map to ExpandableListView. Groups are looked up by
     * index in the list and children by the group's name in the map, and both collections are held
     * by reference, not copied.
     */
    public class ContinentAdapter extends BaseExpandableListAdapter {

        private List<String> groups;
        private HashMap<String, List<String>> children;

        private Context context;

        /**
         * Stores the caller's collections as given; any later change to them shows up in the
         * adapter without a rebuild.
         */
        public ContinentAdapter(Context context, List<String> groups, HashMap<String, List<String>> children) {
            this.context = context;
            this.groups = groups;
            this.children = children;

        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            // Looks up the group's name first and then indexes its region list, so a name missing
            // from the map has no list to index.
            return this.children.get(this.groups.get(groupPosition)).get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child id is its position inside the group, so ids repeat across groups;
            // hasStableIds returning false matches this.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final String childText = (String) getChild(groupPosition, childPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent means the root's layout parameters from the XML are
                // not applied against the list.
                convertView = infalInflater.inflate(R.layout.list_item,
                        null);
            }

            TextView txtListChild = (TextView) convertView
                    .findViewById(R.id.lblListItem);
            // The text is set on every call, not just on inflation, because a recycled view may
            // still hold another region's name.
            txtListChild.setText(childText);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The count comes from the same name-keyed lookup as getChild, so both agree on how
            // many children a group has.
            return this.children.get(this.groups.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // One group per continent name, including any name that loadRegions could not match.
            return this.groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are plain positions, which are reliable only while the continent list
            // keeps its order.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            String headerTitle = (String) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.list_group,
                        null);
            }

            TextView lblListHeader = (TextView) convertView
                    .findViewById(R.id.lblListHeader);
            lblListHeader.setText(headerTitle);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Returns false because the ids are positions, so the list view does not rely on ids
            // to keep expansion state when data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child can be selected, which the child-click listener in onCreate needs in
            // order to receive taps.
            return true;
        }
    }

}
