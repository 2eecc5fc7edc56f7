/*
 * Drives the game's web dialog under Robolectric through the helpers statically imported from
 * AppDriver. Each test starts the game, opens the dialog fragment kept under one tag, and inspects
 * the GdWebView inside it. Page loads are checked through the shadow's last loaded URL. The page's
 * JavaScript prompts are handed straight to the view's web chrome client, as if the page had
 * raised them. The requests that reached the in-process SdkServer are then read back and compared
 * with what the prompt results or the QR dialog show.
 */
package com.solmenix.cxmft.youxifan.jh;

import static com.solmenix.cxmft.youxifan.jh.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.JsPromptResult;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.fragment.WebViewDailogFragment;
import com.talsaren.sdk.widget.GdWebView;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * The web dialog: the privacy policy and user agreement pages, and the web pay's QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * The tag the dialog fragment is looked up by in the activity's fragment manager; the last
     * test also shows its own fragment under it.
     */
    private static final String WEB = "zgsdk_webview_fragment";

    /**
     * Asks AppActivity to open the page of the given kind and lets queued work run through idle.
     * It then fails unless the dialog is showing, and returns the GdWebView that find locates in
     * the dialog window's view tree.
     */
    private static GdWebView openPage(AppActivity game, int kind) {
        AppActivity.OpenPrivacyOrAgreement(kind);
        idle();
        DialogFragment page = (DialogFragment) game.getFragmentManager().findFragmentByTag(WEB);
        assertTrue(page.getDialog().isShowing());
        return find(page.getDialog().getWindow().getDecorView(), GdWebView.class);
    }

    @Test
    public void privacyPolicyAndUserAgreementOpenTheConfiguredPages() throws Exception {
        AppActivity game = startGame();
        GdWebView policy = openPage(game, AppActivity.MessageType.OpenPrivacyPolicy);
        // Only the part up to ?time= is compared, so the value appended after it is left
        // unchecked.
        assertTrue(shadowOf(policy).getLastLoadedUrl().startsWith(ZgSdk.privacyPrivacypolicy + "?time="));
        ((DialogFragment) game.getFragmentManager().findFragmentByTag(WEB)).dismiss();
        // Dismissing and draining first means the lookup by the shared tag in openPage meets the
        // agreement's fragment, not this one.
        idle();

        GdWebView agreement = openPage(game, AppActivity.MessageType.OpenUserAgreement);
        assertTrue(shadowOf(agreement).getLastLoadedUrl().startsWith(ZgSdk.privacyUseragreement + "?time="));
    }

    @Test
    public void webPayPromptShowsTheServersQrCode() throws Exception {
        AppActivity game = startGame();
        GdWebView page = openPage(game, AppActivity.MessageType.OpenPrivacyPolicy);
        // The callback is a no-op; only the string result the prompt result holds is read later.
        JsPromptResult result = new JsPromptResult(r -> { });
        // The default value is a query fragment, so the server's form gets order_id cp-0002 and
        // amount 6; true means the client took the prompt.
        assertTrue(shadowOf(page).getWebChromeClient()
                .onJsPrompt(page, ZgSdk.privacyPrivacypolicy, "pay", "&order_id=cp-0002&amount=6", result));
        // The returned request carries the server's stored answer, whose result.code_url is the
        // text the QR image must encode.
        SdkServer.Request pay = awaitRequest("/pay", 1);
        String codeUrl = new JSONObject(pay.answer).getJSONObject("result").getString("code_url");

        AlertDialog qr = (AlertDialog) awaitDialog("请使用微信扫码支付");
        Bitmap bitmap = ((BitmapDrawable) find(qr.findViewById(android.R.id.custom), ImageView.class).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels become a luminance source, HybridBinarizer turns it black and
        // white, and QRCodeReader decodes it. Equality with code_url proves the dialog shows the
        // server's URL unchanged.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals(codeUrl, new QRCodeReader().decode(scanned).getText());
        // By the time the QR dialog is up, the prompt must have been answered with the string ok.
        assertEquals("ok", result.getStringResult());
    }

    @Test
    public void pagePostsEachGetTheServersAnswerToTheirOwnRequest() throws Exception {
        AppActivity game = startGame();
        GdWebView page = openPage(game, AppActivity.MessageType.OpenPrivacyPolicy);
        JsPromptResult first = new JsPromptResult(r -> { });
        JsPromptResult second = new JsPromptResult(r -> { });
        // both are posted before either answer arrives
        shadowOf(page).getWebChromeClient().onJsPrompt(page, ZgSdk.privacyPrivacypolicy, "httpPost", "pay@@@order_id=cp-0003", first);
        shadowOf(page).getWebChromeClient().onJsPrompt(page, ZgSdk.privacyPrivacypolicy, "httpPost", "pay@@@order_id=cp-0004", second);
        // Both posts must reach the server before the answers are compared; the order they arrive
        // in is not assumed.
        awaitRequest("/pay", 2);
        // The supplier gives null rather than false while either result is still empty, so waiting
        // goes on until both prompts are answered.
        await("both answers", () -> second.getStringResult() != null && first.getStringResult() != null ? true : null);
        for (SdkServer.Request pay : server().requests("/pay")) {
            // Each request is matched to its prompt by order_id rather than by arrival order. An
            // answer given to the wrong prompt, such as cp-0003's answer landing in second, fails
            // the comparison.
            JsPromptResult result = "cp-0003".equals(pay.form.get("order_id")) ? first : second;
            assertEquals(pay.answer, result.getStringResult());
        }
    }

    @Test
    public void aPageShownWithoutASizeStillHasAWindow() throws Exception {
        AppActivity game = startGame();
        // The fragment is built and shown directly, with only webUrl in its arguments.
        WebViewDailogFragment page = new WebViewDailogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("webUrl", ZgSdk.privacyPrivacypolicy);
        page.setArguments(arguments);
        page.show(game.getFragmentManager(), WEB);
        idle();
        // Only 0 fails here: MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass as well as pixel sizes,
        // since a zero height or width leaves the dialog no area.
        assertNotEquals(0, page.getDialog().getWindow().getAttributes().height);
        assertNotEquals(0, page.getDialog().getWindow().getAttributes().width);
    }
}
