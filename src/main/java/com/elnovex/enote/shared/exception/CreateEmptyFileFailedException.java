/*
 * Checked exception whose message is the path of the file concerned.
 */
package com.elnovex.enote.shared.exception;

import java.io.File;

public class CreateEmptyFileFailedException extends Exception {
    public CreateEmptyFileFailedException(File file) {
        super(file.toString());
    }
}
