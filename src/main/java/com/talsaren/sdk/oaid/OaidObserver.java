/*
 * Receives the status code that OaidObservable.notifyObserver passes on to its single observer.
 */
package com.talsaren.sdk.oaid;

/**
 * 设置观察者-观察oaid服务状态
 */
public interface OaidObserver {

    void statusChanged(int code);

}
