/*
 * A WebView that hosts SDK web pages and lets their JavaScript call native code through
 * window.prompt. onJsPrompt reads the prompt message as an action name and the default value as
 * its data, runs the action and answers through JsPromptResult.confirm. The pay and httpPost
 * actions post through HttpHelper and confirm later from the listener callback; the other actions
 * confirm at once. One ProgressDialog, built during init, is shared by page-load progress, the pay
 * action and the page's showLoading/hideLoading actions. The settings enable JavaScript, DOM
 * storage and wide-viewport scaling.
 */
package com.talsaren.sdk.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.entity.RespInfo;
import com.talsaren.sdk.listener.HttpRespListener;
import com.talsaren.sdk.utils.HttpHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final  class GdWebView extends WebView {
    /**
     * Context given to the constructor; used to build the dialog, show toasts and open the QR code
     * view.
     */
    private Context mContext = null;
    private ProgressDialog progressDialog ;

    public GdWebView(Context context) {
        super(context);

        init(context);
    }

    public GdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {

        setBackgroundColor(85621);
        // mContext must be assigned before initLoading, which builds the ProgressDialog from it.
        mContext = context;

        initWebViewSettings();
        // This replaces the background colour set at the start of init, so the transparent colour
        // is the one that stays.
        this.setBackgroundColor(Color.TRANSPARENT); // 设置背景色

        initLoading();


        // Returning true consumes long presses and suppresses the WebView's default long-press
        // handling, such as text selection.
        this.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });


        this.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reaching 100 dismisses the shared dialog, so a finished page load also ends any
                // spinner the page started.
                if(newProgress == 100) {
                    hideLoading();

                }
            }

            // The confirm, alert and console overrides only delegate to the default handling.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsPrompt(final WebView webView, String url, String action, String data, final JsPromptResult res) {
                // action is the prompt message and data its default value. Returning true means
                // the page's prompt() call gets its value only from res.confirm.
                switch (action) {
                    case "pay":

                        showLoading();
                        // data is forwarded unchanged as the body of the pay request. res is
                        // confirmed later in the callback, so every branch below ends in a
                        // confirm.
                        HttpHelper.getInstance().post("pay", data, new HttpRespListener() {

                            @Override
                            public void callback(RespInfo rs) {
                                hideLoading();
                                // A code of 0 from the HTTP layer means the request went through;
                                // the JSON body then has its own code, where 1 means the order was
                                // created.
                                if(rs.getCode() == 0) {

                                    try {
                                        JSONObject resultJson = new JSONObject(rs.getReturnData());
                                        if(resultJson.getInt("code") == 1) {

                                            JSONObject resJson = resultJson.getJSONObject("result");
                                            String payType = resJson.getString("pay_type");
                                            // pay_type chooses the flow: wxpayqrcode shows a QR
                                            // code from code_url, wxpay loads mweb_url in this
                                            // view, and alipay loads data.url. Any other type
                                            // loads nothing but still confirms ok.
                                            if("wxpayqrcode".equals(payType)) {
                                                ZgSdk.showQrCode(mContext, resJson.optString("code_url", ""), "wx");

                                            } else if("wxpay".equals(payType)) {
                                                JSONObject dataJson = resJson.getJSONObject("data");
                                                Map<String, String> extraHeaders = new HashMap<>(1);
                                                extraHeaders.put("Referer", "https://" + dataJson.getString("safe_url"));

                                                webView.loadUrl(dataJson.getString("mweb_url") + "&redirect_url=" + dataJson.getString("safe_url") + "%3A%2F%2F", extraHeaders );
                                            } else if("alipay".equals(payType)) {
                                                JSONObject dataJson = resJson.getJSONObject("data");
                                                webView.loadUrl(dataJson.getString("url"));
                                            }

                                            res.confirm("ok");

                                        } else {

                                            // On failure, "result" holds a message string, which
                                            // is shown as a toast.
                                            Toast.makeText(mContext, resultJson.getString("result"), Toast.LENGTH_LONG).show();
                                            res.confirm("err");
                                        }

                                    } catch (Exception e) {
                                        // A missing or wrongly typed JSON field lands here, so the
                                        // page still gets an "err" answer.
                                        e.printStackTrace();
                                        res.confirm("err");
                                    }


                                } else {
                                    // 网络错误
                                    res.confirm("err");
                                }

                            }
                        });

                        return true;
                    case "showLoading":
                        showLoading();
                        res.confirm("ok");
                        return true;
                    case "hideLoading":
                        hideLoading();
                        res.confirm("ok");
                        return true;
                    case "getMac":
                        res.confirm("");
                        return true;
                    case "getDid":
                        // Answers with the IMEI id held in ZgSdk.infoBean.
                        res.confirm(ZgSdk.infoBean.getImeiId());
                        return true;

                    case "checkWxPay":
                        res.confirm("ok");
                        return true;

                    case "httpPost":
                        // data has the form "url@@@fields". For example, "user/info@@@a=1&b=2"
                        // posts "&a=1&b=2" to user/info; with no separator the body is just "&".
                        // Segments after the second are ignored.
                        String[] paramArr = data.split("@@@");
                        if(paramArr[0] == null) {
                            return true;
                        }
                        String postUrl = paramArr[0];
                        String fields = paramArr.length > 1 ? ("&" + paramArr[1]) : "&";

                        HttpHelper.getInstance().post(postUrl, fields, new HttpRespListener() {
                            @Override
                            public void callback(RespInfo rs) {
                                if(rs.getCode() == 0) {
                                    // On success the raw response body goes back to the page as
                                    // the prompt's return value.
                                    res.confirm(rs.getReturnData());
                                } else {
                                    res.confirm("err");
                                }
                            }
                        });

                        return true;


                    default:
                        // Unknown actions get the default prompt handling.
                        return super.onJsPrompt(webView, url, action, data, res);
                }


            }
        });


    }



    private void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级
        webSetting.setJavaScriptEnabled(true); //启用js
        webSetting.setSavePassword(false);
        // Lets script call window.open without a user gesture.
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);//JS自动打开窗口
        webSetting.setMinimumFontSize(webSetting.getMinimumFontSize());

        webSetting.setAllowFileAccess(false);

        webSetting.setDomStorageEnabled(true);
        //启用地理定位
        webSetting.setGeolocationEnabled(true);

        webSetting.setPluginState( WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode( WebSettings.LOAD_DEFAULT);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setDatabaseEnabled(true);

        webSetting.setDefaultTextEncodingName("UTF-8");
        // Wide viewport with overview mode uses the page's viewport meta tag and zooms out to fit
        // the page width.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        // Text zoom is fixed at 100%, so system font scaling does not enlarge page text.
        webSetting.setTextZoom(100);


    }

    private void initLoading () {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请求中...");
        // Being cancelable lets the user close the spinner with back; a pending pay request still
        // completes and confirms.
        progressDialog.setCancelable(true);
    }

    /**
     * The null checks only matter before initLoading has run; both constructors create the dialog
     * in init.
     */
    public void showLoading() {
        if(progressDialog != null) {
            progressDialog.show();
        }
    }

    public void hideLoading() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    private boolean checkWxPayInstalled() {
        PackageManager pm = mContext.getPackageManager();

        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for(PackageInfo packageInfo : packs) {
            if(packageInfo.packageName.equals("com.tencent.mm")) {
                return true;
            }
        }

        return false;
    }
}
