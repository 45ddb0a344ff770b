/*
 * Builds a permission-request dialog view in code: a transparent outer RelativeLayout holds a
 * white rounded card, with an icon laid over the card's top edge. The setters only store values,
 * and getContainer reads them while it builds, so every setter must be called first. Changes made
 * after the build do not reach views that already exist. The button row shows either one confirm
 * button or the cancel and extra buttons. Confirm and cancel dismiss the Dialog given to the
 * constructor, and cancel also sends two tracking reports. The extra button only exists after
 * getContainer, so its click handler is attached through getExtraButton after building.
 */
package component.layout;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cp.sdk.common.gui.RoundRectLayout;
import com.zm.clean.datareport.BigDataReportKey;
import com.zm.clean.datareport.BigDataReportV2;
import com.zm.libSettings.R;

import helpers.EventTracker;
import layout.ScaledDimens;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请权限的弹窗
 */
public class PermissionDialogLayout extends ScaledDimens {

    /**
     * Zero leaves the top image with no background drawable, because setBackgroundResource(0) sets
     * none, but its 127x107 slot still takes space.
     */
    private int iconRes = 0;
    /**
     * Zero also makes the title centered and drops its RIGHT_OF rule.
     */
    private int warnIconRes = 0;
    /**
     * May be null; every click handler checks it before dismissing.
     */
    private Dialog dialog;
    private String content;
    private String cancelText;
    private String confirmText;
    private String extraText;
    private String title;
    /**
     * Null until getContainer runs with a non-empty extraText.
     */
    private TextView extraButton;

    public PermissionDialogLayout(Activity activity, Dialog dialog) {
        super(activity);
        this.dialog = dialog;
    }

