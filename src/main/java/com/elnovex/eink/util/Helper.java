/*
 * Static helpers for rectangle and point geometry, tolerant float and rectangle comparison, Java
 * object serialization, ink-tree byte conversion and classification of pen strokes. Several
 * methods write into shared static scratch objects (transformBuffer, mapBuffer, intersectRect,
 * angleResult), so a caller must copy or use a result before the next call to the same method.
 * Object serialization wraps the caller's stream and rethrows checked exceptions as
 * RuntimeException, while ink conversion goes through HandInkBuilder and its own read and write
 * streams. The stroke checks all read the flat x,y array returned by Strokes.getPoints, where even
 * indices are x and odd indices are y.
 */
package com.elnovex.eink.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.eink.builder.hand.HandInkBuilder;
import com.elnovex.eink.builder.impl.InkSerializeReadStream;
import com.elnovex.eink.builder.impl.InkSerializeWriteStream;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.epen.Strokes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Comparator;

public class Helper {
    /**
     * Starting capacity of the ByteArrayOutputStream in serialize(Serializable); the buffer grows
     * past it as needed.
     */
    private static final int INITIAL_BUFFER_SIZE = 512;

    /**
     * Scratch pair for transform, overwritten on every call.
     */
    private static float[] transformBuffer = new float[2];

    /**
     * Scratch rectangle for mostlyInArea, overwritten on every call.
     */
    private static RectF intersectRect = new RectF();

    /**
     * A stroke whose bounding box is narrower and shorter than this counts as a tap.
     */
    private static final float POINT_TOUCH_SIZE = 15;

    /**
     * Counted in floats, not points, so at least 5 x,y pairs are needed before a stroke is tested
     * as a symbol.
     */
    private static final int MIN_SYMBOL_POINTS = 10;

    /**
     * Largest allowed gap between the first and last y of a delete stroke.
     */
    private static final float DELETE_SYMBOL_TOLERANCE = 12f;

    /**
     * Orders by top, then bottom, then left, treating values within tolerance as equal. When all
     * three match, the truncated right difference decides, so rights closer than 1 give 0. Example
     * with tolerance 1: tops 10 and 10.5 tie, so bottoms 20 and 25 decide and the result is -1.
     */
    public static int compareTo(RectF r1, RectF r2, float tolerance) {
        if (smaller(r1.top, r2.top, tolerance))
            return -1;
        if (equals(r1.top, r2.top, tolerance)) {
            // bottom
            if (smaller(r1.bottom, r2.bottom, tolerance))
                return -1;
            if (equals(r1.bottom, r2.bottom, tolerance)) {
                if (smaller(r1.left, r2.left, tolerance))
                    return -1;
                if (equals(r1.left, r2.left, tolerance))
                    return (int) (r1.right - r2.right);
            }
        }
        return 1;
    }

    /**
     * Reads exactly one object. Closing the ObjectInputStream in the finally block also closes the
     * caller's stream, so the stream cannot be reused afterwards.
     */
    public static Object deserialize(InputStream inputStream) {
        if (inputStream == null) {
            throw new IllegalArgumentException(
                    "The InputStream must not be null");
        }
        ObjectInputStream in = null;
        try {
            // stream closed in the finally
            in = new ObjectInputStream(inputStream);
            return in.readObject();

        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            // A failure while closing is dropped so that it never replaces the returned object or
            // the exception already being thrown.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }
        }
    }


    /**
     * The comparison is strict, so a difference exactly equal to the tolerance is not equal, and a
     * tolerance of 0 never matches.
     */
    public static boolean equals(float a, float b, float tolerance) {
        return Math.abs(a - b) < tolerance;
    }

    /**
     * Shared result object: every call to getAngleSincos returns this same instance.
     */
    static final PointF angleResult = new PointF();
    /**
     * Returns the sine (x) and cosine (y) of the angle from OA to OB, found as the cross and dot
     * products divided by the product of the lengths. Example: O=(0,0), a=(1,0), b=(0,1) gives
     * cross 1, dot 0 and length product 1, so the result is (1,0).
     */
    public static PointF getAngleSincos(PointF O, PointF a, PointF b) {
        float Ox = O.x;
        float Oy = O.y;

        float ax = a.x;
        float ay = a.y;

        float bx = b.x;
        float by = b.y;

        float OAx = ax - Ox;
        float OAy = ay - Oy;

        float OBx = bx - Ox;
        float OBy = by - Oy;

        // One square root of the product of the squared lengths gives |OA|*|OB|. If a or b equals
        // O, this is 0 and both components become NaN.
        float l = (float) Math.sqrt( (OAx * OAx + OAy * OAy)
                * (OBx * OBx + OBy * OBy));
        angleResult.x = (OAx * OBy - OAy * OBx) / l;
        angleResult.y = (OAx * OBx + OAy * OBy) / l;
        return angleResult;
    }

