/*
 * Binds each big file of the slimming list to its row: the file name, its formatted size and a
 * checked or unchecked mark.
 */
package com.zm.module.clean.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import data.AllFileEntity
import utils.file.FileUtils
import java.io.File

/** The slimming tab's big files: name, size, whether it is selected, and its delete button (tv_select). */
class SlimmingItemAdapter : BaseQuickAdapter<AllFileEntity, BaseViewHolder>(R.layout.item_slimming_file) {
    override fun convert(holder: BaseViewHolder, item: AllFileEntity) {
        // When path is null the name is set to null. Otherwise only the last segment is shown, so
        // /sdcard/a/b.mp4 shows as b.mp4.
        holder.setText(R.id.tv_name, item.path?.let { File(it).name })
            .setText(R.id.tv_size, FileUtils.formatSize(item.size))
            .setImageResource(R.id.iv_check, if (item.select) R.drawable.ic_check_garbage_clean else R.drawable.ic_uncheck_garbage_clean)
    }
}
