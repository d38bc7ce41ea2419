/* Stand-in for the Baidu ad SDK: the request parameters of the news feed. */
package com.baidu.mobads.sdk.api

class CPUWebAdRequestParam private constructor(customUserId: String) {
    class Builder {
        private var customUserId = ""

        fun setCustomUserId(id: String) = apply { customUserId = id }

        fun build() = CPUWebAdRequestParam(customUserId)
    }
}
