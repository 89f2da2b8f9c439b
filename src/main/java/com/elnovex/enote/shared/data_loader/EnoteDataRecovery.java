/*
 * Callback that tries to repair a damaged data file and reports whether it succeeded.
 */
package com.elnovex.enote.shared.data_loader;

import java.io.File;

public interface EnoteDataRecovery {
	
	boolean repair(File file);
}
