/*
 * Carries one value from the notebook to the encryption checks; it has no setter, so it cannot
 * change after construction.
 */
package com.elnovex.enote.shared.encryption.utils;

/**
 * What the encryption checks need to know of a notebook: the page last edited, counted from 1.
 */
public class BookInfo {
    private String lastEditorPageNumber;

    public BookInfo(String lastEditorPageNumber) {
        this.lastEditorPageNumber = lastEditorPageNumber;
    }

    public String getLastEditorPageNumber() {
        return lastEditorPageNumber;
    }
}
