// Stand-in for the reader demo's native engine (libgame) where a caller sees its work, in force on every run
// through src/test/resources/robolectric.properties: quitBook closes the reader, as the native engine does.
// Its other native methods answer their type's default.
package com.neusoft.bs.newmedia.engine;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Only quitBook is replaced; the engine's other native methods answer their type's default.
 */
@Implements(NewMediaEngine.class)
public class ShadowNewMediaEngine extends ShadowActivity {

    @Implementation
    protected static int quitBook() {
        ((Activity) NewMediaEngine.getContext()).finish();
        return 0;
    }
}
