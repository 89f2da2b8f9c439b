/*
 * Contract for writing data to a file, reporting success as a boolean.
 */
package com.elnovex.enote.shared.data_writer;

import java.io.File;

public interface DataWriter<Data> {
	boolean write(File fileToWrite, Data data);
}
