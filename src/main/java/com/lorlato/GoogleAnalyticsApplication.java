/*
 * Lazily builds one shared analytics Tracker from the analytics_tracker XML configuration and
 * hands the same instance to every caller.
 */
package com.lorlato;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsApplication extends Application {

    private Tracker mTracker;

    public GoogleAnalyticsApplication() {
        super();

    }
    /**
     * synchronized keeps two concurrent first calls from each creating a Tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.analytics_tracker);
        }
        return mTracker;
    }
}
