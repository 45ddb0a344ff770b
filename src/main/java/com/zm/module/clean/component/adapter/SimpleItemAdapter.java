/*
 * Supplies plain checkable rows. Each row is a new SpecialCleanItem in style 2, showing the
 * entry's drawable, title, size and check state, with no content text. Tapping anywhere on the row
 * flips its check state, writes it back to the entry and notifies the listener. There is no
 * navigation. setItems must be called before the list asks for rows, and setListener before the
 * first tap.
 */
package com.zm.module.clean.component.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zm.module.clean.component.layout.SpecialCleanItem;
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo;
import com.zm.module.clean.impl.CleanChangeListener;

import java.util.List;

public class SimpleItemAdapter extends BaseAdapter {
    private List<BaseCleanSpicialItemInfo> items;

    private Activity activity;
    private CleanChangeListener listener;

    public SimpleItemAdapter(Activity activity) {
        this.activity = activity;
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
        final SpecialCleanItem specialCleanItem = new SpecialCleanItem(activity);
        final BaseCleanSpicialItemInfo itemInfo = getItem(position);
        // Content is passed as null, so style 2 rows show no content line; the size comes from
        // getSize.
        specialCleanItem.setData(2, itemInfo.getDrawable(), itemInfo.getTitle(), null, itemInfo.getSize(), itemInfo.isChecked());
        ViewGroup localConvertView = specialCleanItem.getContainer();
        // The whole row is the toggle here, unlike the other adapters, where the row navigates and
        // only the check view toggles.
        localConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specialCleanItem.toggleChecked();
                // The entry is re-read by position, and its flag set from the view's toggled
                // state, so the list data follows what the row shows.
                getItem(position).setChecked(specialCleanItem.isChecked());
                listener.onSelectionChanged();
            }
        });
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
