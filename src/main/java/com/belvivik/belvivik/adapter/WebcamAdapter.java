/*
 * Builds one card per Webcam. A URL whose text after the last dot is jpg, png, gif, jpeg or php is
 * fetched as an image through the supplied VolleySingleton's ImageLoader; any other URL is loaded
 * into a WebView. getView inflates a new row on every call and ignores the recycled view, so each
 * bind starts a fresh request or page load. Both card kinds size their frame from cardHeight and
 * screenWidth according to orientation. Only the WebView card opens WebcamActivity when its "velo"
 * frame is clicked, and ProgressWebViewClient shows that row's spinner while its page loads.
 */
package com.belvivik.belvivik.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.activity.WebcamActivity;
import com.belvivik.belvivik.model.Webcam;
import com.belvivik.belvivik.util.PlaceholderImageLoader;
import com.belvivik.belvivik.util.VolleySingleton;

/**
 *
 * Adapter used to retrieve the list of webcams for a particular map
 *
 */
public class WebcamAdapter extends ArrayAdapter<Webcam> {
    /**
     * Same array given to ArrayAdapter; getView indexes it directly by position.
     */
    private Webcam[] webcams;
    /**
     * Divided by 4 in portrait and by 2 in landscape to give the frame height, for example 1600
     * gives 400 or 800.
     */
    private int cardHeight;
    /**
     * Frame width is screenWidth/2 - screenWidth/20 in both orientations; for example, 1080 gives
     * 540 - 54 = 486.
     */
    private int screenWidth;
    private VolleySingleton requestManager;

    public WebcamAdapter(Context context, Webcam[] webcams, int cardHeight, int screenWidth, VolleySingleton requestManager) {
        super(context, R.layout.webcam_card, webcams);
        this.webcams = webcams;
        this.cardHeight = cardHeight;
        this.screenWidth = screenWidth;
        this.requestManager = requestManager;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  //Service used to create the layout dynamically
        View rowView = null;

        // Extension is everything after the last dot, and the comparison is exact apart from case.
        // "cam.php?x=1" yields "php?x=1" and goes to the WebView branch; with no dot at all,
        // lastIndexOf returns -1 and the whole URL is compared.
        String extension = webcams[position].getUrl().substring(webcams[position].getUrl().lastIndexOf(".") + 1);

        //If the extension of the url corresponds to a image, load the image via volley, otherwise show the url in a WebView
        if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("php")) {
                rowView = inflater.inflate(R.layout.webcam_card, parent, false);
                TextView title = (TextView) rowView.findViewById(R.id.title);
                ImageView image = (ImageView) rowView.findViewById(R.id.webcam_image);
                ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar_webcam);
                FrameLayout frameLayout = (FrameLayout) rowView.findViewById(R.id.framelayout_webcam);


                if (rowView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    ViewGroup.LayoutParams params = frameLayout.getLayoutParams();

                    // Integer division: 1601 / 4 gives 400.
                    params.height = cardHeight / 4;
                    params.width = screenWidth / 2 - screenWidth / 20;
                } else if (rowView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ViewGroup.LayoutParams params = frameLayout.getLayoutParams();

                    params.height = cardHeight / 2;
                    params.width = screenWidth / 2 - screenWidth / 20;
                }

                title.setText(webcams[position].getTitle());
                // The listener gets the ImageView, the spinner and the no_image drawable id, and
                // is handed to the ImageLoader request on the next line.
                ImageLoader.ImageListener listener = PlaceholderImageLoader.createListener(image, progressBar, R.drawable.no_image);
                requestManager.getImageLoader().get(webcams[position].getUrl(), listener);
            } else {

                rowView = inflater.inflate(R.layout.web_webcam_card, parent, false);
                TextView title = (TextView) rowView.findViewById(R.id.title);
                WebView webcam = (WebView) rowView.findViewById(R.id.webcam_image);
                ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar_webcam); //Spinner that appears while loading the details
                FrameLayout velo=(FrameLayout) rowView.findViewById(R.id.velo);
                FrameLayout frameLayout = (FrameLayout) rowView.findViewById(R.id.framelayout_webcam);

                if (rowView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    ViewGroup.LayoutParams params = frameLayout.getLayoutParams();

                    params.height = cardHeight / 4;
                    params.width = screenWidth / 2 - screenWidth / 20;
                } else if (rowView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ViewGroup.LayoutParams params = frameLayout.getLayoutParams();

                    params.height = cardHeight / 2;
                    params.width = screenWidth / 2 - screenWidth / 20;
                }
                // Clicking the frame over the WebView opens WebcamActivity with url, title, id and
                // position extras; FLAG_ACTIVITY_NEW_TASK is set because getContext() may not be
                // an Activity.
                velo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("url", webcams[position].getUrl());
                        b.putString("title", webcams[position].getTitle());
                        b.putInt("id", webcams[position].getId());
                        b.putInt("position", position);

                        Intent intent = new Intent(getContext(), WebcamActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(b);
                        getContext().startActivity(intent);
                    }
                });

                title.setText(webcams[position].getTitle());

                // The progress client drives this row's spinner; the WebChromeClient is set
                // alongside it.
                webcam.setWebViewClient(new ProgressWebViewClient(progressBar));
                webcam.setWebChromeClient(new WebChromeClient());
                // LOAD_DEFAULT uses cached content only while the HTTP caching rules call it
                // fresh, so a live webcam page is fetched again once it is stale.
                webcam.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                // The page load starts on every bind, because rows here are never reused.
                webcam.loadUrl(webcams[position].getUrl());

            }

        return rowView;
    }


    /**
     * Ties one row's spinner to its WebView: visible from page start until page finish.
     */
    private class ProgressWebViewClient extends WebViewClient {
        ProgressBar progressBar;

        public ProgressWebViewClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            // The scale is set at each page start, so redirects and reloads are scaled down too.
            view.setInitialScale(50); //Scale down to 50%
        }

    }

}
