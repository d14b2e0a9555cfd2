package com.crashlytics.android.core;

/**
 * Stand-in for CrashlyticsCore, which no registry serves: holds whether crash reporting is disabled.
 */
public class CrashlyticsCore {
    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder() {
        }

        /**
         * Only stored here, so nothing switches reporting off.
         */
        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
