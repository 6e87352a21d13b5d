/*
 * Builds a screen of test buttons that exercise app features: opening DCloudActivity, opening
 * GstarCadFilesActivity on a fixed file path, posting notifications whose taps broadcast to
 * MyReceiver, and queuing uploads through UploadHelper. onCreate sets the layout and a translucent
 * status bar. On Android O and later it also creates the "chat" channel that the notification
 * button posts to. It then wires one click listener per button. Private helpers set a JPush alias
 * with retries, drive a progress notification from a scheduled executor, and install an APK
 * through AppUtils.
 */
package com.alranex.powermobile

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.NotificationCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.FrameLayout

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback

import com.alibaba.fastjson.JSONObject
import com.gstar.android.GstarCadFilesActivity
import com.alranex.powermobile.config.MyApplication
import com.alranex.powermobile.jpush.receiver.MyReceiver
import com.alranex.powermobile.network.UploadBean
import com.alranex.powermobile.network.UploadHelper
import com.alranex.powermobile.utils.AppUtils
import com.alranex.powermobile.utils.DisplayUtils
import com.alranex.powermobile.utils.NotificationUtils
import com.alranex.powermobile.utils.SpUtils
import com.alranex.powermobile.utils.logger

import kotlinx.android.synthetic.main.activity_main.*

