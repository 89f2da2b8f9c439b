/*
 * Default base for bridges between graphics nodes or style objects and document elements or
 * values. The four build methods throw NotImplementedException unless overridden, so a subclass
 * supplies only the conversions it uses. Two helpers keep bitmaps in the document's image list,
 * addressed by index.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.Bitmap;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.util.NotImplementedException;
import com.elnovex.util.ValueUtils;

import java.util.List;

/**
 * {@link AbstractBridge} 是通常 Bridge 的基类。
 */
public abstract class AbstractBridge implements Bridge {
    /**
     * Appends the bitmap's encoded bytes to the document's image list and returns the new index as
     * an IntValue.
     */
    protected Value addBitmap(Document doc, Bitmap bitmap) {
        int index = doc.addImage(ValueUtils.toValue(bitmap).getByteArray());
        return new IntValue(index);
    }

    @Override
    public Object buildAttribute(Value value) {
        throw new NotImplementedException();
    }

    @Override
    public Element buildElement(Document doc, GraphicsNode node) {
        throw new NotImplementedException();
    }

    @Override
    public GraphicsNode buildGraphicsNode(GraphicsNode node, Element element) {
        throw new NotImplementedException();
    }

    @Override
    public Value buildValue(Object value) {
        throw new NotImplementedException();
    }

    /**
     * Returns null, without throwing, when the stored index is negative or past the end of the
     * image list.
     */
    protected Bitmap loadBitmap(Element parent, Value value) {
        Bitmap bitmap = null;

        Document doc = parent.getDocument();
        List images = doc.getImages();
        int index = value.getInt();
        if(index >= 0 && index < images.size()) {
            Value data = new ByteArrayValue((byte[]) images.get(index));
            bitmap = ValueUtils.toBitmap(data);
        }
        return bitmap;
    }
}
