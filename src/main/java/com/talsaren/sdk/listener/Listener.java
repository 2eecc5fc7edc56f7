package com.talsaren.sdk.listener;

/**
 * Empty defaults for every callback, so subclasses override only the ones they need. Here the
 * failure code is an int.
 */
public class Listener<T> {

    /**
     * 成功回调
     */
    public void onSuccess(T data) {
    }

    /**
     * 成功或者失败的返回
     *
     * @param data
     */
    public void onFinish(T data) {
    }

    /**
     * 失败回调
     *
     * @param error_code error code
     * @param msg        error msg
     * @param data       error data
     */
    public void onFailed(int error_code, String msg, T data) {
    }
}
