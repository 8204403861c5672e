package com.prirolix.irmobile.pyrometer.provider; public class FormatProvider {}
