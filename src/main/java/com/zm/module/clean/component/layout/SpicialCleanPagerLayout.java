/*
 * Builds a vertical screen with a tab strip above a ViewPager whose pages come from
 * SpicialCleanSecondAdapter. The caller passes the start page and category id to the constructor,
 * calls setData with the clean type and item list, and only then calls getContainer, which hands
 * all of these to the adapter. TabView is bound to the pager. The move to initialPage happens in a
 * delayed task posted before the container is returned.
 */
package com.zm.module.clean.component.layout;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.zm.module.clean.R;
import com.zm.module.clean.component.adapter.SpicialCleanSecondAdapter;
import com.zm.module.clean.component.layout.custom.TabView;
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo;

import java.util.List;

import layout.ScaledDimens;

/**
 * Vertical screen with a tab strip (back button and TabView) above a ViewPager. setData must be
 * called before getContainer, because the adapter takes cleanType and itemInfos when the
 * container is built.
 */
public class SpicialCleanPagerLayout extends ScaledDimens {

    private int cleanType;
    private List<BaseCleanSpicialItemInfo> itemInfos;
    private SpicialCleanSecondAdapter adapter;
    private ViewPager viewPager;
    private int initialPage;
    private int categoryId;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this object.
     */
    private Handler handler = new Handler();

    /**
     * Public so the owner can attach its own click handling; it stays null until getContainer
     * runs.
     */
    public ImageView backButton;

    public SpicialCleanPagerLayout(Activity activity, int initialPage, int categoryId) {
        super(activity);
        this.initialPage = initialPage;
        this.categoryId = categoryId;
    }

    @Override
    public ViewGroup getContainer() {

        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout layout_tab = new RelativeLayout(activity);
        RelativeLayout rl_tab = new RelativeLayout(activity);

        backButton = new ImageView(activity);
        backButton.setId(R.id.control_id_spicial_clean_back);
        backButton.setPadding(0, 0, scaledDimen15, 0);
        backButton.setImageResource(R.drawable.svg_toolbar_back_24dp);
        RelativeLayout.LayoutParams tb_l_params = new RelativeLayout.LayoutParams(scaledDimen40, scaledDimen25);
        tb_l_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tb_l_params.addRule(RelativeLayout.CENTER_VERTICAL);
        tb_l_params.setMargins(scaledDimen20, 0, 0, 0);
        rl_tab.addView(backButton, tb_l_params);

        TabView tabView = new TabView(activity);

        RelativeLayout.LayoutParams tb_t_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // RIGHT_OF only finds its anchor because backButton was given an id above; without that id
        // the tab view would not be placed beside the button.
        tb_t_params.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
        tb_t_params.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_tab.addView(tabView, tb_t_params);

        RelativeLayout.LayoutParams t_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        t_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout_tab.addView(rl_tab, t_params);
        // Weights 1.2 and 9.8 share the container's height. Their sum is 11, so the tab strip gets
        // about 11% and the pager about 89%.
        container.addView(layout_tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.2f));

        viewPager = new ViewPager(activity);
        // A limit of 100 keeps up to 100 pages on each side of the current one alive. With fewer
        // pages than that, no page is destroyed when swiping.
        viewPager.setOffscreenPageLimit(100);
        LinearLayout.LayoutParams t_params_1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 9.8f);
        container.addView(viewPager, t_params_1);


        // cleanType and itemInfos are read only here, so calling setData after getContainer does
        // not reach this adapter.
        adapter = new SpicialCleanSecondAdapter(activity, cleanType, itemInfos, categoryId);
        viewPager.setAdapter(adapter);

        tabView.setViewPager(viewPager);

        // switch to the requested page shortly after the pager has been set up
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs 100 ms after posting. Any exception thrown here is printed and
                    // otherwise ignored.
                    viewPager.setCurrentItem(initialPage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 100);

        return container;
    }

    public void setData(int cleanType, List<BaseCleanSpicialItemInfo> itemInfos) {
        this.cleanType = cleanType;
        this.itemInfos = itemInfos;
    }
}
