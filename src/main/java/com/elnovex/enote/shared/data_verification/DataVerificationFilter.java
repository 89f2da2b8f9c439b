/*
 * Runs a list of checks in order and passes only if all of them pass, stopping at the first
 * failure.
 */
package com.elnovex.enote.shared.data_verification;

import java.util.List;

public class DataVerificationFilter<Data> implements DataVerification<Data> {

	private List<DataVerification<Data>> verificationChain;

	public DataVerificationFilter(List<DataVerification<Data>> verificationChain) {
		if (verificationChain == null) {
			throw new IllegalArgumentException();
		}
		this.verificationChain = verificationChain;
	}

	@Override
	public boolean verify(Data dataToVerify) {
		// Starting at true makes an empty chain pass.
		boolean isValid = true;

		for (DataVerification<Data> verification:verificationChain) {
			isValid = verification.verify(dataToVerify);
			if (!isValid) {
				break;
			}
		}

		return isValid;
	}

}
