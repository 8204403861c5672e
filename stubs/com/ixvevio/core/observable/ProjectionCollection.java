// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.observable;

import com.ixvevio.core.common.Func1;

// One projection per item of the source collection, rebuilt whenever the source changes.
public class ProjectionCollection<TProjection, TSource> extends ObservableCollection<TProjection> {
    private final Func1<TSource, TProjection> projection;
    private final ICollectionObserver<TSource> sourceObserver = (collection, args) -> rebuild();
    private ObservableCollection<TSource> source;

    public ProjectionCollection(Func1<TSource, TProjection> projection) {
        this.projection = projection;
    }

    public void setSourceCollection(ObservableCollection<TSource> newSource) {
        if (source != null)
            source.removeObserver(sourceObserver);
        source = newSource;
        if (source != null)
            source.addObserver(sourceObserver);
        rebuild();
    }

    private void rebuild() {
        clear();
        if (source != null) {
            for (TSource item : source)
                add(projection.func(item));
        }
    }
}
