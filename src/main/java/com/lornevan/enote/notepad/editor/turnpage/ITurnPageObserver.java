package com.lornevan.enote.notepad.editor.turnpage;

/**
 * Receives the phases of a page turn; each start ends with either an end or a cancel call.
 */
public interface ITurnPageObserver {
    /**
     * at this time you should call {@link ITurnPageWidget#setDataSource} to
     * prepare bitmap data
     */
    public void onPrepareTurnPage();
    /**
     * notify observer that turn page animation is finished
     */
    public void onEndTurnPage(int direction);
    /**
     * when a turning page is canceled, which mean there will not be a end event.
     * observer can use this to do some cleanups
     */
    public void onCancelTurnPage(int direction);
    /**
     * notify observer that turning a page has started
     */
    public void onStartTurnPage(int direction);
    /**
     * when current page has no next or prev, ask observer what to do.
     */
    public void onArriveEdge(int direction);
}
