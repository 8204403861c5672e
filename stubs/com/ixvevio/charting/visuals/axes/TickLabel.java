// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes;

import java.util.List;

// Size of one tick label: its text plus the style's margins.
final class TickLabel {
    private final CharSequence text;
    private final float textWidth;
    private final float textHeight;
    private final AxisTickLabelStyle style;

    private TickLabel(CharSequence text, float textWidth, float textHeight, AxisTickLabelStyle style) {
        this.text = text;
        this.textWidth = textWidth;
        this.textHeight = textHeight;
        this.style = style;
    }

    static TickLabel obtain(CharSequence text, float textWidth, float textHeight, AxisTickLabelStyle style) {
        return new TickLabel(text, textWidth, textHeight, style);
    }

    static void recycle(List<TickLabel> labels) {
        labels.clear();
    }

    CharSequence getText() {
        return text;
    }

    float getTextWidth() {
        return textWidth;
    }

    float getTextHeight() {
        return textHeight;
    }

    int getGravity() {
        return style.gravity;
    }

    float getLeftOffset() {
        return style.leftMargin;
    }

    float getTopOffset() {
        return style.topMargin;
    }

    float getRightOffset() {
        return style.rightMargin;
    }

    float getBottomOffset() {
        return style.bottomMargin;
    }

    int getWidth() {
        return (int) Math.ceil(style.leftMargin + textWidth + style.rightMargin);
    }

    int getHeight() {
        return (int) Math.ceil(style.topMargin + textHeight + style.bottomMargin);
    }
}
