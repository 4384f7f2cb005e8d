/*
 * Exercises the settings screen reached from the main activity's menu: the general page's
 * news-source switch, its stored-text dialogs and webcam picker, the sources and about headers,
 * and which sources list each stored region loads. Each test seeds the default preferences and
 * opens settings through openSettings. openHeader moves between pages and returns the fragment in
 * android.R.id.content after idling the main looper. Dialog results are read from ShadowDialog's
 * latest dialog, and database effects through a NewsDatabase opened on the same application.
 */
package com.belvivik.belvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.belvivik.belvivik.activity.AboutActivity;
import com.belvivik.belvivik.activity.BelvivikActivity;
import com.belvivik.belvivik.activity.FourActionSportActivity;
import com.belvivik.belvivik.activity.SettingsActivity;
import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.fragment.GeneralSettingFragment;
import com.belvivik.belvivik.fragment.SourceSettingFragment;
import com.belvivik.belvivik.model.Webcam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void generalSettingsSwitchTheNewsSourceAndShowTheStoredTexts() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings();
        PreferenceFragment general = openHeader(settings.get(), "general");
        NewsDatabase database = new NewsDatabase(app);
        // Inserts a news row directly, one value per column in table order, so the source switch
        // has something to empty.
        database.getWritableDatabase().execSQL("INSERT INTO news VALUES ('t', 1, 'l', 'd', 'g', 0, 0, 0, 0, 'c')");
        // Cache files under the feed and image cache paths. Switching the source must delete both.
        File feed = cached(R.string.path_cache_xml);
        File image = cached(R.string.path_cache_image);

        ListPreference source = (ListPreference) general.findPreference("pref_profile");
        // The click opens the list dialog of sources, from which the girls_feed value is then
        // picked by its index.
        source.performClick(general.getPreferenceScreen());
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choices).clickOnItem(source.findIndexOfValue(app.getString(R.string.girls_feed)));
        choices.dismiss(); // the host would run the dismissal the list posts to the dialog's window
        // Runs the work the click posted, which stores the choice and clears the data, before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.girls_feed), preferences.getString("pref_profile", null));
        // The switch also sets news_title to the fourgirl string. That title prefixes the
        // last-update key used below.
        assertEquals(app.getString(R.string.fourgirl), preferences.getString("news_title", null));
        assertTrue(database.getAllNews().isEmpty());
        assertFalse(feed.exists() || image.exists());
        // A notification of news that the switch dropped still opens the news screen
        Robolectric.buildActivity(FourActionSportActivity.class, new Intent(app, FourActionSportActivity.class)
                .putStringArrayListExtra("list_guid", new ArrayList<>(List.of("g")))).create();

        // The last-update key is the news title followed by lastUpdate, so this entry belongs to
        // the newly chosen source.
        preferences.edit().putString(app.getString(R.string.fourgirl) + "lastUpdate", "Last update: 01/06/2024 10:00").apply();
        assertEquals("Last update: 01/06/2024 10:00", click(general, "last_fouractionsport_update"));
        // With no stored webcams, the dialog shows the database_empty string.
        assertEquals(app.getString(R.string.database_empty), click(general, "list_webcams"));
        database.insertWebcam(new Webcam("Pescara", "http://cam.example.com/1.jpg"));
        database.insertWebcam(new Webcam("Ortona", "http://cam.example.com/2.jpg"));
        // Format: "Database: " and a newline, then each URL numbered from 1 and ending with a
        // newline.
        assertEquals("Database: \n1) http://cam.example.com/1.jpg\n2) http://cam.example.com/2.jpg\n", click(general, "list_webcams"));
        // A cancelled webcam picker keeps the stored webcams; a chosen region replaces them
        general.findPreference("pref_webcams").performClick(general.getPreferenceScreen());
        // Cancelling the picker dialog keeps both stored webcams.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(2, database.getAllWebcams().size());
        general.findPreference("pref_webcams").performClick(general.getPreferenceScreen());
        AlertDialog regions = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing region 0 replaces the stored webcams, so Pescara comes first afterwards.
        shadowOf(regions).clickOnItem(0);
        regions.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pescara", database.getAllWebcams().get(0).getTitle());

        // After recreation, the general page is still the fragment in android.R.id.content.
        settings.recreate();
        assertTrue(settings.get().getFragmentManager().findFragmentById(android.R.id.content) instanceof GeneralSettingFragment);
    }

    @Test
    public void headersOpenSourcesAndAbout() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings();
        // The sources page holds the fouractionsport toggle, the source that NotificationTest
        // switches off.
        assertNotNull(openHeader(settings.get(), "sources").findPreference("fouractionsport"));
        // Back returns to the header list; idling lets that change land before the about header is
        // looked up.
        settings.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The about header starts AboutActivity instead of replacing the content fragment, so the
        // started intent is read.
        openHeader(settings.get(), "about");
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The version line is "Version " followed by the package's versionName.
        assertEquals("Version " + version, ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void sourcesLoadTheListOfTheStoredRegion() {
        SettingsActivity settings = openSettings().get();
        // Each row is {continent, state, expected list}. Pairs without their own list, such as
        // 7/3, 10/2 and 0/0, expect the world list.
        int[][] regions = {{7, 2, R.xml.sources_preferences_black_sea}, {7, 5, R.xml.sources_preferences_france_mediterranean},
                {7, 7, R.xml.sources_preferences_greece}, {7, 9, R.xml.sources_preferences_italy},
                {7, 14, R.xml.sources_preferences_spain_mediterranean}, {7, 3, R.xml.source_preferences_world},
                {10, 0, R.xml.sources_preferences_israel}, {10, 1, R.xml.sources_preferences_lebanon},
                {10, 2, R.xml.source_preferences_world}, {0, 0, R.xml.source_preferences_world}};
        for (int[] region : regions) {
            preferences.edit().putInt("continent", region[0]).putInt("state", region[1]).apply();
            RecordingSources sources = new RecordingSources();
            // commitNow runs the fragment's creation at once, so loaded is set before the
            // assertion.
            settings.getFragmentManager().beginTransaction().replace(android.R.id.content, sources).commitNow();
            // The message shows the continent and state, so a failing row can be identified.
            assertEquals(region[0] + "/" + region[1], region[2], sources.loaded);
        }
    }

    /** The sources page, noting which list it loads. */
    public static class RecordingSources extends SourceSettingFragment {
        /**
         * The id of the last list loaded, or 0 if none was loaded.
         */
        int loaded;

        @Override
        public void addPreferencesFromResource(int preferencesResId) {
            // Records the id before delegating, so the page still builds from the same resource.
            loaded = preferencesResId;
            super.addPreferencesFromResource(preferencesResId);
        }
    }

    private ActivityController<SettingsActivity> openSettings() {
        // The guide flag is false so the main screen does not start the guide, leaving settings as
        // the next started activity.
        preferences.edit().putInt("continent", 7).putInt("state", 9).putBoolean("guide", false).apply();
        BelvivikActivity main = Robolectric.buildActivity(BelvivikActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        // Returns the controller rather than the activity, so tests can call recreate on it.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static PreferenceFragment openHeader(SettingsActivity settings, String key) {
        // Reads the header list from android.R.id.content. After the click and idle, that slot
        // holds the header's page instead.
        PreferenceFragment headers = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        headers.findPreference(key).performClick(headers.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks the preference and returns the text of the bottom dialog it shows. */
    private static String click(PreferenceFragment page, String key) {
        // The click must show a dialog. It is dismissed before reading, and its text view is still
        // read from the dismissed dialog.
        page.findPreference(key).performClick(page.getPreferenceScreen());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.text)).getText().toString();
    }

    private File cached(int path) throws Exception {
        // The path is the absolute files directory plus the resource path string, with a file
        // named cached. createNewFile must report a new file, so the file did not exist
        // beforehand.
        File file = new File(app.getFilesDir().getAbsolutePath() + app.getString(path), "cached");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }
}
