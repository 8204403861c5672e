// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.data.model;

import java.util.List;

public interface ISciList<T> extends List<T> {
}
