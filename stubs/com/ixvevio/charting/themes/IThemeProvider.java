// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.themes;

import com.ixvevio.drawing.common.BrushStyle;
import com.ixvevio.drawing.common.FontStyle;
import com.ixvevio.drawing.common.PenStyle;

public interface IThemeProvider {
    BrushStyle getDefaultColumnFillStyle();
    PenStyle getDefaultColumnLineStyle();
    BrushStyle getDefaultMountainFillStyle();
    PenStyle getDefaultMountainLineStyle();
    FontStyle getAxisTooltipTextStyle();
    // A drawable resource id, 0 for none.
    int getAxisTooltipBackground();
}
