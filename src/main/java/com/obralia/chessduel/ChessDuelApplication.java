package com.obralia.chessduel;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the analytics tracker that the activity sends its hits to.
 */
public class ChessDuelApplication extends Application {
    private Tracker mTracker;

    /**
     * The tracker is made on the first call and kept for the app's lifetime.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
