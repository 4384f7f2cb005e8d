/*
 * Takes the app through a first run, a second run with a stored region, then the travelling and
 * settings menu items, building each screen every step starts, and finally reads the screen names
 * the app tracker recorded, in order.
 */
package com.belvivik.belvivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.belvivik.belvivik.activity.BelvivikActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Every screen reports its name through the app's tracker. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screensReportTheirNames() throws Exception {
        Belvivik app = (Belvivik) RuntimeEnvironment.getApplication();
        BelvivikActivity first = Robolectric.buildActivity(BelvivikActivity.class).setup().get();
        // A new install starts the wizard, and opening it records Wizard.
        open(shadowOf(first).getNextStartedActivity());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("continent", 7).putInt("state", 9).apply();
        // With a region stored and the guide not switched off, this screen records Home and starts
        // the guide, which records Guide.
        BelvivikActivity main = Robolectric.buildActivity(BelvivikActivity.class).setup().get();
        open(shadowOf(main).getNextStartedActivity());
        // The travelling screen records itself as Wizard; settings records Setting.
        for (int item : new int[]{R.id.menu_travelling, R.id.menu_settings}) {
            main.onOptionsItemSelected(new RoboMenuItem(item));
            open(shadowOf(main).getNextStartedActivity());
        }

        List<String> screens = new ArrayList<>();
        for (Map<String, String> hit : app.getTracker(Belvivik.TrackerType.APP_TRACKER).getHits()) {
            // &cd is the screen-name parameter of each recorded hit.
            screens.add(hit.get("&cd"));
        }
        assertEquals(List.of("Wizard", "Home", "Guide", "Wizard", "Setting"), screens);
    }

    private static void open(Intent intent) throws Exception {
        // Builds the activity named by the intent's component and hands it that intent, so it runs
        // with the real extras.
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }
}
