/*
 * Shows a web page inside a frameless, transparent dialog and acts on the payment and app-launch
 * links the page navigates to. onCreateView reads the arguments, builds the body and box views,
 * loads the URL with a Referer header and may start an auto-close timer. onViewCreated then sizes
 * the box, onStart applies the dim and onResume fixes the window size. The inner WebViewClient
 * hides the loading indicator, closes the dialog on load errors and routes custom schemes to other
 * apps, and dismissal destroys the WebView and cancels the timer.
 */
package com.talsaren.sdk.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.utils.LogUtil;
import com.talsaren.sdk.utils.Utils;
import com.talsaren.sdk.utils.ViewUtil;
import com.talsaren.sdk.widget.GdWebView;

import java.util.HashMap;
import java.util.Map;

public final class WebViewDailogFragment extends DialogFragment {
    /**
     * 弹框高度
     */
    private int webHeight;
    /**
     * 弹框宽度
     */
    private int webWidth;
    /**
     * 关闭按钮显示样式 0不显示 1显示 2显示(清空文字并固定尺寸)
     */
    private int close_show = 0;
    /**
     * Built in onCreateView; onSaveInstanceState and onDismiss both use it, so they rely on that
     * method having created it.
     */
    private GdWebView webView;
    private String webUrl;
    private Context mContext;
    private RelativeLayout boxView;
    /**
     * 背景色 0 设置 1不设置
     */
    private int isBackgroundColor;
    /**
     * 内容padding 0 设置 1不设置
     */
    private int no_padding = 0;
    /**
     * 背景蒙版百分比
     */
    private float amount = 0;
    /**
     * Seconds until the dialog closes itself; 0 or less starts no timer.
     */
    private int isTimer;
    /**
     * Kept so onDismiss can cancel it when the dialog closes before the countdown ends.
     */
    private CountDownTimer timer;

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreateView, so the context is ready when views and toasts are
        // built there.
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the page history in the same Bundle as the fragment's own state.
        webView.saveState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // boxView was built in onCreateView, which runs before this, so its layout params already
        // exist here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) boxView
                .getLayoutParams();
        int height = ZgSdk.infoBean.getMetrics().heightPixels;//显示区域高度，全局屏幕高度

        if(webHeight > 0){
            params.width = webWidth;
            params.height = webHeight;
        }else{
            if (ZgSdk.infoBean.getOri() == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait keeps five sixths of the screen height, e.g. 1920 px gives 1920 -
                // 1920/6 = 1600 px; the width stays as boxView was given it.
                params.height= height - height/6;
            }else{
                // Landscape keeps almost the full height, minus 10 dp converted to pixels.
                params.height= height - Utils.dip2px(10.0F);
            }
        }

