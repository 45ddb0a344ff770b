/*
 * Builds a page with a back icon and a TabView above a ViewPager with one page per category, and
 * sends a "show" analytics event for the page displayed first and for each page selected later.
 * setData must run before getContainer, because the pager adapter is built there from cleanType
 * and items. Page titles drive the reporting: the tab listener passes a position, its title is
 * looked up in the adapter, and the title is matched against fixed category labels for cleanType 3
 * or 4.
 */
package com.zm.module.clean.component.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.zm.clean.datareport.BigDataReportKey;
import com.zm.clean.datareport.BigDataReportV2;
import com.zm.module.clean.R;
import com.zm.module.clean.component.adapter.SpicialCleanThridAdapter;
import com.zm.module.clean.component.layout.custom.TabView;
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo;

import helpers.EventTracker;

import java.util.ArrayList;
import java.util.List;

import layout.ScaledDimens;

public class SpecialCleanPagerLayout extends ScaledDimens {

    /**
     * Handed to the pager adapter at build time; it is not re-read after that.
     */
    private List<BaseCleanSpicialItemInfo> items;
    /**
     * Public so the caller can attach a click handler; it stays null until getContainer runs.
     */
    public ImageView backIcon;
    private ViewPager viewPager;
    private SpicialCleanThridAdapter pagerAdapter;
    private int cleanType;
    /**
     * Page to open first, and the page whose show event is sent directly from getContainer.
     */
    private int initialPage;

    public SpecialCleanPagerLayout(Activity activity, int initialPage) {
        super(activity);
        this.initialPage = initialPage;
    }

    /**
     * A null title makes toString throw; the exception is caught and printed, so a reporting
     * failure never reaches the page change.
     */
    private void onPageSelected(int position) {
        try {
            reportCategoryShow(pagerAdapter.getPageTitle(position).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reports that the page of the given category was shown.
    private void reportCategoryShow(String category) {
        // A null or empty title sends nothing.
        if (TextUtils.isEmpty(category)) {
            return;
        }
        // For QQ the fourth label reported is the file category; for WeChat it is the one checked
        // in the last branch. Unmatched labels, and any cleanType other than 3 or 4, send nothing.
        if (cleanType == 3) {
            if (isImageCategory(category)) {
                List lists = new ArrayList();
                lists.add("qq_func_menu");
                lists.add("ql_qq_picture_show");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.getValue(), "tp_s");
            } else if (isVideoCategory(category)) {
                List lists = new ArrayList();
                lists.add("qq_func_menu");
                lists.add("ql_qq_video_show");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.getValue(), "sp_s");
            } else if (category.equals("语音") || category.equals("语音文件")) {
                List lists = new ArrayList();
                lists.add("qq_func_menu");
                lists.add("ql_qq_voice_show");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.getValue(), "yy_s");
            } else if (category.equals("文件")) {
                List lists = new ArrayList();
                lists.add("qq_func_menu");
                lists.add("ql_qq_file_show");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.getValue(), "wj_s");
            }
        } else if (cleanType == 4) {
            if (isImageCategory(category)) {
                List lists = new ArrayList();
                lists.add("wechat_func_menu");
                lists.add("ql_wechat_picture_show");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.getValue(), "tp_s");
            } else if (isVideoCategory(category)) {
                List lists = new ArrayList();
                lists.add("wechat_func_menu");
                lists.add("ql_wechat_video_show");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.getValue(), "sp_s");
            } else if (category.equals("语音") || category.equals("语音文件")) {
                List lists = new ArrayList();
                lists.add("wechat_func_menu");
                lists.add("ql_wechat_voice_show");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.getValue(), "yy_s");
            } else if (category.equals("我的")) {
                List lists = new ArrayList();
                lists.add("wechat_func_menu");
                lists.add("ql_wechat_wode_show");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.getValue(), "wd_s");
            }
        }
    }

    /**
     * Exact label match; a null category yields false.
     */
    private boolean isImageCategory(String category) {
        return "图片缓存".equals(category) || "头像缓存".equals(category) || "图片".equals(category) ||
                "头像".equals(category) || "缓存图片".equals(category) || "垃圾图片".equals(category) ||
                "表情".equals(category) || "朋友圈".equals(category) || "缓存表情".equals(category) || "朋友圈缓存".equals(category);
    }

    /**
     * Exact match on the video labels.
     */
    private boolean isVideoCategory(String category) {
        return "短视频".equals(category) || "短视频缓存".equals(category) || "视频".equals(category);
    }

    @Override
    public ViewGroup getContainer() {
        LinearLayout spicial_clean = new LinearLayout(activity);
        spicial_clean.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout spicial_clean_top = new RelativeLayout(activity);
        RelativeLayout spicial_clean_top_topPager = new RelativeLayout(activity);
        backIcon = new ImageView(activity);
        // The id must be set before the RIGHT_OF rule on the TabView refers to it.
        backIcon.setId(R.id.control_id_spicial_clean_back);
        backIcon.setPadding(scaledDimen10, scaledDimen10, scaledDimen10, scaledDimen10);
        backIcon.setBackgroundResource(R.drawable.svg_toolbar_back_24dp);
        RelativeLayout.LayoutParams backIconParams = new RelativeLayout.LayoutParams(scaledDimen12, scaledDimen20);
        backIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backIconParams.setMargins(scaledDimen20, 0, 0, 0);
        spicial_clean_top_topPager.addView(backIcon, backIconParams);

        TabView tabView = new TabView(activity);
        tabView.initView();
        RelativeLayout.LayoutParams TabViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TabViewParams.addRule(RelativeLayout.RIGHT_OF, backIcon.getId());
        TabViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        spicial_clean_top_topPager.addView(tabView, TabViewParams);

        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        spicial_clean_top.addView(spicial_clean_top_topPager, topBarParams);

        // Heights split 1 to 9.8 between the top bar and the pager.
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        spicial_clean.addView(spicial_clean_top, topParams);

        viewPager = new ViewPager(activity);
        LinearLayout.LayoutParams pagerParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 9.8f);
        spicial_clean.addView(viewPager, pagerParams1);

        // Built with the cleanType and items present at this moment, so a later setData call does
        // not reach the adapter.
        pagerAdapter = new SpicialCleanThridAdapter(activity, cleanType, items);
        // Keeps up to 100 pages alive on each side of the current one, so pages are not torn down
        // on swipe.
        viewPager.setOffscreenPageLimit(100);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(initialPage);
        tabView.setViewPager(viewPager);

        try {
            // Sent directly because the listener is attached only after the first page is set. The
            // raw initialPage is used for the title lookup, and any exception there is caught.
            reportCategoryShow(pagerAdapter.getPageTitle(initialPage).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From here on, each page selection reported by the TabView sends its own show event.
        tabView.setOnPageSelectedListener(this::onPageSelected);

        return spicial_clean;
    }

    /**
     * Must be called before getContainer; it only stores the values.
     */
    public void setData(int cleanType, List<BaseCleanSpicialItemInfo> items) {
        this.cleanType = cleanType;
        this.items = items;
    }
}
