/*
 * Builds a full-screen animated page as one view tree. The tree is a vertical column with a
 * top-to-bottom gradient background, holding a top bar (back icon and centred title) above two
 * overlaid Lottie animations and a subtitle line. setData must run before getContainer, because
 * the title, subtitle, colours and animation assets are read only while the views are built. Later
 * setData calls do not change views already returned. backIcon is assigned during getContainer and
 * stays null until then.
 */
package com.zm.module.clean.component.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cp.sdk.common.gui.ResHelper;
import com.zm.module.clean.R;

import layout.ScaledDimens;

public class AnimationPageLayout extends ScaledDimens {
    private String title;
    private String subtitle;
    private String animationAsset;
    private String secondAnimationAsset;
    private int[] gradientColors;
    /**
     * Public so the host can attach a click handler; it is created in buildTopBar and replaced on
     * each getContainer call.
     */
    public ImageView backIcon;

    public AnimationPageLayout(Activity activity) {
        super(activity);
    }

    /**
     * Builds the lower area: an animation box and a subtitle, each given weight 1 with zero
     * height, so they split the column's height equally.
     */
    private ViewGroup buildAnimation() {
        int animeWidth = ResHelper.getScreenWidth(context) / 2;
        // Integer division truncates before the multiply: a screen width of 1080 gives width 540,
        // then 540 / 7 = 77 and height 77 * 9 = 693 rather than 694.
        int animeHeight = animeWidth / 7 * 9;

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        RelativeLayout animeLayout = new RelativeLayout(activity);
        // Both animations get the same size in this RelativeLayout, so they overlap at the bottom
        // centre, with the later-added second one drawn on top.
        animeLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        // center animation
        LottieAnimationView lottieAnimationView = new LottieAnimationView(activity);
        lottieAnimationView.setAnimation(animationAsset);
        lottieAnimationView.loop(true);
        lottieAnimationView.playAnimation();
        lottieAnimationView.setScale(scaledDimen30);
        lottieAnimationView.playAnimation();
        LinearLayout.LayoutParams animeParam = new LinearLayout.LayoutParams(animeWidth, animeHeight);
        animeParam.setMargins(0, 0, 0, scaledDimen10);
        animeLayout.addView(lottieAnimationView, animeParam);

        // second animation
        lottieAnimationView = new LottieAnimationView(activity);
        lottieAnimationView.setAnimation(this.secondAnimationAsset);
        // Unlike the centre animation, this one plays once and is not looped.
        lottieAnimationView.loop(false);
        lottieAnimationView.playAnimation();
        lottieAnimationView.setScale(scaledDimen30);
        lottieAnimationView.playAnimation();
        LinearLayout.LayoutParams secondParam = new LinearLayout.LayoutParams(animeWidth, animeHeight);
        secondParam.setMargins(0, 0, 0, scaledDimen10);
        animeLayout.addView(lottieAnimationView, secondParam);

        linearLayout.addView(animeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        // text content
        TextView textView = new TextView(activity);
        textView.setPadding(0, scaledDimen30, 0, 0);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        textView.setText(subtitle);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen28);
        textView.setTextColor(Color.WHITE);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        return linearLayout;
    }

    @SuppressLint("ResourceType")
    private ViewGroup buildTopBar() {
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        relativeLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.BOTTOM);

        backIcon = new ImageView(activity);
        backIcon.setPadding(0, 0, scaledDimen30, 0);
        backIcon.setImageResource(R.drawable.arrow_back_white_normal);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scaledDimen50, scaledDimen25);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(scaledDimen20, 0, 0, 0);
        relativeLayout.addView(backIcon, lp);

        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen20);
        textView.setText(title);

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(textView, lp);

        return relativeLayout;
    }


    /**
     * The top bar and animation area get weights 1 and 9 with zero height, so of the height left
     * after the bottom padding the bar takes a tenth and the animation area the rest; e.g. 1800 px
     * gives 180 and 1620.
     */
    @Override
    public ViewGroup getContainer() {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        linearLayout.setBackground(drawable);
        linearLayout.setPadding(0, 0, 0, scaledDimen20);


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        linearLayout.addView(buildTopBar(), lp);

        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 9.0f);
        linearLayout.addView(buildAnimation(), lp);
        return linearLayout;
    }

    /**
     * Only stores the values; shadowAnime becomes the second, non-looping animation.
     */
    public void setData(String title, String subTitle, int[] gradientColors, String anime, String shadowAnime) {
        this.title = title;
        this.subtitle = subTitle;
        this.gradientColors = gradientColors;
        this.animationAsset = anime;
        this.secondAnimationAsset = shadowAnime;
    }
}
