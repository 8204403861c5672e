// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.drawing.common;

import android.graphics.Bitmap;

import com.ixvevio.core.framework.IDisposable;

public interface IAssetManager2D {
    ICanvasTexture2D createCanvasTexture(int width, int height);
    ITexture2D createTexture(Bitmap bitmap);
    void storeResource(ResourceId id, IDisposable resource);
    IDisposable getResource(ResourceId id);
    void disposeResource(ResourceId id);
}
