/* Stand-in for the web-app engine (a host program, not rebuilt): it runs one web app whose pages
 * are WebViews. startWebApp shows the splash, makes the launch page and reports its states on the
 * main looper (the page loads after startWebApp returns), then closes the splash. openWebview is
 * the web app's own part: it opens a page with a given frame id. */
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

import java.util.ArrayList;
import java.util.List;

public class SDK {
    public enum IntegratedMode { WEBAPP }

    private static final ArrayList<IWebview> pages = new ArrayList<>();
    private static App app;

    public static void initSDK(ICore core) {
    }

    public static void requestAllFeature() {
    }

    public static IApp startWebApp(Activity activity, String appBasePath, String args,
                                   IWebviewStateListener stateListener, IOnCreateSplashView splash) {
        stopWebApp();
        splash.onCreateSplash(activity);
        App started = new App();
        app = started;
        Page launch = openWebview(activity, appBasePath.substring(appBasePath.lastIndexOf('/') + 1));
        started.mainView = launch.webView;
        new Handler(Looper.getMainLooper()).post(() -> {
            stateListener.onCallBack(-1, launch);
            stateListener.onCallBack(0, launch);
            stateListener.onCallBack(1, launch);
            splash.onCloseSplash();
        });
        return started;
    }

    public static void stopWebApp() {
        if (app != null && app.statusListener != null) {
            app.statusListener.onStop();
        }
        app = null;
        pages.clear();
    }

    public static ArrayList<IWebview> obtainAllIWebview() {
        return new ArrayList<>(pages);
    }

    public static Page openWebview(Activity activity, String frameId) {
        Page page = new Page(new WebView(activity), frameId, app);
        pages.add(page);
        return page;
    }

    static class App implements IApp, IApp.IWebAppRootView {
        View mainView;
        IAppStatusListener statusListener;

        public IWebAppRootView obtainWebAppRootView() {
            return this;
        }

        public View obtainMainView() {
            return mainView;
        }

        public void setIAppStatusListener(IAppStatusListener listener) {
            statusListener = listener;
        }
    }

    public static class Page implements IWebview {
        public final WebView webView;
        /** The scripts this page was given, in order. */
        public final List<String> scripts = new ArrayList<>();
        private final String frameId;
        private final IApp app;

        Page(WebView webView, String frameId, IApp app) {
            this.webView = webView;
            this.frameId = frameId;
            this.app = app;
        }

        public String obtainFrameId() {
            return frameId;
        }

        public IApp obtainApp() {
            return app;
        }

        public void evalJS(String script) {
            scripts.add(script);
            webView.evaluateJavascript(script, null);
        }

        public void evalJS(String script, ReceiveJSValueCallback callback) {
            scripts.add(script);
            webView.evaluateJavascript(script, callback::callback);
        }
    }
}
