/*
 * Implements List over one array that every mutation replaces with a fresh copy, then publishes by
 * assigning the volatile elements field. Reads such as get, indexOf and contains, and the
 * iterators, work on whatever array was current when they started, so an iterator created before a
 * change keeps returning the old contents. CowIterator walks such a snapshot between an origin and
 * a fence. The static indexOfRange and lastIndexOfRange helpers supply the equals-based searches
 * used by contains, remove and replace.
 */
package com.elnovex.eink.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A list in which all mutative operations (<tt>add</tt>, <tt>set</tt>, and so
 * on) are implemented by making a fresh copy of the underlying array.
 * 
 * <p>
 * Iterators work on a snapshot of the array taken when they were created and
 * do not reflect later additions, removals, or changes to the list.
 * Element-changing operations on iterators themselves (<tt>remove</tt>,
 * <tt>set</tt>, and <tt>add</tt>) are not supported. These methods throw
 * <tt>UnsupportedOperationException</tt>.
 * 
 * <p>
 * All elements are permitted, including <tt>null</tt>.
 */
public class CopyOnWriteArrayList<E> implements List<E>, Cloneable {
    
    /**
     * Never written element by element, since each mutation assigns a new array; the Object[]
     * constructor installs the caller's array as given, without copying it.
     */
    protected volatile Object[] elements;
    
    /**
     * cursor is the index next() returns and previous() returns cursor - 1, matching the
     * ListIterator convention. With origin 0 and fence 3, next() at cursor 2 returns element 2 and
     * moves cursor to 3, after which hasNext is false.
     */
    static class CowIterator<E> implements ListIterator<E> {
        private final Object[] array;
        private final int origin;
        private final int fence;
        private int cursor = 0;

        CowIterator(Object[] a, int origin, int fence) {
            this.array = a;
            this.origin = origin;
            this.fence = fence;
            cursor = origin;
        }

        public void add(E object) {
            throw new UnsupportedOperationException();
        }

        public boolean hasNext() {
            return cursor < fence;
        }

        public boolean hasPrevious() {
            return cursor > origin;
        }

        @SuppressWarnings("unchecked")
        public E next() {
            int i = cursor;
            if (i >= fence)
                throw new NoSuchElementException();
            Object[] elements = array;
            cursor = i + 1;
            return (E) elements[i];
        }

        public int nextIndex() {
            return cursor;
        }

        @SuppressWarnings("unchecked")
        public E previous() {
            int i = cursor;
            if (i <= origin)
                throw new NoSuchElementException();
            Object[] elements = array;
            cursor = i - 1;
            return (E) elements[i - 1];
        }

        public int previousIndex() {
            return cursor - 1;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public void set(Object object) {
            throw new UnsupportedOperationException();
        }
    }
    
    /**
     * Removes, within [from, end), each element for which collection.contains differs from
     * contains, and returns how many went. Elements before the first removal are copied unchanged,
     * kept ones after it are packed behind them, and the part from end onward is appended.
     * Example: [a, b, c, d] with removeAll of {b, d} stops at i = 1, copies a, keeps c at index 1,
     * gets newSize 2 and result [a, c], and returns 2. No array is built when nothing is removed.
     */
    private int batchRemove(Collection<?> collection, boolean contains,
            int from, int end) {
        int i = from;
        while (i < end) {
            if (collection.contains(elements[i]) == contains) {
                i++;
                continue;
            }
            // i < end, found one, copy from (0 to here) then seek on
            Object[] newElements = new Object[this.elements.length - 1];
            System.arraycopy(this.elements, 0, newElements, 0, i);

            // seek
            for (int j = i + 1; j < end; j++) {
                if (collection.contains(elements[j]) == contains) {
                    newElements[i++] = elements[j];
                }
            }

            // copy back
            System.arraycopy(this.elements, end, newElements, i,
                    this.elements.length - end);
            // i now counts every element kept up to end; the array was sized for a single removal
            // and is trimmed when more went.
            int newSize = i + this.elements.length - end;
            if (newSize < newElements.length) {
                newElements = Arrays.copyOfRange(newElements, 0, newSize);
            }

            int changed = this.elements.length - newElements.length;
            this.elements = newElements;
            return changed;
        }
        return 0;
    }
    
