/*
 * Builds a clean-result screen in code. It has a header that shows the size that can be cleaned, a
 * content area backed by a CleanPageLayout, and a clean button at the bottom. setData must run
 * before getContainer, because the header and the selector row read sizeParts, title, type and
 * suffix while they are built. The CleanPageLayout callbacks then push scan progress, final totals
 * and the selection back into the header texts, the selector row and the button, so the view
 * fields are state shared between the build methods and those callbacks. Pressing the button
 * releases the page view, packs the chosen size and type into a map and navigates to another
 * route.
 */
package com.zm.module.clean.component.layout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cp.sdk.common.gui.ResHelper;
import com.cp.sdk.common.gui.RoundRectLayout;
import com.zm.clean.datareport.BigDataReportKey;
import com.zm.clean.datareport.BigDataReportV2;
import com.zm.common.router.Animations;
import com.zm.common.router.RouteNavigator;
import com.zm.module.clean.R;

import helpers.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import layout.ScaledDimens;

import utils.file.FileUtils;

/**
 * Relies on the base class for activity, context and the scaledDimen sizes. Each call to
 * getContainer builds every view again and reassigns the view fields, so the callbacks always
 * write into the most recently built views.
 */
public class CleanResultPanel extends ScaledDimens {

    /**
     * Created in createCleanPageView. The selector row's click handler and the clean button's
     * handler both call into it, so it must exist before either can be pressed.
     */
    private CleanPageLayout cleanPage;

    /**
     * Pill in the title bar. It stays hidden unless type is 3 or 4.
     */
    public RoundRectLayout tagLayout;
    //背景
    private RelativeLayout rootLayout;
    /**
     * No click handler is attached to the back arrow anywhere in this class.
     */
    public ImageView backIcon;
    /**
     * Written by setData through the header build, by onCleaned while scanning, and by showResult
     * once the scan finishes.
     */
    private TextView sizeText;
    private TextView unitText;
    /**
     * Holds the suffix alone for most types. For type 1, and for type 5 during onScanned, a number
     * is placed in front of the suffix.
     */
    private TextView countText;
    /**
     * Created in getContainer after the content view and starts disabled. Only applySelection
     * enables it, once the selected size's number text is not "0".
     */
    private Button cleanButton;
    /**
     * Like selectedText, this is only created by createSelectorRow, which type 1 skips, so it
     * stays null for that type.
     */
    private ImageView checkIcon;
    private TextView selectedText;
    //流光动画效果
    private ImageView shineView;

    /**
     * applySelection swaps these onto the button: the green gradient when enabled, the flat grey
     * one when disabled.
     */
    private GradientDrawable enabledBg, disabledBg;
    //是否选中
    private boolean selected;
    //扫描完成
    private boolean finished;
    //清理类型
    private int type;
    /**
     * Title text shown in the centre of the header bar.
     */
    private String title;
    /**
     * Appended after counts in countText and sent with nothing else for types other than 1.
     */
    private String suffix;
    /**
     * Forwarded unchanged as the "id" route parameter when the button is pressed.
     */
    private int reportId;

    /**
     * Number text at index 0 and unit at index 1 for the size last set by setData, onCleaned or
     * showResult. The header, the selector label and the button's pressed text all read it.
     */
    private String[] sizeParts;
    /**
     * Same split for the selected size from the last onResult. It starts empty, but the button can
     * only be enabled inside applySelection, which fills this array first.
     */
    private String[] cleanParts = {};
    /**
     * Raw totalSize from the last onResult. For type 1 the click handler reports it as a number of
     * images (张) rather than as a size.
     */
    private long cleanedCount;

    /**
     * Last checkAll flag from onResult, sent as isAllChecked for types other than 3 and 4.
     */
    private boolean allChecked = false;

    /**
     * The running shine animation. startShine replaces it on each call and stopShine cancels it.
     */
    private AnimatorSet animSet;
    /**
     * Told onFinish when a scan reports zero scanned items.
     */
    public FinishListener listener;

