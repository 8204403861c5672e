package com.prirolix.irmobile.pyrometer;
public class PyrometerActivity extends android.app.Activity {
  public void loadGraphFromFile(android.net.Uri u) {}
  public void loadPyrometerConfigFromFile(android.net.Uri u) {}
}
