/*
 * Builds, shows and cancels system notifications, and passes tapped-notification payloads to the
 * web layer. Both builders post to the channel id "chat", so on Android O and later
 * createNotificationChannel must have created that channel first. sendNotification turns a push
 * bundle and its JSON extras into a notification. Tapping it sends a broadcast to MyReceiver
 * carrying those extras and the intentAction action. Each notification is tagged with the extras'
 * groupId, so a new push for the same group replaces the old one, and cancel removes it by that
 * tag. tellWeb hands the extras string to the page's openMessage function.
 */
package com.alranex.powermobile.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Context.NOTIFICATION_SERVICE
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.NotificationCompat

import com.alranex.powermobile.R
import com.alranex.powermobile.SDK_WebApp
import com.alranex.powermobile.jpush.receiver.MyReceiver

import io.dcloud.feature.internal.sdk.SDK

import org.json.JSONObject

class NotificationUtils {

    companion object {
        /**
         * This action is set on every notification's tap broadcast to MyReceiver.
         */
        const val intentAction = "notification"
        private const val chatId = 0
        fun createNotificationChannel(
            context: Context,
            channelId: String,
            channelName: String,
            importance: Int
        ) {
            // NotificationChannel exists only from API 26. Creating a channel again with an
            // existing id does not change its importance.
            val channel = NotificationChannel(channelId, channelName, importance)
            channel.canShowBadge()
            val notificationManager: NotificationManager =
                context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        /**
         * 显示通知
         * @param progress 进度
         * @param maxProgress 进度条最大总量
         */
        fun showNotification(context: Context, progress: Int, maxProgress: Int) {
            // Every call posts under tag "11" with id 0, so each update replaces the last one
            // instead of stacking. For example, progress 40 with max 100 shows "40 %" and a bar at
            // 40 percent.
            val notification = NotificationCompat.Builder(context, "chat")
                .setContentTitle("我是title")
                .setContentText("$progress %") //注意这个正文 可以用百分比
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOnlyAlertOnce(true) //反复刷新不会叫
                .setDefaults(NotificationCompat.FLAG_ONLY_ALERT_ONCE)
                .setProgress(maxProgress, progress, false)
                .setAutoCancel(true) //加了这个才能自动删除！！！
                .build()
            val manager =
                context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.notify("11", 0, notification)
        }

        fun sendNotification(
            context: Context,
            bundle: Bundle,
            resource: Bitmap,
            extras: String?
        ) {
            // extras must be a JSON object that has a groupId key. If extras is null or invalid,
            // or the key is missing, a JSONException reaches the caller.
            var groupId = JSONObject(extras).get("groupId").toString()
            // SpUtils gives each notification a new request code, so each tap PendingIntent is
            // distinct. Without it, FLAG_UPDATE_CURRENT would overwrite the extras of tap intents
            // already posted, because extras do not count when intents are compared.
            val builder = NotificationCompat.Builder(context, "chat")
                .setContentTitle(bundle.getString("cn.jpush.android.TITLE"))
                .setContentText(bundle.getString("cn.jpush.android.MESSAGE"))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(resource)
                .setAutoCancel(true) //加了这个才能自动删除！！！
                .setContentIntent(
                    PendingIntent.getBroadcast(
                        context,
                        SpUtils.getRequestCode(context), // requestCode
                        Intent(context, MyReceiver::class.java)
                            .putExtra("extras", extras)
                            .setAction(intentAction),// 自定义action
                        FLAG_UPDATE_CURRENT
                    )
                )
                .build()


            val manager =
                context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // The tag is groupId and the id is 0. cancel(context, groupId) uses the same pair to
            // remove this notification.
            manager.notify(groupId, 0, builder)

        }

        fun cancelAll(context: Context) {
            val manager =
                context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // This removes every notification the app has posted, including the progress
            // notification.
            manager.cancelAll()
        }

        fun cancel(context: Context, notificationId: String) {
            val manager =
                context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(notificationId, 0)
        }

        /**
         * JvmStatic lets Java code call tellWeb as a static method.
         */
        @JvmStatic
        fun tellWeb(extras: String?) {
            if (extras != null) {
                logger.e("tellWeb:  $extras")

                // If the SDK is not initialized yet, the payload is only logged and then dropped.
                if (SDK_WebApp.isInitialization) {
                    val iWebviews = SDK.obtainAllIWebview()
                    if (iWebviews.isNotEmpty()) {
                        for (iWebview in iWebviews) {
                            val frameId = iWebview.obtainFrameId()
                            // Only web views whose frame id contains "mainAPP" receive the call.
                            // Any number of them can match, and each gets the same payload.
                            if (frameId.contains("mainAPP")) {
                                // quoted as a JS string literal so the payload cannot break out of the call
                                iWebview.evalJS("javascript:openMessage(${JSONObject.quote(extras)})")
                            }
                        }
                    }
                }
            } else {
                logger.e("tellWeb: extras 为 null")
            }
        }
    }
}
