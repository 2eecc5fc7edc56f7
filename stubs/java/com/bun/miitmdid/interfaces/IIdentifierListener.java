/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid), the device's id service, which can't be had
 * here: receives the id supplier once the device answers.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
