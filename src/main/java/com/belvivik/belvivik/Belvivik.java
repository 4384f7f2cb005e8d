/*
 * Application subclass that lazily builds one analytics Tracker per TrackerType and keeps it in a
 * map. Every later request for the same type returns the cached instance.
 */
package com.belvivik.belvivik;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class Belvivik extends Application {
    HashMap<Belvivik.TrackerType, Tracker> trackers = new HashMap<>();
    /**
     * Synchronized so that two threads missing the map at the same time cannot each create and
     * store a separate tracker.
     */
    public synchronized Tracker getTracker(Belvivik.TrackerType type) {
        if(!this.trackers.containsKey(type)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // APP_TRACKER is built from a literal id string; any other type is configured from the
            // global_tracker XML resource.
            Tracker tracker = type == Belvivik.TrackerType.APP_TRACKER? analytics.newTracker("UA-00000000-0"):analytics.newTracker(R.xml.global_tracker);
            this.trackers.put(type, tracker);
        }

        return this.trackers.get(type);
    }

    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER
    }
}
