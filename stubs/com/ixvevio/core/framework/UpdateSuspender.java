// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.framework;

import com.ixvevio.charting.visuals.IxveVioSurface;

// Runs a block with the surface's redraws held back, then redraws once.
public final class UpdateSuspender {
    public static void using(IxveVioSurface surface, Runnable block) {
        surface.suspendUpdates();
        try {
            block.run();
        } finally {
            surface.resumeUpdates();
        }
    }
}
