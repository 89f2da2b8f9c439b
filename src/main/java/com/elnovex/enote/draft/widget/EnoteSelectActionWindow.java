/*
 * Shows a floating copy/delete/cut/paste bar for a text selection as a PopupWindow that the caller
 * places at explicit window coordinates. The constructor scales dp sizes to pixels. setActionType
 * chooses which buttons are visible and how wide the bar is. showInPosition lazily inflates the
 * layout before showing it, while updatePositon only moves a bar that is already set up. Both swap
 * the background and padding according to whether the bar sits at the top, middle or bottom
 * position. Clicks are forwarded to an optional EnoteSelectActionListener and reported through
 * UMengAgent.onEvent.
 */
package com.elnovex.enote.draft.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteClipboard;
import com.elnovex.enote.draft.util.UMengAgent;

public class EnoteSelectActionWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Button sets accepted by setActionType; any other value, including the default 0 of mType,
     * changes neither visibility nor size.
     */
    public static final int ACTION_ITEM_ALL = 100;

    public static final int ACTION_ITEM_WITHOUT_PASTE = 101;

    public static final int ACTION_ITEM_ONLY_PASTE = 102;

    /**
     * Background variants for setBgandPadding; any value other than TOP or MIDDLE falls into the
     * BOTTOM branch.
     */
    public static final int WINDOW_POSITON_TOP = 1;

    public static final int WINDOW_POSITON_MIDDLE = 2;

    public static final int WINDOW_POSITON_BOTTOM = 3;

    /**
     * Set by init once the layout is inflated; until then setActionType only records the type.
     */
    private boolean isInited = false;

    private Context mContext;

    private int mType;

    /**
     * These four sizes start in dp and are turned into pixels once by the constructor, so code
     * that reads them later gets pixels and must not scale them again.
     */
    private int POSITON_TOP_PADING_TOP = 5;

    private int POSITON_BOTTOM_PADING_TOP = 14;

    private int WIN_DEFAULT_WIDTH = 293;

    private int WIN_DEFAULT_HEIGHT = 66;

    private EnoteSelectActionListener mEnoteSelectActionListener;

    private float density;

    public EnoteSelectActionWindow(Context context) {
        super(context);

        density = context.getResources().getDisplayMetrics().density;
        // With density 2.0 the bar becomes 586 x 132 px and the top-position paddings 10 and 28
        // px; the int casts truncate fractional pixels.
        WIN_DEFAULT_HEIGHT = (int) (WIN_DEFAULT_HEIGHT * density);
        WIN_DEFAULT_WIDTH = (int) (WIN_DEFAULT_WIDTH * density);
        POSITON_TOP_PADING_TOP = (int) (POSITON_TOP_PADING_TOP * density);
        POSITON_BOTTOM_PADING_TOP = (int) (POSITON_BOTTOM_PADING_TOP * density);

        this.setWidth(WIN_DEFAULT_WIDTH);
        this.setHeight(WIN_DEFAULT_HEIGHT);
        // Transparent background, so only the drawable chosen by setBgandPadding is visible.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.mContext = context;
    }

    /**
     * Does nothing while there is no content view, which is the case before init. The TOP variant
     * has a larger bottom padding (14 dp) than top padding (5 dp).
     */
    private void setBgandPadding(int type) {
        final View view = this.getContentView();
        if (view != null) {
            if (type == WINDOW_POSITON_TOP) {
                view.setBackgroundResource(R.drawable.select_action_window_bg_top);
                // The paste-only bar gets a 6 dp left padding instead of 3 dp. Because mType is
                // read here, setActionType must run before the show or update that should reflect
                // it.
                if (mType == ACTION_ITEM_ONLY_PASTE) {
                    view.setPadding((int) (6 * density), POSITON_TOP_PADING_TOP,
                            (int) (3 * density), POSITON_BOTTOM_PADING_TOP);
                } else {
                    view.setPadding((int) (3 * density), POSITON_TOP_PADING_TOP,
                            (int) (3 * density), POSITON_BOTTOM_PADING_TOP);
                }

            } else if (type == WINDOW_POSITON_MIDDLE) {
                view.setBackgroundResource(R.drawable.select_action_window_bg_middle);
                view.setPadding((int) (3 * density), (int) (15 * density), (int) (3 * density),
                        (int) (4 * density));
            } else {
                view.setBackgroundResource(R.drawable.select_action_window_bg_bottom);
                view.setPadding((int) (3 * density), (int) (15 * density), (int) (3 * density),
                        (int) (3 * density));
            }
        }
    }

    /**
     * 更新窗口位置。x，y 的计算需要交给应用者来完成，此方法只简单的封装窗口更新和背景变化的逻辑。
     */
    public void updatePositon(View anchorView, int x, int y, int type) {
        setBgandPadding(type);
        // A width and height of -1 keep the current size, so a width set by setActionType survives
        // the move. Unlike showInPosition, this does not call init, so before the first show the
        // background is left untouched.
        this.update(x, y, -1, -1);
    }

    public void showInPosition(View anchorView, int x, int y, int type) {
        init();
        setBgandPadding(type);
        // LEFT|TOP gravity makes x and y offsets from the top-left of the anchor's window, so
        // callers pass window coordinates.
        this.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * 设置弹出窗口的Action Button布局
     * 
     * @param actionType ACTION_ITEM_ALL | ACTION_ITEM_WITHOUT_PASTE |
     *            ACTION_ITEM_ONLY_PASTE
     */
    public void setActionType(int actionType) {
        // The type is stored before the early return so that init can reapply it once the buttons
        // exist.
        this.mType = actionType;
        if (!isInited) {
            return;
        }
        final View view = this.getContentView();
        if (mType == ACTION_ITEM_ALL) {
            this.setWidth(WIN_DEFAULT_WIDTH);
            this.setHeight(WIN_DEFAULT_HEIGHT);
            if (view != null) {
                (view.findViewById(R.id.copy_btn)).setVisibility(View.VISIBLE);
                (view.findViewById(R.id.delete_btn)).setVisibility(View.VISIBLE);
                (view.findViewById(R.id.cut_btn)).setVisibility(View.VISIBLE);
                (view.findViewById(R.id.paste_btn)).setVisibility(View.VISIBLE);
            }
        } else if (mType == ACTION_ITEM_ONLY_PASTE) {
            // Paste-only width: at density 2.0 this is 586 - 420 = 166 px, that is, 83 dp of the
            // 293 dp bar.
            this.setWidth((int) (WIN_DEFAULT_WIDTH - 210 * density));
            this.setHeight(WIN_DEFAULT_HEIGHT);
            if (view != null) {
                (view.findViewById(R.id.copy_btn)).setVisibility(View.GONE);
                (view.findViewById(R.id.delete_btn)).setVisibility(View.GONE);
                (view.findViewById(R.id.cut_btn)).setVisibility(View.GONE);
                (view.findViewById(R.id.paste_btn)).setVisibility(View.VISIBLE);
            }
        } else if (mType == ACTION_ITEM_WITHOUT_PASTE) {
            // Without paste the bar loses 70 dp: at density 2.0, 586 - 140 = 446 px.
            this.setWidth((int) (WIN_DEFAULT_WIDTH - 70 * density));
            this.setHeight(WIN_DEFAULT_HEIGHT);
            if (view != null) {
                (view.findViewById(R.id.copy_btn)).setVisibility(View.VISIBLE);
                (view.findViewById(R.id.delete_btn)).setVisibility(View.VISIBLE);
                (view.findViewById(R.id.cut_btn)).setVisibility(View.VISIBLE);
                (view.findViewById(R.id.paste_btn)).setVisibility(View.GONE);
            }
        }
    }

    private void init() {
        if (isInited)
            return;
        final LayoutInflater factory = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the window size comes from setWidth and setHeight rather
        // than from the layout root.
        final View layout = factory.inflate(R.layout.enote_select_action_window, null, false);
        this.setContentView(layout);
        (layout.findViewById(R.id.copy_btn)).setOnClickListener(this);
        (layout.findViewById(R.id.delete_btn)).setOnClickListener(this);
        (layout.findViewById(R.id.cut_btn)).setOnClickListener(this);
        (layout.findViewById(R.id.paste_btn)).setOnClickListener(this);
        // The flag must be set before setActionType(mType), so that call applies the stored type
        // to the new buttons instead of returning early.
        isInited = true;
        setActionType(mType);
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.copy_btn) {
            // The listener is optional: when none is set, copy, delete and cut clicks are still
            // reported to UMengAgent.onEvent.
            if (mEnoteSelectActionListener != null) {
                mEnoteSelectActionListener.copyButtonClicked();
            }
            UMengAgent.onEvent(view.getContext(), "draft_click_pop_copy");
            
        } else if (viewId == R.id.delete_btn) {
            if (mEnoteSelectActionListener != null) {
                mEnoteSelectActionListener.deleteButtonClicked();
            }
            UMengAgent.onEvent(view.getContext(), "draft_click_pop_clear");
        } else if (viewId == R.id.cut_btn) {
            if (mEnoteSelectActionListener != null) {
                mEnoteSelectActionListener.cutButtonClicked();
            }
            UMengAgent.onEvent(view.getContext(), "draft_click_pop_cut");
        } else if (viewId == R.id.paste_btn) {
            if (mEnoteSelectActionListener != null) {
                mEnoteSelectActionListener.pasteButtonClicked();
                // Unlike the other three buttons, paste is reported only when a listener is set,
                // and the event carries the current clipboard content length as a string.
                UMengAgent.onEvent(view.getContext(), "draft_click_pop_paste",
                        ""+EnoteClipboard.getContentLenght(mContext));
            }
        }
    }

    /**
     * Implemented by the owner of the selection to carry out each action; the window changes no
     * text itself and does not dismiss itself after a click.
     */
    public interface EnoteSelectActionListener {
        public void copyButtonClicked();

        public void deleteButtonClicked();

        public void cutButtonClicked();

        public void pasteButtonClicked();
    }

    public void setEnoteSelectActionListener(EnoteSelectActionListener listener) {
        // May be null; onClick checks it before each call.
        this.mEnoteSelectActionListener = listener;
    }

}
