/*
 * A single call, dispose(), that releases what the object holds.
 */
package com.elnovex.util;

/**
 * Something that holds resources to be released when it is no longer used.
 */
public interface Disposable {

	void dispose();
}
