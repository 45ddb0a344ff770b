/*
 * Shows one group of clean items, picked by groupIndex from the list given to setData. The screen
 * has a title bar, a select-all header, a RecyclerView of the group's children and a clean button.
 * Row taps and the select-all icon both go through updateCheckState, which keeps allChecked, the
 * icon, the button's text and visibility, and sizeParts in step with the children's checked flags.
 * Pressing the button runs navigateToAddSpeed. setData must come before getContainer, because the
 * title, header and list all read what it stores.
 */
package com.zm.module.clean.component.layout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.cp.sdk.common.gui.RoundRectLayout;
import com.cp.sdk.common.utils.LogUtil;
import com.zm.common.router.Animations;
import com.zm.common.router.RouteNavigator;
import com.zm.module.clean.R;
import com.zm.module.clean.component.adapter.SpicialCleanSecondListAdapter;
import com.zm.module.clean.data.info.BaseCleanSpicialInfo;
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo;
import com.zm.module.clean.job.CleanJob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import layout.ScaledDimens;

import utils.file.FileUtils;

public class SpicialCleanSecondLayout extends ScaledDimens {

    private SpicialCleanSecondListAdapter listAdapter;
    private List<BaseCleanSpicialItemInfo> itemInfos;
    private RecyclerView recyclerView;
    private TextView deleteButton;
    /**
     * Index into itemInfos of the single group this screen shows; every read goes through
     * itemInfos.get(groupIndex).
     */
    private int groupIndex;

    public ImageView backButton;
    private String title;
    private ImageView checkAllIcon;
    /**
     * Starts from the constructor's check argument, and setData copies it onto every child.
     * updateCheckState keeps it true only while every child is checked.
     */
    private Boolean allChecked;
    /**
     * Starts empty, so navigateToAddSpeed falls back to 0 and "k" unless computeSizeParts ran
     * first. Element 0 is parsed as a number and element 1 is used as its unit.
     */
    private String[] sizeParts = new String[]{};
    /**
     * 5 is the only value tested in this class: in navigateToAddSpeed and in the select-all size
     * total.
     */
    private int type;

    public SpicialCleanSecondLayout(Activity activity, int groupIndex, int showtype, boolean check) {
        super(activity);
        this.groupIndex = groupIndex;
        this.type = showtype;
        this.allChecked = check;
    }

    private ViewGroup createHeader() {
        RelativeLayout rlHeader = new RelativeLayout(activity);
        rlHeader.setBackgroundColor(0xFFF7F7F7);
        rlHeader.setPadding(scaledDimen12, scaledDimen12, scaledDimen12, scaledDimen12);
        rlHeader.setLayoutParams(new RelativeLayout.LayoutParams(-1, scaledDimen54));
        rlHeader.setGravity(Gravity.CENTER_VERTICAL);

        TextView tv_check_count = new TextView(activity);
        tv_check_count.setId(R.id.control_id_spicial_clean_second_icon_check_tv);
        tv_check_count.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv_check_count.setTextColor(0xFF666666);
        tv_check_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen12);
        // Counts every child of the group, checked or not. It is set once when the header is built
        // and is not updated afterwards.
        tv_check_count.setText("共" + itemInfos.get(groupIndex).getChildItem().size() + "个内容");
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        rlHeader.addView(tv_check_count, p);

        checkAllIcon = new ImageView(activity);
        checkAllIcon.setId(R.id.control_id_spicial_clean_icon_check);
        // The initial icon follows allChecked, which setData has already copied onto each child.
        if (allChecked) {
            checkAllIcon.setImageResource(R.drawable.icon_item_check);
        } else {
            checkAllIcon.setImageResource(R.drawable.icon_item_uncheck);
        }


        checkAllIcon.setPadding(scaledDimen5, scaledDimen5, scaledDimen5, scaledDimen5);

        RelativeLayout.LayoutParams checkBoxLayoutParams = new RelativeLayout.LayoutParams(scaledDimen30, scaledDimen30);
        checkBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        checkBoxLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlHeader.addView(checkAllIcon, checkBoxLayoutParams);

