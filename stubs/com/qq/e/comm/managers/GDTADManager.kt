/* Stand-in for the GDT ad SDK: holds the app id that NativeExpressAD needs before it gives ads. */
package com.qq.e.comm.managers

import android.content.Context

class GDTADManager private constructor() {
    @Volatile
    var appId: String = ""
        private set

    fun initWith(context: Context, appId: String): Boolean {
        this.appId = appId
        return appId.isNotEmpty()
    }

    companion object {
        private val instance = GDTADManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
