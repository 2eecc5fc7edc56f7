/*
 * Shows a modal privacy-guide dialog with two clickable agreement titles, an optional list of
 * permission notes and decline/agree buttons, and reports the choice through an FcmListener.
 * onAttach reads the "showList" argument, and onCreateView builds the view tree and computes
 * windowW and windowH. onViewCreated then applies that height to the box and onResume applies that
 * size to the window, so onCreateView must set these fields first. The back key and outside taps
 * cannot close the dialog; decline reports 0 and leaves it open, while agree reports 1 and
 * dismisses it.
 */
package com.talsaren.sdk.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.listener.FcmListener;
import com.talsaren.sdk.utils.PrivacyClickableSpan;
import com.talsaren.sdk.utils.Utils;
import com.talsaren.sdk.utils.ViewUtil;

/**
 *  隐私协议 dialogFragment
 */
public final class PrivacyViewDailogFragment extends DialogFragment {

    private Context mContext;
    /**
     * Created in onCreateView and resized in onViewCreated, so it is null until the view is built.
     */
    private RelativeLayout boxView;//对话框主体
    private FcmListener callbackListener;
    /**
     * Permission notes joined by "@@@@". It is null when no arguments or no such key were given,
     * and then no notes are shown and the height is not grown.
     */
    private String showList;

    /**
     * Dialog size in pixels, set in onCreateView and read later by onViewCreated and onResume.
     */
    private int windowW;
    private int windowH;

