/*
 * Builds the Android views for SDK dialogs in code: a transparent full-size root, a centred white
 * rounded box, a vertical list, a centred title and a close glyph pinned to the top-right. Each
 * builder sets the layout params of the parent it expects. Views placed in the root or the box get
 * RelativeLayout params, and the title gets LinearLayout params for the list, so callers must nest
 * them that way. Padding, margins and corner radius go through Utils.dip2px, so they depend on
 * ZgSdk.infoBean metrics being available.
 */
package com.talsaren.sdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ViewUtil {
    /**
     * 构建一个容器View
     */
    public static RelativeLayout bodyView(Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
        // The transparent background keeps whatever lies under the root visible around the box.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        relativeLayout.setBackground(colorDrawable);
        return relativeLayout;
    }

    /**
     * 构建一个居中的盒子、圆角
     */
    public static RelativeLayout boxView(Context context, int w, int h) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // w and h go straight into the params, so they are pixels or MATCH_PARENT/WRAP_CONTENT
        // constants, not dp.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        int padding = Utils.dip2px(15);
        // CENTER_IN_PARENT only takes effect when the box is added to a RelativeLayout such as
        // bodyView.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
        // 15 dp of padding on every side keeps children clear of the 14 dp rounded corners.
        relativeLayout.setPadding(padding, padding, padding, padding);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(Utils.dip2px(14));
        drawable.setColor(Color.parseColor("#ffffff"));
        relativeLayout.setBackground(drawable);
        return relativeLayout;
    }

    /**
     * 构建一个纵向的容器View
     */
    public static LinearLayout listView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        // Full width and content height, given as RelativeLayout params so the list can sit inside
        // boxView.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    /**
     * 构建一个TextView 用于显示标题文字
     */
    public static TextView titleView(Context context, String title) {
        TextView titleView = new TextView(context);
        // LinearLayout params, so the title is meant for listView's vertical list.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(params);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#666666"));
        // The size is in dip rather than sp, so the title ignores the user's font-scale setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setGravity(Gravity.CENTER);
        return titleView;
    }

    /**
     * 构建一个关闭按钮
     */
    public static TextView closeView(Context context) {
        // The typeface is loaded from assets on every call. The text set below is a code point
        // drawn by this icon font, so the button only shows its glyph when that asset is present.
        Typeface iconfont = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/iconfont.ttf");
        TextView closeViw = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = Utils.dip2px(5);
        // There is no left margin; 5 dp on the top, right and bottom sets the glyph off from the
        // box corner.
        params.setMargins(0, margin, margin, margin);
        closeViw.setLayoutParams(params);
        closeViw.setTextColor(Color.parseColor("#999999"));
        closeViw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        closeViw.setGravity(Gravity.CENTER);
        // Clickable and focusable so a click listener attached by the caller receives taps.
        closeViw.setClickable(true);
        closeViw.setFocusable(true);
        closeViw.setTypeface(iconfont);
        closeViw.setText("\ue69a");
        return closeViw;
    }

}
