// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.drawing.common;

// A texture that can be drawn into through a Canvas.
public interface ICanvasTexture2D extends ITexture2D {
}
