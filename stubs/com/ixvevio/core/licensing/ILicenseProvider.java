// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.licensing;

public interface ILicenseProvider {
    void validate(Object instance);
}
