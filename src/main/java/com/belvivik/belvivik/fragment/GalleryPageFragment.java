/*
 * Shows one page of an image gallery, built from the arguments "page", "page_tot", "image_link",
 * "image_path", "height" and "widht". When the view is created it sends an analytics screen view,
 * installs the exception reporter, then picks one of three image sources. It downloads when the
 * cached file is missing or empty and a network is connected, decodes a downsampled copy when the
 * cached file has content, and otherwise shows the placeholder. A download runs through
 * ImageLoadTask, which builds a Volley request and queues it. The response listener shows the
 * bitmap and writes it back to the same file, so the next visit reads it from disk.
 */
package com.belvivik.belvivik.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.Belvivik;
import com.belvivik.belvivik.util.BitmapLoader;
import com.belvivik.belvivik.util.TouchImageView;
import com.belvivik.belvivik.util.VolleySingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GalleryPageFragment extends Fragment{
    private TouchImageView imageView;
    private ProgressBar progressBar;
    /**
     * Cache location taken from "image_path". The existence and length checks and the JPEG write
     * after a download all use this one file.
     */
    private File imageFile;
    /**
     * Kept, along with imageRequest, so that onDestroy can cancel whichever of the two exists.
     * imageRequest is assigned on the background thread and read later in onPostExecute.
     */
    private ImageLoadTask imageTask;
    private ImageRequest imageRequest;
    private BitmapLoader bitmapLoader;


    /**
     * Returns true as soon as any entry from getAllNetworkInfo is CONNECTED. Returns false when
     * the service or the array is null, or when no entry is connected. Needs an attached activity,
     * which holds while onCreateView runs.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null){
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if(infos != null)
                for(NetworkInfo info: infos)
                    if(info.getState()== NetworkInfo.State.CONNECTED){return true;}
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task that has not queued its request yet is cancelled too, so it queues none.
        if (imageTask != null)
            imageTask.cancel(false);
        if (imageRequest != null)
            imageRequest.cancel();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_gallery_slide_page, container, false);

        /*
         * Get the Tracker instance for Analytics
         */
        Tracker tracker = ((Belvivik)getActivity().getApplication()).getTracker(
                Belvivik.TrackerType.APP_TRACKER);
        // Set screen name.
        tracker.setScreenName("Foto: "+getArguments().getString("image_link"));
        // Send a screen view.
        tracker.send(new HitBuilders.AppViewBuilder().build());
        // Enable uncaught exception reporting, once: each page would otherwise chain one more
        // reporter to the last.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter))
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(

                tracker, // Currently used Tracker.

                Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.

                getActivity().getApplicationContext())); // Context of the application.


        // Setup Imageview
        imageView = (TouchImageView) rootView.findViewById(R.id.image_gallery);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_page);

        TextView text = (TextView) rootView.findViewById(R.id.text_gallery);
        // "page" is zero-based, so page 0 of 5 shows "1/5".
        text.setText((getArguments().getInt("page")+1) +
                "/"+ getArguments().getInt("page_tot"));

        ProgressDialog pDialog = new ProgressDialog(rootView.getContext());

        // Setup ImageDecoder
        bitmapLoader = new BitmapLoader();
        // Setup file image path
        imageFile = new File(getArguments().getString("image_path"));

        // if !exists or empty download image & display in imageView
        if ((!imageFile.exists() || imageFile.length() == 0) && isNetworkConnected()){

            // Reached only with no usable cache and a connected network. A missing file while
            // offline falls through to the placeholder. The else-if below is true for any file
            // with content, whatever the connectivity.
            imageTask = new ImageLoadTask();
            imageTask.execute();

        // if file exists and is not empty, with or without connection
        }else if (imageFile.exists() && imageFile.length() > 0  && isNetworkConnected() || imageFile.exists() && imageFile.length() > 0 && !isNetworkConnected()){

            // Display the downsampled file in imageView
            imageView.setImageBitmap(bitmapLoader.decodeSampled(imageFile.getAbsolutePath(),getArguments().getInt("height"),getArguments().getInt("widht")));

        } else
            // Display Place Holder image
            imageView.setImageResource(R.drawable.sfondo_gallery);

        // Returned before any download completes; the response listener fills imageView later.
        return rootView;
    }

    /**
     * The only background work here is building the request. Volley carries out the fetch and
     * decode on its own queue.
     */
    private class ImageLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Quality 100 is the JPEG quality passed to compress when the file is saved.
            imageRequest = createImageRequest(getArguments().getString("image_link"), imageView,progressBar,
                    imageFile, 100);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Queued on the main thread, where onDestroy cancels this task, so a destroyed page
            // queues nothing.
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(imageRequest);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the placeholder and spinner show
            // until the response or the error listener replaces them.
            imageView.setImageResource(R.drawable.sfondo_gallery);
            progressBar.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Returns a request that is not yet queued, so the caller decides when it starts. With 0, 0 as
     * the maximum width and height, Volley decodes the image at full size, and the listeners run
     * on the main thread. A success shows the bitmap and saves it to file at the given quality. A
     * failure restores the placeholder and leaves the file alone.
     */
    public ImageRequest createImageRequest(String url,final ImageView imageView, final ProgressBar progressBar, final File file, final int quality){

        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                        progressBar.setVisibility(View.INVISIBLE);

                        // The cache folder may not exist on first use, and FileOutputStream cannot
                        // create missing parent directories.
                        if (!file.getParentFile().exists())
                            file.getParentFile().mkdirs();

                        // Try-with-resources closes the stream before the catch block deletes the
                        // file.
                        try (FileOutputStream out = new FileOutputStream(file)){
                            // compress reports a failed write by returning false.
                            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out))
                                throw new IOException("JPEG not written");
                            out.flush();
                        }catch(IOException e) {
                            // No part file is left to be decoded as the cached image.
                            file.delete();
                        }
                    }
                }, 0, 0, null,
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // Because no file is written here, a later visit with a connection
                        // downloads again.
                        imageView.setImageResource(R.drawable.sfondo_gallery);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });

        return request;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment for options-menu callbacks.
        setHasOptionsMenu(true);
    }

}
