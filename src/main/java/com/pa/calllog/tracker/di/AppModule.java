/*
 * Holds the application instance and builds exporters, for the dependency-injection factories in
 * this package to call.
 */
package com.pa.calllog.tracker.di;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.export.ExcelExporter;

public class AppModule {
    private CHMApp app;

    public AppModule(CHMApp app) {
        this.app = app;
    }

    public CHMApp getApp() {
        return app;
    }
    /**
     * Package-private, and each call returns a new ExcelExporter, so callers never share one.
     */
    ExcelExporter createExporter(){
        return new ExcelExporter();
    }
}