   /**
    * Scratch pair for mapPoint, kept apart from transformBuffer.
    */
   static final float[] mapBuffer = new float[2];

    /**
     * Writes the mapped point into the caller's PointF so no new object is allocated.
     */
    public static void mapPoint(float x, float y, Matrix m , PointF repeatedPointF) {
        mapBuffer[0] = x;
        mapBuffer[1] = y;
        m.mapPoints(mapBuffer);
        repeatedPointF.set(mapBuffer[0], mapBuffer[1]);
    }

    /**
     * Closing the ObjectOutputStream flushes the written object and also closes the caller's
     * stream.
     */
    public static void serialize(Serializable obj, OutputStream outputStream) {
        if (outputStream == null) {
            throw new IllegalArgumentException(
                    "The OutputStream must not be null");
        }
        ObjectOutputStream out = null;
        try {
            // stream closed in the finally
            out = new ObjectOutputStream(outputStream);
            out.writeObject(obj);

        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }
        }
    }

    /**
     * The bytes are read only after the inner call has closed the stream, so the stream header and
     * the object data are complete.
     */
    public static byte[] serialize(Serializable obj) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(
                INITIAL_BUFFER_SIZE);
        serialize(obj, baos);
        return baos.toByteArray();
    }

    /**
     * Rejects null itself, because the stream overload would otherwise receive a stream that wraps
     * null.
     */
    public static Object deserialize(byte[] objectData) {
        if (objectData == null) {
            throw new IllegalArgumentException("The byte[] must not be null");
        }
        return deserialize(new ByteArrayInputStream(objectData));
    }




    /**
     * src is read completely before dest is written, so src and dest may be the same object.
     */
    public static void transform(Matrix matrix, PointF src, PointF dest) {
        transformBuffer[0] = src.x;
        transformBuffer[1] = src.y;
        matrix.mapPoints(transformBuffer);
        dest.x = transformBuffer[0];
        dest.y = transformBuffer[1];
    }

    /**
     * True only when more than half of rect's area lies inside sRect. Example: a 10x10 rect with a
     * 6x10 overlap gives 120 > 100, which is true; exactly half is false.
     */
    public static boolean mostlyInArea(RectF sRect,RectF rect){
        boolean res = intersectRect.setIntersect(sRect, rect);
        if (!res) {
            return false;
        }
        float intersectArea = intersectRect.width() * intersectRect.height();
        float rectArea = rect.width() * rect.height();
        boolean mostlyInRect = intersectArea * 2 > rectArea;
        return mostlyInRect;
    }

    /**
     * With a null matrix, dst ends up as a plain copy of src.
     */
    public static void mapRect(RectF src, Matrix matrix, RectF dst) {
        if (dst!=null) {
            dst.set(src);
        }
        if (matrix!=null) {
            matrix.mapRect(dst);
        }
    }

    /**
     * sort swaps the coordinates so that left <= right and top <= bottom, whichever corner was
     * passed first.
     */
    public static RectF getComputedRectangle(float x1, float y1, float x2, float y2) {
        RectF result = new RectF(x1, y1, x2, y2);
        result.sort();
        return result;
    }

    /**
     * Builds a square with one corner fixed at (x1,y1), extending toward (x2,y2), whose side is
     * the smaller of |x2-x1| and |y2-y1|. Each of the four branches handles one drag direction.
     * Example: (10,10) to (4,0) has dx 6 and dy 10, so the side is 6 and the result is
     * (4,4,10,10).
     */
    public static RectF getComputedSquare(float x1, float y1, float x2, float y2) {
        float width = 0f;
        float height = 0f;
        float left = 0f;
        float top = 0f;

        if ((x1 > x2) && (y1 > y2)) {
            if (x1 - x2 < y1 - y2) {
                width = x1 - x2;
                height = x1 - x2;
                left = x2;
                top = y2 + y1 - y2 - x1 + x2;
            } else {
                width = y1 - y2;
                height = y1 - y2;
                top = y2;
                left = x2 + x1 - x2 - y1 + y2;
            }
        } else if ((x1 > x2) && (y1 <= y2)) {
            if ((x1 - x2) < (y2 - y1)) {
                width = x1 - x2;
                height = x1 - x2;
                left = x2;
                top = y1;
            } else {
                width = y2 - y1;
                height = y2 - y1;
                left = x2 + x1 - x2 - y2 + y1;
                top = y1;
            }
        } else if ((x1 <= x2) && (y1 > y2)) {
            if ((x2 - x1) < (y1 - y2)) {
                width = x2 - x1;
                height = x2 - x1;

                left = x1;
                top = y1 + x1 - x2;
            } else {
                width = y1 - y2;
                height = y1 - y2;

                left = x1;
                top = y2;
            }
        } else {
            if ((x2 - x1) < (y2 - y1)) {
                width = x2 - x1;
                height = x2 - x1;

                left = x1;
                top = y1;
            } else {
                width = y2 - y1;
                height = y2 - y1;

                left = x1;
                top = y1;
            }
        }
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * Adapts compareTo to a Comparator, for example to sort rectangles row by row.
     */
    public static Comparator<RectF> getRectComparator(final float tolerance) {
        return new Comparator<RectF>() {

            @Override
            public int compare(RectF r1, RectF r2) {
                return compareTo(r1, r2, tolerance);
            }
        };
    }

    /**
     * Returns null when HandInkBuilder fails with an IOException, so callers must handle null. The
     * bytes are taken before the stream is closed, and close errors are only printed.
     */
    public static byte[] getGraphicsNodeBytes(RootGraphicsNode node)
    {
        InkSerializeWriteStream handInkOutputStream = null;
        try
        {
            HandInkBuilder inkbuilder = new HandInkBuilder();
            handInkOutputStream = new InkSerializeWriteStream();
            inkbuilder.serialize(node, handInkOutputStream);
            return handInkOutputStream.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if(handInkOutputStream != null)
            {
                try
                {
                    handInkOutputStream.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always returns a new editable root. If parsing throws, the stack trace is printed and the
     * root is returned with whatever was built before the failure, so an unreadable input gives a
     * root rather than an exception.
     */
    public static RootGraphicsNode loadToRootNode(byte[] inkSerializeData)
    {
        RootGraphicsNode rgn = GraphicsNodeFactory.newEditableRootGraphicsNode();
        InkSerializeReadStream handInkInputStream = null;
        try
        {
            HandInkBuilder handInkBuilder = new HandInkBuilder();
            handInkInputStream = new InkSerializeReadStream(inkSerializeData);
            handInkBuilder.buildInkData(handInkInputStream, rgn);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(handInkInputStream != null)
            {
                try
                {
                    handInkInputStream.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return rgn;
    }

    /**
     * Strict: n1 must exceed n2 by more than the tolerance.
     */
    public static boolean larger(float n1, float n2, float tolerance) {
        return  (n1 - n2 > tolerance) ;
    }

    /**
     * Example with tolerance 1: smaller(3,5) is true because -2 < -1, but smaller(4.5,5) is false.
     */
    public static boolean smaller(float n1, float n2, float tolerance) {
        return  (n1 - n2 < -tolerance) ;
    }

    /**
     * All four edges must each differ by less than the tolerance.
     */
    public static boolean equals(RectF r1, RectF r2, float tolerance) {
        return  Math.abs(r1.left - r2.left) < tolerance &&
                Math.abs(r1.top - r2.top) < tolerance &&
                Math.abs(r1.right - r2.right) < tolerance &&
                Math.abs(r1.bottom - r2.bottom)< tolerance;
    }

    /**
     * Grows a bounding box over every point of the stroke and reports a tap when the box stays
     * under POINT_TOUCH_SIZE in both directions.
     */
    public static boolean isPointTouch(Strokes strokes) {
        float[] ts = strokes.getPoints();
        if (ts==null || ts.length<1) {
            return false;
        }
        RectF rf = new RectF();
        // The box starts 1 unit wide and high at the first point, so a single point still has a
        // size.
        rf.set(ts[0], ts[1], ts[0]+1, ts[1]+1);
        // Steps over x,y pairs, taking x from k and y from k+1.
        for (int k=2;k<ts.length;k+=2){
            rf.union(ts[k], ts[k+1]);
        }
        return (rf.width()<POINT_TOUCH_SIZE && rf.height()<POINT_TOUCH_SIZE);
    }

    /**
     * Accepts a nearly flat stroke drawn right to left. The first and last y must lie within
     * DELETE_SYMBOL_TOLERANCE of each other, and every y must lie within 6 of their midpoint.
     * Example: ends at y 100 and 108 give a midpoint of 104, so a point at 111 is rejected (7 >
     * 6).
     */
    public static boolean isDeleteSymbol(Strokes strokes) {
        float[] ts = strokes.getPoints();
        int sz = ts.length;
        if (sz<MIN_SYMBOL_POINTS) {
            return false;
        }
        // Rejects strokes whose last x is greater than the first x, that is, strokes drawn left to
        // right.
        if (ts[0]<ts[sz-2])
            return false;



        // Despite their names, these are the first and last y values, not the extremes.
        float ymin = ts[1];
        float ymax = ts[sz-1];
        if (Math.abs(ymax-ymin)> DELETE_SYMBOL_TOLERANCE) {
            return false;
        }
        // 即要求所有点
        float mid = (ymin+ymax)/2;
        // ts.length/2 is the number of points, and each one's y sits at the odd index.
        for (int i=0;i<ts.length/2;i++) {
            float y= ts[i * 2+1];
            if (Math.abs(y-mid)>6) {
                return false;
            }
        }
        return true;
    }


    /**
     *
     * @param strokes
     * @return the mark point of inserting symbol, or null if the stroke is not an inserting symbol
     */
    public static PointF isInsertSymbol(Strokes strokes) {
        // Tracks the running x travel in dy, clamped to ±clip_max_dy in the direction of drawing
        // and rejected once it moves backwards by more than error_factor. It also records the
        // indices of the largest and smallest y and the sum of all y values. A caret shape is
        // recognized when both ends lie on the same side of the mean y and an extreme lies on the
        // other side.
        float[] ts = strokes.getPoints();
        int sz = ts.length;
        if (sz<MIN_SYMBOL_POINTS) {
            return null;
        }
        final float error_factor = 5;
        final float clip_max_dy = 10;
        final float clip_min_dy = -10;
        // Equal first and last x counts as right to left.
        boolean left2right = ts[0]-ts[sz-2]<0;
        float dy=0f;
        float sum = ts[1];
        // These hold array indices of y values, not the values themselves, so ts[index-1] is the
        // matching x.
        int ymin = 1; // bottom
        int ymax = 1;// top
        for (int i=2;i<sz;i+=2) {
            float diff = ts[i];
            dy += (diff-ts[i-2]);

            // Example for left to right: after x advances 30, dy is clamped to 10, and then a
            // backward move of 16 makes dy -6 < -5, so the stroke is rejected.
            if (left2right && dy<-error_factor) {

                return null;// invalid symbol
            }
            else if (!left2right && dy>error_factor) {
                return null; // invalid symbol
            }

            // The clamp stops a long forward run from absorbing later backtracking, so at most 15
            // units of reversal are tolerated after the clamp.
            if (left2right && dy>clip_max_dy) {

                dy=clip_max_dy;
            }
            else if (!left2right && dy<clip_min_dy) {
                dy=clip_min_dy;
            }

            if (ts[ymax]<ts[i+1]) {
                ymax=i+1;
            }
            if (ts[ymin]>ts[i+1]) {
                ymin=i+1;
            }
            sum+=ts[i+1];
        }
        // sz/2 points were summed, so 2*sum/sz is the mean y.
        float avr_y = (2*sum)/sz;
        if (ts[1]>avr_y) {// start from top
            if (ts[sz-1]>avr_y) {
                // Returns the x of the smallest-y point, with its y shifted by clip_max_dy (10).
                if (ts[ymin]<avr_y)
                return new PointF(ts[ymin-1], ts[ymin]-clip_max_dy);
            }
        }
        else if (ts[1]<avr_y) { // start from bottom
            if (ts[sz-1]<avr_y) {
                // In this branch the largest-y point itself is returned, without any offset.
                if (ts[ymax]>avr_y)
                return new PointF(ts[ymax-1], ts[ymax]);
            }
        }
        return null;
    }
}
