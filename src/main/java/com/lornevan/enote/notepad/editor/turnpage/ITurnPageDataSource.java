package com.lornevan.enote.notepad.editor.turnpage;

import android.graphics.Bitmap;

/**
 * Provides the bitmaps and page availability used to draw a page turn.
 */
public interface ITurnPageDataSource {
        /**
         * get bitmap of current page, called when init and page turn back
         */
        public Bitmap getCurrentPage();
        /**
         * get bitmap of next page, called when init and page turned
         */
        public Bitmap getNextPage();

        /**
         * get bitmap of previous page, called when init and page turned
         */
        public Bitmap getPrevPage();
        /**
         * @return whether current page has next page 
         */
        public boolean hasNextPage();
        /**
         * @return whether current page has previous page 
         */
        public boolean hasPrevPage();
}