        if (isBackgroundColor > 0) {
            boxView.setBackgroundColor(Color.TRANSPARENT);
        }
        if (no_padding > 0) {
            boxView.setPadding(0,0,0,0);
        }
        boxView.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a given size the window keeps wrapping the box that onViewCreated sized.
        if(getDialog().getWindow()!=null && webHeight > 0) {
            getDialog().getWindow().setLayout(webWidth, webHeight);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getDialog().getWindow()!=null) {
            Window window = getDialog().getWindow() ;
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = amount; // 设置阴影程度
            //背景变暗
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a dialog there is no window to style, so no view is built.
        if (getDialog() == null) {
            return null;
        }
        // getInt and getFloat return 0 for absent keys, so missing arguments mean no close button,
        // screen-based height, no dim and no timer.
        if (getArguments() != null) {
            webUrl = getArguments().getString("webUrl");
            close_show = getArguments().getInt("close_show");
            webWidth = getArguments().getInt("webWidth");
            webHeight = getArguments().getInt("webHeight");
            isBackgroundColor = getArguments().getInt("isBackgroundColor");
            no_padding = getArguments().getInt("no_padding");
            amount = getArguments().getFloat("amount");
            isTimer = getArguments().getInt("isTimer");
        }
        // A touch outside the box does not close the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window == null || inflater == null) {
            return null;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 全透明沉浸式状态栏
        ZgSdk.setStatusBarTranslucent(window);
        RelativeLayout bodyView = ViewUtil.bodyView(mContext);
        // Receives the requested size; onViewCreated overwrites the height when no size was given.
        boxView = ViewUtil.boxView(mContext, webWidth, webHeight);
        int p = Utils.dip2px(15.0F);
        boxView.setPadding(p, p, p, p);

        webView = new GdWebView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        boxView.addView(webView);
        // The Referer header goes only with this first load; links loaded later in
        // shouldOverrideUrlLoading use loadUrl without it.
        Map<String, String> extraHeaders = new HashMap<>(1);
        extraHeaders.put("Referer", ZgSdk.infoBean.getSdkUrl());
        webView.setWebViewClient(new gdWebviewClient());
        webView.loadUrl(webUrl,extraHeaders);

        LogUtil.i("call WebViewDailogFragment.onCreateView method, url:" + webUrl);
        // The indicator stays until onPageFinished or onDismiss hides it.
        webView.showLoading();
        TextView closeView = ViewUtil.closeView(mContext);
        //0不显示 1显示 2显示(清空文字并固定尺寸)
        if (close_show == 1) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });
            closeView.setVisibility(View.VISIBLE);
        } else if (close_show == 0) {
            closeView.setVisibility(View.GONE);
        }else if (close_show == 2) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });
            closeView.setVisibility(View.VISIBLE);
            // Mode 2 drops the label and fixes the view at 30 sp square, converted to pixels.
            closeView.setText("");
            closeView.setHeight(Utils.sp2px(30.0F));
            closeView.setWidth(Utils.sp2px(30.0F));
        }

        // Added after the WebView, so it is drawn above the page in the box.
        boxView.addView(closeView);
        bodyView.addView(boxView);

        if(isTimer>0){
            // Counts isTimer seconds in one-second ticks, e.g. 5 gives 5000 ms. Only onFinish
            // acts, and it closes the dialog.
            timer = new CountDownTimer(isTimer * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }
                @Override
                public void onFinish() {
                    dismiss();
                }
            };
            timer.start();
        }
        return bodyView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal path, including the close view, the timer and the client's
        // handlers, so the page and the timer end with the dialog.
        webView.hideLoading();
        webView.destroy();
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    private class gdWebviewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error stops the load instead of continuing.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.hideLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error shows a retry toast and closes the dialog instead of leaving the error
            // page.
            Toast.makeText(mContext, "加载失败，请重试！", Toast.LENGTH_SHORT).show();
            dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // 非 http(s) 的未知 scheme 一律拦截，不交给 WebView 加载
            LogUtil.e( "webview url:" + url);
            // Hands the link to whatever app handles the scheme, then closes the dialog. If no app
            // takes it, startActivity throws and the user is asked to install the app.
            if (url.startsWith("weixin://")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    dismiss();
                    return true;
                } catch (Exception e) {
                    dismiss();
                    Toast.makeText(getActivity(), "请安装微信后再支付！", Toast.LENGTH_LONG).show();
                    return true;
                }

            } else if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    dismiss();
                    return true;
                } catch (Exception e) {
                    dismiss();
                    ZgSdk.showQrCode(mContext,url,"ali");
                    return true;
                }
            } else if (url.startsWith("gotourl://")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace(
                            "gotourl://", ""))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith(ZgSdk.infoBean.getSdkUrl() + "startapp")) {
                // The SDK's own startapp URL is treated as a finished payment.
                checkAliPayStatus();
                return true;
            } else if (url.startsWith("http") || url.startsWith("https")) {
                // http and https links load in the same WebView. Every branch returns true, so the
                // WebView never loads a URL on its own, and other schemes are dropped.
                view.loadUrl(url);
                return true;
            }
            return true;
        }
    }

    private void checkAliPayStatus() {
        // Only reports success and closes; nothing here queries a payment status.
        Toast.makeText(mContext, "充值成功", Toast.LENGTH_LONG).show();
        dismiss();
    }
}
