/*
 * Shows one saved webcam entry, chosen by the "id", "title" and "url" extras, in one of two
 * layouts. A URL ending in an image-like extension goes to a zoomable image view loaded through
 * the shared Volley image loader; any other URL goes to a WebView with JavaScript, caching and
 * fullscreen video support. The fields customView, customViewContainer and customViewCallback are
 * shared by VideoChromeClient, onKeyDown and onStop, so that Back and stopping the activity both
 * leave fullscreen video the same way. The options menu refreshes, shares, deletes or edits the
 * entry, and sharing an image first needs the external storage write permission.
 */
package com.belvivik.belvivik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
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
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.Belvivik;
import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.model.Webcam;
import com.belvivik.belvivik.util.PlaceholderImageLoader;
import com.belvivik.belvivik.util.TouchImageView;
import com.belvivik.belvivik.util.FileUtils;
import com.belvivik.belvivik.util.VolleySingleton;

import java.io.File;

public class WebcamActivity extends AppCompatActivity {
    /**
     * The fullscreen view WebView handed over in onShowCustomView; it is non-null only while that
     * view is attached to customViewContainer, and isCustomViewShowing relies on exactly that.
     */
    private View customView;
    private FrameLayout customViewContainer;

    /**
     * Set in both layout branches of onCreate, so the Snackbars for delete and permission messages
     * always have a parent view.
     */
    FrameLayout webcamFrame;
    private ProgressBar progressBar;
    private TouchImageView touchImage;

    private WebView webView;
    private PageWebViewClient webClient;

    private VideoChromeClient chromeClient;
    private CustomViewCallback customViewCallback;

    /**
     * Stays null until onCreateOptionsMenu runs; setRefreshing checks for this, because page load
     * events can arrive before the menu exists.
     */
    private Menu optionsMenu;

    private VolleySingleton imageHelper;

    /**
     * Mirrors whether the Refresh item shows its progress view; onSaveInstanceState writes it
     * under "flag_refresh".
     */
    private Boolean refreshing= false;

    @Override
    protected void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each XOR flips its flag relative to the decor view's current visibility, and each flag
        // is applied only on the API level that defines it.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;

