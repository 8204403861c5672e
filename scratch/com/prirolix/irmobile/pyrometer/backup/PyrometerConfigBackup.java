package com.prirolix.irmobile.pyrometer.backup; public class PyrometerConfigBackup { public static java.io.File[] getFileArray(android.content.Context c) { return null; } }
