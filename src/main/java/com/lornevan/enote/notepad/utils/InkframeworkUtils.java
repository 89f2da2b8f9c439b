/*
 * Static helpers that connect the note app to the ink library. They load a page's root node from a
 * zipped ink file through a HandInkBuilder, attach it to an InkBrowser, and serialize it back with
 * title, dates and a recorded audio entry copied from the page's existing file. Other helpers
 * count stroke, image, text-block and audio nodes, pull the text out of a pattern text block, and
 * render a PNG thumbnail. The view helpers compute a scale so the document width fills the device
 * window width. They read the current page and book from PageModel and BookModel, falling back
 * first to the book's dimensions and then to the window's.
 */
package com.lornevan.enote.notepad.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.InkDocInfo;
import com.lornevan.enote.notepad.logic.data.SafePageWriter;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.BookInfo;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.umeng.UmengAgent;
import com.lornevan.enote.notepad.widget.InkBrowser;
import com.elnovex.eink.builder.hand.HandInkBuilder;
import com.elnovex.eink.builder.impl.ZipInkInputStream;
import com.elnovex.eink.builder.impl.ZipInkOutputStream;
import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.util.zip.ZipEntry;
import com.elnovex.utils.latest.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

public final class InkframeworkUtils {
    /**
     * Hands the root to the editor first. If the root's focus canvas has no positive width yet,
     * the canvas then gets the document size from InkDocInfo. The focus node is cast to
     * CanvasGraphicsNode, so it must be one.
     */
    public static void setInkNode(final InkBrowser inkBrowser, final RootGraphicsNode rootNode) {
        if (inkBrowser == null || rootNode == null) {
            return;
        }
        inkBrowser.getInkEditor().setInkData(rootNode);
        final CanvasGraphicsNode canvasNode = (CanvasGraphicsNode) rootNode.getFocusNode();
        if (canvasNode.getCanvasWidth() <= 0.0f) {
            canvasNode.setCanvasSize(
                    InkDocInfo.getInstance().getWidth(),
                    InkDocInfo.getInstance().getHeight()
            );
        }
    }

