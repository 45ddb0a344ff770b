/*
 * Builds a second-level clean screen for one category of files. The screen has a header with a
 * date-filter toggle and a check-all control, a list backed by RowGridAdapter, a drop-down filter
 * panel, and a bottom bar with export and clean buttons. setCleanData must run before
 * getContainer, and getContainer builds the views and adapter that every click handler uses. The
 * full list and the filtered list share the same item objects, and the checked state lives on each
 * item while checkedCount and allChecked track it for the visible list. Filtering, the check-all
 * icon and per-row callbacks all end in updateCheckState, which keeps the clean button's count
 * text current. Clean and export each log analytics events chosen by type and category name, then
 * pass the checked items to CleanJob or to ExportJob on a background thread.
 */
package com.zm.module.clean.component.layout;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cp.sdk.common.gui.RoundRectLayout;
import com.zm.clean.datareport.BigDataReportKey;
import com.zm.clean.datareport.BigDataReportV2;
import com.zm.common.router.Animations;
import com.zm.common.router.RouteNavigator;
import com.zm.common.util.ToastUtils;
import com.zm.module.clean.R;
import com.zm.module.clean.component.adapter.RowGridAdapter;
import com.zm.module.clean.data.info.BaseCleanSpicialInfo;
import com.zm.module.clean.job.CleanJob;
import com.zm.module.clean.job.ExportJob;

import component.CommonContentDialog;

import helpers.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import layout.ScaledDimens;

/**
 * Extends ScaledDimens, whose inherited activity and scaledDimenN pixel sizes are used throughout;
 * getContainer is the override that returns the root view.
 */
public class SpecialCleanSecondLayout extends ScaledDimens{

    private ViewGroup filterPanel;
    private TextView checkAllText;
    private ImageView filterToggleImage;
    private ImageView checkAllImage;
    private Button cleanButton;
    private Button exportButton;
    /**
     * Number of checked items in filteredInfos. recount rebuilds it, and updateCheckState adjusts
     * it by deltas or sets it to 0 or to the full size.
     */
    private int checkedCount = 0;
    private List<BaseCleanSpicialInfo> specialInfos;
    private int type;
    private String categoryName;
    private int itemCount;
    private int categoryId;
    /**
     * Created in getContainer, so filtering and check-all must not run before that call.
     */
    private RowGridAdapter adapter;
    /**
     * Either the same list object as specialInfos (filter 0) or a new list of the items that pass
     * the date filter; the adapter, check-all and the count all work on this list.
     */
    private List<BaseCleanSpicialInfo> filteredInfos;
    /**
     * Index into filterLabels of the active filter. It starts at 0 to match the first label being
     * highlighted, and filterByDataType uses it to skip repeated selections.
     */
    private int filterType = 0;
    /**
     * Mirrors the check-all icon. updateCheckState flips it when the icon is tapped and recomputes
     * it from checkedCount otherwise.
     */
    private boolean allChecked = false;

    private List<TextView> filterTextViews = new ArrayList<>();
    /**
     * The position in this array is the filter index that each label's tag carries to
     * filterByDataType.
     */
    private String[] filterLabels = {"全部", "最近七天", "最近30天", "最近3个月", "3个月以前"};

