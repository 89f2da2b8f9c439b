/*
 * Produces an RC4-style keystream. The constructor scrambles a 256-entry permutation with the
 * first i key bytes, and each nextByte call advances two indices and returns one keystream byte.
 */
package com.lornevan.enote.notepad.utils.crypto;

public class Crypto {
	public Crypto(byte[] bArr, int i) {
		for (iIndex = 0; iIndex < 256; iIndex++) {
			s[iIndex] = iIndex;
		}
		iIndex = 0; // re-initialise iIndex, jIndex
		jIndex = 0;
		for (int j = 0; j < 256; j++) {
			// i must be between 1 and bArr.length, because j % i repeats the key across all 256
			// steps.
			jIndex = (short) ((jIndex + s[j] + (bArr[j % i] & 0xFF)) % 256);
			Swap(s, j, jIndex);
		}
		iIndex = 0; // re-initialise iIndex, jIndex
		jIndex = 0;
	}
	
	public byte nextByte() {
		iIndex = (short) ((iIndex+1) % 256);
		jIndex = (short) ((jIndex + s[iIndex]) % 256);
		Swap(s, iIndex, jIndex);
		return (byte) s[(s[iIndex] + s[jIndex]) % 256]; // mask out 8 bits
	}
	
	private void Swap(short[] s, int i, int j) {
		short temp = s[i];
		s[i] = s[j];
		s[j] = temp;
	}
	private short[] s = new short[256];
	private short iIndex = 0;
	private short jIndex; // jIndex will be assigned
}
