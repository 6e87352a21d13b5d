/*
 * Hosts a DCloud 5+ web app: onCreate builds an empty FrameLayout, hands it to a
 * WebappModeListener and starts EntryProxy in WEBAPP mode, and from then on lifecycle, key, menu
 * and result events are forwarded to the proxy. checkIntent stores an intent's extras string in a
 * static field that the listener reads when it starts the app. getResources pins the font scale to
 * the default.
 */
package com.alranex.powermobile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;

import com.alranex.powermobile.utils.NotificationUtils;
import com.alranex.powermobile.utils.logger;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.IActivityDelegate;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.internal.sdk.SDK;

public class SDK_WebApp extends Activity implements IActivityDelegate {
	//初始化标志
	public static boolean isInitialization = false;
	/**
	 * Read by WebappModeListener.onCoreInitEnd, so checkIntent must fill it before the core
	 * finishes initializing.
	 */
	public static String extras = null;
	protected static IWebview webView;
	FrameLayout rootView;
	EntryProxy mEntryProxy = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		logger.e("onCreate");
		JPushInterface.setBadgeNumber(this, 0);

		// tellweb is false because no page exists yet to receive the extras.
		checkIntent(getIntent(),false);
		if (mEntryProxy == null) {
			rootView = new FrameLayout(this);
			WebappModeListener mWebappModeListener = new WebappModeListener(this, rootView);
			logger.d("初始化5+内核");
			mEntryProxy = EntryProxy.init(this, mWebappModeListener);
			mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
			setContentView(rootView);
		}
	}

	/**
	 * When the intent has a data URI, that URI's extras query parameter replaces the string extra,
	 * even with null when the query lacks it; if parsing throws, the string extra stays. Only in
	 * that data case, with tellweb true and a non-empty value, is it sent to the page.
	 */
	private void checkIntent(Intent intent, Boolean tellweb) {
		extras = intent.getStringExtra("extras");
		if(intent.getData() != null){
			try{
				extras = intent.getData().getQueryParameter("extras");
			}catch (Exception e){

			}
			if (!TextUtils.isEmpty(extras) && tellweb){
				if(extras != null) {
					NotificationUtils.tellWeb(extras);
				}
			}
		}
	}

	//获取Menu键按钮事件
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);
	}


	@Override
	public void onPause() {
		super.onPause();
		mEntryProxy.onPause(this);
	}


	@Override
	public void onResume() {
		super.onResume();
		// While the BaseInfo field still holds -111111 it takes the window's status bar color, so
		// only the first resume on API 21+ sets it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& BaseInfo.mDeStatusBarBackground == -111111) {
			BaseInfo.mDeStatusBarBackground = getWindow().getStatusBarColor();
		}

		mEntryProxy.onResume(this);
	}


	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Push-opened intents stop here, reaching neither the proxy nor checkIntent.
		if(intent != null && intent.getExtras() != null && TextUtils.equals(intent.getExtras().getString("openType"), "pushType")){
			return;
		}else{
			// Flags equal to exactly 274726912 skip the proxy, but the extras are still read.
			if(intent.getFlags() != 274726912){
				mEntryProxy.onNewIntent(this, intent);
			}
			checkIntent(intent,true);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEntryProxy.onStop(this);
	}


	@Override
	public void onBackPressed() {
		// Back is first offered to the proxy as a back key-up; if unhandled, the proxy is
		// destroyed before default handling finishes the activity. With no proxy the press has no
		// effect.
		boolean handled = false;

		if (mEntryProxy != null) {
			handled = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]
					{ Integer.valueOf(KeyEvent.KEYCODE_BACK), null });
		}
		if (!handled) {
			if (mEntryProxy != null) {
				mEntryProxy.destroy(SDK_WebApp.this);
				super.onBackPressed();
			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each key hook falls back to the Activity default only when the proxy returns false.
		boolean handled = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyDown, new Object[]
				{ Integer.valueOf(keyCode), event });
		if (!handled)
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]
				{ Integer.valueOf(keyCode), event });
		if (!handled)
			handled = super.onKeyUp(keyCode, event);
		return handled;
	}


	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean handled = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[]
				{ Integer.valueOf(keyCode), event });
		if (!handled)
			handled = super.onKeyLongPress(keyCode, event);
		return handled;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.fontScale != 1)//非默认值
			getResources();
		try {
			int ori = getResources().getConfiguration().orientation; //获取屏幕方向
			if (mEntryProxy != null) {
				mEntryProxy.onConfigurationChanged(this, ori);
			}
			super.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Any font scale other than 1, say 1.3, triggers an update with a fresh Configuration whose
	 * setToDefaults resets every field, not only fontScale.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = res.getConfiguration();
		if (config.fontScale != 1)//非默认值
		{
			Configuration newConfig = new Configuration();
			newConfig.setToDefaults();//设置默认
			res.updateConfiguration(newConfig, res.getDisplayMetrics());
		}
		return res;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]
                { Integer.valueOf(requestCode), Integer.valueOf(resultCode), data });
	}

	@Override
	public FrameLayout obtainActivityContentView() {
		return rootView;
	}
}
