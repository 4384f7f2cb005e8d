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
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // Passing true to f here enables this fragment's options menu.
        f(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The title and the analytics screen name both come from the array_maps argument, which
        // must be present in the bundle.
        e().setTitle(j().getString(("array_maps")));

        // Get tracker.
        Tracker t = ((Belvivik) e().getApplication()).getTracker(Belvivik.TrackerType.APP_TRACKER);
        t.f(j().getString(("array_maps")));
        t.a(new HitBuilders.AppViewBuilder().a());

        return view;
    }

    @Override
    public void b(Menu menu) {
        super.b(menu);
    }

}
