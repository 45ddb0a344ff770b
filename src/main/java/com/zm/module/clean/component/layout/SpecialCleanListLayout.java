/*
 * Shows the items of one clean category in a four-column grid and lets the user filter them by
 * data type, check them one by one or all at once, and clean the checked ones. setData must run
 * before getContainer, because getContainer builds the adapter from fileCategory and visibleItems.
 * The adapter callback, the filter menu and the select-all icon all feed updateSelection, which
 * keeps selectedCount, allSelected, the check icon and the clean button in step. The clean button
 * sends category-specific analytics, passes every checked item in allItems to CleanJob and opens a
 * result route carrying the count.
 */
package com.zm.module.clean.component.layout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cp.sdk.common.gui.RoundRectLayout;
import com.zm.clean.datareport.BigDataReportKey;
import com.zm.clean.datareport.BigDataReportV2;
import com.zm.common.router.Animations;
import com.zm.common.router.RouteNavigator;
import com.zm.module.clean.R;
import com.zm.module.clean.component.adapter.QQWeChatThridNodeAdapter;
import com.zm.module.clean.data.info.BaseCleanSpicialInfo;
import com.zm.module.clean.impl.QQCleanImpl;
import com.zm.module.clean.job.CleanJob;

import helpers.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import layout.ScaledDimens;

public class SpecialCleanListLayout extends ScaledDimens {
    /**
     * Only 3 and 4 select an analytics branch and a result title; any other value reports nothing
     * and sets the junk-clear flag to true.
     */
    private int cleanType;

    /**
     * Created in getContainer, so it is null until then; updateSelection checks for that.
     */
    private QQWeChatThridNodeAdapter adapter;
    private ImageView checkIcon;
    private TextView checkAllText;
    private ImageView expandIcon;
    /**
     * Hidden until expandIcon is tapped, and hidden again once a filter label is chosen.
     */
    private ViewGroup filterMenu;
    /**
     * Stays disabled until updateSelection sees a positive count or a non-empty select-all.
     */
    private Button cleanButton;
    /**
     * The full list from setData; cleanSelected scans this list rather than the visible one.
     */
    private List<BaseCleanSpicialInfo> allItems;
    /**
     * The subset currently shown; while the filter index is 0 it is the same list object as
     * allItems.
     */
    private List<BaseCleanSpicialInfo> visibleItems;
    /**
     * Number of checked items among visibleItems, moved by deltas from the adapter and rebuilt
     * from scratch by recount.
     */
    private int selectedCount = 0;
    /**
     * Starts at 0 to match the first label, which is highlighted on creation, so choosing that
     * label first does nothing.
     */
    private int filterIndex = 0;
    private String[] filterLabels = new String[]{"全部", "最近七天", "最近30天", "最近3个月", "3个月以前"};
    private boolean allSelected = false;
    /**
     * One TextView per label, in label order, so each click can reset every tab's color before
     * highlighting its own.
     */
    private List<TextView> filterTabs = new ArrayList<>();
    /**
     * Passed to toNodeList and matched exactly against the category literals in cleanSelected.
     */
    private String fileCategory;

    public SpecialCleanListLayout(Activity activity) {
        super(activity);
    }

    /**
     * Receives the adapter's callback value and applies it as a delta to selectedCount, not as a
     * full recount.
     */
    private void onItemChecked(int selectedCount) {
        updateSelection(selectedCount, false);
    }

