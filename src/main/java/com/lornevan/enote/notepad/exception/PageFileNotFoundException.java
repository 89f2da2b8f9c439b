/*
 * Unchecked exception whose message carries the given file name, labelled bookName, and page
 * number.
 */
package com.lornevan.enote.notepad.exception;

public class PageFileNotFoundException extends RuntimeException {
    public PageFileNotFoundException(String fileName, int pageNumber) {
        super("bookName=" + fileName + " , pageNumber=" + pageNumber);
    }
}
