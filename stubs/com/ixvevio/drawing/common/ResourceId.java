// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.drawing.common;

// Identity key of a resource stored in an IAssetManager2D.
public final class ResourceId {
}
