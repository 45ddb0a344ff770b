/*
 * Builds one horizontal row of image thumbnails, one per item given to setItems, each with a check
 * icon in its top-right corner over a dark overlay. Tapping a check icon reports +1 or -1 through
 * the CleanCallback, flips the item's checked flag, and updates the icon and overlay. setItems
 * must come before getContainer, and setCallback before the first tap.
 */
package com.zm.module.clean.component.layout;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cp.sdk.common.gui.ResHelper;
import com.cp.sdk.common.gui.RoundRectLayout;
import com.zm.module.clean.R;
import com.zm.module.clean.data.info.BaseCleanSpicialInfo;

import java.util.ArrayList;
import java.util.List;

import layout.ScaledDimens;

public class ThumbnailCheckLayout extends ScaledDimens {
    private List<BaseCleanSpicialInfo> infos = new ArrayList<>();
    private CleanPageLayout.CleanCallback callback;

    public ThumbnailCheckLayout(Activity activity) {
        super(activity);
    }

    @Override
    public ViewGroup getContainer() {
        LinearLayout container = new LinearLayout(context);
        container.setBackgroundColor(Color.WHITE);
        container.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        container.setOrientation(LinearLayout.HORIZONTAL);

        // four thumbnails per row, separated by three gaps
        int itemW = (ResHelper.getScreenWidth(context) - (scaledDimen3 * 3)) / 4;

        // A null or empty list gives an empty row with no bottom padding.
        if (infos != null && infos.size() > 0) {
            for (BaseCleanSpicialInfo info : infos) {
                RelativeLayout.LayoutParams params;
                TextView tv_checked;
                ImageView checkIcon;
                RoundRectLayout round = new RoundRectLayout(activity);
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Glide loads the image from the item's path into the view.
                Glide.with(activity).load(info.getPath()).into(imageView);
                round.addView(imageView, new RelativeLayout.LayoutParams(itemW, itemW));

                // translucent overlay over the thumbnail, darker when checked
                tv_checked = new TextView(context);
                tv_checked.setBackgroundColor(0x1A000000);
                params = new RelativeLayout.LayoutParams(itemW, itemW);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                round.addView(tv_checked, params);

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(itemW, itemW);
                params1.setMargins(0, 0, scaledDimen3, 0);


                checkIcon = new ImageView(activity);
                checkIcon.setTag(false);
                // Overlay alpha 0x4C (76/255, about 30%) marks a checked item and 0x1A (26/255,
                // about 10%) an unchecked one. The click handler reuses the same pair of values.
                if (info.isChecked()) {
                    tv_checked.setBackgroundColor(0x4C000000);
                    checkIcon.setImageResource(R.drawable.icon_item_check);
                } else {
                    tv_checked.setBackgroundColor(0x1A000000);
                    checkIcon.setImageResource(R.drawable.icon_item_uncheck);
                }

                checkIcon.setPadding(scaledDimen5, scaledDimen5, scaledDimen5, scaledDimen5);


                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(scaledDimen30, scaledDimen30);
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                round.addView(checkIcon, params2);


                checkIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is read before it changes: a checked item reports -1 and an
                        // unchecked one +1, and only then is the flag flipped. callback is used
                        // without a null check, so it must be set before any tap.
                        boolean isChecked = info.isChecked();

                        if (isChecked) {
                            callback.onResult(-1, 0, false);
                            checkIcon.setImageResource(R.drawable.icon_item_uncheck);
                            tv_checked.setBackgroundColor(0x1A000000);

                        } else {
                            callback.onResult(1, 0, false);
                            checkIcon.setImageResource(R.drawable.icon_item_check);
                            tv_checked.setBackgroundColor(0x4C000000);
                        }
                        info.setChecked(!isChecked);
                    }
                });

                container.addView(round, params1);
            }
            // Adds a scaledDimen3 gap below the thumbnails, the same width as the gap between
            // them.
            container.setPadding(0, 0, 0, scaledDimen3);
        }
        return container;
    }

    public void setCallback(CleanPageLayout.CleanCallback callback) {
        this.callback = callback;
    }

    public void setItems(List<BaseCleanSpicialInfo> items) {
        this.infos = items;
    }
}
