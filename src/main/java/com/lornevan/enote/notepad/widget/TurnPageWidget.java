/*
 * Shows a page as a GL mesh and turns it with a curl that follows a one-finger horizontal drag,
 * then animates to a finished or undone turn on release. onTouch picks a direction once the drag
 * is long and flat enough, loads the neighbouring page bitmap from the data source into a second
 * mesh, and feeds each pointer position through updateCurlPos and setCurlPos to bend mPageCurl. On
 * release it sets a target point and a start time; the renderer then calls onDrawFrame, which
 * moves a virtual pointer toward that target until the duration runs out, and finishAnimation
 * flattens the meshes and, when a listener is set, rebuilds one mesh from the current page. The
 * observer, the animation listener and the size observer are told of the stages along the way, and
 * the static WIDTH, HEIGHT and isPrepare fields are shared by every instance.
 */
package com.lornevan.enote.notepad.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.editor.turnpage.ITurnPageAnimationListener;
import com.lornevan.enote.notepad.editor.turnpage.ITurnPageDataSource;
import com.lornevan.enote.notepad.editor.turnpage.ITurnPageObserver;
import com.lornevan.enote.notepad.editor.turnpage.TurnPageMesh;
import com.lornevan.enote.notepad.editor.turnpage.TurnPageRenderer;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;

/**
 * Acts as its own touch listener and as the renderer's observer, so touch events and frame
 * callbacks both drive the same curl and animation fields.
 */
public class TurnPageWidget extends GLSurfaceView implements View.OnTouchListener, TurnPageRenderer.Observer {

