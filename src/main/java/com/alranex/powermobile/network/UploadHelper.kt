/*
 * Runs a queue of file uploads one at a time and shows their progress on a floating card laid over
 * the current activity's content view. The queue is saved through SpUtils so that it can resume
 * after the app is opened again. Both public entry points first ask for storage permission.
 * addUpload then appends new tasks, or checkUpLoad restores the saved ones, and
 * createAndStartFirst inflates the card once and starts the first upload. Each finished upload
 * runs singleComplete, which moves completePos forward, sends the result to a DCloudActivity,
 * starts the next task and posts a delayed message tagged with the new position. All of this state
 * lives in the companion object and is shared by every caller.
 */
package com.alranex.powermobile.network

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.alranex.powermobile.DCloudActivity
import com.alranex.powermobile.R
import com.alranex.powermobile.network.progressmanager.ProgressListener
import com.alranex.powermobile.network.progressmanager.ProgressManager
import com.alranex.powermobile.network.progressmanager.body.ProgressInfo
import com.alranex.powermobile.utils.DisplayUtils
import com.alranex.powermobile.utils.SpUtils
import com.alranex.powermobile.utils.logger
import com.alranex.powermobile.widget.FloatView
import com.alranex.powermobile.widget.RoundProgressBar

import okhttp3.Call

