/*
 * Reads and writes an ink package made of named entries: a main document entry, numbered image
 * entries with a semicolon-separated config entry, per-image iink entries copied out to disk, and
 * a recovery text entry. Loading turns the main entry into a Document through the HandBuilder and
 * attaches image bytes plus their type and filename. It then builds a graphics tree from the
 * document's first element and adds it under the given composite node. Saving walks a composite's
 * children into a fresh Document, saves it to the main entry, then writes the images, their config
 * and the document text. The public mfilepath field is passed to IinkUtil.createIinkFile during
 * loading, so its value at that time decides where extracted iink files go.
 */
package com.elnovex.eink.builder.hand;

import com.elnovex.dom.Document;
import com.elnovex.eink.builder.ImageConfigInfo;
import com.elnovex.eink.builder.InkInputStream;
import com.elnovex.eink.builder.InkOutputStream;
import com.elnovex.eink.builder.bridge.AlignmentSpanBridge;
import com.elnovex.eink.builder.bridge.BridgeContext;
import com.elnovex.eink.builder.bridge.ForegroundColorBridge;
import com.elnovex.eink.builder.bridge.StrokesWidthBridge;
import com.elnovex.eink.builder.bridge.TextFontBridge;
import com.elnovex.eink.builder.bridge.TextSizeBridge;
import com.elnovex.eink.builder.bridge.TransformBridge;
import com.elnovex.eink.builder.dom.DocumentBuilder;
import com.elnovex.eink.builder.dom.HandBuilder;
import com.elnovex.eink.builder.impl.AbstractInkBuilder;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.ParagraphAlignmentSpan;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.eink.style.TextFont;
import com.elnovex.eink.style.TextSize;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.eink.util.IinkUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

public class HandInkBuilder extends AbstractInkBuilder {
    /**
     * One instance converts main-entry bytes to a Document when loading and a Document back to
     * bytes when saving.
     */
    private final HandBuilder handBuilder = new HandBuilder();

    public HandInkBuilder() {
        super(new BridgeContext());
    }

