/*
 * Draws a leaf row of the garbage tree showing the file title, its formatted size and the icon of
 * the parent group, and opens the file when the row is tapped.
 */
package com.zm.module.clean.component.adapter;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zm.module.clean.R;
import com.zm.module.clean.data.info.CleanSpicialAppInfo;
import com.zm.module.clean.data.iteminfo.CleanSpicialAppItemInfo;
import com.zm.module.clean.impl.CleanAppImpl;

import org.jetbrains.annotations.NotNull;

import utils.file.FileOpener;

public class GarbageDetailChildProvider extends BaseNodeProvider {
    private int[] iconIds = new int[]{R.drawable.ic_check_garbage_clean, R.drawable.ic_uncheck_garbage_clean};
    private Activity activity;

    public GarbageDetailChildProvider(Activity activity) {
        this.activity = activity;
    }

    private void openFile(CleanSpicialAppInfo appInfo, View view) {
        FileOpener.Companion.openFile(activity, appInfo.getPath());
    }

    @Override
    public int getItemViewType() {
        return GarbageDetailAdapter.TYPE_CHILD;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_garbage_detail_item_child;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        CleanSpicialAppInfo cleanSpicialAppInfo = (CleanSpicialAppInfo) baseNode;
        // The logo is always shown on child rows, unlike group title rows, which hide it.
        baseViewHolder.setGone(R.id.iv_logo, false);
        try {
            // findParentNode gives the parent's position in the flat data list; if that lookup or
            // the cast fails, the catch shows the unknown-file icon instead of breaking the bind.
            CleanSpicialAppItemInfo appItemInfo = (CleanSpicialAppItemInfo) getAdapter().getData().get(getAdapter().findParentNode(baseNode));
            if (appItemInfo.getDrawable() != null)
                baseViewHolder.setImageDrawable(R.id.iv_logo, appItemInfo.getDrawable());
            else
                baseViewHolder.setImageResource(R.id.iv_logo, R.drawable.icon_file_unknown);
        } catch (Exception e) {
            baseViewHolder.setImageResource(R.id.iv_logo, R.drawable.icon_file_unknown);
        }

        baseViewHolder.setText(R.id.tv_title, cleanSpicialAppInfo.getTitle());
        baseViewHolder.setText(R.id.tv_size, CleanAppImpl.formatSize(cleanSpicialAppInfo.getSize()));
        // The listener is set on every bind so a recycled row always opens the file of the node it
        // now shows.
        baseViewHolder.itemView.setOnClickListener(view -> openFile(cleanSpicialAppInfo, view));
    }

}
