/*
 * Overlays a floating progress panel on this screen, slides it in from off-screen, and drives
 * repeated progress rounds from a worker thread. onCreate places the panel at the offset stored by
 * SpUtils, starts the worker, then builds the handler and the entry animation. At the end of each
 * round the worker posts to the UI thread, which advances the round number, swaps the speed and
 * result labels, and queues a delayed message that swaps them back. On round 3 the panel slides
 * off the nearer edge, its position is saved for the next launch, and the worker is interrupted.
 */
package com.alranex.powermobile

import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.alranex.powermobile.utils.DisplayUtils
import com.alranex.powermobile.utils.SpUtils
import com.alranex.powermobile.utils.logger
import com.alranex.powermobile.widget.FloatView
import com.alranex.powermobile.widget.RoundProgressBar

class TestFloatActivity : Activity() {

    private lateinit var roundProgressBar: RoundProgressBar
    /**
     * Only the worker thread writes this; it steps from 1 to 100, then resets to 0 for the next
     * round.
     */
    private var mCurrentProgress = 0
    private val mTotalProgress = 100  //总进度
    private lateinit var tvTitle: TextView
    private lateinit var thread: Thread
    /**
     * Current round, starting at 1. It is shown as pos/7 on the bar and sent as the message what.
     * Only the UI thread increments it.
     */
    var pos = 1
    private var progressStr: String = "1/7"

    private lateinit var floatView: FloatView
    private lateinit var tvSpeed: TextView
    lateinit var tvResult: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_float)

        DisplayUtils.setTranslucentStatus(this)

        val floatLayout = LayoutInflater.from(this).inflate(R.layout.float_layout, null)
        val contentParent = window.decorView.findViewById<View>(android.R.id.content) as FrameLayout
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        floatLayout.layoutParams = layoutParams
        // Adding the panel with MATCH_PARENT to android.R.id.content layers it over the activity's
        // own layout without replacing it.
        contentParent.addView(floatLayout)

        floatView = floatLayout.findViewById(R.id.floatView)

        floatView.setOnClickListener {

        }

        // Holds the saved left and top in pixels, which round 3 writes from the panel's on-screen
        // rect.
        val offset = SpUtils.getOffset(this)
        logger.e("offset: ${offset[0]}   ${offset[1]}")
        DisplayUtils.setLayout(floatView, offset[0], offset[1])

        roundProgressBar = floatView.findViewById(R.id.roundProgressBarView)
        tvTitle = floatView.findViewById(R.id.tv_title)
        tvSpeed = floatView.findViewById(R.id.tv_speed)
        tvResult = floatView.findViewById(R.id.tv_result)
        thread = Thread(ProgressRunnable())
        thread.start()

        // Restores the speed label only if pos still equals the message's what, so a message from
        // an earlier round is ignored.
        handler = Handler(Handler.Callback {

            if (pos == it.what) {
                tvResult.visibility = View.GONE
                tvSpeed.visibility = View.VISIBLE
            }

            true
        })

        // The view is 165dp wide; rightSpace is the space to its right. If the left margin is
        // larger, the view enters from just past the right edge, otherwise from just past the left
        // edge. With screen 1080, offset 800 and width 495, rightSpace is -215, so it starts at
        // translationX 280.
        val floatWidth = DisplayUtils.dp2px(this, 165f)
        val rightSpace = DisplayUtils.getScreenWidth(this) - offset[0] - floatWidth
        val curTranslationX = floatView.translationX
        logger.e("-----curTranslationX: ${curTranslationX}")
        if (offset[0] > rightSpace) {

            val objectAnimator = ObjectAnimator.ofFloat(
                floatView, "translationX", (DisplayUtils.getScreenWidth(this).minus(offset[0])).toFloat(), curTranslationX
            )
            logger.e(-(offset[0] + floatWidth).toFloat())
            logger.e(curTranslationX)
            objectAnimator.duration = 3 * 1000L
            objectAnimator.start()
        } else {
            // With offset 100 and width 495, the start is -595, so the panel spans -495..0 before
            // it slides back to its laid-out place.
            val objectAnimator = ObjectAnimator.ofFloat(
                floatView, "translationX", -(offset[0] + floatWidth).toFloat(), curTranslationX
            )
            logger.e(-(offset[0] + floatWidth).toFloat())
            logger.e(curTranslationX)
            objectAnimator.duration = 3 * 1000L
            objectAnimator.start()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the worker so it stops updating views once the screen closes.
        thread.interrupt()
    }

    var handler: Handler? = null

    inner class ProgressRunnable : Runnable {

        override fun run() {
            // One step per 60 ms sleep makes a 100-step round take about 6 seconds. The condition
            // stays true after each reset, so the loop ends only on an interrupt.
            while (mCurrentProgress < mTotalProgress) {
                try {
                    mCurrentProgress = mCurrentProgress + 1
                    roundProgressBar.setProgress(mCurrentProgress, pos.toString() + "/7")
                    // 当进度到到达100时
                    if (mCurrentProgress >= mTotalProgress) {
                        mCurrentProgress = 0

                        // The label swaps, pos and the round-3 exit run on the UI thread while
                        // this loop goes straight on with the next round.
                        runOnUiThread {
                            pos++
                            tvSpeed.visibility = View.GONE
                            tvResult.visibility = View.VISIBLE
                            // The 1500 ms delay keeps the result label up before the handler
                            // brings back the speed label. handler?. drops the message while
                            // handler is still null.
                            handler?.sendEmptyMessageDelayed(pos, 1500)
                            val rect = Rect()
                            // Screen-pixel rect read before any exit animation, so it gives the
                            // panel's resting place.
                            floatView.getGlobalVisibleRect(rect)
                            logger.e("${rect.left} -- ${rect.top} -- ${rect.right} -- ${rect.bottom}\n ${rect.centerX()} -- ${rect.centerY()}")
                            if (pos == 3) {
                                floatView.isAnim = true
                                val screenWidth = DisplayUtils.getScreenWidth(this@TestFloatActivity)

                                val curTranslationX = floatView.translationX
                                logger.e("-----curTranslationX: ${curTranslationX}")
                                // Moves toward the nearer edge. With screen 1080 and rect
                                // 100..595, the left gap of 100 is under the right gap of 485, so
                                // the shift is -595 and the right edge lands at 0. Otherwise the
                                // shift is screenWidth - left, which puts the left edge at the
                                // screen width.
                                val toTranslationX = if (rect.left < (screenWidth - rect.right)) {
                                    (-rect.right).toFloat()
                                } else {
                                    (screenWidth - rect.left).toFloat()
                                }
                                val objectAnimator = ObjectAnimator.ofFloat(
                                    floatView, "translationX", curTranslationX, curTranslationX + toTranslationX
                                )
                                objectAnimator.duration = 3000
                                objectAnimator.start()

                                // Saves the left and top from before the animation; onCreate reads
                                // them back through SpUtils.getOffset.
                                SpUtils.setOffset(this@TestFloatActivity, rect.left, rect.top)
                                logger.e("offset: ${rect.left}   ${floatView.top}")

                                // Sets the worker's interrupt flag, so its sleep throws
                                // InterruptedException, at once or on its next call.
                                thread.interrupt()

                            }
                        }

                    }
                    // 休眠60毫秒
                    Thread.sleep(60)
                } catch (e: InterruptedException) {
                    // thread.interrupt() ends the loop, after round 3 or when the screen closes.
                    break
                } catch (e: Exception) {
                    // Any other exception is logged and the loop keeps running.
                    e.printStackTrace()
                    logger.e(e.toString())
                }
            }
        }
    }


}