        TextView checkTextView = new TextView(activity);
        checkTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        checkTextView.setTextColor(0xFF666666);
        checkTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen12);
        checkTextView.setText("全选");

        RelativeLayout.LayoutParams checkTextViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // LEFT_OF relies on the id given to checkAllIcon, so the label sits just left of the icon.
        checkTextViewLayoutParams.addRule(RelativeLayout.LEFT_OF, checkAllIcon.getId());
        checkTextViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkTextViewLayoutParams.setMargins(0, 0, scaledDimen5, 0);
        rlHeader.addView(checkTextView, checkTextViewLayoutParams);


        checkAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the select-all path the position is ignored; true makes updateCheckState flip
                // every child.
                updateCheckState(0, true);
            }
        });


        return rlHeader;
    }

    /**
     * Stores FileUtils.splitSize(size) in sizeParts for every type. The result is read only by
     * navigateToAddSpeed.
     */
    private void computeSizeParts(long size) {
        if (type == 1) {
            sizeParts = FileUtils.splitSize(size);
        } else if (type == 5) {
            sizeParts = FileUtils.splitSize(size);
        }else {
            sizeParts = FileUtils.splitSize(size);
        }
    }

    private void navigateToAddSpeed(View view) {
        HashMap<String, Object> map = new HashMap<>();
        // Only type 5 deletes files and fills the route parameters. Any other type opens the same
        // route with an empty map.
        if (type == 5) {
            // Deletion runs before navigation, with valid true, so deleteFiles does call CleanJob.
            deleteChecked(true);
            map.put("type", type);
            map.put("title", "卸载残留");
            // Needs both a number and a unit. For example, {"1.5", "M"} gives cleanValue 1.5, unit
            // "M" and the text 已清理1.5M垃圾. Fewer than two parts, such as the initial empty array,
            // gives 0 and "k".
            if (sizeParts.length > 1) {
                map.put("cleanValue", Double.valueOf(sizeParts[0]));
                map.put("cleanValueUnit", sizeParts[1]);
            } else {
                map.put("cleanValue", 0);
                map.put("cleanValueUnit", "k");
            }
            map.put("cleanValueName", "垃圾");
            map.put("cleanSucText", "已清理" + (sizeParts.length > 1 ? sizeParts[0] + sizeParts[1] : "0k") + "垃圾");
            map.put("cleanSkipText", "卸载很干净");
        }

        RouteNavigator.INSTANCE.navigate("/module_clean/phone_add_speed", map, Animations.DEFAULT, true, true);
    }

    @Override
    public ViewGroup getContainer() {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0xFFF7F7F7);
        RelativeLayout layout_title = new RelativeLayout(activity);
        layout_title.setBackgroundColor(Color.WHITE);

        RelativeLayout rl_title = new RelativeLayout(activity);
        backButton = new ImageView(activity);
        backButton.setId(R.id.control_id_spicial_clean_back);
        backButton.setPadding(scaledDimen10, scaledDimen10, scaledDimen10, scaledDimen10);
        backButton.setBackgroundResource(R.drawable.svg_toolbar_back_24dp);
        RelativeLayout.LayoutParams tb_l_params = new RelativeLayout.LayoutParams(scaledDimen12, scaledDimen25);
        tb_l_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tb_l_params.addRule(RelativeLayout.CENTER_VERTICAL);
        tb_l_params.setMargins(scaledDimen12, 0, 0, 0);
        rl_title.addView(backButton, tb_l_params);


        TextView titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen18);
        titleView.setText(title);
        RelativeLayout.LayoutParams tb_t_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tb_t_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_title.addView(titleView, tb_t_params);


        RelativeLayout.LayoutParams t_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaledDimen48);
        t_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout_title.addView(rl_title, t_params);

        // The title block is scaledDimen68 tall, and rl_title inside it is scaledDimen48 tall and
        // bottom-aligned. That leaves the difference as blank space above the back button and
        // title.
        container.addView(layout_title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaledDimen68));

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaledDimen54);
        container.addView(createHeader(), p);

        recyclerView = new RecyclerView(activity);
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        listAdapter = new SpicialCleanSecondListAdapter();
        recyclerView.setAdapter(listAdapter);
        // The click handler below indexes this same child list by adapter position, so rows must
        // stay in this list's order.
        listAdapter.setNewData(itemInfos.get(groupIndex).getChildItem());
        // Registers tv_checked so that taps on that row view reach the child-click listener below.
        listAdapter.addChildClickViewIds(R.id.tv_checked);

        listAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.tv_checked) {
                    BaseCleanSpicialInfo info = itemInfos.get(groupIndex).getChildItem().get(position);
                    // The flag is flipped and the row redrawn before the recount, so
                    // updateCheckState sees the new state.
                    info.setChecked(!info.isChecked());
                    adapter.notifyItemChanged(position);
                    updateCheckState(position, false);
                }
            }
        });

        // Height 0 with weight 1 lets the list take all the height left after the fixed title,
        // header and button rows.
        LinearLayout.LayoutParams t_params_1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        container.addView(recyclerView, t_params_1);

        RoundRectLayout roundRectLayout = new RoundRectLayout(activity);
        roundRectLayout.setRound(scaledDimen5);

        deleteButton = new TextView(activity);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff3ed96f, 0xff3dab5f});
        deleteButton.setBackground(gradientDrawable);
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setTextColor(Color.WHITE);
        deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen17);
        // If nothing starts selected, the button stays hidden until a row is checked. If
        // everything starts selected, it shows the full child count, and sizeParts is computed
        // from the group's total size, so a press works without any tap first.
        if (!allChecked) deleteButton.setVisibility(View.GONE);
        else {
            deleteButton.setText("清理" + itemInfos.get(groupIndex).getChildItem().size() + "项");
            computeSizeParts(itemInfos.get(groupIndex).getSize());
        }
        deleteButton.setOnClickListener(this::navigateToAddSpeed);
        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaledDimen42);
        roundRectLayout.addView(deleteButton,textViewLayoutParams);

        LinearLayout.LayoutParams t_params_2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaledDimen54);
        t_params_2.gravity = Gravity.TOP;
        t_params_2.setMargins(scaledDimen12, 0, scaledDimen12, 0);
        container.addView(roundRectLayout, t_params_2);

        return container;
    }

    // check == true toggles all items; otherwise recounts the checked items
    private void updateCheckState(int position, boolean check) {
        // On the select-all path, totalSize stays 0 unless type is 5 and the new state is all
        // checked; in that case the group's own size is used.
        long totalSize = 0;
        int deleteCount = 0;
        if (check) {
            // Toggles from the current state, so a second tap on the select-all icon unchecks
            // every child.
            allChecked = !allChecked;
            for (int i = 0; i < itemInfos.get(groupIndex).getChildItem().size(); i++) {
                itemInfos.get(groupIndex).getChildItem().get(i).setChecked(allChecked);
            }
            // Redraws the whole list because every row's flag may have changed.
            listAdapter.notifyDataSetChanged();
            if (allChecked) {
                if (type == 5) {
                    totalSize = itemInfos.get(groupIndex).getSize();
                }
                checkAllIcon.setImageResource(R.drawable.icon_item_check);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setText("清理" + itemInfos.get(groupIndex).getChildItem().size() + "项");
            } else {

                checkAllIcon.setImageResource(R.drawable.icon_item_uncheck);
                deleteButton.setVisibility(View.GONE);

            }
        } else {
            // Recount path. Example: child sizes 100, 200 and 300 with the first and third checked
            // give deleteCount 2 and totalSize 400. The button reads 清理2项, and because 2 is not 3
            // the select-all icon shows unchecked.
            for (int i = 0; i < itemInfos.get(groupIndex).getChildItem().size(); i++) {
                boolean checked = itemInfos.get(groupIndex).getChildItem().get(i).isChecked();
                if (checked) {
                    deleteCount++;
                    totalSize += itemInfos.get(groupIndex).getChildItem().get(i).getSize();
                }
            }

            if (deleteCount <= 0) {
                deleteButton.setVisibility(View.GONE);

            } else {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setText("清理" + deleteCount + "项");
            }
            // An empty group gives 0 == 0 here, so the icon shows checked while the button stays
            // hidden.
            if (deleteCount == itemInfos.get(groupIndex).getChildItem().size()) {
                checkAllIcon.setImageResource(R.drawable.icon_item_check);
                allChecked = true;
            } else {
                checkAllIcon.setImageResource(R.drawable.icon_item_uncheck);
                allChecked = false;
            }
        }
        // Runs on every path, including when nothing is checked and the size is 0, so sizeParts
        // matches the latest selection.
        computeSizeParts(totalSize);
    }

    //删除选中的列表数据
    public void deleteChecked(boolean valid) {
        // Collects the checked children, logging each title, then hands them to deleteFiles.
        List<BaseCleanSpicialInfo> list = new ArrayList<>();
        for (BaseCleanSpicialInfo info : itemInfos.get(groupIndex).getChildItem()) {
            if (info.isChecked()) {
                LogUtil.log("删除的item：" + info.getTitle());
                list.add(info);
            }
        }

        deleteFiles(list, valid);
    }

    public void deleteFiles(List<BaseCleanSpicialInfo> list, boolean valid) {
        // Entries with a null or empty path are skipped, and with valid false nothing is cleaned
        // at all. Each remaining entry gets its own CleanJob, built with this screen's type, and a
        // one-item list.
        for (BaseCleanSpicialInfo info : list) {
            String path = info.getPath();
            if (path != null && !path.isEmpty()) {
                //删除文件
                if (valid) new CleanJob(activity, type).clean(Collections.singletonList(info), true);
            }
        }
    }

    public void setData(List<BaseCleanSpicialItemInfo> itemInfos) {
        this.itemInfos = itemInfos;
        // groupIndex must be within itemInfos, or List.get throws IndexOutOfBoundsException here.
        this.title = itemInfos.get(groupIndex).getTitle();
        // Overwrites each child's checked flag with allChecked, so every row opens matching the
        // constructor's check argument.
        for (int i = 0; i < itemInfos.get(groupIndex).getChildItem().size(); i++) {
            itemInfos.get(groupIndex).getChildItem().get(i).setChecked(allChecked);
        }

    }
}
