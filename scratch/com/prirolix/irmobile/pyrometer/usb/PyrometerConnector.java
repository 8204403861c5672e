package com.prirolix.irmobile.pyrometer.usb; public class PyrometerConnector {}
