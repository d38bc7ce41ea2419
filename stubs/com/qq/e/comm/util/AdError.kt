/* Stand-in for the GDT ad SDK: why no ad was given. */
package com.qq.e.comm.util

class AdError(val errorCode: Int, val errorMsg: String) {
    override fun toString() = "AdError($errorCode, $errorMsg)"
}
