/*
 * Handles two kinds of broadcast. One whose action equals NotificationUtils.intentAction hands its
 * "extras" string to the page. Any other broadcast that has extras logs its bundle and posts a
 * notification with the launcher icon, passing the push EXTRA string along. A broadcast with
 * another action and no extras does nothing.
 */
package com.alranex.powermobile.jpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alranex.powermobile.R;
import com.alranex.powermobile.utils.NotificationUtils;
import com.alranex.powermobile.utils.PrintUtils;
import com.alranex.powermobile.utils.logger;

/**
 * A tapped notification ("notification") tells the page its extras; a custom push message is
 * posted as a notification.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NotificationUtils.intentAction.equals(intent.getAction())) {
            NotificationUtils.tellWeb(intent.getStringExtra("extras"));
        } else if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            logger.d(PrintUtils.Companion.printBundle(bundle));
            NotificationUtils.Companion.sendNotification(context, bundle,
                    BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher),
                    bundle.getString("cn.jpush.android.EXTRA"));
        }
    }
}
