package com.lornevan.enote.notepad.editor.turnpage;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the turn-page meshes in a 2D orthographic space whose height spans -1 to 1 and width
 * follows the aspect ratio.
 */
public class TurnPageRenderer implements GLSurfaceView.Renderer {
    public static interface Observer {
        /** {@link GLSurfaceView.Renderer#onDrawFrame(GL10 gl)} was called. */
        public void onDrawFrame();
        /** {@link GLSurfaceView.Renderer#onSurfaceCreated(GL10 gl, EGLConfig config)} was called. */
        public void onSurfaceCreated();
        /** The page size has changed. */
        public void onPageSizeChanged(int pageWidth, int pageHeight);
    }

    /** Use perspective projection instead of the orthogonal one. Enables 3D view. */
    private static final boolean USE_PERSPECTIVE_PROJECTION = false;
    private Observer mObserver;
    private int mViewportWidth, mViewportHeight;

    private Vector<TurnPageMesh> mCurlMeshes;

    /** Rect for the whole page (L, T, R, B) where L < R, T > B */
    private RectF mPageRect;
    /** Four floats: left, top, right, bottom. Some of which usually are zero. */
    private RectF mMargins = new RectF();
    /** Rect for page viewport (L, T, R, B): -width/2 <= L < R <= width/2, -height/2 <= B < T <= height/2 */
    private RectF mViewRect = new RectF();

    public TurnPageRenderer(Observer observer) {
        mPageRect = new RectF();
        mObserver = observer;
        mCurlMeshes = new Vector<TurnPageMesh>();
    }

    /**
     * Removing first keeps each mesh listed once and moves it to the end, so it is drawn last, on
     * top.
     */
    public synchronized void addCurlMesh(final TurnPageMesh curlMesh) {
        removeCurlMesh(curlMesh);
        mCurlMeshes.add(curlMesh);
    }

    public RectF getPageRect() {
        return mPageRect;
    }

    /**
     * Synchronized with add and remove so the mesh list does not change while it is drawn.
     */
    public synchronized void onDrawFrame(final GL10 gl) {
        mObserver.onDrawFrame();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glLoadIdentity();

        for (int i = 0; i < mCurlMeshes.size(); i++) {
            mCurlMeshes.get(i).draw(gl);
        }
    }

    public void onSurfaceChanged(final GL10 gl, final int w, final int h) {
        gl.glViewport(0, 0, w, h);
        mViewportWidth = w;
        mViewportHeight = h;

        // For a 1280x800 surface the ratio is 1.6, so the view spans -1.6 to 1.6 wide and -1 to 1
        // high.
        float ratio = (float) w / h;

        // Setup our viewport rect. Viewport takes whole surface.
        mViewRect.top = 1.0f;
        mViewRect.bottom = -1.0f;
        mViewRect.left = -ratio;
        mViewRect.right = ratio;

        // Must run after the view rect is set, since the page rect and size are derived from it.
        updatePageRects();

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, mViewRect.left, mViewRect.right, mViewRect.bottom, mViewRect.top);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        // Setup background.
        final float bg = 0.0f;
        gl.glClearColor(bg, bg, bg, 1);
        // Enable Smooth Shading, default not really needed.
        gl.glShadeModel(GL10.GL_SMOOTH);
        // Nice perspective.
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        // Line anti-aliasing.
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
        // Polygon anti-aliasing.
        gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        // We don't need those now.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        // Polygon culling is not needed, and not working well with 3D view in portrait mode.
        gl.glDisable(GL10.GL_CULL_FACE);

        mObserver.onSurfaceCreated();
    }

    /**
     * Loops until no copy remains, so every duplicate entry is removed.
     */
    public synchronized void removeCurlMesh(final TurnPageMesh curlMesh) {
        while (mCurlMeshes.remove(curlMesh));
    }

    /**
     * Converts a pixel position into view coordinates, modifying the point in place.
     */
    public void translate(final PointF pt) {
        pt.x = mViewRect.left + mViewRect.width() * pt.x / mViewportWidth;
        pt.y = mViewRect.top - -mViewRect.height() * pt.y / mViewportHeight;
    }

    private void updatePageRects() {
        // Skipped before the first surface size is known, which avoids dividing by zero below.
        if (mViewRect.width() == 0 || mViewRect.height() == 0) {
            return;
        }

        mPageRect.set(mViewRect);
        // Margins are fractions of the view size; a left margin of 0.1 on a 3.2-wide view moves
        // the left edge by 0.32.
        mPageRect.left += mViewRect.width() * mMargins.left;
        mPageRect.right -= mViewRect.width() * mMargins.right;
        mPageRect.top += mViewRect.height() * mMargins.top;
        mPageRect.bottom -= mViewRect.height() * mMargins.bottom;

        // Maps page size back to pixels: a full-width page on a 1280-pixel viewport gives 1280.
        int pageWidth = (int) (mPageRect.width() * mViewportWidth / mViewRect.width());
        int pageHeight = (int) (mPageRect.height() * mViewportHeight / mViewRect.height());
        mObserver.onPageSizeChanged(pageWidth, pageHeight);
    }
}
