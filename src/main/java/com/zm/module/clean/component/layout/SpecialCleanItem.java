/*
 * Builds one white list row for a cleanup category: an icon, a title with an optional subtitle, a
 * size label and a check toggle on top, and below them up to four rounded image thumbnails.
 * Callers store state through setData and setImagePaths, then call getContainer to create the
 * views. The row keeps references to those views so that setData and toggleChecked can later
 * update them in place. setData must run before getContainer, because the size label reads
 * sizeParts. setImagePaths must also run before it, because the thumbnail row is built only there.
 */
package com.zm.module.clean.component.layout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cp.sdk.common.gui.ResHelper;
import com.cp.sdk.common.gui.RoundRectLayout;
import com.cp.sdk.common.utils.LogUtil;
import com.zm.module.clean.R;

import java.util.ArrayList;
import java.util.List;

import layout.ScaledDimens;

import utils.FormatUtil;
import utils.file.FileUtils;

public class SpecialCleanItem extends ScaledDimens
{
    /**
     * Category code. Type 1 formats size with FormatUtil.formatCount. Type 2 gets a larger icon
     * and a non-bold title. Other values use the default layout and FileUtils.splitSize.
     */
    private int type;
    private Drawable icon;
    private String title;
    private String content;

    /**
     * These stay null until getContainer runs; refreshViews and toggleChecked skip any that are
     * still null.
     */
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;

    private LinearLayout photoRow;
    /**
     * Starts empty, so createPhotoRow builds a row with no children when setImagePaths is never
     * called. A null set later is also tolerated by the null check there.
     */
    private List<String> imagePaths = new ArrayList<>();

    private ImageView checkView;
    private TextView selectedView;
    private boolean checked;
    /**
     * Every reader uses indexes 0 and 1, so the formatter's result needs at least two elements.
     */
    private String[] sizeParts;

    public SpecialCleanItem(Activity activity)
    {
        super(activity);
    }

    @Override
    public ViewGroup getContainer()
    {
        // Each call builds a new tree and overwrites the stored view fields, so later updates
        // reach only the most recently built tree.
        LinearLayout container = new LinearLayout(activity);
        container.setBackgroundColor(Color.WHITE);
        container.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout infoPanel = new RelativeLayout(activity);
        infoPanel.setBackgroundColor(Color.WHITE);
        infoPanel.setPadding(scaledDimen20, scaledDimen20, scaledDimen20, scaledDimen20);
        infoPanel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        infoPanel.setGravity(Gravity.CENTER_VERTICAL);

        iconView = new ImageView(activity);
        iconView.setId(R.id.control_id_spicial_clean_icon);
        // With a null icon the image view keeps no background but still takes its 28 or 32 square.
        if (icon != null)
        {
            iconView.setBackground(icon);
        }
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(scaledDimen28, scaledDimen28);
        // Type 2 replaces the 28-square params with 32-square ones before the centering rule is
        // added, so the rule lands on whichever params are used.
        if (type == 2)
        {
            iconParams = new RelativeLayout.LayoutParams(scaledDimen32, scaledDimen32);
        }
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        infoPanel.addView(iconView, iconParams);

        LinearLayout labelPanel = new LinearLayout(activity);
        labelPanel.setOrientation(LinearLayout.VERTICAL);
        labelPanel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        titleView = new TextView(activity);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen17);

        // Every type except 2 gets a bold title.
        if (type != 2)
        {
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        titleView.setText(title);
        // Zero height with weight 1 makes the title and subtitle split the label panel's height
        // evenly when both exist.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1);

        // A title with no subtitle is centered vertically; otherwise a 3-unit bottom margin
        // separates it from the subtitle.
        if (content == null || content.isEmpty())
        {
            titleParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        else
        {
            titleParams.setMargins(0, 0, 0, scaledDimen3);
        }
        labelPanel.addView(titleView, titleParams);

        // The subtitle view is created only if content was non-empty at build time; a later
        // setData with content cannot add it, because refreshViews only updates an existing view.
        if (content != null && !content.isEmpty())
        {
            contentView = new TextView(activity);
            contentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            contentView.setTextColor(0xFF999999);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen12);
            contentView.setText(content);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1);
            labelPanel.addView(contentView, contentParams);
        }

