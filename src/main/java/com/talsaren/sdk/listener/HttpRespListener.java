/*
 * Called with each HttpHelper answer; check the RespInfo code first.
 */
package com.talsaren.sdk.listener;

import com.talsaren.sdk.entity.RespInfo;

public interface HttpRespListener {
    void callback(RespInfo respInfo);
}
