/*
 * ZgSdk.gameLogin answers the game through this once per login attempt.
 */
package com.talsaren.sdk.listener;

import com.talsaren.sdk.entity.UserInfo;

/**
 * Receives the SDK login result; status 0 in the UserInfo means the user is signed in.
 */
public interface UserListener {
    void callback(UserInfo userInfo);
}
