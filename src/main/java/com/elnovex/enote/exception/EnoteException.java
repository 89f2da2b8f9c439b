/*
 * Checked exception with one constructor taking a message and one taking another exception.
 */
package com.elnovex.enote.exception;

public class EnoteException extends Exception {

	public EnoteException(String msg) {
	}
	
	public EnoteException(Exception e) {
	}
}
