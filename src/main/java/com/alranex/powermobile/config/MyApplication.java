/*
 * Stores the application in a static field during onCreate and starts the push library from there;
 * before onCreate runs, getContext returns null and isDebug returns false instead of failing on
 * the missing context.
 */
package com.alranex.powermobile.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {
    public static Context context;

    public static Context getContext() {
        return context;
    }

    /**
     * The app's debuggable flag.
     */
    public static boolean isDebug() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        JPushInterface.init(this);
    }
}
