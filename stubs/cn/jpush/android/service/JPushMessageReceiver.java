/* Stand-in for the push service's client library: the app's receiver of what the service sends,
 * handed to the method of each kind. */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * This stub builds each callback from the extras of a broadcast keyed by "operation", and
     * reads a missing sequence or errorCode as 0; the real receiver is fed by the push service
     * itself. A broadcast with an unknown or missing operation is dropped here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> tags = intent.getStringArrayListExtra("tags");
        JPushMessage message = new JPushMessage(intent.getIntExtra("sequence", 0), intent.getIntExtra("errorCode", 0),
                intent.getStringExtra("alias"), tags == null ? null : new LinkedHashSet<>(tags));
        switch (String.valueOf(intent.getStringExtra("operation"))) {
            case "alias":
                onAliasOperatorResult(context, message);
                break;
            case "tags":
                onTagOperatorResult(context, message);
                break;
            case "checkTag":
                onCheckTagOperatorResult(context, message);
                break;
            case "mobileNumber":
                onMobileNumberOperatorResult(context, message);
                break;
            case "connected":
                onConnected(context, intent.getBooleanExtra("connected", false));
                break;
            case "command":
                onCommandResult(context, new CmdMessage(intent.getIntExtra("cmd", 0), intent.getBundleExtra("extra")));
                break;
            case "opened":
                NotificationMessage opened = new NotificationMessage();
                opened.msgId = intent.getStringExtra("msgId");
                opened.platform = intent.getIntExtra("platform", 0);
                opened.notificationTitle = intent.getStringExtra("title");
                opened.notificationContent = intent.getStringExtra("content");
                opened.notificationExtras = intent.getStringExtra("extras");
                onNotifyMessageOpened(context, opened);
                break;
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }

    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
