package com.a.a;

import android.util.Log;

import com.a.a.c.i;

/**
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, obfuscated as com.a.a.a), which no registry
 * serves: {@code a(Throwable)} is logException, here written to the log; {@code a_3} is its Builder
 * ({@code a(CrashlyticsCore)} = core, {@code a()} = build).
 */
public class a_2 {
    private final i core;

    private a_2(i core) {
        this.core = core;
    }

    public static void a(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }

    public static class a_3 {
        private i core;

        public a_3() {
        }

        public a_3 a(i core) {
            this.core = core;
            return this;
        }

        public a_2 a() {
            return new a_2(core);
        }
    }
}
