/*
 * Follows a new install end to end. The main screen hands off to the wizard and finishes. Picking
 * a country in the wizard's continent list stores the region and the map links and starts the main
 * screen again. That screen then shows the home fragment and a menu that holds each feature item.
 */
package com.belvivik.belvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ExpandableListView;

import com.belvivik.belvivik.activity.BelvivikActivity;
import com.belvivik.belvivik.activity.WizardActivity;
import com.belvivik.belvivik.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void newInstallChoosesRegionThenShowsHomeWithEveryFeature() {
        BelvivikActivity first = Robolectric.buildActivity(BelvivikActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent wizardIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(WizardActivity.class.getName(), wizardIntent.getComponent().getClassName());

        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, wizardIntent).setup().get();
        ExpandableListView continents = wizard.findViewById(R.id.continets);
        // The wizard lists 12 continents; group 7 is Europe, and its child 9 is the country whose
        // click stores 7 and 9.
        assertEquals(12, continents.getExpandableListAdapter().getGroupCount());
        assertEquals("Europe", continents.getExpandableListAdapter().getGroup(7));
        continents.expandGroup(7);
        // performItemClick wants a flat list position, so the packed child position is converted
        // once the group is expanded; a collapsed group's child has no flat position.
        int italy = continents.getFlatListPosition(ExpandableListView.getPackedPositionForChild(7, 9));
        continents.performItemClick(null, italy, 0);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(7, preferences.getInt("continent", -1));
        assertEquals(9, preferences.getInt("state", -1));
        // The same click stores the FNMOC base link the map screens build their links from.
        assertFalse(preferences.getString("Fnmoc_start_link", "").isEmpty());
        Intent home = shadowOf(wizard).getNextStartedActivity();
        assertEquals(BelvivikActivity.class.getName(), home.getComponent().getClassName());

        // Guide off, so this create does not start the slide guide.
        preferences.edit().putBoolean("guide", false).apply();
        // Reusing the intent the wizard started mirrors how the app comes back after the region
        // pick.
        BelvivikActivity main = Robolectric.buildActivity(BelvivikActivity.class, home).setup().get();
        assertFalse(main.isFinishing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        Menu menu = shadowOf(main).getOptionsMenu();
        int[] features = {R.id.menu_home, R.id.menu_fnmoc, R.id.menu_magicseaweed, R.id.menu_maps_links, R.id.menu_news,
                R.id.menu_webcams, R.id.menu_travelling, R.id.menu_guide, R.id.menu_settings, R.id.menu_donate};
        for (int feature : features) {
            assertTrue(menu.findItem(feature) != null);
        }
    }
}
