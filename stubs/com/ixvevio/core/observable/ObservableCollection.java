// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// A list that tells its observers which items left and which came in on add, set, remove and clear.
public class ObservableCollection<T> extends ArrayList<T> {
    private final List<ICollectionObserver<T>> observers = new CopyOnWriteArrayList<>();

    public void addObserver(ICollectionObserver<T> observer) {
        observers.add(observer);
    }

    public void removeObserver(ICollectionObserver<T> observer) {
        observers.remove(observer);
    }

    @Override
    public boolean add(T item) {
        super.add(item);
        notifyObservers(Collections.emptyList(), Collections.singletonList(item));
        return true;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        notifyObservers(Collections.emptyList(), Collections.singletonList(item));
    }

    @Override
    public T set(int index, T item) {
        final T oldItem = super.set(index, item);
        notifyObservers(Collections.singletonList(oldItem), Collections.singletonList(item));
        return oldItem;
    }

    @Override
    public T remove(int index) {
        final T oldItem = super.remove(index);
        notifyObservers(Collections.singletonList(oldItem), Collections.emptyList());
        return oldItem;
    }

    @Override
    public boolean remove(Object item) {
        final int index = indexOf(item);
        if (index < 0)
            return false;
        remove(index);
        return true;
    }

    @Override
    public void clear() {
        final List<T> oldItems = new ArrayList<>(this);
        super.clear();
        notifyObservers(oldItems, Collections.emptyList());
    }

    private void notifyObservers(List<T> oldItems, List<T> newItems) {
        final CollectionChangedEventArgs<T> args = new CollectionChangedEventArgs<>(oldItems, newItems);
        for (ICollectionObserver<T> observer : observers) {
            try {
                observer.onCollectionChanged(this, args);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
