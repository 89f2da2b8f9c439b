/*
 * Connects the page-turn widget to the editor. When a drag starts, the current page is queued for
 * saving, drawn into a picture and hidden behind the widget. When the curl ends, a message goes to
 * the handler with the next or previous page number, or an append request after the last page, and
 * the handler's owner does the load. A turn that stays on the same page sets fellBack, and the end
 * of the animation then shows the page view again through the handler; recording status makes the
 * widget cancel turns.
 */
package com.lornevan.enote.notepad.editor;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.lornevan.enote.notepad.editor.audio.AudioController;
import com.lornevan.enote.notepad.editor.audio.IAudioStatusObserver;
import com.lornevan.enote.notepad.editor.turnpage.ITurnPageAnimationListener;
import com.lornevan.enote.notepad.editor.turnpage.ITurnPageObserver;
import com.lornevan.enote.notepad.editor.turnpage.TurnPageDataSource;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.ui.PageEditView;
import com.lornevan.enote.notepad.widget.TurnPageWidget;

/**
 * Turns pages with a finger drag: the turn widget takes the place of the page while a page
 * curls, and at the end the editor is asked (through its handler) to load the new page (message
 * 2001, page number in arg1) or to add a page after the last one (message 2003). While audio is
 * recorded a turn is refused.
 */
public class TurnPageController implements ITurnPageObserver, ITurnPageAnimationListener,
        IAudioStatusObserver {

    /**
     * arg1 is the 1-based number of the page to show.
     */
    public static final int MSG_LOAD_PAGE = 2001;
    /**
     * arg1 carries EditController.INSERT_AFTER.
     */
    public static final int MSG_APPEND_PAGE = 2003;

    private final Context context;
    private final Handler handler;
    private final TurnPageWidget widget;
    private final PageEditView pageEditView;
    private final EditController editController;
    private final TurnPageDataSource dataSource;
    /** The last turn ended on the same page; set on release, read when the animation ends. */
    private volatile boolean fellBack;

    public TurnPageController(Context context, Handler handler, TurnPageWidget widget,
                              PageEditView pageEditView, EditController editController) {
        this.context = context;
        this.handler = handler;
        this.widget = widget;
        this.pageEditView = pageEditView;
        this.editController = editController;
        this.dataSource = new TurnPageDataSource(context, editController);
        widget.setDataSource(dataSource);
        widget.setObserver(this);
        widget.setTurnPageAnimationListener(this);
    }

    public boolean isTurnPageVisible() {
        return widget.getVisibility() == View.VISIBLE;
    }

    public void setTurnPageVisible(boolean visible) {
        widget.setEnabled(visible);
        widget.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isScrollFinished() {
        return widget.isScrollFinished();
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Touches are always passed to the widget as its own view, whatever view received them.
        return widget.onTouch(widget, event);
    }

    public void setActionDownDefault() {
        widget.setActionDownDefault();
    }

    public void release() {
        widget.release();
    }

    @Override
    public void onPrepareTurnPage() {
        // The page as shown becomes the picture that curls; its ink is saved first.
        editController.getInkBrowser().endEditUI();
        editController.asyncSavePage();
        // The curling picture is drawn from the view as shown, not read from the saved file.
        dataSource.buildDrawingCache();
        setTurnPageVisible(true);
        // INVISIBLE rather than GONE keeps the page view's size in the layout while it is hidden.
        pageEditView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartTurnPage(int direction) {
    }

    @Override
    public void onEndTurnPage(int direction) {
        PageInfo pageInfo = PageModel.curentPageInfo();
        if (pageInfo == null || BookModel.current() == null) {
            // Without a page or book nothing is sent.
            return;
        }
        int pageNumber = pageInfo.getPageNumber();
        fellBack = false;
        // Turning to the left goes forward: on the last page (e.g. page 5 of 5) a page is appended
        // after it, otherwise page+1 is loaded.
        if (direction == TurnPageWidget.TURNPAGE_TO_LEFT) {
            if (pageNumber >= BookModel.current().getPageCount()) {
                handler.obtainMessage(MSG_APPEND_PAGE, EditController.INSERT_AFTER, 0).sendToTarget();
            } else {
                handler.obtainMessage(MSG_LOAD_PAGE, pageNumber + 1, 0).sendToTarget();
            }
        } else if (direction == TurnPageWidget.TURNPAGE_TO_RIGHT && pageNumber > 1) {
            handler.obtainMessage(MSG_LOAD_PAGE, pageNumber - 1, 0).sendToTarget();
        } else {
            // Also reached for any other direction; the widget then stays shown until the
            // animation end posts onCancelTurnPage.
            fellBack = true;
        }
    }

    @Override
    public void onCancelTurnPage(int direction) {
        setTurnPageVisible(false);
        pageEditView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onArriveEdge(int direction) {
    }

    @Override
    public void onTurnPageAnimation(float turnRate) {
    }

    @Override
    public void onTurnPageAnimationStart() {
    }

    /**
     * Called on the render thread; a turn that fell back shows the page again.
     */
    @Override
    public void onTurnPageAnimationEnd() {
        if (fellBack) {
            // Cleared first so one fall-back posts only one cancel.
            fellBack = false;
            // onCancelTurnPage changes views, so it runs on the handler's thread instead of the
            // render thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onCancelTurnPage(TurnPageWidget.TURNPAGE_NONE);
                }
            });
        }
    }

    @Override
    public void audioStatusChanged(AudioController.AudioStatus status) {
        boolean recording = status == AudioController.AudioStatus.START_RECORD
                || status == AudioController.AudioStatus.RESTART_RECORD
                || status == AudioController.AudioStatus.PAUSE_RECORD;
        // Paused recording also blocks turns; any other status allows them again.
        widget.setCancelTurnPage(recording);
    }
}
