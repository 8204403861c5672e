/*
 * Delivers one result of type T to the caller through onResult.
 */
package com.prirolix.irmobile.common;

public interface Callback<T> {
    void onResult( T value );
}
