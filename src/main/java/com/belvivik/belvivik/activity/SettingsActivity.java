/*
 * Hosts the settings screens in one activity. On first launch it shows a header list, optionally
 * passing along an intent extra that jumps straight to the general page. On recreation it rebuilds
 * the last detail page from a saved name. Header clicks swap in detail fragments on the back
 * stack, and both back and Up pop that stack before finishing the activity. onSaveInstanceState
 * and onCreate share the "last_fragment" key, so a page is rebuilt only when the saved name equals
 * the general or sources string.
 */
package com.belvivik.belvivik.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.Belvivik;
import com.belvivik.belvivik.fragment.GeneralSettingFragment;
import com.belvivik.belvivik.fragment.SourceSettingFragment;

public class SettingsActivity extends AppCompatActivity {


    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records a screen view each time onCreate runs, recreations included.
        Tracker mTracker = ((Belvivik) getApplication()).getTracker(
                Belvivik.TrackerType.APP_TRACKER);
        mTracker.setScreenName("Setting");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.settings));

        FragmentTransaction transaction;
        // A null bundle means a fresh launch, so the header list is shown rather than a restored
        // page.
        if (savedInstanceState == null) {
            Fragment headersFragment = new HeadersFragment();

            // The ":android:show_fragment" extra is copied into the fragment's arguments so
            // HeadersFragment can decide whether to skip the header list.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(":android:show_fragment")) {
                Bundle args = new Bundle();
                args.putString(":android:show_fragment", getIntent().getExtras().getString(":android:show_fragment"));
                headersFragment.setArguments(args);
            }

            transaction = getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, headersFragment);
        }  else {
            PreferenceFragment lastFragment;
            // Only the general and sources strings are recognised; a missing or different name
            // falls through to the early return.
            if (savedInstanceState.containsKey("last_fragment") &&
                    savedInstanceState.getString("last_fragment")
                            .equals(getResources().getString(R.string.general))) {
                lastFragment = new GeneralSettingFragment();

            } else if (savedInstanceState.containsKey("last_fragment") &&
                    savedInstanceState.getString("last_fragment")
                            .equals(getResources().getString(R.string.sources))) {
                lastFragment = new SourceSettingFragment();
            } else {
                // Returning here skips the commit, so this method places no fragment and leaves
                // whatever the fragment manager restored on its own.
                return;
            }
            // The rebuilt page is added to the back stack so the back and Up handlers pop it
            // instead of finishing the activity.
            transaction = getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, lastFragment)
                    .addToBackStack(getResources().getString(R.string.settings));
        }
        transaction.commit();
     }


    @Override
    public void onBackPressed() {
        // A detail page on the stack is popped first; only with an empty stack does the default
        // back action finish the activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up mirrors back: it pops a detail page if one is stacked, otherwise it finishes through
        // the default back action, and returns true so the event counts as handled.
        if (id == android.R.id.home) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // With an empty stack nothing is written, so a recreation reaches the early return in
        // onCreate.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            // Reads the topmost entry's name as set by addToBackStack, e.g. a count of 1 reads
            // index 0.
            outState.putString("last_fragment", getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount()-1).getName());
        }
    }


    /**
     * Loads preferences_headers and routes header clicks to the detail pages or the about screen.
     */
    public static class HeadersFragment extends PreferenceFragment {

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        addPreferencesFromResource(R.xml.preferences_headers);

            // When the argument names the general page, the header list is replaced at once by
            // GeneralSettingFragment with the same name plus webcams_choose set to true. This
            // replacement is not added to the back stack, so back leaves the activity rather than
            // showing the headers.
            if (getArguments() != null && getArguments().containsKey(":android:show_fragment") &&
                    getArguments().getString(":android:show_fragment")
                            .equals(getResources().getString(R.string.general))) {

                Fragment generalSettingFragment = new GeneralSettingFragment();
                Bundle args = new Bundle();
                args.putString(":android:show_fragment", getArguments().getString(":android:show_fragment"));
                args.putBoolean(GeneralSettingFragment.ARG_WEBCAMS_CHOOSE, true);
                generalSettingFragment.setArguments(args);

                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, generalSettingFragment)
                        .commit();

            } else {

                // A header may be absent from the XML, so a listener is attached only to a
                // preference that was found.
                Preference pref_general = findPreference("general");
                if (pref_general != null) {
                    pref_general.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            getFragmentManager().beginTransaction()
                                    .replace(android.R.id.content, new GeneralSettingFragment())
                                    .addToBackStack(getResources().getString(R.string.settings))
                                    .commit();
                            // Returning false reports the click as unhandled even though the
                            // transaction has been committed.
                            return false;
                        }
                    });
                }

                Preference pref_sources = findPreference("sources");
                if (pref_sources != null) {
                    pref_sources.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            getFragmentManager().beginTransaction()
                                    .replace(android.R.id.content, new SourceSettingFragment())
                                    .addToBackStack(getResources().getString(R.string.settings))
                                    .commit();
                            return false;
                        }
                    });
                }

                Preference pref_about = findPreference("about");
                if (pref_about != null) {
                    pref_about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // About opens as a separate activity, so it adds nothing to this
                            // fragment back stack.
                            startActivity(new Intent(getActivity(), AboutActivity.class));
                            return false;
                        }
                    });
                }
            }
	    }
    }
}
