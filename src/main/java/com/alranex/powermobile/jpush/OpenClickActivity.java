package com.alranex.powermobile.jpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alranex.powermobile.DCloudActivity;
import com.alranex.powermobile.SDK_WebApp;
import com.alranex.powermobile.utils.NotificationUtils;
import com.alranex.powermobile.utils.logger;

import org.json.JSONObject;

/**
 * Opened from a push notification: its n_extras goes to the page, or waits in tempPushData until
 * the web app's splash closes; then DCloudActivity comes up.
 */
public class OpenClickActivity extends Activity {
    public static String tempPushData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String extras = new JSONObject(getIntent().getStringExtra("JMessageExtra")).optString("n_extras");
            if (SDK_WebApp.isInitialization) {
                NotificationUtils.tellWeb(extras);
            } else {
                tempPushData = extras;
            }
        } catch (Exception e) {
            logger.e("OpenClickActivity: " + e);
        }
        startActivity(new Intent(this, DCloudActivity.class).putExtra("openType", "pushType"));
        finish();
    }
}
