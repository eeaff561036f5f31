/*
 * Eager singleton that records the application context; isInitialized reports whether init has
 * run.
 */
package com.neusoft.sdk;

import android.content.Context;

/**
 * sdk初始化，由NeuSdkApplication在启动时调用；网络恢复时由NetworkConnectedTask补做
 */
public class SdkInitializer
{
	private static final SdkInitializer instance = new SdkInitializer();

	private Context context;

	private SdkInitializer()
	{
	}

	public static SdkInitializer getInstance()
	{
		return instance;
	}

	public synchronized void init(Context context)
	{
		// Keeps the application context, not the one passed in; a second call replaces it.
		this.context = context.getApplicationContext();
	}

	public synchronized boolean isInitialized()
	{
		return context != null;
	}
}
