/*
 * Stand-in for the GDT ad SDK: a plain placeholder ad, a label and a close control. render reports
 * onRenderSuccess, and the close control reports onADClosed.
 */
package com.qq.e.ads.nativ

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

@SuppressLint("ViewConstructor")
class NativeExpressADView(context: Context, size: ADSize, posId: String,
                          private val listener: NativeExpressAD.NativeExpressADListener) : FrameLayout(context) {

    val closeButton = Button(context).apply {
        text = "关闭"
        setOnClickListener { listener.onADClosed(this@NativeExpressADView) }
    }

    init {
        layoutParams = LayoutParams(size.width, size.height)
        setBackgroundColor(Color.rgb(255, 243, 224))
        addView(TextView(context).apply {
            text = "广告 $posId"
            setTextColor(Color.BLACK)
            setPadding(24, 24, 24, 24)
        })
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END))
    }

    fun render() {
        listener.onRenderSuccess(this)
    }

    fun destroy() {
        removeAllViews()
    }
}
