/*
 * Handles JPush callbacks for the app. Tag, tag-check and mobile-number results go to
 * TagAliasOperatorHelper before the base handler runs. Alias results are matched by sequence to a
 * bean queued in JpushAliasManager. A success calls the bean's success JS function in every
 * webview. A failure is sent again up to twice, and after that the bean's failure JS function is
 * called. Each connection event runs the manager's start so queued requests get sent. Command
 * 10000 logs a vendor token, and an opened notification launches OpenClickActivity with the
 * message details as JSON.
 */
package com.alranex.powermobile.jpush.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.google.gson.Gson;
import com.alranex.powermobile.config.MyApplication;
import com.alranex.powermobile.jpush.OpenClickActivity;
import com.alranex.powermobile.jpush.TagAliasOperatorHelper;
import com.alranex.powermobile.jpush.manage.AliasLogicBean;
import com.alranex.powermobile.jpush.manage.JpushAliasManager;
import com.alranex.powermobile.jpush.manage.SettingAliasResultBean;
import com.alranex.powermobile.utils.logger;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyJPushMessageReceiver extends JPushMessageReceiver {

    /**
     * Passes the result to the shared helper first, then lets the base class handle it.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context,jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context,jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    /**
     * @param context Context
     * @param jPushMessage       JPushMessage
     * @Description 别名操作结果回调
     * <p>
     * jPushMessage.getErrorCode() 返回 0 表示成功，其它返回码表示失败；失败时最多重试 2 次，
     * 之后回调失败的js方法。
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // The base handler runs first; the queue-driven handling below follows it.
        super.onAliasOperatorResult(context, jPushMessage);
        logger.d(jPushMessage.toString());
        logger.d(new Gson().toJson(jPushMessage));
        logger.d(jPushMessage.getSequence() + "返回的别名处理数据------");
        //<editor-fold desc="别名处理">
        int sequence = jPushMessage.getSequence();
        // Null when the sequence was not queued through JpushAliasManager; then the result is only
        // logged.
        AliasLogicBean val = JpushAliasManager.getInstance().getData(sequence);
        // An error code of 0 means success; any other code goes to the retry or report branch.
        if(jPushMessage != null && jPushMessage.getErrorCode()==0){
            logger.d("别名设置成功" + jPushMessage.toString());
            if (val != null) {
                // The callback is run in every open webview, not just one.
                ArrayList<IWebview> webviewList = SDK.obtainAllIWebview();
                if (webviewList != null && webviewList.size() > 0) {
                    for (IWebview webview : webviewList) {
                        // With no success function nothing is run, but the bean is still removed
                        // below.
                        if (!TextUtils.isEmpty(val.getSuccessFunction())) {
                            SettingAliasResultBean resultBean = new SettingAliasResultBean(200);
                            resultBean.setMsg("操作成功");
                            // Any type other than 1 is reported as clearAlias.
                            if (val.getType() == 1) {
                                resultBean.setOperate("setAlias");
                            } else {
                                resultBean.setOperate("clearAlias");
                            }
                            resultBean.setData(jPushMessage.getAlias());
                            String json = new Gson().toJson(resultBean);
                            // For success function onOk this builds javascript:onOk('<json>'), so
                            // the JS function receives the JSON as a single string argument.
                            String function = "javascript:" + val.getSuccessFunction() + "('" + json + "')";
                            logger.d("极光推送别名设置成功回调：" + function);
                            webview.evalJS(function);
                        }
                    }
                }
                // Removed only after the callbacks run, so a later result with the same sequence
                // finds nothing to act on.
                JpushAliasManager.getInstance().removeData(sequence);
            }
        }else{
            logger.d("别名设置错误：" + jPushMessage.toString());
            if(val != null){
                // errorIndex counts retries. On the first failure it goes from 0 to 1 and the
                // request is resent; on the second it goes from 1 to 2 and is resent again. On the
                // third failure it is 2, so the failure is reported.
                if(val.getErrorIndex() < 2){
                    val.setErrorIndex(val.getErrorIndex() + 1);
                    if(val.getType() == 1){
                        // The resend reuses the same sequence, so its result comes back to this
                        // same bean.
                        JPushInterface.setAlias(MyApplication.context, sequence, val.getAlias());
                    }else if(val.getType() == 2){
                        JPushInterface.deleteAlias(MyApplication.context, sequence);
                    }
                }else{
                    ArrayList<IWebview> webviewList = SDK.obtainAllIWebview();
                    if (webviewList != null && webviewList.size() > 0) {
                        for (IWebview webview : webviewList) {
                            if (!TextUtils.isEmpty(val.getFailFunction())) {
                                // Status 401 marks failure, while the success path uses 200.
                                SettingAliasResultBean resultBean = new SettingAliasResultBean(401);
                                // The message comes from the error code of the final failed
                                // attempt.
                                resultBean.setMsg(JpushAliasManager.JPushCodeToMessage(jPushMessage.getErrorCode()));
                                if (val.getType() == 1) {
                                    resultBean.setOperate("setAlias");
                                } else {
                                    resultBean.setOperate("clearAlias");
                                }
                                resultBean.setData(jPushMessage.getAlias());
                                String json = new Gson().toJson(resultBean);
                                String function = "javascript:" + val.getFailFunction() + "('" + json + "')";
                                logger.d("极光推送别名设置失败回调：" + function);
                                webview.evalJS(function);
                            }
                        }
                    }
                    // The bean is removed only after the last retry is reported; while retries
                    // remain it stays in the map.
                    JpushAliasManager.getInstance().removeData(sequence);
                }
            }
        }
        //</editor-fold>
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context,jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);
        System.out.println("onCommandResult");
        logger.d( "[onCommandResult] " + cmdMessage);

        // Only command 10000 with extras is handled; its token and platform number are read from
        // the extras bundle.
        if (cmdMessage != null && cmdMessage.cmd==10000 && cmdMessage.extra!= null) {
            String token=cmdMessage.extra.getString("token");
            int extraPlatform=cmdMessage.extra.getInt("platform");
            String platformStr = "unkown";
            // Platform numbers without a case, such as 7, keep the default label set above.
            switch (extraPlatform){
                case 1:
                    platformStr="小米";
                    break;
                case 2:
                    platformStr="华为";
                    break;
                case 3:
                    platformStr="魅族";
                    break;
                case 4:
                    platformStr="OPPO";
                    break;
                case 5:
                    platformStr="VIVO";
                    break;
                case 6:
                    platformStr="ASUS";
                    break;
                case 8:
                    platformStr="FCM";
                    break;
            }
            logger.d("获取到 "+platformStr+" 的token:" + token);

        }
    }

    @Override
    public void onConnected(Context context, boolean isConnected){
        super.onConnected(context,isConnected);
        logger.d("极光长连接" + isConnected);
        // This runs on every connection change, whether connected or not; start sends only beans
        // not yet marked, so requests queued before JPush connected go out here.
        JpushAliasManager.getInstance().start();
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        logger.e("[onNotifyMessageOpened] " + notificationMessage);
        // Any exception while building or starting the activity is caught and dropped, so this
        // callback never throws.
        try {
            //打开自定义的Activity
            Intent i = new Intent(context, OpenClickActivity.class);
            Bundle bundle = new Bundle();
            // The notification fields are packed into one JSON string and passed as the
            // JMessageExtra extra.
            JSONObject data = new JSONObject();
            data.put("msg_id", notificationMessage.msgId);
            data.put("rom_type", notificationMessage.platform);
            data.put("n_title", notificationMessage.notificationTitle);
            data.put("n_content", notificationMessage.notificationContent);
            data.put("n_extras", notificationMessage.notificationExtras);
            i.putExtra("JMessageExtra", data.toString());
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity;
            // CLEAR_TOP reuses an existing OpenClickActivity instance and closes activities above
            // it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        } catch (Throwable throwable) {

        }
    }
}
