/*
 * The callback type through which ZgChannel hands its login result to ZgSdk.
 */
package com.talsaren.sdk.listener;

import com.talsaren.sdk.entity.LoginInfo;

/**
 * Receives the channel's login result; status 0 in the LoginInfo means the channel login passed.
 */
public interface LoginListener {
    void callback(LoginInfo loginInfo);
}
