/*
 * A single check that reports whether the given data passes verification.
 */
package com.elnovex.enote.shared.data_verification;

public interface DataVerification<Data> {
	boolean verify(Data dataToVerify);
}
