package com.talsaren.sdk.listener;

/**
 * The single listener slot of HttpHelper's listener path: HttpHelper.post sets it and hands it on
 * at once to that request's main thread handler.
 */
public final class HttpDelegate {
    public static HttpRespListener listener;

    private HttpDelegate() {
    }
}
