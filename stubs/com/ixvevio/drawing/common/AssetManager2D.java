// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.drawing.common;

import android.graphics.Bitmap;

import com.ixvevio.core.framework.IDisposable;

import java.util.HashMap;
import java.util.Map;

// Bitmap-backed textures and a store of disposable resources by id.
public class AssetManager2D implements IAssetManager2D {
    private final Map<ResourceId, IDisposable> resources = new HashMap<>();

    @Override
    public ICanvasTexture2D createCanvasTexture(int width, int height) {
        return new BitmapTexture(Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888));
    }

    // The caller may recycle the bitmap afterwards, so the texture keeps a copy.
    @Override
    public ITexture2D createTexture(Bitmap bitmap) {
        return new BitmapTexture(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    @Override
    public void storeResource(ResourceId id, IDisposable resource) {
        final IDisposable old = resources.put(id, resource);
        if (old != null && old != resource)
            old.dispose();
    }

    @Override
    public IDisposable getResource(ResourceId id) {
        return resources.get(id);
    }

    @Override
    public void disposeResource(ResourceId id) {
        final IDisposable old = resources.remove(id);
        if (old != null)
            old.dispose();
    }
}
