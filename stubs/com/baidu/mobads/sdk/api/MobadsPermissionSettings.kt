/* Stand-in for the Baidu ad SDK (an ad service that can't be had here): the permission choices go nowhere. */
package com.baidu.mobads.sdk.api

object MobadsPermissionSettings {
    @JvmStatic fun setPermissionReadDeviceID(allow: Boolean) {}
    @JvmStatic fun setPermissionAppList(allow: Boolean) {}
    @JvmStatic fun setPermissionLocation(allow: Boolean) {}
    @JvmStatic fun setPermissionStorage(allow: Boolean) {}
}