        RelativeLayout.LayoutParams labelPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placing the label panel right of the icon needs the icon's id, which is set on creation
        // above.
        labelPanelParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        labelPanelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        labelPanelParams.setMargins(scaledDimen15, 0, 0, 0);
        infoPanel.addView(labelPanel, labelPanelParams);

        checkView = new ImageView(activity);
        checkView.setId(R.id.control_id_spicial_clean_icon_check);
        if (checked)
        {
            checkView.setImageResource(R.drawable.icon_item_check);
        }
        else
        {
            checkView.setImageResource(R.drawable.icon_item_uncheck);
        }
        checkView.setPadding(scaledDimen5, scaledDimen5, scaledDimen5, scaledDimen5);
        RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(scaledDimen30, scaledDimen30);
        checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        checkParams.addRule(RelativeLayout.CENTER_VERTICAL);
        infoPanel.addView(checkView, checkParams);

        selectedView = new TextView(activity);
        selectedView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        selectedView.setTextColor(0xFF666666);
        selectedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen12);
        // Like toggleChecked and refreshViews, a checked row adds the 已选 prefix.
        selectedView.setText((checked ? "已选" : "") + sizeParts[0] + sizeParts[1]);
        RelativeLayout.LayoutParams selectedParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchored to the left of the check view and pulled 5 units away from it, so the label
        // ends just before the toggle.
        selectedParams.addRule(RelativeLayout.LEFT_OF, checkView.getId());
        selectedParams.addRule(RelativeLayout.CENTER_VERTICAL);
        selectedParams.setMargins(0, 0, scaledDimen5, 0);
        infoPanel.addView(selectedView, selectedParams);

        container.addView(infoPanel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Built after the info panel so that it sits below it in the vertical container.
        photoRow = createPhotoRow();
        LinearLayout.LayoutParams preParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(photoRow, preParams);

        return container;
    }

    private LinearLayout createPhotoRow()
    {
        LinearLayout photoRow = new LinearLayout(context);
        photoRow.setBackgroundColor(Color.WHITE);
        photoRow.setGravity(Gravity.TOP);
        photoRow.setOrientation(LinearLayout.HORIZONTAL);

        int _screenWidth = ResHelper.getScreenWidth(context);
        // Four equal squares with five 20-unit gaps: the left padding, three right margins and the
        // space left at the right edge. For example, a 1080 screen with scaledDimen20 = 40 gives
        // (1080 − 200) / 4 = 220.
        int _photoWidth = (_screenWidth - scaledDimen20 * 5) / 4;

        if (this.imagePaths != null && this.imagePaths.size() > 0)
        {
            int index = 0;
            for (String imagePath : this.imagePaths)
            {
                // Indexes 0–2 become plain thumbnails with a right margin.
                if (index < 3)
                {
                    RoundRectLayout preView = new RoundRectLayout(activity);
                    preView.setRound(scaledDimen10);

                    ImageView imageView = new ImageView(context);
                    Glide.with(activity)
                            .load(imagePath)
                            .into(imageView);
                    RelativeLayout.LayoutParams imageViewPm = new RelativeLayout.LayoutParams(_photoWidth, _photoWidth);
                    preView.addView(imageView, imageViewPm);

                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(_photoWidth, _photoWidth);
                    linearParams.setMargins(0, 0, scaledDimen20, 0);
                    photoRow.addView(preView, linearParams);
                }
                // The fourth thumbnail carries a "+N" overlay
                if (index == 3)
                {
                    RoundRectLayout preView = new RoundRectLayout(activity);
                    preView.setRound(scaledDimen10);

                    ImageView imageView = new ImageView(context);
                    Glide.with(activity)
                            .load(imagePath)
                            .into(imageView);
                    RelativeLayout.LayoutParams imageViewPm = new RelativeLayout.LayoutParams(_photoWidth, _photoWidth);
                    preView.addView(imageView, imageViewPm);

                    TextView contentView = new TextView(context);
                    // ARGB 0x4C000000 is black at about 30% opacity, laid over the full thumbnail
                    // square.
                    contentView.setBackgroundColor(0x4C000000);
                    contentView.setGravity(Gravity.CENTER);
                    contentView.setTextColor(Color.WHITE);
                    contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen22);
                    // The overlay text is the first element of sizeParts, not a count of the paths
                    // left after the fourth.
                    contentView.setText("+" + sizeParts[0]);
                    imageViewPm.addRule(RelativeLayout.CENTER_IN_PARENT);
                    preView.addView(contentView, imageViewPm);

                    LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(_photoWidth, _photoWidth);
                    // The fourth thumbnail has no right margin, and the remaining width falls at
                    // the end of the row.
                    photoRow.addView(preView, linearParams2);
                }
                // Counting goes on past 3, so paths after the fourth are visited but add no views.
                index++;
            }
            // Padding is applied only when thumbnails exist, so an empty or null list leaves a row
            // with no padding and no children.
            photoRow.setPadding(scaledDimen20, 0, 0, scaledDimen20);
        }

        return photoRow;
    }

    public boolean isChecked()
    {
        return this.checked;
    }

    public ImageView getCheckView()
    {
        // Returns null until getContainer has built the row.
        return this.checkView;
    }

    public void toggleChecked()
    {
        // The flag flips even before the views exist; getContainer reads it when building, so the
        // new state still shows.
        checked = !checked;
        if (checkView != null)
        {
            if (checked)
            {
                checkView.setImageResource(R.drawable.icon_item_check);
            }
            else
            {
                checkView.setImageResource(R.drawable.icon_item_uncheck);
            }
        }
        if (selectedView != null)
        {
            if (checked)
            {
                // This uses the same label rule as getContainer and refreshViews, so all three
                // must change together.
                selectedView.setText("已选" + sizeParts[0] + sizeParts[1]);
            }
            else
            {
                selectedView.setText(sizeParts[0] + sizeParts[1]);
            }
        }
    }

    public void setImagePaths(List<String> imagePaths)
    {
        // Stores the caller's list reference as is; calling this after getContainer does not
        // change the thumbnails already built.
        this.imagePaths = imagePaths;
    }

    public void setData(int type, Drawable icon, String title, String content, long size, boolean checked)
    {
        // Logs every call with all inputs, including the size before formatting.
        LogUtil.log("type:" + type +
                " title:" + title +
                " content:" + content +
                " size:" + size +
                " icCheck:" + checked);

        this.type = type;
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.checked = checked;
        if (type == 1)
        {
            // The (int) cast keeps only the low 32 bits, so a size above Integer.MAX_VALUE reaches
            // formatCount as a wrapped value.
            sizeParts = FormatUtil.formatCount((int) size);
        }
        else if (type == 5)
        {
            // Types 5 and all others both split the size with FileUtils.splitSize.
            sizeParts = FileUtils.splitSize(size);
        }
        else
        {
            sizeParts = FileUtils.splitSize(size);
        }

        // Before getContainer no views exist, so this only stores state; afterwards it redraws the
        // built row.
        refreshViews();
    }

    private void refreshViews()
    {
        // A null icon leaves the previous background in place rather than clearing it.
        if (iconView != null && icon != null)
        {
            iconView.setBackground(icon);
        }
        if (titleView != null)
        {
            titleView.setText(title);
        }
        // The photo row and type-dependent sizing and bold style are not refreshed here; they take
        // effect only when getContainer is called again.
        if (contentView != null)
        {
            contentView.setText(content);
        }
        if (checkView != null)
        {
            if (checked)
            {
                checkView.setImageResource(R.drawable.icon_item_check);
            }
            else
            {
                checkView.setImageResource(R.drawable.icon_item_uncheck);
            }
        }
        if (selectedView != null)
        {
            if (checked)
            {
                selectedView.setText("已选" + sizeParts[0] + sizeParts[1]);
            }
            else
            {
                selectedView.setText(sizeParts[0] + sizeParts[1]);
            }
        }
    }
}
