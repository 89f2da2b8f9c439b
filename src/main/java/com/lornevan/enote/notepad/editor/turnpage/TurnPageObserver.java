package com.lornevan.enote.notepad.editor.turnpage;

import com.lornevan.enote.notepad.editor.turnpage.components.TurnPageDir;

/**
 * Receives finger and direction events while a page is dragged, and the final forward, back or
 * cancel decision.
 */
public interface TurnPageObserver {

        /**
         * the finger is down and the turn page view will decide to process the dragging or not.
         */
        void onFingerDown();
        
        /**
         * the present direction when dragging.
         */
        void onDirPresent(TurnPageDir direction);

        /**
         * the present direction when turn page back.
         */
        void onCanceled(boolean noPage, TurnPageDir direction);

        /**
         * ensure to forward
         */
        void onForwardEnsure();

        /**
         * ensure to backward
         */
        void onBackEnsure();
    }
