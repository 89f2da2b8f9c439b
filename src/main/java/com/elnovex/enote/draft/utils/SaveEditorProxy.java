/*
 * Saves the edited layout as a draft archive. save wraps a Data record in an EnoteSafeDataWriter
 * built around this writer, and onWrite does the work. It pushes paragraph edits into the DOM and
 * writes new images, the DOM and a config entry with the character count to the destination. It
 * then either creates a fresh archive at the save path or copies the old archive's entries into
 * the destination. getAddRemImage compares the image spans in the paragraphs with the images
 * ImageProvider lists for the file to find what to add and which stored images are no longer
 * referenced.
 */
package com.elnovex.enote.draft.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.util.Log;
import android.util.Xml;

import com.elnovex.dom.Document;
import com.elnovex.enote.draft.content.impl.EnoteLayoutImpl;
import com.elnovex.enote.shared.data_writer.AbstractDataWriter;
import com.elnovex.enote.shared.data_writer.safe.EnoteSafeDataWriter;
import com.elnovex.util.EoxmlHelper;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlUtils;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.widget.inkBrowser.dom.DocumentBuilder;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ImageProvider;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphsNode;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlSerializer;

public class SaveEditorProxy extends AbstractDataWriter<SaveEditorProxy.Data> {
    private static final String TAG = "SaveEditorProxy";
    private final EnoteLayoutImpl mEnoteLayout;
    /**
     * Reused by every buildConfigXml call and reset before each use, so the returned bytes hold
     * only the latest config.
     */
    private final ByteArrayOutputStream mBytesOutputStream = new ByteArrayOutputStream();

    private static final String XMLNS = EoxmlUtils.getNameSpace("edraft", null, null);


    public SaveEditorProxy(EnoteLayoutImpl enoteLayout) {
        this.mEnoteLayout = enoteLayout;
    }

    /**
     * The destination passed on is the save path itself; Data records, as it is built, whether
     * that file already exists.
     */
    public boolean save(Context context, String saveFilePath, String password) {
        EnoteSafeDataWriter<Data> enoteSafeDataWriter = new EnoteSafeDataWriter<>(context, this, password);
        Data data = new Data(context, saveFilePath, password);
        return enoteSafeDataWriter.write(new File(saveFilePath), data);
    }

    @Override
    protected boolean onWrite(File destFile, Data data) {
        boolean result;
        if (mEnoteLayout == null || destFile == null || data == null) {
            return false;
        }
        //重新计算字数统计
        Document document = mEnoteLayout.getBridgeContext().getDocument();
        // Text totals are reset, each paragraph refires its data update and the paragraphs node
        // fires a DOM change. The document written below and the CharacterCount in config.xml then
        // match the current edits.
        document.resetText();

        ParagraphsNode paragraphsNode = (ParagraphsNode) mEnoteLayout.getParagraphs();

        List<GraphicsNode> pNodelist = paragraphsNode.getChildren();
        for (GraphicsNode pNode : pNodelist) {
            ((ParagraphNode) pNode).fireDataUpdate();
        }
        paragraphsNode.fireDOMChange();

        DocumentBuilder builder = mEnoteLayout.getDocumentBuilder();
        if (builder == null)
            return false;

        String saveFilePath = data.savePath;
        EoxmlWriter newFileWriter = null;
        EoxmlWriter writer = null;
        EoxmlReader reader = null;
        result = false;
        try {
            // The destination writer always receives new images, the DOM and config.xml. A
            // password switches it to the encrypted method before anything is written.
            writer = EoxmlFactory.getWriter(destFile, "edraft");
            writer.setDateModified(new Date());
            if (data.context != null) {
                writer.setAppVersion(com.elnovex.util.EoxmlHelper.getAppVersionName(data.context));
            }

            if (data.encryptPsw != null) {
                writer.setMethod(99);
                writer.setPassword(data.encryptPsw);
            }

            // 图片处理
            HashMap<String, byte[]> addImageMap = new HashMap<String, byte[]>();
            Vector<String> remImageList = new Vector<String>();
            // Both collections start empty, so if getAddRemImage returns early no image is added
            // and the removal list passed to the copy below stays empty.
            getAddRemImage(saveFilePath, addImageMap, remImageList);
            Iterator<String> imgNameIt = addImageMap.keySet().iterator();
            while (imgNameIt.hasNext()) {
                String imgName = imgNameIt.next();
                writer.write("ink/image/" + imgName, (byte[]) addImageMap.get(imgName));
            }
            // 写dom
            builder.write(writer, document);
            writeConfig(writer);
            // 写原始数据
            if (data.needCreateNew) {
                newFileWriter = EoxmlFactory.getWriter(new File(saveFilePath), "edraft");
                mEnoteLayout.getDocumentBuilder().write(newFileWriter, document);
                writeConfig(newFileWriter);
            } else {// 追加原始数据
                reader = EoxmlFactory.getReader(saveFilePath);
                EoxmlHelper.move(reader, writer, remImageList);
            }
            // Any exception, including a failed copy or close, leaves result false; the streams are
            // still closed.
            if (newFileWriter != null) {
                newFileWriter.close();
                newFileWriter = null;
            }
            writer.close();
            writer = null;
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Writers still open after a failure are closed here, new-file writer first, then
            // writer and reader; a writer close failure here is silently dropped.
            close(newFileWriter);
            close(writer);
            close(reader);
        }
        // 其他操作 (once the writers are closed: a new draft is written in place and is read back here)
        if (result)
            ImageProvider.getInstance().setFilePath(saveFilePath);

        Log.d(TAG, "saveEditorResult:" + result);
        return result;
    }

