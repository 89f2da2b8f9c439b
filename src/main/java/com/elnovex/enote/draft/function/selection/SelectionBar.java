/*
 * Shows a floating window over an editor for the current selection and keeps it near that
 * selection. The constructor builds the window once, then refresh stores a clone of the selection,
 * picks text or stroke mode, computes a position in content coordinates and chooses which of two
 * panels, style or candidate, is visible. show adds the window at that position, adjusted by the
 * editor's scroll. After a scroll, updatePosition sets a new target, and a ScrollTimer moves the
 * window there in steps that a ScrollHandler applies to the shared layout params. updatePosition
 * and dismiss only log unless show has run first.
 */
package com.elnovex.enote.draft.function.selection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteSelection;
import com.elnovex.enote.draft.function.selection.candidate.SelectionCandidateView;
import com.elnovex.enote.draft.function.selection.style.SelectionStyleView;

import java.util.Timer;
import java.util.TimerTask;

public class SelectionBar implements OnClickListener {
    private static final String TAG = "SelectionBar";

    /**
     * Fallback window position, x then y, used by initXY when the selection has no usable points.
     */
    private static final int[] DEFAULT_LOCATION = { 50, 100 };

    private EnoteEditor mEditor;
    private Context mContext;

    // 0: text selection, 1: stroke selection
    private int mMode;
    private EnoteSelection mSelection;
    private View mView;
    private boolean mShowing;

    private WindowManager mWindowManager;
    private LayoutParams mLayoutParams;
    /**
     * Position chosen by initXY in content coordinates: y includes the action bar height and the
     * editor's scroll at that time. show and updatePosition subtract the current scroll to get a
     * window y.
     */
    private int mInitialScrollX;
    private int mInitialScrollY;
    private ScrollTimer mScrollTimer;
    /**
     * Window coordinates the ScrollTimer moves toward. updatePosition writes them and the timer
     * thread reads them on every tick.
     */
    private int mDestinateScrollX;
    private int mDestinateScrollY;

    private SelectionStyleView mStyleView;
    private SelectionCandidateView mCandidateView;
    private Button mToStyleButton;
    private Button mToCandidateButton;

    /**
     * Static, so the value last read in initView is shared by every bar. It is added to editor
     * coordinates and is the lowest window y that updatePosition allows.
     */
    private static int mActionBarHeight;

    private static enum VIEW_TYPE {
        STYLE, CANDIDATE
    };

    /**
     * Static, so the panel last chosen with a button is restored for later selections and later
     * bars, as long as candidates are available.
     */
    private static VIEW_TYPE mDefaultViewType = VIEW_TYPE.STYLE; // 默认加载样式框

    /**
     * Null until the first panel switch, which lets the switch methods skip their animations on
     * first display.
     */
    private VIEW_TYPE showingViewType = null;

    /**
     * initView must run before refresh, because refresh uses the inflated panels and the layout
     * params.
     */
    public SelectionBar(EnoteEditor editor, EnoteSelection selection) {
        mEditor = editor;
        mContext = editor.getContext();
        initView();
        refresh(selection);
    }

    /**
     * Static setup for both panels. clearData releases the recognizer that initRecognizer
     * prepared.
     */
    public static void prepareData(Context context) {
        SelectionStyleView.prepareData(context);
        SelectionCandidateView.initRecognizer(context);
    }

    public static void clearData() {
        SelectionCandidateView.disposeRecognizer();
    }

    /**
     * A null editor, or a selection missing either end position, leaves the bar unchanged, and so
     * does a selection with the same start and end as the stored clone. Otherwise order matters:
     * initMode sets the window width that initXY uses for centring and clamping. The candidate
     * view is also refreshed before refreshShowingView asks whether it has candidates.
     */
    public void refresh(EnoteSelection selection) {
        if (mEditor == null) {
            Log.e(TAG, "[initData] editor is null!");
            return;
        }
        if (selection == null || selection.getStartPosition() == null
                || selection.getEndPosition() == null) {
            Log.e(TAG, "[initData] selection is null!");
            return;
        }
        if (mSelection != null
                && selection.getStartPosition().equals(
                        mSelection.getStartPosition())
                && selection.getEndPosition().equals(
                        mSelection.getEndPosition())) {
            return;
        }
        mSelection = selection.clone();
        initMode();
        initXY();
        mStyleView.refreshView(mEditor, mSelection);
        if (mMode == 0) {
            mCandidateView.refreshView(mEditor, mSelection);
        }
        else {
            // Stroke selections get no candidate refresh, so the candidate panel's earlier content
            // is cleared instead.
            mCandidateView.clearRes();
        }
        refreshShowingView();
    }

