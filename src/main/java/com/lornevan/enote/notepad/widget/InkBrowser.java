/*
 * Extends the base ink canvas view with note-editing behavior: read-only and modified tracking,
 * stroke attributes, clipboard actions on selected text, a selection action-bar popup, and
 * recorded-audio nodes shown as child views. When the view is attached to a window it binds
 * RecordAudioService and registers a receiver for pause, restart and stop broadcasts, and it
 * undoes both on detach. mService stays null until the connection arrives. Audio nodes are
 * inserted by addAudioNode and positioned by dispatchAudioLayout from each node's layout rectangle
 * and transform, and broadcast states are routed to the view whose recording path matches.
 * Exporting a recording runs in order: setCurViewAudioPath, then onActivityResult with the chosen
 * folder, then confirmExportFormat showing the dialog, and finally the dialog's confirm listener
 * copying the file.
 */
package com.lornevan.enote.notepad.widget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lornevan.enote.notepad.EditActivity;
import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.baidu.BaiduAgent;
import com.lornevan.enote.notepad.editor.audio.AudioUtil;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.BookInfo;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.service.IAudioService;
import com.lornevan.enote.notepad.service.RecordAudioService;
import com.lornevan.enote.notepad.ui.dialog.ExportAudioDialog;
import com.lornevan.enote.notepad.ui.guide.Wizard;
import com.lornevan.enote.notepad.ui.popmenu.PageEditActionBarWindow;
import com.lornevan.enote.notepad.utils.FileUtils;
import com.lornevan.enote.notepad.utils.ShareUtils;
import com.lornevan.enote.notepad.utils.ShowLogUtils;
import com.lornevan.enote.notepad.utils.SymbolValidate;
import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.style.AudioDuration;
import com.elnovex.eink.style.AudioProgressBar;
import com.elnovex.eink.style.AudioSelected;
import com.elnovex.eink.style.AudioStatus;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.eink.util.ClipBoardUtils;
import com.elnovex.eink.util.Helper;
import com.elnovex.enote.shared.utils.other.EnoteEnvironment;
import com.elnovex.penpanel.PenManager;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.ui.CompositeUI;
import com.elnovex.widget.ui.SelectionUI;
import com.elnovex.widget.ui.ShapeUI;
import com.elnovex.widget.ui.SpanTextUI;
import com.elnovex.widget.ui.TextBlockInputUI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * As the drag receiver for audio views, it keeps the view passed to onStartDrag and forwards later
 * drop and end events to it.
 */
public class InkBrowser extends com.elnovex.widget.InkBrowser implements AudioDragShadowBuilder.OnDragReceiver {
    /**
     * Font file name that the attribute-set constructor passes to setTextFont.
     */
    public static final String DEFAULT_FONT_NAME = "FZKT_GB18030.TTF";
    private static final int DEFAULT_TEXT_SIZE = 30;

    /**
     * Set and read only through setTextPattern and getTextPattern. It is separate from
     * isCurrTextPattern, which asks the base class for its current pattern.
     */
    private boolean mTextPattern = false;
    /**
     * Sticky flag: once isModified turns it true, it stays true until setModified(false) clears
     * it.
     */
    private boolean mModified;
    private View mDragView;
    /**
     * Records the last mode chosen: true after setRecognizeUI, false after setScrawlUI.
     */
    private boolean mEnableRecognize;
    private boolean mIsReadOnly = false;
    /**
     * Limits the read-only toast to one showing until checkReadOnly resets this flag.
     */
    private boolean mIsShowReadOnlyOnce = false;
    /**
     * No code in this class reads or writes this field.
     */
    private boolean mIsSelectionNode;

    /**
     * Created in init, so onStartActionBar must not run before init. onStopActionBar tolerates a
     * popup that was never created.
     */
    private PageEditActionBarWindow mPopup;

    public InkBrowser(Context context) {
        super(context);
    }

