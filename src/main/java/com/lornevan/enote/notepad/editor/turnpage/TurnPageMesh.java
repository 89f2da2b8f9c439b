/*
 * Keeps a square grid of (mSplits + 1)² vertices in direct native-order buffers that OpenGL reads
 * as vertex, texture and colour arrays. setRect and setBitmap only store their input; reset or
 * curl must then run to place the vertices on the new rect. draw, called with a live GL context,
 * uploads a pending bitmap before drawing the grid as indexed triangles. All public methods are
 * synchronized, so one thread can update the shape while another draws.
 */
package com.lornevan.enote.notepad.editor.turnpage;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One page of the page turn, drawn with OpenGL ES 1.0 as a textured grid over the page rect.
 * <p>
 * Flat, the grid lies on the page rect. Curled, every grid point past the curl line (the line
 * through curlPos at right angles to curlDir) is wrapped onto a cylinder of the given radius that
 * lies on the page along that line; a point further along than half the cylinder's round lies
 * flat again on top, turned over. The back of the page is drawn paler, as paper seen from behind.
 */
public class TurnPageMesh {

    /** Bitmaps are drawn into a texture of power-of-two size. */
    private static final int MAX_TEXTURE_SIZE = 2048;

    private final int mSplits;
    private final int mVertexCount;

    private final FloatBuffer mVertices;
    private final FloatBuffer mTexCoords;
    private final FloatBuffer mColors;
    private final ShortBuffer mIndices;
    private final int mIndexCount;

    private final float[] mFlatX;
    private final float[] mFlatY;

    private final RectF mRect = new RectF();
    private final RectF mTextureRect = new RectF(0, 0, 1, 1);

    private Bitmap mBitmap;
    private boolean mBitmapChanged;
    private int[] mTextureIds;

    /**
     * @param maxCurlSplits grid cells along each side of the page; more gives a rounder curl
     */
    public TurnPageMesh(int maxCurlSplits) {
        // Fewer than one split is raised to one: a single cell with 4 vertices and 6 indices.
        mSplits = maxCurlSplits < 1 ? 1 : maxCurlSplits;
        int side = mSplits + 1;
        mVertexCount = side * side;
        mFlatX = new float[mVertexCount];
        mFlatY = new float[mVertexCount];
        mVertices = floatBuffer(mVertexCount * 3);
        mTexCoords = floatBuffer(mVertexCount * 2);
        mColors = floatBuffer(mVertexCount * 4);
        // Indices are shorts that GL reads as unsigned, so the vertex count must stay at or below
        // 65536, which allows at most 255 splits.
        mIndexCount = mSplits * mSplits * 6;
        ByteBuffer ib = ByteBuffer.allocateDirect(mIndexCount * 2);
        ib.order(ByteOrder.nativeOrder());
        mIndices = ib.asShortBuffer();
        for (int row = 0; row < mSplits; row++) {
            for (int col = 0; col < mSplits; col++) {
                // Vertices are stored row by row; with 2 splits (side 3) the first cell gives the
                // triangles 0,3,1 and 1,3,4.
                short a = (short) (row * side + col);
                short b = (short) (a + 1);
                short c = (short) (a + side);
                short d = (short) (c + 1);
                mIndices.put(a).put(c).put(b).put(b).put(c).put(d);
            }
        }
        // The relative puts left the position at the end, and GL reads from the current position,
        // so it goes back to 0.
        mIndices.position(0);
        // The rect is still empty here, so every vertex starts at the origin until setRect and
        // then reset or curl run.
        reset();
    }

    public synchronized void setRect(RectF rect) {
        mRect.set(rect);
    }

