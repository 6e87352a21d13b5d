/*
 * Logs tag, tag-check and mobile-number results from the push service through one shared instance.
 * Error code 0 logs the operation name and the whole message at debug level. Any other code logs
 * the operation name with the text JpushAliasManager.JPushCodeToMessage gives for that code, at
 * error level.
 */
package com.alranex.powermobile.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import com.alranex.powermobile.jpush.manage.JpushAliasManager;
import com.alranex.powermobile.utils.logger;

/**
 * Logs the results of tag, tag-check and mobile-number operations.
 */
public class TagAliasOperatorHelper {
    private static final TagAliasOperatorHelper instance = new TagAliasOperatorHelper();

    public static TagAliasOperatorHelper getInstance() {
        return instance;
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        log("tags", jPushMessage);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        log("checkTag", jPushMessage);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        log("mobileNumber", jPushMessage);
    }

    /**
     * The context passed to the public callbacks is not used here; only the message's error code
     * picks the branch.
     */
    private void log(String operation, JPushMessage jPushMessage) {
        if (jPushMessage.getErrorCode() == 0) {
            logger.d(operation + " 成功：" + jPushMessage);
        } else {
            logger.e(operation + " 失败：" + JpushAliasManager.JPushCodeToMessage(jPushMessage.getErrorCode()));
        }
    }
}
