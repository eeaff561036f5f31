// Stand-in for Cocos2d-x's org.cocos2dx.lib.Cocos2dxActivity (the engine's Java library, which no registry serves).
// The real one creates a GL surface that the native renderer (libgame.so) draws into; this one sets up a plain
// FrameLayout in its place. Only the members the readers call: getContext() and setKeepScreenOn(boolean).
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;
    protected FrameLayout mFrameLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    public static Context getContext() {
        return sContext;
    }

    public void setKeepScreenOn(final boolean value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFrameLayout.setKeepScreenOn(value);
            }
        });
    }
}
