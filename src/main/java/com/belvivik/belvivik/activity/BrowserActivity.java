/*
 * Activity that shows an article URL in a WebView, marks the stored news item read and reports a
 * screen view to the app tracker. Its WebViewClient hands video links to external apps and image
 * links to ScreenSlideGalleryActivity, and toggles a refresh spinner. Its WebChromeClient swaps
 * the page for full-screen custom views in customViewContainer. The intent extras "map", "title",
 * "url" and "guid" are read throughout. Leaving via back deletes the per-article image cache
 * folder named after "map" and "title".
 */
package com.belvivik.belvivik.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.Belvivik;
import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.model.NewsItem;
import com.belvivik.belvivik.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BrowserActivity extends AppCompatActivity {
    private FrameLayout customViewContainer;
    private CustomViewCallback customViewCallback;
    /**
     * Non-null exactly while a full-screen custom view is attached; isCustomViewShown and the
     * back-key handling test it.
     */
    private View customView;
    private BrowserChromeClient chromeClient;
    private BrowserWebViewClient webClient;
    /**
     * Null until onCreateOptionsMenu runs, so showProgress calls from early page loads are
     * ignored.
     */
    private Menu optionsMenu;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * System UI flags computed in onCreate, applied when a custom view is shown or hidden, and
     * carried across recreation under "newUiOptions".
     */
    private int savedUiOptions;
    /**
     * While loading, the Refresh item's action view is replaced by the progress layout; passing
     * false restores the plain item.
     */
    private void showProgress(boolean loading) {
        if(this.optionsMenu == null) {
            return;
        }

        MenuItem item = this.optionsMenu.findItem(R.id.Refresh);
        if(item != null) {
            if(loading) {
                item.setActionView(R.layout.progress);
            } else {
                item.setActionView(null);
            }
        }

    }

    /**
     * Routes through the chrome client so a back press or onStop uses the same teardown as the
     * WebView leaving full screen.
     */
    public void hideCustomView() {
        this.chromeClient.onHideCustomView();
    }

    public boolean isCustomViewShown() {
        return this.customView != null;
    }

    @Override
    public void onBackPressed() {
        FileUtils fileUtils = new FileUtils();
        // The base cache folder is the app files directory plus path_cache_image. The article
        // folder appends map, "/", title and "/".
        File imageCacheBase = new File(this.getApplicationContext().getFilesDir().getAbsolutePath() + this.getResources().getString(R.string.path_cache_image));
        File imageCacheDir = new File(this.getApplicationContext().getFilesDir().getAbsolutePath() + this.getResources().getString(R.string.path_cache_image) + this.getIntent().getExtras().getString("map") + "/" + this.getIntent().getExtras().getString("title") + "/");
        // The recursive delete runs only if the article folder resolves inside the base. For
        // example, a title of "../.." resolves above the base, so nothing is deleted.
        if(isWithinDirectory(imageCacheBase, imageCacheDir)) {
            fileUtils.deleteRecursively(imageCacheDir.getAbsolutePath());
        }
        // Called after cleanup, so the home button, which also comes here, deletes the cache too.
        super.onBackPressed();
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The separator suffix keeps
     * "/x/cache2" from counting as inside "/x/cache", and an equal path counts as inside.
     */
    private static boolean isWithinDirectory(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
        } catch(IOException e) {
            // When a path cannot be resolved, the result is "not inside", so no deletion happens.
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from the current flags. Each XOR flips one flag only on API levels that define
        // it, so a flag already set in the current visibility ends up cleared.
        this.savedUiOptions = this.getWindow().getDecorView().getSystemUiVisibility();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.savedUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.savedUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.savedUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        this.getWindow().getDecorView().setSystemUiVisibility(this.savedUiOptions);
        Tracker tracker = ((Belvivik)this.getApplication()).getTracker(Belvivik.TrackerType.APP_TRACKER);
        tracker.setScreenName("Browser: " + this.getIntent().getExtras().getString("map"));
        tracker.send(new HitBuilders.AppViewBuilder().build());
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.setTitle(this.getIntent().getExtras().getString("map"));
        this.setContentView(R.layout.activity_browser);
        this.webView = (WebView)this.findViewById(R.id.browser);
        this.progressBar = (ProgressBar)this.findViewById(R.id.progressBar_browser);
        this.customViewContainer = (FrameLayout)this.findViewById(R.id.customViewContainer);
        this.webClient = new BrowserWebViewClient(this.getIntent().getExtras().getString("title"), this.getIntent().getExtras().getString("map"));
        this.webView.setWebViewClient(this.webClient);
        this.chromeClient = new BrowserChromeClient();
        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        this.webView.getSettings().setBuiltInZoomControls(true);
        NewsDatabase database = new NewsDatabase(this);
        // Opening the article sets its read flag to 1 and writes it back before the page loads.
        NewsItem newsItem = database.findNewsByGuid(this.getIntent().getExtras().getString("guid"));
        newsItem.setRead(1);
        database.updateNews(newsItem);
        database.close();
        // On recreation the saved WebView history is restored instead of reloading the original
        // url.
        if(savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            this.webView.loadUrl(this.getIntent().getExtras().getString("url"));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_browser, menu);
        // Kept so showProgress can find the Refresh item later.
        this.optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a custom view, then steps back through WebView history. Only when
        // neither applies does the default run, which reaches onBackPressed and its cache cleanup.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(this.isCustomViewShown()) {
                this.hideCustomView();
                return true;
            }

            if(this.customView == null && this.webView != null && this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Intent intent;
        switch(itemId) {
            case R.id.Refresh:
                // Reloads the intent's original url, not the page currently shown.
                this.webView.loadUrl(this.getIntent().getExtras().getString("url"));
                return true;
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.openinbrowser:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getIntent().getExtras().getString("url")));
                // The external browser opens in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's own processing together with the activity; onResume restarts it.
        this.webView.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(this.webView != null) {
            this.webView.restoreState(savedInstanceState);
        }

        // getInt yields 0 when the key is absent.
        this.savedUiOptions = savedInstanceState.getInt("newUiOptions");
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.webView != null) {
            this.webView.saveState(outState);
        }

        // Stored under the same key that onRestoreInstanceState reads back.
        outState.putInt("newUiOptions", this.savedUiOptions);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the activity exits full screen so the callback is not left pending.
        if(this.isCustomViewShown()) {
            this.hideCustomView();
        }

    }

    private class BrowserWebViewClient extends WebViewClient {
        private String title;
        private String map;
        /**
         * The article's image links in the order they were first tapped; page N caches as N.jpg.
         */
        private ArrayList<String> albums = new ArrayList<String>();

        /**
         * The title and map name the gallery's image cache folder is named after.
         */
        public BrowserWebViewClient(String title, String map) {
            this.title = title;
            this.map = map;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BrowserActivity.this.showProgress(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            BrowserActivity.this.showProgress(true);
        }

        // YouTube and Vimeo links are handed to an external app, image links open the gallery,
        // everything else loads here
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // getHost returns null for relative or opaque URLs, so both host checks test for null
            // first.
            String host = Uri.parse(url).getHost();
            if(host != null && host.startsWith("www.youtube")) {
                BrowserActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } else if(host != null && host.startsWith("vimeo.")) {
                BrowserActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://player.vimeo.com/video/" + Uri.parse(url).getLastPathSegment())));
                return true;
            } else if(url.matches("(?i).*\\.(jpg|jpeg|png|gif)")) {
                // A repeated tap is not appended again, so current_page is the link's first index.
                // For example, taps on A, B, A give albums [A, B], num_pages 2 and current_page 0.
                if (!albums.contains(url)) {
                    albums.add(url);
                }
                BrowserActivity.this.startActivity(new Intent(BrowserActivity.this, ScreenSlideGalleryActivity.class).putExtra("map", this.map).putExtra("title", this.title).putStringArrayListExtra("albums", albums).putExtra("num_pages", albums.size()).putExtra("current_page", albums.indexOf(url)));
                return true;
            } else {
                BrowserActivity.this.webView.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    private class BrowserChromeClient extends WebChromeClient {
        private View videoProgressView;
        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first request and reused afterwards.
            if(this.videoProgressView == null) {
                this.videoProgressView = LayoutInflater.from(BrowserActivity.this).inflate(R.layout.video_progress, null);
            }

            return this.videoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Nothing to undo when no custom view is attached, for example after back already
            // closed it.
            if(BrowserActivity.this.customView == null) {
                return;
            }

            BrowserActivity.this.webView.setVisibility(View.VISIBLE);
            BrowserActivity.this.customViewContainer.setVisibility(View.GONE);
            BrowserActivity.this.customView.setVisibility(View.GONE);
            BrowserActivity.this.getWindow().getDecorView().setSystemUiVisibility(BrowserActivity.this.savedUiOptions);
            BrowserActivity.this.getSupportActionBar().show();
            BrowserActivity.this.customViewContainer.removeView(BrowserActivity.this.customView);
            // Tells the WebView its full-screen content is gone; customView is cleared afterwards
            // so isCustomViewShown turns false.
            BrowserActivity.this.customViewCallback.onCustomViewHidden();
            BrowserActivity.this.customView = null;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; handling is the same as the two-argument form.
            this.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if(BrowserActivity.this.customView != null) {
                // A second request while one view is shown is refused by reporting it hidden at
                // once.
                callback.onCustomViewHidden();
            } else {
                BrowserActivity.this.customView = view;
                BrowserActivity.this.webView.setVisibility(View.GONE);
                BrowserActivity.this.customViewContainer.setVisibility(View.VISIBLE);
                BrowserActivity.this.getWindow().getDecorView().setSystemUiVisibility(BrowserActivity.this.savedUiOptions);
                BrowserActivity.this.getSupportActionBar().hide();
                BrowserActivity.this.customViewContainer.addView(view);
                BrowserActivity.this.customViewCallback = callback;
            }

        }
    }
}
