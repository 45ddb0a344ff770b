/*
 * Binds group title nodes in the same node-based list as ChildImageProvider. The title shows the
 * group's check mark, its title with a child count, and its content text. Tapping the check mark
 * flips the group and sets every child to the same state. It then reports how many children
 * actually changed, as a signed count, to the listener and refreshes the whole adapter.
 */
package com.zm.module.clean.component.adapter;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zm.module.clean.R;
import com.zm.module.clean.data.info.BaseCleanSpicialInfo;
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo;

import org.jetbrains.annotations.NotNull;

public class TitleNodeProvider extends BaseNodeProvider {
    private Activity activity;
    private QQWeChatThridNodeAdapter.OnNodeCheckListener listener;

    public TitleNodeProvider(Activity activity, QQWeChatThridNodeAdapter.OnNodeCheckListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemViewType() {
        // Must differ from ChildImageProvider's type 1, so that title nodes get this layout.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_item_qqwechat_node_title_view;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        BaseCleanSpicialItemInfo item = (BaseCleanSpicialItemInfo) baseNode;
        baseViewHolder.setImageResource(R.id.iv_check, item.isChecked() ? R.drawable.ic_check_garbage_clean : R.drawable.ic_uncheck_garbage_clean);
        // The child count is appended to the title followed by 项. For example, a title "A" with 3
        // children shows "A3项"; null children show 0.
        baseViewHolder.setText(R.id.tv_title, item.getTitle() + (item.getChildNode() == null ? 0 : item.getChildNode().size()) + "项");
        baseViewHolder.setText(R.id.tv_date, item.getContent());
        baseViewHolder.getView(R.id.iv_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the group's own flag, not derived from its
                // children, so a partly checked group is forced all one way.
                boolean checked = !item.isChecked();
                item.setChecked(checked);
                int i = 0;
                if (item.getChildNode() != null) {
                    // count the children whose state actually changes
                    for (BaseNode node : item.getChildNode()) {
                        BaseCleanSpicialInfo childItemInfo = (BaseCleanSpicialInfo) node;
                        if (checked == childItemInfo.isChecked()) {
                            i++;
                        }
                        childItemInfo.setChecked(checked);
                    }
                    // Example: 5 children when checking, with 2 already checked, gives 5 - 2 = 3
                    // changed. When unchecking 5 children with 1 already unchecked, 4 change.
                    i = Math.abs(item.getChildNode().size() - i);
                }
                if (TitleNodeProvider.this.listener != null) {
                    // The count is sent as negative when unchecking, so the listener can adjust a
                    // running total by simply adding it.
                    TitleNodeProvider.this.listener.onCheckChanged(!checked ? -i : i);
                }
                if (TitleNodeProvider.this.getAdapter() != null) {
                    // A full refresh is needed because the children's rows, not just this title,
                    // show new check states.
                    TitleNodeProvider.this.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }
}
