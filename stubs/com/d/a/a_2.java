// Stand-in for an unidentified, obfuscated SDK that MainApplication starts next to the analytics
// (a(Context) = init, a(boolean) = its enable switch). No registry serves it; it only keeps its state.
package com.d.a;

import android.content.Context;

public class a_2 {
    static Context context;
    static boolean enabled;

    public static void a(Context c) {
        context = c.getApplicationContext();
    }

    public static void a(boolean enable) {
        enabled = enable;
    }
}
