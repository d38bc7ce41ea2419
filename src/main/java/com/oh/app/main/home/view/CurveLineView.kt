/*
 * Draws one point of a line chart: a circle at the height of currentValue, optional straight
 * segments toward the neighbouring lastValue and nextValue, and the value followed by a degree
 * sign. valueToY maps the range minValue..maxValue onto a pixel band chosen by textPosition. The
 * setters for the values and the style flags call invalidate. maxValue, minValue and the line and
 * text colours do not, so they are set before a setter or setColor triggers a redraw. One Paint is
 * reused and restyled for each part of the drawing.
 */
package com.oh.app.main.home.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt
import com.ark.superweather.cn.DebugUtils
import com.oh.app.R

class CurveLineView : View {
    var maxValue = 0
    var minValue = 0
    var currentValue = 15
        set(value) {
            field = value
            invalidate()
        }
    var lastValue = 10
        set(value) {
            field = value
            invalidate()
        }
    var nextValue = 10
        set(value) {
            field = value
            invalidate()
        }

    /**
     * These are y pixel coordinates, with graphTop being the larger one. minValue maps to graphTop
     * and maxValue maps to graphBottom, so higher values sit higher on screen.
     */
    private var graphBottom = 15
    private var graphTop = 55

    private var halfWidth = 0f

    private var currentY = 0f

    private var path = Path()

    // 是否将与前面的连线画出来
    var drawLeftLine = true
        set(value) {
            field = value;invalidate()
        }

    // 是否将与后面的连线画出来
    var drawRightLine = true
        set(value) {
            field = value;invalidate()
        }

    // 是否用实心点
    var solidCircle = false
        set(value) {
            field = value;invalidate()
        }

    // 数字的位置，0代表在点的上面，其他值代表在点的下面
    var textPosition = 0
        set(value) {
            field = value
            when (textPosition) {
                0 -> {
                    graphBottom = 60
                    graphTop = 90
                }

                else -> {
                    graphBottom = 20
                    graphTop = 50
                }
            }
            invalidate()
        }

    private var paint = Paint()

    var leftLineColor: Int = Color.WHITE
    var rightLineColor: Int = Color.WHITE
    var textColor: Int = Color.WHITE

    private var viewWidth = 0

    private val dashEffect = DashPathEffect(floatArrayOf(5f, 10f), 1f)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        try {
            // Index 0 is the first attribute of the CurveLineView styleable. Any failure falls
            // back to white, and the error is rethrown only in debug builds.
            val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.CurveLineView, 0, 0)
            textColor = ta.getColor(0, Color.WHITE)
            ta.recycle()
        } catch (throwable: Throwable) {
            textColor = Color.WHITE
            if (DebugUtils.isDebug()) throw throwable
        }

        try {
            paint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                12F,
                context.resources.displayMetrics
            )
            paint.typeface = Typeface.createFromAsset(context.assets, "fonts/DINPro-Medium.otf")
        } catch (throwable: Throwable) {
            if (DebugUtils.isDebug()) throw throwable
        }
    }

    private fun valueToY(value: Int): Float {
        // Worked example: with band 90..60, minValue 10, maxValue 20 and value 15, the result is
        // 90 − 30/10·5 = 75.
        return graphTop - 1f * (graphTop - graphBottom) / (maxValue - minValue) * (value - minValue)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // viewWidth is set only in onSizeChanged, so it is 0 until the first layout.
        halfWidth = viewWidth / 2f
        currentY = valueToY(currentValue)

        if (drawLeftLine) {
            paint.style = Paint.Style.STROKE
            paint.isAntiAlias = true
            paint.color = leftLineColor
            paint.strokeWidth = 3f
            paint.pathEffect = null
            path.reset()
            // The left segment starts at the centre of an equally wide neighbour to the left, at
            // −halfWidth, and stops 5 px short of this point's centre. This places the line
            // outside this view's own bounds on the left.
            path.moveTo(-halfWidth + 5, valueToY(lastValue))
            path.lineTo(halfWidth - 5, currentY)
            canvas.drawPath(path, paint)
        }

        if (drawRightLine) {
            paint.style = Paint.Style.STROKE
            paint.isAntiAlias = true
            paint.color = rightLineColor
            paint.strokeWidth = 3f
            paint.pathEffect = null
            path.reset()
            path.moveTo(halfWidth + 5, currentY)
            // Mirrors the left segment: it ends at the centre of the next equally wide neighbour,
            // at viewWidth + halfWidth.
            path.lineTo(viewWidth + halfWidth - 5, valueToY(nextValue))
            canvas.drawPath(path, paint)
        }

        paint.pathEffect = null
        // A solid point is a filled disc, and the stroked ring below is drawn in both cases. Both
        // use rightLineColor.
        if (solidCircle) {
            paint.color = rightLineColor
            paint.style = Paint.Style.FILL
            canvas.drawCircle(halfWidth, currentY, 6f, paint)
        }
        paint.color = rightLineColor

        paint.style = Paint.Style.STROKE
        canvas.drawCircle(halfWidth, currentY, 6f, paint)

        paint.color = textColor
        paint.strokeWidth = 0f
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        val rect = paint.fontMetrics
        // Text sits above the point by twice the font's descent, or below it by one text size plus
        // the descent.
        val textY =
            if (textPosition == 0) currentY - (rect.bottom * 2) else currentY + paint.textSize + rect.bottom
        canvas.drawText("$currentValue°", viewWidth / 2f, textY, paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
    }

    /**
     * Sets both line colours, which also colours the point because the circle uses rightLineColor.
     */
    fun setColor(@ColorInt color: Int) {
        leftLineColor = color
        rightLineColor = color
        invalidate()
    }
}
