/*
 * Bundles requests that are sent back to back with a callback carried alongside them; the
 * processor reads their answers in array order.
 */
package com.prirolix.irmobile.pyrometer.usb;

public class PyrometerRequestGroup {

    public PyrometerRequest[] requests;
    public PyrometerRequestGroupCallback listener;

    public PyrometerRequestGroup(PyrometerRequest request, PyrometerRequestGroupCallback listener) {
        this(new PyrometerRequest[]{request}, listener);
    }

    public PyrometerRequestGroup(PyrometerRequest[] requests, PyrometerRequestGroupCallback listener) {
        this.requests = requests;
        this.listener = listener;
    }
}
