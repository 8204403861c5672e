/*
 * Draws point markers as bitmap sprites that an ISpritePointMarkerDrawer paints once onto an
 * Android Canvas and the render context then stamps at every point. Sprites live in a SpriteCache
 * stored in the asset manager under this marker's own ResourceId. The cache is rebuilt when the
 * marker size changes, and inside it one texture is kept per pen and brush combination. onDraw
 * finds or builds the cache, gets the texture for the current styles and draws all points in one
 * drawSprites call.
 */
package com.ixvevio.charting.visuals.pointmarkers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.core.utility.Guard;
import com.ixvevio.drawing.common.BrushStyle;
import com.ixvevio.drawing.common.IAssetManager2D;
import com.ixvevio.drawing.common.IRenderContext2D;
import com.ixvevio.drawing.common.ITexture2D;
import com.ixvevio.drawing.common.PenStyle;
import com.ixvevio.drawing.common.ResourceId;
import com.ixvevio.drawing.utility.AssetManagerUtil;

public class SpritePointMarker extends BasePointMarker
{
    /**
     * The drawer is required at construction and is reused for every texture this marker builds.
     */
    private final ISpritePointMarkerDrawer drawer;
    /**
     * One id per marker instance, so each marker's cache sits in its own slot in the asset
     * manager.
     */
    private final ResourceId resourceId = new ResourceId();

    public SpritePointMarker(ISpritePointMarkerDrawer drawer)
    {
        Guard.notNull(drawer, "callback");
        this.drawer = drawer;
    }

    @Override
    public void onDraw(IRenderContext2D renderContext, IAssetManager2D assetManager, PenStyle pen, BrushStyle brush,
            float opacity, float[] coords, int offset, int count)
    {
        final int width = getWidth();
        final int height = getHeight();

        final SpriteCache spriteCache = getOrCreateCache(assetManager, resourceId, width, height);
        final ITexture2D texture = spriteCache.getTexture(assetManager, pen, brush);

        renderContext.save();
        // Shifts every sprite by half its size, e.g. a 10x10 marker moves by (-5, -5); save and
        // restore keep the shift from leaking into later drawing.
        renderContext.translate(-width / 2.0f, -height / 2.0f);
        renderContext.drawSprites(texture, coords, offset, count, opacity);
        renderContext.restore();
    }

    private SpriteCache getOrCreateCache(IAssetManager2D assetManager, ResourceId resourceId, int width, int height)
    {
        SpriteCache spriteCache = AssetManagerUtil.tryGetResource(assetManager, resourceId, SpriteCache.class);

        // A cache built for another size is dropped, e.g. after the width changes from 10 to 12
        // every texture is rebuilt at the new size.
        if (spriteCache == null || spriteCache.width != width || spriteCache.height != height)
        {
            // The old cache is disposed before the new one is stored under the same id, so its
            // textures are released rather than overwritten.
            assetManager.disposeResource(resourceId);

            spriteCache = new SpriteCache(width, height, drawer);
            assetManager.storeResource(resourceId, spriteCache);
        }

        return spriteCache;
    }

    private static class SpriteCache extends DisposableBase
    {
        private final Paint strokePaint = new Paint();
        private final Paint fillPaint = new Paint();
        /**
         * Textures are keyed by the int from computeKey, so a new pen or brush whose key is not
         * yet present causes a new texture to be drawn.
         */
        private final SparseArray<ITexture2D> textureCache = new SparseArray<ITexture2D>();
        private final int width;
        private final int height;
        private final ISpritePointMarkerDrawer drawer;

        SpriteCache(int width, int height, ISpritePointMarkerDrawer drawer)
        {
            this.width = width;
            this.height = height;
            this.drawer = drawer;
        }

        ITexture2D getTexture(IAssetManager2D assetManager, PenStyle pen, BrushStyle brush)
        {
            final int key = computeKey(pen, brush);
            ITexture2D texture = textureCache.get(key);

            if (texture == null)
            {
                texture = createTexture(assetManager, pen, brush);
                textureCache.put(key, texture);
            }

            return texture;
        }

        private static int computeKey(PenStyle pen, BrushStyle brush)
        {
            // Combines both hash codes the usual 31-multiplier way, e.g. pen hash 2 and brush hash
            // 3 give 31 * 2 + 3 = 65; pen and brush must be non-null.
            int result = pen.hashCode();
            result = 31 * result + brush.hashCode();
            return result;
        }

        private ITexture2D createTexture(IAssetManager2D assetManager, PenStyle pen, BrushStyle brush)
        {
            // The bitmap matches the marker size, and the brush is given the rectangle 0, 0,
            // width, height as its paint area.
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            try
            {
                final Canvas canvas = new Canvas(bitmap);

                pen.initPaint(strokePaint);
                brush.initPaint(fillPaint, 0, 0, width, height);

                drawer.onDraw(canvas, strokePaint, fillPaint);
                return assetManager.createTexture(bitmap);
            }
            finally
            {
                // Runs whether drawing succeeds or throws, so the bitmap is recycled in both
                // cases.
                bitmap.recycle();
            }
        }

        @Override
        public void dispose()
        {
            // Disposing the cache passes its textures to tryDispose, which getOrCreateCache relies
            // on when it replaces a cache.
            tryDispose(textureCache);
        }
    }

    public interface ISpritePointMarkerDrawer
    {
        /**
         * Paints one marker into the canvas, using the stroke and fill paints already set up from
         * the current pen and brush.
         */
        void onDraw(Canvas canvas, Paint strokePaint, Paint fillPaint);
    }
}
