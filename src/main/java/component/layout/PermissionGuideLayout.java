/*
 * Builds a guide card for one permission-settings step, chosen by stage 0, 1 or 2. The card shows
 * an HTML title and subtitle, a guide image sized from the screen width, and an acknowledgement
 * label. The only click listener is on the outer container, and it finishes the hosting activity.
 * The same stage value drives both text lookups, so the title and subtitle always belong to the
 * same step.
 */
package component.layout;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cp.sdk.common.gui.ResHelper;
import com.cp.sdk.common.gui.RoundRectLayout;
import com.zm.libSettings.R;

import layout.ScaledDimens;

public class PermissionGuideLayout extends ScaledDimens {

    /**
     * Any value other than 0, 1 or 2 makes both text helpers return null, so both text views show
     * empty text.
     */
    private int stage;

    public PermissionGuideLayout(Activity activity, int stage) {
        super(activity);
        this.stage = stage;
    }

    /**
     * Returns the step instructions for the stage; the highlighted parts come from the font tags.
     */
    private Spanned getSubtitleHtml(int stage) {
        Spanned span = null;
        if (stage == 0) {
            span = Html.fromHtml("点击<font color=\"#F77120\">[显示悬浮窗]</font>开启");
        } else if (stage == 1) {
            // Stage 1 has two steps separated by <br />, which fits the two-line limit on the
            // subtitle view.
            span = Html.fromHtml("1、找到<font color=\"#F77120\">[快快清理大师]</font>点击进入<br />2、点击<font color=\"#F77120\">[允许访问使用记录]</font>开启");
        } else if (stage == 2) {
            span = Html.fromHtml("找到<font color=\"#F77120\">[快快清理大师]</font>开启");
        }
        return span;
    }

    /**
     * In stages 1 and 2, the font tag covering the whole title overrides the text color set on the
     * title view.
     */
    private Spanned getTitleHtml(int stage) {
        Spanned span = null;
        if (stage == 0) {
            span = Html.fromHtml("修复后提升<font color=\"#F77120\">300%</font>清理效果");
        } else if (stage == 1) {
            span = Html.fromHtml("<font color=\"#808080\">悬浮球提醒不会出现在其它应用内</font>");
        } else if (stage == 2) {
            span = Html.fromHtml("<font color=\"#808080\">清理垃圾通知，远离打扰</font>");
        }
        return span;
    }

    @Override
    public ViewGroup getContainer() {
        // The four 20s are the outer padding on both sides plus the card padding on both sides.
        // For a 1080 screen with scaledDimen20 = 60, the photo width is 1080-240 = 840 and its
        // height is 840/3*2 = 560.
        int photoWidth = ResHelper.getScreenWidth(context) - scaledDimen20 * 4;
        final LinearLayout baseContainer = new LinearLayout(activity);
        baseContainer.setBackgroundColor(Color.TRANSPARENT);
        baseContainer.setGravity(Gravity.CENTER);
        baseContainer.setPadding(scaledDimen20, 0, scaledDimen20, 0);
        // Tapping the container ends the activity. This is the only dismiss path set up in this
        // layout.
        baseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity and getFinishableActivity return the same field, so the null check
                // covers the call that follows.
                if (getActivity(PermissionGuideLayout.this) != null) {
                    getFinishableActivity(PermissionGuideLayout.this).finish();
                }
            }
        });

        final RoundRectLayout contentContainer = new RoundRectLayout(activity);
        contentContainer.setRound(scaledDimen12);

        final LinearLayout mainContainer = new LinearLayout(activity);

        mainContainer.setBackgroundColor(Color.WHITE);
        mainContainer.setPadding(scaledDimen20, scaledDimen20, scaledDimen20, scaledDimen20);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The card's inner column keeps the MATCH_PARENT width set on it above.
        contentContainer.addView(mainContainer);

        //弹窗标题
        TextView titleText = new TextView(activity);
        titleText.setId(R.id.control_id_permission_dialog_content);
        titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleText.setText(getTitleHtml(stage));
        titleText.setMaxLines(1);
        titleText.setTextColor(0xFF000000);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen17);
        mainContainer.addView(titleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        //弹窗文案内容
        TextView contentText = new TextView(activity);
        // This shares the title's id. A LinearLayout places children by insertion order, so no id
        // lookup is needed here.
        contentText.setId(R.id.control_id_permission_dialog_content);
        contentText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        contentText.setText(getSubtitleHtml(stage));
        contentText.setMaxLines(2);
        // Extra line spacing separates the two numbered steps of stage 1.
        contentText.setLineSpacing(scaledDimen7, 1f);
        contentText.setTextColor(0xFF808080);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen12);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLp.setMargins(0, scaledDimen5, 0, 0);
        mainContainer.addView(contentText, textLp);

        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundResource(R.drawable.icon_permission_guide_activity_bg);
        // Dividing before multiplying truncates, so the height is at most two-thirds of the width,
        // a little under for widths not divisible by 3.
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(photoWidth, photoWidth / 3 * 2);
        ivParams.setMargins(0, scaledDimen10, 0, 0);
        mainContainer.addView(imageView, ivParams);

        TextView okText = new TextView(activity);
        okText.setGravity(Gravity.CENTER);
        okText.setText("知道了");
        okText.setTextColor(0xFF36B36E);
        okText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen16);
        LinearLayout.LayoutParams okTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        okTextParams.setMargins(0, scaledDimen20, 0, 0);
        mainContainer.addView(okText, okTextParams);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This centers the card inside the CENTER-gravity outer container.
        layoutParams.gravity = Gravity.CENTER;
        baseContainer.addView(contentContainer, layoutParams);
        return baseContainer;
    }

    /**
     * Returns the hosting activity; getFinishableActivity returns the same object.
     */
    public static Activity getActivity(PermissionGuideLayout layout) {
        return layout.activity;
    }

    public static Activity getFinishableActivity(PermissionGuideLayout layout) {
        return layout.activity;
    }


}
