/*
 * Creates the engine folder in app-private files storage; mkdirs does nothing if the folder
 * exists, and its result is ignored.
 */
package com.neusoft.neuchild.engine.init;

import android.content.Context;

import java.io.File;

/**
 * 阅读引擎初始化：准备引擎的工作目录
 */
public class EngineInitializer {

    public static void init(Context context) {
        new File(context.getFilesDir(), "engine").mkdirs();
    }
}
