/*
 * Builds the node tree for chat cleaning: title nodes, image and video tiles, and file rows each
 * go to their own provider, all sharing one check listener.
 */
package com.zm.module.clean.component.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.zm.module.clean.data.info.BaseCleanSpicialInfo;
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class QQWeChatThridNodeAdapter extends BaseNodeAdapter {

    public final static int TYPE_ITEM = 0;
    public final static int TYPE_IMAGE_GROUP = 1;
    public final static int TYPE_OTHER_GROUP = 2;

    public QQWeChatThridNodeAdapter(Activity activity, OnNodeCheckListener listener) {
        addFullSpanNodeProvider(new TitleNodeProvider(activity, listener));
        addFullSpanNodeProvider(new QQWeChatFileProvider(activity, listener));
        // Image tiles are added without full span, so in a grid they share a row, while titles and
        // file rows take the full width.
        addNodeProvider(new ChildImageProvider(activity, listener));
    }

    @Override
    public int getItemType(@NotNull List<? extends BaseNode> data, int position) {
        // The item class is tested first, so any node that is a BaseCleanSpicialItemInfo becomes a
        // title row before any type string is read.
        if (data.get(position) instanceof BaseCleanSpicialItemInfo) //根据模块，走不同的处理方法
            return TYPE_ITEM;
        else if (data.get(position) instanceof BaseCleanSpicialInfo) {
            String qqWeChatType = ((BaseCleanSpicialInfo) data.get(position)).getQqWeChatType();
            if ("TYPE_IMAGES".equals(qqWeChatType) || "TYPE_VIDEO".equals(qqWeChatType) || "TYPE_IMAGE_HEAD".equals(qqWeChatType) ||
                    "TYPE_IMAGE_CACHE".equals(qqWeChatType) || "TYPE_IMAGE_EMOJI".equals(qqWeChatType) || "TYPE_IMAGE_PYQ".equals(qqWeChatType) ||
                    "TYPE_IMAGES_OTHER".equals(qqWeChatType))
                return TYPE_IMAGE_GROUP;
        }
        // Nodes of neither class, and info nodes whose type is null or not in the image list, end
        // up as file rows.
        return TYPE_OTHER_GROUP;
    }

    public interface OnNodeCheckListener {
        void onCheckChanged(int size);
    }
}