    /**
     * Passed to the CleanPageLayout and used to navigate when the clean button is pressed.
     */
    private RouteNavigator router;

    /**
     * Only stores the router. No views exist until setData and getContainer have run.
     */
    public CleanResultPanel(Activity activity, RouteNavigator router) {
        super(activity);
        this.router = router;
    }

    /**
     * Runs when the page reports its final totals. It turns the header from the blue scanning
     * gradient to orange, stops the shine strip and shows the final size and count.
     */
    private void showResult(long totalSize, long count) {
        rootLayout.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffff743a, 0xffff993a}));
        stopShine(shineView);

        // Reassigning sizeParts here also changes what the selector label and the button's pressed
        // text show later.
        sizeParts = splitSize(sizeParts, totalSize);
        if (sizeText != null) {
            sizeText.setText(sizeParts[0]);
        }
        if (unitText != null) {
            unitText.setText(sizeParts[1]);
        }
        // selectedText is null for type 1, which has no selector row, hence the check.
        if (selectedText != null) {
            selectedText.setText(sizeParts[0] + sizeParts[1]);
        }
        if (countText != null) {
            // For type 1 a count of 42 is written as "42" followed by the suffix. Other types
            // ignore count and show only the suffix.
            countText.setText((type == 1 ?
                    String.valueOf(count) + suffix : suffix));
        }

        // For type 5, records the scan-complete event in both trackers each time showResult runs.
        if (type == 5) {
            List<String> reportParams = new ArrayList<>();
            reportParams.add("uninstall_func_menu");
            reportParams.add("ql_uninstall_scan_complete");
            reportParams.add("null");
            reportParams.add("null");
            EventTracker.track("user_action", reportParams);
            BigDataReportV2.report(BigDataReportKey.QL_UNINSTALL_EN.getValue(), "xz_s");
        }
    }

    /**
     * Creates the CleanPageLayout for the current type and routes its four callbacks into this
     * panel's fields. For every type except 1, it also wraps the page view under a selector row.
     */
    private ViewGroup createCleanPageView() {
        cleanPage = new CleanPageLayout(activity, router, type);
        cleanPage.setCallback(new CleanPageLayout.CleanCallback() {

            @Override
            public void onProgress(long totalSize, long count) {
                // Setting finished before showResult makes later onCleaned calls leave the header
                // size alone, so the final total is not overwritten by running updates.
                finished = true;
                showResult(totalSize, count);
            }

            @Override
            public void onScanned(long scanned) {
                // Only types 1 and 5 show a running scanned count, e.g. 120 scanned becomes "120"
                // plus the suffix. Other types keep the suffix text set earlier.
                if(type == 5 || type == 1) {
                    countText.setText(String.format("%s%s", String.valueOf(scanned), suffix));
                }
                // Each call with a scanned count of 0 triggers onFinish. When no listener is set,
                // nothing else happens.
                if (scanned == 0 && listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onResult(long totalSize, long count, boolean checkAll) {
                // Stored before applySelection so the later button press can send the same flag.
                allChecked = checkAll;
                applySelection(totalSize, count, checkAll);
            }

            @Override
            public void onCleaned(long cleanedTotalSize) {
                //扫描中实时更新清理的大小
                if (!finished) {
                    sizeParts = splitSize(sizeParts, cleanedTotalSize);
                    sizeText.setText(sizeParts[0]);
                    unitText.setText(sizeParts[1]);
                }
            }
        });

        // Type 1 returns the bare cleanPage view with no selector row. checkIcon and selectedText
        // stay null, hence the null checks elsewhere.
        if (type == 1) {
            return cleanPage.getContainer();
        }

        // Vertical stack with the selector row on top and the page view below, padded 10 scaled
        // units at the bottom.
        LinearLayout container = new LinearLayout(context);
        container.setPadding(0, 0, 0, scaledDimen10);
        container.setOrientation(LinearLayout.VERTICAL);

        container.addView(createSelectorRow());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(cleanPage.getContainer(), params);

        return container;
    }

    /**
     * Builds the white 放心清理 row, with a check icon at the right edge and a size label just left of
     * it. The toggle state it changes is the same selected field that applySelection sets.
     */
    private ViewGroup createSelectorRow() {
        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundColor(0xffffffff);
        int padding = scaledDimen20;
        root.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(params);
        root.setGravity(Gravity.CENTER_VERTICAL);

        TextView left = new TextView(context);
        left.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        left.setTextColor(0xff333333);
        left.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen17);
        left.setTypeface(Typeface.DEFAULT_BOLD);
        left.setText("放心清理");

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        root.addView(left, rp);

        checkIcon = new ImageView(context);
        // The icon needs an id so the label's LEFT_OF rule below can place the label next to it.
        checkIcon.setId(R.id.control_id_spicial_clean_icon_check);
        checkIcon.setImageResource(R.drawable.icon_item_uncheck);
        checkIcon.setPadding(scaledDimen5, scaledDimen5, scaledDimen5, scaledDimen5);
        params = new RelativeLayout.LayoutParams(scaledDimen30, scaledDimen30);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        root.addView(checkIcon, params);

        selectedText = new TextView(context);
        selectedText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        selectedText.setTextColor(0xff666666);
        selectedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen12);
        // Reads sizeParts, so setData must already have run. At build time the label shows the
        // size without the 已选 prefix.
        selectedText.setText(sizeParts[0] + sizeParts[1]);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.LEFT_OF, checkIcon.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0, scaledDimen5, 0);
        root.addView(selectedText, params);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles selection, keeping the "已选" prefix only while selected, and passes the
                // new state to the cleanPage view.
                if (selected) {
                    selected = false;
                    checkIcon.setImageResource(R.drawable.icon_item_uncheck);
                    if (selectedText != null) {
                        selectedText.setText(sizeParts[0] + sizeParts[1]);
                    }
                } else {
                    selected = true;
                    checkIcon.setImageResource(R.drawable.icon_item_check);
                    if (selectedText != null) {
                        selectedText.setText("已选" + sizeParts[0] + sizeParts[1]);
                    }
                }
                cleanPage.setActive(selected);
            }
        });

        return root;
    }

    /** 结果显示 */
    @SuppressLint("ResourceType")
    private ViewGroup createHeader() {
        //背景加色条
        rootLayout = new RelativeLayout(context);
        // Blue gradient while scanning. showResult replaces it with an orange one once the totals
        // arrive.
        rootLayout.setBackground(
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff009efc, 0xff00cdfe}));

        LinearLayout headerContainer = new LinearLayout(context);
        headerContainer.setBackgroundColor(0x00000000);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params;

        //标题栏
        RelativeLayout headerRoot = new RelativeLayout(context);
        headerRoot.setGravity(Gravity.BOTTOM);

        //返回箭头
        backIcon = new ImageView(context);
        backIcon.setPadding(0, 0, scaledDimen30, 0);
        backIcon.setImageResource(R.drawable.arrow_back_white_normal);
        // The 50 by 25 box, with 30 units of right padding, keeps the arrow image in the left part
        // of a wider touch area.
        params = new RelativeLayout.LayoutParams(scaledDimen50, scaledDimen25);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(scaledDimen20, 0, 0, 0);
        headerRoot.addView(backIcon, params);

        //界面标题
        TextView headerTitle = new TextView(context);
        headerTitle.setGravity(Gravity.CENTER);
        headerTitle.setTextColor(0xffffffff);
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen20);
        headerTitle.setText(title);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        headerRoot.addView(headerTitle, params);

        //标签
        tagLayout = new RoundRectLayout(context);
        tagLayout.setRound(scaledDimen20);
        TextView tag = new TextView(context);
        tag.setPadding(scaledDimen15, scaledDimen5, scaledDimen15, scaledDimen5);
        tag.setGravity(Gravity.BOTTOM);
        tag.setBackgroundColor(0x33000000);
        tag.setTextColor(0xffffffff);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen12);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagLayout.addView(tag, params);

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0, scaledDimen10, 0);
        headerRoot.addView(tagLayout, params);
        // Hidden by default. Types 3 and 4 give the tag its text and make it visible.
        tagLayout.setVisibility(View.GONE);

        if (type == 3) {
            tag.setText("深度清理");
            tagLayout.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            tag.setText("微信文件");
            tagLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2);
        layoutParams.gravity = Gravity.BOTTOM;
        headerContainer.addView(headerRoot, layoutParams);

        //结果数字
        LinearLayout resultContainer = new LinearLayout(context);
        resultContainer.setGravity(Gravity.CENTER);
        resultContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearParams;
        LinearLayout dataContainer = new LinearLayout(context);
        dataContainer.setGravity(Gravity.CENTER);
        dataContainer.setOrientation(LinearLayout.HORIZONTAL);
        sizeText = new TextView(context);
        sizeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen54);
        sizeText.setTextColor(0xffffffff);
        // Needs sizeParts from setData, or the header cannot be built.
        sizeText.setText(sizeParts[0]);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dataContainer.addView(sizeText, linearParams);

        LinearLayout unitContainer = new LinearLayout(context);
        unitContainer.setOrientation(LinearLayout.VERTICAL);
        unitContainer.setGravity(Gravity.CENTER);
        unitText = new TextView(context);
        unitText.setGravity(Gravity.LEFT | Gravity.TOP);
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen18);
        unitText.setTextColor(0xffffffff);
        unitText.setText(sizeParts[1]);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.gravity = Gravity.LEFT | Gravity.TOP;
        unitContainer.addView(unitText, linearParams);
        TextView suffixName = new TextView(context);
        suffixName.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        suffixName.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen16);
        suffixName.setTextColor(0xffffffff);
        suffixName.setText("可清理");
        linearParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        unitContainer.addView(suffixName, linearParams);
        dataContainer.addView(unitContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        resultContainer.addView(dataContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        countText = new TextView(context);
        countText.setGravity(Gravity.CENTER);
        countText.setTextColor(0xffffffff);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen12);
        // Type 1 starts with sizeParts[0] in front of the suffix. onScanned and showResult later
        // write a count there instead.
        countText.setText((type == 1 ?
                sizeParts[0] + suffix : suffix));
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resultContainer.addView(countText, linearParams);

        headerContainer.addView(resultContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 5));

        //加入界面
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(headerContainer, params);

        //流光效果
        shineView = new ImageView(context);
        // Fades from transparent to half-opaque white, left to right, forming the moving
        // highlight.
        GradientDrawable shine = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x00ffffff, 0x80ffffff});
        shineView.setBackground(shine);
        params = new RelativeLayout.LayoutParams(scaledDimen50, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rootLayout.addView(shineView, params);
        // Kept invisible until startShine has started the animator. startShine then makes it
        // visible.
        shineView.setVisibility(View.INVISIBLE);
        startShine(shineView);

        return rootLayout;
    }

    /**
     * Ignores lastParts and returns a fresh split from FileUtils. Callers read index 0 as the
     * number text and index 1 as the unit text.
     */
    private String[] splitSize(String[] lastParts, long size) {
        return FileUtils.splitSize(size);
    }

    /**
     * Applies a selection result from the page view. It stores the selected size, updates the
     * check icon and label, and sets the button text, background and enabled state. The label
     * takes its text from sizeParts, while the button takes its text from cleanParts.
     */
    private void applySelection(long totalSize, long count, boolean checked) {
        cleanedCount = totalSize;
        cleanParts = splitSize(cleanParts, totalSize);
        if (checked) {
            selected = true;
            if (checkIcon != null) {
                checkIcon.setImageResource(R.drawable.icon_item_check);
            }
            if (selectedText != null) {
                selectedText.setText("已选" + sizeParts[0] + sizeParts[1]);
            }
        } else {
            selected = false;
            if (checkIcon != null) {
                checkIcon.setImageResource(R.drawable.icon_item_uncheck);
            }
            if (selectedText != null) {
                selectedText.setText(sizeParts[0] + sizeParts[1]);
            }
        }
        if (cleanButton != null) {
            if(type == 1) {
                // Type 1 counts images, so the raw total is shown as a number of 张: a total of 37
                // gives 一键清理37张.
                cleanButton.setText("一键清理" + totalSize + "张");
            }else {
                cleanButton.setText("一键清理" + cleanParts[0] + cleanParts[1]);
            }
        }

        // Compares the number text with "0". Any other text, such as "0.5", enables the button
        // with the green background and keeps the size in the text set above.
        if (cleanParts[0].equals("0")) {
            cleanButton.setEnabled(false);
            cleanButton.setBackground(disabledBg);
            cleanButton.setText("一键清理");
        } else {
            cleanButton.setEnabled(true);
            cleanButton.setBackground(enabledBg);
        }
    }

    /**
     * The strip is scaledDimen50 wide, so it ends at screen width minus that width and stays on
     * screen. The set's duration applies to the child animator, which repeats until stopShine
     * cancels it, or the strip leaves the window with its screen.
     */
    private void startShine(View shineView) {
        animSet = new AnimatorSet();
        ObjectAnimator move = ObjectAnimator.ofFloat(
                shineView,
                "translationX",
                1,
                ResHelper.getScreenWidth(activity) - scaledDimen50);
        animSet.setDuration(1000);
        move.setRepeatCount(ObjectAnimator.INFINITE);
        animSet.play(move);
        animSet.start();
        shineView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {}

            @Override
            public void onViewDetachedFromWindow(View v) {
                stopShine(v);
            }
        });

        shineView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the strip with GONE and cancels the current set. Both steps are guarded, so this can
     * run before startShine or more than once.
     */
    private void stopShine(View shineView) {
        if (shineView != null) {
            shineView.setVisibility(View.GONE);
        }
        if (animSet != null) {
            animSet.cancel();
        }
    }

    public void setListener(FinishListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before getContainer. It stores the type, title, suffix and report id, and splits
     * totalSize into sizeParts, which the header reads while it is built. Type 1 gets no selector
     * row, and types 3 and 4 get a tag.
     */
    public void setData(int type, String title, String suffix, long totalSize, int id) {
        this.type = type;
        this.title = title;
        this.suffix = suffix;
        this.reportId = id;
        sizeParts = splitSize(sizeParts, totalSize);
    }

    @Override
    public ViewGroup getContainer() {
        // Stacks header, content and button vertically on a light grey background with 20 units of
        // bottom padding. Header first matters because the page view's callbacks write into header
        // views.
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0xfff7f7f7);
        container.setPadding(0, 0, 0, scaledDimen20);

        LinearLayout.LayoutParams params;
        // Header must be built before the cleanPage view, whose callbacks write into sizeText,
        // unitText, countText and rootLayout.
        View headerView = createHeader();
        // With zero height and weights 5 and 10, the header and content split whatever height the
        // fixed button leaves in a 1:2 ratio.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 5);
        container.addView(headerView, params);

        View contentView = createCleanPageView();
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 10);
        container.addView(contentView, params);

        RoundRectLayout buttonLayout = new RoundRectLayout(context);
        buttonLayout.setRound(scaledDimen5);
        cleanButton = new Button(context);
        enabledBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff3ed96f, 0xff3dab5f});
        disabledBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffd8d8d8, 0xffd8d8d8});
        // Starts grey and disabled with the plain label. Only applySelection can enable it.
        cleanButton.setBackground(disabledBg);
        cleanButton.setEnabled(false);
        cleanButton.setTextColor(0xffffffff);
        cleanButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen16);
        cleanButton.setText("一键清理");
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cleanPage view is released before navigating away. The button then shows 0
                // with the scanned unit.
                cleanPage.release();
                cleanButton.setText("一键清理" + 0 + sizeParts[1]);

                // Type 1 reports the raw image count as 张 of 图片. Other types report the selected
                // size's number and unit as 垃圾.
                String cleanValue = type == 1 ? String.valueOf(cleanedCount) : cleanParts[0];
                String cleanValueUnit = type == 1 ? "张" : cleanParts[1];
                String cleanValueName = type == 1 ? "图片" : "垃圾";
                HashMap<String, Object> params = new HashMap<>();
                // parseDouble accepts whole or decimal text, and the cast truncates toward zero.
                // If cleanParts were ["12.5", "MB"], cleanValue would be 12 while cleanSucText
                // keeps 已清理12.5MB垃圾.
                params.put("cleanValue", (int) Double.parseDouble(cleanValue));
                params.put("cleanValueUnit", cleanValueUnit);
                params.put("cleanValueName", cleanValueName);
                params.put("cleanSucText", "已清理" + cleanValue + cleanValueUnit + cleanValueName);
                params.put("type", type);
                params.put("id", reportId);
                // QQ 与微信专清总是视为全选
                params.put("isAllChecked", type == 3 || type == 4 || allChecked);

                // Each known type gets its own result title and 'already clean' text. Types 3 and
                // 4 also send their one-click event to both trackers. Any other type value sends
                // neither title nor cleanSkipText.
                if (type == 1) {
                    params.put("title", "图片专清");
                    params.put("cleanSkipText","图片很干净");
                } else if (type == 2) {
                    params.put("title", "短视频专清");
                    params.put("cleanSkipText","清理很干净");
                } else if(type == 3) {
                    params.put("title", "QQ专清");
                    params.put("cleanSkipText","清理很干净");
                    List<String> reportParams = new ArrayList<>();
                    reportParams.add("qq_func_menu");
                    reportParams.add("ql_qq_click_yijianqingli");
                    reportParams.add("null");
                    reportParams.add("null");
                    EventTracker.track("user_action", reportParams);
                    BigDataReportV2.report(BigDataReportKey.QL_QQ_EN.getValue(), "yj_c");
                }else if(type == 4) {
                    params.put("title", "微信专清");
                    params.put("cleanSkipText", "清理很干净");
                    List<String> reportParams = new ArrayList<>();
                    reportParams.add("wechat_func_menu");
                    reportParams.add("ql_wechat_click_yijianqingli");
                    reportParams.add("null");
                    reportParams.add("null");
                    EventTracker.track("user_action", reportParams);
                    BigDataReportV2.report(BigDataReportKey.QL_WECHAT_EN.getValue(), "yj_c");
                } else if (type == 5) {
                    params.put("title", "卸载残留");
                    params.put("cleanSkipText", "卸载很干净");
                }

                router.navigate("/module_clean/phone_add_speed",
                        params,
                        Animations.DEFAULT,
                        true,
                        true);
            }
        });
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonLayout.addView(cleanButton, buttonParams);

        // The button row has a fixed height of 50 scaled units, with 20 units of margin on each
        // side. The weighted header and content share the rest of the height.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaledDimen50);
        params.setMargins(scaledDimen20, 0, scaledDimen20, 0);
        container.addView(buttonLayout, params);

        return container;
    }

    /**
     * Implemented by the owner of the panel. onFinish is called from onScanned when a scan reports
     * zero scanned items.
     */
    public interface FinishListener {
        void onFinish();
    }
}
