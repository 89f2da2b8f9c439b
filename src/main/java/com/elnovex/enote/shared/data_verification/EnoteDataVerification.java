/*
 * Checks a data file by first requiring that it exists and is non-empty, then passing it, with the
 * optional password, to EoxmlHelper.checkFile. Any exception counts as invalid.
 */
package com.elnovex.enote.shared.data_verification;

import com.elnovex.util.EoxmlHelper;

import java.io.File;

public class EnoteDataVerification extends FileSizeVerification {

	private String password;
	
	public EnoteDataVerification() {
	}
	
	public EnoteDataVerification(String password ) {
		this.password = password;
	}

	@Override
	public boolean verify(File dataToVerify) {
		boolean isValid = false;
		try {
			if( super.verify(dataToVerify) ){
				isValid = EoxmlHelper.checkFile(dataToVerify, password);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isValid = false;
		}
		return isValid;
	}
}
