/*
 * Each found file is a leaf of the clean lists; dataType is worked out anew on each read from the
 * clock, so a file moves between age buckets as time passes.
 */
package com.zm.module.clean.data.info

import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * A file found by a clean: its path, the name it shows, its size and its time (ms), and for QQ and
 * WeChat its kind (qqWeChatType: TYPE_IMAGES, TYPE_VIDEO, TYPE_IMAGE_EMOJI, TYPE_IMAGE_CACHE show
 * as pictures; others as files). The user checks the ones to clean on the detail pages.
 */
open class BaseCleanSpicialInfo(
    val path: String,
    val title: String,
    val size: Long,
    val updateTime: Long = 0,
    val qqWeChatType: String? = null,
) : BaseNode() {
    var isChecked = false

    /** Its age for the date filters: 1 at most a week, 2 a month, 3 three months, 4 older. */
    val dataType: Int
        get() = when ((System.currentTimeMillis() - updateTime) / DAY) {
            in Long.MIN_VALUE until 7 -> 1
            in 7 until 30 -> 2
            in 30 until 90 -> 3
            else -> 4
        }

    /**
     * Null, as a file is a leaf with no nodes under it.
     */
    override val childNode: MutableList<BaseNode>? = null

    private companion object {
        /**
         * 86,400,000 ms; a file 10 days old gives 10 and bucket 2, and an updateTime of 0 gives
         * bucket 4.
         */
        const val DAY = 24 * 60 * 60 * 1000L
    }
}
