/*
 * Creates reward-video orders and confirms them by posting form-style bodies through HttpHelper,
 * with each reply delivered as a Message to a Handler on the main looper. createOrder builds the
 * body from the order and user and then passes the reply to ZgRewardVideoHandler. That handler
 * parses the JSON, writes the billno onto the caller's order object, and reports success or
 * failure to the listener. checkoutOrder posts a billno, and CheckOrderHandler only logs the
 * result. In both handlers, msg.what 0 means the request completed, and any other value is treated
 * as a failed request.
 */
package com.talsaren.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talsaren.sdk.entity.RewardVideoOrder;
import com.talsaren.sdk.entity.UserInfo;
import com.talsaren.sdk.listener.Listener;
import com.talsaren.sdk.utils.HttpHelper;
import com.talsaren.sdk.utils.LogUtil;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ZgRewardVideoOrder {
    /**
     * Both success and failure callbacks receive a new context that holds the same order object
     * that was given to createOrder.
     */
    public static class OrderContext {
        public RewardVideoOrder order;
    }

    public static class ZgRewardVideoHandler extends Handler {
        private final Listener<OrderContext> listener;
        private final RewardVideoOrder order;

        public ZgRewardVideoHandler(Listener<OrderContext> listener, RewardVideoOrder order) {
            // Binding to the main looper makes the listener callbacks run on the UI thread,
            // whatever thread HttpHelper sends from.
            super(Looper.getMainLooper());
            this.listener = listener;
            this.order = order;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrderContext orderContext = new OrderContext();
            orderContext.order = this.order;
            // The payload is read before what is checked, so every message delivered here is
            // expected to carry an obj.
            String data = msg.obj.toString();
            // A non-zero what skips parsing and is reported as a network failure with code -1.
            if (msg.what == 0x00) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optInt yields 0 when "code" is absent, so a body without a code field is
                    // handled as a success.
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        // The billno is stored on the caller's own order, so the caller sees it
                        // both through the context and through the object it passed in.
                        orderContext.order.setBillno(Objects.requireNonNull(jsonObject.optJSONObject("data")).optString("billno"));
                        LogUtil.i("cp call ZgBaseRewardVideoAd.createOrder method end, success, billno:" + orderContext.order.getBillno());
                        listener.onSuccess(orderContext);
                    } else {
                        // A non-zero server code is forwarded unchanged; for example, 1001 gives a
                        // message ending in "错误码:1001".
                        String errorMsg = "系统繁忙,请稍后再试,错误码:" + code;
                        listener.onFailed(code, errorMsg, orderContext);
                    }
                } catch (JSONException e) {
                    LogUtil.e("视频下单异常!" + e.getMessage());
                    String errMsg = "视频下单异常，错误码: -1";
                    listener.onFailed(-1, errMsg, orderContext);
                }
            } else {
                String errMsg = "网络异常，请检查网络!";
                listener.onFailed(-1, errMsg, orderContext);
            }
        }
    }

    /**
     * Gives no callback: the outcome of a check only reaches the log.
     */
    public static class CheckOrderHandler extends Handler {
        public CheckOrderHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = msg.obj.toString();
            if (msg.what == 0x00) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        LogUtil.i("call ZgBaseRewardVideoAd.checkOrder method end, success");
                    } else {
                        LogUtil.e("call ZgBaseRewardVideoAd.checkOrder method fail,code:" + code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("call ZgBaseRewardVideoAd.checkOrder method occur exception:" + e.getMessage());
                }
            } else {
                // For this request, msg.what is logged as the HTTP status.
                LogUtil.e("call ZgBaseRewardVideoAd.checkOrder method req fail,http code:" + msg.what);
            }
        }
    }

    public void createOrder(int tgid, int gid, UserInfo userBean, RewardVideoOrder orderBean, Listener<OrderContext> orderListener) {
        LogUtil.i("cp call ZgBaseRewardVideoAd.createOrder method start, orderBean:" + orderBean + ", orderListener:" + orderListener);
        String cpOrderId = orderBean.getCpOrderId();
        String notifyUrl = orderBean.getNotifyUrl();
        String playerId = orderBean.getPlayerId();
        String serverId = orderBean.getServerId();
        int scene = orderBean.getScene();
        int uid = userBean.getUid();
        // The uid is also written back onto the order as a string, so the order carries the user
        // id after this call.
        orderBean.setUid(Integer.toString(uid));
        // Each field starts with '&' and the text values are URL-encoded, for example
        // "&cp_order_id=A1&notify_url=https%3A%2F%2F...&scene=2".
        String data = "&cp_order_id=" + ZgSdk.encode(cpOrderId) +
                "&notify_url=" + ZgSdk.encode(notifyUrl) +
                "&player_id=" + ZgSdk.encode(playerId) +
                "&server_id=" + ZgSdk.encode(serverId) +
                "&uid=" + uid +
                "&tgid=" + tgid +
                "&gid=" + gid +
                "&scene=" + scene;
        // Each call gets its own handler, so concurrent orders keep their own order and listener.
        ZgRewardVideoHandler zgRewardVideoHandler = new ZgRewardVideoHandler(orderListener, orderBean);
        HttpHelper.getInstance().post(zgRewardVideoHandler, "rewardAd?act=order", data);
    }

    public void checkoutOrder(String billno) {
        LogUtil.i("call ZgBaseRewardVideoAd.checkOrder method start, billno:" + billno);
        // A null or empty billno sends no request.
        if (TextUtils.isEmpty(billno)) {
            return;
        }
        CheckOrderHandler handler = new CheckOrderHandler();
        // The billno is appended without encoding, unlike the fields in createOrder.
        HttpHelper.getInstance().post(handler, "rewardAd?act=checkOrder", "&billno=" + billno);
    }
}
