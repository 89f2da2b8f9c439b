package com.elnovex.enote.draft.function.imports;

/**
 * Import source contract: open, pull text pieces with getNextText, report progress, then close.
 */
public interface IImportUtil {
    public boolean open();

    public String getNextText() throws IllegalStateException;

    public int getMaxProgress();

    public int getProgress();

    public void close();
}