    public InkBrowser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor applies DEFAULT_FONT_NAME and DEFAULT_TEXT_SIZE. The other two
     * constructors keep whatever the base class sets.
     */
    public InkBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextFont(DEFAULT_FONT_NAME);
        setTextSize(DEFAULT_TEXT_SIZE);
    }

    @Override
    public void init() {
        super.init();
        // The popup is built from the selection action-bar layout with this view as its owner, and
        // onStartActionBar shows it.
        mPopup = new PageEditActionBarWindow(getContext(), R.layout.action_bar_selection, this);
        // Enabling a custom drawing order makes the framework call getChildDrawingOrder when it
        // draws children.
        this.setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public void setScrawlUI() {
        super.setScrawlUI();
        mEnableRecognize = false;
    }

    @Override
    public void setCopyPasteEnable(boolean aEnable) {
        super.setCopyPasteEnable(aEnable);
    }

    @Override
    public void setFingLongPressEnable(boolean aEnable) {
        super.setFingLongPressEnable(aEnable);
    }

    @Override
    public void setRecognizeUI() {
        super.setRecognizeUI();
        mEnableRecognize = true;
    }

    /**
     * Ends editing in the text input, span text and shape UIs. Each UI is optional, so an absent
     * one is skipped, and the view always repaints afterwards.
     */
    public void endEditUI() {
        TextBlockInputUI textInputUI = getUI(TextBlockInputUI.class);
        SpanTextUI textUI = getUI(SpanTextUI.class);
        ShapeUI imgUI = getUI(ShapeUI.class);
        if (textInputUI != null) {
            textInputUI.endEdit();
        }
        if (textUI != null) {
            textUI.endEdit();
        }
        if (imgUI != null) {
            imgUI.endEdit();
        }
        invalidate();
    }

    public void endActiveShapeUI() {
        ShapeUI imgUI = getUI(ShapeUI.class);
        if (imgUI != null) {
            imgUI.endActiveShapeUI();
        }
        invalidate();
    }


    /**
     * Clears the selection and ends editing before switching modes, so nothing stays selected or
     * half-edited across the change. It then picks recognize or scrawl mode, which also updates
     * mEnableRecognize.
     */
    public void resetUI(boolean enableRecognize) {
        clearSelection();
        endEdit();
        if (enableRecognize) {
            setRecognizeUI();
        } else {
            setScrawlUI();
        }
    }

    public boolean enableRecognize() {
        return mEnableRecognize;
    }

    @Override
    public void onStartActionBar() {
        // No action bar is shown in text pattern (current pattern 1).
        if (isCurrTextPattern()) {
            return;
        }
        int statusBarHeight = 0;
        // Looks up the system status-bar height so the popup sits below it. If the resource id is
        // 0, the popup is placed at y = 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        mPopup.showAtLocation(this, Gravity.TOP | Gravity.LEFT, 0, statusBarHeight);
        // A new interceptor is set on every show. Returning true for ACTION_OUTSIDE consumes
        // touches outside the popup and refreshes it with update.
        mPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopup.update();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onStopActionBar() {
        if (mPopup != null) {
            mPopup.dismiss();
        }
    }

    @Override
    public void onTextPatternScroll() {
        ENoteToast.show(getContext(), R.string.textPattern_full_msg);
        super.onTextPatternScroll();
    }

    /** Agent Operation */
    @Override
    public void onAgentAction(GraphicsNode[] nodes) {
        // Reports one paste event if any pasted node is a stroke node. The loop returns at the
        // first one, so several strokes still count once.
        for (GraphicsNode node : nodes) {
            if (node instanceof StrokesNode) {
                BaiduAgent.onEventPaste(getContext(), false, true);
                return;
            }
        }
    }

    /** Agent Operation */
    @Override
    public void onAgentAction(String text) {
        // A null text reports nothing.
        if (text != null) {
            BaiduAgent.onEventPaste(getContext(), true, false);
        }
    }

    public void setReadOnly(boolean readOnly) {
        mIsReadOnly = readOnly;
    }

    public boolean isReadOnly() {
        return mIsReadOnly;
    }

    /**
     * Returns true whenever the view is read-only, but shows the toast only on the first call
     * after checkReadOnly. For example, with two calls the first toasts and both return true.
     */
    public boolean showReadOnlyMsg() {
        if (mIsReadOnly) {
            if (mIsShowReadOnlyOnce) {
                return true;
            }
            ENoteToast.show(getContext(), R.string.version_data_read_only_msg);
            mIsShowReadOnlyOnce = true;
            return true;
        }
        return false;
    }

    public void checkReadOnly() {
        // The view is read-only exactly when isHasShapeNode reports a shape node. Each check also
        // re-arms the one-time toast.
        if (isHasShapeNode()) {
            mIsReadOnly = true;
        } else {
            mIsReadOnly = false;
        }
        mIsShowReadOnlyOnce = false;
    }

    public void insertImage(RectF frame, Bitmap bitmap) {
        insertImage(frame.left, frame.top, bitmap);
    }

    public void insertImageForAudio(RectF frame, Bitmap bitmap) {
        insertImageForAudio(frame.left, frame.top, bitmap);
    }

    public void setRecognizeArea(float lineHeight, Rect margins, float textSize) {
        setLineHeight(lineHeight);
        setMargins(margins.left, margins.top, margins.right, margins.bottom);
        // The text size is truncated, not rounded: 30.9 becomes 30.
        setTextSize((int) textSize);
    }

    public boolean isModified() {
        ShowLogUtils.showLog("isModified");
        // Checks the undo history first and then the base-class flag for edits the undo history
        // does not track. Either one can turn mModified true, and neither turns it back to false.
        if (!mModified && getUndoRedo() != null) {
            mModified = getUndoRedo().canUndo();
        }
        if (!mModified && isModifyForNotUnRedo()) {
            mModified = true;
        }
        return mModified;
    }

    public void setModified(boolean modified) {
        mModified = modified;
    }

    @Override
    public void setStrokeWidth(float width) {
        // Width and color are kept in the shared attribute map under fixed keys. The getters take
        // a default for a key that was never set.
        getAttributes().putValue("KEY_STROKE_WIDTH", width);
    }

    public float getStrokeWidth(float defValue) {
        return getAttributes().getFloat("KEY_STROKE_WIDTH", defValue);
    }

    @Override
    public void setStrokeColor(int color) {
        getAttributes().putValue("KEY_STROKE_COLOR", color);
    }

    public int getStrokeColor(int defValue) {
        return getAttributes().getInt("KEY_STROKE_COLOR", defValue);
    }

    /**
     * Returns the point arrays of selected stroke nodes only, and skips other node kinds. Without
     * a ShapeUI the list is empty, never null.
     */
    public List<float[]> getSelectedStrokesPoints() {
        List<float[]> datas = new ArrayList<float[]>();
        ShapeUI shapeUI = getUI(ShapeUI.class);
        if (shapeUI == null) {
            return datas;
        }
        GraphicsNode[] selectedNodes = shapeUI.getSelectedGraphicsNode();
        // A null array is treated as empty. Nodes are collected in reverse selection order.
        int length = selectedNodes == null ? 0 : selectedNodes.length;
        if (selectedNodes != null && length > 0) {
            for (int i = length - 1; i >= 0; i--) {
                if (selectedNodes[i] instanceof StrokesNode) {
                    datas.add(((StrokesNode) selectedNodes[i]).getStrokeData().getPoints());
                }
            }
        }
        return datas;
    }

    /**
     * Assumes getUI returns a CompositeUI; the cast fails otherwise. Returns false when there is
     * no text input UI.
     */
    private boolean isSelectionWord() {
        CompositeUI compositeUI = (CompositeUI) getUI();
        TextBlockInputUI textInputUI = compositeUI.getUI(TextBlockInputUI.class);
        if (textInputUI == null) {
            return false;
        }
        return textInputUI.isSelectWord();
    }

    public void selectionTextAll() {
        CompositeUI compositeUI = (CompositeUI) getUI();
        TextBlockInputUI textInputUI = compositeUI.getUI(TextBlockInputUI.class);
        if (textInputUI == null) {
            return;
        }
        textInputUI.selectionAllWord();
    }

    /**
     * Copies only when words are selected, and otherwise does nothing. A plain copy then hides the
     * selection and shows the cursor. A cut keeps the selection visible so cut can still delete
     * it.
     */
    public void copy(boolean isCut) {
        if (isSelectionWord()) {
            CompositeUI compositeUI = (CompositeUI) getUI();
            TextBlockInputUI textInputUI = compositeUI.getUI(TextBlockInputUI.class);
            ClipBoardUtils.copy(getContext(), textInputUI.getSelectionString());
            if (!isCut) {
                textInputUI.setWordSelectionVisiable(false);
                textInputUI.setCursorVisiable(true);
            }
        }
    }

    public void cut() {
        // copy(true) leaves the selection in place, so the isSelectionWord check below still sees
        // it and deletes the copied text.
        copy(true);
        if (isSelectionWord()) {
            CompositeUI compositeUI = (CompositeUI) getUI();
            TextBlockInputUI textInputUI = compositeUI.getUI(TextBlockInputUI.class);
            textInputUI.deleteSelection();
            textInputUI.setWordSelectionVisiable(false);
            textInputUI.setCursorVisiable(true);
        }
    }

    /**
     * Unlike copy, this does no null check on the text input UI.
     */
    public void paste() {
        CompositeUI compositeUI = (CompositeUI) getUI();
        TextBlockInputUI textInputUI = compositeUI.getUI(TextBlockInputUI.class);
        textInputUI.paste(getContext());
    }

    public void delete() {
        CompositeUI compositeUI = (CompositeUI) getUI();
        TextBlockInputUI textInputUI = compositeUI.getUI(TextBlockInputUI.class);
        textInputUI.deleteSelection();
    }

    public void setTextPattern(boolean textPattern) {
        mTextPattern = textPattern;
    }

    public boolean getTextPattern() {
        return mTextPattern;
    }

    /**
     * Compares the base class's current pattern with 1, the value this class treats as text
     * pattern.
     */
    public boolean isCurrTextPattern() {
        return (super.getCurrentPattern() == 1);
    }

    public void showSoftInput(boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // If showing the keyboard directly fails, a forced toggle from the window is tried
            // instead.
            boolean showSoftInput = imm.showSoftInput(this, InputMethodManager.RESULT_UNCHANGED_SHOWN);
            if (!showSoftInput) {
                imm.toggleSoftInputFromWindow(getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        } else {
            imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    @Override
    public void restoreNodeToFront() {
        super.restoreNodeToFront();
    }

    /**
     * Builds an audio node and inserts it at a fixed spot near the top-left of the page. A null
     * oldAudio starts a new recording; otherwise the existing file is reopened ready to play.
     */
    public void addAudioNode(Context context, boolean showWizard, String oldAudio, Intent intent) {
        ShowLogUtils.showLog("addAudioNode");
        float topArea = getResources().getDimension(R.dimen.turnpage_height);
        float titleTopArea = getResources().getDimension(R.dimen.text_mode_top);
        final float leftArea = getResources().getDimension(R.dimen.text_mode_left);

        //insert graphic
        RectF layoutRect = new RectF();
        BookInfo info2 = BookModel.current();
        if (info2 != null && info2.getDocWidth() > 0) {
            float docWidth = info2.getDocWidth();
            float docHeight = info2.getDocHeight();
        }

        layoutRect.left = leftArea;
        // The rectangle is 300 by 120 and derived from dimension resources. For example, with
        // turnpage_height 200 and text_mode_top 10, top = 200 - 120 - 10 - 60 = 10 and bottom =
        // 130.
        layoutRect.top = topArea - 120.0F - titleTopArea - 60.0F;
        layoutRect.right = layoutRect.left + 300.0F;
        layoutRect.bottom = layoutRect.top + 120.0F;
        AudioNode audioNode = GraphicsNodeFactory.newAudioNode();
        if (oldAudio == null) {
            // A new recording gets a fresh path from AudioUtil and starts in STATE_NONE. An
            // existing file starts in STATE_PLAY_PREPARE.
            String path = AudioUtil.createRecordPath();
            audioNode.setAudioName(path);
            AudioStatus audioStatusAttr = new AudioStatus(AudioStatus.STATE_NONE);
            audioNode.setAttribute(audioStatusAttr);
        } else {
            audioNode.setAudioName(oldAudio);
            AudioStatus audioStatusAttr = new AudioStatus(AudioStatus.STATE_PLAY_PREPARE);
            audioNode.setAttribute(audioStatusAttr);
        }

        SelectionUI selUI = getUI(SelectionUI.class);
        if (selUI != null) {
            selUI.getIntersectingNode(layoutRect, 2, 140.0F);
        }

        audioNode.setAttribute(new LayoutRectF(layoutRect));
        // The new node starts with zero duration, zero progress and a selected value of 1.
        AudioDuration audioDuration = new AudioDuration(0);
        audioNode.setAttribute(audioDuration);
        AudioProgressBar status = new AudioProgressBar(0);
        audioNode.setAttribute(status);
        AudioSelected audioSelected = new AudioSelected(1);
        audioNode.setAttribute(audioSelected);
        // The view for this node is built with the caller's intent and kept in
        // mTopAudioNodeItemView before the node is inserted.
        mTopAudioNodeItemView = new AudioNodeItemView(getContext(), audioNode, intent);
        insertAudio(audioNode);
        // The wizard is offered only after the node has been inserted, and only when asked for.
        if (showWizard){
            Wizard.startOnNecessary(context);
        }
    }

    @Override
    public void onStartDrag(View view) {
        mDragView = view;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // Drag events are forwarded only to a view that onStartDrag registered, and are ignored
        // when none is set.
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                if (mDragView != null) {
                    mDragView.onDragEvent(event);
                }
                // A drop requests a layout so that dispatchAudioLayout places the audio views
                // again.
                requestLayout();
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                if (mDragView != null) {
                    mDragView.onDragEvent(event);
                    // The view is forgotten once the drag ends, so a later drag cannot reach it.
                    mDragView = null;
                }
                break;
        }
        // Returning true for every action keeps this view receiving the drag's later events.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Audio views are placed after the base layout, from their nodes' rectangles.
        dispatchAudioLayout(left, top, right, bottom);
    }

    /**
     * Scratch values reused by dispatchAudioLayout for each child instead of allocating new ones.
     */
    private RectF desRectF = new RectF();
    private Matrix mAudioMatrix = new Matrix();
    /**
     * Set by addAudioNode to the view made for the newest audio node.
     */
    AudioNodeItemView mTopAudioNodeItemView;

    public boolean isSelection(MotionEvent event) {
        // With the side key enabled, a pen whose button state equals SELECTION_STATUS counts as
        // selecting. Otherwise the result comes from the base selected mode.
        if (isSideKeyEnable() && event.getButtonState() == PenManager.SELECTION_STATUS) {
            return true;
        }
        return isSelectedMode();
    }

    /**
     * Validates the export name, creates the destination, checks storage space for the source
     * size, then copies. Each failed check shows a toast and closes the dialog.
     */
    private final ExportAudioDialog.OnConfirmExportAudioListener confirmExportAudioListener = new ExportAudioDialog.OnConfirmExportAudioListener() {

        public static final String TAG = "ExportAudioDialog";

        @Override
        public void onConfirmExportAudio(String oriName, String outPath) {
            try {
                if (exportAudioDialog.exportNameIsNull()) {
                    ENoteToast.show(getContext(), R.string.pages_export_name_null);
                    exportAudioDialog.dismiss();
                    return;
                }
                String exportName = exportAudioDialog.getExportName();
                if (SymbolValidate.hasInvalidSymbol(exportName)) {
                    ENoteToast.show(getContext(), R.string.pages_export_name_char);
                    exportAudioDialog.dismiss();
                    return;
                }
                File srcFile = new File(oriName);
                File destFile = new File(outPath);
                // Missing parent folders and the file itself are created before the copy.
                File destFileParent = destFile.getParentFile();
                if (!destFileParent.exists())
                    destFileParent.mkdirs();
                if (!destFile.exists())
                    destFile.createNewFile();
                // Space is checked against the source file's length in bytes.
                EnoteEnvironment.State checkStore = EnoteEnvironment.checkMyDoc(srcFile.length());
                if (checkStore != EnoteEnvironment.State.Ok) {
                    ENoteToast.show(getContext(), R.string.mydoc_size_short);
                    exportAudioDialog.dismiss();
                    return;
                }
                FileUtils.copyFile(srcFile, destFile);

                exportAudioDialog.dismiss();
                BaiduAgent.onEventTimes(getContext(), "notepad_record_saveas", BaiduAgent.NONE_TYPE);
                ENoteToast.show(getContext(), R.string.audio_export_finish);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Path of the recording to export, kept between setCurViewAudioPath and the file manager's
     * result.
     */
    private String oriAudioPath;

    public void setCurViewAudioPath(String path) {
        oriAudioPath = path;
    }

    private ExportAudioDialog exportAudioDialog;

    public void onActivityResult(int requestCode, Intent data) {
        // Only the export-path request is handled. The chosen folder comes from the "file_path"
        // extra.
        if (requestCode == EditActivity.REQUEST_EXPORT_PATH) {
            //不允许保存到记事本目录
            String filePath = data.getStringExtra("file_path");
            // A path containing this folder name is refused with a toast, and no export dialog
            // opens.
            if (filePath.contains("记事本")) {
                Toast.makeText(getContext(), "请选择其他路径保存！", Toast.LENGTH_SHORT).show();
            } else {
                confirmExportFormat(oriAudioPath, filePath);
            }
        }
    }


    public void confirmExportFormat(String oriName, String outPath) {
        // No recording was chosen (the screen was made again while the file manager was open).
        if (oriName == null) {
            return;
        }
        // The dialog and its listener are created once and reused for later exports.
        if (exportAudioDialog == null) {
            exportAudioDialog = new ExportAudioDialog(getContext(), 1);
            exportAudioDialog.setOnConfirmExportListener(confirmExportAudioListener);
        }
        // The dialog is shown before its path and name are filled in.
        exportAudioDialog.show();
        BrowserModel.getInstance().checkSelectedSubject();
        // The recording goes into the chosen folder, named after it (setOriName), whatever the
        // depth of its path.
        exportAudioDialog.setExportPath(outPath);
        exportAudioDialog.setOriName(oriName);
    }

    /**
     * Places each visible audio child at its node's layout rectangle, mapped through the node's
     * transform if it has one. The position is clamped inside this view and kept below the
     * action-bar height.
     */
    void dispatchAudioLayout(int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child instanceof AudioNodeItemView) {
                AudioNode audioNode = ((AudioNodeItemView) child).getAudioNode();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();
                LayoutRectF fileRect = audioNode.getAttribute(LayoutRectF.class);
                Transform transAttr = audioNode.getAttribute(Transform.class);
                desRectF.set(fileRect.getValue());
                if (transAttr != null) {
                    // The node's transform matrix replaces mAudioMatrix, and the mapped rectangle
                    // lands in desRectF.
                    mAudioMatrix = transAttr.getValue();
                    Helper.mapRect(fileRect.getValue(), mAudioMatrix, desRectF);
                }
                // Margins from the child's FrameLayout params are added to the mapped position.
                int top = (int) (desRectF.top + lp.topMargin);
                int left = (int) (desRectF.left + lp.leftMargin);
                int insightWidth = this.getMeasuredWidth();
                int insightHeight = this.getMeasuredHeight();
                final int textModeTop = (int) getContext().getResources().getDimension(R.dimen.action_bar_height);
                // For example, with a view width of 1000, a child width of 300 and left = 800, the
                // right edge 1100 overflows, so left becomes 700. A left of 0 or less becomes 0.
                if (left + width > insightWidth) {
                    left = insightWidth - width;
                } else if (left <= 0) {
                    left = 0;
                }
                // Bottom overflow pulls the child up. A top at or above the action-bar height is
                // pushed down to that height, and the overflow check wins when both apply.
                if (top + height > insightHeight) {
                    top = insightHeight - height;
                } else if (top <= textModeTop) {
                    top = textModeTop;
                }

                // Every laid-out audio view is made fully opaque.
                if (child instanceof AudioNodeItemView) {
                    ((AudioNodeItemView) child).setAlpha(1.0f);
                }

                child.layout(left, top, left + width, top + height);
            }
        }
    }

    /**
     * Collects audio views in child order, including hidden ones.
     */
    public List<AudioNodeItemView> getAudioViews() {
        List<AudioNodeItemView> audioChild = new ArrayList<AudioNodeItemView>();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof AudioNodeItemView) {
                audioChild.add((AudioNodeItemView) child);
            }
        }
        return audioChild;
    }

    final BroadcastReceiver mRecordBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, final Intent intent) {
            // Work is posted to this view's thread before audio views are changed. The path extra
            // picks which view changes state.
            post(new Runnable() {
                @Override
                public void run() {
                    if (intent != null) {
                        String path = intent.getStringExtra("extra_key_path");
                        // Type 1 is the player (RecordAudioService.createIntent); a stop leaves
                        // the player's node and the recorder's alike ready to play.
                        boolean isPlayer = intent.getIntExtra("extra_audio_type", 0) == 1;
                        if ("elnovex.actions.ACTION_AUDIO_PAUSE".equals(intent.getAction())) {
                            dispatchAudioAction(path, isPlayer ? AudioStatus.STATE_PLAY_PAUSE
                                    : AudioStatus.STATE_RECORD_PAUSE);
                        } else if ("elnovex.actions.ACTION_AUDIO_RESTART".equals(intent.getAction())) {
                            dispatchAudioAction(path, isPlayer ? AudioStatus.STATE_PLAYING
                                    : AudioStatus.STATE_RECORDING);
                        } else if ("elnovex.actions.ACTION_AUDIO_STOP".equals(intent.getAction())) {
                            // A stop puts the view in the play-prepare state whatever the audio
                            // type.
                            dispatchAudioAction(path, AudioStatus.STATE_PLAY_PREPARE);
                        }
                    }
                }
            });
        }
    };

    /**
     * Only the first view whose recording path matches is changed.
     */
    void dispatchAudioAction(String path, int action) {
        List<AudioNodeItemView> list = getAudioViews();
        for (AudioNodeItemView view : list) {
            if (view.isRecordingPath(path)) {
                view.setAudioStateForce(action);
                break;
            }
        }
    }

    /**
     * Lets every audio view react once the service is bound.
     */
    void dipatchAudioServiceBind() {
        List<AudioNodeItemView> list = getAudioViews();
        for (AudioNodeItemView view : list) {
            view.onAttached();
        }
    }

    public IAudioService getService() {
        return mService;
    }

    /**
     * Null until the service connects and again after it disconnects, so getService may return
     * null.
     */
    private IAudioService mService;

    final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is wrapped as the service interface. Audio views are told on this view's
            // thread.
            mService = IAudioService.Stub.asInterface(service);
            Log.w("View", "bindService 1");
            if (mService != null) {
                Log.w("View", "bindService successful");
                post(new Runnable() {
                    @Override
                    public void run() {
                        dipatchAudioServiceBind();
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };

    /**
     * Shares every audio file on the page plus the given uri, which is added last.
     */
    public void shareAudioFile(Uri all, Context context, PageInfo pageInfo) {
        ArrayList<Uri> parcelableArrayList = new ArrayList<Uri>();
        NodeSequence allAudio = getAllAudioNode();
        if (allAudio.length() > 0) {
            List<GraphicsNode> lists = ArraysUtil.toList(allAudio);
            Iterator<GraphicsNode> iterator = lists.iterator();
            while (iterator.hasNext()) {
                GraphicsNode next = iterator.next();

                File file_path = new File(PathDef.SHARE_PATH);
                if (!file_path.exists()) {
                    file_path.mkdirs();
                }

                File file = new File(((AudioNode) next).getAudioName());

                Uri imgUrl = null;
                // From API 24 each file uri comes from FileProvider with this authority; older
                // versions use a plain file uri.
                if (Build.VERSION.SDK_INT >= 24) {
                    imgUrl = FileProvider.getUriForFile(
                            context
                            , "com.lornevan.enote.enotepad.fileprovider"
                            , file);
                } else {
                    imgUrl = Uri.fromFile(file);
                }

                parcelableArrayList.add(imgUrl);
            }
        }
        parcelableArrayList.add(all);
        // The share uses the current page's info from PageModel.
        PageInfo pageInfo1 = PageModel.curentPageInfo();
        ShareUtils.standardMultiSharePage(parcelableArrayList, context, pageInfo1);
    }

    /**
     * Binding with auto-create starts the service if needed. The receiver listens for the same
     * three actions that mRecordBroadcastReceiver handles.
     */
    @Override
    protected void onAttachedToWindow() {
        Context context = getContext();
        Intent intent = new Intent(context, RecordAudioService.class);
        ShowLogUtils.showLog("onAttachedToWindow 11");
        // onDetachedFromWindow undoes this binding.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("elnovex.actions.ACTION_AUDIO_PAUSE");
        filter.addAction("elnovex.actions.ACTION_AUDIO_RESTART");
        filter.addAction("elnovex.actions.ACTION_AUDIO_STOP");
        context.registerReceiver(mRecordBroadcastReceiver, filter);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Context context = getContext();
        // Undoes the bind and registration from onAttachedToWindow. Unregistering a receiver that
        // is not registered throws, so the two methods must stay paired.
        context.unbindService(mServiceConnection);
        context.unregisterReceiver(mRecordBroadcastReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return super.getChildDrawingOrder(childCount, i);
    }

    /**
     * Does nothing while the service is unbound. Remote failures are printed and otherwise
     * ignored.
     */
    public void setServiceIntentBooleanValue(String key, boolean booleanValue) {
        try {
            if (mService != null) {
                mService.setValueToIntent(key, booleanValue);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean getServiceIntentBooleanValue(String key) {
        try {
            if (mService != null) {
                return mService.getBooleanValueFromIntent(key);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Returns false when the service is unbound or the remote call fails.
        return false;
    }
}
