/*
 * Pages through an eleven-step guide in a ViewPager, with one fragment per page built from a title
 * string array and a matching drawable. Each page change invalidates the options menu, so its
 * Previous/Exit and Next/Finish labels are recomputed from the current page. Leaving from either
 * end stores false under the guide key in the default shared preferences and navigates up to
 * BelvivikActivity. Opening the guide also sends an analytics screen view named Guide.
 */
package com.belvivik.belvivik.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.Belvivik;
import com.belvivik.belvivik.fragment.GuidePageFragment;

public class ScreenSildeGuideActivity extends AppCompatActivity {

    private ViewPager pager;
    private PagerAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the views are created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide);

        Tracker t = ((Belvivik) getApplication()).getTracker(Belvivik.TrackerType.APP_TRACKER);
        t.setScreenName("Guide");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Array order is page order: the drawable at index i is shown on page i.
        Integer[] images = {R.drawable.guide_0, R.drawable.guide_1, R.drawable.guide_2,
                R.drawable.guide_3, R.drawable.guide_4, R.drawable.guide_5, R.drawable.guide_6,
                R.drawable.guide_7, R.drawable.guide_8, R.drawable.guide_9, R.drawable.guide_10};
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(), images);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Invalidating the menu makes onCreateOptionsMenu run again with the new current
                // page.
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_guide, menu);
        menu.findItem(R.id.action_previous).setTitle(pager.getCurrentItem() > 0 ? R.string.action_previous : R.string.action_exit);
        // The Next item is added in code rather than in the menu resource. On the last index, 10
        // of 11 pages, it reads Finish.
        menu.add(Menu.NONE, R.id.action_next, Menu.NONE, pager.getCurrentItem() == pagerAdapter.getCount() - 1 ? R.string.action_finish : R.string.action_next).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_previous:
                // On the first page, Previous acts as Exit: it marks the guide as done and leaves.
                if (pager.getCurrentItem() > 0)
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                else {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putBoolean("guide", false);
                    editor.apply();
                    NavUtils.navigateUpTo(this, new Intent(this, BelvivikActivity.class));
                }
                return true;
            case R.id.action_next:
                // 11 is the page count, so pressing Next on index 10 ends the guide instead of
                // paging.
                if (pager.getCurrentItem() + 1 == 11) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putBoolean("guide", false);
                    editor.apply();
                    NavUtils.navigateUpTo(this, new Intent(this, BelvivikActivity.class));
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class GuidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The empty default is replaced in the constructor by the array from onCreate.
         */
        private Integer[] images = {};

        public GuidePagerAdapter(FragmentManager fm, Integer[] images) {
            super(fm);
            this.images = images;
        }

        @Override
        public Fragment getItem(int position) {
            // The position indexes both the title array and the images, so the string array needs
            // at least 11 entries. The state adapter creates fragments on demand as pages are
            // reached.
            return GuidePageFragment.newInstance(position, getResources().getStringArray(R.array.guide_title)[position], images[position]);
        }

        @Override
        public int getCount() {
            // Fixed count; it must agree with the eleven images and the 11 checked in
            // onOptionsItemSelected.
            return 11;
        }

    }
}
