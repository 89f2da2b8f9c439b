/*
 * Wraps a ListIterator so an element can be fetched by an offset from the iterator's current
 * position.
 */
package com.elnovex.eink.util;

import java.util.ListIterator;

public class ListIteratorHelper<E> {

    private ListIterator<E> listIterator;

    public ListIteratorHelper(ListIterator<E> listIterator) {
        this.listIterator = listIterator;
    }

    /**
     * Consumes elements while walking, so the iterator stays advanced. Example: on a fresh
     * iterator over [a,b,c], get(1) returns b and a following get(0) returns c. A negative index
     * exhausts the iterator and returns null.
     */
    public E get(int index) {
        E e = null;
        if (index == 0)
            return listIterator.hasNext() ? listIterator.next() : null;
        int c = 0;
        while(listIterator.hasNext()) {
            e = listIterator.next();
            if (index == c) {
                return e;
            }
            ++c;
        }
        return null;
    }

    public ListIterator<E> getListIterator() {
        return listIterator;
    }

    public void setListIterator(ListIterator<E> listIterator) {
        this.listIterator = listIterator;
    }
}
