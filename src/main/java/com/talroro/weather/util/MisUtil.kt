/*
 * Stateless helpers for the weather screens: emulator detection, opening the browser or this app's
 * settings, pull-to-refresh styling, screen width, centred toasts, resource lookup by name,
 * air-quality mapping and a first-launch time gate. Resource lookups and the air-quality mapping
 * rely on constants from ObjectUtil. configRefreshLayout turns load-more off, so a footer added by
 * configRefreshFooter stays inactive unless load-more is re-enabled.
 */
package com.talroro.weather.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import com.talroro.weather.BuildConfig
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.footer.BallPulseFooter
import java.util.Date

object MisUtil {
    const val DOMAIN = "https://www.skyforecast.example"

    fun isEmulator(): Boolean {
        // Returns true as soon as any one build property matches an emulator marker; only the
        // first test needs two properties, BRAND and DEVICE, both starting with "generic".
        return (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk_google")
                || Build.PRODUCT.contains("google_sdk")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("sdk_x86")
                || Build.PRODUCT.contains("vbox86p")
                || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator"))
    }

    /**
     * 使用默认浏览器打开网页
     * @param urlString URL网址
     * @param context   Context
     */
    fun openBrowser(urlString: String, context: Context) {
        // If no installed app handles ACTION_VIEW for this URI, startActivity throws
        // ActivityNotFoundException, which reaches the caller.
        val uri = Uri.parse(urlString)
        val it = Intent(Intent.ACTION_VIEW, uri)
        context.startActivity(it)
    }

    fun openSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: scheme with this app's own package name opens the system settings on this
        // app's details page.
        val uri = Uri.parse("package:" + context.packageName)
        intent.data = uri
        context.startActivity(intent)
    }

    /**
     * 刷新布局设置
     * @param refreshLayout 刷新布局
     */
    fun configRefreshLayout(refreshLayout: RefreshLayout) {
        refreshLayout.setHeaderHeight(90f)
        refreshLayout.setHeaderMaxDragRate(1.3f)
        refreshLayout.setDragRate(1f)
        // Pull-up loading stays off, so a footer installed by configRefreshFooter is not
        // triggered.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableHeaderTranslationContent(true)
    }

    /**
     * 刷新布局Header设置
     * @param refreshLayout 刷新布局
     * @param context       Context
     */
    fun configRefreshHeader(refreshLayout: RefreshLayout, context: Context) {
        val materialHeader: MaterialHeader = MaterialHeader(context).setShowBezierWave(false)
        materialHeader.setHapticFeedbackEnabled(true)
        refreshLayout.setRefreshHeader(materialHeader)
    }

    /**
     * 刷新布局Footer设置
     * @param refreshLayout 刷新布局
     * @param context       Context
     */
    fun configRefreshFooter(refreshLayout: RefreshLayout, context: Context) {
        val ballPulseFooter = BallPulseFooter(context).setSpinnerStyle(SpinnerStyle.FixedBehind)
        refreshLayout.setRefreshFooter(ballPulseFooter)
    }

    /**
     * 获取屏幕像素宽度
     * @param activity  Activity
     * @return          屏幕像素宽度
     */
    fun screenWidthPixels(activity: Activity): Float {
        val outMetrics = DisplayMetrics()
        val wm = activity.windowManager
        wm.defaultDisplay.getMetrics(outMetrics)
        // widthPixels follows the current orientation, so the value changes when the device
        // rotates.
        return outMetrics.widthPixels.toFloat()
    }

    /**
     * 显示Toast通知
     * @param context
     * @param msg
     */
    fun showToast(context: Context, msg: String) {
        // The toast is created with null text so its default view exists, a ViewGroup whose first
        // child is a TextView. Platforms that draw text toasts themselves give no view.
        val toast = Toast.makeText(context, null, Toast.LENGTH_LONG)
        val toastView = toast.view as? ViewGroup
        val tv = toastView?.getChildAt(0) as? TextView
        // The size is in scaled pixels; when the platform gives no view, tv is null and the
        // default size stays.
        tv?.textSize = 16f
        toast.setText(msg)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    fun getRid(context: Context, name: String): Int {
        // getIdentifier returns 0 when no id with this name exists, so callers must check for 0.
        return context.resources.getIdentifier(name, ObjectUtil.TYPE_ID, context.packageName)
    }

    fun getDrawable(context: Context, name: String): Drawable? {
        val id = context.resources.getIdentifier(name, ObjectUtil.TYPE_DRAWABLE, context.packageName)
        // An unknown name gives id 0, for which ResourcesCompat.getDrawable throws
        // Resources.NotFoundException rather than returning null.
        return ResourcesCompat.getDrawable(context.resources, id, null)
    }

    fun getAirLevelCode(quality: String): Int {
        // Levels 2 to 6 map to their number; AIR_QUALITY_LEVEL_1 and any unrecognised text fall to
        // 1.
        return when (quality) {
            ObjectUtil.AIR_QUALITY_LEVEL_2 -> 2
            ObjectUtil.AIR_QUALITY_LEVEL_3 -> 3
            ObjectUtil.AIR_QUALITY_LEVEL_4 -> 4
            ObjectUtil.AIR_QUALITY_LEVEL_5 -> 5
            ObjectUtil.AIR_QUALITY_LEVEL_6 -> 6
            else -> 1
        }
    }

    fun removeSuffix(target: String, suffix: String): String {
        // For example "25℃" with suffix "℃" gives "25"; a suffix that does not match leaves target
        // unchanged.
        return if (target.endsWith(suffix)) {
            target.substring(0, target.length - suffix.length)
        } else {
            target
        }
    }

    fun isTheRightTime(): Boolean {
        val firstLaunchDate = DataUtil.fetchFirstLaunchDate()
        // Without a stored first-launch date the gate stays closed.
        return if (firstLaunchDate == null) {
            false
        } else {
            val currentDate = Date()
            firstLaunchDate.let {
                val offset = DateTimeUtil.secondsOffset(currentDate, it)
                //一天是86400秒
                return@let (offset > 259200 || BuildConfig.DEBUG_MODE)
            }
        }
    }
}
