/*
 * Link text for the user agreement and privacy policy, drawn in a fixed blue with no underline. A
 * tap builds the matching page URL and shows it in a web dialog fragment.
 */
package com.talsaren.sdk.utils;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.fragment.WebViewDailogFragment;

public final class PrivacyClickableSpan extends ClickableSpan {
    private final String text;
    public PrivacyClickableSpan(String text) {
        super();
        this.text = text;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setColor(Color.parseColor("#00AEFF"));
        textPaint.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // A transparent highlight stops the tapped text from keeping a colored background.
        if (widget instanceof TextView) {
            ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
        }
        // Matches the exact span text including its brackets; a span with any other text does
        // nothing when tapped.
        if ("《用户协议》".equals(this.text)) {
            // The millisecond timestamp query makes each URL distinct from earlier requests.
            String url = ZgSdk.privacyUseragreement+"?"+"time="+System.currentTimeMillis();
            this.showWeb(url);
        } else if ("《隐私政策》".equals(this.text)) {
            String url = ZgSdk.privacyPrivacypolicy;
            // When a third-party SDK list is set, it goes in as the i parameter before the
            // timestamp; otherwise only the timestamp is added.
            if(!("").equals(ZgSdk.thirdSdkList)){
                url += "?i="+ZgSdk.thirdSdkList+"&"+"time="+System.currentTimeMillis();
            }else{
                url += "?time="+System.currentTimeMillis();
            }
            this.showWeb(url);
        }
    }

    private void showWeb(String url) {
        WebViewDailogFragment webFragment = new WebViewDailogFragment();
        // The dialog is as tall as the screen minus 20 dp and 530 dp wide, or 320 dp wide in
        // landscape.
        int hightPad = ZgSdk.infoBean.getMetrics().heightPixels;
        int width = Utils.dip2px(530f);
        if(ZgSdk.infoBean.getOri() == Configuration.ORIENTATION_LANDSCAPE){
            width = Utils.dip2px(320f);
        }
        // The fragment is added only when checkFragmentsFromTag returns true for the same tag it
        // is added under.
        if(ZgSdk.checkFragmentsFromTag("zgsdk_webview_fragment")){
            Bundle bundle = new Bundle();
            bundle.putString("webUrl",url);
            bundle.putInt("close_show",1);
            bundle.putInt("no_padding",0);
            bundle.putInt("webWidth",width);
            bundle.putInt("webHeight",hightPad - Utils.dip2px(20f));
            bundle.putFloat("amount",0.3f);
            webFragment.setArguments(bundle);
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, at the cost of the dialog possibly not being restored.
            ZgSdk.fragmentManager.beginTransaction().add(webFragment,"zgsdk_webview_fragment").commitAllowingStateLoss();
        }
    }
}
