package com.pa.calllog.tracker;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import c.a.a.a.c_2;

import com.a.a.c.i;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pa.calllog.tracker.di.AppComponent;
import com.pa.calllog.tracker.di.AppModule;
import com.pa.calllog.tracker.di.DaggerAppComponent;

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
        MultiDex.install(this);
    }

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
        c_2.a(this, new com.a.a.a_2.a_3().a(new i.a_2().a(false).a()).a());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        instance = this;
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }
}
