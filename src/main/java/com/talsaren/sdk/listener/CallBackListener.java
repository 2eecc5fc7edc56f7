/*
 * Base callback; subclasses override only the success, failure or cancel hooks they need.
 */
package com.talsaren.sdk.listener;

public class CallBackListener<T> {


    public void onSuccess(T result) {
    }

    public void onFaild(T code, T msg) {

    }


    public void onCannel() {

    }
}
