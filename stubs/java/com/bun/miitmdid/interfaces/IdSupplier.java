/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid): gives the device's advertising id.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
