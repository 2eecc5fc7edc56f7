/*
 * Process-wide holder of a single OaidObserver: getInstance lazily creates one instance under the
 * class lock, setOaidObserver replaces any earlier observer, and notifyObserver forwards a code to
 * it, doing nothing while none is set.
 */
package com.talsaren.sdk.oaid;

/**
 * 被观察者-oaid服务状态
 */
public class OaidObservable implements OaidSubject {

    /**
     * 单例
     */
    private static OaidObservable instance;

    /**
     * 观察者
     */
    private   OaidObserver oaidObserver;

    private OaidObservable(){

    }

    public static synchronized  OaidObservable getInstance(){
        if(instance==null){
            instance=new OaidObservable();
        }
       return instance;
    }



    @Override
    public void notifyObserver(int code) {
        if(null!=oaidObserver){
            oaidObserver.statusChanged(code);
        }

    }

    public void setOaidObserver(OaidObserver oaidObserver) {
        this.oaidObserver = oaidObserver;
    }
}
