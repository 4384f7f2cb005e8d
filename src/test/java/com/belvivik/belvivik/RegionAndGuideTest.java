/*
 * Tests the region picker in its wizard and travel forms, what a picked region writes to the
 * default preferences, and the eleven-page guide with its menu. Screens are reached as the app
 * reaches them: the main activity is built with a stored region and guide flag, and the intent it
 * starts is used to build the next activity. Region checks compare the stored preference strings
 * with string and array resources looked up by name. Guide exits are captured by temporarily
 * replacing the activity client controller with a proxy that records the navigate-up intent.
 */
package com.belvivik.belvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityClient;
import android.app.IActivityClientController;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvivik.belvivik.activity.BelvivikActivity;
import com.belvivik.belvivik.activity.ScreenSildeGuideActivity;
import com.belvivik.belvivik.activity.TravellingActivity;
import com.belvivik.belvivik.activity.WizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.lang.reflect.Proxy;

/** The region wizard, the travel destination and the guide. */
@RunWith(RobolectricTestRunner.class)
public class RegionAndGuideTest {
    /**
     * The five preference keys each pick writes, in the same order as OCEANIA, so index i pairs a
     * key with its expected resource.
     */
    private static final String[] LINKS = {"Fnmoc_start_link", "Fnmoc_middle_link_wave", "Fnmoc_middle_link_wind",
            "Fnmoc_middle_link_period", "Fnmoc_end_link"};
    /**
     * Resource names for the oceania links. Replacing "oceania" with a continent name gives that
     * continent's per-region array; for example, index 1 with europe becomes
     * fnmoc_europe_middle_wave_link.
     */
    private static final String[] OCEANIA = {"fnmoc_oceania_start_link", "fnmoc_oceania_middle_wave_link",
            "fnmoc_oceania_middle_wind_link", "fnmoc_oceania_middle_period_link", "fnmoc_oceania_end_link"};
    /**
     * The order must match the picker's groups, since a group's index is the continent value
     * stored. For example, index 5 is australasia and index 7 is europe.
     */
    private static final String[] CONTINENTS = {"africa", "north_america", "central_america", "south_america", "asia",
            "australasia", "caribbean", "europe", "indian_ocean", "indonesia", "middle_east", "pacific_ocean"};

    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void travellingFromTheMenuStoresTheDestinationAndTheTravelFlag() throws Exception {
        // The guide flag is false so the main screen does not start the guide, leaving the
        // travelling screen as the next started activity after the menu click.
        BelvivikActivity main = openMain(false);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_travelling));
        // The cached map is created only after the menu click and before the pick. The pick must
        // delete it, as asserted after pick.
        File cachedMap = new File(main.getFilesDir() + resources.getString(R.string.path_cache_maps), "wave_0.png");
        cachedMap.getParentFile().mkdirs();
        assertTrue(cachedMap.createNewFile());

        Activity travelling = Robolectric.buildActivity(TravellingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Group 5 (australasia), child 1: expected are the second australasia_values entry and the
        // single oceania start link.
        pick(travelling, 5, 1);
        assertFalse(cachedMap.exists());
        // The travel flag is stored under the key spelled traveling.
        assertTrue(preferences.getBoolean("traveling", false));
        assertEquals(array("australasia_values")[1], preferences.getString("MagicSeaWeedChart", null));
        assertEquals(string("fnmoc_oceania_start_link"), preferences.getString("Fnmoc_start_link", null));
        assertEquals(BelvivikActivity.class.getName(), shadowOf(travelling).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyContinentMapsItsRegionsToTheirLinks() {
        // Both pickers are checked against the same list id and the same preference writes. Only
        // the travelling picker gets travel set to true.
        for (Class<? extends Activity> picker : new Class[]{WizardActivity.class, TravellingActivity.class}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), picker)
                    .putExtra("travel", picker == TravellingActivity.class).putExtra("continent", "continent").putExtra("state", "state");
            Activity activity = Robolectric.buildActivity(picker, intent).setup().get();
            ExpandableListView list = activity.findViewById(R.id.continets);
            assertEquals(CONTINENTS.length, list.getExpandableListAdapter().getGroupCount());
            for (int group = 0; group < CONTINENTS.length; group++) {
                String[] entries = array(CONTINENTS[group] + "_entries");
                // Picks the last region of each group, so the child count and the text of the
                // final child are both checked.
                int child = entries.length - 1;
                assertEquals(entries.length, list.getExpandableListAdapter().getChildrenCount(group));
                assertEquals(entries[child], list.getExpandableListAdapter().getChild(group, child));
                pick(activity, group, child);
                // The stored continent equals the group index, and the stored state equals the
                // child index.
                assertEquals(group, preferences.getInt("continent", -1));
                assertEquals(child, preferences.getInt("state", -1));
                assertEquals(array(CONTINENTS[group] + "_values")[child], preferences.getString("MagicSeaWeedChart", null));
                for (int i = 0; i < LINKS.length; i++) {
                    // Groups 5 and 9 (australasia and indonesia) take the single oceania strings.
                    // Any other group indexes its own array by child; for example, group 0 with i
                    // = 4 reads fnmoc_africa_end_link[child].
                    String expected = group == 5 || group == 9 ? string(OCEANIA[i])
                            : array(OCEANIA[i].replace("oceania", CONTINENTS[group]))[child];
                    // The message names the picker and the key, so a failure shows which pair
                    // differed.
                    assertEquals(picker.getSimpleName() + " " + LINKS[i], expected, preferences.getString(LINKS[i], null));
                }
            }
        }
    }

    @Test
    public void guideShowsElevenPagesMovesAndFinishes() {
        ScreenSildeGuideActivity guide = openGuide();
        ViewPager pager = guide.findViewById(R.id.pager);
        assertEquals(11, pager.getAdapter().getCount());
        // On the first page, the previous item reads Exit instead of Previous.
        assertEquals("Exit", menuTitle(guide, R.id.action_previous));
        // Walks every page with the next item. On page 1 it also steps back to 0 and forward
        // again, so it reaches page 2 from page 1 as on any other page.
        for (int page = 0; page < 11; page++) {
            assertEquals(page, pager.getCurrentItem());
            View view = pageView(guide, page);
            assertEquals(resources.getStringArray(R.array.guide_title)[page], ((TextView) view.findViewById(R.id.title_guide)).getText().toString());
            assertNotNull(((ImageView) view.findViewById(R.id.image_guide)).getDrawable());
            // The new badge is visible only on pages 6 through 9.
            assertEquals("page " + page, page >= 6 && page <= 9, view.findViewById(R.id.new_badge).getVisibility() == View.VISIBLE);
            assertEquals(page == 10 ? "Finish" : "Next", menuTitle(guide, R.id.action_next));
            if (page == 1) {
                assertEquals("Previous", menuTitle(guide, R.id.action_previous));
                select(guide, R.id.action_previous);
                assertEquals(0, pager.getCurrentItem());
                select(guide, R.id.action_next);
            }
            // Page 10 gets no next click inside the loop. The Finish click happens through
            // navigateUp below, so its up intent can be captured.
            if (page < 10) {
                select(guide, R.id.action_next);
            }
        }
        // The guide flag is still true until Finish is selected. openGuide wrote true, so the
        // default plays no part here.
        assertTrue(preferences.getBoolean("guide", true));
        assertEquals(BelvivikActivity.class.getName(), navigateUp(guide, R.id.action_next).getComponent().getClassName());
        assertFalse(preferences.getBoolean("guide", true));
    }

    @Test
    public void exitOnTheFirstGuidePageEndsTheGuide() {
        // Exit on page 0 ends the guide just as Finish does: it navigates up to the main screen
        // and clears the guide flag.
        assertEquals(BelvivikActivity.class.getName(), navigateUp(openGuide(), R.id.action_previous).getComponent().getClassName());
        assertFalse(preferences.getBoolean("guide", true));
    }

    private BelvivikActivity openMain(boolean guide) {
        // When the guide flag is true, the main screen starts the guide as its next activity;
        // openGuide relies on this.
        preferences.edit().putInt("continent", 7).putInt("state", 9).putBoolean("guide", guide).apply();
        return Robolectric.buildActivity(BelvivikActivity.class).setup().get();
    }

    private ScreenSildeGuideActivity openGuide() {
        Intent intent = shadowOf(openMain(true)).getNextStartedActivity();
        return Robolectric.buildActivity(ScreenSildeGuideActivity.class, intent).setup().get();
    }

    /**
     * Expands the group so the child has a flat list position, then clicks it. It collapses the
     * group again so the next group's flat positions are not shifted by this group's children.
     */
    private static void pick(Activity activity, int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.continets);
        list.expandGroup(group);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, position, 0);
        // The checked position must equal the clicked flat position, so the picker marks the
        // chosen row.
        assertEquals("the picked row is marked", position, list.getCheckedItemPosition());
        list.collapseGroup(group);
    }

    private static void select(ScreenSildeGuideActivity guide, int item) {
        guide.onOptionsItemSelected(new RoboMenuItem(item));
        // Idles the main looper so posted page changes and menu updates run before the caller's
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the item and returns the intent the guide hands the host to navigate up to. */
    private static Intent navigateUp(ScreenSildeGuideActivity guide, int item) {
        return navigateUp(() -> select(guide, item));
    }

    /** Runs the action and returns the intent the screen hands the host to navigate up to. */
    static Intent navigateUp(Runnable action) {
        // A one-element array lets the proxy's lambda hand its captured intent back out.
        Intent[] up = new Intent[1];
        // Swaps the process-wide activity client controller and keeps the previous one. The
        // finally block restores it even if the action throws, so later tests keep the real
        // controller.
        IActivityClientController host = ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(
                IActivityClientController.class.getClassLoader(), new Class<?>[]{IActivityClientController.class},
                (proxy, method, args) -> {
                    // navigateUpTo carries the target intent as its second argument. Any other
                    // call keeps the earlier value, so the last navigate-up wins.
                    up[0] = method.getName().equals("navigateUpTo") ? (Intent) args[1] : up[0];
                    // Boolean methods answer true, so navigateUpTo reports success to the
                    // activity. Every other method returns null.
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        try {
            action.run();
        } finally {
            ActivityClient.setActivityClientController(host);
        }
        // Returns null when the action never navigated up.
        return up[0];
    }

    private static String menuTitle(ScreenSildeGuideActivity guide, int item) {
        return shadowOf(guide).getOptionsMenu().findItem(item).getTitle().toString();
    }

    private static View pageView(ScreenSildeGuideActivity guide, int page) {
        // The pager keeps several page fragments alive. This finds the one whose "page" argument
        // matches and whose view exists, and fails if that page is not created.
        for (Fragment fragment : guide.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("page") == page && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("page " + page + " not shown");
    }

    private String[] array(String name) {
        // getIdentifier returns 0 for an unknown name, and getStringArray then throws
        // Resources.NotFoundException, so a missing continent array fails the test.
        return resources.getStringArray(resources.getIdentifier(name, "array", "com.belvivik.belvivik"));
    }

    private String string(String name) {
        return resources.getString(resources.getIdentifier(name, "string", "com.belvivik.belvivik"));
    }
}