    /**
     * Returns PNG bytes, at quality 100, of the browser content exported at the given size.
     * Returns null when the browser is null, the root's sequence is empty, or export or
     * compression throws.
     */
    public static byte[] getThumbnail(final InkBrowser inkBrowser, final int thumnailRectWidth,final int thumnailRectHeight) {
        if (inkBrowser == null) {
            return null;
        }

        final RootGraphicsNode rootNode = inkBrowser.getInkData();
        // A sequence of length zero means a blank page with nothing to render, so no thumbnail is
        // made.
        final Editable editable = (Editable)rootNode.getNodeSequence();
        if (editable == null || editable.length() <= 0) {
            return null;
        }
        Bitmap bitmap = null;// 缩略图

        try {
            bitmap = inkBrowser.exportBitmap(thumnailRectWidth, thumnailRectHeight);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        ByteArrayOutputStream baos = null;
        try
        {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            // The bitmap is recycled once its pixels have been compressed into the stream, whether
            // compression succeeded or not.
            if (bitmap != null)
                bitmap.recycle();
        }

        return baos.toByteArray();
    }

    /**
     * Counts only the root's direct children, by type. A null root yields an empty map. Otherwise
     * all three keys are present, each zero when the sequence is null or empty. For example,
     * children [stroke, stroke, image] give strokeNode=2, imageNode=1, textblockNode=0. Audio
     * nodes and other types are not counted.
     */
    public static Map<String,Integer> countNodes(final RootGraphicsNode rootNode)  {
        final Map<String,Integer> strokesAndImages = new HashMap<String,Integer>();
        if (rootNode != null) {
            final NodeSequence nodeSequence = rootNode.getNodeSequence();
            int strokeCount = 0;
            int imageCount = 0;
            int textBlockCount = 0;
            if (nodeSequence != null && nodeSequence.length() > 0) {
                final int length = nodeSequence.length();
                for (int i = 0; i < length; i++) {
                    final GraphicsNode node = nodeSequence.nodeAt(i);
                    if (node instanceof StrokesNode) {
                        strokeCount++;
                    } else if (node instanceof ImageNode) {
                        imageCount++;
                    } else if (node instanceof TextBlockNode) {
                        textBlockCount++;
                    }
                }
            }
            strokesAndImages.put("strokeNode", strokeCount);
            strokesAndImages.put("imageNode", imageCount);
            strokesAndImages.put("textblockNode", textBlockCount);
        }
        return strokesAndImages;
    }

    /**
     * Unlike countNodes, this needs a non-null root with a non-null sequence, and it scans direct
     * children only.
     */
    public static int countImages(final RootGraphicsNode rootNode){
        int count = 0;

        final NodeSequence nodeSequence = rootNode.getNodeSequence();
        for(int i = 0; i < nodeSequence.length(); i++){
            final GraphicsNode node = nodeSequence.nodeAt(i);
            if (node instanceof ImageNode){
                count++;
            }
        }
        return count;
    }

    public static int countAudios(final RootGraphicsNode rootNode){
        // select gathers the AudioNode instances, and a null result counts as zero.
        final NodeSequence nodeSequence = rootNode.select(AudioNode.class);
        if (nodeSequence == null) {
            return 0;
        }else{
            return nodeSequence.length();
        }
    }

    /**
     * Stops at the first direct child that is a StrokesNode. A null root or null sequence gives
     * false.
     */
    public static boolean isHasStrokeNode(final RootGraphicsNode rootNode){
        if (rootNode == null) {
            return false;
        }

        final NodeSequence nodeSequence = rootNode.getNodeSequence();
        if (nodeSequence == null) {
            return false;
        }

        final int length = nodeSequence.length();
        for (int i = 0; i < length; i++) {
            final GraphicsNode node = nodeSequence.nodeAt(i);
            if (node instanceof StrokesNode) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first selected text block whose TextBlockStyle value equals 2, or null when none
     * matches. Blocks without that style attribute are skipped.
     */
    public static GraphicsNode getTextPatternNode(final RootGraphicsNode rootNode) {
        final NodeSequence nodeSequence = rootNode.select(TextBlockNode.class);
        for (int i = 0; i < nodeSequence.length(); i++) {
            final TextBlockNode node = (TextBlockNode)nodeSequence.nodeAt(i);
            final TextBlockStyle attri = node.getAttribute(TextBlockStyle.class);
            if ((attri != null) && (attri.getValue() == 2)) {
                return node;
            }
        }

        return null;
    }

    public static String getTextPatterString(final RootGraphicsNode rootNode) {
        final GraphicsNode node = getTextPatternNode(rootNode);
        if (node != null) {
            // The node is cast to Flattenable so that its ParagraphNode descendants can be
            // selected.
            return getPatternString(((Flattenable) node).select(ParagraphNode.class));
        }
        return null;
    }

    /**
     * Concatenates CharNode text paragraph by paragraph and ends each paragraph with a newline.
     * Two paragraphs "ab" and "c" therefore give "ab\nc\n". Non-char children are skipped, and an
     * empty sequence gives an empty string.
     */
    public static String getPatternString(NodeSequence nodeSequence) {
        if (nodeSequence == null) {
            return null;
        }

        String patternString = "";

        for (int i = 0; i < nodeSequence.length(); i++) {
            ParagraphNode paraNode = (ParagraphNode)nodeSequence.nodeAt(i);
            NodeSequence charsSequence = paraNode.getNodeSequence();
            for (int j = 0; j < charsSequence.length(); j++) {
                GraphicsNode charNode = charsSequence.nodeAt(j);
                if ((charNode instanceof CharNode)) {
                    patternString += ((CharNode)charNode).getText();
                }
            }
            patternString += "\n";
        }

        return patternString;
    }

    public static String exportText() {
        return null;
    }


    /**
     * Builds an editable root from the zipped ink file, with the builder using the margins from
     * marginRect, which must be non-null. The password is set only when it is non-empty. IO, SAX
     * and data-format errors are printed, and the root is returned anyway, possibly empty or only
     * partly filled.
     */
    public static RootGraphicsNode load(final File file, final String password, final Rect marginRect) {
        if (file == null) {
            return null;
        }

        final RootGraphicsNode rootNode = GraphicsNodeFactory.newEditableRootGraphicsNode();




        final HandInkBuilder inkBuilder = new HandInkBuilder();// 导入器
        inkBuilder.setMargins(marginRect.left, marginRect.top, marginRect.right, marginRect.bottom);


        ZipInkInputStream input = null;
        try
        {
            input = new ZipInkInputStream(file);
            if (!StringUtils.isEmpty(password)) {
                input.getReader().setPassword(password);
            }
            inkBuilder.buildInkData(input, rootNode);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
        catch (DataFormatException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closed quietly whether building succeeded or not, because the built data lives in
            // the root, not in the stream.
            IOUtils.closeQuietly(input);
        }
        return rootNode;
    }

    /**
     * Loads like load, but always sets the password and reports the outcome. On success the map
     * holds "result" true plus "input" and "rootNode". On any exception it holds only "result"
     * false. The input stream is left open and returned, so closing it is up to the caller.
     */
    public static Map<String, Object> loadIncludeReader(final File file,final String password, final Rect marginRect) {
        if (file == null) {
            return null;
        }

        final Map<String, Object> rMap = new HashMap<String,Object>();
        final RootGraphicsNode rootNode = GraphicsNodeFactory.newEditableRootGraphicsNode();

        final HandInkBuilder inkBuilder = new HandInkBuilder();// 导入器
        inkBuilder.setMargins(marginRect.left, marginRect.top, marginRect.right, marginRect.bottom);

        ZipInkInputStream input = null;
        try
        {
            input = new ZipInkInputStream(file);
            input.getReader().setPassword(password);
            inkBuilder.buildInkData(input, rootNode);
            rMap.put("result", true);
            rMap.put("input", input);
            rMap.put("rootNode", rootNode);
        }
        catch (Exception e)
        {
            rMap.put("result", false);
            e.printStackTrace();
        }

        return rMap;
    }

    /**
     * Writes the page's root to outputFile as a zip under the "enote" name. Password, version,
     * title and modified date are set on the writer before serialization, and the created date
     * only when safeData.isCreated is true. Returns null when there is no page or root. Otherwise
     * it returns a map with "result" and, on success, the still-open "output" stream for the
     * caller to finish. On failure a save_data_failed event is sent through UmengAgent.
     */
    public static Map<String, Object> save(final File outputFile, final SafePageWriter.Data safeData) {
        if (safeData.pageInfo == null || safeData.pageInfo.getRootNode() == null) {
            return null;
        }
        final Map<String, Object> rMap = new HashMap<String,Object>();
        final PageInfo pageInfo = safeData.pageInfo;

        final HandInkBuilder inkBuilder = new HandInkBuilder();// 构造器
        try{
            final ZipInkOutputStream output = new ZipInkOutputStream(outputFile, "enote");
            final EoxmlWriter writer = output.getWriter();
            SafePageWriter.setPassword(writer, safeData.password);
            writer.setVersion(safeData.pageInfo.getPageVersion());
            writer.setTitle(pageInfo.getPageTitle());
            writer.setDateModified(pageInfo.getModifyDate());
            if (safeData.isCreated) {
                writer.setDateCreated(pageInfo.getCreateDate());
            }

            // The recording in the page's existing file is copied into the new output before the
            // ink data is serialized.
            loadRecord(writer, safeData.pageInfo.getPagePath());

            inkBuilder.serialize(safeData.pageInfo.getRootNode(), output);

            rMap.put("result", true);
            rMap.put("output", output);
        } catch (Exception e) {
            e.printStackTrace();
            rMap.put("result", false);
            UmengAgent.onEvent(safeData.context, "save_data_failed", "保存页面数据失败。");
        }

        return rMap;
    }

    /**
     * 复制
     */
    public static void loadRecord(final EoxmlWriter writer, final String pathName) {
        // Opens the existing file at pathName with the global password and copies its record.amr
        // entry into the writer when that entry exists and is non-empty. The moving flag makes a
        // failure during the copy itself propagate as a RuntimeException, which makes save report
        // failure. Failures while opening or reading the source, for example when no file exists
        // yet, are only printed.
        EoxmlReader reader = null;
        boolean moving = false;
        try {
            reader = EoxmlFactory.getReader(pathName);
            reader.setPassword(GDef.getPassword());
            final ZipEntry entry = reader.getEntry("enote/record.amr");
            if (entry != null && entry.getSize() != 0) {
                moving = true;
                // Copies the entry through an 8192-byte buffer.
                writer.move(reader, entry, new byte[8192]);
                moving = false;
                if (reader != null) {
                    reader.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (moving) {
                throw new RuntimeException(e);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Scales height by the ratio of window width to document width. A 1000x1400 document on a
     * 1080-wide window gives 1400 * 1.08 = 1512.
     */
    public static float getInkViewHeight(float width, float height) {
        float scale = DeviceInfo.windowWidth / width;
        return height * scale;
    }

    /**
     * Uses the current page's canvas size. When the canvas width is not positive it falls back to
     * the current book's document size, and then to the window size. The current page and its root
     * must be non-null here.
     */
    public static float getInkViewHeight() {
        final PageInfo pageInfo = PageModel.curentPageInfo();
        final RootGraphicsNode rootNode = pageInfo.getRootNode();
        final CanvasGraphicsNode focusNode = (CanvasGraphicsNode)rootNode.getFocusNode();

        float docWidth = 0.0f;
        float docHeight = 0.0f;

        if (focusNode != null) {
            docWidth = focusNode.getCanvasWidth();
            docHeight = focusNode.getCanvasHeight();
        }

        if (docWidth <= 0.0f) {
            final BookInfo bookInfo = BookModel.current();
            docWidth = bookInfo.getDocWidth();
            docHeight = bookInfo.getDocHeight();
        }

        if (docWidth <= 0.0f) {
            docWidth = DeviceInfo.windowWidth;
            docHeight = DeviceInfo.windowHeight;
        }

        return getInkViewHeight(docWidth, docHeight);
    }


    /**
     * Builds a uniform scale that maps document width onto window width. A width of 540 on a
     * 1080-wide window gives sx = sy = 2.
     */
    public static Matrix getViewTransform(float width) {// 得到缩放矩阵
        final float windowWidth = DeviceInfo.windowWidth;
        final Matrix matrix = new Matrix();
        final float sx = windowWidth / width;
        matrix.setScale(sx, sx);// PS:这就矩阵运算设置了sx sy的缩放比例
        return matrix;
    }

    /**
     * Follows the same fallback chain as getInkViewHeight but needs only the width. A missing page
     * or root is tolerated by falling through to the book.
     */
    public static Matrix getViewTransform() {// 得到缩放矩阵
        final PageInfo pageInfo = PageModel.curentPageInfo();
        final RootGraphicsNode rootNode = pageInfo != null && pageInfo.getRootNode() != null ? pageInfo.getRootNode() : null;
        final CanvasGraphicsNode focusNode = rootNode != null ? (CanvasGraphicsNode)rootNode.getFocusNode() : null;

        float docWidth = 0.0f;

        if (focusNode != null) {
            docWidth = focusNode.getCanvasWidth();
        }

        if (docWidth <= 0.0f) {
            final BookInfo bookInfo = BookModel.current();
            docWidth = bookInfo.getDocWidth();
        }

        if (docWidth <= 0.0f) {
            docWidth = DeviceInfo.windowWidth;
        }

        return getViewTransform(docWidth);
    }

    /**
     * Applies the matrix to both the renderer and the browser and sets the minimum height before
     * invalidating, so the next draw uses the new scale.
     */
    public static void resetInkBrowser(InkBrowser mInkBrowser, Matrix m, int height) {
        mInkBrowser.getInkEditor().getInkRenderer().setViewTransform(m);
        mInkBrowser.setMinimumHeight(height);
        mInkBrowser.setTransValue(m);
        mInkBrowser.invalidate();
    }
}
