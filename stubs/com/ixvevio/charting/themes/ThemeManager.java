// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.themes;

import com.ixvevio.drawing.common.BrushStyle;
import com.ixvevio.drawing.common.FontStyle;
import com.ixvevio.drawing.common.PenStyle;
import com.ixvevio.drawing.common.SolidBrushStyle;
import com.ixvevio.drawing.common.SolidPenStyle;

// One plain dark theme serves every theme id.
public final class ThemeManager {
    private static final IThemeProvider DEFAULT_THEME = new IThemeProvider() {
        @Override
        public BrushStyle getDefaultColumnFillStyle() {
            return new SolidBrushStyle(0xFF4682B4);
        }

        @Override
        public PenStyle getDefaultColumnLineStyle() {
            return new SolidPenStyle(0xFFB0C4DE, true, 1, null);
        }

        @Override
        public BrushStyle getDefaultMountainFillStyle() {
            return new SolidBrushStyle(0x884682B4);
        }

        @Override
        public PenStyle getDefaultMountainLineStyle() {
            return new SolidPenStyle(0xFF4682B4, true, 1, null);
        }

        @Override
        public FontStyle getAxisTooltipTextStyle() {
            return new FontStyle(24, 0xFFFFFFFF);
        }

        @Override
        public int getAxisTooltipBackground() {
            return 0;
        }
    };

    public static IThemeProvider getThemeProvider(int themeId) {
        return DEFAULT_THEME;
    }
}
