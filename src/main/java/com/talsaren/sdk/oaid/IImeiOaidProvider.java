/*
 * Call init before isValid and getImeiOaid, because init is what sets the answer that isValid
 * gives.
 */
package com.talsaren.sdk.oaid;

import android.content.Context;

/**
 * One provider per MSA OAID SDK layout. init checks that the layout's classes are present and
 * sets what isValid answers.
 */
public interface IImeiOaidProvider {

    boolean init(Context context);

    boolean isValid();

    void getImeiOaid(Context context, IImeiOaidCallback callback);
}
