package com.oh.app.main.forecast.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.ark.superweather.cn.JulianDate
import com.ark.superweather.cn.MoonCalculator
import com.oh.app.R
import java.util.Date
import kotlin.math.min
import kotlin.math.sqrt

class MoonView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val backPaint = Paint()
    private val shadePaint = Paint()
    private val calculator = MoonCalculator()

    private val moonRect = RectF()

    private var currentDate = JulianDate()

    init {
        backPaint.color = ContextCompat.getColor(context, R.color.moon_back)
        shadePaint.color = ContextCompat.getColor(context, R.color.moon_shade)

        backPaint.isAntiAlias = true
        shadePaint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        // Background disc is centred, with its radius taken from measuredHeight.
        canvas.drawCircle(
            width / 2f, height / 2f, measuredHeight / 2f, backPaint
        )

        val w = width
        val h = height

        val jd = currentDate
        // J2000 reference epoch that the century count below is measured from.
        val epoch = JulianDate("2000 January 1.5")

        val year = 365.242191
        var meanJD0 = jd.time / year
        meanJD0 /= 86_400_000.0
        var epoch0 = epoch.time / year
        epoch0 /= 86_400_000.0
        // theta = (jd.time - epoch.time) / (365.242191 × 86,400,000 × 100); with millisecond
        // times, one year apart gives 0.01 centuries.
        val theta = (meanJD0 - epoch0) / 100.0
        val theta2 = theta * theta
        val theta3 = theta2 * theta
        val theta4 = theta3 * theta

        // Mean elongation. Mean angular distance of the Moon from the Sun.
        var x = 297.8502042 + 445267.1115168 * theta - 0.00163 * theta2 + theta3 / 545868.0 +
                theta4 / 113065000.0
        val d = calculator.normalizedRadians(x)

        // Sun's mean anomaly
        x = 357.5291092 + 35999.0502909 * theta - 0.0001536 * theta2 + theta3 / 24490000.0
        val m = calculator.normalizedRadians(x)

        // Moon's mean anomaly
        x = 134.9634114 + 477198.8676313 * theta + 0.008997 * theta2 - theta3 / 3536000.0 +
                theta4 / 14712000.0
        val mm = calculator.normalizedRadians(x)

        // True elongation
        val rd =
            180.0 - d / 0.017453292519943295 - 6.289 * Math.sin(mm) + 2.1 * Math.sin(m) - 1.274 * Math.sin(
                2.0 * d - mm
            ) -
                    0.658 * Math.sin(2.0 * d) - 0.214 * Math.sin(2.0 * mm) - 0.11 * Math.sin(d)
        val th = calculator.normalizedRadians(rd)


        val cx = w / 2
        val cy = h / 2

        var r = 0
        var x0 = 0
        var y0 = 0

        try {
            // Get rectangle around ellipse
            r = min(measuredWidth, measuredHeight) / 2
            x0 = (w - measuredWidth) / 2
            y0 = (h - measuredHeight) / 2
        } catch (e: NullPointerException) {
            r = (min(w, h) * 0.4f).toInt()
            shadePaint.color = ContextCompat.getColor(context, R.color.moon_back)
            shadePaint.isAntiAlias = true
            moonRect.set(
                (cx - r).toFloat(), (cy - r).toFloat(),
                (cx + r).toFloat(), (cy + r).toFloat()
            )
            canvas.drawOval(moonRect, shadePaint)
        }
        // Negative values are raised by one full turn.
        var elongation = Math.PI - th
        if (elongation < 0.0) elongation += 2.0 * Math.PI
        // Cosine in -1..1 scales how far the terminator sits from the centre line; 0 at the
        // quarters.
        var a = Math.cos(elongation)
        val rsq = (r * r).toDouble()

        // Quadrant of the elongation
        var q = ((elongation * 2.0 / Math.PI).toInt() + 4) % 4

        // Rows 0..r inclusive, each drawn mirrored above and below cy, so row 0 is painted twice.
        for (y in 0..r) {
            val yc: Int
            // Half-chord length of the disc at this row.
            val dx = sqrt(rsq - y * y)

            // Round to nearest integer, counting the center pixel as zero.
            // This way there is an equal number of pixels on both sides of the
            // center line of the ellipse.
            val xl = (0.5 + dx).toInt()

            // The bright limb moves as the cosine of the elongation.
            // Convert to integer count of pixels from the center line.
            yc = (dx * a).toInt()

            // Pixel coordinates of the start and end of the line to draw.
            val xs = cx - if (q < 2) xl else yc
            val rx = xs
            // Span runs from xs to xs + xl + yc + 1; e.g. r=100, y=0, a=0, q=1 shades
            // cx-100..cx+1, the left half.
            val lx = yc + xl + 1 + xs

            // Two lines of pixels symmetrical about the x axis.
            canvas.run {
                drawRect(rx.toFloat(), (cy + y).toFloat(), lx.toFloat(), (cy + y + 1).toFloat(), shadePaint)
                drawRect(rx.toFloat(), (cy - y).toFloat(), lx.toFloat(), (cy - y + 1).toFloat(), shadePaint)
            }
        }
    }

    /**
     * Converts once here, so onDraw does no date parsing; invalidate triggers the redraw.
     */
    fun setDate(date: Date) {
        currentDate = JulianDate(date)
        invalidate()
    }
}
