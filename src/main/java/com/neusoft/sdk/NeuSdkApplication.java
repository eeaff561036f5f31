package com.neusoft.sdk;

import android.app.Application;

/**
 * Application类对api提供初始化功能，对用户应该屏蔽这个Application类的存在 所以在自定义的Application的onCreate中添加super.onCreate();就可以了，不用写任何其它代码。
 * 类似用户的Application类NeuSdkDemo代码可以写成如下样子：
 * 
 * <pre>
 * public class NeuSdkDemo extends NeuSdkApplication
 * {
 *    &#064;Override
 *    public void onCreate()
 *    {
 *        super.onCreate();
 *        // 这里写你原有的Application中的代码，例如友盟、捷停等SDK的初始化工作，但是不要再增加有关本sdk的初始化代码了。
 *        . . .
 *    }
 * }
 * </pre>
 * 
 */
public class NeuSdkApplication extends Application
{
	/**
	 * 对api提供初始化功能，对用户应该屏蔽这个Application类的存在 所以在自定义的Application的onCreate中添加super.onCreate();就可以了，不用写任何其它代码。
	 * 
	 * 类似用户的Application类NeuSdkDemo代码可以写成如下样子： </BR> public class NeuSdkDemo extends NeuSdkApplication </BR> { </BR> @Override </BR>
	 * public void onCreate() </BR> { </BR> super.onCreate(); // 这里写你原有的Application中的代码，例如友盟、捷停等SDK的初始化工作，但是不要再增加有关本sdk的初始化代码了。 </BR> . . . </BR> } </BR> }
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The SDK is initialised inside super.onCreate(). Subclass code after that call sees it
		// ready, and code placed before the call does not.
		SdkInitializer.getInstance().init(getApplicationContext());

	}
}
