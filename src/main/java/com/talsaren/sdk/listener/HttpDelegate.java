package com.talsaren.sdk.listener;

/**
 * The single listener slot of HttpHelper's listener path: HttpHelper.post sets it and its main
 * thread handler reads it.
 */
public final class HttpDelegate {
    public static HttpRespListener listener;

    private HttpDelegate() {
    }
}