    /**
     * The page picture; it is loaded into the texture at the next draw.
     */
    public synchronized void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mBitmapChanged = true;
    }

    /**
     * Forgets the texture, e.g. after the GL surface was made anew; the bitmap is loaded again at
     * the next draw.
     */
    public synchronized void resetTexture() {
        // The old ids are dropped, not deleted, and loadTexture generates a new one at the next
        // draw.
        mTextureIds = null;
        mBitmapChanged = true;
    }

    /**
     * Lays the page flat on its rect.
     */
    public synchronized void reset() {
        fillFlat();
        for (int i = 0; i < mVertexCount; i++) {
            putVertex(i, mFlatX[i], mFlatY[i], 0, false);
        }
        rewind();
    }

    /**
     * Curls the page around the line through curlPos at right angles to curlDir (a unit vector
     * pointing to the part that turns).
     */
    public synchronized void curl(PointF curlPos, PointF curlDir, double radius) {
        fillFlat();
        for (int i = 0; i < mVertexCount; i++) {
            float x = mFlatX[i];
            float y = mFlatY[i];
            // Signed distance of the point from the curl line along curlDir; a point at zero or
            // less stays flat, as does the whole page when the radius is not positive.
            double dist = (x - curlPos.x) * curlDir.x + (y - curlPos.y) * curlDir.y;
            if (dist <= 0 || radius <= 0) {
                putVertex(i, x, y, 0, false);
                continue;
            }
            // The foot of the point on the curl line.
            double footX = x - curlDir.x * dist;
            double footY = y - curlDir.y * dist;
            // The angle is the arc the point has travelled around the cylinder: with radius 10,
            // dist 15.7 gives about π/2, so along is 10 and z is 10.
            double angle = dist / radius;
            double along;
            double z;
            boolean back;
            // back turns true once the surface passes vertical; at dist 31.4 (angle π) the point
            // sits right above the curl line at z 20.
            if (angle <= Math.PI) {
                along = radius * Math.sin(angle);
                z = radius * (1 - Math.cos(angle));
                back = angle > Math.PI / 2;
            } else {
                // Past the half round the page lies flat again, turned over, on top.
                along = -(dist - Math.PI * radius);
                z = 2 * radius;
                back = true;
            }
            putVertex(i, (float) (footX + curlDir.x * along), (float) (footY + curlDir.y * along),
                    (float) z, back);
        }
        rewind();
    }

    public synchronized void draw(GL10 gl) {
        // The upload happens only inside draw, where a GL context is at hand.
        if (mBitmapChanged) {
            loadTexture(gl);
        }
        boolean textured = mTextureIds != null;
        // Texture coordinates are bound only once a texture id exists; without one, the grid is
        // drawn with vertex colours alone.
        if (textured) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureIds[0]);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
        }
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertices);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        // With GL's default modulate mode the vertex colour scales the texture, so the 0.75 shade
        // scales the back's colours by 0.75.
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColors);
        gl.glEnable(GL10.GL_BLEND);
        // Blending follows source alpha, so the transparent parts of the bitmap let what lies
        // behind show through.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, mIndices);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        if (textured) {
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
    }

    private void loadTexture(GL10 gl) {
        // Cleared first, so a null or recycled bitmap is not tried again at every draw.
        mBitmapChanged = false;
        if (mTextureIds == null) {
            mTextureIds = new int[1];
            gl.glGenTextures(1, mTextureIds, 0);
        }
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        // Example: a 1200×1920 bitmap goes into a 2048×2048 texture, and the texture rect becomes
        // about 0.586 by 0.9375; a side over 2048 is scaled down to 2048.
        int w = nextPowerOfTwo(mBitmap.getWidth());
        int h = nextPowerOfTwo(mBitmap.getHeight());
        Bitmap texture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int bw = Math.min(mBitmap.getWidth(), w);
        int bh = Math.min(mBitmap.getHeight(), h);
        new android.graphics.Canvas(texture).drawBitmap(mBitmap, null, new Rect(0, 0, bw, bh), null);
        mTextureRect.set(0, 0, (float) bw / w, (float) bh / h);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureIds[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
        // The staging bitmap is recycled because texImage2D has already copied its pixels into GL.
        texture.recycle();
        // The texture coordinates depend on the share of the texture the bitmap fills.
        fillTexCoords();
    }

    private void fillFlat() {
        int side = mSplits + 1;
        for (int row = 0; row < side; row++) {
            for (int col = 0; col < side; col++) {
                int i = row * side + col;
                // Columns and rows are spread evenly over the rect: with 2 splits and a rect
                // 0..100 wide, x is 0, 50 and 100.
                mFlatX[i] = mRect.left + mRect.width() * col / mSplits;
                mFlatY[i] = mRect.top + (mRect.bottom - mRect.top) * row / mSplits;
            }
        }
        fillTexCoords();
    }

    private void fillTexCoords() {
        int side = mSplits + 1;
        for (int row = 0; row < side; row++) {
            for (int col = 0; col < side; col++) {
                int i = row * side + col;
                mTexCoords.put(i * 2, mTextureRect.left + mTextureRect.width() * col / mSplits);
                mTexCoords.put(i * 2 + 1, mTextureRect.top + mTextureRect.height() * row / mSplits);
            }
        }
    }

    private void putVertex(int i, float x, float y, float z, boolean back) {
        mVertices.put(i * 3, x);
        mVertices.put(i * 3 + 1, y);
        mVertices.put(i * 3 + 2, z);
        float shade = back ? 0.75f : 1.0f;
        mColors.put(i * 4, shade);
        mColors.put(i * 4 + 1, shade);
        mColors.put(i * 4 + 2, shade);
        mColors.put(i * 4 + 3, 1.0f);
    }

    private void rewind() {
        mVertices.position(0);
        mTexCoords.position(0);
        mColors.position(0);
    }

    private static int nextPowerOfTwo(int value) {
        int result = 1;
        // 1 gives 1, 600 gives 1024, anything above 2048 gives 2048, and zero or less gives 1.
        while (result < value && result < MAX_TEXTURE_SIZE) {
            result <<= 1;
        }
        return result;
    }

    private static FloatBuffer floatBuffer(int floats) {
        ByteBuffer bb = ByteBuffer.allocateDirect(floats * 4);
        bb.order(ByteOrder.nativeOrder());
        return bb.asFloatBuffer();
    }
}
