// Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics): hands out
// trackers that record their hits locally instead of sending them anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    // The stand-in reads no tracker configuration from the XML resource.
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
