/*
 * Handles connectivity-change broadcasts by checking whether any network reports CONNECTED. If one
 * does, it posts a NetworkConnectedTask. Disconnect broadcasts, or a missing service, cause no
 * action.
 */
package com.neusoft.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public class NetworkReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
		{
			boolean isConnected = false;

			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null)
			{
				NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
				if (networkInfos != null)
				{
					// Stops at the first connected network, since one is enough.
					for (int i = 0; i < networkInfos.length; i++)
					{
						if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED)
						{
							isConnected = true;
							break;
						}
					}
				}
			}

			if (isConnected)
			{
				// The Handler binds to the looper of the thread running onReceive, so the task
				// runs after this method returns.
				Handler handler = new Handler();
				handler.post(new NetworkConnectedTask(context));
			}
		}
	}

}
