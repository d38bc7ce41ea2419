package com.ark.superweather.cn

import android.view.View
import com.oh.app.modules.smartlocker.screen.Zodiac4Activity

/**
 * The lock screen menu's close item: closes the menu and the lock screen.
 */
class CloseLockClickListener(private val activity: Zodiac4Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.popupWindow?.dismiss()
        activity.finish()
    }
}