    /**
     * Adds nothing to dest when the main entry yields a null or empty document; image and iink
     * entries are read only after the document exists.
     */
    private void loadInkData(InkInputStream in,
            CompositeGraphicsNode dest) throws IOException, SAXException,
            DataFormatException {
        // load ink/main
        Document doc = null;
        InputStream ins = null;
        try {
            ins = in.getInputStream("ink/main");
            byte[] data = readFully(ins);
            
            if (ins != null) {
                // load ink document
                doc = handBuilder.load(data);
            }
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (doc == null || doc.size() == 0)
            return;

        // load ink/image
        Collection<String> entrys = in.getItemList();
        if (entrys != null && entrys.size() > 0) {
            List<ImageConfigInfo> images = new ArrayList<ImageConfigInfo>();
            // Despite its name, config.xml is not parsed as XML but as records each ending in a
            // semicolon: text before the first comma is the id, text between the first and last
            // comma is the type, and the rest is the filename. For example, "3,1,a;" gives id 3,
            // type 1 and filename "a". Text after the last semicolon is ignored, a record at
            // position 0 with no text ends parsing, and a record without commas or with
            // non-numeric fields throws.
            if (entrys.contains("ink/image/config.xml")) {
                InputStream i = in.getInputStream("ink/image/config.xml");
                byte[] data = readFully(i);
                String treams = new String(data);
                int len = treams.indexOf(";");
                int imageid;
                int imagetype;
                String filename;
                while (len > 0) {
                    String image = treams.substring(0, len);
                    int index = image.indexOf(",");
                    int last = image.lastIndexOf(",");
                    imageid = Integer.parseInt(image.substring(0, index));
                    String mid = image.substring(index + 1, last);
                    imagetype = Integer.parseInt(mid);
                    filename = image.substring(last + 1);
                    images.add(new ImageConfigInfo(imageid, imagetype, filename));
                    treams = treams.substring(len + 1);
                    len = treams.indexOf(";");
                }
            }

            // Each configured filename whose "iink/main/<name>.iink" entry exists in the package
            // is copied to disk by extractFile.
            for (ImageConfigInfo imageConfigInfo : images) {
                String inkMainItem = "iink/main/" + imageConfigInfo.getFilename()
                        + ".iink";
                if (entrys.contains(inkMainItem)) {
                    extractFile(in, imageConfigInfo.getFilename());
                }
            }

            // Image entries are looked up by consecutive numbers from 0, and the loop stops at the
            // first missing number, so any image after a gap is not read.
            int imageIndex = 0;

            String item = "ink/image/" + String.valueOf(imageIndex);
            while (entrys.contains(item)) {
                InputStream ins1 = in.getInputStream(item);
                if (ins1 != null) {
                    byte[] data = readFully(ins1);
                    doc.addImage(data);
                    // Records are paired with images by their position in the config file, not by
                    // their id field. Image i gets a type and filename only while an i-th record
                    // exists, so with 3 images and 2 records the third image is added without
                    // either.
                    if (imageIndex + 1 <= images.size()) {
                        // image content type
                        doc.addImageType(images.get(imageIndex).getType());
                        // image filename
                        doc.addImageFilename(images.get(imageIndex).getFilename());
                    }
                }
                item = "ink/image/" + String.valueOf(++imageIndex);
            }
        }

        // Only the document's first element is turned into a graphics node.
        GraphicsNode node = buildTree(doc.get(0));

        if (node != null) {
            List<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
            nodes.add(node);
            GraphicsNodeFactory.addChildren(dest, nodes);
        }
    }

    /**
     * Writes the document text to recovery/recovery.txt through an OutputStreamWriter, which uses
     * the platform default charset; empty text writes no entry.
     */
    private void writeRecoveryText(InkOutputStream out, Document doc)
            throws IOException {

        String entry = "recovery/recovery.txt";
        StringBuilder text = doc.getText();
        if (text.length() == 0) {
            return;
        }
        char[] str = new char[text.length()];
        text.getChars(0, text.length(), str, 0);
        OutputStreamWriter recovery = new OutputStreamWriter(out
                .getOutputStream(entry));
        recovery.write(str);
        recovery.close();
    }

    /**
     * Use this factory rather than the bare constructor to get a builder with bridges registered
     * for transform, stroke width, foreground color, text size, font and paragraph alignment.
     */
    public static HandInkBuilder create() {
        HandInkBuilder hip = new HandInkBuilder();

        hip.registerBridge(Transform.class, new TransformBridge());
        hip.registerBridge(StrokeWidth.class, new StrokesWidthBridge());
        hip.registerBridge(ForegroundColor.class, new ForegroundColorBridge());
        hip.registerBridge(Transform.class, new TransformBridge());
        hip.registerBridge(TextSize.class, new TextSizeBridge());
        hip.registerBridge(TextFont.class, new TextFontBridge());
        hip.registerBridge(ParagraphAlignmentSpan.class,
                new AlignmentSpanBridge());

        return hip;
    }

    /**
     * Loads into a temporary canvas node and returns that node's direct children in a new
     * sequence, so callers get the top-level nodes without the wrapper.
     */
    @Override
    public NodeSequence buildFragment(InkInputStream inkInputStream)
            throws IOException, SAXException, DataFormatException {
        CompositeGraphicsNode compositeNode = GraphicsNodeFactory
                .newCanvasGraphicsNode();
        loadInkData(inkInputStream, compositeNode);
        ListIterator<GraphicsNode> it = compositeNode.listIterator();
        List<GraphicsNode> sub = new ArrayList<GraphicsNode>();
        while (it.hasNext()) {
            GraphicsNode child = it.next();
            sub.add(child);
        }
        return new ArrayNodeSequence(sub);
    }

    @Override
    public void buildInkData(InkInputStream inkInputStream,
            RootGraphicsNode rootNode) throws IOException, SAXException,
            DataFormatException {
        loadInkData(inkInputStream, rootNode);
    }

    /**
     * Copies a node by round-tripping it: the node is wrapped in a canvas, appended into a new
     * Document, and rebuilt from the document's first element. A null input returns null.
     */
    public GraphicsNode deepClone(GraphicsNode node) throws IOException {
        if (node == null) {
            return null;
        }
        CompositeGraphicsNode composite = GraphicsNodeFactory
                .newCanvasGraphicsNode();
        GraphicsNodeFactory.addChildren(composite, ArraysUtil.toList(node));
        Document doc = DocumentBuilder.newDocument();

        ListIterator<GraphicsNode> it = composite.listIterator();
        while (it.hasNext()) {
            appendNode(doc, doc, it.next());
        }

        return buildTree(doc.get(0));
    }

    /**
     * Base directory handed to IinkUtil.createIinkFile when extracting iink entries.
     */
    public String mfilepath;

    public void extractFile(InkInputStream inkInputStream, String id) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        InputStream entry = null;
        // Ids containing path parts are rejected here; a null id skips this check.
        if (id != null && !isSingleFileName(id)) {
            return;
        }
        String create = IinkUtil.createIinkFile(mfilepath, id);
        if (create == null) {
            return;
        }
        File file = new File(create);

        try {
            // make parent directory
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // The parent directories are created first, but an existing file is left as it is, so
            // an earlier extraction is never overwritten.
            if (file.exists()) {
                return;
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            entry = inkInputStream
                    .getInputStream("iink/main/" + id + ".iink");
            bis = new BufferedInputStream(entry);
            int count;
            // a zero-length buffer would never reach end of stream
            byte data[] = new byte[Math.max(bis.available(), 1)];
            // available() only estimates what remains, so the loop still reads until end of stream
            // whatever the buffer size.
            while ((count = bis.read(data)) != -1) {
                bos.write(data, 0, count);
            }
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (entry != null)
                    entry.close();

                if (bis != null)
                    bis.close();

                if (bos != null)
                    bos.close();

                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rejects names containing either slash and any name that File.getName would shorten. For
     * example, "a.b" passes but "dir/x" and "..\\x" do not.
     */
    private static boolean isSingleFileName(String name) {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.equals(new File(name).getName());
    }

    /**
     * Copies the stream to the end in 4 KB chunks; closing the stream is left to the caller.
     */
    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int count;
        while ((count = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        return buffer.toByteArray();
    }

    @Override
    public void serialize(RootGraphicsNode root, InkOutputStream inkOutputStream)
            throws IOException {
        writeNodes(root, inkOutputStream);
    }

    @Override
    public void serialize(NodeSequence ns, InkOutputStream inkOutputStream)
            throws IOException {
        // A null or empty sequence writes nothing at all, not even the main entry.
        if (ns == null || ns.length() == 0)
            return;

        CanvasGraphicsNode composite = GraphicsNodeFactory
                .newCanvasGraphicsNode();
        GraphicsNodeFactory.addChildren(composite, ArraysUtil.toList(ns));

        writeNodes(composite, inkOutputStream);
    }

    /**
     * Entries are written in a fixed order: the main entry, then the images, then the recovery
     * text. The images and text come from whatever appendNode stored in the Document.
     */
    private void writeNodes(CompositeGraphicsNode composite,
            InkOutputStream inkOutputStream) throws IOException {
        // build ink document
        Document doc = DocumentBuilder.newDocument();

        ListIterator<GraphicsNode> it = composite.listIterator();
        while (it.hasNext()) {
            appendNode(doc, doc, it.next());
        }

        // convert document
        byte data[] = handBuilder.save(doc);

        // When save returns null, only the main entry is skipped; images and recovery text are
        // still written.
        if (data != null) {
            // write hand ink data to ink/main
            OutputStream out = inkOutputStream.getOutputStream("ink/main");
            out.write(data);
            out.close();
        }

        // write ink/image
        writeImages(inkOutputStream, doc);
        // write recovery/recovery.txt
        writeRecoveryText(inkOutputStream, doc);
    }

    private void writeImages(InkOutputStream out, Document doc)
            throws IOException {
        List<byte[]> images = doc.getImages();
        List<Integer> imagesType = doc.getImageType();
        List<String> imagesFilename = doc.getImageFilename();

        if (images.size() == 0) {
            return;
        }

        // Image i goes to "ink/image/i" and adds the record "i,type,filename;", which is the
        // format loadInkData parses, with the index used as the id. The type and filename lists
        // must be at least as long as the image list, or get throws.
        int num = images.size();
        OutputStream outs = out.getOutputStream("ink/image/config.xml");
        String info = "";
        for (int i = 0; i < num; ++i) {
            OutputStream outputStream = out.getOutputStream("ink/image/"
                    + Integer.toString(i));
            outputStream.write(images.get(i));
            outputStream.close();
            info += Integer.toString(i) + ",";
            info += Integer.toString(imagesType.get(i)) + ",";
            info += imagesFilename.get(i) + ";";
        }
        // getBytes() encodes the records with the platform default charset.
        outs.write(info.getBytes());
        outs.close();
    }
}
