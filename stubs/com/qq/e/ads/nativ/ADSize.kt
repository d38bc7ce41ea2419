/* Stand-in for the GDT ad SDK: the size of an express ad, in pixels or FULL_WIDTH / AUTO_HEIGHT. */
package com.qq.e.ads.nativ

class ADSize(val width: Int, val height: Int) {
    companion object {
        const val FULL_WIDTH = -1
        const val AUTO_HEIGHT = -2
    }
}
