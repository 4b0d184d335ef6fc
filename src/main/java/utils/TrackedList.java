package utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A list that remembers whether it was changed since it was loaded or saved.
 */
public class TrackedList<T> extends ArrayList<T> {
    private boolean m_modified;

    public boolean isModified() {
        return m_modified;
    }

    public void clearModified() {
        m_modified = false;
    }

    /**
     * Sorts the elements by their natural order; they must be Comparable.
     */
    @SuppressWarnings("unchecked")
    public void sort() {
        Collections.sort((ArrayList<Comparable<Object>>) (ArrayList<?>) this);
    }

    @Override
    public boolean add(T t) {
        m_modified = true;
        return super.add(t);
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        m_modified = true;
        return super.addAll(c);
    }

    @Override
    public T remove(int index) {
        m_modified = true;
        return super.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        m_modified = true;
        return super.remove(o);
    }

    @Override
    public T set(int index, T element) {
        m_modified = true;
        return super.set(index, element);
    }

    @Override
    public void clear() {
        m_modified = true;
        super.clear();
    }
}
