package com.prirolix.irmobile.pyrometer.ui.graph;

/**
 * Lets the graph report when a touch begins and ask which autoscale mode is current.
 */
interface GraphManagerListener
{
    void onStartGraphGesture();

    AutoScale getAutoscaleMode();
}