    /**
     * Each call builds a new view tree and may overwrite extraButton with the new tree's extra
     * button.
     */
    @Override
    public ViewGroup getContainer() {
        //1 容器
        RelativeLayout baseContainer = new RelativeLayout(activity);
        baseContainer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        baseContainer.setPadding(scaledDimen17, 0, scaledDimen17, 0);
        baseContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        baseContainer.setBackgroundColor(Color.TRANSPARENT);

        //2 圆角容器
        RoundRectLayout contentContainer = new RoundRectLayout(activity);
        contentContainer.setRound(scaledDimen10);

        //3 普通圆角容器,内部所有的元素放在这个下面
        RelativeLayout mainContainer = new RelativeLayout(activity);
        mainContainer.setBackgroundColor(Color.WHITE);
        // The top padding is half the icon height plus 15, so content starts below the overlapping
        // icon. If each scaledDimenN is N px: the icon spans 0..107, the card starts at 127/2 =
        // 63, and content starts at 63+53+15 = 131.
        mainContainer.setPadding(scaledDimen20, scaledDimen107 / 2 + scaledDimen15, scaledDimen20, 0);
        contentContainer.addView(mainContainer, new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)));

        //4 普通圆角容器内的提示图片
        ImageView iconWarning = new ImageView(activity);
        // The id lets the title and the content refer to this view through RIGHT_OF and BELOW.
        iconWarning.setId(R.id.control_id_permission_dialog_warn);
        // With warnIconRes 0 nothing is drawn, but the 20x20 slot still offsets the content text
        // below it.
        iconWarning.setBackgroundResource(warnIconRes);
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                scaledDimen20, scaledDimen20));
        ivParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mainContainer.addView(iconWarning, ivParams);

        //5 普通圆角容器内的提示标题
        TextView titleText = new TextView(activity);
        //标题和弹窗内容共用这个id
        titleText.setId(R.id.control_id_permission_dialog_content);
        // With no warning icon the title is centered across the full card width; with one it is
        // left-aligned beside the icon.
        if(warnIconRes == 0) {
            titleText.setGravity(Gravity.CENTER);
        } else {
            titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        titleText.setText(title);
        titleText.setMaxLines(1);
        titleText.setTextColor(0xFF333333);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen17);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The title sits right of the icon with a 10 gap; otherwise it starts at the card's
        // top-left, over the empty icon slot.
        if(warnIconRes != 0) {
            contentParams.addRule(RelativeLayout.RIGHT_OF, iconWarning.getId());
            contentParams.setMargins(scaledDimen10, 0, 0, 0);
        }

        mainContainer.addView(titleText, contentParams);

        //弹窗文案内容
        TextView contentText = new TextView(activity);
        contentText.setId(R.id.control_id_permission_dialog_content);
        contentText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        contentText.setText(content);
        // Text longer than two lines is cut.
        contentText.setMaxLines(2);
        contentText.setTextColor(0xFF808080);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen12);
        RelativeLayout.LayoutParams contentTextParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The content is anchored below the 20x20 warning-icon slot, not below the title, with a
        // 10 gap.
        contentTextParams.addRule(RelativeLayout.BELOW, iconWarning.getId());
        contentTextParams.setMargins(0, scaledDimen10, 0, 0);
        mainContainer.addView(contentText, contentTextParams);

        //按钮区域
        LinearLayout buttonContainer = new LinearLayout(activity);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setGravity(Gravity.CENTER_VERTICAL);
        // A non-empty confirmText takes priority, so cancelText and extraText are then ignored and
        // extraButton is not set.
        if (confirmText != null && !confirmText.isEmpty()) {
            //只显示确认按钮
            TextView completeText = new TextView(activity);
            completeText.setPadding(0, scaledDimen15, 0, scaledDimen15);
            completeText.setGravity(Gravity.CENTER);
            completeText.setText(confirmText);
            completeText.setTextColor(0xFF36B36E);
            completeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen17);
            completeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the dialog passed in was null, the click does nothing.
                    if (getDialog(PermissionDialogLayout.this) != null) {
                        getDialog(PermissionDialogLayout.this).dismiss();
                    }
                }
            });
            // Width 0 with weight 1 makes the buttons share the row equally: one button fills it,
            // two split it in half.
            buttonContainer.addView(completeText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        } else {
            //否则显示取消按钮和额外按钮
            if (cancelText != null && !cancelText.isEmpty()) {
                //取消按钮
                TextView cancelTextView = new TextView(activity);
                cancelTextView.setPadding(0, scaledDimen15, 0, scaledDimen15);
                cancelTextView.setGravity(Gravity.CENTER);
                cancelTextView.setText(cancelText);
                cancelTextView.setTextColor(0xFF808080);
                cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen17);
                cancelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The four-item payload is sent to EventTracker under "user_action",
                        // followed by a BigDataReportV2 report. Both are sent before the dialog is
                        // dismissed.
                        List<String> eventData = new ArrayList<>();
                        eventData.add("protect_func_menu");
                        eventData.add("ql_protect_fangqi_click");
                        eventData.add("null");
                        eventData.add("null");
                        EventTracker.track("user_action", eventData);
                        BigDataReportV2.report(BigDataReportKey.QL_PROTECT_EN.getValue(), "qx_q");

                        if (getDialog(PermissionDialogLayout.this) != null) {
                            getDialog(PermissionDialogLayout.this).dismiss();
                        }
                    }
                });
                // Width 0 and weight 1 let this button share the row with the extra button.
                buttonContainer.addView(cancelTextView, new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            if (extraText != null && !extraText.isEmpty()) {
                //额外按钮,点击事件由外部通过 getExtraButton 设置
                TextView completeText = this.extraButton = new TextView(activity);
                completeText.setPadding(0, scaledDimen15, 0, scaledDimen15);
                completeText.setGravity(Gravity.CENTER);
                completeText.setText(extraText);
                completeText.setTextColor(0xFF36B36E);
                completeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen17);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                buttonContainer.addView(completeText, lp);
            }
        }

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The button row is placed under the content text, with a 15 gap.
        buttonParams.addRule(RelativeLayout.BELOW, contentText.getId());
        buttonParams.setMargins(0, scaledDimen15, 0, 0);
        mainContainer.addView(buttonContainer, buttonParams);

        //6 添加普通圆角容器
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The card is pushed down by half the image width, so the top image overlaps its upper
        // edge.
        layoutParams.setMargins(0, scaledDimen127 / 2, 0, 0);
        baseContainer.addView(contentContainer, layoutParams);

        //7 普通圆角容器的图片
        ImageView imageView = new ImageView(activity);
        // The image is added after the card, and RelativeLayout draws later children on top, so
        // the icon stays visible over the card.
        imageView.setId(R.id.control_id_permission_dialog_ic);
        imageView.setBackgroundResource(iconRes);
        // The icon box is 127 wide and 107 tall, matching the offsets used for the card margin and
        // padding.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                scaledDimen127, scaledDimen107
        );
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        baseContainer.addView(imageView, imageParams);

        return baseContainer;
    }

    /**
     * Static accessor used by the click handlers. It may return null, and a null argument throws.
     */
    public static Dialog getDialog(PermissionDialogLayout perrmissionDialogLayout) {
        return perrmissionDialogLayout.dialog;
    }

    /**
     * Read only while getContainer runs, so set it before building.
     */
    public void setWarnIconRes(int warnIconRes) {
        this.warnIconRes = warnIconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns null before getContainer, when confirmText was set, or when extraText was empty.
     */
    public TextView getExtraButton() {
        return extraButton;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    //空实现
    public void setStyle(int style) {}
}
