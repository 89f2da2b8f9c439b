/*
 * Abstract text span ordered only by start offset; spans with equal starts compare equal, whatever
 * their lengths.
 */
package com.elnovex.enote.draft.function.export;

public abstract class WordData implements Comparable<WordData> {

    @Override
    public int compareTo(WordData another) {
        return (getStart() != another.getStart()) ? getStart() > another.getStart() ? 1 : -1 : 0;
    }

    public abstract int getStart();

    public abstract int getLength();

    public abstract int getEnd();
}
