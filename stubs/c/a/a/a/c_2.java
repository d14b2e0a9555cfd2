package c.a.a.a;

import android.content.Context;
import android.util.Log;

import com.a.a.a_2;

/**
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric, obfuscated as c.a.a.a.c), which no registry serves:
 * {@code a(Context, Crashlytics)} is Fabric.with, here it only notes the kit the app starts.
 */
public class c_2 {
    public static void a(Context context, a_2 kit) {
        Log.i("Fabric", "Kit started: " + kit.getClass().getName());
    }
}
