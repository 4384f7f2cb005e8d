/*
 * Builds one page of a slide guide. newInstance packs the position, title and drawable resource id
 * into the arguments bundle. onCreateView reads them back to set the title, decode the image
 * resource and show a badge on certain positions.
 */
package com.belvivik.belvivik.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvivik.belvivik.R;

public class GuidePageFragment extends Fragment {

    /**
     * The values go into the arguments rather than fields, so the framework keeps them when it
     * re-creates the fragment.
     */
    public static GuidePageFragment newInstance(int pos, String title, int image) {
        // Instantiate a new fragment.
        GuidePageFragment fragment = new GuidePageFragment();

        // Save the arguments.
        Bundle bundle = new Bundle();
        bundle.putInt("page", pos);
        bundle.putString("title", title);
        bundle.putInt("image", image);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout containing a title and an image.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_screen_slide_page, container, false);


        // Shows new_badge only for positions 6 through 9 inclusive; other pages keep the layout's
        // own visibility for it.
        if(getArguments().getInt("page") == 6 || getArguments().getInt("page") == 7 ||
                getArguments().getInt("page") == 8 || getArguments().getInt("page") == 9 ) {
            ImageView image = (ImageView) rootView.findViewById(R.id.new_badge);
            image.setVisibility(View.VISIBLE);
        }
        // Set the title view.
        TextView title = (TextView) rootView.findViewById(R.id.title_guide);
        title.setText(getArguments().getString("title"));

        ImageView image = (ImageView) rootView.findViewById(R.id.image_guide);
        // Decodes the full resource bitmap each time the view is created.
        image.setImageBitmap(
                BitmapFactory.decodeResource(getResources(), getArguments().getInt("image")));


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt("page");
        getArguments().getString("title");
        getArguments().getInt("image");
    }
}
