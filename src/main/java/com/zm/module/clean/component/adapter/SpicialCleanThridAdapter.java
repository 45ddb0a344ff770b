/*
 * Pages a ViewPager over category items, each page a SpecialCleanListLayout built from one item's
 * children and title under the shared mode. Page views are created in instantiateItem. The
 * returned root doubles as the page key, which isViewFromObject compares by identity and
 * destroyItem removes.
 */
package com.zm.module.clean.component.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.zm.module.clean.component.layout.SpecialCleanListLayout;
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo;

import java.util.List;

public class SpicialCleanThridAdapter extends PagerAdapter {

    private List<BaseCleanSpicialItemInfo> items;
    private int mode;
    private Activity activity;

    public SpicialCleanThridAdapter(Activity activity, int mode, List<BaseCleanSpicialItemInfo> items) {
        this.mode = mode;
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public BaseCleanSpicialItemInfo getItem(int index) {
        return items.get(index);
    }

    public int getChildCount(int index) {
        // Reads the child list of the item at that index; an index outside the list throws.
        return items.get(index).getChildItem().size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        SpecialCleanListLayout layout = new SpecialCleanListLayout(activity);
        // Unlike the second-level adapter, no page count or category id is passed, and a null
        // title goes to the layout unchanged.
        layout.setData(mode, getItem(position).getChildItem(), getItem(position).getTitle());
        ViewGroup root = layout.getContainer();
        container.addView(root);
        return root;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