    /**
     * With no listener, the buttons report nothing, though agree still dismisses the dialog.
     */
    public void setCallback(FcmListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    @Override
    public void onAttach(Activity context) {
        this.mContext = context;
        // Read here so showList is ready before onCreateView builds the notes; without arguments
        // it stays null.
        if (getArguments() != null) {
            showList = getArguments().getString("showList");
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment needs setStyle before its dialog is created, hence onCreate.
        // STYLE_NO_FRAME leaves all frame drawing to the view returned by onCreateView.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // boxView was created with wrap-content height. Fixing it to windowH, which already
        // includes the per-note growth, gives the bottom-aligned button row a set bottom edge to
        // sit against.
        ViewGroup.LayoutParams boxlp = boxView.getLayoutParams();
        boxlp.height = windowH;
        boxView.setLayoutParams(boxlp);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so the window takes the final windowW by windowH, including the
        // extra height for each permission note.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(windowW, windowH);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Dims the activity behind the dialog to 30%.
            windowParams.dimAmount = 0.3f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a dialog there is no window to style, so no view is created.
        if (getDialog() == null)
            return null;

        getDialog().setCanceledOnTouchOutside(false);
        // Consuming KEYCODE_BACK, together with setCanceledOnTouchOutside(false), keeps the dialog
        // open until a button is used; other keys pass through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window == null || inflater == null) {
            return null;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ZgSdk.setStatusBarTranslucent(window);
        ZgSdk.initScale(getActivity());
        // Landscape gives a 320x275 dp box; any other orientation gives 530x260 dp.
        if (ZgSdk.infoBean.getOri() == Configuration.ORIENTATION_LANDSCAPE) {
            windowW = Utils.dip2px(320);
            windowH = Utils.dip2px(275);
        } else {
            windowW = Utils.dip2px(530);
            windowH = Utils.dip2px(260);
        }
        RelativeLayout bodyView = ViewUtil.bodyView(mContext);
        boxView = ViewUtil.boxView(mContext, windowW, ViewGroup.LayoutParams.WRAP_CONTENT);
        //界面结构
        LinearLayout mlistView = ViewUtil.listView(mContext);
        mlistView.addView(ViewUtil.titleView(mContext, "个人信息保护指引"));

        //提示信息
        TextView mTxt = new TextView(mContext);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        linearParams.topMargin = Utils.dip2px(10);
        mTxt.setLayoutParams(linearParams);
        SpannableString spanStr = new SpannableString("欢迎下载本游戏，我们非常重视个人信息和隐私保护。请在使用我们的服务前，详细阅读并同意《用户协议》和《隐私政策》");
        // The offsets are character positions in the text above. 42 to 48 covers the six
        // characters of 《用户协议》, and 49 to 55 covers 《隐私政策》, ending at the text's length of 55. Any
        // edit to the sentence needs new offsets.
        spanStr.setSpan(new PrivacyClickableSpan("《用户协议》"), 42, 48, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new PrivacyClickableSpan("《隐私政策》"), 49, 55, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod passes taps on the TextView to its clickable spans; without it the
        // spans do not respond.
        mTxt.setMovementMethod(LinkMovementMethod.getInstance());
        mTxt.setText(spanStr);

        mTxt.setTextColor(Color.parseColor("#666666"));
        mTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mlistView.addView(mTxt);

        //要申请的权限
        TextView TxtApply = new TextView(mContext);
        LinearLayout.LayoutParams TxLlinearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 5 here is in raw pixels, not passed through dip2px like the margin above.
        TxLlinearParams.topMargin = 5;
        TxtApply.setLayoutParams(TxLlinearParams);
        TxtApply.setTextColor(Color.parseColor("#666666"));

        TxtApply.setText("为了提供完整的游戏体验，我们会向您申请必要的权限和信息。您可以选择同意或拒绝，拒绝可能会使部分游戏功能异常。权限和信息包括：");
        TxtApply.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mlistView.addView(TxtApply);


        //申请权限框
        LinearLayout applyView = new LinearLayout(mContext);
        LinearLayout.LayoutParams applyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        applyView.setOrientation(LinearLayout.VERTICAL);

        String[] showArray = null;
        // Entries are separated by "@@@@". An empty showList still yields one blank entry. Each
        // entry adds a fixed 23 dp however many lines it wraps to, e.g. three entries in landscape
        // give 275 + 69 = 344 dp.
        if (showList != null) {
            showArray = showList.split("@@@@");
            int showTxt = 0;
            for (String show : showArray) {
                TextView TxtSub = new TextView(mContext);
                LinearLayout.LayoutParams TxtSubParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                TxtSubParams.setMargins(0, Utils.dip2px(5), 0, 0);
                TxtSub.setLayoutParams(TxtSubParams);
                TxtSub.setText(show);
                TxtSub.setTextColor(Color.parseColor("#999999"));
                TxtSub.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                TxtSub.setSingleLine(false);
                TxtSub.setMaxLines(Integer.MAX_VALUE);
                applyView.addView(TxtSub);

                // 每一项权限说明增加对话框高度
                showTxt += Utils.dip2px(23);
            }
            windowH = windowH + showTxt;
        }
        applyView.setLayoutParams(applyParams);
        mlistView.addView(applyView);

        boxView.addView(mlistView);


        // 底部按钮
        LinearLayout llpact = new LinearLayout(mContext);
        RelativeLayout.LayoutParams linlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the button row to the bottom of boxView, whose height onViewCreated later fixes to
        // windowH.
        linlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llpact.setLayoutParams(linlp);
        llpact.setOrientation(LinearLayout.HORIZONTAL);
        llpact.setBackgroundColor(Color.parseColor("#ffffff"));



        //不同意
        Button iBtn = new Button(mContext);
        LinearLayout.LayoutParams ilinlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(40));
        ilinlp.rightMargin = 15;
        // Both buttons have MATCH_PARENT width and weight 1, so they split the row evenly. Their
        // 15-pixel margins on the inner sides leave a gap between them.
        ilinlp.weight = 1;
        iBtn.setLayoutParams(ilinlp);
        iBtn.setText("不同意");
        iBtn.setTextColor(Color.parseColor("#ffffff"));
        iBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        GradientDrawable idrawable = new GradientDrawable();
        idrawable.setShape(GradientDrawable.RECTANGLE);
        idrawable.setCornerRadius(Utils.dip2px(18));
        idrawable.setColor(Color.parseColor("#30000000"));
        iBtn.setBackground(idrawable);
        iBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports 0 but does not dismiss, so the dialog stays up until it is closed
                // elsewhere or agree is tapped.
                if (callbackListener != null)
                    callbackListener.callback(0);
            }
        });

        llpact.addView(iBtn);
        //同意
        Button yBtn = new Button(mContext);
        LinearLayout.LayoutParams ylinlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(40));
        ylinlp.leftMargin = 15;
        ylinlp.weight = 1;
        yBtn.setLayoutParams(ylinlp);
        yBtn.setText("同意");
        yBtn.setTextColor(Color.parseColor("#ffffff"));
        yBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(Utils.dip2px(18));
        drawable.setColor(Color.parseColor("#FF0000"));
        yBtn.setBackground(drawable);
        yBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports 1 before dismiss(), so the listener runs while the dialog is still
                // showing.
                if (callbackListener != null)
                    callbackListener.callback(1);
                dismiss();
            }
        });
        llpact.addView(yBtn);
        boxView.addView(llpact);
        bodyView.addView(boxView);
        return bodyView;
    }


    /**
     * Only calls the base class; dismissal does no extra cleanup here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
