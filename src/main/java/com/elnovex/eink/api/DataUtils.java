package com.elnovex.eink.api;

import android.graphics.Matrix;
import android.graphics.Path;

import com.elnovex.epen.Strokes;
import com.elnovex.widget.ExportData;

/**
 * Public facade over com.elnovex.utils.DataUtils plus helpers that transform exported data in
 * place.
 */
public class DataUtils {
    /**
     * The type for data object which are not known.
     */
    public static final int UNKNOWN = 0;
    /**
     * The type for data object which is strokes.
     */
    public static final int STROKES = 1;
    /**
     * The type for data object which is image.
     */
    public static final int IMAGE   = 2;
    /**
     * The type for data object which is textbox.
     */
    public static final int TEXT_BOX= 3;
    private DataUtils() {
    }
    public static int getDataType(Object obj) {
        return com.elnovex.utils.DataUtils.getDataType(obj);
    }
    public static Strokes getStrokes(Object obj) {
        return com.elnovex.utils.DataUtils.getStrokes(obj);
    }
    /**
     * Transform the strokes's bound and Path of Renderer
     */
    public static void transform(ExportData[] objects, Matrix mr){
        // A null array throws NullPointerException; an empty array does nothing.
        int length =  objects.length;
        for (int i = 0; i < length; i++) {
            Matrix objmr = objects[i].getTransform();
            // A non-null per-object matrix is changed in place by postConcat, so calling transform
            // twice compounds the change. For a stored translate of (5, 0) and mr scaling by 2,
            // the result maps x to 2x + 10.
            if (objmr != null && mr != null) {
                objmr.postConcat(mr);
            }else if(mr != null){
                objmr = mr;
            }
            // Objects with no stored matrix and a null mr are left untouched; otherwise data must
            // be Strokes and the renderer a Path, or a ClassCastException is thrown.
            if (objmr != null) {
                ((Strokes)objects[i].getData()).transform(objmr);
                ((Path)objects[i].getRenderer()).transform(objmr);
            }
        }
    }
    
    /**
     * scale the strokes's bound and Path of Renderer 
     * @param sx the x scale value 
     * @param sy the y scale value 
     */
    public static void scale(ExportData[] objects, float sx, float sy) {
        // Scaling is about the origin, so sx = 2 moves a point at x = 10 to x = 20.
        Matrix mr = new Matrix();
        mr.setScale(sx, sy);
        transform(objects, mr);
    }
    
    /**
     *  move the strokes's bound and Path of Renderer
     * @param tx the x translate value
     * @param ty the y translate value
     */
    public static void move(ExportData[] objects, float tx, float ty) {
        Matrix mr = new Matrix();
        mr.setTranslate(tx, ty);
        transform(objects, mr);
    }
}