    // Reports the clean action for the current category, then cleans all checked items.
    private int cleanSelected(boolean triggerJunkClear) {
        // A category that matches no branch sends no report but is still cleaned below, and a
        // cleanType other than 3 or 4 skips reporting entirely.
        if (cleanType == 3) {
            if (isImageCategory(fileCategory)) {
                List lists = new ArrayList();
                lists.add("qq_func_menu");
                lists.add("ql_qq_picture_qingli");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.getValue(), "tp_q");
            } else if (isVideoCategory(fileCategory)) {
                List lists = new ArrayList();
                lists.add("qq_func_menu");
                lists.add("ql_qq_video_qingli");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.getValue(), "sp_q");
            } else if ("语音".equals(fileCategory) || "语音文件".equals(fileCategory)) {
                List lists = new ArrayList();
                lists.add("qq_func_menu");
                lists.add("ql_qq_voice_qingli");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.getValue(), "yy_q");
            } else if ("垃圾文件".equals(fileCategory) || "垃圾".equals(fileCategory)) {
                List lists = new ArrayList();
                lists.add("qq_func_menu");
                lists.add("ql_qq_file_qingli");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.getValue(), "wj_q");
            }
        } else if (cleanType == 4) {
            if (isImageCategory(fileCategory)) {
                List lists = new ArrayList();
                lists.add("wechat_func_menu");
                lists.add("ql_wechat_picture_qingli");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.getValue(), "tp_q");
            } else if (isVideoCategory(fileCategory)) {
                List lists = new ArrayList();
                lists.add("wechat_func_menu");
                lists.add("ql_wechat_video_qingli");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.getValue(), "sp_q");
            } else if ("语音".equals(fileCategory) || "语音文件".equals(fileCategory)) {
                List lists = new ArrayList();
                lists.add("wechat_func_menu");
                lists.add("ql_wechat_voice_qingli");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.getValue(), "yy_q");
            } else if ("我的".equals(fileCategory)) {
                List lists = new ArrayList();
                lists.add("wechat_func_menu");
                lists.add("ql_wechat_wode_qingli");
                lists.add("null");
                lists.add("null");
                EventTracker.track("user_action", lists);
                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.getValue(), "wd_q");
            }
        }
        // Scans allItems; the date filter unchecks what it hides, so only checked items shown are
        // cleaned.
        List<BaseCleanSpicialInfo> checkedList = new ArrayList<>();
        for (BaseCleanSpicialInfo baseCleanSpicialInfo : allItems) {
            if (baseCleanSpicialInfo.isChecked()) {
                checkedList.add(baseCleanSpicialInfo);
            }
        }
        // CleanJob is built only when at least one item is checked; with none checked the method
        // returns 0.
        if (checkedList.size() > 0) {
            new CleanJob(activity, 1).clean(checkedList, triggerJunkClear);
        }
        // This is the number of items handed to CleanJob, not a count confirmed by it, and it
        // becomes cleanValue on the result screen.
        return checkedList.size();
    }

    /**
     * Re-selecting the current index returns early without rebuilding. The items it hides are
     * unchecked, and selectedCount and the select-all icon are recounted from the items shown.
     */
    private void filterItems(int filterIndex) {
        if (filterIndex == this.filterIndex) {
            return;
        }
        this.filterIndex = filterIndex;
        if (filterIndex == 0) {
            // Restores allItems itself, but items hidden by an earlier filter were unchecked at
            // that time and come back unchecked.
            visibleItems = allItems;
            adapter.setNewData(QQCleanImpl.toNodeList(fileCategory, visibleItems));
            recount();
        } else {
            visibleItems = new ArrayList<>();
            for (BaseCleanSpicialInfo baseCleanSpicialInfo : allItems) {
                // Keeps every item whose data type is at or below the index. For example, index 2
                // keeps types 0, 1 and 2 and drops 3 and 4; index 4 keeps only type 4.
                if (this.filterIndex == 4 ? baseCleanSpicialInfo.getDataType() == 4 : baseCleanSpicialInfo.getDataType() <= this.filterIndex) {
                    visibleItems.add(baseCleanSpicialInfo);
                } else {
                    baseCleanSpicialInfo.setChecked(false);
                }
            }
            adapter.setNewData(QQCleanImpl.toNodeList(fileCategory, visibleItems));
            recount();
        }
    }

    /** Counts the checked items shown, for the select-all icon and the clean button. */
    private void recount() {
        selectedCount = 0;
        for (BaseCleanSpicialInfo item : visibleItems) {
            if (item.isChecked()) selectedCount++;
        }
        // A zero delta only re-evaluates the icon and the button from the fresh count. For
        // example, 3 of 3 shown checked gives a checked icon and a count of 3; with an empty list,
        // 0 equals the size, so the icon shows checked while the button stays disabled.
        updateSelection(0, false);
    }

    private ViewGroup createBottomBar() {
        // Builds the bottom row holding the clean button; getContainer sets its height and pins it
        // to the bottom.
        LinearLayout spicial_clean_second_bottom = new LinearLayout(activity);
        spicial_clean_second_bottom.setPadding(scaledDimen15, 0, scaledDimen15, 0);
        spicial_clean_second_bottom.setOrientation(LinearLayout.HORIZONTAL);
        spicial_clean_second_bottom.setGravity(Gravity.CENTER_VERTICAL);
        final RoundRectLayout cleanButtonFrame = new RoundRectLayout(activity);
        cleanButtonFrame.setRound(scaledDimen5);
        cleanButton = new Button(activity);
        cleanButton.setBackgroundResource(R.drawable.bg_garbage_bt_doclean);
        cleanButton.setEnabled(false);
        cleanButton.setGravity(Gravity.CENTER);
        cleanButton.setText("清理0项");
        cleanButton.setTextColor(Color.WHITE);
        cleanButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen17);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cleanButtonFrame.addView(cleanButton, buttonParams);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cleanType 3 maps to type 3 with the QQ title and 4 to type 4 with the WeChat
                // title; anything else gives -1 and an empty title. Only types other than 3 and 4
                // pass true for junk clearing.
                int resultType = cleanType == 3 ? 3 : (cleanType == 4 ? 4 : -1);
                String resultTitle = cleanType == 3 ? "QQ专清" : (cleanType == 4 ? "微信专清" : "");
                boolean triggerJunkClear = (cleanType == 3 || cleanType == 4) ? false : true;
                // Cleaning runs before the map is built, so cleanValue holds the count returned by
                // cleanSelected.
                int deletedCount = cleanSelected(triggerJunkClear);
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", resultType);
                map.put("title", resultTitle);
                map.put("cleanValue", deletedCount);
                map.put("cleanValueUnit", "项");
                map.put("cleanValueName", "数据");
                map.put("cleanSucText", "已清理完成");
                map.put("cleanSkipText", "清理很干净");
                RouteNavigator.INSTANCE.navigate("/module_clean/phone_add_speed", map, Animations.DEFAULT, true, true);
            }
        });
        // A zero width with weight 1 lets the frame take the row's remaining width after its left
        // margin.
        LinearLayout.LayoutParams cleanButtonFrameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        cleanButtonFrameParams.gravity = Gravity.CENTER_VERTICAL;
        cleanButtonFrameParams.setMargins(scaledDimen5, 0, 0, 0);
        spicial_clean_second_bottom.addView(cleanButtonFrame, cleanButtonFrameParams);
        return spicial_clean_second_bottom;
    }

    private ViewGroup createFilterMenu() {
        RoundRectLayout filter_menu = new RoundRectLayout(activity);
        filter_menu.setRound(scaledDimen10);
        LinearLayout filter_menu_list = new LinearLayout(activity);
        filter_menu_list.setBackgroundColor(0xfff7f7f7);
        filter_menu_list.bringToFront();
        filter_menu_list.setOrientation(LinearLayout.VERTICAL);
        filter_menu_list.setGravity(Gravity.CENTER_HORIZONTAL);
        filter_menu_list.setPadding(scaledDimen20, scaledDimen15, scaledDimen20, 0);
        // Each label's index is stored as the view tag and later becomes filterIndex, so the label
        // order must match the data-type numbers that filterItems compares against.
        for (int i = 0; i < filterLabels.length; ++i) {
            final TextView item = new TextView(activity);
            item.setTag(i);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen15);
            item.setTypeface(Typeface.DEFAULT_BOLD);
            item.setTextColor(0xff666666);
            if (i == 0) {
                item.setTextColor(0xfff77120);
            }
            item.setText(filterLabels[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click hides the menu, resets every tab's color, highlights this tab,
                    // filters, then copies the label into the header text.
                    filter_menu.setVisibility(View.GONE);
                    for (TextView ft : filterTabs) {
                        ft.setTextColor(0xff666666);
                    }
                    item.setTextColor(0xfff77120);
                    filterItems(((Integer) v.getTag()));
                    checkAllText.setText(item.getText());
                }
            });
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listParams.setMargins(0, 0, 0, scaledDimen35);
            filter_menu_list.addView(item, listParams);
            filterTabs.add(item);
        }
        filter_menu.addView(filter_menu_list, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts hidden; only the expandIcon click in the select-all row shows it.
        filter_menu.setVisibility(View.GONE);
        return filter_menu;
    }

    @Override
    public ViewGroup getContainer() {
        RelativeLayout spicial_clean_activity = new RelativeLayout(activity);
        LinearLayout spicial_clean_second = new LinearLayout(activity);
        spicial_clean_second.setOrientation(LinearLayout.VERTICAL);
        RecyclerView spicial_clean_second_list = new RecyclerView(activity);
        // The bottom padding equals the bottom bar height set below. clipToPadding false lets the
        // last grid rows scroll clear of the bar, which overlays the list.
        spicial_clean_second_list.setPadding(0, 0, 0, scaledDimen40 + scaledDimen30);
        spicial_clean_second_list.setClipToPadding(false);
        spicial_clean_second_list.setItemViewCacheSize(15);

        // Turns off item change animations; any exception is ignored and the default animator
        // stays.
        if (spicial_clean_second_list.getItemAnimator() != null && spicial_clean_second_list.getItemAnimator() instanceof SimpleItemAnimator) {
            try {
                ((SimpleItemAnimator) spicial_clean_second_list.getItemAnimator()).setSupportsChangeAnimations(false);
            } catch (Exception e) {

            }
        }
        spicial_clean_second_list.setLayoutManager(new GridLayoutManager(activity, 4, RecyclerView.VERTICAL, false));
        // The callback value is forwarded as a selection delta through onItemChecked.
        adapter = new QQWeChatThridNodeAdapter(activity, position -> onItemChecked(position));
        spicial_clean_second_list.setAdapter(adapter);
        // Reads fileCategory and visibleItems, so setData must have run first.
        adapter.setNewData(QQCleanImpl.toNodeList(fileCategory, visibleItems));
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.8f);
        // createSelectAllBar must run here, before expandIcon is read below, because it creates
        // that field. Heights split 0.8 to 9 between the header row and the list.
        spicial_clean_second.addView(createSelectAllBar(), listParams);
        spicial_clean_second.addView(spicial_clean_second_list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 9));
        spicial_clean_activity.addView(spicial_clean_second, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup spicial_clean_second_bottom = createBottomBar();
        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaledDimen40 + scaledDimen30);
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        spicial_clean_activity.addView(spicial_clean_second_bottom, bottomBarParams);
        RelativeLayout.LayoutParams filterMenuParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filterMenuParams.addRule(RelativeLayout.BELOW, expandIcon.getId());
        filterMenuParams.setMargins(scaledDimen5, scaledDimen40, 0, 0);
        // Added last so it is drawn above the list and the bottom bar. It is assigned before the
        // view is returned, so it exists before any expandIcon click.
        filterMenu = createFilterMenu();
        spicial_clean_activity.addView(filterMenu, filterMenuParams);
        return spicial_clean_activity;
    }

    private ViewGroup createSelectAllBar() {
        // Builds the header row with the filter label and date icon on the left and the select-all
        // text and check icon on the right.
        RelativeLayout selectAllRow = new RelativeLayout(activity);
        selectAllRow.setBackgroundColor(0xfff7f7f7);
        int selectAllPadding = scaledDimen10;
        selectAllRow.setPadding(selectAllPadding, selectAllPadding, selectAllPadding, selectAllPadding);
        RelativeLayout.LayoutParams selectAllParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaced by the params that getContainer passes to addView.
        selectAllRow.setLayoutParams(selectAllParams);
        selectAllRow.setGravity(Gravity.CENTER_VERTICAL);
        checkAllText = new TextView(activity);
        // The id must be set before the RIGHT_OF rule below refers to it; the same holds for
        // checkIcon's id and the LEFT_OF rule.
        checkAllText.setId(R.id.control_id_spicial_clean_second_icon_check_tv);
        checkAllText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        checkAllText.setTextColor(0xff333333);
        checkAllText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen17);
        checkAllText.setText("全部");
        RelativeLayout.LayoutParams checkAllTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkAllTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        selectAllRow.addView(checkAllText, checkAllTextParams);
        expandIcon = new ImageView(activity);
        expandIcon.setId(R.id.control_id_spicial_clean_second_icon_check_image);
        expandIcon.setImageResource(R.drawable.icon_list_date);
        expandIcon.setPadding(scaledDimen5, scaledDimen5, scaledDimen5, scaledDimen5);
        expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterMenu.getVisibility() == View.VISIBLE) {
                    filterMenu.setVisibility(View.GONE);
                } else {
                    filterMenu.setVisibility(View.VISIBLE);
                }
            }
        });
        RelativeLayout.LayoutParams expandIconParams = new RelativeLayout.LayoutParams(scaledDimen30, scaledDimen30);
        expandIconParams.addRule(RelativeLayout.RIGHT_OF, checkAllText.getId());
        expandIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        selectAllRow.addView(expandIcon, expandIconParams);
        checkIcon = new ImageView(activity);
        checkIcon.setId(R.id.control_id_spicial_clean_icon_check);
        checkIcon.setImageResource(R.drawable.icon_item_uncheck);
        checkIcon.setPadding(scaledDimen5, scaledDimen5, scaledDimen5, scaledDimen5);
        RelativeLayout.LayoutParams checkIconParams = new RelativeLayout.LayoutParams(scaledDimen30, scaledDimen30);
        checkIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        checkIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        selectAllRow.addView(checkIcon, checkIconParams);
        TextView selectAllText = new TextView(activity);
        selectAllText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        selectAllText.setTextColor(0xff666666);
        selectAllText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen12);
        selectAllText.setText("全选");
        RelativeLayout.LayoutParams selectAllTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectAllTextParams.addRule(RelativeLayout.LEFT_OF, checkIcon.getId());
        selectAllTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        selectAllTextParams.setMargins(0, 0, scaledDimen5, 0);
        selectAllRow.addView(selectAllText, selectAllTextParams);
        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero delta with forceAll toggles select-all over the visible items.
                updateSelection(0, true);
            }
        });
        return selectAllRow;
    }

    /**
     * Matches whole labels exactly; a null category yields false because each literal is the
     * receiver of equals.
     */
    private boolean isImageCategory(String category) {
        return "图片缓存".equals(category) || "头像缓存".equals(category) || "图片".equals(category) ||
                "头像".equals(category) || "缓存图片".equals(category) || "垃圾图片".equals(category) ||
                "表情".equals(category) || "朋友圈".equals(category) || "缓存表情".equals(category) || "朋友圈缓存".equals(category);
    }

    /**
     * Exact match on the video labels; null yields false.
     */
    private boolean isVideoCategory(String category) {
        return "短视频".equals(category) || "短视频缓存".equals(category) || "视频".equals(category);
    }

    // forceAll toggles select-all on the visible items; otherwise delta adjusts the selected count.
    private void updateSelection(long delta, boolean forceAll) {
        // Flips from the current allSelected state. For example, with 4 items shown and none
        // checked, one click checks all 4 and sets the count to 4; a second click unchecks all and
        // sets it to 0. Hidden items are not touched.
        if (forceAll) {
            if (allSelected) {
                allSelected = false;
                checkIcon.setImageResource(R.drawable.icon_item_uncheck);
                selectedCount = 0;
            } else {
                allSelected = true;
                checkIcon.setImageResource(R.drawable.icon_item_check);
                selectedCount = visibleItems.size();
            }
            for (BaseCleanSpicialInfo item : visibleItems) {
                item.setChecked(allSelected);
            }
            // Guards calls made before getContainer has created the adapter.
            if (adapter != null) {
                adapter.setNewData(QQCleanImpl.toNodeList(fileCategory, visibleItems));
            }
            if (allSelected) {
                cleanButton.setText("立即清理" + visibleItems.size() + "项");
                // With an empty visible list, select-all still turns allSelected on but leaves the
                // button disabled.
                cleanButton.setEnabled(visibleItems.size() > 0);
            } else {
                cleanButton.setText("立即清理0项");
                cleanButton.setEnabled(false);
            }
        } else {
            // The long delta is narrowed to int and the result is floored at 0 but not capped. The
            // icon shows checked only on exact equality: with 5 shown and 4 checked, +1 gives 5
            // and a checked icon, and -1 from 5 gives 4 and an unchecked icon.
            selectedCount = (int) (selectedCount + delta);
            if (selectedCount < 0) {
                selectedCount = 0;
            }
            if (selectedCount == visibleItems.size()) {
                checkIcon.setImageResource(R.drawable.icon_item_check);
                allSelected = true;
            } else {
                checkIcon.setImageResource(R.drawable.icon_item_uncheck);
                allSelected = false;
            }
            cleanButton.setText("立即清理" + selectedCount + "项");
            cleanButton.setEnabled(selectedCount > 0);
        }
    }

    /**
     * Stores the list reference without copying, so allItems and visibleItems start as one list
     * and check flags set on its items are visible to the caller. Must be called before
     * getContainer.
     */
    public void setData(int cleanType, List<BaseCleanSpicialInfo> items,String fileCategory) {
        this.cleanType = cleanType;
        allItems = items;
        visibleItems = items;
        this.fileCategory = fileCategory;
    }
}
