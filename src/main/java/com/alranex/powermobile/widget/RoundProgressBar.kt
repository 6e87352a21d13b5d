/*
 * Draws a pill-shaped gauge: an outlined, filled rounded bar whose right end holds a small filled
 * circle ringed by a progress arc, with a text label centred in that circle. Colours, circle
 * radius and stroke widths start from resource and dp defaults, and the two-argument constructor
 * may override them from XML attributes. initVariable then copies those values into the paints, so
 * it must run after any attribute is read. onMeasure fixes mWidth and mHeight, which onDraw uses
 * to place every shape. The setProgress overloads store the new value, and optionally new text,
 * and ask for a redraw.
 */
package com.alranex.powermobile.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import com.alranex.powermobile.R
import com.alranex.powermobile.utils.DisplayUtils
import com.alranex.powermobile.utils.logger

class RoundProgressBar: View {
    // 小圆形的参数
    private var circlePaint:Paint=Paint()
    /**
     * These initialisers call context and dp2px; they run after the View super constructor, so the
     * context is already set.
     */
    private var circleColor: Int = ContextCompat.getColor(context, R.color.smallCircle)
    private var circleX: Float = 0f
    private var circleY: Float = 0f
    private var circleRadius: Float = dp2px(20F)

    // 用进度条包裹圆形的外圆的参数
    private var progressPaint: Paint=Paint()
    private var progressColor: Int = ContextCompat.getColor(context, R.color.themeColor)
    /**
     * 21dp is the default 20dp circle radius plus half of the 2dp stroke, the same relation the
     * attribute constructor computes.
     */
    private var progressRadius: Float = dp2px(21F)
    private var progressWidth: Float = dp2px(2F)
    private var mProgress: Int=0
    /**
     * Progress is read as a share of this total, so a value of 100 maps to a full 360-degree ring.
     */
    private val mTotalProgress: Int = 100
    private var progressBgPaint:Paint=Paint()
    private var progressBgColor: Int = ContextCompat.getColor(context, R.color.progressBgColor)
    private var resultPaint: Paint? = null
    private var speedPaint: Paint? = null

    // 柱体的参数
    private var mainPaint:Paint=Paint()
    private var mainColor: Int = ContextCompat.getColor(context, R.color.mainBackground)

    // 外形的参数
    private var outlinePaint:Paint=Paint()
    private var outlineColor: Int = ContextCompat.getColor(context, R.color.smallCircle)
    private var outlineWidth: Float = dp2px(1F)
    private var mWidth = dp2px(150F).toInt()
    private var mHeight = dp2px(70F).toInt()

    // 进程百分比道文字
    private var progressTextPaint:Paint=Paint()
    private var progressStr: String = ""
    private var mTxtWidth: Float = 0f
    private var mTxtHeight: Float = 0f

    // 进度条文字
    private var titlePaint:Paint=Paint()
    private var titleColor: Int = ContextCompat.getColor(context, R.color.titleColor)
    private var titleStr: String = ""

    // 绘制图片的画笔
    private var bitmapPaint:Paint=Paint()


    constructor(context: Context) : super(context) {
        initVariable()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        context.theme.obtainStyledAttributes(attrs, R.styleable.TasksCompletedView, 0, 0).apply {
            circleColor = getColor(R.styleable.TasksCompletedView_circleColor, circleColor)
            circleRadius = getDimension(R.styleable.TasksCompletedView_circleRadius, circleRadius)
            progressWidth = getDimension(R.styleable.TasksCompletedView_progressWidth, progressWidth)
            progressColor = getColor(R.styleable.TasksCompletedView_progressColor, progressColor)
            progressBgColor = getColor(R.styleable.TasksCompletedView_progressBgColor, progressBgColor)
            // Centring the ring's stroke half a stroke outside the circle makes the ring's inner
            // edge sit on the circle's edge; for example, a 40px radius and a 4px width give 42px.
            progressRadius = circleRadius + progressWidth / 2
            mainColor = getColor(R.styleable.TasksCompletedView_mainColor, mainColor)
            outlineColor = getColor(R.styleable.TasksCompletedView_outlineColor, outlineColor)
            outlineWidth = getDimension(R.styleable.TasksCompletedView_outlineWidth, outlineWidth)
            recycle()
        }
        initVariable()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The size worked out from the 150×70dp default replaces the one super.onMeasure set, and
        // onDraw draws into it.
        mWidth = getMySize(widthMeasureSpec, dp2px(150F).toInt())
        mHeight = getMySize(heightMeasureSpec, dp2px(70F).toInt())
        setMeasuredDimension(mWidth, mHeight)
        logger.i("onMeasure：${mWidth}   --  ${mHeight}")
    }

    /**
     * 得到设定宽高
     */
    private fun getMySize(measureSpec: Int, defaultSize: Int): Int {
        // EXACTLY takes the parent's size, AT_MOST caps the default at that size, and UNSPECIFIED
        // keeps the default; for example, a 300px default under AT_MOST 250 gives 250.
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        var mySize = defaultSize
        when (mode) {
            MeasureSpec.EXACTLY -> {
                mySize = size
            }
            MeasureSpec.AT_MOST -> {
                mySize = Math.min(defaultSize, size)
            }
            MeasureSpec.UNSPECIFIED -> {
            }
        }
        return mySize
    }

