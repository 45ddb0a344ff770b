/*
 * Builds one white list row with a title on the left, a check icon on the right and a subtitle
 * just left of the icon, and keeps the row's checked state. bind stores the title, subtitle and
 * initial state, which getContainer reads once while building, so bind must come first; later bind
 * calls do not update built views. toggle flips the state and, once the row has been built, swaps
 * the icon to match.
 */
package com.zm.module.clean.component.layout;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.module.clean.R;

import layout.ScaledDimens;

public class CheckableItemLayout extends ScaledDimens {


    /**
     * Read by getContainer for the initial icon and flipped by toggle.
     */
    private boolean checked;
    private String title;
    private TextView subtitleView;
    private TextView titleView;
    private String subtitle;
    private int position;
    private ImageView checkIcon;

    public CheckableItemLayout(Activity activity) {
        super(activity);
    }

    @Override
    public ViewGroup getContainer() {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout container = new RelativeLayout(activity);
        container.setBackgroundColor(Color.WHITE);
        container.setPadding(scaledDimen20, scaledDimen20, scaledDimen20, scaledDimen20);
        // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT.
        container.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        container.setGravity(Gravity.CENTER_VERTICAL);

        titleView = new TextView(activity);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen12);
        titleView.setText(title);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(titleView, lp);

        checkIcon = new ImageView(activity);
        // The id lets the subtitle be placed LEFT_OF this icon below; it must be set before that
        // rule reads getId().
        checkIcon.setId(R.id.control_id_spicial_clean_icon_check);
        if (checked) {
            checkIcon.setImageResource(R.drawable.icon_item_check);
        } else {
            checkIcon.setImageResource(R.drawable.icon_item_uncheck);
        }
        checkIcon.setPadding(scaledDimen5, scaledDimen5, scaledDimen5, scaledDimen5);
        lp = new RelativeLayout.LayoutParams(scaledDimen30, scaledDimen30);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(checkIcon, lp);

        subtitleView = new TextView(activity);
        subtitleView.setGravity(Gravity.RIGHT | Gravity.CENTER);
        subtitleView.setTextColor(Color.parseColor("#999999"));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen12);
        subtitleView.setText(subtitle);

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchoring to the icon keeps the subtitle right-aligned next to it while the title stays
        // at the left edge.
        lp.addRule(RelativeLayout.LEFT_OF, checkIcon.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(0, 0, scaledDimen5, 0);
        container.addView(subtitleView, lp);

        linearLayout.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }

    /**
     * Before getContainer has run checkIcon is null, so only the flag changes and the next build
     * shows the new state.
     */
    public void toggle() {
        checked = !checked;
        if (checkIcon != null) {
            if (checked) {
                checkIcon.setImageResource(R.drawable.icon_item_check);
            } else {
                checkIcon.setImageResource(R.drawable.icon_item_uncheck);
            }
        }
    }

    /**
     * Only stores values; the views pick them up on the next getContainer call.
     */
    public void bind(String title, String subTitle, boolean checked) {
        this.title = title;
        this.subtitle = subTitle;
        this.checked = checked;
    }
}
