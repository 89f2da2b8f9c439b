/*
 * Stores an image node as bytes in the document's image list, with a matching entry in the image
 * type and file name lists, and puts the image index under attribute 544 of a tag 2192 element.
 * Reading uses that index to decode the bitmap and to pick the type and file name at the same
 * position. The three lists must therefore grow together, one entry each per image and in the same
 * order, which buildElement does.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.Bitmap;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.impl.ImageNodeImpl;
import com.elnovex.eink.util.IinkUtil;
import com.elnovex.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageNodeBridge extends AbstractBridge {
    private static String TAG= "ImageNodeBridge";
    /**
     * Static, so it applies to every ImageNodeBridge; when true, buildElement frees the node's
     * bitmap after storing it and clears the node's reference.
     */
    public static boolean isRecycleBitmap=false;//是否回收imagenode的bitmap
    @Override
    public Element buildElement(Document doc, GraphicsNode node) {
        Element elem = doc.createElement(getLocalName());

        ImageNodeImpl imagenodeimpl = (ImageNodeImpl)node;
        Value v = imagenodeimpl.mValue;
        int type=imagenodeimpl.getBitmapType();
        // Types 1 and 2 keep their file name; any other type is stored as 0 with no name
        if(type==IinkUtil.IMAGENODE_IINK_CHART || type==IinkUtil.IMAGENODE_IINK_MATH) {
            doc.addImageType(type);
            doc.addImageFilename(imagenodeimpl.getBitmapFileName());
        }else{
            doc.addImageType(IinkUtil.IMAGENODE_JPEG);
            doc.addImageFilename("");
        }
        ImageNode imageNode = ((ImageNode) node);

        Bitmap bitmap = imageNode.getBitmap();
        // The bitmap is encoded before any recycling, because a recycled bitmap can no longer be
        // read.
        Value value = addBitmap(doc, bitmap);
            elem.setAttribute(544, value);
        if(isRecycleBitmap){
            if(!bitmap.isRecycled()){
                bitmap.recycle();
            }
            // The node's bitmap is read again after the recycle call. If it is the same object it
            // is now recycled, so it is not recycled a second time; the node lets go of it either way.
            if(!imageNode.getBitmap().isRecycled()){
                imageNode.getBitmap().recycle();
            }
            imageNode.setBitmap(null);
        }
        return elem;
    }

    @Override
    public GraphicsNode buildGraphicsNode(GraphicsNode node, Element element) {
        Value v = element.getAttribute(544);
        ArrayList<Integer> type = element.getDocument().getImageType();
        ArrayList<String> filename = element.getDocument().getImageFilename();

        if (null != v) {
            Document doc = element.getDocument();
            List images = doc.getImages();
            final int index = v.getInt();
            // An index outside the image list leaves the node as passed in, which may be null.
            if(index >= 0 && index < images.size()) {
                v = new ByteArrayValue((byte[]) images.get(index));
                Bitmap bitmap = ValueUtils.toBitmap(v);
                if (node == null) {
                    node = GraphicsNodeFactory.newImageNode();
                }
                ImageNode imageNode = (ImageNode) node;
                imageNode.setBitmap(bitmap);
                ImageNodeImpl imageNodeImpl = (ImageNodeImpl) imageNode;
                // mValue holds the image bytes here, not the index read from the element.
                imageNodeImpl.mValue = v;
                // The size checks let the type and name lists be shorter than the image list; for
                // example, index 3 with two stored types leaves mtype unchanged.
                if(type.size() > index ) {
                    imageNodeImpl.mtype = type.get(index);
                }
                if(filename.size() > index) {
                    imageNodeImpl.mpathName = filename.get(index);
                }
            }
        }
        return node;
    }

    @Override
    public int getLocalName() {
        return 2192;
    }
}