        if (VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

        //GoogleAnalytics
        Tracker mTracker = ((Belvivik) getApplication()).getTracker(Belvivik.TrackerType.APP_TRACKER);
        mTracker.setScreenName(getIntent().getExtras().getString("title"));
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        // Back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setTitle(getIntent().getExtras().getString("title"));

        String extension = getIntent().getExtras().getString("url")
                .substring(getIntent().getExtras().getString("url").lastIndexOf(".") + 1);

        // "php" is grouped with the image extensions, so a URL ending in .php is fetched as an
        // image and not rendered as a page. onOptionsItemSelected and onRequestPermissionsResult
        // repeat this same test, so all three must be changed together.
        if (extension.equalsIgnoreCase("jpg") ||
                extension.equalsIgnoreCase("png") ||
                extension.equalsIgnoreCase("gif") ||
                extension.equalsIgnoreCase("jpeg") ||
                extension.equalsIgnoreCase("php")){

            setContentView(R.layout.activity_webcam);
            webcamFrame = (FrameLayout) findViewById(R.id.frame_webcam);
            TextView title = (TextView)findViewById(R.id.title);

            touchImage = (TouchImageView) findViewById(R.id.webcam_touchimage);
            progressBar = (ProgressBar) findViewById(R.id.progressBar_webcam);

            title.setText(getIntent().getExtras().getString("title"));
            title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String titleWeb = getIntent().getExtras().getString("title");
                    if (!titleWeb.startsWith("http://") && !titleWeb.startsWith("https://"))
                        titleWeb = "http://" + titleWeb;
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(titleWeb)));
                }
            });

            // Image helper
            imageHelper = VolleySingleton.getInstance(this);

            // The image request is not made here; ImageLoadTask builds the listener and starts the
            // load, and Refresh runs a new task the same way.
            new ImageLoadTask().execute();
        }else{

            // PDF o web
            setContentView(R.layout.activity_web_webcam);
            webcamFrame = (FrameLayout) findViewById(R.id.frame_webcam);
            TextView title = (TextView)findViewById(R.id.title);

            // In this layout the id webcam_touchimage refers to a WebView, so the same id resolves
            // to a different widget type in each branch.
            webView = (WebView) findViewById (R.id.webcam_touchimage);
            customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);

            webClient = new PageWebViewClient();
            webView.setWebViewClient(webClient);

            chromeClient = new VideoChromeClient ();
            webView.setWebChromeClient(chromeClient);

            webView.getSettings().setJavaScriptEnabled(true);

            // LOAD_DEFAULT lets cached pages be used subject to normal HTTP caching rules.
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // Activar zoom
            webView.getSettings().setBuiltInZoomControls(true);

            // From Lollipop on, this lets an HTTPS page load HTTP sub-resources such as embedded
            // camera images.
            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP){
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            progressBar = (ProgressBar) findViewById(R.id.progressBar_webcam);

            title.setText(getIntent().getExtras().getString("title"));
            title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // As in the image branch, a title without a scheme is opened as an http link.
                    String titleWeb = getIntent().getExtras().getString("title");
                    if (!titleWeb.startsWith("http://") && !titleWeb.startsWith("https://"))
                        titleWeb = "http://" + titleWeb;
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(titleWeb)));
                }
            });

            // After recreation the WebView's saved history and page come from the bundle; only on
            // a fresh start is the "url" extra loaded.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            }else{
                webView.loadUrl(getIntent().getExtras().getString("url"));
            }

        }
    }

    /**
     * Connects page load events to the Refresh item's progress view, and routes links from YouTube
     * and Vimeo hosts to external apps.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings ({"unused", "deprecation"})
    private class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished (WebView view, String url) {
            super.onPageFinished(view, url);

            // Called when every page finishes, including ones reached through links, so the
            // progress view clears after each navigation.
            setRefreshing(false);
        }

        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            setRefreshing(true);
            // The argument is a percentage, so every page starts at 200 percent zoom.
            view.setInitialScale(200);
        }

        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {

            // A link without a host, such as a mail or phone link, has a null host.
            String host = Uri.parse(url).getHost();
            if (host != null && host.startsWith("www.youtube")){

                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(url)));

            }else if (host != null && host.startsWith("vimeo.")){

                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://player.vimeo.com/video/" + Uri.parse(url).getLastPathSegment())));

            }else{

                // Every other link is loaded into this same WebView, so it stays inside the
                // activity and its back history.
                webView.loadUrl(url);

            }

            // Each link was handled above, so WebView must not load it a second time.
            return true;
        }

    }

    /**
     * Handles HTML5 fullscreen video by swapping the WebView for the page's custom view, and gives
     * WebView a lazily inflated loading view.
     */
    @SuppressWarnings ("deprecation")
    private class VideoChromeClient extends WebChromeClient {
        private View loadingView;

        @Override
        public View getVideoLoadingProgressView() {
            // The progress layout is inflated once and the same view is reused for every video
            // load.
            if (null == loadingView) {
                final LayoutInflater inflater = LayoutInflater.from(WebcamActivity.this);
                loadingView = inflater.inflate(R.layout.video_progress, null);
            }

            return loadingView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            // Returns early when nothing is showing, so an extra call from Back or onStop does
            // nothing.
            if (null == customView) return;
            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            customView.setVisibility(View.GONE);
            getSupportActionBar().show();
            customViewContainer.removeView(customView);
            // The callback saved in onShowCustomView is notified only after the view is removed,
            // and customView is cleared last so isCustomViewShowing stays true until teardown
            // ends.
            customViewCallback.onCustomViewHidden();

            customView = null;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                CustomViewCallback callback) {
            // The overload that takes an orientation ignores it and delegates, so both entry
            // points share one set of checks.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view can be shown at a time; a second request is refused at once by
            // telling its own callback it is hidden.
            if (null != customView) {
                callback.onCustomViewHidden();
                return;
            }

            // The view is attached to customViewContainer and the WebView is hidden. The callback
            // is kept for onHideCustomView to notify later.
            customView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            getSupportActionBar().hide();

            customViewContainer.addView(customView);
            customViewCallback = callback;
        }

    }

    /**
     * Splits one image load across threads: onPreExecute and onPostExecute run on the main thread
     * and touch the views and the Volley loader, while doInBackground only builds the listener.
     */
    private class ImageLoadTask extends AsyncTask<Void, Void, ImageListener> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            touchImage.setImageBitmap(null);
        }

        @Override
        protected ImageListener doInBackground (Void... params) {
            // The listener writes the loaded bitmap into touchImage, handles progressBar, and
            // falls back to the no_image drawable.
            return PlaceholderImageLoader.createListener(touchImage, progressBar, R.drawable.no_image);
        }

        @Override
        protected void onPostExecute (ImageListener listener) {
            super.onPostExecute(listener);

            // The listener returned by doInBackground is passed to the loader here, so the request
            // starts only after the view has been cleared.
            imageHelper.getImageLoader().get(getIntent().getExtras().getString("url"), listener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater().inflate(R.menu.menu_webcam, menu);
        // Kept so setRefreshing can find the Refresh item later.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back first leaves fullscreen video, then steps back through WebView history, and
            // only after that falls through to the default behaviour. webView is null in the image
            // layout, so that case goes straight to the default.
            if (isCustomViewShowing()) {

                hideCustomView();

                return true;

            } else if (customView == null && webView != null && webView.canGoBack()) {

                webView.goBack();

                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        // Same extension rule as in onCreate, worked out again so each menu action follows the
        // layout that was chosen.
        String extension = getIntent().getExtras().getString("url")
                .substring(getIntent().getExtras().getString("url").lastIndexOf(".") + 1);

        switch (item.getItemId()){
            case R.id.Refresh:

                if (extension.equalsIgnoreCase("jpg") ||
                        extension.equalsIgnoreCase("png") ||
                        extension.equalsIgnoreCase("gif") ||
                        extension.equalsIgnoreCase("jpeg") ||
                        extension.equalsIgnoreCase("php")){

                    // Deletes the directory built from the cache dir plus the path_cache_volley
                    // string and clears the in-memory image cache, then runs a new ImageLoadTask
                    // so the picture is requested again.
                    new FileUtils().deleteRecursively(getApplicationContext().getCacheDir().getAbsolutePath()
                            + getResources().getString(R.string.path_cache_volley));
                    imageHelper.getImageCache().clear();
                    imageHelper.getRequestQueue().start();

                    new ImageLoadTask().execute();


                }else{ // PDF o Web

                    // The web layout refreshes by reloading the original "url" extra, not the page
                    // currently shown, so any link navigation is dropped.
                    webView.loadUrl(getIntent().getExtras().getString("url"));

                }

                return true;

            // Sharing needs the external storage write permission. When it is missing, API 23 and
            // later request it with code 1, and onRequestPermissionsResult repeats this same share
            // once it is granted.
            case R.id.share_webcam:
                // SHARE

                if (android.support.v4.content.ContextCompat.checkSelfPermission(WebcamActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    Intent sendIntent = null;

                    if (extension.equalsIgnoreCase("jpg") ||
                            extension.equalsIgnoreCase("png") ||
                            extension.equalsIgnoreCase("gif") ||
                            extension.equalsIgnoreCase("jpeg") ||
                            extension.equalsIgnoreCase("php")){

                        // The bitmap comes from the same image loader and URL as the displayed
                        // image, so a response that is already cached can be written out straight
                        // away.
                        ImageContainer container = imageHelper.getImageLoader().get(getIntent().getExtras()
                                .getString("url"), PlaceholderImageLoader.createListener(touchImage, progressBar, R.drawable.no_image));

                        // Until the picture is loaded there is nothing to share; the request above
                        // shows it when it arrives.
                        if (container.getBitmap() == null)
                            return true;

                        sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sendIntent.setType("image/*");

                        // Every image share writes to one fixed file, shared.png, in the temp
                        // folder of the external cache, so each share overwrites the last one.
                        File file = new File(getExternalCacheDir() + getResources().getString(R.string.path_cache_tmp), "shared.png");
                        Uri uri;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            // The authority must match a FileProvider declared for this app,
                            // otherwise getUriForFile throws IllegalArgumentException.
                            String authority = getApplicationContext().getPackageName() + ".com.belvivik.belvivik";

                            new FileUtils().saveBitmap(container.getBitmap(), file);
                            uri = FileProvider.getUriForFile(WebcamActivity.this, authority, file);

                        } else {
                            new FileUtils().saveBitmap(container.getBitmap(), file);
                            // Below Oreo, the saved file is passed as a plain file Uri.
                            uri = Uri.fromFile(file);
                        }

                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.shared_with));

                        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_to_map)));

                    }else{ // PDF o Web

                        sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Pages are shared as text: the URL, a blank line, then the shared_with
                        // string.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getExtras().getString("url") + "\n\n" +
                                getResources().getString(R.string.shared_with));
                        sendIntent.setType("text/plain");
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_to)));

                    }

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }

                return true;

            case R.id.delete:

                // Deleting needs a second step: the database row is removed only when the
                // Snackbar's delete action is tapped before the Snackbar goes away.
                Snackbar snack = Snackbar.make(webcamFrame, getResources().
                        getString(R.string.are_sure), Snackbar.LENGTH_LONG);

                snack.setAction(getResources().getString(R.string.delete), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        NewsDatabase mDatabase = new NewsDatabase(getApplicationContext());
                        // The Webcam is rebuilt from the id, title and url extras, so it matches
                        // the row that opened this screen.
                        mDatabase.deleteWebcam(new Webcam(getIntent().getExtras().getInt("id"),
                                getIntent().getExtras().getString("title"), getIntent().getExtras().getString("url")));

                        onBackPressed();
                    }

                });

                snack.show();

                return true;

            case R.id.edit:

                // Passing "id" together with title_activity tells WebcamManageActivity to update
                // this row and not add a new one.
                Bundle bundle = new Bundle();
                bundle.putInt("id", getIntent().getExtras().getInt("id"));
                bundle.putString("title", getIntent().getExtras().getString("title"));
                bundle.putString("url", getIntent().getExtras().getString("url"));

                Intent intentEdit = new Intent(getApplication(), WebcamManageActivity.class);
                intentEdit.putExtra("title_activity", getResources().getString(R.string.modify));
                intentEdit.putExtras(bundle);

                startActivity(intentEdit);

                return true;

            case android.R.id.home:

                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings ("deprecation")
    @Override
    protected void onPause () {
        super.onPause();

        // webView exists only in the web layout, so every WebView lifecycle call is guarded
        // against the image case.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:

                // Only request code 1, from the share action, is handled; on a grant, the share
                // from onOptionsItemSelected runs again in full.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    String extension = getIntent().getExtras().getString("url")
                            .substring(getIntent().getExtras().getString("url").lastIndexOf(".") + 1);

                    Intent sendIntent = null;

                    if (extension.equalsIgnoreCase("jpg") ||
                            extension.equalsIgnoreCase("png") ||
                            extension.equalsIgnoreCase("gif") ||
                            extension.equalsIgnoreCase("jpeg") ||
                            extension.equalsIgnoreCase("php")){

                        ImageContainer container = imageHelper.getImageLoader().get(getIntent().getExtras()
                                .getString("url"), PlaceholderImageLoader.createListener(touchImage, progressBar, R.drawable.no_image));

                        // Until the picture is loaded there is nothing to share; the request above
                        // shows it when it arrives.
                        if (container.getBitmap() == null)
                            return;

                        sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sendIntent.setType("image/*");

                        File file = new File(getExternalCacheDir() + getResources().getString(R.string.path_cache_tmp), "shared.png");
                        Uri uri;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            String authority = getApplicationContext().getPackageName() + ".com.belvivik.belvivik";

                            new FileUtils().saveBitmap(container.getBitmap(), file);
                            uri = FileProvider.getUriForFile(WebcamActivity.this, authority, file);

                        } else {
                            new FileUtils().saveBitmap(container.getBitmap(), file);
                            uri = Uri.fromFile(file);
                        }

                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.shared_with));

                        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_to_map)));

                    }else{ // Web

                        sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getExtras().getString("url") + "\n\n" +
                        getResources().getString(R.string.shared_with));
                        sendIntent.setType("text/plain");
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_to)));
                    }

                }else {

                    // On a denial, a Snackbar explains the need, and its back action asks again
                    // with the same request code.
                    Snackbar snack = Snackbar.make(webcamFrame, getResources().
                            getString(R.string.write_external_storeage), Snackbar.LENGTH_LONG);

                    snack.setAction(getResources().getString(R.string.back), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }

                        }

                    });

                    snack.show();
                }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (webView != null) {
            // Restores WebView state a second time, after onCreate has already restored it from
            // the same bundle.
            webView.restoreState(savedInstanceState);
        }
    }

    @SuppressWarnings ("deprecation")
    @Override
    protected void onResume () {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView's history and page are saved into the same bundle that onCreate and
        // onRestoreInstanceState read back.
        outState.putBoolean("flag_refresh", refreshing);

        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    protected void onStop () {
        super.onStop();

        // Leaving fullscreen on stop makes sure WebView gets its hide callback and that the
        // container is empty when the activity comes back.
        if (isCustomViewShowing()) {
            hideCustomView();
        }

    }

    /**
     * True exactly while a fullscreen view from VideoChromeClient is attached.
     */
    public boolean isCustomViewShowing() {
        return (customView != null);
    }

    /**
     * Routes through chromeClient so Back and onStop share its teardown; chromeClient exists only
     * in the web layout, and isCustomViewShowing is false in the image layout, so callers that
     * check it first never reach a null client.
     */
    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }

    /** Muestra u oculta el indicador de carga en el botón Refresh */
    private void setRefreshing(final boolean refresh) {

        if (optionsMenu == null) {
            return;

        }else{

            // Swaps the Refresh item's action view for the progress layout while loading, and
            // restores the normal icon with null when loading ends.
            final MenuItem ItemRefresh = optionsMenu.findItem(R.id.Refresh);

            if (ItemRefresh != null) {

                if (refresh) {
                    refreshing=refresh;
                    ItemRefresh.setActionView(R.layout.progress);

                }else{
                    refreshing=refresh;
                    ItemRefresh.setActionView(null);
                }
            }
        }
    }


}
