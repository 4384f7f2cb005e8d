/*
 * Builds Volley image listeners that replace a progress bar with the loaded bitmap, or with a
 * placeholder resource when loading fails.
 */
package com.belvivik.belvivik.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Image listeners that hide the progress bar when the image arrives and show a placeholder on error
 */
public class PlaceholderImageLoader {

    public static ImageLoader.ImageListener createListener(final ImageView imageView, final ProgressBar progressBar, final int placeholderRes) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's image loader can call onResponse first with no bitmap while the request
                // is still loading; that call changes nothing, so the progress bar stays visible.
                if (response.getBitmap() != null) {
                    imageView.setImageBitmap(response.getBitmap());
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageResource(placeholderRes);
                progressBar.setVisibility(View.GONE);
            }
        };
    }
}
