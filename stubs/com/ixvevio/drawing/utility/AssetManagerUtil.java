// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.drawing.utility;

import com.ixvevio.core.utility.Guard;
import com.ixvevio.drawing.common.IAssetManager2D;
import com.ixvevio.drawing.common.ITexture2D;
import com.ixvevio.drawing.common.ResourceId;

public final class AssetManagerUtil {
    public static <T> T tryGetResource(IAssetManager2D assetManager, ResourceId id, Class<T> type) {
        return Guard.as(assetManager.getResource(id), type);
    }

    // Only a stored texture of exactly this size counts.
    public static <T extends ITexture2D> T tryGetTextureWithSize(IAssetManager2D assetManager, ResourceId id, int width, int height, Class<T> type) {
        final T texture = tryGetResource(assetManager, id, type);
        return texture != null && texture.getWidth() == width && texture.getHeight() == height ? texture : null;
    }
}
