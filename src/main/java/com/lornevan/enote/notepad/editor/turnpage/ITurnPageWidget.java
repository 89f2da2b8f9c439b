/*
 * Page-turning view contract: a query for turn state, plus setters for observer and data source.
 */
package com.lornevan.enote.notepad.editor.turnpage;

public interface ITurnPageWidget {
    public boolean isTurningPage();    
    public void setObserver(ITurnPageObserver observer);
    public void setDataSource(ITurnPageDataSource dataSource);
}
