/*
 * Receives EntryProxy's core callbacks: onCoreReady sets up the SDK, its features and the image
 * loader, then onCoreInitEnd starts the bundled app with SDK_WebApp.extras. A splash FrameLayout
 * is added to the shared root view, and the app's main view is inserted hidden at index 0 beneath
 * it, then shown once the first page has loaded. Closing the splash removes it and delivers any
 * push data that OpenClickActivity left pending.
 */
package com.alranex.powermobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alranex.powermobile.jpush.OpenClickActivity;
import com.alranex.powermobile.utils.NotificationUtils;
import com.alranex.powermobile.utils.logger;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.ImageLoaderUtil;
import io.dcloud.feature.internal.sdk.SDK;

class WebappModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView {
	View splashView = null;
	IApp app = null;
	ProgressDialog pd = null;
	Activity activity;
	ViewGroup rootView;

	public WebappModeListener(Activity activity, ViewGroup view) {
		this.activity = activity;
		this.rootView = view;
	}

	@Override
	public void onCoreInitEnd(ICore coreHandler) {
		logger.d("5+内核初始化完成时触发");
		app = SDK.startWebApp(activity, "/apps/H5FE055B2", SDK_WebApp.extras, (type, options) -> {
			logger.d("startWebApp："+type);
			switch (type) {
				// A view can have only one parent, so it is detached first; index 0 keeps it below
				// the splash view.
				case -1: // 首页面创建
					IWebview webview = (IWebview) options;
					View view = webview.obtainApp().obtainWebAppRootView().obtainMainView();
					view.setVisibility(View.INVISIBLE);// 首页一开始不显示
					if (view.getParent() != null) {
						((ViewGroup) view.getParent()).removeView(view);
					}
					rootView.addView(view, 0);
					break;
				case 0: // 首页面开始加载
					logger.d("首页面开始加载事件");
					break;
				case 3: // 首页面加载进度变化
					logger.d("WebApp首页面加载进度变化事件");
					break;
				case 1: // 首页面加载完成
					// Type 1 marks the first page as loaded: the flag is set and the hidden view
					// is shown.
					SDK_WebApp.isInitialization = true;
					app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);// 首页面加载完成后显示首页面
					break;
			}
			return null;
		}, this);
		app.setIAppStatusListener(new IApp.IAppStatusListener() {
			// 退出应用时被触发
			@Override
			public boolean onStop() {
				// 退出应用时移除首页面视图
				rootView.removeView(app.obtainWebAppRootView().obtainMainView());
				return false;
			}

			@Override
			public String onStoped(boolean bKilled, String strIntentFlags) {
				return null;
			}

			@Override
			public void onPause(IApp app, IApp new_app) {
			}

			@Override
			public void onStart() {
			}
		});
	}

	@Override
	public void onCoreReady(ICore coreHandler) {
		logger.d("onCoreReady");
		// 在此初始化SDK
		SDK.initSDK(coreHandler);
		SDK.requestAllFeature();
		ImageLoaderUtil.initImageLoaderL(activity);
	}

	@Override
	public boolean onCoreStop() {
		logger.d("onCoreStop");
		return false;
	}

	@Override
	public Object onCreateSplash(Context context) {
		logger.d("onCreateSplash");
		// Added last, the splash draws above the main view inserted at index 0.
		splashView = new FrameLayout(activity);
		splashView.setBackgroundResource(R.drawable.welcome);
		rootView.addView(splashView);
		return null;
	}

	@Override
	public void onCloseSplash() {
		logger.d("onCloseSplash");
		// 移除应用SplashView
		rootView.removeView(splashView);
		// The pending push data is sent once after the splash is gone, then cleared so a later
		// close does not resend it.
		if (!TextUtils.isEmpty(OpenClickActivity.tempPushData)) {
			NotificationUtils.tellWeb(OpenClickActivity.tempPushData);
			OpenClickActivity.tempPushData = null;
		}
	}
}
