/*
 * Supplies rows for special-cleaning entries. Each row is a new SpecialCleanItem in style 5
 * showing the entry's drawable, title, content, size and check state. Tapping a row opens the
 * details-list route with the row index, type 5 and the entry's current checked flag. Tapping the
 * check view flips that flag and notifies the listener. setItems must be called before rows are
 * built, and setListener before any check tap.
 */
package com.zm.module.clean.component.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zm.common.router.Animations;
import com.zm.common.router.RouteNavigator;
import com.zm.module.clean.component.layout.SpecialCleanItem;
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo;
import com.zm.module.clean.impl.CleanChangeListener;

import java.util.HashMap;
import java.util.List;

public class SpecialItemAdapter extends BaseAdapter {
    private List<BaseCleanSpicialItemInfo> items;

    private Activity activity;
    private CleanChangeListener listener;
    private RouteNavigator router;

    public SpecialItemAdapter(Activity activity, RouteNavigator router) {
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
        final BaseCleanSpicialItemInfo itemInfo = getItem(position);
        final SpecialCleanItem specialCleanItem = new SpecialCleanItem(activity);
        specialCleanItem.setData(5, itemInfo.getDrawable(), itemInfo.getTitle(), itemInfo.getContent(), itemInfo.getSize(), itemInfo.isChecked());
        ViewGroup localConvertView = specialCleanItem.getContainer();
        localConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>();
                // The raw position is sent with no adjustment, since this list has no entry that
                // lacks a details page.
                params.put("index", position);
                params.put("type", 5);
                // The flag is read from the item at tap time, not from when the row was built, so
                // a check toggled since then is reflected.
                params.put("isSelect", getItem(position).isChecked());
                router.navigate("/module_clean/main/special_clean/details_list", params, Animations.DEFAULT,  true, true);
            }
        });
        ImageView imageView = specialCleanItem.getCheckView();
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view toggles first and its new state is stored in the item; the listener
                    // then hears that the selection changed.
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
