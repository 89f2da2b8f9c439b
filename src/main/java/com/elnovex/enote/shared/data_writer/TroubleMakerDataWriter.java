/*
 * Writer whose onWrite always returns false, so each write that passes the argument checks reports
 * failure.
 */
package com.elnovex.enote.shared.data_writer;

import java.io.File;

public class TroubleMakerDataWriter<Data> extends AbstractDataWriter<Data> {

	@Override
	protected boolean onWrite(File folderToWrite, Data data) {
		return false;
	}

}
