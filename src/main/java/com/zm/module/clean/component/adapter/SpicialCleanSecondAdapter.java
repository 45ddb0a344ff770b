/*
 * Pages a ViewPager over category items: each page is a SpecialCleanSecondLayout filled with one
 * item's children and titled by that item. Page views are created on demand in instantiateItem,
 * added to the container, and removed again in destroyItem.
 */
package com.zm.module.clean.component.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.zm.module.clean.component.layout.SpecialCleanSecondLayout;
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo;

import java.util.List;

public class SpicialCleanSecondAdapter extends PagerAdapter {

    /**
     * The list is stored by reference, so getCount follows any later change the caller makes to
     * it.
     */
    private List<BaseCleanSpicialItemInfo> items;
    private int mode;
    private Activity activity;
    private int categoryId;

    public SpicialCleanSecondAdapter(Activity activity, int mode, List<BaseCleanSpicialItemInfo> items, int categoryId) {
        this.items = items;
        this.mode = mode;
        this.activity = activity;
        this.categoryId = categoryId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public BaseCleanSpicialItemInfo getItem(int index) {
        return items.get(index);
    }

    public int getChildCount(int index) {
        return items.get(index).getChildItem().size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page root itself as the key, so identity comparison is
        // enough to match a view to its page.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        SpecialCleanSecondLayout layout = new SpecialCleanSecondLayout(activity);
        // A null title becomes "". The page count and the id from the constructor are passed to
        // each page.
        layout.setCleanData(mode, getPageTitle(position) == null ? "" : getPageTitle(position).toString(), getItem(position).getChildItem(), getCount(), categoryId);
        ViewGroup root = layout.getContainer();
        container.addView(root);
        return root;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key is the root view added in instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }
}
