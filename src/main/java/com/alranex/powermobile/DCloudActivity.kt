/*
 * Hosts the web app in an activity built on SDK_WebApp and offers public methods that run native
 * features (camera capture, push alias and tag changes, launcher badges, notifications, uploads,
 * opening other apps) and answer by calling JavaScript functions named by the caller. Answers go
 * out through evalJS on the webviews from SDK.obtainAllIWebview, sometimes filtered by frame id.
 * On creation a full-screen welcome image is laid over the content view, and a Handler takes
 * message 0 to remove it and message 1 to run the upload check. openCamera must run before
 * onActivityResult, because it stores cameraFile and the callback names that the result handler
 * reads.
 */
package com.alranex.powermobile

import android.app.Activity
import android.content.Context
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.app.NotificationCompat
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.alibaba.fastjson.JSONObject
import com.gstar.android.GstarCadFilesActivity
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lzf.easyfloat.permission.rom.RomUtils
import com.alranex.powermobile.bugs.GlobalLayoutUtils
import com.alranex.powermobile.config.MyApplication
import com.alranex.powermobile.jpush.manage.AliasLogicBean
import com.alranex.powermobile.jpush.manage.JpushAliasManager
import com.alranex.powermobile.network.UploadBean
import com.alranex.powermobile.network.UploadHelper
import com.alranex.powermobile.utils.AppUtils
import com.alranex.powermobile.utils.CameraUtils
import com.alranex.powermobile.utils.DisplayUtils
import com.alranex.powermobile.utils.NotificationUtils
import com.alranex.powermobile.utils.logger

import io.dcloud.feature.internal.sdk.SDK

import java.io.File

class DCloudActivity : SDK_WebApp() {

    private val tag = "DCloudActivity--->"

    /**
     * Set by openCamera to the photo's target file; onActivityResult reads it to build the path
     * sent to the success callback.
     */
    var cameraFile: File? = null

    /**拍照code*/
    private val REQUEST_CODE_CAMERA = 1001

    private var imageView: ImageView? = null
    private var frameLayout: FrameLayout? = null
    /**
     * Ensures closeSplash removes the overlay and schedules its upload check only once.
     */
    private var splashClose: Boolean = false
    private var aliasFailure: Int = 0
    /**
     * Assigned in onCreate; closeSplash posts to it.
     */
    private lateinit var handler: Handler

    /**
     * JavaScript function names from the last openCamera call, inserted by onActivityResult into
     * "javascript:name('...')" scripts.
     */
    var mCameraSucc: String? = null
    var mCameraError: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Must run before setAnimation, which animates the imageView created here; the returned
        // content frame is kept for later removals.
        frameLayout = addImage()
        setAnimation()

        JPushInterface.resumePush(MyApplication.context);

