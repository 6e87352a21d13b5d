/* Stand-in for the web-app engine (a host program, not rebuilt): who shows the web app's splash. */
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IOnCreateSplashView {
    Object onCreateSplash(Context context);

    void onCloseSplash();
}
