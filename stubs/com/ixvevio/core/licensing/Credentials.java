// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.licensing;

// Licence check base. This stand-in holds no licence and validates none, so every check fails.
public abstract class Credentials {
    protected Credentials() {
    }

    protected final boolean isLicenseValid() {
        return false;
    }
}
