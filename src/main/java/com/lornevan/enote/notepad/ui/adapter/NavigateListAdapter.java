/*
 * Feeds a horizontal strip of page items for the open book, one per page, each showing a
 * page-number label, a thumbnail on a paper background, a date, a mark icon and a title. The page
 * being edited is drawn live from the editor's ink tree, while every other page gets its thumbnail
 * from the inherited lazy loader and its details from its page file. setPageInfo must run before
 * getView, because getView indexes pageFiles, and destroy drops those files and stops the loader.
 */
package com.lornevan.enote.notepad.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.InkDocInfo;
import com.lornevan.enote.notepad.editor.EditController;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.utils.InkUtils;

import java.io.File;

/**
 * 笔记页导航带适配器。
 */
public class NavigateListAdapter extends ThumbsSupportsAdapter {

    /**
     * Size of each thumbnail as a fraction of the window, replaced by the gallery_scale resource
     * when that is non-empty; at 0.72 a 1000x800 window gives 720x576 items.
     */
    private float layoutSizeScale = 0.72f;

    /**
     * Page files indexed by page number minus one; null until setPageInfo runs and again after
     * destroy.
     */
    private File[] pageFiles;

    /**
     * One-based number of the page drawn live; set to -1 when live drawing fails, so that page
     * then takes the thumbnail path.
     */
    private int currentPageNumber;

    private EditController editController;

    private Context context;

    public NavigateListAdapter(Context context, EditController ctl) {
        // Type 1 and cacheEmpty false are handed to the ThumbsLazyLoader built by the base class.
        super(context, 1, false);
        this.context = context;
        this.editController = ctl;
        String temp = context.getResources().getString(R.string.gallery_scale);
        if (!StringUtils.isEmpty(temp)) {
            // Float.parseFloat throws NumberFormatException if the resource text is not a number.
            layoutSizeScale = Float.parseFloat(temp);
        }
    }

    /**
     * Resumes the loader and refreshes pageFiles, so call it whenever the current page or the page
     * set changes.
     */
    public void setPageInfo(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;

        if (null != mThumbsLazyLoader) {
            mThumbsLazyLoader.resume();
        }

        pageFiles = BookFilesManager.getPageFiles();
    }

    public int getCount() {
        // The count comes from the book model, not from the length of pageFiles.
        return BookModel.current().getPageCount();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.turn_page_hlist_item, parent, false);
        }

        // A position past the count returns the view unfilled, which can leave a recycled view's
        // old content in place.
        if (getCount() <= position) {
            return convertView;
        }

        // Positions are zero-based and pages one-based, so position 0 shows page 1.
        int pageNumber = position + 1;

        TextView pageNumberTextView = (TextView) convertView
                .findViewById(R.id.gallery_item_page_number);
        pageNumberTextView.setText(context.getString(R.string.page_number_format, pageNumber,
                BookModel.current().getPageCount()));

        setImageBitmap(pageNumber, convertView);

        PageInfo pageInfo;
        // The current page's info comes from PageModel in memory; any other page is read from its
        // file without ink.
        if (currentPageNumber == pageNumber) {
            pageInfo = PageModel.curentPageInfo();

        } else {
            pageInfo = PageModel.loadWithoutInk(pageFiles[pageNumber - 1], pageNumber);
        }

        // With no page info, the date, mark and title are left as the reused view had them.
        if (null == pageInfo) {
            return convertView;
        }

        setDateAndMark(convertView, pageInfo);

        setPageTitle(convertView, pageInfo);

        return convertView;
    }

    @Override
    public void destroy() {
        pageFiles = null;
        super.destroy();
    }

    private void setPageTitle(View convertView, PageInfo pageInfo) {
        TextView pageTitle = (TextView) convertView.findViewById(R.id.page_title);
        pageTitle.setText(pageInfo.getPageTitle());
    }

    private void setDateAndMark(View convertView, PageInfo pageInfo) {
        TextView date = (TextView) convertView.findViewById(R.id.date);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.gallery_mark);

        String dateStr = PageUtils.getPageDate(pageInfo, context);
        date.setText(dateStr);

        // The mark icon shows only when the special mark is exactly 1.
        boolean isVisible = pageInfo.getSpecialMark() == 1;
        imageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private Point getViewSize() {
        // Both sides scale by the same factor, so the item keeps the window's aspect ratio.
        int width = Math.round(DeviceInfo.windowWidth * layoutSizeScale);
        int height = Math.round(DeviceInfo.windowHeight * layoutSizeScale);
        return new Point(width, height);
    }

    /**
     * 绘制笔记页图片
     */
    private void setImageBitmap(int pageNumber, View convertView) {
        ImageView imageView = (ImageView) convertView.findViewById(R.id.gallery_item_image);
        setLayoutParams(imageView);

        // The paper bitmap sits behind the page image as its background.
        BitmapDrawable bg = new BitmapDrawable(GDef.getResources(), GDef.getPaper());
        imageView.setBackground(bg);

        if (currentPageNumber == pageNumber) {
            try {
                RootGraphicsNode rn = editController.getInkBrowser().getInkData();

                Point size = getViewSize();

                Matrix transform = InkframeworkUtils.getViewTransform();
                CanvasGraphicsNode cn = (CanvasGraphicsNode) rn.getFocusNode();
                // The canvas size is saved so the finally block can restore it after export.
                float oldHeight = cn.getCanvasHeight();
                float oldWidth = cn.getCanvasWidth();

                // When a view transform exists, the canvas is set to the document's size for the
                // export and the bitmap transform is scaled by screen density.
                if (transform != null) {
                    cn.setCanvasSize(InkDocInfo.getInstance().getWidth(), InkDocInfo.getInstance()
                            .getHeight());
                    float rate = DeviceInfo.getInstance().getScreenDensity();
                    InkUtils.setBitmapTransform(transform, rate);
                }

                Bitmap bitmap;
                // The finally block puts the old canvas size back even if export throws, so the
                // editor's canvas is not left resized.
                try {
                    bitmap = InkUtils.exportBitmap(size.x, size.y, rn);
                } finally {
                    // 恢复原来的画布尺寸
                    cn.setCanvasSize(oldWidth, oldHeight);
                }
                imageView.setImageBitmap(bitmap);
            } catch (Throwable e) {
                e.printStackTrace();
                currentPageNumber = -1;
            }

        } else {
            // If no file is found for the page, the image is not changed.
            File bitmapfile = BookFilesManager.findFile(pageFiles, pageNumber);
            if (null != bitmapfile) {
                // The tag records the path of the requested thumbnail for this reused view.
                imageView.setTag(bitmapfile.getPath());
                mThumbsLazyLoader.loadThumbnail(imageView, bitmapfile);
            }
        }
    }

    private void setLayoutParams(View view) {
        // The cast assumes the image sits in a LinearLayout, otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        Point size = getViewSize();
        params.width = size.x;
        params.height = size.y;

        view.setLayoutParams(params);
    }
}
