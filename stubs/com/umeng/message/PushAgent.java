// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent), which no registry serves.
// Only the members the app calls; no push server is reached.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    private boolean enabled;
    private int appStarts;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void onAppStart() {
        appStarts++;
    }
}
