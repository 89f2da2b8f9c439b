/*
 * Zero-length arrays to share instead of allocating new ones; having no elements, they cannot be
 * changed by whoever receives them.
 */
package com.elnovex.eink.util;

import com.elnovex.eink.data.GraphicsNode;

/**
 * Shared empty arrays.
 */
public final class EmptyArray {

	private EmptyArray() {
	}

	public static final byte[] BYTE = new byte[0];
	public static final Object[] OBJECT = new Object[0];
	public static final GraphicsNode[] GRAPHICS_NODES = new GraphicsNode[0];
}
