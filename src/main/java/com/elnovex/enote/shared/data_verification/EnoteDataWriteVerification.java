/*
 * Uses the same existence and size gate as the load check, but the content test is
 * EoxmlHelper.checkWriteCompleted. A missing or empty file, or an exception, gives false.
 */
package com.elnovex.enote.shared.data_verification;

import com.elnovex.util.EoxmlHelper;

import java.io.File;

public class EnoteDataWriteVerification extends FileSizeVerification {

	private String password;
	
	public EnoteDataWriteVerification(String password ) {
		this.password = password;
	}
	
	@Override
	public boolean verify(File dataToVerify) {
		boolean isValid = false;
		try {
			if( super.verify(dataToVerify) ){
				isValid = EoxmlHelper.checkWriteCompleted(dataToVerify, password);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isValid = false;
		}
		return isValid;
	}
}
