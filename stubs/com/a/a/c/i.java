package com.a.a.c;

/**
 * Stand-in for CrashlyticsCore (com.crashlytics.android.core.CrashlyticsCore, obfuscated as com.a.a.c.i), which no
 * registry serves: {@code a_2} is its Builder ({@code a(boolean)} = disabled, {@code a()} = build).
 */
public class i {
    private final boolean disabled;

    private i(boolean disabled) {
        this.disabled = disabled;
    }

    public static class a_2 {
        private boolean disabled;

        public a_2() {
        }

        public a_2 a(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public i a() {
            return new i(disabled);
        }
    }
}
