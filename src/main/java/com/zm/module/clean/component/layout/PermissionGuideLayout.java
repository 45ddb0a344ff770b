/*
 * Shows a guide page listing which of three permission types (0, 1 and 2) are still missing, and
 * walks the user through granting them one at a time. The constructor records the missing types in
 * pendingPermissions. getContainer builds a header with a remaining count, one row per missing
 * type, and a fix button. Tapping a row or the button puts that type at the head of the sorted
 * queue and requests it. Each later resumeAndRefresh refreshes every row, counts down newly
 * granted types and requests the next queued type; when a started queue empties it either shows a
 * dialog or hides the fix button.
 */
package com.zm.module.clean.component.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cp.sdk.common.gui.RoundRectLayout;
import com.cp.sdk.common.utils.LogUtil;
import com.zm.clean.datareport.BigDataReportKey;
import com.zm.clean.datareport.BigDataReportV2;
import com.zm.common.Kue;
import com.zm.module.clean.R;

import component.CommonDialog;
import component.GuidePermissionActivity;

import configs.MyKueConfigsKt;

import helpers.EventTracker;

import java.util.ArrayList;
import java.util.List;

import layout.ScaledDimens;

import utils.permission.PermissionUtil;

public class PermissionGuideLayout extends ScaledDimens {
    /**
     * One refresh callback per row built; its size after the list is built is the starting count
     * shown in the header.
     */
    private ArrayList<PermissionItem> itemCallbacks = new ArrayList<>();
    /**
     * Types not yet granted, filled once in the constructor; refresh removes a type when it
     * becomes granted and nothing re-adds it.
     */
    private List<Integer> pendingPermissions = new ArrayList<>();
    /**
     * Queue of types still to request in the current pass: moveToFront rebuilds it and
     * runPermissionJob removes each type as it is requested.
     */
    private List<Integer> sorted = new ArrayList<>();
    /**
     * Marks that a pass was started, so resumeAndRefresh can tell an emptied queue (show the
     * dialog or hide the button) from one that was never filled.
     */
    private boolean isSorted = false;
    private TextView countTv;
    /**
     * Number shown in the header; set from itemCallbacks.size() in getContainer and decremented by
     * refresh.
     */
    private int mTotalCount = 0;
    private Button fix_btn;
    /**
     * Public for the host to attach a back handler; assigned in buildHeader, so null until
     * getContainer runs.
     */
    public ImageView backIcon;


    public PermissionGuideLayout(Activity activity) {
        super(activity);
        isSorted = false;
        itemCallbacks = new ArrayList<>();
        mTotalCount = 0;
        // Checks each type once at construction; a type granted later is dropped from the pending
        // list only when its row refreshes.
        for (int i = 0; i < 3; i++) {
            if (!PermissionUtil.isGranted(activity, i)) {
                pendingPermissions.add(i);
            }
        }
    }

    /**
     * Requests the permission and starts GuidePermissionActivity for that type, then removes the
     * type from sorted so the queue moves on.
     */
    private void runPermissionJob(int type) {
        LogUtil.log("doJob:" + type);
        PermissionUtil.requestPermission(activity, type);
        GuidePermissionActivity.start(activity, type);
        if (sorted.contains(Integer.valueOf(type))) {
            // Integer.valueOf selects List.remove(Object); passing the int would remove by index,
            // so for sorted [0, 2] and type 2 it would throw instead of removing the 2.
            sorted.remove(Integer.valueOf(type));
        }
    }

    @SuppressLint("ResourceType")
    private ViewGroup buildPermissionItem(int icon, String title, String tip, final int type) {
        RelativeLayout outLayout = new RelativeLayout(activity);
        outLayout.setGravity(Gravity.CENTER_VERTICAL);
        outLayout.setPadding(scaledDimen20, scaledDimen20, scaledDimen20, scaledDimen20);
        outLayout.setBackgroundColor(Color.WHITE);

        ImageView iconView = new ImageView(activity);
        // The id is needed for the RIGHT_OF rule that places the text column beside the icon.
        iconView.setId(com.zm.module.clean.R.id.control_id_permission_item_icon);
        iconView.setPadding(0, scaledDimen10, scaledDimen10, scaledDimen10);
        iconView.setBackgroundResource(icon);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scaledDimen25, scaledDimen25);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        outLayout.addView(iconView, lp);

