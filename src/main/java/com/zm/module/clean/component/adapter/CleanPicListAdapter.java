/*
 * Supplies rows for picture-category entries. Each row is a freshly built SpecialCleanItem in
 * style 1, filled with the entry's drawable, title, content, image size, check state and thumbnail
 * paths. Tapping a row opens the details route with the row index, type 1 and the stored selected
 * position. Tapping the check view flips the check state, writes it back to the item and notifies
 * the listener. setItems must be called before the list asks for rows, and setListener before any
 * check tap.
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
import com.zm.module.clean.data.iteminfo.CleanSpicialPicItemInfo;
import com.zm.module.clean.impl.CleanChangeListener;

import java.util.HashMap;
import java.util.List;

public class CleanPicListAdapter extends BaseAdapter {
    private List<CleanSpicialPicItemInfo> items;

    private Activity activity;
    private CleanChangeListener listener;
    private RouteNavigator router;
    /**
     * Sent as "id" when a row opens its details page. It stays -1 until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;

    public CleanPicListAdapter(Activity activity, RouteNavigator router) {
        this.activity = activity;
        this.router = router;
    }

    @Override
    public CleanSpicialPicItemInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public int getCount() {
        // Reads the list given to setItems; with no list set, this throws NullPointerException.
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CleanSpicialPicItemInfo itemInfo = getItem(position);
        // convertView is never reused; each call builds a new row, so the check mark shown always
        // comes from the item's current flag.
        final SpecialCleanItem specialCleanItem = new SpecialCleanItem(activity);
        specialCleanItem.setData(1, itemInfo.getDrawable(), itemInfo.getTitle(), itemInfo.getContent(), itemInfo.getImageSize(), itemInfo.isChecked());
        specialCleanItem.setImagePaths(itemInfo.getThumbsList());
        ViewGroup localConvertView = specialCleanItem.getContainer();
        localConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>();
                // The raw list position is sent, so the details screen indexes the same list order
                // this adapter shows.
                params.put("index", position);
                params.put("type", 1);
                params.put("id", selectedPosition);
                router.navigate("/module_clean/main/spicial_clean/details", params, Animations.DEFAULT,  true, true);
            }
        });
        ImageView imageView = specialCleanItem.getCheckView();
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view toggles first and its new state is copied into the item, which
                    // keeps the data and the row in step before the listener is told.
                    specialCleanItem.toggleChecked();
                    getItem(position).setChecked(specialCleanItem.isChecked());
                    listener.onSelectionChanged();
                }
            });
        }
        return localConvertView;
    }

    public List<CleanSpicialPicItemInfo> getItems() {
        return items;
    }

    public void setItems(List<CleanSpicialPicItemInfo> items) {
        this.items = items;
    }

    public void setListener(CleanChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
