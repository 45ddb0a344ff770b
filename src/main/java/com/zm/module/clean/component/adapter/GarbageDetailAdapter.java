/*
 * Chooses between two full-span row providers for an expandable garbage tree:
 * CleanSpicialAppItemInfo nodes are drawn as group rows, and every other node as a child row.
 */
package com.zm.module.clean.component.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.zm.module.clean.data.iteminfo.CleanSpicialAppItemInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GarbageDetailAdapter extends BaseNodeAdapter {

    public final static int TYPE_APP = 0;
    public final static int TYPE_CHILD = 1;

    public GarbageDetailAdapter(Activity activity) {
        this(activity, null);
    }

    public GarbageDetailAdapter(Activity activity, GarbageDetailGroupProvider.OnSelectedSizeListener listener) {
        addFullSpanNodeProvider(new GarbageDetailGroupProvider(activity, listener));
        addFullSpanNodeProvider(new GarbageDetailChildProvider(activity));
    }

    @Override
    public int getItemType(@NotNull List<? extends BaseNode> data, int position) {
        // Any node that is not a CleanSpicialAppItemInfo, whatever its class, maps to the child
        // provider.
        return !(data.get(position) instanceof CleanSpicialAppItemInfo) ?
                TYPE_CHILD : TYPE_APP;
    }
}
