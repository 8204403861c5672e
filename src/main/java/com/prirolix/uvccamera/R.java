package com.prirolix.uvccamera;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class R {
    private R() {
        // Static-only access.
    }
}
