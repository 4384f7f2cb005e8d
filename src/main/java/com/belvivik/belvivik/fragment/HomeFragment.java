/*
 * Inflates the home layout, sets the activity title from the "array_maps" argument, and reports a
 * screen view under that same name to the application's analytics tracker each time the view is
 * created.
 */
package com.belvivik.belvivik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.Belvivik;

// Home screen
public class HomeFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing true to setHasOptionsMenu here enables this fragment's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        getActivity().setTitle(getArguments().getString("array_maps"));

        // Get tracker.
        Tracker t = ((Belvivik) getActivity().getApplication()).getTracker(Belvivik.TrackerType.APP_TRACKER);
        // getArguments() must be set before the view is created; the title and the screen name
        // both read the same "array_maps" key.
        t.setScreenName(getArguments().getString("array_maps"));
        t.send(new HitBuilders.AppViewBuilder().build());

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

}