    public CopyOnWriteArrayList() {
        elements = EmptyArray.OBJECT;
    }
    
    /**
     * Creates a new object array list from an array.
     */
    public CopyOnWriteArrayList(Object[] array) {
        elements = array == null ? EmptyArray.OBJECT : array;
    }

    public boolean add(E object) {
        Object[] newElements = new Object[this.elements.length + 1];
        System.arraycopy(this.elements, 0, newElements, 0, this.elements.length);
        newElements[this.elements.length] = object;
        this.elements = newElements;
        return true;
    }

    public boolean addAll(Collection<? extends E> collection) {
        return addAll(this.elements.length, collection);
    }

    /**
     * Removes all of the elements from this list. The list will be empty after
     * this call returns.
     */
    public void clear() {
        elements = EmptyArray.OBJECT;
    }

    public CopyOnWriteArrayList<E> clone() {
        try {
            @SuppressWarnings("unchecked")
            CopyOnWriteArrayList<E> result = (CopyOnWriteArrayList<E>) super
                    .clone();
            // The clone gets its own copy of the array, while the elements themselves are shared.
            result.elements = this.elements.clone();
            return result;
        } catch (CloneNotSupportedException e) {
            // this shouldn't happen, since we are Cloneable
            throw new AssertionError(e);
        }
    }

    public boolean contains(Object object) {
        return indexOf(object) != -1;
    }

