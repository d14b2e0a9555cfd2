/*
 * Sets up app-wide services when the process starts: crash reporting, an empty StrictMode VM
 * policy on Android N and later, a static reference to itself, and the Dagger AppComponent built
 * around an AppModule. Other classes reach these through getInstance, getAppComponent and a lazily
 * created analytics tracker.
 */
package com.pa.calllog.tracker;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pa.calllog.tracker.di.AppComponent;
import com.pa.calllog.tracker.di.AppModule;
import com.pa.calllog.tracker.di.DaggerAppComponent;

import io.fabric.sdk.android.Fabric;

public class CHMApp extends Application {

    private Tracker analyticsTracker;

    private static CHMApp instance;

    private AppComponent appComponent;

    public static CHMApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs before onCreate, so classes in secondary dex files can be loaded by everything that
        // follows.
        MultiDex.install(this);
    }

    /**
     * Synchronized so that callers on different threads share a single tracker instead of each
     * creating one.
     */
    public synchronized Tracker getAnalyticsTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics_tracker);
        }
        return analyticsTracker;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A VmPolicy built with no detections replaces whatever VM policy was in place.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        // Until this runs, getInstance returns null.
        instance = this;
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }
}
