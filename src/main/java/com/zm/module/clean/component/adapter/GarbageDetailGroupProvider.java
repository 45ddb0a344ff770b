/*
 * Draws the group rows of the garbage tree and keeps check state in step between a title and its
 * entries. Tapping a row expands or collapses it through the adapter. Tapping its check icon flips
 * its own state, then either pushes that state down to its children or recomputes its title. It
 * then redraws the whole list and reports the total selected size to the optional listener. Node
 * level 1000 marks a title and 1001 an entry inside it.
 */
package com.zm.module.clean.component.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zm.module.clean.R;
import com.zm.module.clean.data.iteminfo.CleanSpicialAppItemInfo;
import com.zm.module.clean.impl.CleanAppImpl;

import org.jetbrains.annotations.NotNull;

public class GarbageDetailGroupProvider extends BaseNodeProvider {
    /**
     * Index 0 is used for the checked or expanded state, index 1 for unchecked or collapsed.
     */
    private int[] checkIcons = new int[]{R.drawable.ic_check_garbage_clean, R.drawable.ic_uncheck_garbage_clean};
    private int[] arrowIcons = new int[]{R.drawable.ic_arrow_totop_clean, R.drawable.ic_arrow_tobottom_clean};
    private Activity activity;
    private OnSelectedSizeListener listener;

    public GarbageDetailGroupProvider(Activity activity) {
        this(activity, null);
    }

    public GarbageDetailGroupProvider(Activity activity, OnSelectedSizeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemViewType() {
        return GarbageDetailAdapter.TYPE_APP;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_garbage_detail_item;
    }

    /**
     * 展开收缩
     */
    private void toggleExpand(@NotNull BaseNode data, @NotNull BaseViewHolder viewHolder, View view) {
        // Nodes with no children have nothing to expand, so a tap on them does nothing; the cast
        // then assumes every node with children is a BaseExpandNode.
        if (data.getChildNode() == null || data.getChildNode().size() <= 0 || getAdapter() == null) return;
        BaseExpandNode node = (BaseExpandNode) data;
        if (node.isExpanded())
            getAdapter().collapse(viewHolder.getLayoutPosition());
        else
            getAdapter().expand(viewHolder.getLayoutPosition());
    }

    /**
     * 选择/反选
     */
    private void onCheckClick(CleanSpicialAppItemInfo nodeInfo, @NotNull BaseNode data, View view) {
        // The old state is kept because both branches below set children and title from its
        // inverse; propagation only runs when the tapped node itself has children.
        boolean oldCheck = nodeInfo.isChecked();
        //是否选择
        nodeInfo.setChecked(!oldCheck);
        //如果拥有子项
        if (nodeInfo.getChildNode() != null && nodeInfo.getChildNode().size() > 0) {
            if (nodeInfo.getNodeLevel() == 1000) {
                //如果是标题，那跟随条目选中/反选
                for (BaseNode item : nodeInfo.getChildNode()) {
                    if (item instanceof CleanSpicialAppItemInfo) {
                        ((CleanSpicialAppItemInfo) item).setChecked(!oldCheck);
                    }
                }
            } else if (nodeInfo.getNodeLevel() == 1001) {
                //如果是条目，那么判断是否跟随标题选中/反选
                try {
                    BaseNode title = getAdapter().getData().get(getAdapter().findParentNode(data));
                    CleanSpicialAppItemInfo titleNode = (CleanSpicialAppItemInfo) title;
                    // Checking an entry checks the title only if every sibling entry is now
                    // checked. For example, a title with three entries, two of them checked,
                    // becomes checked when the third is ticked, but stays unchecked while any
                    // entry remains unticked. Unchecking an entry always unchecks the title.
                    if (!oldCheck) {
                        //我为选中时，标题粗制为末尾子项是否存在未选中的，是则标题为未选中，否则标题为选中
                        boolean hasNotChecked = false;
                        try {
                            if (titleNode.getChildNode() != null && titleNode.getChildNode().size() > 0) {
                                for (BaseNode child : titleNode.getChildNode()) {
                                    if (child instanceof CleanSpicialAppItemInfo) {
                                        if (!((CleanSpicialAppItemInfo) child).isChecked()) {
                                            hasNotChecked = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // If reading the children fails, the title is left unchecked.
                            hasNotChecked = true;
                        }
                        titleNode.setChecked(!hasNotChecked);
                    } else //我为未选中时，标题也为未选中
                        titleNode.setChecked(false);
                } catch (Exception e) {

                }
            }
        }
        //刷新adapter
        if (getAdapter() != null)
            getAdapter().notifyDataSetChanged();
        // The listener gets the selected total from CleanAppImpl rather than a delta, so it does
        // not depend on how many rows changed.
        if (listener != null)
            listener.onSizeChanged(CleanAppImpl.getSelectedSize());
    }

    private void setEndDrawable(TextView textView, int resId) {
        try {
            // A negative id removes every compound drawable instead of loading a resource.
            if (resId < 0) {
                textView.setCompoundDrawables(null, null, null, null);
                return;
            }
            Drawable drawableEnd = ContextCompat.getDrawable(activity, resId);
            // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
            // own minimum width and height first.
            drawableEnd.setBounds(0, 0, drawableEnd.getMinimumWidth(), drawableEnd.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawableEnd, null);
        } catch (Exception e) {

        }
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        CleanSpicialAppItemInfo cleanSpicialAppItemInfo = (CleanSpicialAppItemInfo) baseNode;

        // Title rows hide the logo and pass their title through CleanAppImpl.formatTitle; entry
        // rows show their own drawable or the unknown-file icon.
        if (cleanSpicialAppItemInfo.getNodeLevel() == 1000) {
            baseViewHolder.setGone(R.id.iv_logo, true);
            baseViewHolder.setText(R.id.tv_title, CleanAppImpl.formatTitle(cleanSpicialAppItemInfo.getTitle()));
        } else {
            baseViewHolder.setGone(R.id.iv_logo, false);
            baseViewHolder.setText(R.id.tv_title, cleanSpicialAppItemInfo.getTitle());
            if (cleanSpicialAppItemInfo.getDrawable() != null) {
                baseViewHolder.setImageDrawable(R.id.iv_logo, cleanSpicialAppItemInfo.getDrawable());
            } else {
                baseViewHolder.setImageResource(R.id.iv_logo, R.drawable.icon_file_unknown);
            }
        }
        // The end arrow on the title reflects the expanded state: the first arrow when expanded,
        // the second when collapsed.
        setEndDrawable(baseViewHolder.getView(R.id.tv_title), cleanSpicialAppItemInfo.isExpanded() ? arrowIcons[0] : arrowIcons[1]);
        baseViewHolder.setText(R.id.tv_size, CleanAppImpl.formatSize(cleanSpicialAppItemInfo.getSize()));
        baseViewHolder.setImageResource(R.id.iv_check, checkIcons[cleanSpicialAppItemInfo.isChecked() ? 0 : 1]);
        // Listeners are set on every bind so they refer to the node the recycled holder now shows;
        // the row body toggles expansion while the check icon only changes selection.
        baseViewHolder.itemView.setOnClickListener(view -> toggleExpand(baseNode, baseViewHolder, view));
        baseViewHolder.getView(R.id.iv_check).setOnClickListener(view -> onCheckClick(cleanSpicialAppItemInfo, baseNode, view));
    }

    public interface OnSelectedSizeListener {
        void onSizeChanged(long size);
    }
}
