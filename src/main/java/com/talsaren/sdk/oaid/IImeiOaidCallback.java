/*
 * The result callback that IImeiOaidProvider.getImeiOaid reports to.
 */
package com.talsaren.sdk.oaid;

import java.util.HashMap;

/**
 * On success mDatas holds the id under "oaid".
 */
public interface IImeiOaidCallback {

    void onfaild(String reason);

    void onSucceed(String reason, HashMap<String, String> mDatas);
}
