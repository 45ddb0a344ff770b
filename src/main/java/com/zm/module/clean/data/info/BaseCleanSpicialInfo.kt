package com.zm.module.clean.data.info

import com.chad.library.adapter.base.entity.node.BaseNode

/** A file found by a clean: its path, the name it shows and its size; checked ones are cleaned. */
open class BaseCleanSpicialInfo(val path: String, val title: String, val size: Long) : BaseNode() {
    var isChecked = true

    override val childNode: MutableList<BaseNode>? = null
}
