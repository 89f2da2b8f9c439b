/*
 * Passes only for a non-null file that exists and holds at least one byte.
 */
package com.elnovex.enote.shared.data_verification;

import java.io.File;

public class FileSizeVerification implements DataVerification<File> {

	@Override
	public boolean verify(File dataToVerify) {
		return dataToVerify != null && dataToVerify.exists() && dataToVerify.length() > 0;
	}
	
}
