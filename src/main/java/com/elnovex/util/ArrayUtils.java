/*
 * Rounds buffer sizes up so the byte count is a power of two, from 16 upward, minus 12; the typed
 * helpers scale by element size.
 */
package com.elnovex.util;

/**
 * Array sizes for growable buffers: a requested size is rounded up to a power of two, less the
 * array header, so that the allocation fits its memory block.
 */
public class ArrayUtils {

	private ArrayUtils() {
	}

	/**
	 * For example, need 21 passes over 4 and 20 and returns 52; need comes back as is when no
	 * candidate in the loop fits.
	 */
	public static int idealByteArraySize(int need) {
		for (int i = 4; i < 32; i++) {
			if (need <= (1 << i) - 12) {
				return (1 << i) - 12;
			}
		}
		return need;
	}

	public static int idealCharArraySize(int need) {
		return idealByteArraySize(need * 2) / 2;
	}

	public static int idealIntArraySize(int need) {
		return idealByteArraySize(need * 4) / 4;
	}

	public static int idealObjectArraySize(int need) {
		return idealByteArraySize(need * 4) / 4;
	}
}
