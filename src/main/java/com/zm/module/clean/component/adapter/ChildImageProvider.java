/*
 * Binds image child nodes in a node-based list. It reports view type 1 and its own layout, then in
 * convert sets the cell container to a fixed height and loads the node's image path at thumbnail
 * size. The height is worked out once at construction from the screen width.
 */
package com.zm.module.clean.component.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zm.common.util.ScreenUtils;
import com.zm.module.clean.R;
import com.zm.module.clean.data.info.BaseCleanSpicialInfo;

import configs.MyKueConfigsKt;

import org.jetbrains.annotations.NotNull;

public class ChildImageProvider extends BaseNodeProvider {
    private Activity activity;
    private QQWeChatThridNodeAdapter.OnNodeCheckListener listener;
    /**
     * Cell height in pixels. For example, a 1080 px wide screen gives 1080 / 4 = 270. Integer
     * division drops any remainder.
     */
    private int itemHeight;

    public ChildImageProvider(Activity activity, QQWeChatThridNodeAdapter.OnNodeCheckListener listener) {
        this.activity = activity;
        // four image cells per row, kept square
        itemHeight = (ScreenUtils.Companion.getScreenWidth() / 4);
        this.listener = listener;
    }

    @Override
    public int getItemViewType() {
        // Must differ from the title provider's type 0, so that child nodes are routed here rather
        // than to the title layout.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_item_qqwechat_deep_view_child_image;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull BaseNode baseNode) {
        // The cast assumes every node of type 1 is a BaseCleanSpicialInfo; any other node type
        // throws ClassCastException.
        BaseCleanSpicialInfo item = (BaseCleanSpicialInfo) baseNode;
        View view = baseViewHolder.getView(R.id.fl_content);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Params are rewritten only when the height differs, so a rebound holder that already has
        // the right height is left alone. Null params are skipped.
        if (layoutParams != null && layoutParams.height != itemHeight) {
            layoutParams.height = itemHeight;
            view.setLayoutParams(layoutParams);
        }
        MyKueConfigsKt.loadImage(baseViewHolder.getView(R.id.iv_image), item.getPath(), 0,null, ScreenUtils.Companion.getThumbnailSize());
    }
}