    /**
     * A bar that is showing but was hidden by hide is only made visible again; its window position
     * is not touched.
     */
    public void show() {
        Log.d(TAG, "[show]");
        if (mShowing) {
            if (mView.getVisibility() == View.GONE) {
                mView.setVisibility(View.VISIBLE);
            }
            else {
                Log.e(TAG, "[show] I'm already showing. Get out of here!");
            }
            return;
        }
        mLayoutParams.x = mInitialScrollX;
        // Turns the content y from initXY into a window y using the current scroll; unlike
        // updatePosition, no clamping is applied.
        mLayoutParams.y = mInitialScrollY - mEditor.getScrollY();
        mView.setVisibility(View.VISIBLE);
        mWindowManager.addView(mView, mLayoutParams);
        mShowing = true;
    }

    /**
     * Example with action bar 48, editor height 800 and initial y 300: scrollY 100 gives y 200,
     * which is kept. scrollY 290 gives 10, which is raised to 48. An active timer simply follows
     * the new target on its next tick.
     */
    public void updatePosition() {
        if (!mShowing) {
            Log.e(TAG, "[updatePosition] I'm not showing!");
            return;
        }
        int x, y;
        x = mInitialScrollX;
        y = mInitialScrollY - mEditor.getScrollY();
        if (y < mActionBarHeight) {
            y = mActionBarHeight; // 最小不超过actionbar高度
        }
        else if (y > mEditor.getHeight() + mActionBarHeight - 50) {
            y = mEditor.getHeight() + mActionBarHeight - 50; // 保证选择框保持纵表盒可见，不向下滑动超过纵表盒
        }
        mDestinateScrollX = x;
        mDestinateScrollY = y;
        // A canceled java.util.Timer cannot schedule again, so a finished timer is replaced rather
        // than restarted.
        if (mScrollTimer == null || mScrollTimer.isCanceled()) {
            mScrollTimer = new ScrollTimer();
            mScrollTimer.start();
        }
    }

    public void hide() {
        // The window stays attached and mShowing stays true, so show only restores visibility.
        mView.setVisibility(View.GONE);
    }

    public void dismiss() {
        if (!mShowing) {
            Log.e(TAG, "[dismiss] I'm not showing, why you invoke me?");
            return;
        }
        // Cancelling the timer after removal stops further moves from being computed for the
        // detached view.
        mWindowManager.removeView(mView);
        mShowing = false;
        if (mScrollTimer != null) {
            mScrollTimer.cancel();
            mScrollTimer.purge();
            mScrollTimer = null;
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * The clicked button switches the panel and also records it as the static default that
     * refreshShowingView restores later.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.selectionbar_style_bt:
            toStyleView();
            mDefaultViewType = VIEW_TYPE.STYLE;
            break;
        case R.id.selectionbar_candidate_bt:
            toCandidateView();
            mDefaultViewType = VIEW_TYPE.CANDIDATE;
            break;
        default:
            break;
        }
    }

    /**
     * Inflates the bar and its panels once per instance and reads the action bar height into the
     * shared static field.
     */
    private void initView() {
        if (mContext == null) {
            Log.e(TAG, "[initView] editor is null!");
            return;
        }
        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        mActionBarHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.actionbar_height);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mView = inflater.inflate(R.layout.selection_bar, null);
        mStyleView = (SelectionStyleView) mView
                .findViewById(R.id.selectionbar_style_view);
        mCandidateView = (SelectionCandidateView) mView
                .findViewById(R.id.selectionbar_candidate_view);
        mToStyleButton = (Button) mView.findViewById(R.id.selectionbar_style_bt);
        mToCandidateButton = (Button) mView
                .findViewById(R.id.selectionbar_candidate_bt);
        mToCandidateButton.setOnClickListener(this);
        mToStyleButton.setOnClickListener(this);

