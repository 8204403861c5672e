/*
 * Signals that an operation has finished, without passing a result.
 */
package com.prirolix.irmobile.common;

public interface CompletionCallback {
    void onComplete();
}
