/*
 * Supplies rows for a second junk list. It behaves like JunkListAdapter: new SpecialCleanItem rows
 * in style 3, a toast for the entry titled "垃圾文件", and navigation to the file-details route for
 * the others. The difference is that it sends type 4, so the details screen can tell which list
 * the index belongs to. The check view flips the item's flag and notifies the listener. setItems
 * and setListener must be called before rows are shown or toggled.
 */
package com.zm.module.clean.component.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.zm.common.router.Animations;
import com.zm.common.router.RouteNavigator;
import com.zm.module.clean.component.layout.SpecialCleanItem;
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo;
import com.zm.module.clean.impl.CleanChangeListener;

import java.util.HashMap;
import java.util.List;

public class JunkSecondListAdapter extends BaseAdapter {

    private List<BaseCleanSpicialItemInfo> items;

    private Activity activity;
    private RouteNavigator router;
    private CleanChangeListener listener;

    public JunkSecondListAdapter(Activity activity, RouteNavigator router) {
        this.activity = activity;
        this.router = router;
    }

    @Override
    public BaseCleanSpicialItemInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The item is captured for the click handler, so the title test uses this row's entry even
        // if the list is replaced later. The index, however, is resolved against the current list.
        final BaseCleanSpicialItemInfo itemInfo = getItem(position);
        final SpecialCleanItem specialCleanItem = new SpecialCleanItem(activity);
        specialCleanItem.setData(3, itemInfo.getDrawable(), itemInfo.getTitle(), itemInfo.getContent(), itemInfo.getSize(), itemInfo.isChecked());
        ViewGroup localConvertView = specialCleanItem.getContainer();
        localConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact title match is treated as the special entry; it opens no page.
                if (itemInfo.getTitle().equals("垃圾文件")) {
                    Toast.makeText(activity, "已智能检测，可放心清理", Toast.LENGTH_SHORT).show();
                } else {
                    int realIndex = -1;

                    // Stops at the first entry with that title; any duplicate titles further down
                    // are not skipped when the index is computed.
                    for (int i = 0; i < items.size(); i++) {
                        if ("垃圾文件".equals(items.get(i).getTitle())) {
                            realIndex = i;
                            break;
                        }
                    }

                    // the junk-file entry has no details page, so positions after it shift down by one
                    if (realIndex != -1 && position > realIndex) {
                        // Example: with the special entry at 0, tapping position 2 sends index 1.
                        // Tapping position 0 never gets here, because that row shows the toast.
                        realIndex = position - 1;
                    } else {
                        realIndex = position;
                    }

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("index", realIndex);
                    // Type 4 is what distinguishes this list on the shared details route;
                    // JunkListAdapter sends 3.
                    params.put("type", 4);
                    router.navigate("/module_clean/main/spicial_clean/details_file", params, Animations.DEFAULT,  true, true);
                }
            }
        });
        ImageView imageView = specialCleanItem.getCheckView();
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item's flag follows the toggled view, and then the listener is told that
                    // the selection changed.
                    specialCleanItem.toggleChecked();
                    getItem(position).setChecked(specialCleanItem.isChecked());
                    listener.onSelectionChanged();
                }
            });
        }
        return localConvertView;
    }

    public List<BaseCleanSpicialItemInfo> getItems() {
        return items;
    }

    public void setItems(List<BaseCleanSpicialItemInfo> items) {
        this.items = items;
    }

    public void setListener(CleanChangeListener listener) {
        this.listener = listener;
    }
}