        LinearLayout column = new LinearLayout(activity);
        column.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(scaledDimen10, 0, 0, 0);
        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF333333);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen17);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setText(title);
        column.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0f));

        textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF999999);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen13);
        textView.setText(tip);
        column.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0f));

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        outLayout.addView(column, lp);

        textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF36B36E);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen12);
        textView.setText("已开启");
        // The granted label and the warning icon share the right edge; the label starts hidden and
        // refresh shows exactly one of them.
        textView.setVisibility(View.GONE);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        outLayout.addView(textView, lp);
        ImageView imageView = new ImageView(activity);
        imageView.setId(com.zm.module.clean.R.id.control_id_permission_item_warn);
        imageView.setPadding(scaledDimen12, scaledDimen10, scaledDimen12, scaledDimen10);
        imageView.setBackgroundResource(R.drawable.icon_permission_warring);
        lp = new RelativeLayout.LayoutParams(scaledDimen25, scaledDimen25);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        outLayout.addView(imageView, lp);
        final TextView finalTextView = textView;
        itemCallbacks.add(new PermissionItem() {
            @Override
            public void refresh() {
                // Re-reads the grant state each time, so a permission revoked later puts the row
                // back into its missing look.
                boolean valid = PermissionUtil.isGranted(PermissionGuideLayout.this.activity, type);
                if (valid) {
                    if (type == 0) {
                        // 设置悬浮球权限打开后，开启全局悬浮球
                        MyKueConfigsKt.kuePreferences(Kue.Companion.getKue()).edit()
                                .putBoolean("is_open_suspend_ball", true).apply();
                    }

                    if (finalTextView != null) {
                        finalTextView.setVisibility(View.VISIBLE);
                    }
                    if (imageView != null) {
                        imageView.setVisibility(View.GONE);
                    }
                    if (outLayout != null) {
                        // A disabled row no longer fires its click listener, so a granted type
                        // cannot be requested again from this row.
                        outLayout.setEnabled(false);
                    }
                    if (countTv != null && pendingPermissions.contains(type)) {
                        // Counts down once per granted row, floored at zero.
                        countTv.setText(buildCountSpan(mTotalCount > 0 ? --mTotalCount : 0));
                    }

                    // This removal must stay after the count update above, which only counts down
                    // while the type is still pending; removing first would leave the count
                    // unchanged.
                    if (pendingPermissions.contains(type)) {
                        pendingPermissions.remove(Integer.valueOf(type));
                    }
                } else {
                    if (finalTextView != null) {
                        finalTextView.setVisibility(View.GONE);
                    }
                    if (imageView != null) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    if (outLayout != null) {
                        outLayout.setEnabled(true);
                    }
                }
            }
        });
        outLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: moveToFront puts the type at the head of a fresh queue and
                // runPermissionJob then removes it, leaving the other pending types queued; e.g.
                // pending [0, 1, 2] and a tap on type 1 leave sorted as [0, 2].
                moveToFront(type);
                runPermissionJob(type);
            }
        });
        return outLayout;
    }

    /**
     * Adds rows only for pending types still not granted when the list is built; each row adds one
     * entry to itemCallbacks.
     */
    private ViewGroup buildPermissionList() {
        LinearLayout listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundColor(0xFFF7F7F7);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (Integer type : pendingPermissions) {
            if (PermissionUtil.isGranted(activity, type))
                continue;
            // Only types 0, 1 and 2 get a row; any other value adds nothing.
            switch (type) {
                case 0:
                    listLayout.addView(buildPermissionItem(R.drawable.icon_permission_over,
                            "悬浮球提醒失效", "修复后可提升300%清理效果", type), layoutParams);
                    break;
                case 1:
                    listLayout.addView(buildPermissionItem(R.drawable.icon_permission_desktop,
                            "悬浮球只在桌面显示", "悬浮球提醒不会出现在其它应用内", type), layoutParams);
                    break;
                case 2:
                    listLayout.addView(buildPermissionItem(R.drawable.icon_permission_notifi,
                            "清理垃圾通知", "修复后可远离垃圾通知打扰", type), layoutParams);
                    break;
            }

        }
        return listLayout;
    }

    /**
     * Rebuilds the queue from the current pending list with type moved to index 0, e.g. pending
     * [0, 1, 2] and type 2 give [2, 0, 1]; it also marks the pass as started.
     */
    private List<Integer> moveToFront(int type) {
        sorted = new ArrayList<>(pendingPermissions);
        sorted.remove(Integer.valueOf(type));
        sorted.add(0, type);
        isSorted = true;
        return sorted;
    }

    @SuppressLint("ResourceType")
    private ViewGroup buildHeader() {
        LinearLayout linearLayout = new LinearLayout(activity);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xFFFF743A, 0xFFFF993A});

        linearLayout.setBackground(drawable);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // title container
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setGravity(Gravity.BOTTOM);

        backIcon = new ImageView(activity);
        backIcon.setPadding(scaledDimen10, scaledDimen10, scaledDimen10, scaledDimen10);
        backIcon.setBackgroundResource(R.drawable.arrow_back_white_normal);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scaledDimen12, scaledDimen25);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(scaledDimen20, 0, 0, 0);
        relativeLayout.addView(backIcon, lp);

        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen20);
        textView.setText("实时保护");

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(textView, lp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2);
        params.gravity = Gravity.BOTTOM;
        linearLayout.addView(relativeLayout, params);

        //count container
        RelativeLayout countLayout = new RelativeLayout(activity);
        countLayout.setGravity(Gravity.CENTER);
        countTv = new TextView(activity);
        countTv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The id is needed for the BELOW rule that puts the hint text under the count.
        countTv.setId(com.zm.module.clean.R.id.control_id_permission_end_tv);
        countTv.setTextColor(0xFFFFFFFF);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        countLayout.addView(countTv, layoutParams);

        textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen14);
        textView.setText("需要开启相应权限才能修复");

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, countTv.getId());
        lp.setMargins(0, 0, 0, 0);
        countLayout.addView(textView, lp);
        linearLayout.addView(countLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 5));
        return linearLayout;
    }

    /**
     * Stacks header, permission list and fix button with weights 5, 10 and 1, e.g. 1600 px of free
     * height gives 500, 1000 and 100. The list must be built before the count is set at the end,
     * because the count comes from the callbacks the rows register.
     */
    @Override
    public ViewGroup getContainer() {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(0xFFF7F7F7);
        linearLayout.setPadding(0, 0, 0, scaledDimen20);


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 5.0f);
        linearLayout.addView(buildHeader(), lp);

        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 10.0f);
        linearLayout.addView(buildPermissionList(), lp);

        RoundRectLayout fix_layout = new RoundRectLayout(activity);
        fix_layout.setRound(scaledDimen5);
        fix_btn = new Button(activity);
        //设置按钮背景
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xFF3ED96F, 0xFF3DAB5F});
        fix_btn.setBackground(drawable);
        fix_btn.setTextColor(0xFFFFFFFF);
        fix_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen16);
        fix_btn.setText("一键修复");
        fix_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> params = new ArrayList<String>();
                params.add("protect_func_menu");
                params.add("ql_protect_yijianxiufu");
                params.add("null");
                params.add("null");
                // The click is tracked and reported even when no type is pending.
                EventTracker.track("user_action", params);  	      BigDataReportV2.report(BigDataReportKey.QL_PROTECT_EN.getValue(),
                        "yj_c");
                // 一键优先获取第一个权限并排序
                if (pendingPermissions.size() > 0) {
                    // Only the first pending type is requested now; the others follow one per
                    // resumeAndRefresh through the queue that moveToFront leaves behind.
                    moveToFront(pendingPermissions.get(0));
                    runPermissionJob(pendingPermissions.get(0));
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fix_layout.addView(fix_btn, params);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        lp.setMargins(scaledDimen20, 0, scaledDimen20, 0);
        linearLayout.addView(fix_layout, lp);
        if (countTv != null) {
            // Counts the rows actually built, which can be fewer than pendingPermissions if a type
            // was granted after construction.
            mTotalCount = itemCallbacks.size();
            countTv.setText(buildCountSpan(mTotalCount));
        }
        return linearLayout;
    }

    /**
     * Only the first character gets the large size and the rest the small one; e.g. a count of 3
     * shows the 3 at scaledDimen50 and the space and label after it at scaledDimen18.
     */
    private Spannable buildCountSpan(int countNum) {
        String textTemp = countNum + " 项实时保护";
        SpannableStringBuilder sb = new SpannableStringBuilder(textTemp);
        sb.setSpan(new AbsoluteSizeSpan(scaledDimen50),
                0, 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new AbsoluteSizeSpan(scaledDimen18),
                1, textTemp.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return sb;
    }

    /**
     * Refreshes every row first so pendingPermissions and the count are current. It then either
     * requests the next queued type or, once a started pass has emptied its queue, resets the pass
     * and shows the dialog or hides the fix button. Continuing the earlier example, sorted [0, 2]
     * gives a request for 0, then for 2, and the following call reaches the empty-queue branch.
     */
    public void resumeAndRefresh() {
        if (itemCallbacks != null && itemCallbacks.size() > 0) {
            for (PermissionItem callback : itemCallbacks) {
                callback.refresh();
            }
        }
        if (sorted.size() > 0) {
            runPermissionJob(sorted.get(0));
        } else if (isSorted) {
            sorted = new ArrayList<>();
            isSorted = false;
            // The dialog's positive button restarts a pass from the first pending type; no
            // listener is set on the negative button here.
            if (!PermissionUtil.isProtectOpened(context)) {
                CommonDialog dialog = new CommonDialog(activity);
                dialog.setIconRes(R.drawable.icon_permission_dialog_ic);
                dialog.setWarnIconRes(R.drawable.icon_permission_dialog_warring);
                dialog.setTitleText("重要通知");
                dialog.setContentText("由于手机系统升级，部分功能需经过用户授权同意，才能重新提供服务。");
                dialog.setNegativeText("依旧放弃");
                dialog.setPositiveText("继续修复");
                dialog.show();
                // The listener is attached after show(), and only if the dialog exposes a positive
                // button.
                if (dialog.getPositiveButton() != null) {
                    dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> params = new ArrayList<String>();
                            params.add("protect_func_menu");
                            params.add("ql_protect_jixuxiufu_click");
                            params.add("null");
                            params.add("null");
                            EventTracker.track("user_action", params);
                            BigDataReportV2.report(BigDataReportKey.QL_PROTECT_EN.getValue(),
                                    "qx_j");
                            //一键修复
                            if (pendingPermissions.size() > 0) {
                                moveToFront(pendingPermissions.get(0));
                                runPermissionJob(pendingPermissions.get(0));
                            }
                        }
                    });
                }
            } else {
                if (fix_btn != null) {
                    fix_btn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * One implementation per row, created in buildPermissionItem and run together by
     * resumeAndRefresh.
     */
    public interface PermissionItem {
        void refresh();
    }
}
