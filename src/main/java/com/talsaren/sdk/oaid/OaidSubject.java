/*
 * Contract for pushing an int status code to an observer; OaidObservable implements it.
 */
package com.talsaren.sdk.oaid;

/**
 * 观察者主题-用于通知观察者
 */
public interface OaidSubject {

    void notifyObserver(int code);
}