    public static final String TAG = "TurnPageWidget";
    public static final int TURNPAGE_NONE = 0;
    public static final int TURNPAGE_TO_RIGHT = 1;
    public static final int TURNPAGE_TO_LEFT = 2;
    private static final int CURL_SPRITES = 10;
    private static final float MIN_X_OFFSET = 0.2f;
    private static final float Y_PERCENT = 0.5f;
    private static final long DEFAULT_WAITING_GIP = 150;
    private static final long DEFAULT_WAITING_TIME = 1000;
    private static final int UPDATE_DISPLAY = 1001;
    /**
     * Set only through setSize; because it is static, one call changes the value seen by every
     * instance.
     */
    public static int WIDTH;
    public static int HEIGHT;
    public static int WIDTH_OFFSET = 0;
    /**
     * onDrawFrame times every release animation with ANIM_DURING_MILLIS, whether the turn
     * completes or is undone.
     */
    public static int ANIM_DURING_MILLIS = 450;
    public static int CANCEL_DURING_MILLIS = 150;
    public static boolean isPrepare;
    private static final int ANIMATION_READY = 0;
    private static final int ANIMATION_START = 1;
    private static final int ANIMATION_END = 2;
    private static final int RADIU_SPRITES = 10;
    /**
     * 32 dp converted to pixels with the system display metrics when the class loads; at density 2
     * that is 64 px of horizontal travel before a drag counts as a turn.
     */
    private static final int DISTANCE_LIMIT = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 32, Resources.getSystem()
                    .getDisplayMetrics());
    private TurnPageRenderer mRenderer;
    /**
     * Direction of the drag in progress; mAnimationTargetEvent holds where the release animation
     * goes, and the two differ when a turn is undone.
     */
    private int mCurlState = TURNPAGE_NONE;
    /**
     * Drag start after mRenderer.translate, with x then moved to the page edge the turn starts
     * from; the curl direction is measured from it.
     */
    private PointF mDragStartPos = new PointF();
    private PointerPosition mPointerPos = new PointerPosition();
    private PointF mCurlPos = new PointF();
    private PointF mCurlDir = new PointF();
    private int mAnimateState = ANIMATION_READY;
    private PointF mAnimationSource = new PointF();
    private PointF mAnimationTarget = new PointF();
    private int mAnimationTargetEvent;
    private long mAnimationStartTime;
    private TurnPageMesh mPageRight;
    private TurnPageMesh mPageCurl;
    private ITurnPageDataSource mPageDataSource;
    private ITurnPageObserver mPageObserver;
    private ITurnPageAnimationListener mTurnPageAnimationListener;
    private SizeChangedObserver mSizeChangedObserver;
    private Context context;
    private int mTouchCount = 0;
    private boolean isToCancelTurnPage = false;
    /**
     * Raw touch coordinates of ACTION_DOWN, truncated to int; the direction thresholds compare
     * against it.
     */
    private Point mDragStartPoint = new Point();
    private boolean mCurlStart = false;
    /**
     * True from a finger ACTION_DOWN until release; moves and releases without it are ignored.
     */
    private boolean mIsActinDown = false;

    /**
     * Page number at which a left turn next shows the page-count prompt; raised by 20 each time
     * the prompt fires.
     */
    private int promptPageNumber = 200;
    /**
     * Elapsed-realtime of the last release that ended a started curl; used to ignore a quick right
     * drag on the last page.
     */
    private long mLastUPTime;
    private boolean mLastUPTimeFlag = false;
    private long startTime = 0;
    private long eclipseTime = 0;
    float mrate = 0.0f;
    private int state = 0;

    public TurnPageWidget(Context context) {
        super(context);
        init(context);
    }

    public TurnPageWidget(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TurnPageWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    @Override
    public void onPageSizeChanged(int width, int height) {
    }

    @Override
    public void onDrawFrame() {
        // During a monkey test run no curl frames are computed.
        if (ActivityManager.isUserAMonkey()) {
            return;
        }
        // Between gestures nothing moves, and the view is drawn only when something requests it.
        if (mAnimateState == ANIMATION_READY)
            return;
        long currentTime = System.currentTimeMillis();
        // Once the duration has passed, the animation is finished (finishAnimation) and one more
        // frame is requested.
        if (currentTime >= (mAnimationStartTime + ANIM_DURING_MILLIS)) {
            finishAnimation();
            requestRender();
            return;
        }
        // Each frame starts again from the release point and moves a fraction t of the way. t is
        // the square root of elapsed time over duration, so the motion slows near the end: at 112
        // ms of 450, t is 0.5 and the pointer is halfway.
        mPointerPos.mPos.set(mAnimationSource);
        float t = (float) Math.sqrt((currentTime - mAnimationStartTime)
                / (double) ANIM_DURING_MILLIS);
        mPointerPos.mPos.x += (mAnimationTarget.x - mAnimationSource.x) * t;
        mPointerPos.mPos.y += (mAnimationTarget.y - mAnimationSource.y) * t;
        // updateCurlPos ends in setCurlPos, which requests the next frame, so frames keep coming
        // until the duration runs out.
        updateCurlPos(mPointerPos);
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        // Reports any positive alpha as handled by the view itself; zero returns false.
        return alpha > 0.0f;
    }

    /**
     * After the default handling and a redraw, hands the new size to the registered
     * SizeChangedObserver, if any.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        requestRender();
        if (mSizeChangedObserver != null) {
            mSizeChangedObserver.onSizeChanged(w, h);
        }
    }

    /**
     * A new GL surface starts without the textures of the previous one, so both meshes reset their
     * texture state.
     */
    public void onSurfaceCreated() {
        mPageRight.resetTexture();
        mPageCurl.resetTexture();
    }

    public void setSizeChangedObserver(SizeChangedObserver observer) {
        mSizeChangedObserver = observer;
    }

    /**
     * When true, every release reverses the turn and shows a toast; see getCurlEndDirection.
     */
    public void setCancelTurnPage(boolean isToCancelTurnPage) {
        this.isToCancelTurnPage = isToCancelTurnPage;
    }

    private void init(Context context) {
        this.context = context;

        mRenderer = new TurnPageRenderer(this);
        setRenderer(mRenderer);
        // Frames are drawn only on requestRender, so every change to a mesh or to the animation
        // state must ask for one.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        setOnTouchListener(this);

        // mPageCurl is the mesh that bends and mPageRight lies flat beneath it; startCurl may swap
        // the two objects.
        mPageRight = new TurnPageMesh(CURL_SPRITES);
        mPageCurl = new TurnPageMesh(CURL_SPRITES);
    }

    private void setCurlPos(PointF curlPos, PointF curlDir, double radius) {

        RectF rect = mRenderer.getPageRect();
        // Within MIN_X_OFFSET of the right edge the curl mesh is flattened, and the given radius
        // is not used.
        if (curlPos.x >= rect.right - MIN_X_OFFSET) {
            mPageCurl.reset();
            requestRender();
            return;
        }
        if (curlPos.x < rect.left)
            curlPos.x = rect.left;

        // The curl line runs through curlPos at right angles to curlDir, and y is where it meets
        // the left edge. If that point lies above the top or below the bottom, the direction is
        // replaced so the line passes through that corner, which keeps the fold inside the page. A
        // purely horizontal direction gives a vertical line and skips this.
        if (curlDir.y != 0) {
            float r = curlPos.x - rect.left;
            float y = curlPos.y + (r * curlDir.x / curlDir.y);

            if (curlDir.y < 0 && y < rect.top) {
                curlDir.x = curlPos.y - rect.top;
                curlDir.y = rect.left - curlPos.x;
            } else if (curlDir.y > 0 && y > rect.bottom) {
                curlDir.x = rect.bottom - curlPos.y;
                curlDir.y = curlPos.x - rect.left;
            }
        }

        // The direction is scaled to unit length before curling; a zero vector flattens the mesh
        // instead.
        double distance = Math.sqrt(curlDir.x * curlDir.x + curlDir.y
                * curlDir.y);
        if (distance != 0) {
            curlDir.x /= distance;
            curlDir.y /= distance;
            mPageCurl.curl(curlPos, curlDir, radius);
        } else {
            mPageCurl.reset();
        }
        requestRender();
    }

    /**
     * Ends the running animation where it was going: the meshes reset, the state ready, the
     * listener told and the meshes rebuilt from the current page.
     */
    private void finishAnimation() {
        animationEnd();
        mAnimateState = ANIMATION_READY;
        // The rebuild from the current page happens only inside this branch, when a listener is
        // set.
        if (mTurnPageAnimationListener != null) {
            mTurnPageAnimationListener.onTurnPageAnimationEnd();
            updateBitmaps();
        }
    }

    private void animationEnd() {
        // Only the release target decides which mesh leaves the renderer: TURNPAGE_TO_RIGHT
        // removes mPageRight and TURNPAGE_TO_LEFT removes mPageCurl. With no curl state, neither
        // is removed.
        if (mCurlState == TURNPAGE_TO_LEFT
                && mAnimationTargetEvent == TURNPAGE_TO_RIGHT) {
            mRenderer.removeCurlMesh(mPageRight);
        }
        if (mCurlState == TURNPAGE_TO_RIGHT
                && mAnimationTargetEvent == TURNPAGE_TO_RIGHT) {
            mRenderer.removeCurlMesh(mPageRight);
        }
        if (mCurlState == TURNPAGE_TO_RIGHT
                && mAnimationTargetEvent == TURNPAGE_TO_LEFT) {
            mRenderer.removeCurlMesh(mPageCurl);
        }
        if (mCurlState == TURNPAGE_TO_LEFT
                && mAnimationTargetEvent == TURNPAGE_TO_LEFT) {
            mRenderer.removeCurlMesh(mPageCurl);
        }

        // Both meshes are then flattened to the current page rectangle, whether or not they are
        // still added.
        mPageRight.setRect(mRenderer.getPageRect());
        mPageRight.reset();

        mPageCurl.setRect(mRenderer.getPageRect());
        mPageCurl.reset();
    }

    private void startCurl(int page) {
        if (page == TURNPAGE_NONE) {
            return;
        }

        // Both meshes are taken off and added again below, so the renderer ends with both,
        // mPageRight added first.
        mRenderer.removeCurlMesh(mPageRight);
        mRenderer.removeCurlMesh(mPageCurl);

        mCurlState = page;

        // updateBitmaps has just put the current page on mPageCurl. For a right turn the meshes
        // swap, so the current page lies flat as mPageRight and the previous page goes on the
        // curling mesh; for a left turn the current page stays on the curling mesh and the next
        // page goes beneath it.
        switch (page) {
            case TURNPAGE_TO_RIGHT:
                TurnPageMesh tmp = mPageRight;
                mPageRight = mPageCurl;
                mPageCurl = tmp;
                mPageCurl.setBitmap(mPageDataSource.getPrevPage());
                break;
            case TURNPAGE_TO_LEFT:
                mPageRight.setBitmap(mPageDataSource.getNextPage());
                break;
        }

        mPageRight.setRect(mRenderer.getPageRect());
        mPageRight.reset();

        mPageCurl.setRect(mRenderer.getPageRect());
        mPageCurl.reset();

        mRenderer.addCurlMesh(mPageRight);
        mRenderer.addCurlMesh(mPageCurl);
    }

    public void updateBitmaps() {
        // Leaves a single flat mesh with the current page; when the data source has no current
        // page, both meshes stay removed.
        mRenderer.removeCurlMesh(mPageRight);
        mRenderer.removeCurlMesh(mPageCurl);

        Bitmap curpage = mPageDataSource.getCurrentPage();
        Log.e(TAG, "updateBitmaps curpage=" + curpage);
        if (curpage == null)
            return;

        mPageCurl.setBitmap(curpage);
        mPageCurl.setRect(mRenderer.getPageRect());
        mPageCurl.reset();

        mRenderer.addCurlMesh(mPageCurl);
    }

    private void updateCurlPos(PointerPosition pointerPos) {
        // The curl radius is a tenth of the page width, and midY is also the page width.
        double radius = mRenderer.getPageRect().width() / 10.f;
        float midY = mRenderer.getPageRect().width();
        float midLeft = mRenderer.getPageRect().left;
        float midRight = mRenderer.getPageRect().right;
        mCurlPos.set(pointerPos.mPos);
        if (mCurlState == TURNPAGE_TO_LEFT) {
            mCurlDir.x = mCurlPos.x - mDragStartPos.x;
            mCurlDir.y = mCurlPos.y - mDragStartPos.y;
            mCurlDir.y *= Y_PERCENT;

            float dist = (float) Math.sqrt(mCurlDir.x * mCurlDir.x + mCurlDir.y
                    * mCurlDir.y);

            // Near the end of the drag the curl radius shrinks with the remaining distance
            double insideRadius = radius * Math.PI;
            // With width 100 the radius is 10 and insideRadius is about 31.4, so past a drag of
            // about 168.6 both shrink: at 190 insideRadius is 10 and the radius about 3.2, and
            // they reach 0 at 200.
            if (dist > (midY * 2) - insideRadius) {
                insideRadius = Math.max(midY * 2 - dist, 0);
                radius = insideRadius / Math.PI;
            }

            // Beyond half a circumference, the fold point moves back along the drag by half the
            // excess: at dist 100 and insideRadius 31.4 it moves back about 34.3.
            if (dist >= insideRadius) {
                double translate = (dist - insideRadius) / 2;
                mCurlPos.x -= mCurlDir.x * translate / dist;
                mCurlPos.y -= mCurlDir.y * translate / dist;
            } else {
                double a = Math.sqrt(dist / insideRadius) * Math.PI;
                double translate = radius * Math.sin(a);
                mCurlPos.x += mCurlDir.x * translate / dist;
                mCurlPos.y += mCurlDir.y * translate / dist;
            }

            setCurlPos(mCurlPos, mCurlDir, radius);
        } else if (mCurlState == TURNPAGE_TO_RIGHT) {
            double a = Math.max(Math.min(mCurlPos.x - midLeft, radius), 0);
            mCurlPos.x -= Math.min(midRight - mCurlPos.x, a);
            mCurlDir.x = mCurlPos.x + mDragStartPos.x;
            mCurlDir.y = mCurlPos.y - mDragStartPos.y;
            mCurlDir.y *= Y_PERCENT;
            setCurlPos(mCurlPos, mCurlDir, a);
        }
    }

    /**
     * Clears only the gesture and animation flags; the meshes and the renderer are left as they
     * are.
     */
    private void reset() {
        mAnimateState = ANIMATION_READY;
        mCurlState = TURNPAGE_NONE;
        mCurlStart = false;
        mIsActinDown = false;
    }

    /**
     * Called on release, before the animation runs. It reports mCurlState when the animation
     * completes the drag's direction, and TURNPAGE_NONE for an undone turn.
     */
    private void pageEnd() {
        if (mPageObserver == null)
            return;
        if ((mAnimationTargetEvent == mCurlState) && mCurlState != TURNPAGE_NONE)
            mPageObserver.onEndTurnPage(mCurlState);
        else
            mPageObserver.onEndTurnPage(TURNPAGE_NONE);
    }

    /**
     * Returns the direction the release animation moves toward; the opposite of mCurlState means
     * the turn is undone.
     */
    private int getCurlEndDirection(float x) {
        // A left drag with no next page always springs back, with the toast shown only when
        // cancelling is also on.
        if (mCurlState == TURNPAGE_TO_LEFT && !mPageDataSource.hasNextPage()) {
            if (isToCancelTurnPage) {
                ENoteToast.show(context, R.string.recording_ban_turn_page);
            }
            return TURNPAGE_TO_RIGHT;
        }

        if (isToCancelTurnPage) {
            ENoteToast.show(context, R.string.recording_ban_turn_page);
            if (mCurlState == TURNPAGE_TO_LEFT)
                return TURNPAGE_TO_RIGHT;
            if (mCurlState == TURNPAGE_TO_RIGHT)
                return TURNPAGE_TO_LEFT;
        }

        // Otherwise the release must be more than 100 px past the touch-down point in the drag's
        // direction: from x 500, a left drag released at 380 (120 px) completes, while one
        // released at 420 springs back.
        if (mCurlState == TURNPAGE_TO_LEFT) {
            if (mDragStartPoint.x - x > 100)
                return TURNPAGE_TO_LEFT;
            else
                return TURNPAGE_TO_RIGHT;
        } else {
            if (mDragStartPoint.x - x < -100)
                return TURNPAGE_TO_RIGHT;
            else
                return TURNPAGE_TO_LEFT;
        }
    }

    private int getCurlDirection(float x, float y) {
        if (mPageDataSource == null) {
            return TURNPAGE_NONE;
        }

        int ret = TURNPAGE_NONE;
        float dx = x - mDragStartPoint.x;
        float dy = y - mDragStartPoint.y;

        // A drag counts only after more than DISTANCE_LIMIT pixels of horizontal travel, and only
        // when it is more horizontal than vertical; until then the gesture stays undecided and
        // later moves try again.
        if (Math.abs(dx) <= DISTANCE_LIMIT) {
            return ret;
        }

        if (Math.abs(dy) > Math.abs(dx)) {
            return ret;
        }

        // Moving right brings the previous page, moving left the next.
        if (dx > 0) {
            ret = TURNPAGE_TO_RIGHT;
        } else if (dx < 0) {
            ret = TURNPAGE_TO_LEFT;
        } else {
            return ret;
        }

        // With no previous page a right drag is refused and the observer is told it reached the
        // edge with -1; a missing next page is handled only at release.
        if (mPageDataSource.hasPrevPage() == false && ret == TURNPAGE_TO_RIGHT) {
            ret = TURNPAGE_NONE;
            if (mPageObserver != null) {
                mPageObserver.onArriveEdge(-1);
            }
        }

        return ret;
    }

    public void setDataSource(ITurnPageDataSource mPageDataSource) {
        this.mPageDataSource = mPageDataSource;
    }

    public void setObserver(ITurnPageObserver o) {
        mPageObserver = o;
    }

    public void setTurnPageAnimationListener(ITurnPageAnimationListener o) {
        mTurnPageAnimationListener = o;
    }

    /**
     * Writes the static size fields shared by every instance; the view itself is not resized.
     */
    public void setSize(int w, int h) {
        TurnPageWidget.WIDTH = w;
        TurnPageWidget.HEIGHT = h;
    }

    /**
     * Flattens the curl mesh, drops all gesture state and redraws; an animation in progress stops
     * without finishAnimation's callbacks.
     */
    public void release() {
        if (mPageCurl != null) {
            mPageCurl.reset();
        }
        reset();
        requestRender();
    }

    @Override
    public void setVisibility(int visibility) {
        // Every visibility change, including becoming visible, releases the widget.
        super.setVisibility(visibility);
        release();
    }

    public boolean isScrollFinished() {
        // True once no release animation is running.
        return (mAnimateState == ANIMATION_READY);
    }

    public boolean onTouch(View view, MotionEvent me) {
        // Tool type of the first pointer; only a finger can start a gesture.
        int toolType = me.getToolType(0);
        if (mPageDataSource == null) {
            return false;
        }
        // A second pointer cancels the gesture: the curl flattens, the observer hears a cancel if
        // a curl had started, and the event is not consumed.
        if (me.getPointerCount() > 1) {
            if (mPageCurl != null) {
                mPageCurl.reset();
            }
            if (mCurlStart && mPageObserver != null) {
                mPageObserver.onCancelTurnPage(TURNPAGE_NONE);
            }
            reset();
            return false;
        }
        mPointerPos.mPos.set(me.getX(), me.getY());

        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // An unfinished animation is completed at once, with its callbacks, before a new
                // gesture begins.
                if (mAnimateState != ANIMATION_READY) {
                    finishAnimation();
                }
                reset();
                isPrepare = false;
                if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
                    mTouchCount = 0;
                    mIsActinDown = true;
                    if (mAnimateState != ANIMATION_READY) {
                        animationEnd();
                        mAnimateState = ANIMATION_READY;
                    } else {
                        // Shows one flat mesh sized to the page before the drag decides anything.
                        mRenderer.removeCurlMesh(mPageRight);
                        mRenderer.removeCurlMesh(mPageCurl);
                        mPageCurl.setRect(mRenderer.getPageRect());
                        mPageCurl.reset();
                        mRenderer.addCurlMesh(mPageCurl);
                    }

                    requestRender();

                    mDragStartPoint.x = (int) me.getX();
                    mDragStartPoint.y = (int) me.getY();
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE:
                if (!mIsActinDown)
                    return false;
                // The direction is decided once per gesture; after mCurlStart, moves only update
                // the curl position.
                if (!mCurlStart) {
                    state = getCurlDirection(me.getX(), me.getY());

                    if (PageModel.curentPageInfo() != null) {
                        int page = PageModel.curentPageInfo().getPageNumber();
                        // On left turns the prompt fires at page promptPageNumber: starting from
                        // 200, it fires on page 200 and next on 220, while reaching page 250 first
                        // lifts the mark to 250, fires, and sets it to 270.
                        if (state == TURNPAGE_TO_LEFT) {
                            if (page > promptPageNumber) {
                                promptPageNumber = page;
                            }
                            if (page == promptPageNumber) {
                                promptPageNumber = promptPageNumber + 20;
                                //如果当前页码大于容错页码。
                                Toast.makeText(context, "内容过多，建议另建记事本！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    if (state == TURNPAGE_NONE)
                        return false;
                    // Time since the last release that ended a started curl; before any such
                    // release mLastUPTime is 0, so the delay is the whole elapsed-realtime.
                    long delayTime = (SystemClock.elapsedRealtime() - mLastUPTime);

                    int pageNumbertemp = 0;
                    if (PageModel.curentPageInfo() != null) {
                        pageNumbertemp = PageModel.curentPageInfo().getPageNumber();
                    }
                    int pagecounttemp = 0;
                    if (BookModel.current() != null) {
                        pagecounttemp = BookModel.current().getPageCount();
                    }

                    Log.e(TAG, "pageNumbertemp=" + pageNumbertemp + "pagecounttemp=" + pagecounttemp + "state=" + state + "delayTime=" + delayTime);
                    // A right drag within 1000 ms of that release is dropped when the current page
                    // number equals the book's page count.
                    if (delayTime < DEFAULT_WAITING_TIME && pageNumbertemp == pagecounttemp && 1 == state) {
                        //最后一页短时间内连续上翻。
                        return false;
                    }
                    mLastUPTimeFlag = true;
                    if (mPageObserver != null) {
                        mPageObserver.onPrepareTurnPage();
                    }
                    // Showing the widget (setVisibility) resets it; the gesture is still down.
                    mIsActinDown = true;
                    updateBitmaps();
                    // The drag start is translated like the pointer, then pinned to the edge the
                    // turn starts from: the right edge for a left turn, the left edge for a right
                    // turn.
                    mDragStartPos
                            .set(mDragStartPoint.x, mDragStartPoint.y);
                    mRenderer.translate(mDragStartPos);
                    if (state == TURNPAGE_TO_LEFT)
                        mDragStartPos.x = mRenderer.getPageRect().right;
                    else
                        mDragStartPos.x = mRenderer.getPageRect().left;
                    // startCurl needs the current page already on mPageCurl, which updateBitmaps
                    // has just put there.
                    startCurl(state);
                    startTime = System.currentTimeMillis();
                    mCurlStart = true;
                }
                if (mCurlState == TURNPAGE_NONE)
                    return true;
                mTouchCount++;
                
                // onStartTurnPage fires once, on the first move at least DEFAULT_WAITING_GIP ms
                // after the curl began; clearing startTime stops repeats.
                if (startTime != 0) {
                    eclipseTime = System.currentTimeMillis() - startTime;
                }

                if (startTime != 0 && eclipseTime >= DEFAULT_WAITING_GIP) {
                    startTime = 0;
                    if (mPageObserver != null) {
                        mPageObserver.onStartTurnPage(state);
                    }
                }

                // The pointer goes through the same renderer translate as the drag start before
                // the curl follows it.
                mRenderer.translate(mPointerPos.mPos);
                updateCurlPos(mPointerPos);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mTouchCount = 0;
                // Only a release that ended a started curl records the time used for the last-page
                // check.
                if (MotionEvent.ACTION_UP == me.getAction() && mLastUPTimeFlag) {
                    mLastUPTime = SystemClock.elapsedRealtime();
                    mLastUPTimeFlag = false;
                }
                isPrepare = false;
                if (!mIsActinDown)
                    return false;
                mIsActinDown = false;
                // A gesture that never picked a direction needs no animation.
                if (mCurlState == TURNPAGE_NONE)
                    return false;
                mRenderer.translate(mPointerPos.mPos);
                mAnimationSource.set(mPointerPos.mPos);
                mAnimationTargetEvent = getCurlEndDirection(me.getX());
                // The target keeps the drag start's y. Its x is the right edge to restore or
                // reveal a page, one page width left of the left edge to carry a left turn fully
                // off, or the left edge to undo a right turn; with left 0 and width 100, a
                // completed left turn aims at x -100.
                mAnimationTarget.set(mDragStartPos);
                if (mAnimationTargetEvent == TURNPAGE_TO_RIGHT) {
                    mAnimationTarget.x = mRenderer.getPageRect().right;
                } else if (mCurlState == TURNPAGE_TO_LEFT) {
                    mAnimationTarget.x = mRenderer.getPageRect().left
                            - mRenderer.getPageRect().width();
                } else {
                    mAnimationTarget.x = mRenderer.getPageRect().left;
                }

                mAnimateState = ANIMATION_START;
                mAnimationStartTime = System.currentTimeMillis();
                // A release within DEFAULT_WAITING_GIP ms of the curl start never fired
                // onStartTurnPage during moves, so it fires here.
                if (eclipseTime < DEFAULT_WAITING_GIP) {
                    if (mPageObserver != null) {
                        mPageObserver.onStartTurnPage(state);
                    }
                }
                if (mTurnPageAnimationListener != null)
                    mTurnPageAnimationListener.onTurnPageAnimationStart();

                // The first frame request starts onDrawFrame driving the animation, while pageEnd
                // reports the outcome right away rather than when the animation ends.
                requestRender();
                pageEnd();
                return true; 
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Lets callers end the gesture so that later moves and the release are ignored.
     */
    public void setActionDownDefault() {
        mIsActinDown = false;
    }

    /**
     * Size change observer
     */
    public static interface SizeChangedObserver {
        public void onSizeChanged(int w, int h);
    }

    /**
     * Holds the pointer position that both onTouch and onDrawFrame write before updateCurlPos
     * reads it.
     */
    private class PointerPosition {
        PointF mPos;
        float mPressure;

        public PointerPosition() {
            mPos = new PointF();
        }
    }
}
