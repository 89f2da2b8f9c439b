/*
 * Lets a composite hand out its leaves as one NodeSequence, either whole or chosen by a Class
 * argument.
 */
package com.elnovex.eink.data;

/**
 * A composite whose leaves can be seen as one flat sequence.
 */
public interface Flattenable {

    NodeSequence getNodeSequence();

    NodeSequence select(Class<?> cls);
}
