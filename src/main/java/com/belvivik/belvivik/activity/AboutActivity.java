/*
 * Shows the app name and the installed version name under an action bar with an up arrow, and
 * records an "About" screen view on the app tracker when created.
 */
package com.belvivik.belvivik.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.belvivik.belvivik.Belvivik;
import com.belvivik.belvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * App name and version
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The tracker comes from the Belvivik application object, so this cast throws if the
        // running application is of another class.
        Tracker t = ((Belvivik) getApplication()).getTracker(Belvivik.TrackerType.APP_TRACKER);
        t.setScreenName("About");
        t.send(new HitBuilders.AppViewBuilder().build());

        ((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
        // If the package info is not found, the version field stays as laid out; the name is set
        // just before, so it shows either way.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes this screen; it does not start a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
