/*
 * Shows the images of one album full screen, one page each in a ViewPager, starting at the page
 * given in the launching intent. Intent extras supply the map and title used in cache paths, the
 * page count, the list of image links and the start page. Each page fragment receives its cached
 * file path, its link and a target size chosen from the heap limit and the display. The menu and
 * up button page through the album or leave it.
 */
package com.belvivik.belvivik.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.Belvivik;
import com.belvivik.belvivik.fragment.GalleryPageFragment;

import java.io.File;

public class ScreenSlideGalleryActivity extends AppCompatActivity {

    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private int systemUiFlags;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_slide);

        // Starts from the current flags, and each API check below toggles one more flag with XOR.
        // For example, starting from 0 on a device that passes all three checks, it ends with
        // hide-navigation, fullscreen and immersive-sticky all set.
        systemUiFlags = getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            systemUiFlags ^= (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            systemUiFlags ^= (View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            systemUiFlags ^= (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);


        Tracker t = ((Belvivik) getApplication()).getTracker(Belvivik.TrackerType.APP_TRACKER);
        t.setScreenName("Gallery");
        t.send(new HitBuilders.AppViewBuilder().build());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        DisplayMetrics outMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int mheight;
        int mwidht;

        // Converts the heap limit from bytes to MiB, for example 268435456 bytes to 256.
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;

        // With more than 16 MiB of heap the full display size is used. With less, a display no
        // larger than 320 high and 240 wide uses half of each side, and anything bigger is capped
        // at 320 by 240; a 480x800 display on a 16 MiB heap therefore gets 320x240.
        if (maxMemory > 16) {
            mheight = displayMetrics.heightPixels;
            mwidht = displayMetrics.widthPixels;
        } else if (displayMetrics.heightPixels <= 320 && displayMetrics.widthPixels <= 240) {
            mheight = displayMetrics.heightPixels / 2;
            mwidht = displayMetrics.widthPixels / 2;
        } else {
            mheight = 320;
            mwidht = 240;
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), mheight, mwidht);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }
        });
        // Requires non-null extras holding current_page. The page is set after the adapter, so the
        // pager can jump straight to it.
        pager.setCurrentItem(getIntent().getExtras().getInt("current_page"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_guide, menu);
        // Labels the first page Exit and the last page Finish, using the same rule as the guide
        // screen.
        menu.findItem(R.id.action_previous).setTitle(pager.getCurrentItem() > 0 ? R.string.action_previous : R.string.action_exit);
        menu.add(Menu.NONE, R.id.action_next, Menu.NONE, pager.getCurrentItem() == pagerAdapter.getCount() - 1 ? R.string.action_finish : R.string.action_next).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_previous:
                if (pager.getCurrentItem() > 0)
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                else
                    onBackPressed();
                return true;
            case R.id.action_next:
                // The last page is judged by the size of the albums list; from there, Next leaves
                // the gallery.
                if (pager.getCurrentItem() + 1 == getIntent().getExtras().getStringArrayList("albums").size()) {
                    onBackPressed();
                } else
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                return true;
            // The up arrow enabled in onCreate acts as back.
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private class GalleryPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Target sizes from onCreate, handed unchanged to every page fragment.
         */
        private int height;
        private int width;

        public GalleryPagerAdapter(FragmentManager fm, int mheight, int mwidth) {
            super(fm);
            height = mheight;
            width = mwidth;
        }

        @Override
        public Fragment getItem(int position) {
            File cachedImage = new File(getApplicationContext().getFilesDir().getAbsolutePath() + getResources().getString(R.string.path_cache_image) + getIntent().getExtras().getString("map") + "/" + getIntent().getExtras().getString("title") + "/" + position + ".jpg");
            GalleryPageFragment fragment = new GalleryPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("page", position);
            bundle.putInt("page_tot", getIntent().getExtras().getInt("num_pages"));
            // Path shape: files dir + path_cache_image + map + "/" + title + "/" + position +
            // ".jpg", for example ending in "/3.jpg" for page 3.
            bundle.putString("image_path", getApplicationContext().getFilesDir().getAbsolutePath() + getResources().getString(R.string.path_cache_image) + getIntent().getExtras().getString("map") + "/" + getIntent().getExtras().getString("title") + "/" + position + ".jpg");
            // The links list must hold an entry for every position up to the page count.
            bundle.putString("image_link", getIntent().getExtras().getStringArrayList("albums").get(position));
            bundle.putInt("height", height);
            // The width is stored under the key "widht", so whatever reads it must use that exact
            // key.
            bundle.putInt("widht", width);
            bundle.putString("title", getIntent().getExtras().getString("title"));
            fragment.setArguments(bundle);
            return fragment;

        }

        @Override
        public int getCount() {
            // The page count comes from num_pages, so that extra must be present.
            return getIntent().getExtras().getInt("num_pages");
        }


    }
}
