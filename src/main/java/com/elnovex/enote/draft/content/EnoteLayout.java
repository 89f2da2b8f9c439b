package com.elnovex.enote.draft.content;

import android.content.Context;
import android.graphics.Canvas;

import com.elnovex.pennable.enote.content.EnoteAttributes;
import com.elnovex.pennable.enote.content.EnoteException;
import com.elnovex.pennable.enote.content.Paragraphs;

/**
 * A page of paragraphs that can be drawn, scrolled, edited and loaded from or saved to files, with
 * listeners told before and after each load and save.
 */
public interface EnoteLayout {

    /**
     * With this mode the cached bitmap is drawn shifted by the paragraphs' scroll offset; any
     * other value draws it unshifted.
     */
    public static final int CACHE_MODE_BLOCK = 1;
    
    void setCacheMode(int cacheMode);
    /**
     * 绘制enote
     * @param canvas
     */
    void draw(Canvas canvas);

    /**
     * 设置滚动偏移
     * @param scrollOffset
     */
    void setScrollOffset(int scrollOffset);

    /**
     * 得到paragraph
     * @return
     */
    Paragraphs getParagraphs();

    /**
     * 得到属性
     * @return
     */
    EnoteAttributes getAtributes();

    /**
     * 设置编辑模式
     * @param mode
     */
    void setMode(int mode);

    /**
     * 得到编辑模式
     * @return
     */
    int getMode();

    /**
     * 得到高度
     * @return
     */
    float getHeight();

    /**
     * 打开一个文件
     * @param context
     * @param filename
     * @throws EnoteException
     */
    void openFile(Context context, String filename) throws EnoteException;

    /**
     * 打开一个文件
     * @param context
     * @param inkFilename
     * @param extFilename
     * @throws EnoteException
     */
    void openFile(Context context, String inkFilename, String extFilename) throws EnoteException;

    /**
     * 保存一个文件
     * @param context
     * @param filename
     * @throws EnoteException
     */
    void saveFile(Context context, String filename) throws EnoteException;

    /**
     * 保存为一个文件
     * @param context
     * @param inkFilename
     * @param extFilename
     * @throws EnoteException
     */
    void saveFile(Context context, String inkFilename, String extFilename) throws EnoteException;
    
    /**
     * 设置paragraph的监听器
     * @param listener
     */
    void setEnoteContentListener(EnoteLayoutListener listener);
    
    /**
     * 把GVT重新计算再绘制
     */
    void relayout();
    /**
     * Dispose.
     */
    void dispose();
}
