/*
 * Initialises the SDK on the thread that runs it, only if no context has yet been stored.
 */
package com.neusoft.sdk;

import android.content.Context;

/**
 * 网络连接后执行：sdk尚未初始化时完成初始化
 */
public class NetworkConnectedTask implements Runnable
{
	private final Context context;

	public NetworkConnectedTask(Context context)
	{
		this.context = context;
	}

	@Override
	public void run()
	{
		SdkInitializer initializer = SdkInitializer.getInstance();
		// The check and the init are two separate synchronized calls on the singleton.
		if (!initializer.isInitialized())
		{
			initializer.init(context);
		}
	}
}