class UploadHelper {
    companion object {
        private lateinit var handler: Handler
        /**
         * Holds the whole queue, including tasks that have already finished. completePos is the
         * index of the task that is currently running.
         */
        private var taskList: MutableList<UploadBean> = mutableListOf()
        private var contentParent: FrameLayout? = null
        private var floatLayout: View? = null

        private val POSITION_INFO = "uploadCompletePos"
        private val TASK_INFO = "uploadTask"

        /**
         * Kept equal to taskList.size after every change, and used as the denominator in the
         * "n/total" progress label.
         */
        internal var taskSize = 0
        internal var completePos = 0

        /**
         * Stays true from the moment the card is created until the exit animation ends, so a
         * second card is never created.
         */
        internal var isShow = false
        internal var isEndAnim = false
        /**
         * True only between the last task finishing and the exit animation starting. During that
         * window addUpload keeps using the same card instead of creating a new one.
         */
        internal var isLastWait = false
        private var floatView: FloatView? = null
        internal var roundProgressBar: RoundProgressBar? = null
        internal var tvTitle: TextView? = null
        internal var tvSpeed: TextView? = null
        internal var tvResult: TextView? = null

        /**
         * If permission is denied, only a toast is shown and the list is dropped; nothing is
         * queued.
         */
        fun addUploadTask(activity: Activity, list: List<UploadBean>) {
            XXPermissions.with(activity).permission(Permission.Group.STORAGE)
                    .request(object : OnPermission {
                        override fun hasPermission(granted: List<String>, isAll: Boolean) {
                            addUpload(activity, list)
                        }

                        override fun noPermission(denied: List<String>, quick: Boolean) {
                            Toast.makeText(activity, "上传文件需要打开文件读取权限", Toast.LENGTH_SHORT).show()
                        }
                    })
        }

        fun checkUpLoadTask(activity: Activity) {
            XXPermissions.with(activity).permission(Permission.Group.STORAGE)
                    .request(object : OnPermission {
                        override fun hasPermission(granted: List<String>, isAll: Boolean) {
                            checkUpLoad(activity)
                        }

                        override fun noPermission(denied: List<String>, quick: Boolean) {
                            Toast.makeText(activity, "上传文件需要打开文件读取权限", Toast.LENGTH_SHORT).show()
                        }
                    })
        }

        /**
         * 添加新任务
         */
        internal fun addUpload(activity: Activity, list: List<UploadBean>) {
            // Any exception here deletes the saved queue and slides the card away if it is
            // showing.
            try {
                taskList.addAll(list)
                taskSize = taskList.size
                logger.e("addUpload: $list")
                // The whole list is stored, finished tasks included, with POSITION_INFO as the
                // offset into it.
                SpUtils.setParam(activity, TASK_INFO, taskList.toString())
                SpUtils.setParam(activity, POSITION_INFO, completePos)
                // If the card is not showing, this starts taskList[0]. If it is already showing,
                // the running chain of uploads will reach the new tasks by itself.
                createAndStartFirst(activity)

                // The card is still up but idle, so the chain has stopped. Example: 3 tasks done,
                // 2 added gives taskSize 5, so upload resumes at index 3 and the label reads 4/5.
                if (isLastWait) {
                    isLastWait = false
                    //执行第一个上传
                    execUpload(activity, taskList[taskSize - list.size], handler)
                }
            } catch (e: Exception) {
                logger.e("addUpload异常：$e")
                clearUploadSp(activity)
                checkExit(activity)
            }
        }

        /**
         * 再次打开应用检查
         */
        internal fun checkUpLoad(activity: Activity) {
            try {
                // The default "" is returned when nothing is saved, and the whole restore is then
                // skipped.
                val json = SpUtils.getParam(activity, TASK_INFO, "").toString()
                completePos = SpUtils.getParam(activity, POSITION_INFO, 0) as Int
                logger.i("checkUpLoad：json empty")
                if (json.isNotEmpty()) {
                    // Parses the string that addUpload saved and rebuilds the queue from it.
                    taskList = JSONObject.parseArray(json, UploadBean::class.java).toMutableList()
                    taskSize = taskList.size

                    logger.i("$taskSize   $completePos")
                    if (completePos >= taskSize) {
                        clearUploadSp(activity)
                        return
                    }
                    // Drops the finished entries and saves the shorter queue. Example: 5 saved
                    // with position 2 keeps the last 3, resets the position to 0 and writes both
                    // back.
                    if (completePos >= 1 && taskSize > completePos) {
                        taskList = taskList.takeLast(taskSize - completePos).toMutableList()
                        taskSize = taskList.size
                        completePos = 0

                        SpUtils.setParam(activity, TASK_INFO, taskList.toString())
                        SpUtils.setParam(activity, POSITION_INFO, 0)
                    }

                    if (taskSize > 0) {
                        createAndStartFirst(activity)
                    }
                }
            } catch (e: Exception) {
                logger.e("checkUpLoad异常：$e")
                clearUploadSp(activity)
                checkExit(activity)
            }
        }

        /**
         * 创建view并且显示
         */
        private fun createAndStartFirst(activity: Activity) {
            //当前没显示,显示并上传
            if (!isShow) {
                // Set before the view is built, so a call that re-enters cannot create a second
                // card.
                isShow = true
                //创建view
                handler = initView(activity)
                //执行第一个上传
                execUpload(activity, taskList[0], handler)
            }
        }

        /**
         * Adds float_layout at full size on top of android.R.id.content. The returned handler is
         * what later closes the card.
         */
        private fun initView(activity: Activity): Handler {
            //创建view
            contentParent = activity.window.decorView.findViewById<View>(android.R.id.content) as FrameLayout
            floatLayout = LayoutInflater.from(activity).inflate(R.layout.float_layout, null)
            floatLayout!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            contentParent!!.addView(floatLayout)

            //初始化view
            floatView = initFloatView(activity, floatLayout!!)
            //监听
            return initHandler(activity, floatView!!, contentParent!!, floatLayout!!)
        }

        private fun initFloatView(activity: Activity, floatLayout: View): FloatView? {
            val floatView = floatLayout.findViewById<FloatView>(R.id.floatView)
            // Setting a listener makes the card clickable, so taps on it are consumed by the card
            // rather than passed to the views below.
            floatView.setOnClickListener {
            }
            roundProgressBar = floatView.findViewById(R.id.roundProgressBarView)
            tvTitle = floatView.findViewById(R.id.tv_title)
            tvSpeed = floatView.findViewById(R.id.tv_speed)
            tvResult = floatView.findViewById(R.id.tv_result)

            setFloatStart(activity, floatView)
            return floatView
        }

        /**
         * Places the card at its saved offset, clamped horizontally to the screen, then slides it
         * in from the nearer side.
         */
        private fun setFloatStart(activity: Activity, floatView: FloatView) {
            //执行动画
            val screenWidth = DisplayUtils.getScreenWidth(activity)
            val viewWidth = DisplayUtils.dp2px(activity, 165f)

            // Only x is clamped; y is used exactly as stored.
            var (x, y) = SpUtils.getOffset2(activity)
            if (x < 0) {
                x = 0
            } else if (x + viewWidth > screenWidth) {
                x = screenWidth - viewWidth
            }
            logger.i("offset: $x   $y")
            DisplayUtils.setLayout(floatView, x, y)

            //动画开始的X值
            val startX = if (x.toFloat() > screenWidth.toFloat() - x.toFloat() - viewWidth)
                screenWidth.toFloat() - x.toFloat()
            else
                (-x.toFloat() - viewWidth)

            val objectAnimator = ObjectAnimator.ofFloat(floatView, "translationX", startX, floatView.translationX)
            objectAnimator.duration = 1000

            objectAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    floatView.isAnim = false
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    floatView.isAnim = true
                }
            })
            objectAnimator.start()
        }

        private fun initHandler(activity: Activity, floatView: FloatView, contentParent: FrameLayout,
                                floatLayout: View): Handler {
            // msg.what carries the completePos value from the moment singleComplete posted the
            // message.
            return Handler(Handler.Callback { msg ->
                if (completePos == msg.what) {
                    if (completePos >= taskSize) {//全部完成
                        exitAnim(activity, floatView, contentParent, floatLayout)
                    } else {
                        // Switches the card from the finished result back to the live speed for
                        // the next task.
                        tvResult!!.visibility = View.GONE
                        tvSpeed!!.visibility = View.VISIBLE
                    }
                }
                true
            })
        }

        /**
         * Slides the card off toward the nearer screen edge, then resets all shared state.
         */
        internal fun exitAnim(activity: Activity, floatView: FloatView, contentParent: FrameLayout,
                              floatLayout: View) {
            val rect = Rect()
            floatView.getGlobalVisibleRect(rect)

            val left = rect.left
            val right = rect.right
            val screenWidth = DisplayUtils.getScreenWidth(activity)
            val translationX = floatView.translationX

            // Example: screen 1080, left 100, right 595. Since 100 < 485, endX is -595, which
            // moves the card until its right edge reaches 0.
            val endX = if (left < screenWidth - right) -right.toFloat() else (screenWidth - left).toFloat()

            val objectAnimator = ObjectAnimator.ofFloat(floatView, "translationX", translationX,
                    endX + translationX)
            objectAnimator.duration = 1000

            objectAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    isShow = false
                    floatView.isAnim = false
                    isEndAnim = false
                    // Clears the in-memory queue only. Any tasks added and saved during the
                    // animation are reloaded by the checkUpLoad call below.
                    taskList.clear()
                    taskSize = 0
                    completePos = 0

                    contentParent.removeView(floatLayout)
                    roundProgressBar = null
                    tvTitle = null
                    tvSpeed = null
                    tvResult = null

                    checkUpLoad(activity)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    floatView.isAnim = true
                    isLastWait = false
                    isEndAnim = true
                    // Saved data is cleared when the animation starts, so only tasks saved after
                    // this point survive to be reloaded when it ends.
                    clearUploadSp(activity)
                }
            })
            objectAnimator.start()
            // Stores the card's visible top-left position for the next time the card is placed.
            SpUtils.setOffset(activity, rect.left, rect.top)
        }

        /**
         * Listens for progress on requests to this URL and updates the ring and speed text.
         * completePos + 1 is the running task, for example 2/5.
         */
        private fun addUploadListener(url: String) {
            ProgressManager.getInstance().addRequestListener(url, object : ProgressListener {
                override fun onProgress(progressInfo: ProgressInfo?) {
                    if (progressInfo != null) {
                        roundProgressBar!!.setProgress(progressInfo.percent,
                                "${completePos + 1}/$taskSize")
                        tvSpeed!!.text = progressInfo.speedString
                    }
                }

                override fun onError(id: Long, e: Exception?) {
                }
            })
        }

        private fun execUpload(activity: Activity, uploadBean: UploadBean, handler: Handler) {
            tvTitle!!.text = uploadBean.name
            addUploadListener(uploadBean.site)
            //开始上传
            UploadManager.upLoad(uploadBean, object : UploadManager.DataCallBack {

                override fun requestFailure(call: Call, e: Exception?) {
                    // If there is no exception, the text passed on is "null".
                    singleComplete(activity, false, handler, e.toString())
                }

                override fun requestSuccess(result: String) {
                    singleComplete(activity, true, handler, result)
                }
            })
        }

        /**
         * 单个上传完成
         */
        internal fun singleComplete(activity: Activity, isSuccess: Boolean, handler: Handler, resultJson: String) {
            var resultJson = resultJson
            completePos += 1
            // Captured now because execUpload below moves on to the next task.
            val nowPos = completePos

            tvSpeed!!.visibility = View.GONE
            tvResult!!.visibility = View.VISIBLE

            val drawable: Drawable?
            if (isSuccess) {
                tvResult!!.text = "上传完毕"
                drawable = ContextCompat.getDrawable(activity, R.drawable.icon_success) as Drawable
            } else {
                tvResult!!.text = "上传失败"
                drawable = ContextCompat.getDrawable(activity, R.drawable.icon_failure) as Drawable
                // Wraps the error text as a JSON object with an "error" string field. fastjson
                // quotes and escapes the text.
                resultJson = "{\"error\" : ${JSONObject.toJSONString(resultJson)}}"
            }

            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // here first.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tvResult!!.setCompoundDrawables(null, null, drawable, null)
            // Keeps the success or failure result visible for one second before the handler
            // decides what to show next.
            handler.sendEmptyMessageDelayed(completePos, 1000)
            if (activity is DCloudActivity) {
                // nowPos - 1 is the index of the task that just finished.
                activity.uploadCallback(taskList[nowPos - 1].callback, resultJson)
            }

            if (completePos < taskSize) {
                execUpload(activity, taskList[completePos], handler)
                // Saved after the next task starts, so a restart resumes at that task.
                SpUtils.setParam(activity, POSITION_INFO, completePos)
            } else {
                // All finished: nothing is left for checkUpLoad to resume.
                clearUploadSp(activity)
                isLastWait = true
            }
        }

        fun clearUploadSp(activity: Activity) {
            SpUtils.remove(activity, TASK_INFO)
            SpUtils.remove(activity, POSITION_INFO)
        }

        /**
         * Only acts when a card exists and is showing.
         */
        private fun checkExit(activity: Activity){
            if (isShow && contentParent != null && floatLayout != null && floatView != null) {
                exitAnim(activity, floatView!!, contentParent!!, floatLayout!!)
            }
        }
    }

}