    public SpecialCleanSecondLayout(Activity activity) {
        super(activity);
    }
    /**
     * Returns how many items were handed to cleaning, and the clean button uses that number both
     * as the shown count and to decide whether to navigate. Analytics come first, chosen by type
     * and, for types 3 and 4, by category name. A category that matches no branch logs nothing but
     * is still cleaned.
     */
    private int deleteSelected(boolean isDelete) {
        if (this.type == 3) {
            if (isPictureCategory(this.categoryName)) {
                List<String> strings = new ArrayList<>();
                strings.add("qq_func_menu");
                strings.add("ql_qq_picture_qingli");
                strings.add("null");
                strings.add("null");
                EventTracker.track("user_action", strings);
                BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.getValue(),"tp_q");
            } else if (isVideoCategory(this.categoryName)) {
                List<String> strings = new ArrayList<>();
                strings.add("qq_func_menu");
                strings.add("ql_qq_video_qingli");
                strings.add("null");
                strings.add("null");
                EventTracker.track("user_action", strings);
                BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.getValue(),"sp_q");
            } else if ("语音".equals(this.categoryName) || "语音文件".equals(this.categoryName)) {
                List<String> strings = new ArrayList<>();
                strings.add("qq_func_menu");
                strings.add("ql_qq_voice_qingli");
                strings.add("null");
                strings.add("null");
                EventTracker.track("user_action", strings);
                BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.getValue(),"yy_q");
            } else if ("垃圾文件".equals(this.categoryName) || "垃圾".equals(this.categoryName)) {
                List<String> strings = new ArrayList<>();
                strings.add("qq_func_menu");
                strings.add("ql_qq_file_qingli");
                strings.add("null");
                strings.add("null");
                EventTracker.track("user_action", strings);
                BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.getValue(),"wj_q");
            }
        }else if(this.type==1){
            List<String> strings = new ArrayList<>();
            strings.add("picture_func_menu");//功能
            strings.add("ql_picture_qingli_click");//事件对应id
            strings.add("null");
            strings.add("null");

            EventTracker.track("user_action", strings);
            BigDataReportV2.report(BigDataReportKey.QL_PIC_EN.getValue(),"tp_q");
        }else if (this.type == 4) {
            if (isPictureCategory(this.categoryName)) {
                List<String> strings = new ArrayList<>();
                strings.add("wechat_func_menu");//功能
                strings.add("ql_wechat_picture_qingli");//事件对应id
                strings.add("null");
                strings.add("null");
                EventTracker.track("user_action", strings);

                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.getValue(),"tp_q");
            } else if (isVideoCategory(this.categoryName)) {
                List<String> strings = new ArrayList<>();
                strings.add("wechat_func_menu");
                strings.add("ql_wechat_video_qingli");
                strings.add("null");
                strings.add("null");
                EventTracker.track("user_action", strings);
                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.getValue(),"sp_q");
            } else if ("语音".equals(this.categoryName) || "语音文件".equals(this.categoryName)) {
                List<String> strings = new ArrayList<>();
                strings.add("wechat_func_menu");
                strings.add("ql_wechat_voice_qingli");
                strings.add("null");
                strings.add("null");
                EventTracker.track("user_action", strings);
                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.getValue(),"yy_q");
            } else if ("我的".equals(this.categoryName)) {
                List<String> strings = new ArrayList<>();
                strings.add("wechat_func_menu");
                strings.add("ql_wechat_wode_qingli");
                strings.add("null");
                strings.add("null");
                EventTracker.track("user_action", strings);
                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.getValue(),"wd_q");
            }
        }

        // Scans specialInfos; the date filter unchecks what it hides, so only checked items shown
        // are cleaned.
        final List<BaseCleanSpicialInfo> tmpList = new ArrayList<>();
        for (BaseCleanSpicialInfo item : this.specialInfos) {
            if (item.isChecked()) {
                tmpList.add(item);
            }
        }
        // CleanJob is created only when at least one item is checked, so an empty selection
        // returns 0 after the analytics with no other effect.
        if (tmpList.size() > 0) {
            new CleanJob(this.activity, 1).clean(tmpList, isDelete);
        }
        return tmpList.size();
    }

    /**
     * Collects the paths of checked items from the full list. With none checked it returns without
     * showing a dialog.
     */
    private void showExportDialog() {
        try {
            final List<String> tmpList = new ArrayList<>();
            for (BaseCleanSpicialInfo item : this.specialInfos) {
                if (item.isChecked()) {
                    tmpList.add(item.getPath());
                }
            }
            if (tmpList.size() == 0) {
                return;
            }
            String message = "您勾选了" + tmpList.size() + "张照片,导出后将保存至系统相册";

            final CommonContentDialog exportDialog = new CommonContentDialog(this.activity, android.R.style.Theme_Dialog);
            exportDialog.setTitleText("确认导出?");
            exportDialog.setCancelText("取消");
            exportDialog.setContentText(message);
            exportDialog.setConfirmText("导出");
            exportDialog.show();
            // The listener is attached after show() and runs later on a click, outside the
            // surrounding try, so an exception during export does not reach the failure toast
            // below.
            exportDialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.INSTANCE.show("正在导出，请稍后");
                    exportItems(tmpList, true);
                    exportDialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Covers failures while collecting paths or while building and showing the dialog.
            ToastUtils.INSTANCE.show("导出失败");
            return;
        }
    }

    /**
     * Logs an export event for picture and video categories of types 3 and 4, and for every type 1
     * call. It then starts ExportJob on a new thread so the click returns at once; the returned
     * size does not wait for the export to finish. With isExport false only the analytics run.
     */
    private int exportItems(List<String> tmpList, boolean isExport) {
        if (this.type == 3) {
            if (isPictureCategory(this.categoryName)) {
                List<String> strings = new ArrayList<>();
                strings.add("qq_func_menu");
                strings.add("ql_qq_picture_daochu");
                strings.add("null");
                strings.add("null");
                EventTracker.track("user_action", strings);

                BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.getValue(),"tp_d");
            } else if (isVideoCategory(this.categoryName)) {
                List<String> strings = new ArrayList<>();
                strings.add("qq_func_menu");
                strings.add("ql_qq_video_daochu");
                strings.add("null");
                strings.add("null");
                EventTracker.track("user_action", strings);
                BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.getValue(),"sp_d");
            }
        }else if(this.type==1){
            List<String> strings = new ArrayList<>();
            strings.add("picture_func_menu");//功能
            strings.add("ql_picture_daochu");//事件对应id
            strings.add("null");
            strings.add("null");
            EventTracker.track("user_action", strings);
            BigDataReportV2.report(BigDataReportKey.QL_PIC_EN.getValue(),"tp_d");
        }else if (this.type == 4) {
            if (isPictureCategory(this.categoryName)) {
                List<String> strings = new ArrayList<>();
                strings.add("wechat_func_menu");//功能
                strings.add("ql_wechat_picture_daochu");//事件对应id
                strings.add("null");
                strings.add("null");
                EventTracker.track("user_action", strings);

                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.getValue(),"tp_d");
            } else if (isVideoCategory(this.categoryName)) {
                List<String> strings = new ArrayList<>();
                strings.add("wechat_func_menu");
                strings.add("ql_wechat_video_daochu");
                strings.add("null");
                strings.add("null");
                EventTracker.track("user_action", strings);
                BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.getValue(),"sp_d");
            }
        }
        if (isExport && tmpList.size() > 0) {
            new Thread(new Runnable() {
                public void run() {
                    ExportJob.exportToAlbum(activity, tmpList);
                }
            }).start();
        }
        return tmpList.size();
    }

    /**
     * Stores the list by reference and points filteredInfos at the same object. Checks made
     * through the adapter therefore land on the items that deleteSelected and showExportDialog
     * scan. Call this before getContainer, which reads filteredInfos into the adapter; filterType
     * and checkedCount are not reset here.
     */
    public void setCleanData(int type, String groupName, List<BaseCleanSpicialInfo> similarList, int itemCount, int categoryId) {
        this.type = type;
        this.categoryName = groupName;
        this.specialInfos = similarList;
        this.filteredInfos = similarList;
        this.itemCount = itemCount;
        this.categoryId = categoryId;
    }

    /**
     * Filter indexes come from the position in filterLabels. Index 0 shows the full list. Any
     * other index keeps the items whose getDataType() is at most that index, so index 2 keeps
     * types 0, 1 and 2; the last one ("3个月以前") keeps only type 4. Selecting the active index
     * again returns early. The items it hides are unchecked, and checkedCount counts the checked
     * items shown, so the button counts what gets cleaned.
     */
    private void filterByDataType(int type) {
        if (type == this.filterType) {
            return;
        }
        this.filterType = type;
        if (type == 0) {
            this.filteredInfos = this.specialInfos;
            this.adapter.setData(this.filteredInfos);
            this.adapter.notifyDataSetChanged();
            recount();
            return;
        }
        this.filteredInfos = new ArrayList<>();
        for (BaseCleanSpicialInfo info : this.specialInfos) {
            if (this.filterType == 4 ? info.getDataType() == 4 : info.getDataType() <= this.filterType) {
                this.filteredInfos.add(info);
            } else {
                info.setChecked(false);
            }
        }
        this.adapter.setData(this.filteredInfos);
        this.adapter.notifyDataSetChanged();
        recount();
    }

    /** Counts the checked items shown, for the check-all icon and the clean button. */
    private void recount() {
        this.checkedCount = 0;
        for (BaseCleanSpicialInfo info : this.filteredInfos) {
            if (info.isChecked()) this.checkedCount++;
        }
        // A zero delta reuses the non-toggle branch to refresh the icon and button text from the
        // new count. For example, 2 of 2 shown items checked sets allChecked and the checked icon.
        updateCheckState(0, false);
    }

    /**
     * Two halves of equal weight (width 0, weight 1) hold the export button and the rounded clean
     * container, with 5-unit margins where they meet.
     */
    private ViewGroup createButtonBar() {
        LinearLayout lly = new LinearLayout(activity);
        lly.setPadding(this.scaledDimen15, 0, this.scaledDimen15, 0);
        lly.setOrientation(LinearLayout.HORIZONTAL);
        lly.setGravity(Gravity.CENTER_VERTICAL);

        this.exportButton = new Button(activity);
        this.exportButton.setBackgroundResource(R.drawable.icon_clean_second_left_btn_bg);
        this.exportButton.setGravity(Gravity.CENTER);
        this.exportButton.setText("导出到相册");
        this.exportButton.setTextColor(0xff36b36e);
        this.exportButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen17);

        final LinearLayout.LayoutParams exportLp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        exportLp.gravity = Gravity.CENTER_VERTICAL;
        exportLp.setMargins(0, 0, this.scaledDimen5, 0);
        lly.addView(this.exportButton, exportLp);

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportDialog();
            }
        });

        final RoundRectLayout cleanContainer = new RoundRectLayout(activity);
        cleanContainer.setRound(scaledDimen5);

        this.cleanButton = new Button(activity);

        int[] colors = { 0xff3ed96f, 0xff3dab5f };
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        cleanButton.setBackground(gd);
        cleanButton.setGravity(Gravity.CENTER);
        cleanButton.setText("清理0张");
        cleanButton.setTextColor(0xffffffff);
        cleanButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen17);

        final RelativeLayout.LayoutParams cleanlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cleanContainer.addView(cleanButton, cleanlp);

        cleanButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View cleanButton) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("id", categoryId);
                // Types 3 and 4 pass false to deleteSelected, which forwards it to CleanJob.clean;
                // every other type passes true.
                boolean isDelete = type!=3 && type!=4;

                int result =  deleteSelected(isDelete);
                String title = "图片专清";//清理完成页面的title

                boolean isAllClean = false;
                // isAllChecked is sent as true for types 3 and 4 whatever the actual selection is.
                if(type==3 || type ==4 ){
                    isAllClean = true;
                }
                if(type == 4 ){
                    title = "微信专清";
                }else if(type ==3){
                    title = "QQ专清";//清理完成页面的title
                }
                params.put("type",type);
                params.put("isAllChecked",isAllClean);//是否全选
                params.put("title",title);//清理完成页面的title
                params.put("cleanValue",result);
                params.put("cleanValueUnit","张");
                params.put("cleanValueName","图片");
                params.put("cleanSucText","已清理完成");
                params.put("cleanSkipText","清理很干净");

                // The result page opens only when something was cleaned, so a tap with nothing
                // checked does nothing visible.
                if(result>0){
                    RouteNavigator.INSTANCE.navigate("/module_clean/phone_add_speed", params, Animations.DEFAULT, true, true);
                }
            }

        });

        final LinearLayout.LayoutParams cleanContainerLp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        cleanContainerLp.gravity = Gravity.CENTER_VERTICAL;
        cleanContainerLp.setMargins(this.scaledDimen5, 0, 0, 0);
        lly.addView(cleanContainer, cleanContainerLp);

        return lly;
    }

    /**
     * Builds the date-filter panel, hidden at start and shown by the header's toggle image.
     * Tapping a label hides the panel, turns every label grey and then the tapped one orange,
     * applies the filter, and copies the label text into checkAllText.
     */
    private ViewGroup createFilterPanel() {
        final RoundRectLayout container = new RoundRectLayout(activity);
        container.setRound(scaledDimen10);
        LinearLayout filterColumn = new LinearLayout(activity);
        filterColumn.setBackgroundColor(0xfff7f7f7);
        filterColumn.bringToFront();
        filterColumn.setOrientation(LinearLayout.VERTICAL);
        filterColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        filterColumn.setPadding(this.scaledDimen20, this.scaledDimen15, this.scaledDimen20, 0);
        int index = 0;
        for (String label : this.filterLabels) {
            final TextView filterTv = new TextView(activity);
            // The tag stores the label's index, which the click handler reads back as the filter
            // type.
            filterTv.setTag(index);
            filterTv.setGravity(Gravity.CENTER);
            filterTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaledDimen15);
            filterTv.setTypeface(Typeface.DEFAULT_BOLD);
            filterTv.setTextColor(0xff666666);
            if (index == 0) {
                filterTv.setTextColor(0xfff77120);
            }
            filterTv.setText(label);
            filterTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.setVisibility(View.GONE);
                    for (TextView tv : filterTextViews) {
                        tv.setTextColor(0xff666666);
                    }
                    filterTv.setTextColor(0xfff77120);
                    int index = (Integer) v.getTag();
                    filterByDataType(index);
                    checkAllText.setText(filterTv.getText());
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, this.scaledDimen35);
            filterColumn.addView(filterTv, lp);
            filterTextViews.add(filterTv);
            index++;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(filterColumn, lp);
        container.setVisibility(View.GONE);
        return container;
    }

    /**
     * Header row: checkAllText shows the active filter label, the filter toggle image sits right
     * of it, and the check-all icon sits at the far right with its caption to its left. The views
     * get IDs because the RIGHT_OF and LEFT_OF rules refer to them.
     */
    private ViewGroup createHeaderBar(){
        RelativeLayout rl = new RelativeLayout(activity);
        rl.setBackgroundColor(0xfff7f7f7);
        rl.setPadding(scaledDimen10, scaledDimen10, scaledDimen10, scaledDimen10);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rl.setGravity(Gravity.CENTER_VERTICAL);

        this.checkAllText = new TextView(this.activity);
        this.checkAllText.setId(R.id.control_id_spicial_clean_second_icon_check_tv);
        this.checkAllText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.checkAllText.setTextColor(0xff333333);
        this.checkAllText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen17);
        this.checkAllText.setText("全部");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addView(this.checkAllText, params);

        this.filterToggleImage = new ImageView(this.activity);
        this.filterToggleImage.setId(R.id.control_id_spicial_clean_second_icon_check_image);
        this.filterToggleImage.setImageResource(R.drawable.icon_list_date);
        this.filterToggleImage.setPadding(this.scaledDimen5, this.scaledDimen5, this.scaledDimen5, this.scaledDimen5);
        this.filterToggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filterPanel is assigned in getContainer after this header is built. Clicks
                // arrive only once getContainer has returned, so the field is set by then.
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    filterPanel.setVisibility(View.GONE);
                } else {
                    filterPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        params = new RelativeLayout.LayoutParams(this.scaledDimen30, this.scaledDimen30);
        params.addRule(RelativeLayout.RIGHT_OF, this.checkAllText.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addView(this.filterToggleImage, params);

        this.checkAllImage = new ImageView(this.activity);
        this.checkAllImage.setId(R.id.control_id_spicial_clean_icon_check);
        this.checkAllImage.setImageResource(R.drawable.icon_item_uncheck);
        this.checkAllImage.setPadding(this.scaledDimen5, this.scaledDimen5, this.scaledDimen5, this.scaledDimen5);
        params = new RelativeLayout.LayoutParams(this.scaledDimen30, this.scaledDimen30);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addView(this.checkAllImage, params);

        TextView selectAllText = new TextView(this.activity);
        selectAllText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        selectAllText.setTextColor(0xff666666);
        selectAllText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaledDimen12);
        selectAllText.setText("全选");

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.LEFT_OF, this.checkAllImage.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0, this.scaledDimen5, 0);
        rl.addView(selectAllText, params);

        this.checkAllImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                // Toggle mode, in which the delta argument is ignored.
                updateCheckState(0,true);
            }
        });
        return rl;
    }

    /**
     * Works in two modes. With checkOrNot true it toggles allChecked, sets every shown item to
     * match, refreshes the adapter, and sets the count to 0 or to the list size. With false it
     * adds deltaIncrement (a row's change from the adapter callback) and derives allChecked from
     * whether the count equals the list size.
     */
    private void updateCheckState(long deltaIncrement,boolean checkOrNot) {
        if (checkOrNot) {
            if (this.allChecked) {
                this.allChecked = false;
                this.checkAllImage.setImageResource(R.drawable.icon_item_uncheck);
                this.checkedCount = 0;
            } else {
                this.allChecked = true;
                this.checkAllImage.setImageResource(R.drawable.icon_item_check);
                this.checkedCount = this.filteredInfos.size();
            }
            for (BaseCleanSpicialInfo info : this.filteredInfos) {
                info.setChecked(this.allChecked);
            }
            this.adapter.setData(this.filteredInfos);
            this.adapter.notifyDataSetChanged();

            if (this.allChecked) {
                this.cleanButton.setText("清理" + this.filteredInfos.size() + "张");
            } else {
                this.cleanButton.setText("清理0张");
            }
        } else {
            // Example: with 5 items shown and 4 checked, a row check sending +1 gives 5, which
            // equals the size, so the icon turns checked and the button reads "清理5张". A negative
            // sum is clamped to 0.
            this.checkedCount = (int) (this.checkedCount + deltaIncrement);
            if (this.checkedCount < 0) {
                this.checkedCount = 0;
            }
            if (this.checkedCount == this.filteredInfos.size()) {
                this.checkAllImage.setImageResource(R.drawable.icon_item_check);
                this.allChecked = true;
            } else {
                this.checkAllImage.setImageResource(R.drawable.icon_item_uncheck);
                this.allChecked = false;
            }
            this.cleanButton.setText("清理" + this.checkedCount + "张");
        }
    }

    /**
     * Matches exact strings only; any other category name falls through to the later branches in
     * the callers.
     */
    private boolean isPictureCategory(String categoryName) {
        return "图片缓存".equals(categoryName) || "头像缓存".equals(categoryName) || "图片".equals(categoryName)
                || "头像".equals(categoryName) || "缓存图片".equals(categoryName) || "垃圾图片".equals(categoryName)
                || "表情".equals(categoryName) || "朋友圈".equals(categoryName) || "缓存表情".equals(categoryName)
                || "朋友圈缓存".equals(categoryName);
    }

    /**
     * Also an exact match; video categories get their own event ids and report values in
     * deleteSelected and exportItems.
     */
    private boolean isVideoCategory(String categoryName) {
        return "短视频".equals(categoryName) || "短视频缓存".equals(categoryName) || "视频".equals(categoryName);
    }

    @Override
    public ViewGroup getContainer() {
        // The root is a RelativeLayout so the button bar and filter panel can overlay the list
        // column.
        RelativeLayout content = new RelativeLayout(activity);

        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);

        ListView lv = new ListView(activity);
        lv.setDividerHeight(0);
        // The bottom padding equals the button bar height (scaledDimen40 + scaledDimen30), so the last
        // rows can scroll clear of the bar that overlays the list. Turning off clipToPadding lets
        // rows draw under the bar while scrolling.
        lv.setPadding(0, 0, 0, scaledDimen40 + scaledDimen30);
        lv.setClipToPadding(false);
        this.adapter = new RowGridAdapter(activity);
        this.adapter.setData(this.filteredInfos);
        // Only onResult is acted on, and it forwards each row's check delta to the counter.
        this.adapter.setCleanCallback(new CleanPageLayout.CleanCallback() {
            @Override
            public void onScanned(long size) {}

            @Override
            public void onResult(final long checkedDelta, long itemCount, boolean checkAll) {
                updateCheckState(checkedDelta,false);
            }

            @Override
            public void onProgress(long progress, final long fileSize) {}

            @Override
            public void onCleaned(long totalCleanSize) {}
        });

        lv.setAdapter(this.adapter);

        // The header and list share the height by weights 0.8 and 9, so the header gets 0.8/9.8,
        // about 8%, of the column.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.8f);
        container.addView(createHeaderBar(), p);

        p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 9);
        container.addView(lv, p);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content.addView(container, lp);

        ViewGroup btnBar = createButtonBar();
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.scaledDimen40 + scaledDimen30);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Added after the column so it draws over the bottom of the list, pinned to the parent's
        // bottom edge.
        content.addView(btnBar, lp);

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, this.filterToggleImage.getId());
        lp.setMargins(this.scaledDimen5, this.scaledDimen40, 0, 0);
        // Added last so that, when visible, the panel draws above both the list and the button
        // bar.
        this.filterPanel = createFilterPanel();
        content.addView(this.filterPanel, lp);

        return content;
    }

}
