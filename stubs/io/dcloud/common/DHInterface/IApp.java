/* Stand-in for the web-app engine (a host program, not rebuilt): a running web app. */
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IApp {
    IWebAppRootView obtainWebAppRootView();

    void setIAppStatusListener(IAppStatusListener listener);

    interface IWebAppRootView {
        View obtainMainView();
    }

    interface IAppStatusListener {
        boolean onStop();

        String onStoped(boolean bKilled, String strIntentFlags);

        void onPause(IApp app, IApp newApp);

        void onStart();
    }
}
