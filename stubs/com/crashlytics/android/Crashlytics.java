package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Stand-in for Crashlytics, which no registry serves: a logged exception is written to the log.
 */
public class Crashlytics {
    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /**
     * Only logs here, while Crashlytics itself reports it as non-fatal.
     */
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder() {
        }

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
