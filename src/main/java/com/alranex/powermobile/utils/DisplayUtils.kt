/*
 * Helpers that read display metrics and change the window's system bars. hideNavigationBar and
 * showNavigationBar set and clear the same two flags and keep every other visibility flag as it
 * was.
 */
package com.alranex.powermobile.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class DisplayUtils {

    companion object {
        private const val NAVIGATION_FLAGS = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        fun getScreenWidth(context: Context): Int {
            return context.resources.displayMetrics.widthPixels
        }

        /**
         * Adding 0.5 before truncating rounds to the nearest pixel for positive input: 10dp at
         * density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
         */
        fun dp2px(context: Context, dpValue: Float): Int {
            return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
        }

        /**
         * The status bar lets the window's background show through; the content stays below it.
         */
        fun setTranslucentStatus(activity: Activity) {
            activity.window.statusBarColor = Color.TRANSPARENT
        }

        fun hideNavigationBar(activity: Activity) {
            val decorView = activity.window.decorView
            // Sticky immersive mode lets a swipe show the bar for a while without clearing the
            // hide flag.
            decorView.systemUiVisibility = decorView.systemUiVisibility or NAVIGATION_FLAGS
        }

        fun showNavigationBar(activity: Activity) {
            val decorView = activity.window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility and NAVIGATION_FLAGS.inv()
        }

        /**
         * 设置控件位置。
         */
        fun setLayout(view: View, x: Int, y: Int) {
            // Width and height are carried over from the view's current params, so the view must
            // already have params.
            val layoutParams: ViewGroup.MarginLayoutParams = ViewGroup.MarginLayoutParams(view.layoutParams)
            // Left and top margins become x and y. Right and bottom margins become zero.
            layoutParams.setMargins(x, y, 0, 0)
            val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(layoutParams)
            view.layoutParams = params
        }
    }
}
