/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics), which is not rebuilt: it keeps the
 * page being shown and sends nothing.
 */
package com.umeng.analytics

object MobclickAgent {
    private var page: String? = null

    @JvmStatic
    fun onPageStart(name: String) {
        page = name
    }

    @JvmStatic
    fun onPageEnd(name: String) {
        if (page == name) page = null
    }
}
