package com.prirolix.irmobile.pyrometer.backup; public class TemperatureGraphBackup { public static java.io.File[] getFileArray(android.content.Context c) { return null; } }
