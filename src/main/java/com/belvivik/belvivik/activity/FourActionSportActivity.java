/*
 * Screen opened with a "list_guid" extra. It first marks each listed news item as opened in
 * NewsDatabase. Then, on first creation only, it shows a NewsFragment in content_frame whose
 * arguments come from shared preferences and string resources. Up leads explicitly to
 * BelvivikActivity.
 */
package com.belvivik.belvivik.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.belvivik.belvivik.R;
import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.fragment.NewsFragment;
import com.belvivik.belvivik.model.NewsItem;

import java.util.ArrayList;
import java.util.Iterator;

public class FourActionSportActivity extends AppCompatActivity {
    /**
     * Arguments are set before the transaction commits, and replace swaps out whatever fragment
     * content_frame holds.
     */
    private void showFragment(Fragment fragment, Bundle arguments, FragmentManager fragmentManager) {
        fragment.setArguments(arguments);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.setContentView(R.layout.activity_four_action_sport);
        // Every guid in "list_guid" still in the database is marked opened; one dropped since the
        // notification (a switch of news source recreates the table) is skipped.
        ArrayList<String> guids = this.getIntent().getExtras().getStringArrayList("list_guid");
        NewsDatabase database = new NewsDatabase(this);
        Iterator<String> iterator = guids.iterator();

        while(iterator.hasNext()) {
            String guid = iterator.next();
            NewsItem newsItem = database.findNewsByGuid(guid);
            if (newsItem == null)
                continue;
            newsItem.setOpened(1);
            database.updateNews(newsItem);
        }

        database.close();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // After recreation the fragment manager brings back the existing fragment, so a new one is
        // built only when savedInstanceState is null.
        if(savedInstanceState == null) {
            Bundle arguments = new Bundle();
            NewsFragment fragment = new NewsFragment();
            // "array_maps" takes the news_title preference, or the foursurf string if it is unset.
            arguments.putString("array_maps", preferences.getString("news_title", this.getResources().getString(R.string.foursurf)));
            // Records the creation time in milliseconds for the fragment.
            arguments.putLong("time_launch", System.currentTimeMillis());
            // For example, cache prefix P and name N give "PN.xml"; no separator is inserted.
            arguments.putString("path_xml", this.getResources().getString(R.string.path_cache_xml) + this.getResources().getString(R.string.fouractionsport) + ".xml");
            // "arg_link" comes from the pref_profile preference, with pref_profile_default as
            // fallback.
            arguments.putString("arg_link", preferences.getString("pref_profile", this.getResources().getString(R.string.pref_profile_default)));
            this.showFragment(fragment, arguments, this.getSupportFragmentManager());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Up navigates explicitly to the main screen instead of just finishing this
                // screen.
                NavUtils.navigateUpTo(this , new Intent(this , BelvivikActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
