package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for Fabric, which no registry serves: {@code with} only notes the kit the app starts.
 */
public class Fabric {
    /**
     * Only logs here, while the real Fabric starts the kit.
     */
    public static void with(Context context, Crashlytics kit) {
        Log.i("Fabric", "Kit started: " + kit.getClass().getName());
    }
}
