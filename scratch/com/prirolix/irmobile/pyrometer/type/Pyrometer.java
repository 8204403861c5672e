package com.prirolix.irmobile.pyrometer.type; public class Pyrometer {}
