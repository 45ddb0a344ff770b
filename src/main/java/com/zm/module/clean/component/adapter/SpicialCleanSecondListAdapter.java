/*
 * Binds each residue file of a group to its title, its formatted size and a check mark drawn as
 * the background of tv_checked.
 */
package com.zm.module.clean.component.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zm.module.clean.R;
import com.zm.module.clean.data.info.BaseCleanSpicialInfo;

import org.jetbrains.annotations.NotNull;

import utils.file.FileUtils;

/**
 * The files of an uninstall-residue group: name, size and a check mark (tv_checked) that the
 * owner listens to.
 */
public class SpicialCleanSecondListAdapter extends BaseQuickAdapter<BaseCleanSpicialInfo, BaseViewHolder> {
    public SpicialCleanSecondListAdapter() {
        // One fixed row layout for every item.
        super(R.layout.layout_spicial_clean_second_list_item);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, BaseCleanSpicialInfo item) {
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_size, FileUtils.formatSize(item.getSize()));
        // The mark is set as a background, not an image source, so it fills the view's bounds; it
        // must be rebound after isChecked changes to update.
        holder.setBackgroundResource(R.id.tv_checked, item.isChecked() ? R.drawable.ic_check_garbage_clean : R.drawable.ic_uncheck_garbage_clean);
    }
}