        // Notification channels exist only from Android O, so the "chat" channel is created only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createNotificationChannel(this, "chat", "聊天消息", NotificationManager.IMPORTANCE_HIGH)
        }

        DisplayUtils.hideNavigationBar(this)
        GlobalLayoutUtils(this)
        // Message 0 closes the splash and message 1 runs the upload check; returning true marks
        // the message as handled.
        handler = Handler(Handler.Callback {
            if (it.what == 0) {

                closeSplash()
            } else if (it.what == 1) {
                UploadHelper.checkUpLoadTask(this)
            }
            true
        })
        // The first upload check runs 6000 ms after creation whatever the splash does; closeSplash
        // schedules another 5000 ms after removal, so a splash closed at 2 s gives checks at 6 s
        // and 7 s.
        handler.sendEmptyMessageDelayed(1, 6000)
        // Posts message 0 instead of calling closeSplash directly, so the removal runs on the
        // handler's thread.
        WelcomeActivity.setAnimationListener(object : WelcomeActivity.AnimationListener {
            override fun onAnimationEnd() {
                handler.sendEmptyMessage(0)
            }
        })
    }

    /**
     * Adds a full-size welcome image on top of android.R.id.content; the empty click listener
     * makes it clickable so it consumes taps meant for the views beneath.
     */
    private fun addImage(): FrameLayout {
        val decorView = window.decorView
        val frameLayout = decorView.findViewById(android.R.id.content) as FrameLayout
        imageView = ImageView(this)
        imageView?.setImageResource(R.drawable.welcome)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        imageView?.layoutParams = params
        imageView?.setOnClickListener { }
        frameLayout.addView(imageView)
        return frameLayout
    }

    /**
     * When R.anim.welcome ends, the overlay is removed and imageView nulled, so a later
     * closeSplash finds imageView null and does nothing.
     */
    private fun setAnimation() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.welcome)
        animation.isFillEnabled = true
        imageView?.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {}
            override fun onAnimationEnd(p0: Animation?) {
                frameLayout?.removeView(imageView)
                imageView = null
            }
            override fun onAnimationStart(p0: Animation?) {}
        })
    }

    /**
     * Builds a timestamped file path under the parent of the external files directory, creates the
     * folder if needed and launches an image-capture intent that writes to that file.
     */
    fun openCamera(filePath: String, mCameraSucc: String, mCameraError: String) {
        logger.d(filePath)

        this.mCameraSucc = mCameraSucc
        this.mCameraError = mCameraError

        val cacheDir = this.getExternalFilesDir(null)
        var  cacheDirStr = cacheDir.absolutePath
        // Cuts the last path segment, e.g. ".../Android/data/<pkg>/files" becomes
        // ".../Android/data/<pkg>"; onActivityResult strips the same prefix via
        // getExternalFilesDir(null).parent.
        cacheDirStr = cacheDirStr.substring(0, cacheDirStr.lastIndexOf("/"))
        logger.d(cacheDirStr)
        val filePathDir = "$cacheDirStr/apps/H5FE055B2/doc/camera/"
        val cameraDir = File(filePathDir)


        /**判断文件是否存在*/
        if (!cameraDir.exists()) {
            /**创建文件夹*/
            cameraDir.mkdirs()
        }

        // File name is the current millisecond count plus ".jpg".
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        logger.d(filePathDir + fileName)

        cameraFile = File(filePathDir + fileName)

        //7.0以上要通过FileProvider将File转化为Uri
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, this.packageName + ".fileProvider", cameraFile!!)
        } else {
            //7.0以下则直接使用Uri的fromFile方法将file转化为uri
            Uri.fromFile(File(filePathDir + fileName))
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Lets the camera app write the photo to the content URI given as EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        // Tries to pin the intent to the package from CameraUtils, falling back to
        // "com.android.camera"; the package is set only when it has a launch intent, and on any
        // exception the intent goes out unpinned.
        try {
            val cameraAppPackageName = CameraUtils.getCameraPhoneAppInfos(this)
            logger.d(cameraAppPackageName)

            val pkg = if (TextUtils.isEmpty(cameraAppPackageName)) "com.android.camera" else cameraAppPackageName
            logger.d(pkg)

            val launchIntent = packageManager.getLaunchIntentForPackage(pkg)
            if (launchIntent != null) {
                intent.setPackage(pkg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The result comes back to onActivityResult under REQUEST_CODE_CAMERA.
        startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }


    /**
     * Shortcut with no JavaScript callbacks.
     */
    fun setAlias(alias: String) {
        setAlias(alias, null, null)
    }

    fun deleteAlias() {
        deleteAlias(null, null)
    }

    /**
     * Queues a type-1 AliasLogicBean carrying the alias and callback names; the manager is started
     * only when JPush reports a live connection.
     */
    fun setAlias(alias: String, aliasSucc: String?, aliasError: String?) {

        JPushInterface.resumePush(MyApplication.context)

        val aliasLogicBean = AliasLogicBean(1)
        aliasLogicBean.alias = alias;
        aliasLogicBean.setSuccessFunction(aliasSucc);
        aliasLogicBean.setFailFunction(aliasError);
        JpushAliasManager.getInstance().setData(aliasLogicBean)
        if (JPushInterface.getConnectionState(MyApplication.context)) {
            logger.d("极光长连接连接成功")
            JpushAliasManager.getInstance().start()


        } else {
            // Stays queued: MyJPushMessageReceiver.onConnected sends it.
            logger.d("极光长连接未连接成功")
        }


    }

    /**
     * Queues a type-2 AliasLogicBean and starts the manager at once, with no connection check and
     * no resumePush.
     */
    fun deleteAlias(aliasSucc: String?, aliasError: String?) {
        logger.d("deleteAlias\t" + aliasSucc + "\t" + aliasError)
        val bean = AliasLogicBean(2)
        bean.setSuccessFunction(aliasSucc)
        bean.setFailFunction(aliasError);
        JpushAliasManager.getInstance().setData(bean)
        JpushAliasManager.getInstance().start()
    }

    /**
     * Every tag call here passes sequence 0.
     */
    fun addTags(tagSet: Set<String>) {
        JPushInterface.addTags(this, 0, tagSet)
    }

    fun setTags(tagSet: Set<String>) {
        JPushInterface.setTags(this, 0, tagSet)
    }

    fun deleteTags(tagSet: Set<String>) {
        JPushInterface.deleteTags(this, 0, tagSet)
    }

    fun deleteAllTags() {
        JPushInterface.cleanTags(this, 0)
    }

    fun hideNavigationBar() {
        DisplayUtils.hideNavigationBar(this)
    }

    fun showNavigationBar() {
        DisplayUtils.showNavigationBar(this)
    }

    fun clearNotification(notificationId: String) {
        NotificationUtils.cancel(this, notificationId)

    }

    fun clearAllNotification() {
        NotificationUtils.cancelAll(this)
    }

    /**
     * Picks a badge route by ROM check; when neither check matches, nothing happens.
     */
    fun setBadgeNum(number: Int) {
        if (RomUtils.checkIsHuaweiRom()) {
            try {
                val bundle = Bundle()
                // Sends package, launcher activity class and count to the launcher provider's
                // "change_badge" call; any failure is only logged.
                bundle.putString("package", packageName)
                val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                bundle.putString("class", launchIntent.component.className)
                bundle.putInt("badgenumber", number)
                contentResolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle)
            } catch (e: Exception) {
                logger.e("华为桌面图标", e.message)
            }

        } else if (RomUtils.checkIsMiuiRom()) {
            // This route carries the count on a posted notification, created on a "default"
            // channel on Android O and later.
            val manager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel("default",
                        "默认通知", NotificationManager.IMPORTANCE_HIGH)
                manager.createNotificationChannel(channel)
            }
            val intent = Intent()
            val builder = NotificationCompat.Builder(this, "default")
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
                    .setContentTitle("这个是标题").setContentText("这个是内容")
                    .setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
            val notification = builder.build()
            try {
                // Reads the "extraNotification" field and calls its setMessageCount(int) by
                // reflection; if either lookup fails, the exception is logged and no notification
                // is posted.
                val field = notification.javaClass.getDeclaredField("extraNotification")
                val extraNotification = field.get(notification)
                val method = extraNotification.javaClass.getDeclaredMethod("setMessageCount", Int::class.javaPrimitiveType)
                method.invoke(extraNotification, number)
                // Fixed id 66, so each call replaces the previous badge notification instead of
                // adding one.
                manager.notify(66, notification)
            } catch (e: Exception) {
                logger.e("小米桌面图标", e.message)
            }
        }
    }


    /**
     * Does nothing once the splash is closed or the overlay is already gone; otherwise removes it
     * and schedules an upload check 5000 ms later.
     */
    fun closeSplash() {
        if (!splashClose && imageView != null) {
            frameLayout?.removeView(imageView)
            splashClose = true

            handler.sendEmptyMessageDelayed(1, 5000)
        }

    }

    fun openCadDrawing(filePath: String) {
        logger.e("filePath: $filePath")
        // The file path goes to GstarCadFilesActivity under the extra "fileName".
        startActivity(Intent(this, GstarCadFilesActivity::class.java).putExtra("fileName", filePath))
    }

    /**
     * Clears the upload preferences, then removes the push alias with empty strings as callback
     * names.
     */
    fun logOut() {
        logger.i("logOut")
        UploadHelper.clearUploadSp(this)
        deleteAlias("", "")
    }

    /**
     * Parses a JSON array into UploadBean objects, sets the given callback name on each and queues
     * them only when the list is not empty; e.g. a two-element array queues two beans sharing one
     * callback, and parse errors are caught and logged.
     */
    fun imagePickerWithAlbumCapure(json: String, callback: String) {
        try {
            logger.e("网页调用upload：$json \n $callback")
            val uploadBeans = ArrayList(JSONObject.parseArray(json, UploadBean::class.java)).toMutableList()
            uploadBeans.forEach {
                it.callback = callback
            }
            if (uploadBeans.isNotEmpty()) {
                UploadHelper.addUploadTask(this, uploadBeans)
            }

        } catch (e: Exception) {
            logger.e("upload: $e")
        }
    }

    fun installApk(filePath: String) {
        AppUtils.installApk(this, filePath)
    }


    /**
     * Only webviews whose frame id contains "mainAPP" get the call; toJSONString turns resultJson
     * into a quoted, escaped string literal, so {"a":1} arrives as callback("{\"a\":1}").
     */
    fun uploadCallback(callback: String, resultJson: String) {
        val iWebs = SDK.obtainAllIWebview()
        logger.i("iWebs.size：  ${iWebs.size}")
        if (iWebs.isNotEmpty()) {
            iWebs.forEach {
                val obtainFrameId = it.obtainFrameId()
                if (obtainFrameId.contains("mainAPP")) {
                    logger.e("have mainAPP")
                    it.evalJS("$callback(${JSONObject.toJSONString(resultJson)})") {
                        logger.i("ReceiveJSValueCallback: $it")
                        null
                    }
                }
            }
        }
    }

    /**
     * Both outcomes go to permissionCallback, as "true" when granted and "false" when denied.
     */
    fun requestCameraPermission(callback: String) {
        logger.e("requestCameraPermission: $callback")
        XXPermissions.with(this)
                .permission(Permission.CAMERA)
                .request(object : OnPermission {
                    override fun noPermission(denied: MutableList<String>?, quick: Boolean) {
                        permissionCallback(callback, "false")
                    }

                    override fun hasPermission(granted: MutableList<String>?, all: Boolean) {
                        permissionCallback(callback, "true")
                    }
                })
    }

    /**
     * Only frames whose id contains "barcode_scan.html" are called, with the result in single
     * quotes, e.g. cb('true').
     */
    fun permissionCallback(callback: String, result: String) {
        val iWebs = SDK.obtainAllIWebview()
        if (iWebs.isNotEmpty()) {
            iWebs.forEach {
                val obtainFrameId = it.obtainFrameId()
                if (obtainFrameId.contains("barcode_scan.html")) {
                    it.evalJS("javascript:$callback('$result')")
                }
            }
        }
    }

    @JvmOverloads
    fun openOtherApp(packageName: String, className: String? = null, extras: String? = null) {

        try {
            // checkPackageInfo has already shown a toast when the package is missing, so this just
            // returns.
            if (!checkPackageInfo(packageName)) return

            if (className == null) {
                startActivity(getPackageManager().getLaunchIntentForPackage(packageName))
            } else {
                // With a class name the activity is started explicitly, and extras is passed as
                // the string extra "extras" ("" when null).
                startActivity(Intent().setClassName(packageName, className).putExtra("extras", extras ?: ""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            toast("打开应用失败：$packageName")
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; that case
     * shows a toast and returns false.
     */
    private fun checkPackageInfo(packageName: String): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            toast("应用不存在：$packageName")
        }

        return packageInfo != null
    }

    private fun toast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * A successful capture sends the shortened path to mCameraSucc in every webview; any other
     * result for the camera request code sends a cancel message to mCameraError.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CODE_CAMERA)) {
            logger.d("拍照成功")
            try {
                var path = cameraFile!!.path
                // Swaps the absolute prefix for "_doc", e.g.
                // ".../Android/data/<pkg>/apps/H5FE055B2/doc/camera/1.jpg" becomes
                // "_doc/camera/1.jpg".
                path = path.replace(getExternalFilesDir(null).parent + "/apps/H5FE055B2/doc", "_doc");
                logger.d("拍照成功" + path)
                val iWebs = SDK.obtainAllIWebview()

                if (iWebs != null && iWebs.size > 0) {

                    iWebs.forEach {
                        val webJs = "javascript:" + mCameraSucc + "('" + path + "')"
                        logger.d("拍照成功回调：" + webJs)
                        it.evalJS(webJs)
                    }
                }
            }catch (e: Exception) {
                // Any exception while building or sending the path is passed as text to
                // mCameraError in every webview.
                val iWebs = SDK.obtainAllIWebview()
                if (iWebs != null && iWebs.size > 0) {

                    iWebs.forEach {
                        val webJs = "javascript:" + mCameraError + "('" + e.toString() + "')"
                        logger.d("拍照失败回调：" + webJs)
                        it.evalJS(webJs)
                    }
                }
            }


        } else if (requestCode == REQUEST_CODE_CAMERA) {
            SDK.obtainAllIWebview().forEach { it.evalJS("javascript:$mCameraError('拍照取消')") }
        }
    }


}
