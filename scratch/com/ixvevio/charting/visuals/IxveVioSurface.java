package com.ixvevio.charting.visuals; public class IxveVioSurface {}
