/*
 * A callback that hands back a single int code.
 */
package com.talsaren.sdk.listener;

public interface FcmListener {
    void callback(int code);
}