    /***
     * 初始化参数
     */
    private fun initVariable() {
        // Each paint takes its colour and width from the fields at this moment, so later changes
        // to those fields reach the paints only if this runs again.
        circlePaint.also {
            it.isAntiAlias = true
            it.color = circleColor
            it.style = Paint.Style.FILL
            it.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        }
        progressBgPaint.also {
            it.isAntiAlias = true
            it.color = progressBgColor
            it.style = Paint.Style.STROKE
            it.strokeWidth = progressWidth // 圆环的宽度
        }
        progressPaint.also {
            it.isAntiAlias = true
            it.color = progressColor
            it.style = Paint.Style.STROKE
            it.strokeWidth = progressWidth // 圆环的宽度
        }
        mainPaint.also {
            it.isAntiAlias = true
            it.style = Paint.Style.FILL_AND_STROKE
            it.color = progressColor
            it.strokeJoin = Paint.Join.ROUND
            // Both color assignments run, and the later one wins, so the bar fills with mainColor.
            it.color = mainColor
        }
        outlinePaint.also {
            it.isAntiAlias = true
            it.style = Paint.Style.STROKE
            it.strokeWidth = outlineWidth
            it.color = outlineColor
        }
        progressTextPaint.also {
            it.isAntiAlias = true
            it.style = Paint.Style.FILL
            it.color = progressColor
            // The text size scales with the circle, at 70% of its radius, so the label grows and
            // shrinks with it.
            it.textSize = circleRadius * 0.7F
            it.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            val fontMetrics = it.fontMetrics
            mTxtHeight = Math.ceil(fontMetrics.descent.minus(fontMetrics.ascent).toDouble()).toFloat()
        }
        titlePaint.also {
            it.isAntiAlias = true
            it.style = Paint.Style.FILL
            it.color = titleColor
            it.textSize = dp2px(13F)
            it.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            val fontMetrics = it.fontMetrics
            // This assignment replaces the height computed for the progress text, so mTxtHeight
            // holds the title paint's line height when onDraw reads it.
            mTxtHeight = Math.ceil(fontMetrics.descent.minus(fontMetrics.ascent).toDouble()).toFloat()
        }
        bitmapPaint.also {
            it.isAntiAlias = true
        }
    }

    override fun onDraw(canvas: Canvas) {
        // 外形为圆角矩形
        circleY = mHeight * 0.5F
        circleX = mWidth - circleY
        // The rectangle is inset by half the stroke width because a stroke straddles its path,
        // which keeps the outline inside the view's bounds.
        val outLineAreaRectF = RectF(
                outlineWidth * 0.5F,
                outlineWidth * 0.5F,
                mWidth - outlineWidth * 0.5F,
                mHeight - outlineWidth * 0.5F)

        canvas.drawRoundRect(outLineAreaRectF, circleY, circleY, outlinePaint)

        // 柱形
        val mainAreaRectF = RectF(
                outlineWidth ,
                outlineWidth ,
                mWidth - outlineWidth ,
                mHeight - outlineWidth )

        // The fill is inset by the whole outline width, and its corner radius shrinks by the same
        // amount, so its curve follows the inner side of the outline.
        canvas.drawRoundRect(mainAreaRectF, circleY-outlineWidth , circleY-outlineWidth , mainPaint)
        // 小圆
        canvas.drawCircle(circleX, circleY, circleRadius, circlePaint)

        // 环围绕的圆的配置，进度从-90度开始
        val ovalCircleRectF = RectF(
                circleX - progressRadius,
                circleY - progressRadius,
                circleX - progressRadius + 2 * progressRadius,
                circleY - progressRadius + 2 * progressRadius)
        // The oval is a square of side 2×progressRadius centred on the circle. The full background
        // ring is drawn first so the progress arc paints over it.
        canvas.drawArc(ovalCircleRectF, 0f, 360f, false, progressBgPaint)
        // The arc starts at -90 degrees, which is the top, and sweeps clockwise. Integer
        // arithmetic truncates the sweep, so a progress of 37 gives 37×360/100 = 133 degrees.
        // Passing false draws only the arc, not a wedge to the centre.
        canvas.drawArc(ovalCircleRectF, -90f, (mProgress * 360 / mTotalProgress).toFloat(), false, progressPaint)

        // 中间的文字
        mTxtWidth = progressTextPaint.measureText(progressStr, 0, progressStr.length)
        // Subtracting half the measured width centres the text horizontally. The baseline sits
        // 0.3×mTxtHeight below the centre so the glyphs appear roughly centred vertically.
        canvas.drawText(progressStr, circleX - mTxtWidth / 2, circleY + mTxtHeight * 0.3F, progressTextPaint)
    }

    /**
     *  设置进度
     */
    fun setProgress(progress: Int) {
        // postInvalidate schedules onDraw and may be called from a non-UI thread; this overload
        // leaves the current label text unchanged.
        this.mProgress = progress
        postInvalidate()
    }

    /**
     *  设置进度， 及文字
     */
    fun setProgress(progress: Int, progressTxt: String) {
        this.mProgress = progress
        // The text and the progress are both set before the single redraw request, so one onDraw
        // shows both.
        this.progressStr = progressTxt
        postInvalidate()
    }

    private fun dp2px(dpValue: Float): Float {
        return DisplayUtils.dp2px(context, dpValue).toFloat()
    }
}