        // Reuses the inflated root's params only if they are already window params; otherwise new
        // ones are created. The view is inflated without a parent.
        if (mView.getLayoutParams() instanceof WindowManager.LayoutParams) {
            mLayoutParams = (WindowManager.LayoutParams) mView
                    .getLayoutParams();
        }
        else {
            mLayoutParams = new WindowManager.LayoutParams();
        }
        // WRAP_CONTENT is only a starting value: initMode replaces it with a fixed width per mode,
        // which the arithmetic in initXY needs.
        mLayoutParams.width = LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = mContext.getResources().getDimensionPixelSize(
                R.dimen.selectionbar_height);
        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The window takes no key focus and lets touches outside it reach the editor below, while
        // still being told about those outside touches.
        mLayoutParams.flags = LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.format = PixelFormat.TRANSPARENT;
        mLayoutParams.windowAnimations = R.style.Animation_FadeInOut;
        mLayoutParams.packageName = mContext.getPackageName();

        mView.setLayoutParams(mLayoutParams);
    }

    /**
     * Tries above the selection start first, then below its end, then the editor centre. Example
     * with scrollY 0, action bar 48 and bar height 60: a start top y of 100 gives 100 - 60 + 48 =
     * 88, which is at least 48, so the bar sits above. A start top y of 40 gives 28, so the spot
     * below the end is tried next.
     */
    private void initXY() {
        if (mSelection == null || mSelection.getStartPoint() == null
                || mSelection.getEndPoint() == null) {
            Log.e(TAG, "[getShowLocation] Selection data is not filled!");
            mInitialScrollX = DEFAULT_LOCATION[0];
            mInitialScrollY = DEFAULT_LOCATION[1];
            return;
        }
        Point startTopPoint = mSelection.getStartTopPoint();
        Point endPoint = mSelection.getEndPoint();
        if (startTopPoint == null || endPoint == null) {
            mInitialScrollX = DEFAULT_LOCATION[0];
            mInitialScrollY = DEFAULT_LOCATION[1];
            return;
        }
        int scrollY = mEditor.getScrollY();
        // Same lower bound as updatePosition: 50 pixels above the editor's bottom in window terms.
        // The scroll is added when it is compared with content coordinates.
        int maxY = mEditor.getHeight() + mActionBarHeight - 50;
        int topAreaFlagY = startTopPoint.y - mLayoutParams.height
                + mActionBarHeight;
        int bottomAreaFlagY = endPoint.y + mSelection.getEndFlagHeight()
                + mActionBarHeight;
        if (topAreaFlagY >= scrollY + mActionBarHeight) {
            mInitialScrollX = startTopPoint.x + mEditor.getPaddingLeft();
            mInitialScrollY = topAreaFlagY;
        }
        else if (bottomAreaFlagY <= maxY + scrollY) {
            mInitialScrollX = endPoint.x;
            mInitialScrollY = bottomAreaFlagY;
        }
        else {
            // Last resort: centre the bar horizontally and place it at the middle of the visible
            // area.
            mInitialScrollX = mEditor.getWidth() / 2 - mLayoutParams.width / 2;
            mInitialScrollY = mEditor.getHeight() / 2 + scrollY
                    + mActionBarHeight;
        }
        // Keeps the bar's right edge inside the right padding; only the right side is clamped. If
        // the space is too narrow, the bar is centred instead: width 400, bar 380 and padding 20
        // give maxX 0, which is under 20, so maxX becomes 10.
        int maxX = mEditor.getWidth() - mLayoutParams.width
                - mEditor.getPaddingRight();
        if (maxX < mEditor.getPaddingLeft()) {
            maxX = (mEditor.getWidth() - mLayoutParams.width) / 2;
        }
        mInitialScrollX = mInitialScrollX > maxX ? maxX : mInitialScrollX;
    }

    private void initMode() {
        // Mode depends only on the start position: if it focuses a stroke, the bar is in stroke
        // mode.
        mMode = mSelection.getStartPosition().isFocusStroke ? 1 : 0;
        if (mMode != 1) {
            if (mLayoutParams != null) {
                mLayoutParams.width = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.selectionbar_text_width);
            }
            // While the candidate panel is showing, its switch button stays hidden, matching
            // toCandidateView.
            if (showingViewType != VIEW_TYPE.CANDIDATE) {
                mView.findViewById(R.id.selectionbar_candidate_bt).setVisibility(
                        View.VISIBLE);
            }
        }
        else {
            if (mLayoutParams != null) {
                mLayoutParams.width = mContext.getResources()
                        .getDimensionPixelSize(
                                R.dimen.selectionbar_stroke_width);
            }
            // Stroke mode hides the candidate switch button whatever panel is current.
            mView.findViewById(R.id.selectionbar_candidate_bt).setVisibility(
                    View.GONE);
        }
    }

    /**
     * Without candidates the button is greyed out and the style panel is forced. With candidates,
     * the static default chosen by the user decides the panel.
     */
    private void refreshShowingView() {
        Button candidateButton = (Button) mView
                .findViewById(R.id.selectionbar_candidate_bt);
        if (!mCandidateView.isEnableCandidate()) {
            candidateButton.setEnabled(false);
            candidateButton.setTextColor(Color.GRAY);
            toStyleView();
        }
        else {
            candidateButton.setEnabled(true);
            candidateButton.setTextColor(Color.WHITE);
            if (mDefaultViewType == VIEW_TYPE.STYLE) {
                toStyleView();
            }
            else {
                toCandidateView();
            }
        }
    }

    /**
     * Shows the candidate panel with the style button. Calling it while candidates are already
     * shown does nothing.
     */
    private void toCandidateView() {
        if (showingViewType == VIEW_TYPE.CANDIDATE) {// 如果已经是同一个类型的UI，则return
            return;
        }
        if (showingViewType != null) {
            mView.findViewById(R.id.selectionbar_candidate_view)
                    .setAnimation(
                            AnimationUtils.loadAnimation(mContext,
                                    R.anim.selectionbar_candidate_view_show));
            mView.findViewById(R.id.selectionbar_candidate_bt)
                    .setAnimation(
                            AnimationUtils.loadAnimation(mContext,
                                    R.anim.selectionbar_candidate_bt_dismiss));
            mView.findViewById(R.id.selectionbar_style_view)
                    .setAnimation(
                            AnimationUtils.loadAnimation(mContext,
                                    R.anim.selectionbar_style_view_dismiss));
            mView.findViewById(R.id.selectionbar_style_bt).setAnimation(
                    AnimationUtils.loadAnimation(mContext,
                            R.anim.selectionbar_style_bt_show));
        }
        ((View) mView.findViewById(R.id.selectionbar_candidate_view))
                .setVisibility(View.VISIBLE);
        ((View) mView.findViewById(R.id.selectionbar_candidate_bt))
                .setVisibility(View.GONE);
        ((View) mView.findViewById(R.id.selectionbar_style_view))
                .setVisibility(View.GONE);
        ((View) mView.findViewById(R.id.selectionbar_style_bt))
                .setVisibility(View.VISIBLE);
        showingViewType = VIEW_TYPE.CANDIDATE;
    }

    private void toStyleView() {
        if (showingViewType == VIEW_TYPE.STYLE) {// 如果已经是同一个类型的UI，则return
            return;
        }
        if (showingViewType != null) {
            mView.findViewById(R.id.selectionbar_candidate_view)
                    .setAnimation(
                            AnimationUtils.loadAnimation(mContext,
                                    R.anim.selectionbar_candidate_view_dismiss));
            mView.findViewById(R.id.selectionbar_candidate_bt)
                    .setAnimation(
                            AnimationUtils.loadAnimation(mContext,
                                    R.anim.selectionbar_candidate_bt_show));
            mView.findViewById(R.id.selectionbar_style_view).setAnimation(
                    AnimationUtils.loadAnimation(mContext,
                            R.anim.selectionbar_style_view_show));
            mView.findViewById(R.id.selectionbar_style_bt).setAnimation(
                    AnimationUtils.loadAnimation(mContext,
                            R.anim.selectionbar_style_bt_dismiss));
        }
        ((View) mView.findViewById(R.id.selectionbar_candidate_view))
                .setVisibility(View.GONE);
        // In stroke mode the candidate button stays hidden when returning to style.
        if (mMode != 1) {
            ((View) mView.findViewById(R.id.selectionbar_candidate_bt))
                    .setVisibility(View.VISIBLE);
        }
        ((View) mView.findViewById(R.id.selectionbar_style_view))
                .setVisibility(View.VISIBLE);
        ((View) mView.findViewById(R.id.selectionbar_style_bt))
                .setVisibility(View.GONE);
        showingViewType = VIEW_TYPE.STYLE;
    }

    /**
     * Moves the window a third of the remaining distance every 10 ms. Its task runs on the timer
     * thread and only computes positions; ScrollHandler applies them.
     */
    private class ScrollTimer extends Timer {
        private static final int SPEED = 3;
        /**
         * Set on cancel so updatePosition can tell a finished timer from a running one.
         */
        private boolean mCanceled;
        private ScrollHandler mScrollHandler;

        public ScrollTimer() {
            super();
            // A Handler built with no looper binds to the current thread's looper, so moves are
            // applied on the thread that called updatePosition.
            mScrollHandler = new ScrollHandler();
        }

        @Override
        public void cancel() {
            super.cancel();
            mCanceled = true;
        }

        public boolean isCanceled() {
            return mCanceled;
        }

        public void start() {
            if (mCanceled) {
                Log.e(TAG, "[ScrollTimer.start] I'm already canceled!");
                return;
            }
            schedule(new TimerTask() {
                @Override
                public void run() {
                    // Reads the live layout params and target on each tick, so a target moved by
                    // updatePosition mid-flight is followed without a restart.
                    Message msg = new Message();
                    int x, y, deltaX, deltaY;
                    deltaX = mDestinateScrollX - mLayoutParams.x;
                    deltaY = mDestinateScrollY - mLayoutParams.y;
                    // On reaching the target, the handler stops the timer rather than this task.
                    if (deltaY == 0 && deltaX == 0) {
                        msg.what = ScrollHandler.HANDLER_CANCEL;
                        mScrollHandler.sendMessage(msg);
                        return;
                    }
                    msg.what = ScrollHandler.HANDLER_SCROLL;
                    if (deltaX == 0) {
                        x = mDestinateScrollX;
                    }
                    else {
                        // Integer division truncates toward zero, and a zero step becomes one
                        // pixel in the direction of travel, so the window reaches the target
                        // without overshooting. Example: a delta of 10 moves 3, then 7 moves 2,
                        // then 5 moves 1. Deltas of 2 or -2 move 1 or -1 per tick.
                        int actuallyDeltaX = deltaX / SPEED;
                        actuallyDeltaX = actuallyDeltaX == 0 ? deltaX > 0 ? 1
                                : -1 : actuallyDeltaX;
                        x = mLayoutParams.x + actuallyDeltaX;
                    }
                    msg.arg1 = x;
                    if (deltaY == 0) {
                        y = mDestinateScrollY;
                    }
                    else {
                        int actuallyDeltaY = deltaY / SPEED;
                        actuallyDeltaY = actuallyDeltaY == 0 ? deltaY > 0 ? 1
                                : -1 : actuallyDeltaY;
                        y = mLayoutParams.y + actuallyDeltaY;
                    }
                    msg.arg2 = y;
                    mScrollHandler.sendMessage(msg);
                }
            }, 0, 10);
        }
    }

    /**
     * A cancel message tears the timer down so a later updatePosition starts a fresh one. A scroll
     * message stores the new x and y, then updates the window layout.
     */
    private class ScrollHandler extends Handler {
        public static final int HANDLER_SCROLL = 1;
        public static final int HANDLER_CANCEL = 2;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_CANCEL) {
                if (mScrollTimer != null) {
                    mScrollTimer.cancel();
                    mScrollTimer.purge();
                    mScrollTimer = null;
                }
            }
            if (msg.what == HANDLER_SCROLL) {
                mLayoutParams.x = msg.arg1;
                mLayoutParams.y = msg.arg2;
                try {
                    mWindowManager.updateViewLayout(mView, mLayoutParams);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Log.w(TAG, "[ScrollHandler] " + e.getMessage());
                }
            }
        }
    }
}
