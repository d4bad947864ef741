// Stand-in for Minecraft's NonNullList: a fixed-size list that refills with its default on clear.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> delegate;
    private final E defaultValue;

    private NonNullList(List<E> delegate, E defaultValue) {
        this.delegate = delegate;
        this.defaultValue = defaultValue;
    }

    public static <E> NonNullList<E> create() {
        return new NonNullList<>(new ArrayList<>(), null);
    }

    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        Objects.requireNonNull(defaultValue);
        // Backed by a growable ArrayList, so add and remove work on this list, unlike Minecraft's
        // withSize list, which is fixed-size and rejects them.
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, defaultValue)), defaultValue);
    }

    @Override public E get(int index) { return delegate.get(index); }
    @Override public E set(int index, E value) { return delegate.set(index, Objects.requireNonNull(value)); }
    @Override public void add(int index, E value) { delegate.add(index, Objects.requireNonNull(value)); }
    @Override public E remove(int index) { return delegate.remove(index); }
    @Override public int size() { return delegate.size(); }

    @Override public void clear() {
        if (defaultValue == null) {
            delegate.clear();
        } else {
            Collections.fill(delegate, defaultValue);
        }
    }
}