    public boolean containsAll(Collection<?> collection) {
        // Every element of collection is looked up in the same snapshot, so a change during the
        // loop does not mix two arrays.
        Object[] snapshot = elements;
        for (Object o : collection) {
            if (indexOfRange(o, snapshot, 0, snapshot.length) < 0) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public E get(int location) {
        return (E) elements[location];
    }

    public int indexOf(Object object) {
        final Object[] snapshot = elements;
        return indexOfRange(object, snapshot, 0, snapshot.length);
    }

    public boolean isEmpty() {
        return elements.length == 0;
    }

    public Iterator<E> iterator() {
        final Object[] snapshot = elements;
        return new CowIterator<E>(snapshot, 0, snapshot.length);
    }

    public int lastIndexOf(Object object) {
        final Object[] snapshot = elements;
        return lastIndexOfRange(object, snapshot, 0, snapshot.length);
    }

    public ListIterator<E> listIterator() {
        final Object[] snapshot = elements;
        return new CowIterator<E>(snapshot, 0, snapshot.length);
    }

    public ListIterator<E> listIterator(int index) {
        final Object[] snapshot = elements;
        // index may equal the length, which places the cursor after the last element so that only
        // previous() returns anything.
        if (index < 0 || index > snapshot.length) {
            throw new IndexOutOfBoundsException("index=" + index + ", length="
                    + snapshot.length);
        }
        CowIterator<E> it = new CowIterator<E>(snapshot, 0, snapshot.length);
        it.cursor = index;
        return it;
    }

    public E remove(int location) {
        // Reading the element first lets a bad location throw ArrayIndexOutOfBoundsException
        // before any copy is made.
        Object object = elements[location];
        removeRange(location, location + 1);
        @SuppressWarnings("unchecked")
        E result = (E) object;
        return result;
    }

    public boolean remove(Object object) {
        int index = indexOf(object);
        if (index == -1) {
            return false;
        }
        remove(index);
        return true;
    }

    public boolean removeAll(Collection<?> collection) {
        // Passing false keeps the elements the collection does not contain; retainAll passes true
        // to keep the ones it does.
        return batchRemove(collection, false, 0, this.elements.length) != 0;
    }
    
    /**
     * Elements equal to one in {@code to} are replaced by it, other elements
     * found in {@code from} are dropped, and the rest of {@code to} is
     * appended. The resulting size must match the expected one.
     */
    public void replace(E[] from, E[] to) {
        // The size assumes every element of from is present and no element of to is already held
        // under a value outside from. A mismatch leaves elements unchanged, through either the
        // final IllegalArgumentException or an index error while filling. Example: [a, b, c] with
        // from [b] and to [d] sizes 3, keeps a, drops b, keeps c and appends d, giving [a, c, d].
        Object[] newElements = new Object[this.elements.length + to.length
                - from.length];
        int length = 0;
        for (int i = 0; i < this.elements.length; i++) {
            Object e = this.elements[i];
            int location = indexOfRange(e, to, 0, to.length);
            // An element equal to one in to is swapped for the to instance even if it is also in
            // from, so to wins over from.
            if (location != -1) {
                newElements[length++] = to[location];
            } else {
                location = indexOfRange(e, from, 0, from.length);
                if (location == -1) {
                    newElements[length++] = e;
                }
            }
        }
        for (int i = 0; i < to.length; i++) {
            // Only to entries not already placed by the first loop are appended, which keeps each
            // to element once.
            if (indexOfRange(to[i], newElements, 0, length) == -1) {
                newElements[length++] = to[i];
            }
        }

        if (length != newElements.length) {
            // illegal argument
            throw new IllegalArgumentException();
        }

        this.elements = newElements;
    }

    public boolean retainAll(Collection<?> collection) {
        return batchRemove(collection, true, 0, this.elements.length) != 0;
    }

    /**
     * Copying the array lets existing snapshots keep the old value at location.
     */
    public E set(int location, E object) {
        Object[] newElements = this.elements.clone();
        Object result = newElements[location];
        newElements[location] = object;
        this.elements = newElements;
        @SuppressWarnings("unchecked")
        E result2 = (E) result;
        return result2;
    }

    public int size() {
        return elements.length;
    }

    public List<E> subList(int start, int end) {
        throw new UnsupportedOperationException();
    }

    public Object[] toArray() {
        return elements.clone();
    }

    public <T> T[] toArray(T[] contents) {
        Object[] snapshot = elements;
        // Follows the List.toArray contract: a too-small array yields a new one of the same
        // runtime type, and a larger one gets null just after the last copied element.
        if (snapshot.length > contents.length) {
            @SuppressWarnings("unchecked")
            T[] t = (T[]) Arrays.copyOf(snapshot, snapshot.length,
                    contents.getClass());
            return t;
        }
        System.arraycopy(snapshot, 0, contents, 0, snapshot.length);
        if (snapshot.length < contents.length) {
            contents[snapshot.length] = null;
        }
        return contents;
    }

    public void add(int index, E object) {
        Object[] newElements = new Object[this.elements.length + 1];
        System.arraycopy(this.elements, 0, newElements, 0, index);
        newElements[index] = object;
        System.arraycopy(this.elements, index, newElements, index + 1,
                this.elements.length - index);
        this.elements = newElements;
    }

    /**
     * Returns true only if the collection added something, though a new array is installed either
     * way; an index outside 0..size makes System.arraycopy throw before the field changes.
     */
    public boolean addAll(int index, Collection<? extends E> collection) {
        Object[] newPart = collection.toArray();
        Object[] newElements = new Object[this.elements.length + newPart.length];
        System.arraycopy(this.elements, 0, newElements, 0, index);
        System.arraycopy(newPart, 0, newElements, index, newPart.length);
        System.arraycopy(this.elements, index, newElements, index
                + newPart.length, this.elements.length - index);
        this.elements = newElements;
        return newPart.length > 0;
    }
    
    private void removeRange(int from, int end) {
        Object[] newElements = new Object[this.elements.length - (end - from)];
        System.arraycopy(this.elements, 0, newElements, 0, from);
        System.arraycopy(this.elements, end, newElements, from,
                this.elements.length - end);
        this.elements = newElements;
    }
    
    /**
     * Compares with object.equals(array[i]), or with == for a null object, so the argument's
     * equals decides matches; lastIndexOfRange does the same scan downward from end - 1.
     */
    static int indexOfRange(Object object, Object[] array, int start, int end) {
        if (object == null) {
            for (int i = start; i < end; i++) {
                if (array[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = start; i < end; i++) {
                if (object.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    static int lastIndexOfRange(Object object, Object[] array, int start,
            int end) {
        if (object == null) {
            for (int i = end - 1; i >= start; i--) {
                if (array[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = end - 1; i >= start; i--) {
                if (object.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

}