    /**
     * 1,获取加入zip中的但是未保存到zip中的image
     * 2,获取被从paragraph中删除了图片，但是zip中仍然存在的image
     */
    private void getAddRemImage(String filePath, HashMap<String, byte[]> insertImgMap,
                                Vector<String> delImageList) {
        // Works only when ImageProvider was last pointed at this same path, as load and a
        // successful save do; otherwise a warning is logged and both collections stay untouched.
        if (ImageProvider.getInstance().getFilePath() == null) {
            Log.w(TAG, "ImageProvider filePath is null");
            return;
        }

        if (!ImageProvider.getInstance().getFilePath().equals(filePath)) {
            Log.w(TAG, "ImageProvider filePath ["
                    + ImageProvider.getInstance().getFilePath() + "]" + " is not equals to "
                    + "getAddRemImage filePath [" + filePath + "]!");
            return;
        }

        insertImgMap.clear();
        delImageList.clear();

        //当前paragraphs中的所有的Image
        ArrayList<String> paraImgsList = new ArrayList<String>();
        ParagraphsNode paragraphsNode = (ParagraphsNode) mEnoteLayout.getParagraphs();
        if (paragraphsNode == null) {
            Log.e(TAG, "[getAddRemImage] paragraphsNode is null!");
            return;
        }
        List<GraphicsNode> pNodelist = paragraphsNode.getChildren();
        for (GraphicsNode node : pNodelist) {
            ParagraphNode pNode = (ParagraphNode) node;
            if (pNode == null) {
                Log.e(TAG, "[getAddRemImage] node is null!");
                continue;
            }
            // Each image name used by any span in any paragraph is collected once.
            for (Editable editable : pNode.getEditable()) {
                SpanCollection.AbsImageSpan[] imageSpans = editable.getSpans(0, editable.length(),
                        SpanCollection.AbsImageSpan.class);
                for (SpanCollection.AbsImageSpan imageSpan : imageSpans) {
                    if (!paraImgsList.contains(imageSpan.getName()))
                        paraImgsList.add(imageSpan.getName());
                }
            }
        }

        //找出删除的image
        for (String zipImgName : ImageProvider.getInstance().getFileImgList()) {
            if (paraImgsList.contains(zipImgName))
                paraImgsList.remove(zipImgName);
            else
                delImageList.add(zipImgName);
        }

        //找到需要添加到zip中的图片
        for (String imgName : paraImgsList) {
            // New images come from the in-memory bitmap cache and are stored as PNG. A name with
            // no cached bitmap is logged and skipped, so that image is not written.
            Bitmap bitmap = ImageProvider.getInstance().getBitmapFromMemory(imgName);
            byte[] imgBytes = convertBitmapToBytes(bitmap);
            if (imgBytes == null) {
                Log.e(TAG, "The image need to save to the file cannot be found!");
                continue;
            }
            insertImgMap.put(imgName, imgBytes);
        }
    }

    private void writeConfig(EoxmlWriter writer) throws Exception {
        writer.write("edraft/config.xml", buildConfigXml());
    }

    private byte[] buildConfigXml() throws Exception {
        // Writes a ConfigProperties root in the edraft namespace with one CharacterCount child
        // holding the paragraphs' text length; endDocument closes the still-open root tag.
        XmlSerializer serializer = Xml.newSerializer();
        mBytesOutputStream.reset();
        serializer.setOutput(mBytesOutputStream, "utf-8");
        serializer.startDocument("utf-8", true);

        serializer.startTag("", "ConfigProperties");
        serializer.attribute("", "xmlns", XMLNS);

        serializer.startTag("", "CharacterCount");
        ParagraphsNode paragraphsNode = (ParagraphsNode) mEnoteLayout.getParagraphs();
        long wc = paragraphsNode.getTextLength();
        serializer.text(wc + "");
        serializer.endTag("", "CharacterCount");

        serializer.endDocument();

        return mBytesOutputStream.toByteArray();
    }

    private void close(EoxmlWriter stream) {
        // Close failures are swallowed so that the cleanup in onWrite can go on to the remaining
        // streams.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }
    }

    private void close(EoxmlReader stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] convertBitmapToBytes(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is passed, though PNG compression is lossless and ignores the value.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    protected static class Data {
        private final String savePath;
        private final String encryptPsw;
        private final Context context;
        /**
         * Fixed at construction: true only for a non-blank path naming no existing file, false for
         * null, blank or existing paths.
         */
        private boolean needCreateNew;

        public Data(Context context, String savePath, String encryptPsw) {
            this.savePath = savePath;
            this.encryptPsw = encryptPsw;
            this.context = context;
            if (savePath != null && !"".equals(savePath.trim()) && !new File(savePath).exists())
                needCreateNew = true; // 原文件不存在，需新建
        }
    }
}
