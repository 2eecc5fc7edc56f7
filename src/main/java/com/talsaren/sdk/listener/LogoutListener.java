/*
 * Called without data on logout; ZgSdk holds one in appLogoutListener.
 */
package com.talsaren.sdk.listener;

public interface LogoutListener {
    void callback();
}
