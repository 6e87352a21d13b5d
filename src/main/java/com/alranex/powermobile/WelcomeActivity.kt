/*
 * Shows a splash image with the welcome animation and starts DCloudActivity as the animation
 * begins. When the animation ends, it notifies a listener held in the companion object and closes
 * with a fade. Lifecycle, key, menu, result and configuration callbacks go to an optional
 * EntryProxy, each guarded against null. Text size is pinned to the default font scale by
 * resetting the configuration whenever resources are read.
 */
package com.alranex.powermobile

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import io.dcloud.EntryProxy
import io.dcloud.common.DHInterface.ISysEventListener
import io.dcloud.common.util.BaseInfo

class WelcomeActivity : Activity() {

    companion object {

        /**
         * This is static, so it outlives any one instance. setAnimationListener must run before
         * the animation ends, because reading an unset lateinit throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var listener: AnimationListener

        /**
         * 设置Animation动画时间的监听器
         */
        fun setAnimationListener(animationListener: AnimationListener) {
            listener = animationListener
        }
    }

    private var mEntryProxy: EntryProxy? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        // On API 21 and up the layout extends under a transparent status bar, so the image can
        // fill the whole screen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        } 

        val animation = AnimationUtils.loadAnimation(this, R.anim.welcome)
        // fillAfter keeps the image on the animation's last frame until finish runs.
        animation.isFillEnabled = true
        animation.fillAfter = true
        val imageView = findViewById<ImageView>(R.id.iv_welcome)
        imageView.animation = animation

        animation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationRepeat(animation: Animation?) {

            }

            // The listener runs first, then finish, so the callback runs while this activity is
            // still open.
            override fun onAnimationEnd(animation: Animation?) {
                listener.onAnimationEnd()
                finish()
            }

            // DCloudActivity is launched as soon as the animation starts, in a new task and with
            // the moveToBack extra set to true.
            override fun onAnimationStart(animation: Animation?) {
                // 启动DCloudActivity
                startActivity(
                    Intent(this@WelcomeActivity, DCloudActivity::class.java).putExtra(
                        "moveToBack",
                        true
                    ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        })

    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the fade pair replaces the default close transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // A false result, including when there is no proxy, keeps the options menu from showing.
        return mEntryProxy?.onActivityExecute(
            this, ISysEventListener.SysEventType.onCreateOptionMenu, menu
        ) == true
    }

    override fun onPause() {
        super.onPause()
        mEntryProxy?.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Copies the window's status bar color into BaseInfo only while it equals -111111.
            // After that, later resumes leave it unchanged.
            if(BaseInfo.mDeStatusBarBackground == -111111) {
                BaseInfo.mDeStatusBarBackground = window.statusBarColor
            } 
        } 
        mEntryProxy?.onResume(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mEntryProxy?.onStop(this)
    }

    override fun onBackPressed() {
        // The proxy sees Back as an onKeyUp event first. If it doesn't consume it, the proxy is
        // destroyed, and only then does default Back handling run.
        if(!(mEntryProxy != null && mEntryProxy!!.onActivityExecute(
                this,
                ISysEventListener.SysEventType.onKeyUp,
                arrayOf<Any>(KeyEvent.KEYCODE_BACK)
            ))
        ) {
            if(mEntryProxy != null) {
                mEntryProxy!!.destroy(this)
                super.onBackPressed()
            } 
        } 
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val handled = mEntryProxy?.onActivityExecute(
            this,
            ISysEventListener.SysEventType.onKeyDown,
            arrayOf<Any>(keyCode, event)
        ) == true
        // A true answer from the proxy wins; otherwise the platform default decides. onKeyUp and
        // onKeyLongPress follow the same pattern.
        return if(!handled) {
            super.onKeyDown(keyCode, event)
        } else {
            handled
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        val handled = mEntryProxy?.onActivityExecute(
            this,
            ISysEventListener.SysEventType.onKeyUp,
            arrayOf<Any>(keyCode, event)
        ) == true
        return if(!handled) {
            super.onKeyUp(keyCode, event)
        } else {
            handled
        }
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        val handled = mEntryProxy?.onActivityExecute(
            this,
            ISysEventListener.SysEventType.onKeyLongPress,
            arrayOf<Any>(keyCode, event)
        ) == true
        return if(!handled) {
            super.onKeyLongPress(keyCode, event)
        } else {
            handled
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Calling getResources here resets a non-default font scale before the orientation is
        // read.
        if(newConfig.fontScale != 1f) //非默认值
        {
            getResources()
        }
        // Any exception from the proxy or from super is printed and swallowed.
        try {
            val mCurrentOrientation = getResources().configuration.orientation
            if(mEntryProxy != null) mEntryProxy!!.onConfigurationChanged(
                this,
                mCurrentOrientation
            )
            super.onConfigurationChanged(newConfig)
        } catch(e: Exception) {
            e.printStackTrace()
        } 
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        // For example, a system font scale of 1.3 is replaced by a default Configuration whose
        // fontScale is 1, so text keeps its designed size.
        if(res.configuration.fontScale != 1f) //非默认值
        {
            val newConfig = Configuration()
            newConfig.setToDefaults() //设置默认值
            res.updateConfiguration(newConfig, res.displayMetrics)
        } 
        return res
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(mEntryProxy != null) {
            // Results go only to the proxy; super.onActivityResult is not called.
            mEntryProxy!!.onActivityExecute(
                this, ISysEventListener.SysEventType.onActivityResult,
                arrayOf<Any?>(requestCode, resultCode, data)
            )
        } 
    }

    /**
     * 设置Animation动画时间的监听器
     */
    interface AnimationListener {

        fun onAnimationEnd()
    }


}
