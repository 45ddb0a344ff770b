/*
 * Draws a file row inside the chat node tree with the same layout as the flat deep-view file rows:
 * unknown-file icon, title, time and size, and a check icon. Tapping the check icon flips the
 * item, reports +1 or -1 to the shared node listener, and redraws just that row.
 */
package com.zm.module.clean.component.adapter;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zm.module.clean.R;
import com.zm.module.clean.data.info.BaseCleanSpicialInfo;
import com.zm.module.clean.impl.CleanAppImpl;

import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

public class QQWeChatFileProvider extends BaseNodeProvider {
    private Activity activity;
    private SimpleDateFormat dateFormat;
    private QQWeChatThridNodeAdapter.OnNodeCheckListener listener;

    public QQWeChatFileProvider(Activity activity, QQWeChatThridNodeAdapter.OnNodeCheckListener listener) {
        this.activity = activity;
        dateFormat = new SimpleDateFormat("HH:mm");
        this.listener = listener;
    }

    @Override
    public int getItemViewType() {
        // File rows are registered under TYPE_OTHER_GROUP, the type the node adapter gives to any
        // node that is neither a title nor an image or video.
        return QQWeChatThridNodeAdapter.TYPE_OTHER_GROUP;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_item_qqwechat_deep_view_child_file;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {

        BaseCleanSpicialInfo item = (BaseCleanSpicialInfo) baseNode;

        baseViewHolder.setImageResource(R.id.iv_icon, R.drawable.icon_file_unknown);
        baseViewHolder.setImageResource(R.id.iv_check, item.isChecked() ? R.drawable.ic_check_garbage_clean : R.drawable.ic_uncheck_garbage_clean);
        baseViewHolder.setText(R.id.tv_title, item.getTitle());
        baseViewHolder.setText(R.id.tv_date, dateFormat.format(item.getUpdateTime()) + " " + CleanAppImpl.formatSize(item.getSize()));
        baseViewHolder.getView(R.id.iv_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setChecked(!item.isChecked());
                if (listener != null) {
                    listener.onCheckChanged(item.isChecked() ? 1 : -1);
                }
                // The provider may not be attached to an adapter yet, so the redraw is skipped in
                // that case while the check state and listener step still apply.
                if (getAdapter() != null)
                    getAdapter().notifyItemChanged(baseViewHolder.getAdapterPosition());
            }
        });
    }
}
