/*
 * Binds each installed app to its row: the icon and label from the package manager, its formatted
 * size, and a checked or unchecked mark.
 */
package com.zm.module.clean.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import data.AppInfoEntity
import utils.file.FileUtils

/** The software manager's apps: icon, name, size and whether it is selected (app_select). */
class SoftManagerAdapter : BaseQuickAdapter<AppInfoEntity, BaseViewHolder>(R.layout.item_soft_manager) {
    override fun convert(holder: BaseViewHolder, item: AppInfoEntity) {
        val app = item.packageInfo.applicationInfo
        // The label is loaded on every bind and used both as the visible name and in the mark's
        // content description.
        val label = app.loadLabel(context.packageManager)
        holder.setImageDrawable(R.id.iv_icon, app.loadIcon(context.packageManager))
            .setText(R.id.tv_name, label)
            .setText(R.id.tv_size, FileUtils.formatSize(item.size))
            .setImageResource(R.id.app_select, if (item.isChecked) R.drawable.ic_check_garbage_clean else R.drawable.ic_uncheck_garbage_clean)
        // Gives a screen reader a different description for each row's mark, namely the app's
        // label after a fixed prefix, rather than one identical image.
        holder.getView<View>(R.id.app_select).contentDescription = "选择$label"
    }
}
