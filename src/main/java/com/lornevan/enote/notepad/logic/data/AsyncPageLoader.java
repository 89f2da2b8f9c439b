/*
 * Loads one page's data on a background thread and hands the result to the UI handler as a message
 * with what 2002 and the PageInfo, which is null if loading threw. loadPageData cancels any
 * earlier thread and starts a new one, so only the latest request may deliver a result.
 * loadingPageIndex records the page in flight, and each thread waits while the editor reports that
 * it is saving the same page.
 */
package com.lornevan.enote.notepad.logic.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lornevan.enote.notepad.editor.EditController;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.util.concurrent.ExecutorService;

/**
 * 功能：异步加载页面
 */
public class AsyncPageLoader {

    private Context context;
    private EditController editController;
    private Handler handler;

    private ExecutorService loadThreadPool;
    /**
     * -1 means no load is in flight; isLoading reads it without locking.
     */
    private int loadingPageIndex = -1;
    private LoadThread loadThread;

    public AsyncPageLoader(Context context, EditController editController, Handler handler) {
        this.context = context;
        this.editController = editController;
        this.handler = handler;
    }

    /**
     * A repeat request for the page already loading is ignored; any other page cancels the running
     * thread first, and that thread then skips sending its result.
     */
    public synchronized void loadPageData(int pageNumber) {
        if (loadingPageIndex == pageNumber) {
            return;
        }
        cancel();
        loadingPageIndex = pageNumber;
        loadThread = new LoadThread(pageNumber);
        // Runs below normal priority, at NORM_PRIORITY minus 2.
        loadThread.setPriority(Thread.NORM_PRIORITY - 2);
        loadThread.start();
    }

    public boolean isLoading() {
        return loadingPageIndex != -1;
    }

    /**
     * Only sets the thread's flag and does not stop it, so a load already inside SafePageLoader
     * runs to its end.
     */
    public synchronized void cancel() {
        if (loadThread != null) {
            loadThread.cancel();
            loadThread = null;
        }
        loadingPageIndex = -1;
    }

    private class LoadThread extends Thread {
        private int requestPageNumber;
        private boolean cancel;

        private LoadThread(int pageNumber) {
            requestPageNumber = pageNumber;
        }

        @Override
        public void run() {
            // The page check drops a thread that a newer request overtook before it began running.
            if (!cancel && requestPageNumber == loadingPageIndex) {
                waitSavingIfNeed();
                PageInfo pageInfo = null;
                try {
                    pageInfo = SafePageLoader.loadPageData(context, requestPageNumber);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // Checked again because cancel may be called while the page was loading.
                if (!cancel) {
                    Message message = handler.obtainMessage(2002, pageInfo);
                    handler.sendMessage(message);
                }
            }
            // Only the current thread clears the index, so a stale thread cannot clear the index
            // of a newer load still running.
            synchronized (AsyncPageLoader.this) {
                if (loadThread == this) {
                    loadingPageIndex = -1;
                }
            }
        }

        /**
         * Polls up to 50 times at 200 ms, about 10 seconds, while the editor reports saving this
         * page, then loads anyway; an interrupt only ends one sleep early.
         */
        private void waitSavingIfNeed() {
            int waitCount = 0;
            while (waitCount++ < 50) {
                int savingPageNumber = editController.getSavingPageNumber();
                if (requestPageNumber == savingPageNumber) {
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                    }
                } else {
                    return;
                }
            }
        }

        public void cancel() {
            cancel = true;
        }
    }
}