import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        DisplayUtils.setTranslucentStatus(this)
        // Notification channels exist only from API 26. The tv_pop2 builder uses the same "chat"
        // id, and on those versions a notification whose channel was never created is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createNotificationChannel(this, "chat", "聊天消息", NotificationManager.IMPORTANCE_HIGH)
        }
        tv_open.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    startActivity(
                        Intent(this@MainActivity, DCloudActivity::class.java)
                            .putExtra("moveTaskToBack",true)
                    )
                }
            })

        tv_pop.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var intent =
                    Intent(this@MainActivity, GstarCadFilesActivity::class.java)
                // The viewer gets an absolute path, built from the external storage root plus a
                // fixed relative path, through the "fileName" extra.
                var filePath = Environment.getExternalStorageDirectory().absolutePath+"/GstarCAD/Work/CH_GPS_Fire Pump.dwg"
                logger.e(filePath)
                intent.putExtra("fileName", filePath)
                startActivity(intent)
            }
        })
        // This intent is built once in onCreate. Every tap of tv_pop2 reuses it as the second
        // notification's content intent, so that tap delivers action "notification" with extras
        // "111111".
        val intent = Intent(this, MyReceiver::class.java)
        var bundle=Bundle()
        bundle.putString("extras", "111111")
        intent.putExtras(bundle)
        intent.action = "notification"
        val intent2 = Intent(this, MyReceiver::class.java)
        var bundle2=Bundle()
        bundle2.putString("extras", "222222")
        intent2.putExtras(bundle2)
        intent2.action = "notification"
        tv_pop2.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val manager = this@MainActivity.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                val builder = NotificationCompat.Builder(this@MainActivity, "chat")
                    .setContentTitle("我变了")
                    .setContentText("！！！！ 今天中午吃什么？  我变了")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(resources,R.mipmap.ic_launcher))
                    .setAutoCancel(true)

                // PendingIntents are matched by request code plus action and component, not by
                // extras. With request code 0 and FLAG_UPDATE_CURRENT, each tap reuses the same
                // PendingIntent and overwrites its extras with "11111110000".
                var pendingIntent = PendingIntent.getBroadcast(
                    this@MainActivity
                    , 0, Intent(this@MainActivity, MyReceiver::class.java).putExtra(
                        "extras",
                        "11111110000"
                    ).setAction("notification"), PendingIntent.FLAG_UPDATE_CURRENT
                )
                // setNumber(1) sets the count shown on the notification badge.
                val notification = builder.setContentIntent(pendingIntent).setNumber(1).build()
                // A notification is identified by its tag plus id. Posting again with the same
                // pair replaces the earlier one, so repeated taps update it rather than stack
                // copies.
                manager.notify("10000000000", 0, notification)
                // Changing contentIntent on the already built Notification affects only the next
                // notify call; the one posted above keeps pendingIntent. Its intent has the same
                // action and component as the first, so only a request code other than 0 keeps the
                // two PendingIntents apart.
                notification.contentIntent = PendingIntent.getBroadcast(
                    this@MainActivity, SpUtils.getRequestCode(
                        this@MainActivity
                    ), intent, PendingIntent.FLAG_UPDATE_CURRENT
                )
                // A different tag and id posts a second notification beside the first. Tapping it
                // broadcasts the "111111" extras.
                manager.notify("1000000000000", 1, notification)
            }
        })
        tv_pop3.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // android.R.id.content is the container that holds the activity's content view.
                // The cast throws ClassCastException if that view is not a FrameLayout.
                val view = this@MainActivity.findViewById<View>(android.R.id.content)
                val layout = view as FrameLayout
            }
        })
        tv_shake.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                try {
                    // fastjson maps each array element to an UploadBean. The result is copied into
                    // a mutable list so each element's callback can be set.
                    var list: MutableList<UploadBean> =
                        ArrayList(JSONObject.parseArray("[{\"size\":336045,\"type\":\"image/jpeg\",\"name\":\"Screenshot_20190620_112149_com.Power.PowerMobile2.jpg\",\"lastModifiedDate\":\"2019-06-20T03:21:50.000Z\",\"fullPath\":\"/storage/emulated/0/Pictures/Screenshots/Screenshot_20190620_112149_com.Power.PowerMobile2.jpg\",\"token\":\"YOUR_TOKEN\",\"KeyValue\":\"39E3740C-06E5-4579-AEFE-3BF87108D10D\",\"KeyWord\":\"PS_MobileGroups\",\"site\":\"7109\"},{\"size\":336045,\"type\":\"image/jpeg\",\"name\":\"Screenshot_20190620_112149_com.Power.PowerMobile2.jpg\",\"lastModifiedDate\":\"2019-06-20T03:21:50.000Z\",\"fullPath\":\"/storage/emulated/0/Pictures/Screenshots/Screenshot_20190620_112149_com.Power.PowerMobile2.jpg\",\"token\":\"YOUR_TOKEN\",\"KeyValue\":\"39E3740C-06E5-4579-AEFE-3BF87108D10D\",\"KeyWord\":\"PS_MobileGroups\",\"site\":\"7109\"},{\"size\":336045,\"type\":\"image/jpeg\",\"name\":\"Screenshot_20190620_112149_com.Power.PowerMobile2.jpg\",\"lastModifiedDate\":\"2019-06-20T03:21:50.000Z\",\"fullPath\":\"/storage/emulated/0/Pictures/Screenshots/Screenshot_20190620_112149_com.Power.PowerMobile2.jpg\",\"token\":\"YOUR_TOKEN\",\"KeyValue\":\"39E3740C-06E5-4579-AEFE-3BF87108D10D\",\"KeyWord\":\"PS_MobileGroups\",\"site\":\"7109\"},{\"size\":336045,\"type\":\"image/jpeg\",\"name\":\"Screenshot_20190620_112149_com.Power.PowerMobile2.jpg\",\"lastModifiedDate\":\"2019-06-20T03:21:50.000Z\",\"fullPath\":\"/storage/emulated/0/Pictures/Screenshots/Screenshot_20190620_112149_com.Power.PowerMobile2.jpg\",\"token\":\"YOUR_TOKEN\",\"KeyValue\":\"39E3740C-06E5-4579-AEFE-3BF87108D10D\",\"KeyWord\":\"PS_MobileGroups\",\"site\":\"7109\"}]",
                            UploadBean::class.java)).toMutableList()
                    // Every bean gets the same callback value before it is queued.
                    list.forEach { it.callback = "callback" }
                    // An empty list never reaches UploadHelper.
                    if (list.isNotEmpty())
                        UploadHelper.addUploadTask(this@MainActivity, list)

                } catch (e: Exception) {
                    logger.e("upload: $e")
                }
            }
        })
    }

    /**
     * resumePush runs before setAlias so the alias is set while push is active. On a nonzero
     * callback code the method calls itself again with the same alias, and keeps doing so until a
     * call reports 0.
     */
    private fun setJPushAlias(alias:String) {
        JPushInterface.resumePush(MyApplication.getContext())

        JPushInterface.setAlias(
            this,
            alias,
            TagAliasCallback { i, s, set ->
                if (i != 0) {
                    logger.e("极光推送设置回调码：$i\n $alias")
                    setJPushAlias(alias)
                }else{
                    logger.e("极光推送设置回调码：成功\n $alias")
                }
            }
        )
    }
    /**
     * 每50毫秒更新一次通知栏进度，超过100后停止
     */
    private fun getProgressBar(context: Context) {
        // The task captures progress and runs on a single thread, so updates are sequential. It
        // shows 0 through 100, which is 101 updates, the first immediately and then every 50 ms,
        // about 5 seconds in total.
        var progress = 0
        val service = Executors.newScheduledThreadPool(1)
        // TimerTask serves only as the Runnable here; the executor schedules it, not a Timer.
        service.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                NotificationUtils.showNotification(context, progress, 100)
                progress++
                if (progress > 100) {
                    // After showing 100, progress becomes 101. shutdown then cancels further
                    // periodic runs and lets the thread end.
                    service.shutdown()
                }
            }
        }, 0, 50, TimeUnit.MILLISECONDS)
    }

    private fun install(filePath: String) {
        // Installation is delegated to AppUtils with this activity as the context.
        AppUtils.installApk(this, filePath)
    }

}
