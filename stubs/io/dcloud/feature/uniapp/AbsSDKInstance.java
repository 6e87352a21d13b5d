/* Stand-in for the uni-app host (a host program, not rebuilt): the page instance a module serves.
 * The host hands events on to its page; whoever runs the module (the host, or the example) says
 * how by implementing fireGlobalEventCallback. */
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public abstract class AbsSDKInstance {
    private final Context context;

    protected AbsSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void fireGlobalEventCallback(String eventName, Map<String, Object> params);
}
