/*
 * Hosts an ink editor inside an ImageView: the image is drawn first, then the editor's node tree
 * and an optional DLInkCanvas overlay are painted over it. Touch, hover, key and IME input are
 * passed to a swappable interaction object (DLUI), usually a DLCompositeUI built by setScrawlUI or
 * setRecognizeUI. Text block and audio editing stack extra UIs onto that composite, and
 * getUI(Class) finds them by type. Node edits go through the Editable child sequence of the root's
 * focus node, mostly wrapped as actions in a bounded undo/redo stack. Persistence uses
 * HandInkBuilder with zip streams, and the clipboard helpers copy selected nodes together with
 * their measured bounds.
 */
package com.elnovex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.elnovex.cache.TempCache;
import com.elnovex.dom.Document;
import com.elnovex.eink.DLBasicInkEditor;
import com.elnovex.eink.InkEditor;
import com.elnovex.eink.builder.InkOutputStream;
import com.elnovex.eink.builder.hand.HandInkBuilder;
import com.elnovex.eink.builder.impl.ZipInkInputStream;
import com.elnovex.eink.builder.impl.ZipInkOutputStream;
import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.ShapeNode;
import com.elnovex.eink.data.SpanTextNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.clip.ClipBoard;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.event.EventListener;
import com.elnovex.eink.data.event.EventTarget;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.data.impl.FlattenableNode;
import com.elnovex.eink.recognizer.InkRecognizer;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.OnInvalidateListener;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.renderer.impl.GraphicsNodeRI;
import com.elnovex.eink.style.AudioDuration;
import com.elnovex.eink.style.AudioProgressBar;
import com.elnovex.eink.style.AudioSelected;
import com.elnovex.eink.style.AudioStatus;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Padding;
import com.elnovex.eink.style.ParagraphAlignmentSpan;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.eink.style.TextBlockBackground;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.eink.style.TextFont;
import com.elnovex.eink.style.TextIndent;
import com.elnovex.eink.style.TextIndentType;
import com.elnovex.eink.style.TextSize;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.style.Underline;
import com.elnovex.eink.undoredo.ActionHelper;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.eink.util.ClipBoardUtils;
import com.elnovex.eink.util.EmptyArray;
import com.elnovex.eink.util.Helper;
import com.elnovex.eink.util.WindowUtils;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.eink.util.undoredo.UndoRedoImpl;
import com.elnovex.epen.Libraries;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.scrawl.Scrawl;
import com.elnovex.util.Disposable;
import com.elnovex.utils.latest.IOUtils;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.ui.DLAudioOnlyUI;
import com.elnovex.widget.ui.DLCompositeUI;
import com.elnovex.widget.ui.DLConnectionOfNodeWithView;
import com.elnovex.widget.ui.DLEraseOnlyUI;
import com.elnovex.widget.ui.DLInsertNodeValidCheck;
import com.elnovex.widget.ui.DLScrawlOnlyUI;
import com.elnovex.widget.ui.DLSelectionUI;
import com.elnovex.widget.ui.DLShapeUI;
import com.elnovex.widget.ui.DLSpanTextUI;
import com.elnovex.widget.ui.DLTextBlockInputUI;
import com.elnovex.widget.ui.DLTextBlockScrollController;
import com.elnovex.widget.ui.WordSelection;
import com.elnovex.widget.ui.shape.SelectionItem;
import com.elnovex.widget.ui.shape.resource.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Extends ImageView so that super.onDraw paints any image set on the view before the ink renderer
 * and the DLInkCanvas overlay paint on top of it.
 */
public class DLInkView extends ImageView implements Disposable, InkHost {   
    
    private static final String TAG = "DLInkView";

    /**
     * Depth of the undo/redo stack, used both when the field is initialized and when getUndoRedo
     * has to recreate the stack.
     */
    private static final int DEFAULT_UNDO_REDO_DEPATH = 30;
    
    /**
     * Policy values for select(); select tests only for this value and SELECT_MOSTLY_IN.
     */
    public static final int SELECT_INTERSECT = 0;
    
    public static final int SELECT_MOSTLY_IN = 1;
    
    /**
     * select() matches neither of its branches for this value, so passing it returns an empty
     * array.
     */
    public static final int SELECT_ALL_IN = 2;
   
    /**
     * Visible part of this view in local coordinates. ViewTreeListener.calcViewport refreshes it
     * on layout and scroll, and hands copies to the UI and the renderer.
     */
    protected Rect mViewport = new Rect();   
    /**
     * Non-null only between attach and detach, which keeps onAttachedToWindow from registering the
     * tree observer listeners twice.
     */
    private ViewTreeListener mViewTreeListener = null;
    
    /**
     * Mode flags that exclude each other: setSelectedMode(true) clears the erase flag and
     * setEarseMode(true) clears the selection flag.
     */
    protected boolean mOnlySelected;
    protected boolean mOnlyEarse;
    
    /**
     * Ink编辑器
     */
    protected InkEditor mInkEditor = new DLBasicInkEditor(false);
    
    /**
     * 背景画布
     */
    protected DLInkCanvas mInkCanvas;
    
    /**
     * 可以用以存储Ink应用的其它参数
     */  
    protected Attributes mAttributes = new Attributes();
    
    /**
     * 资源管理器，在框架中有些改性资源的设置，如果应用有需要也可以将一些资源绑到这个资源管理器中来做。
     */
    protected ResourceManager mRmanager = new ResourceManager();
    
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /**
     * 使用依赖于当前DLInkView的交互模式，
     * NULL则表示当前DLInkView不能进行交互操作
     */
    private DLUI mUI = DLUI.NULL;
    /**
     * UI to bring back when the view is enabled again. setEnabled(false) stores the active UI here
     * before it installs DLUI.NULL.
     */
    private DLUI mPrevUI = mUI;
    
    /**
     * UndoRedo支持
     */
    private UndoRedoImpl mUndoRedo = new UndoRedoImpl(DEFAULT_UNDO_REDO_DEPATH);  
    
    /**
     * 外部键盘输入侦听
     */
    private InkKeyListener mKeyListener = null;
    
    /**
     * Connection returned to the IME by onCreateInputConnection. init creates it, and
     * endEditTextBlock and InterceptUI ask it to commit pending composing text.
     */
    private InkInputConnection mInputConnection = null;
    
    /**
     * 是否有节点被选中
     */
    protected boolean mIsSelectionNode = false;
    
    /**
     * 设置侧键是否可用
     */
    protected boolean mSideKeyEnabled = true;
    
    /**
     * Display density read from DisplayMetrics by setWindowdensity and also pushed to the
     * renderer.
     */
    public float mScreenDes = 1;
    
    /**
     * Horizontal scale read from the last matrix given to setTransValue; it stays 1 until that is
     * called.
     */
    public float mTransValue = 1;
    
    /**
     * 设置笔记数据是否改变过
     */
    private boolean mIsDataModified = false;
    
    //设置支持Copy&Paste
    protected boolean mCopyPasteEnabled = false;

    //设置支持按住打开拷贝粘贴
    protected boolean mFingLongPressEnable = false;
    
    /**
     * When true, onTouchEvent returns false at once, so neither ImageView nor the UI sees the
     * touch.
     */
    protected boolean mIsOnlyDispatchTouch = false;
    
    /**
     * 修改未纳入到unredo的内容的标记
     */
    private boolean mIsModifiedNotUnRedo = false;

    /**
     * Scratch matrix reused by the invalidate listener to receive the renderer's view transform
     * before it maps a dirty rectangle.
     */
    private Matrix viewTransform = new Matrix();
    
    private TempCache mTempCache = new TempCache();
    
    /**
     * Copied into DLSpanTextUI when setRecognizeUI builds it. A later setLineHeight reaches the UI
     * only after setRecognizeUI is called again.
     */
    private float mLineHeight = DEFAULT_LINE_HEIGHT;
    
    private static final float DEFAULT_LINE_HEIGHT = 40;
    
    //文本块默认字大小
    private int mTextSize = DEFAULT_TEXT_SIZE;
    
    private static final int DEFAULT_TEXT_SIZE = 30;
    
    //文本块默认字体
    private String mTextFont = DEFAULT_TEXT_FONT;
    
    /**
     * Font file name written into the TextFont attribute of new text blocks unless setTextFont
     * replaced it.
     */
    private static final String DEFAULT_TEXT_FONT = "DroidSansMono.ttf";
    
    //文本块默认背景色
    private final static int DEFAULT_TEXT_BACKGROUND_COLOR = 0xFFFEF8E5;
    
    /**
     * Background for the next inserted text block only: insertTextBlock puts the default back
     * right after it uses this value.
     */
    private int mTextBackgroundColor = DEFAULT_TEXT_BACKGROUND_COLOR;
    
    //Span Text间距
    private static final float SHAPE_PADDING = 20;
    
    /**
     * Margins given to HandInkBuilder in load and to DLSpanTextUI in setRecognizeUI. setMargins
     * replaces the object, so a Rect obtained earlier from getMargins keeps the old values.
     */
    private Rect mMargins = new Rect(0,0,0,0);
    
    /**
     * Text block padding in left, top, right, bottom order. createSelectUI also adds its left and
     * right into the shape UI's minimum show size.
     */
    private RectF mPadding = new RectF(10,0,5,5);
    
    /** 
     * @see #getCurrentPattern()
     */
    private static final int DEFAULT_INK_PATTERN = 0;
    
    /** 
     * @see #getCurrentPattern()
     */
    private static final int TEXT_INK_PATTERN = 1;
    
    /**
     * Changed by setCurrentPattern. While it equals TEXT_INK_PATTERN, undo and redo keep the
     * selection and editing state, and insertTextBlock skips the intersecting-node lookup.
     */
    private int mCurrentInkPattern = DEFAULT_INK_PATTERN;
    
    /**
     * Style given to ordinary text blocks.
     */
    private static final int DEFAULT_TEXTBLOCK_STYLE = 1;

    /**
     * Style that marks the text-pattern block. getTextPatternNode looks for it, addGraphicNode
     * appends such blocks without an undo action, and endEditTextBlock keeps them even when they
     * are empty.
     */
    private static final int RECOGNIZER_TEXTBLOCK_STYLE = 2;
    
    /**
     * Style for the next inserted text block. Like the background, it falls back to the default as
     * soon as insertTextBlock has used it.
     */
    private int mTextBlockStyle = DEFAULT_TEXTBLOCK_STYLE;
     
    private boolean mShowCandidate = true;
    
    /**
     * Bounds used when setCurrentPattern has to create the text-pattern block. setPatternLayout
     * overwrites it only while no such block exists.
     */
    private RectF mPatternRect = new RectF(0,46,768,920);
    
    private boolean mRecognizerInputMode = true; 
    
    private Scrawl.HandwritingEventListener mHandListener;
    
    /**
     * Active text block input UI. addTextBlockInputUI sets it and removeTextBlockInputUI clears
     * it, and the IME connection forwards text only while it is non-null.
     */
    private DLTextBlockInputUI mInputUI;
    
    /**
     * Text block being edited. It is non-null from startEditTextBlock until endEditTextBlock, and
     * the selection item click listener checks it.
     */
    private TextBlockNode mTextBlockNode = null;
    
    /**
     * Audio node set by reStartAudioOnlyUI and cleared by endAudioUI. While it is set, the
     * selection item click listener treats audio as active.
     */
    private AudioNode mAudioNode = null;
    
    /**
     * Receives the error code when paste finds too many images or text blocks. paste calls it
     * whenever the check fails, so it must be set before a paste can exceed the limits.
     */
    private DLInsertNodeValidCheck mInsertValidListener;
    
    /**
     * Handed to each DLSpanTextUI and DLTextBlockInputUI when they are built, so set it before
     * setRecognizeUI is called or a text block is opened.
     */
    private InkRecognizer mRecognizer;
    
    private DLConnectionOfNodeWithView mNodeViewListener;
    
    /**
     * Initial status, duration and progress values given to audio nodes created by
     * insertAudio(RectF, String).
     */
    private int mAudioStatus = AudioStatus.STATE_RECORD_PREPARE;
    
    private int mAudioDuration = 0 ;
    
    private int mAudioProgressBar = 0 ;
    
    /**
     * Image limit that checkInsertNodeNumValid compares the combined image count against.
     */
    private int mImageNum = 5;
    
    /**
     * Text block limit, stored one above the public value: setTextBlockCount adds 1,
     * getTextBlockCount subtracts 1, and checkInsertNodeNumValid compares against the stored
     * value.
     */
    private int mTextBlockNum = 1000;
    
    /**
     * Index of mSelectedNode in the editable sequence before it was brought forward;
     * restoreNodeIndex puts it back there. posAt gives -1 when the node is not found.
     */
    private int mPos = -1;
    
    /**
     * Node reordered by changeNodeIndexToTop whose earlier index restoreNodeIndex puts back; null
     * when nothing needs restoring.
     */
    private GraphicsNode mSelectedNode = null;

    
    public DLInkView(Context context) {
        this(context, null);
    }
    
    public DLInkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * The other two constructors reach this one, so init runs for every instance whichever
     * constructor was used.
     */
    public DLInkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Order matters here. The renderer listener, window bound and density are applied to the
     * DLBasicInkEditor created when the fields were initialized. setScrawlUI installs the
     * composite UI before the input connection exists. receiveKeyEvent(true) is what makes
     * onCheckIsTextEditor return true.
     */
    protected void init() {
        Libraries.install(getContext());
        // Log.mIsPrint is static, so this turns framework log output off for every view, not just
        // this one.
        initPrintFlag();
        // Makes the framework call onDraw, which is where the ink is painted.
        setWillNotDraw(false);
        // Lets the view take focus from a touch, which it needs before it can receive key events
        // and the soft keyboard.
        setFocusableInTouchMode(true);
        setRenderRefreshListener();
        setWindowBound();
        setWindowdensity();
        setUpResource();
        setScrawlUI();
        mInputConnection = new InkInputConnection(this, false);
        receiveKeyEvent(true);
    }
    
    public InkEditor getInkEditor(){
        return mInkEditor;
    }
    
    public void setIsOnlyDispatchTouch(boolean isOnlyDispatch) {
        mIsOnlyDispatchTouch = isOnlyDispatch;
    }
    
    public boolean IsOnlyDispatchTouch(){
        return mIsOnlyDispatchTouch;
    }
    
    /**
     * Only changes of state do anything. Disabling ends any edit, remembers the UI and installs
     * DLUI.NULL; enabling brings back the remembered UI. Setting the current state again does
     * nothing, and super.setEnabled is not called either.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (isEnabled() && !enabled) {
            // endEdit runs while the old UI is still loaded, before it is swapped out.
            mUI.endEdit();
            mPrevUI = mUI;
            setUI(DLUI.NULL);
            super.setEnabled(enabled);
        } else if(!isEnabled() && enabled) {
            super.setEnabled(enabled);
            setUI(mPrevUI);
        }
    }
    
    /**
     * 设置侧边key是否可用
     * 
     * @param enabled true=可用,false=不可用
     */
    public void setSideKeyEnable(boolean enabled){
        mSideKeyEnabled = enabled;
    } 
    
    /**
     * 侧边key是否可用
     * 
     * @return true可用,false不可用
     */
    public final boolean isSideKeyEnable(){
        return mSideKeyEnabled;
    }
    
    public boolean isSelectionNode(){
        return mIsSelectionNode;
    }
    
    public boolean isSelectedMode(){
        return mOnlySelected;
    }
    
    /**
     * Turning selection mode on also clears erase mode and passes 2 to the scrawl UI's accept.
     * Turning it off changes only the flag.
     */
    public void setSelectedMode(boolean enabled){
        mOnlySelected = enabled;
        if(mOnlySelected == true){
            mOnlyEarse = false;
            this.setScrawlAccept(2);
        }
    }
    
    public boolean isEarseMode(){
        return this.mOnlyEarse;
    }
    
    /**
     * Changes only the flags; unlike setSelectedMode it does not touch the scrawl UI.
     */
    public void setEarseMode(boolean enabled){
        mOnlyEarse = enabled;
        if(mOnlyEarse == true){
            mOnlySelected = false;
        }
    }
    
    /**
     * 设置是否支持选择对象时显示拷贝粘帖按钮
     * 
     * @param enabled true支持,false=不支持
     */

    public void setCopyPasteEnable(boolean enabled){
        this.mCopyPasteEnabled = enabled;
    }
    
    /**
     * 是否支持选择对象时显示拷贝粘帖按钮
     * 
     * @return true支持,false=不支持
     */
    public final boolean isCopyPasteEnable(){
        return this.mCopyPasteEnabled;
    }
    
    /**
     * 设置是否支持支持按住打开拷贝粘贴
     * 
     * @param enabled true支持,false=不支持
     */

    public void setFingLongPressEnable(boolean enabled){
        this.mFingLongPressEnable = enabled;
    }
    
    /**
     * 是否支持按住打开拷贝粘贴
     * 
     * @return true支持,false=不支持
     */
    public final boolean isFingleLongPressEnable(){
        return this.mFingLongPressEnable;
    }

    /**
     * Does nothing when the active UI neither is nor contains a DLScrawlOnlyUI.
     */
    public void setScrawlAccept(int mode){
        DLScrawlOnlyUI removeUI = getUI(DLScrawlOnlyUI.class);
        if(removeUI != null){
            removeUI.accept(mode);
        }
    }   
    
    public void setAutoSelect() {
        DLScrawlOnlyUI removeUI = getUI(DLScrawlOnlyUI.class);
        if(removeUI != null){
            removeUI.setAutoSelect();
        }
    }
    
    /**
     * Checks the active UI itself first, then asks a DLCompositeUI to search its children. getUI()
     * maps DLUI.NULL to null, so with no interaction installed every lookup returns null. The
     * unchecked cast follows an isInstance test.
     */
    public <T> T getUI(Class<T> cls) {
        DLUI ui = getUI();
        if (ui == null) return null;
        if (cls.isInstance(ui)) return (T)ui;
        else if (ui instanceof DLCompositeUI) {
            return ((DLCompositeUI) ui).getUI(cls);
        }
        return null;
    }
    
    public void setHandwritingEventListener(Scrawl.HandwritingEventListener listener) {
        mHandListener = listener;        
    }
    
    public Scrawl.HandwritingEventListener getHandwritingEventListener() {
        return mHandListener;        
    }    
    
    /**
     * Registers on the current root only. setInkData, load and clear install a new root, so the
     * listener must be added again after them.
     */
    public void setEventListener(EventListener listener) {
        RootGraphicsNode rootnode = getInkData();
        if (rootnode == null) return;
        ((EventTarget) rootnode).addEventListener(listener, true);
    }
    
    /**
     * Swapping the editor clears undo history, attaches the invalidate listener to the new
     * renderer and reloads the current UI. The window bound and density set in init are not
     * applied again.
     */
    public void setInkEditor(InkEditor editor) {        
        mInkEditor = editor;   
        if (mUndoRedo != null) {
            mUndoRedo.clear();
        }
        setRenderRefreshListener();
        mUI.onLoad(this);
    }
    
    /**
     * Replaces the document. History is cleared, the UI reloads against the new data and both
     * modified flags reset. A null dirty rect makes the invalidate listener repaint the whole
     * view.
     */
    public void setInkData(RootGraphicsNode rootnode) {
        InkEditor editor = getInkEditor();
        editor.setInkData(rootnode);  
        if (mUndoRedo != null) {
            mUndoRedo.clear();
        }
        mUI.onLoad(this);
        mIsDataModified = false;
        mIsModifiedNotUnRedo = false;
        
        InkRenderer renderer = editor.getInkRenderer();
        if (renderer != null) {            
            renderer.onInvalidate(null);            
        }
    }

    /**
     * Returns null after dispose, when mInkEditor has been cleared.
     */
    public RootGraphicsNode getInkData() {
        return mInkEditor != null ? mInkEditor.getInkData() : null;
    }
    
    /**
     * The same instance is ignored, so it is not unloaded and reloaded. Null becomes DLUI.NULL, so
     * mUI is never null and the event methods call it without checks.
     */
    public void setUI(DLUI ui) {     
        DLUI oldUI = mUI;
        if (ui == oldUI) return;
        if (oldUI != null) {
            oldUI.onUnload();
        }        
        mUI = ui;
        if (mUI == null) mUI = DLUI.NULL;
        mUI.onLoad(this);
    }
    
    /**
     * Hides the NULL sentinel: callers get null when no interaction is installed.
     */
    public DLUI getUI() {
        return mUI == DLUI.NULL ? null : mUI;
    }
    
    /**
     * Recreates the stack with the default depth if the field is null. addAction and
     * addAndDoAction use the field directly.
     */
    public UndoRedo getUndoRedo() {
        if (mUndoRedo == null) {
            mUndoRedo = new UndoRedoImpl(DEFAULT_UNDO_REDO_DEPATH);
        }
        return mUndoRedo;
    }
    
    /**
     * Passing false drops the listener reference, which turns onCheckIsTextEditor false, and
     * detaches the OnKeyListener from the view.
     */
    public void receiveKeyEvent(boolean on) {
        if (on) {
            if (mKeyListener == null) {
                mKeyListener = new InkKeyListener();
                setOnKeyListener(mKeyListener);
            }
        } else {
            mKeyListener = null;
            setOnKeyListener(null);
        }
    }

    public void setInputConnection(InkInputConnection inputConnection){
        mInputConnection = inputConnection;
    }
    
    /**
     * Created on first request. Until then onDraw skips the overlay because the field is still
     * null.
     */
    public DLInkCanvas getInkCanvas() {
        if (mInkCanvas == null) {
            mInkCanvas = new DLInkCanvas(this);
        }
        return mInkCanvas;
    }
      
    /**
     * 设置是否打印log
     */
    private void initPrintFlag() {
        Log.mIsPrint = false;
    }
    
    /**
     * 设置笔记可显示窗口范围
     */
    private void setWindowBound() {
        // Also run from onSizeChanged, so the renderer follows changes in the window area.
        Rect rect = WindowUtils.getWindowBound(getContext());
        mInkEditor.getInkRenderer().setWindowBound(rect);     
    }
    
    /**
     * 设置资源文件
     */
    private void setUpResource() {
        mRmanager.setupResource(getContext());
    } 
    
    /**
     * 设置当前窗口的屏幕密度
     */
    public void setWindowdensity() {
        // Reads the metrics of the default display; the density goes to the renderer and is cached
        // for getWindowdensity.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        InkEditor editor = getInkEditor();
        editor.getInkRenderer().setScreenDensity(metrics.density);
        mScreenDes = metrics.density;
    }
    public float getWindowdensity() {
        return mScreenDes;
    }
    
    /**
     * Keeps only the matrix's X scale entry; for example, a matrix made with setScale(2, 3) gives
     * 2.
     */
    public void setTransValue(Matrix transform) {
        float[] matrixValues = new float[9];
        if (transform != null) {
            transform.getValues(matrixValues);
        }
        mTransValue = matrixValues[Matrix.MSCALE_X];
    }
    public float getTransValue() {
        return mTransValue;
    }    
    
    /**
     * Silently ignored when there is no editor or renderer, as after dispose.
     */
    public void setCacheEnable(boolean enable){
        InkEditor editor = getInkEditor();
        if (editor == null)
            return;
        
        InkRenderer ir = editor.getInkRenderer();
        if (ir == null)
            return;
        
        ir.setCacheEnable(enable);
    }
    
    /**
     * The renderer reports dirty areas in its own coordinates. The listener maps them through the
     * current view transform and rounds outward so partly covered pixels are repainted: under an
     * identity transform, dirty (1.2, 1.2, 3.5, 3.5) invalidates (1, 1, 4, 4). A null or empty
     * dirty rect repaints the whole view.
     */
    private void setRenderRefreshListener() {
        InkRenderer ir = mInkEditor.getInkRenderer();      
        if (ir != null) {             
            ir.setOnInvalidateListener(new OnInvalidateListener() {  
                @Override
                public boolean onInvalidate(RectF dirty) {                   
                    if (dirty != null && !dirty.isEmpty()) {
                        Rect rc = new Rect();
                        RectF r2 = new RectF(dirty);
                        // Fetches the current editor's renderer on every callback rather than
                        // using one captured when the listener was registered.
                        InkRenderer inkRenderer = getInkEditor().getInkRenderer();
                        inkRenderer.getViewTransform(viewTransform);
                        viewTransform.mapRect(r2);
                        r2.roundOut(rc);
                        invalidate(rc);
                    } else {
                        invalidate();
                    }  
                    return true;
                }                 
            });  
        }
    }

    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
    }
       
    @Override 
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);        
    }
    
    /**
     * Paints in three layers: the ImageView content, then the ink tree from the renderer, then the
     * DLInkCanvas overlay, but only when it reports needPaint.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mInkEditor != null) {
            mInkEditor.getInkRenderer().draw(canvas);           
        }
        if (mInkCanvas != null && mInkCanvas.needPaint()) {
            mInkCanvas.paintComponent(canvas);
        }
    }    
    
    /**
     * The IME framework asks this before it connects, so the view acts as a text editor only while
     * the key listener is installed.
     */
    @Override
    public boolean onCheckIsTextEditor(){
        return mKeyListener != null;
    }
    
    /**
     * Requests a plain text keyboard with a Next action. If setInputConnection cleared the custom
     * connection, a new BaseInputConnection is returned instead, and typed text then no longer
     * reaches the text block UI.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (onCheckIsTextEditor()) {
            outAttrs.actionLabel = null;
            outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT;
            outAttrs.imeOptions = EditorInfo.IME_ACTION_NEXT;
            if(mInputConnection == null){
                return new BaseInputConnection(this, false);
            }
            return mInputConnection;
        }
        return null;
    }
    
    /**
     * The tree listener is registered only once. Detach removes both the layout and the scroll
     * listener.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewTreeObserver vto =getViewTreeObserver();
        if(mViewTreeListener == null) {
            mViewTreeListener = new ViewTreeListener();
            vto.addOnGlobalLayoutListener(mViewTreeListener);
            vto.addOnScrollChangedListener(mViewTreeListener);
        }
        // Runs on every attach, so a UI may get onLoad again after the onUnload from an earlier
        // detach.
        mUI.onLoad(this);
    }
    
    /**
     * The suppression covers removeGlobalOnLayoutListener, the deprecated name used here. The UI
     * is unloaded before super.onDetachedFromWindow runs.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onDetachedFromWindow() {
        final ViewTreeObserver vto =getViewTreeObserver();    
        if(mViewTreeListener != null) {
            vto.removeGlobalOnLayoutListener(mViewTreeListener);
            vto.removeOnScrollChangedListener(mViewTreeListener);
            mViewTreeListener = null;
        }
        mUI.onUnload();
        super.onDetachedFromWindow();
    }
    
    /**
     * Forwards the document size to the renderer; does nothing without an editor.
     */
    public void setDocSize(int w, int h) {
        Log.print("docSize", "InkFramework setDocSize() w = " + w + ", h = " + h);
        InkEditor editor = getInkEditor();
        if (editor != null) {
            editor.getInkRenderer().setDocSize(w, h);
        }  
    }
    
    /**
     * The UI receives the old size first. The renderer's window bound and cache size then follow
     * the new size, and the whole view is invalidated.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mUI.onViewSizeChanged(oldw, oldh);
        setWindowBound();
        Log.print("docSize", "InkFramework onSizeChanged():\ufffd\ufffdw = " +  w +  ", h = " + h);
        InkEditor editor = getInkEditor();
        if (editor != null) {
            editor.getInkRenderer().setCacheSize(w, h);  
        }
        invalidate();
    }
    
    /**
     * ImageView handling runs first. Next the audio UI, if present, gets setToSelected(null,
     * false), and then the active UI gets the event. The result is true if either ImageView or the
     * UI consumed it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("DlINKVIEW", "onTOUCHEVENT");
        if(mIsOnlyDispatchTouch){
            return false;
        }
        boolean ret = super.onTouchEvent(event);
        setOtherSelectedStatus(null);
        if (mUI.onTouch(this, event)) {
            ret = true;
        }
        return ret;
    }
    
    /**
     * The UI sees hover events after ImageView; the event counts as consumed if either returns
     * true.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        boolean ret = super.onHoverEvent(event);
        if (mUI.onHover(this, event)) {
            ret = true;
        }
        return ret;
    }
    
    public Attributes getAttributes(){
        return mAttributes;
    }
    
    public void setAttributes(Attributes as){
        mAttributes = as;
    }
    
    /**
     * Stroke settings live in mAttributes under string keys. The getters fall back to width 1 and
     * Color.BLACK when no value is stored.
     */
    public void setStrokeWidth(float width) {
        mAttributes.putValue("KEY_STROKE_WIDTH", width);
    }
    
    public void setStrokeColor(int color) {
        mAttributes.putValue("KEY_STROKE_COLOR", color);
    }
    
    public int getStrokeColor() {
        return mAttributes.getInt("KEY_STROKE_COLOR", Color.BLACK);
    }
    
    public float getStrokeWidth() {
        return mAttributes.getFloat("KEY_STROKE_WIDTH", 1);
    }  
    
    protected void addAction(UndoRedo.Action a){
        mUndoRedo.addAction(a);
    }
    
    /**
     * 对Node操作的action有效。
     */
    public void addAndDoAction(UndoRedo.Action a){
        mUndoRedo.addAndDoAction(a);        
    }
    
    /**
     * Appends the whole sequence as one undoable action to the focus node's editable sequence;
     * does nothing when that sequence is not editable.
     */
    public void insertGraphicNodes(NodeSequence sequence) {
        Editable context = getEditable();
        if (context == null) {
            return;
        }
        addAndDoAction(ActionHelper.createAppendAction(context, sequence));
    }
     
    /**
     * 插入图片
     * @param x
     * @param y
     * @param bitmap
     */
    public void insertImage(float x, float y, Bitmap bitmap) {
        // A null bitmap is ignored. Otherwise the node is placed by a pure translation to (x, y)
        // and goes through addGraphicNode, which records undo and selects it.
        if(bitmap == null)
            return ;
        Matrix m = new Matrix();
        m.setTranslate(x, y);
        ImageNode dest = GraphicsNodeFactory.newImageNode();       
        dest.setBitmap(bitmap);
        dest.setAttribute(new Transform(m));  
        addGraphicNode(dest);
    }
    
    /**
     * 插入空文本框
     * 
     */
    public void insertTextBlock(RectF bound) {
        
        // Outside text pattern mode, the selection UI first runs getIntersectingNode on the target
        // bound with arguments 1 and 50, before the block is built.
        if(getCurrentPattern() != TEXT_INK_PATTERN){
            DLSelectionUI selectUI = getUI(DLSelectionUI.class);
            if (selectUI != null) {
                selectUI.getIntersectingNode(bound, 1, 50);
            }
        }
         
        TextBlockNode tbn = GraphicsNodeFactory.newTextBlockNode();   
        tbn.setAttribute(new LayoutRectF(bound));
        tbn.setAttribute(new TextFont(mTextFont));
        tbn.setAttribute(new TextSize(mTextSize));
        tbn.setAttribute(new ParagraphAlignmentSpan(0));
        tbn.setAttribute(new Padding(mPadding));
        tbn.setAttribute(new TextBlockBackground(mTextBackgroundColor));
        // Text size and font persist between calls, but style and background are one-shot: the
        // next two lines reset them, so values from setTextBlockStyle or setTextBackground apply
        // to this block only.
        tbn.setAttribute(new TextBlockStyle(mTextBlockStyle));
        
        mTextBlockStyle = DEFAULT_TEXTBLOCK_STYLE;
        mTextBackgroundColor = DEFAULT_TEXT_BACKGROUND_COLOR;
        
        // The block starts with one empty paragraph, given indent type 1 and indent 0.
        ParagraphNode pn = GraphicsNodeFactory.newParagraphNode();
        pn.setAttribute(new TextIndentType(1));
        pn.setAttribute(new TextIndent(0));
        
        GraphicsNodeFactory.addChildren(tbn, ArraysUtil.toList(pn)); 
        addGraphicNode(tbn);
    }
    
    /**
     * TextBlock插入文本
     * 
     * @param bound
     * @param text
     */
    public void insertTextBlock(RectF bound, String text){
        // The text goes in only if a DLTextBlockInputUI is active once the block has been inserted
        // and selected; otherwise it is dropped.
        insertTextBlock(bound);
        DLTextBlockInputUI inputUI = this.getUI(DLTextBlockInputUI.class);
        if(inputUI != null){
            inputUI.inputText(text);
        }
    }
    
    /**
     * Serializes the current root with HandInkBuilder into a ZipInkOutputStream opened with the
     * given password. Returns false on IOException; the stream is closed either way, and the
     * modified flags are not touched.
     */
    public boolean save(final String fileName, final String filePassword){

        RootGraphicsNode son = getInkData();
        ZipInkOutputStream fos = null;
        try {            
        
            HandInkBuilder builder = new HandInkBuilder();            
            
            fos = new ZipInkOutputStream(fileName, filePassword);  
         
            builder.serialize(son, fos);
            
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
        }
        
        return false;
    }
    
    private void writeImage(InkOutputStream zipInkOutputStream, Document doc)
            throws IOException
    {
        OutputStream dos = null;     
        List<byte[]> imageList = doc.getImages();
        int length = imageList.size();
        if (length == 0) {
            return;       
        }
        for (int i = 0; i < length; i++) {
            dos = zipInkOutputStream.getOutputStream("ink/image/"
                    + Integer.toString(i));
            dos.write(imageList.get(i));
            dos.close();
        }
    }
    
    private void writeText(InkOutputStream zipInkOutputStream, Document document) throws IOException{
        StringBuilder sb = document.getText();
        if(sb.length() == 0){
            return ;
        }
        char[] cbuf = new char[sb.length()];
        sb.getChars(0, sb.length(), cbuf, 0);
        OutputStreamWriter os = new OutputStreamWriter(zipInkOutputStream.getOutputStream("recovery/recovery.txt"));     
        os.write(cbuf);
        os.close();        
    }
    
    public boolean save(final String fileName){
        // Saves with a fixed default password.
        return save(fileName, "enote");
    }
    
    /**
     * Builds into a fresh editable root, setting the margins on the builder before the build.
     * setInkData runs only after the build finishes, so a failure while reading leaves the current
     * data in place. Any Exception, not only IOException, is caught and gives false.
     */
    public boolean load(final String fileName) {
        
        RootGraphicsNode son = GraphicsNodeFactory.newEditableRootGraphicsNode();       
        ZipInkInputStream fis = null;
        try {           
            HandInkBuilder builder = new HandInkBuilder();
            if(mMargins != null)
                builder.setMargins(mMargins.left, mMargins.top, mMargins.right, mMargins.bottom);
            
            fis = new ZipInkInputStream(fileName);
            
            builder.buildInkData(fis, son);
            
            setInkData(son);
           
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
        }
       
        return false;
    }
    
    /**
     * 清空
     */
    public void clear() {        
        // Records before the reset whether there was anything to lose: either an earlier
        // modification or any child under the canvas node.
        boolean isDataModified = mIsDataModified
                || getCanvasGraphicsNodeData().length > 0;

        clearSelection();
        endEdit();
        clearUnodRedo();
        // Installs an empty root holding one CanvasGraphicsNode, the shape that
        // getCanvasGraphicsNodeData reads.
        RootGraphicsNode rootNode = GraphicsNodeFactory.newEditableRootGraphicsNode();
        CanvasGraphicsNode canvas = GraphicsNodeFactory.newCanvasGraphicsNode();
        GraphicsNodeFactory.addChildren(rootNode, ArraysUtil.toList(canvas));
        setInkData(rootNode);
        // setInkData just reset the flag, so the value captured above is written back. A page with
        // strokes but no recorded edits therefore still reports modified after clear.
        mIsDataModified = isDataModified;
    }
        
    /**
     * Ends selection, editing and history, releases the editor and drops references. mUI becomes
     * DLUI.NULL rather than null. Most other methods use mInkEditor without a null check, so they
     * must not be called after this.
     */
    @Override
    public void dispose() {

        clearSelection();
        endEdit();
        clearUnodRedo();

        if (mInkEditor != null) {
            mInkEditor.dispose();
        }

        mInkEditor = null;
        mViewTreeListener = null;
        mInkCanvas = null;      
        mAttributes = null; 
        mRmanager = null;
        mUI = DLUI.NULL;
        mPrevUI = DLUI.NULL;
        mKeyListener = null; 
        mInputConnection = null;  
        mHandListener = null;
    }

    
    public boolean canUndo(){
        return this.getUndoRedo().canUndo();
    }
    
    public void undo(){
        // Outside text pattern mode, selection and editing end before undoing. In text pattern
        // mode they stay, so an open text block keeps its input UI while undo runs.
        if (getCurrentPattern() != TEXT_INK_PATTERN) {
            clearSelection();
            endEdit();
        }
        UndoRedo undoRedo = getUndoRedo();
        if (undoRedo != null) {
            if (undoRedo.canUndo()) {
                undoRedo.undo();
            }
        }
    }
    
    public boolean canRedo(){
        return this.getUndoRedo().canRedo();
    }
    
    public void redo(){
        // Same handling as undo, for the redo side.
        if (getCurrentPattern() != TEXT_INK_PATTERN) {
            clearSelection();
            endEdit();
        }
        UndoRedo undoRedo = getUndoRedo();
        if (undoRedo != null) {
            if (undoRedo.canRedo()) {
                undoRedo.redo();
            }
        }
    }
    
    /**
     * Latches: once any undoable action exists the flag turns true and stays true even after
     * everything is undone. Only setInkData resets it, and clear writes back its own value
     * afterwards.
     */
    public boolean isDataModeifed(){
        if(!mIsDataModified){
            if(canUndo()){
                mIsDataModified = true;
            }    
        }            
        return mIsDataModified;
    }  
    
    /**
     * Separate flag for changes kept out of undo history. setInkData resets it, but isDataModeifed
     * does not read it.
     */
    public void setModifyForNotUnRedo(boolean modify) {
    	mIsModifiedNotUnRedo = modify;
    }
    
    public boolean isModifyForNotUnRedo() {
    	return mIsModifiedNotUnRedo;
    }

    /**
     * Exports the area (0, 0, width, height) of the view through the renderer; returns null
     * without an editor or renderer.
     */
    public Bitmap exportBitmap() {
        InkEditor inkEditor = getInkEditor();
        if (inkEditor != null) {
            InkRenderer inkRenderer = inkEditor.getInkRenderer();
            if (inkRenderer != null) {
                Rect r = new Rect(0, 0, getWidth(), getHeight());
                return inkRenderer.exportBitmap(r);
            }
        }
        return null;
    }
    public Bitmap exportBitmap(int desireWidth, int desireHeight){
        return exportBitmap(new Rect(0,0,getWidth(),getHeight()), desireWidth, desireHeight);
    }
    public Bitmap exportBitmap(Rect rect, int desireWidth, int desireHeight){
        InkEditor inkEditor = getInkEditor();
        if (inkEditor != null) {
            InkRenderer inkRenderer = inkEditor.getInkRenderer();
            if (inkRenderer != null) {
                return inkRenderer.exportBitmap(rect, desireWidth, desireHeight);
            }
        }
        return null;
    }
    
    /**
     * Replaces the selection rather than adding to it; ignored when no DLShapeUI is installed.
     */
    public void selectGraphicNodes(NodeSequence seq){
        DLShapeUI shapeUI = getUI(DLShapeUI.class);
        if (shapeUI == null) return;
        shapeUI.clearSelection();
        shapeUI.selectGraphicsNodes(seq);
    }
    
    public GraphicsNode[] getSelectedGraphicsNodes(){
        DLShapeUI shapeUI = getUI(DLShapeUI.class);
        return shapeUI != null ? shapeUI.getSelectedGraphicsNode() : null;
    }
    
    /**
     * Posts the translation after each node's existing transform, so dx and dy are in the parent's
     * units: a node scaled by 2 and moved by dx 10 shifts 10 units, not 20. A node without a
     * Transform starts from identity. Nothing is recorded for undo.
     */
    public void translateNodes(NodeSequence seq, float dx, float dy) {
    	
    	for (int i = 0; i < seq.length(); i++) {
    		GraphicsNode node = seq.nodeAt(i);
    		
    		Matrix mat = new Matrix(); 
    		Transform tran = node.getAttribute(Transform.class); 
    		if (tran != null) {
				mat = tran.getValue(); 
			} 
    		
    		mat.postTranslate(dx, dy);
    		node.setAttribute(new Transform(mat));
		}
    	
    	
    }
    
    
    /**
     * Drops text blocks and images from the selection and keeps strokes and every other node type.
     * It iterates one list while removing from the second. Returns null without a DLShapeUI.
     */
    public GraphicsNode[] getSelectedStrokeNodes() {
        DLShapeUI shapeUI = getUI(DLShapeUI.class);
        if (shapeUI == null) return null;
        GraphicsNode[] nodes = shapeUI.getSelectedGraphicsNode();
        List<GraphicsNode> list = ArraysUtil.toList(nodes);
        List<GraphicsNode> newList = ArraysUtil.toList(nodes);
        
        for (GraphicsNode node : list) {
            if (node instanceof TextBlockNode || node instanceof ImageNode) {
                newList.remove(node);
            }
        }
        return newList.toArray(new GraphicsNode[0]);
    }
    
    /**
     * computeBounds returns an empty Rect when nothing is left after filtering.
     */
    public Rect getStrokeSelectionBounds(){
        GraphicsNode[] nodes = getSelectedStrokeNodes();
        return computeBounds(null, nodes);
    }

    /**
     * Copies only the filtered selection and its bounds to ClipBoard. Returns null when nothing
     * qualifies or the clipboard throws.
     */
    public Uri strokeCopy() {
        GraphicsNode[] selectedGraphicsNodes = getSelectedStrokeNodes();
        if (selectedGraphicsNodes == null || selectedGraphicsNodes.length <= 0) {
            return null;
        }
        try {
            Rect rect = getStrokeSelectionBounds();
            return ClipBoard.set(selectedGraphicsNodes, rect);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    
    /**
     * True as soon as any selected node is a StrokesNode.
     */
    public boolean isSelectedStrokesNode () {
        DLShapeUI shapeUI = getUI(DLShapeUI.class);
        if (shapeUI == null) return false;
        GraphicsNode[] nodes = shapeUI.getSelectedGraphicsNode();
        for (GraphicsNode node : nodes) {
            if (node instanceof StrokesNode) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Searches the whole document, not the selection.
     */
    public boolean isHasShapeNode () {
        NodeSequence ns = getInkData().select(ShapeNode.class);
        return ns != null && ns.length() > 0;
    }
    
    /**
     * Default interaction: a DLShapeUI plus erase, audio and scrawl UIs, added to one composite in
     * that order. DLScrawlOnlyUI.class becomes the key under which the selection callbacks later
     * stack text block and audio UIs.
     */
    public void setScrawlUI(){
        DLShapeUI shapeUI = createSelectUI(DLScrawlOnlyUI.class);
        DLCompositeUI compositeUI = new DLCompositeUI();
        compositeUI.addUI(shapeUI);
        compositeUI.addUI(new DLEraseOnlyUI());
        compositeUI.addUI(new DLAudioOnlyUI());
        compositeUI.addUI(new DLScrawlOnlyUI());  
        setUI(compositeUI);
    }
    
    /**
     * Recognition mode. The span text UI copies the text size, font, line height and margins as
     * they are now, so setters called later need another setRecognizeUI to take effect.
     * DLSpanTextUI.class becomes the stacking key.
     */
    public void setRecognizeUI() {
        DLShapeUI shapeUI = createSelectUI(DLSpanTextUI.class);  
        DLSpanTextUI spanTextUI = new DLSpanTextUI(mRecognizer);
        spanTextUI.setTextSize(mTextSize);
        spanTextUI.setTextFont(mTextFont);
        spanTextUI.setLineHeight(mLineHeight);
        if(mMargins != null)
        spanTextUI.setMargin(mMargins.left, mMargins.top, mMargins.right, mMargins.bottom);
            
        DLCompositeUI compositeUI = new DLCompositeUI();
        compositeUI.addUI(shapeUI);
        compositeUI.addUI(spanTextUI);
        setUI(compositeUI);
    }
    
    public void setLineHeight(float lineHeight){
        mLineHeight = lineHeight;
    }
    
    /**
     * Affects text blocks and UIs created afterwards. It is also built into the shape UI's minimum
     * show size at the time createSelectUI runs.
     */
    public void setTextSize(int size) {
        mTextSize = size;
    }

    public void setTextFont(String font) {
        mTextFont = font;
    }    
    
    public void setTextBackground(int backgroundColor) {
        mTextBackgroundColor = backgroundColor;
    }
    
    /**
     * Arguments are left, top, right, bottom; load and setRecognizeUI read them.
     */
    public void setMargins(int x1, int y1, int x2, int y2){
        mMargins = new Rect(x1, y1, x2, y2);
    }
    
    public void setRecognizer(InkRecognizer recognizer){
        mRecognizer = recognizer;
    }
    
    public Rect getMargins(){
        return mMargins;
    }
    
    public void setImageNum(int num){
        mImageNum = num;
    }
    
    public int getImageCount(){
        return mImageNum;
    }
    
    public void setTextBlockCount(int num){
        mTextBlockNum = num + 1;
    }
    
    public int getTextBlockCount(){
        return mTextBlockNum - 1;
    }
    
    public void setInsertValidHandler(DLInsertNodeValidCheck insertvalid){
        mInsertValidListener = insertvalid;
    }
    
    public DLInsertNodeValidCheck getInsertValidListener(){
        return mInsertValidListener;
    }
    
    public void setNodeViewHandler(DLConnectionOfNodeWithView nodeviewlistener){
        mNodeViewListener = nodeviewlistener;
    }
    
    public DLConnectionOfNodeWithView getNodeViewListener(){
        return mNodeViewListener;
    }
    
    public void loadAudioView(){
        DLAudioOnlyUI audioUI = this.getUI(DLAudioOnlyUI.class);
        if (audioUI != null) {
            audioUI.loadEventCollection(this);            
        }
    }
    
    public void removeAudioNode (GraphicsNode node){
        DLAudioOnlyUI audioUI = this.getUI(DLAudioOnlyUI.class);
        if (audioUI != null) {
            audioUI.handleRemoveAudioNode(node);
        }
    }
    
    /**
     * First AudioNode in selection order, or null.
     */
    public GraphicsNode getSelectedAudioNode () {
        GraphicsNode selectedAudioNode = null;
        DLShapeUI shapeUI = getUI(DLShapeUI.class);
        if (shapeUI == null) {
            return null;
        }
        GraphicsNode[] nodes = shapeUI.getSelectedGraphicsNode();
        for (GraphicsNode node : nodes) {
            if (node instanceof AudioNode) {
                selectedAudioNode = node;
                break;
            }
        }
        return selectedAudioNode;
    }
    
    /**
     * Also returns true when a text block with the recognizer style is among the nodes. The loop
     * stops early only when it meets an AudioNode.
     */
    public boolean isSelectedAudioNode(GraphicsNode[] nodes) {
        boolean isSelectedAudioNode = false;
        for (GraphicsNode node : nodes) {
            if (node instanceof AudioNode) {
                isSelectedAudioNode = true;
                break;
            }else{
                if(node instanceof TextBlockNode){
                    TextBlockStyle tbs = node.getAttribute(TextBlockStyle.class);
                    if(tbs != null && tbs.getValue() == RECOGNIZER_TEXTBLOCK_STYLE){
                        isSelectedAudioNode = true;
                    }
                }
            }
        }
        return isSelectedAudioNode;
    }
    
    public NodeSequence getAllAudioNode () {
        RootGraphicsNode root = getInkData();
        return root.select(AudioNode.class);
    }
    /**
     * Expects an AudioNode. It deletes the node's audio file from disk, removes the node from the
     * focus editable directly rather than as an undoable action, and tells the audio UI.
     */
    public void removeNodeView(GraphicsNode node){
        if(node == null)
            return;
        Editable context = getEditable();
        File file = new File(((AudioNode)node).getAudioName());
        file.delete();
        context.delete(node);
        removeAudioNode(node);
    }

    public void setOtherSelectedStatus (GraphicsNode node) {
        DLAudioOnlyUI audioUI = this.getUI(DLAudioOnlyUI.class);
        if (audioUI != null) {
            audioUI.setToSelected(node, false);
        }
    }
    
    public GraphicsNode getSelectedStatusAudioNode(){
        GraphicsNode selectedAudioNode = null;
        DLAudioOnlyUI audioUI = this.getUI(DLAudioOnlyUI.class);
        if (audioUI != null) {
            selectedAudioNode = audioUI.getSelectAudioNode();
        }
        return selectedAudioNode;
    }
    
    public void insertAudio(RectF bound, String audiofile){
        // A null file name is ignored. The node gets the current status, duration and progress
        // values and is marked selected, then it is appended undoably and registered with the
        // audio UI.
        if(audiofile == null)
            return ;
        AudioNode audioNode = GraphicsNodeFactory.newAudioNode();
        audioNode.setAudioName(audiofile);
        audioNode.setAttribute(new LayoutRectF(bound));
        audioNode.setAttribute(new AudioStatus(mAudioStatus)); 
        audioNode.setAttribute(new AudioDuration(mAudioDuration)); 
        audioNode.setAttribute(new AudioProgressBar(mAudioProgressBar));
        audioNode.setAttribute(new AudioSelected(AudioSelected.STATE_SELECTED));
        addGraphicNode(audioNode);
        DLAudioOnlyUI audioUI = this.getUI(DLAudioOnlyUI.class);
        if (audioUI != null) { 
            audioUI.handleAddAudioNode(audioNode, this);
        }
    }
    
    /**
     * Inserts a node that already carries its attributes, then registers it with the audio UI like
     * the other overload.
     */
    public void insertAudio(AudioNode audioNode) {
        addGraphicNode(audioNode);
        DLAudioOnlyUI audioUI = this.getUI(DLAudioOnlyUI.class);
        if (audioUI != null) {
            audioUI.handleAddAudioNode(audioNode, this);
        }
    }
    
    /**
     * Requires a DLCompositeUI; the cast throws ClassCastException otherwise. If an audio UI is
     * already present, only mAudioNode changes. If not, a new DLAudioOnlyUI is loaded and stacked
     * with cls as key, and a DLAudioInterceptUI is stacked with the DLAudioOnlyUI key.
     */
    public void reStartAudioOnlyUI(AudioNode audioNode,Class<?> cls) {
        mAudioNode = audioNode;
        DLCompositeUI uiList = (DLCompositeUI) getUI();
        DLAudioOnlyUI oldAudioUI = uiList.getUI(DLAudioOnlyUI.class);
        if (oldAudioUI != null) {
            return ;
        } else {
            DLAudioOnlyUI audioUI = new DLAudioOnlyUI();
            audioUI.onLoad(this);
            uiList.statckUI(cls, audioUI);
            uiList.statckUI(DLAudioOnlyUI.class, new DLAudioInterceptUI());
        }
    }
    
    /**
     * Same as reStartAudioOnlyUI, but without recording the audio node.
     */
    public void startAudioOnlyUI(Class<?> cls) {
        DLCompositeUI uiList = (DLCompositeUI) getUI();
        DLAudioOnlyUI oldAudioUI = uiList.getUI(DLAudioOnlyUI.class);
        if (oldAudioUI != null) {
            return ;
        } else {
            DLAudioOnlyUI audioUI = new DLAudioOnlyUI();
            audioUI.onLoad(this);
            uiList.statckUI(cls, audioUI);
            uiList.statckUI(DLAudioOnlyUI.class, new DLAudioInterceptUI());
        }
    }
    
    /**
     * Unloads the audio UI if present, then removes it and its intercept UI from the composite.
     * Clearing mAudioNode stops the selection click listener from treating audio as active.
     */
    public void endAudioUI() {
        mAudioNode = null;
        DLCompositeUI uiList = (DLCompositeUI) getUI();
        DLAudioOnlyUI audioUI = uiList.getUI(DLAudioOnlyUI.class);
        if (audioUI != null) {
            audioUI.onUnload();
        }
        uiList.removeUI(DLAudioOnlyUI.class);
        uiList.removeUI(DLAudioInterceptUI.class);
    }
    
    
    public void stopPatternModeAction () {
        DLAudioOnlyUI audioui = this.getUI(DLAudioOnlyUI.class);
        if (audioui != null) {
            audioui.stopPatternAction(); 
        }
    }
    
    public void hideCopyPasteButton() {
        DLShapeUI shapeUI = getUI(DLShapeUI.class);
        if (shapeUI != null) {
            shapeUI.hideCopyPasteEntendButton();
        }
    }

    public void setTextBlockStyle(int style){
        mTextBlockStyle = style;
    }
    
    /**
     * @param state true显示候选，false不显示
     */
    public void setShowCandidateEditor(boolean state){
        mShowCandidate = state;
    }
    
    public boolean getShowCandidateEditor(){
        return mShowCandidate;
    }
    
    /**
     * 只能设置一次
     * @param rect
     * @param m 
     */
    public void setPatternLayout(Rect rect, Matrix m){
        // Ignored once a text-pattern block exists. Otherwise the rect is stored as is, or mapped
        // through m into mPatternRect.
        if(getTextPatternNode() != null)
            return;
        
        if(m == null)
            mPatternRect.set(rect);
        else
            Helper.mapRect(new RectF(rect), m, mPatternRect);
    }
    
    /**
     * 0:笔迹模式,1:文字模式
     * 
     * @param style
     */
    public void setCurrentPattern(int style){
        // Every value other than 0 takes the text branch. It opens the text-pattern block for
        // editing, first creating it at mPatternRect with the recognizer style and a fully
        // transparent background if it is missing. Value 0 ends text editing and moves that block
        // back to index 0.
        mCurrentInkPattern = style;
        if(mCurrentInkPattern == DEFAULT_INK_PATTERN){
            restoreNodeToFront();
        }else{
            GraphicsNode node = getTextPatternNode();
            if(node != null){
                setNodoFrontAndChangeToTop(node, DLScrawlOnlyUI.class);
            } else {
                setTextBlockStyle(RECOGNIZER_TEXTBLOCK_STYLE);
                setTextBackground(0x00000000);
                insertTextBlock(mPatternRect, "");
            }
        }
    }
    
    public int getCurrentPattern(){
        return mCurrentInkPattern;
    }
    
    /**
     * First TextBlockNode in the document whose style is the recognizer style, or null. Ink data
     * must be present.
     */
    public GraphicsNode getTextPatternNode(){
        RootGraphicsNode rootNode = getInkData();
        NodeSequence select = rootNode.select(TextBlockNode.class);
        TextBlockNode tn = null;
        for(int i = 0; i < select.length(); i++){
            tn = (TextBlockNode)select.nodeAt(i);
            TextBlockStyle tbs = tn.getAttribute(TextBlockStyle.class);            
            if(tbs != null && tbs.getValue() == RECOGNIZER_TEXTBLOCK_STYLE)
                return tn;
        }
        return null;
    }
    
    /**
     * True if any node in the sequence is a text block with the recognizer style.
     */
    public boolean isTextPatternNode(NodeSequence tn){
        GraphicsNode n = null;
        for(int i=0; i < tn.length(); i++){
            n = tn.nodeAt(i);
            if(n instanceof TextBlockNode){
                TextBlockStyle tbs = n.getAttribute(TextBlockStyle.class);            
                if(tbs != null && tbs.getValue() == RECOGNIZER_TEXTBLOCK_STYLE)
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Forgets the edited block and the node waiting for its index to be restored, without ending
     * editing or removing any UI.
     */
    public void resetTextBlock(){
        mTextBlockNode = null;
        mSelectedNode = null;
        if(mInputUI != null)
            mInputUI.resetCursorNode();
    }
    
    /**
     * Text of the pattern block's paragraphs, or null when there is no such block.
     */
    public String getTextPatterString(){
        GraphicsNode node = getTextPatternNode();
        if(node != null){
            NodeSequence paragraphs = ((Flattenable)node).select(ParagraphNode.class);
            return getPatternString(paragraphs);
        }
        return null;
    }    
    
    /**
     * Joins CharNode text paragraph by paragraph and ends each paragraph with a newline.
     * Paragraphs holding "ab" and "c" give "ab", newline, "c", newline. Other children are
     * skipped, and an empty sequence gives an empty string.
     */
    public String getPatternString(NodeSequence select){
        if(select == null)
            return null;
        
        String text = "";
        ParagraphNode pn = null;
        for(int i=0; i < select.length(); i++){
            pn = (ParagraphNode)select.nodeAt(i);
            NodeSequence charnodes = pn.getNodeSequence();
            GraphicsNode charnode = null;
            for(int j=0; j < charnodes.length(); j++){
                charnode = charnodes.nodeAt(j);
                if(charnode instanceof CharNode){
                    text += ((CharNode)charnode).getText();
                }
            }
            text += "\n";
        }
        return text;
    }
    
    /**
     * Ends any current text edit and moves the node to index 0 of the focus editable, recording 0
     * in mPos. A node that is not found (-1) or is already first is not moved. The node is then
     * brought to the foreground, and a text block starts editing under cls.
     */
    public void setNodoFrontAndChangeToTop(GraphicsNode selectedNode, Class<?> cls){
        endEditTextBlock();
        Editable editable = getEditable();
        mPos = editable.posAt(selectedNode);
        if(mPos != -1 && mPos != 0){
            editable.delete(selectedNode);
            editable.insert(0, selectedNode);
            mPos = 0;
        }
        if(editable != null){
            editable.bringForeground(selectedNode);
        }
        if(selectedNode instanceof TextBlockNode){
            Log.d("III","endEditTextBlock222");
            startEditTextBlock((TextBlockNode)selectedNode, cls);
        }
    }
      
    /**
     * Ends text editing and moves the text-pattern block to index 0 without calling
     * bringForeground.
     */
    public void restoreNodeToFront(){
        endEditTextBlock();
        Editable editable = getEditable();
        if(editable != null){
            GraphicsNode node = getTextPatternNode();
            if(node != null){
                int pos = editable.posAt(node);
                if(pos != -1 && pos != 0){
                    editable.delete(node);
                    editable.insert(0, node);
                }
            }
        }
    }
    
    /**
     * Handler for a single selection. A node that is not audio has its index saved in mPos and
     * itself in mSelectedNode, so restoreNodeIndex can undo the reordering when the selection
     * clears, and is then brought forward. A text block opens an input UI. An audio node is not
     * reordered; it restarts the audio UI and has its selected state set and passed to that UI.
     */
    public void changeNodeIndexToTop (GraphicsNode selectedNode,Class<?> cls) {
        endEditTextBlock();
        boolean isAudioNode = selectedNode instanceof AudioNode;
        if(isAudioNode == false){
            Editable editable = getEditable();
            mPos = editable.posAt(selectedNode);
            mSelectedNode = selectedNode;
            if(editable != null){
                editable.bringForeground(selectedNode);
            }
        }
        if(selectedNode instanceof TextBlockNode){
            Log.d("III","endEditTextBlock222");
            startEditTextBlock((TextBlockNode)selectedNode, cls);
        }
        
        if(isAudioNode == true){
            Log.d("III","endAudioNode222");
            reStartAudioOnlyUI((AudioNode)selectedNode, cls);
            AudioSelected as;
            DLCompositeUI cpos = (DLCompositeUI) getUI();
            DLAudioOnlyUI audioUI = cpos.getUI(DLAudioOnlyUI.class);
            if(audioUI != null){
                as = selectedNode.getAttribute(AudioSelected.class);
                if(as != null){
                    as.setSelected(AudioSelected.STATE_SELECTED);
                }else{
                    selectedNode.setAttribute(new AudioSelected(AudioSelected.STATE_SELECTED));
                }
                audioUI.setToSelected(selectedNode,true);
                audioUI.setToSelected(selectedNode,false);
            }
        }
    }  
    
    /**
     * Called when the selection clears. mSelectedNode goes back to mPos, so a node brought forward
     * from index 3 returns to 3. If the node is no longer in the sequence nothing moves;
     * mSelectedNode is cleared either way.
     */
    public void restoreNodeIndex() {
        endEditTextBlock();
        if(mSelectedNode != null){
            Editable editable = getEditable();
            if(editable != null){
                int pos = editable.posAt(mSelectedNode);
                if(pos != -1 ){
                    editable.delete(mSelectedNode);
                    editable.insert(mPos, mSelectedNode);
                }
            }
            mSelectedNode = null;
        }
    }
    
    /**
     * First commits pending IME composing text into the block so it is not lost. A block left with
     * no children is deleted as an undoable action, unless it has no style or has the recognizer
     * style. Finally the input UI is removed.
     */
    private void endEditTextBlock() {
        if (mTextBlockNode == null)
            return;
        Log.d("III", "endEditTextBlock");
        if (mInputConnection != null) {
            mInputConnection.applyComposingText();
        }
        NodeSequence nodeSequence = mTextBlockNode.getNodeSequence();
        if (nodeSequence == null || nodeSequence.length() == 0) {
            TextBlockStyle tbs = mTextBlockNode
                    .getAttribute(TextBlockStyle.class);
            if (tbs != null && tbs.getValue() != RECOGNIZER_TEXTBLOCK_STYLE) {
                removeGraphicNode(mTextBlockNode);             
            }
        }
        mTextBlockNode = null;
        removeTextBlockInputUI();
    }

    
    /**
     * Marks the block as being edited and stacks an input UI under the key cls.
     */
    private void startEditTextBlock(TextBlockNode tbn, Class<?> cls) {
        mTextBlockNode = tbn;
        addTextBlockInputUI(tbn, cls);
    }
    
    private boolean isHaveTextBlockNode(NodeSequence list){
        GraphicsNode n = null;
        for(int i = 0; i < list.length(); i++){
            n = list.nodeAt(i);
            if(n instanceof TextBlockNode){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Stacked under the DLTextBlockInputUI key while a text block is edited. On every touch it
     * commits pending composing text and returns false, so it does not consume the touch.
     */
    private class InterceptUI extends DLUI.DLAbstractUI{

        @Override
        public DLInkView getInkView() {
            return DLInkView.this;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {            
            if (mInputConnection != null) {
                Log.d("III", "inputCommitText444");
                mInputConnection.applyComposingText();
            }
            return false;
        }
        
        @Override
        public void endEdit() {
        }
    }
    
    /**
     * Companion stacked under the DLAudioOnlyUI key; it only logs touches and consumes none.
     */
    private class DLAudioInterceptUI extends DLUI.DLAbstractUI {
        @Override
        public DLInkView getInkView() {
            return DLInkView.this;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            Log.d("III", "Audio.....onTouch..........................");
            return false;
        }

        @Override
        public void endEdit() {
        }
    }

    /**
     * Builds the selection UI whose callbacks link selection to editing. The minimum show size is
     * text size plus horizontal padding plus SHAPE_PADDING: with the defaults, 30 + 10 + 5 + 20 =
     * 65. The cls argument is captured for use as the stacking key.
     */
    private DLShapeUI createSelectUI(Class<?> cls){
        DLShapeUI shapeUI = new DLShapeUI();
        shapeUI.setMinShowSize(mTextSize + mPadding.left + mPadding.right + SHAPE_PADDING);
        
        shapeUI.setOnSelectedChangedListener(new DLSelectionUI.OnSelectedChangedListener() {

            @Override
            public void onSingleSelected(final GraphicsNode node) {                
                changeNodeIndexToTop(node, cls);
                mIsSelectionNode = true;
            }

            @Override
            public void onMutipleSelected(final NodeSequence seq) {
                // Posted to the view's handler so it runs after the current dispatch. It brings
                // all selected nodes forward, and it ends text editing when a text block is among
                // two or more selected nodes.
                Runnable r = new Runnable(){
                    @Override
                    public void run() {
                        Editable ed = getEditable();
                        if (ed != null) {
                            ed.bringForeground(seq);
                        }
                        if (isHaveTextBlockNode(seq)
                                && seq.length() > 1) {
                            endEditTextBlock();
                        }
                    }
                };
                mIsSelectionNode = true;
                getHandler().post(r);
            }
            
            @Override
            public void onEmptySelected() {
                mIsSelectionNode = false;
            }

            @Override
            public void onClearSelected() {
                restoreNodeIndex();
                mIsSelectionNode = false;
            }
        });
        
        shapeUI.setOnSelectionItemClickListener(new DLShapeUI.OnSelectionItemClickListener() {  
            
            // While a text block is edited or an audio node is active, an item at position 9 makes
            // beforeClick return true. For a text block, any other item first hides the cursor,
            // the word selection and the paste button, and afterClick shows the cursor again.
            @Override
            public boolean beforeClick(SelectionItem item) {
                boolean flag = false;
                if (mTextBlockNode != null) {
                    if (item != null) {
                        if(item.mPosition == 9){
                            flag = true;
                        }else{
                            setCursorVisiable(false);
                            hideWordSelectionStatu();
                            hidePasteButton();    
                        }
                    }
                }
                
                if (mAudioNode != null) {
                    if (item != null) {
                        if(item.mPosition == 9){
                            flag = true;
                        }
                    }
                }
                return flag;
            }

            @Override
            public void afterClick(SelectionItem item) {
                if (mTextBlockNode != null) {
                    if (item != null) {
                        if(item.mPosition != 9){
                            setCursorVisiable(true);
                        }
                    }
                }
                
            }
        });
        
        return shapeUI;
    }
      
    /**
     * Creates an input UI bound to the block and loads it. It is stacked under cls with an
     * InterceptUI under its own key, the word selection and scroll callbacks are wired, and the
     * soft keyboard is raised. Requires a DLCompositeUI.
     */
    private void addTextBlockInputUI(TextBlockNode tbn, Class<?> cls) {
        DLTextBlockInputUI textInputUI = new DLTextBlockInputUI(this.mRecognizer);
        textInputUI.focus(tbn);
        textInputUI.onLoad(DLInkView.this);
        DLCompositeUI uiList = (DLCompositeUI) getUI();         
        uiList.statckUI(cls, textInputUI);
        uiList.statckUI(DLTextBlockInputUI.class, new InterceptUI());
        mInputUI = textInputUI;     
        mInputUI.setOnWordSelectionListener(new WordSelection.OnWordSelectionListener() {          
            
            @Override
            public void onSelection() {
                onStartSelectionWord();
                onStartActionBar();
            }
            
            @Override
            public void cancleSelection() {
                onStopSelectionWord();
                onStopActionBar();
			}
        });
        
        // On a text pattern scroll, the latest undo entry is undone if one exists. When
        // needContinueNotify is set, the cursor is re-anchored and onTextPatternScroll is raised.
        mInputUI.setOnTextPatternScrollListener(new DLTextBlockScrollController.OnTextPatternScrollListener() {
            
            @Override
            public void onTextPatternAction(boolean needContinueNotify) {
                UndoRedo undoRedo = getUndoRedo();
                if (undoRedo != null) {
                    if (undoRedo.canUndo()) {
                        undoRedo.undo();
                    }
                }
                if(needContinueNotify){
                    mInputUI.getCursor().anchorCursor();
                    DLInkView.this.onTextPatternScroll();
                }
            }
        });
               
        showSoftInput(true);
    }
    
    /**
     * Reverses addTextBlockInputUI: unloads the input UI if found, removes it and the InterceptUI
     * from the composite, and hides the keyboard.
     */
    private void removeTextBlockInputUI() {
        DLCompositeUI uiList = (DLCompositeUI) getUI();
        DLTextBlockInputUI oldInputUI = uiList.getUI(DLTextBlockInputUI.class);
        if (oldInputUI != null) {
            oldInputUI.onUnload();
        }
        uiList.removeUI(DLTextBlockInputUI.class);
        uiList.removeUI(InterceptUI.class);
        mInputUI = null;
        showSoftInput(false);  
    }
    
    public void hideWordSelectionStatu(){
         DLTextBlockInputUI inputUI = this.getUI(DLTextBlockInputUI.class);
         if(inputUI != null)
             inputUI.setWordSelectionVisiable(false);
    }
    
    public void hidePasteButton(){
        DLTextBlockInputUI inputUI = this.getUI(DLTextBlockInputUI.class);
        if(inputUI != null)
            mInputUI.hidePasteButton();
   }
    
    public void setCursorVisiable(boolean visiable){
        DLTextBlockInputUI inputUI = this.getUI(DLTextBlockInputUI.class);
        if(inputUI != null)
            inputUI.setCursorVisiable(visiable); 
    }
    
    private void insertGraphicNode(GraphicsNode dest) {
        Editable context = getEditable();
        if (context == null) {
            return;
        }      
        context.insert(0, new ArrayNodeSequence(dest));      
        selectGraphicNode(dest);
    }

    /**
     * A text-pattern block is appended directly, outside undo history, so undo cannot remove it.
     * Every other node is appended through an undoable action. Both paths then select the node.
     */
    private void addGraphicNode(GraphicsNode dest){
        Editable context = getEditable();
        if (context == null) {
            return;
        }   
        
        if(dest instanceof TextBlockNode){
            TextBlockStyle tss = dest.getAttribute(TextBlockStyle.class);
            if(tss != null && tss.getValue() == RECOGNIZER_TEXTBLOCK_STYLE){
                context.append(dest);
                selectGraphicNode(dest);
                return;
            }
        }
        addAndDoAction(ActionHelper.createAppendAction(context, dest));
        selectGraphicNode(dest);
    }

    private void selectGraphicNode(GraphicsNode dest) {

        // && binds tighter than ||, so the SpanTextNode test applies only to the text block case.
        // Images, audio nodes and text blocks that are not SpanTextNodes get selected; other types
        // are left unselected.
        if ((dest instanceof ImageNode) || (dest instanceof AudioNode)
                || (dest instanceof TextBlockNode)
                && (!(dest instanceof SpanTextNode))) {
            //add new insert image or textblocknode        
            endEdit();
            
            DLShapeUI shapeUI = getUI(DLShapeUI.class);
            if (shapeUI != null) {
                shapeUI.clearSelection();
                shapeUI.selectGraphicNode(dest);
            }
        }
    }

    /**
     * Deletes from the root's own sequence, not the focus node's, as an undoable action; ignored
     * if that sequence is not editable.
     */
    private void removeGraphicNode(GraphicsNode selected){
        NodeSequence data = getInkData().getNodeSequence();
        if(data instanceof Editable){
            addAndDoAction(ActionHelper.createDeleteAction((Editable)data, selected));
        }
    }

    public void removeGraphicsNodes(NodeSequence seq) {
        NodeSequence data = getInkData().getNodeSequence();
        if(data instanceof Editable){
            addAndDoAction(ActionHelper.createDeleteAction((Editable)data, seq));
        }
    }
    
    /**
     * Node edits target the focus node's child sequence; the cast expects the focus node to be a
     * FlattenableNode. Returns null when that sequence is not editable.
     */
    protected Editable getEditable() {       
        
        FlattenableNode focusNode = (FlattenableNode)getInkData().getFocusNode();
        NodeSequence data = focusNode.getNodeSequence();
        if(data instanceof Editable){
            return (Editable)data;
        }        
        return null;
    }
 
    /**
     * If showSoftInput reports failure, falls back to a forced toggle through the window token.
     * Hiding also goes through the window token.
     */
    private void showSoftInput(boolean show) {
        Log.d("III", "showSoftInput:" + show);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            if (!imm.showSoftInput(this, 0)) {
                imm.toggleSoftInputFromWindow(getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        } else {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
    
    /**
     * Restarting the input makes the IME begin a fresh session after applyComposingText has
     * committed its pending text itself.
     */
    private void restartSoftInput(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d("III","restartSoftInput");
        imm.restartInput(DLInkView.this);
    }

    public void clearSelection(){
        DLShapeUI shapeUI = getUI(DLShapeUI.class);
        if(shapeUI != null){
            shapeUI.clearSelection();
        }
    }
    
    /**
     * NotifyEndEdit
     */
    public void endEdit() {
        DLUI ui = getUI();
        if(ui != null){
            ui.endEdit();
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // UndoRedo
    protected void clearUnodRedo(){
        getUndoRedo().clear();
    }

    /**
     * Copies through ClipBoardUtils, then deletes the selection undoably. clipboardCopy catches
     * its own exceptions, so the deletion runs even if the copy failed.
     */
    public void clipboardCut() {
        clipboardCopy();
        removeSelectedNodes();
    }
   
    /**
     * Deletes all selected nodes as one action from the root sequence and clears the selection;
     * does nothing when nothing is selected.
     */
    public void removeSelectedNodes(){
        GraphicsNode[] selectedGraphicsNodes = getSelectedGraphicsNodes();
        if (selectedGraphicsNodes == null || selectedGraphicsNodes.length <= 0) {
            return;
        }
        try {
            removeGraphicsNodes(new ArrayNodeSequence(selectedGraphicsNodes));
            clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }   
    }

    /**
     * Copies the selected nodes and their bounds through ClipBoardUtils with the view's context;
     * errors are only logged.
     */
    public void clipboardCopy() {
        GraphicsNode[] selectedGraphicsNodes = getSelectedGraphicsNodes();
        if (selectedGraphicsNodes == null || selectedGraphicsNodes.length <= 0) {
            return;
        }

        try {
            ClipBoardUtils.copy(getContext(), selectedGraphicsNodes,
                    getSelectionBounds());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes 0 to ClipBoardUtils.paste and returns the URI it gives, which paste(Uri) can then
     * insert.
     */
    public Uri clipboardPaste() {
        return ClipBoardUtils.paste(getContext(), 0);
    }
    
    public Rect getRectFromClipboard(Uri uri){
        return ClipBoard.getClipboardRect(uri);
    }

    /**
     * 拷贝当前选中的节点，结果在ClipBoard中
     * 
     * @return 返回ClipBoard的uri，否则返回null
     */
    public Uri copy(){       
        // Unlike strokeCopy, this copies every selected node type.
        GraphicsNode[] selectedGraphicsNodes = getSelectedGraphicsNodes();
        if (selectedGraphicsNodes == null || selectedGraphicsNodes.length <= 0) {
            return null;
        }
        
        try {
            Rect rect = getSelectionBounds();
            return ClipBoard.set(selectedGraphicsNodes, rect);
        } catch (Exception e) {
            e.printStackTrace();
        }        
        return null;        
    }

    public void paste(Uri uri){
        paste(uri, null);
    }
    /**
     * 
     * @param uri
     * @param loc
     *            粘贴时需要对齐的点，以左上角点为基准
     */
    public void paste(Uri uri, RectF loc){
        // ClipBoard.get receives loc's left and top, or 0 and 0 without loc. The count check runs
        // before any insertion: on a nonzero code nothing is inserted and the insert-valid
        // listener gets the code. Otherwise the nodes are appended as one undoable action,
        // selected, and passed to onAgentAction.
        GraphicsNode[] nodes = null;
        if(uri != null){
            float x = loc == null ? 0 : loc.left;
            float y = loc == null ? 0 : loc.top;
            nodes = ClipBoard.get(uri, x, y);
            if(nodes!= null && nodes.length > 0){
                int errorCode = 0;
                errorCode = checkInsertNodeNumValid(nodes);
                if(errorCode != 0){
                    mInsertValidListener.checkNodeInsertValid(errorCode);
                    return ;
                }
                    
                ArrayNodeSequence seq = new ArrayNodeSequence(nodes);
                this.insertGraphicNodes(seq);
                this.selectGraphicNodes(seq);
                this.onAgentAction(nodes);
            }
        }
    }

    /**
     * Hook for subclasses, called after a successful paste with the inserted nodes.
     */
    public void onAgentAction(GraphicsNode[] nodes) {
        //for app
    }
    
    public void onAgentAction(String text) {
        //for app
    }
    
    /**
     * Hook for subclasses, called after the IME finishes composing text.
     */
    public void onSetupActionBar() {
        //for app
    }

    /**
     * Hook for subclasses, called when word selection starts in the text input UI, just before
     * onStartActionBar.
     */
    public void onStartSelectionWord() {
        //for app
    }
    
    /**
     * Hook for subclasses, called when word selection is cancelled, just before onStopActionBar.
     */
    public void onStopSelectionWord() {
        //for app
    }
    
    public void onStartActionBar() {
        //for app
    }
    
    public void onStopActionBar() {
        //for app
    }
    
    /**
     * Hook for subclasses, called from the text pattern scroll callback when further notification
     * is requested.
     */
    public void onTextPatternScroll() {
        //for app
    }
    
    /**
     * 校验插入后图片与文本框的个数是否超出限制
     * 
     * @param nodes 待插入的绘制元素
     * @return 0=可插入,1=图片超出,2=文本框超出,3=都超出
     */   
    public int checkInsertNodeNumValid(GraphicsNode[] nodes){
            // Adds the images and text blocks in the candidate nodes to those already in the
            // document and compares each sum strictly against its limit. For example, 4 existing
            // images plus 2 pasted against a limit of 5 gives 6 > 5 and returns 1.
            RootGraphicsNode rootNode = getInkData();       
            int nodeNum=0;
            NodeSequence sequence = rootNode.select(ImageNode.class);
            for (int j = 0; j < nodes.length; j++) {
                if (nodes[j] instanceof ImageNode) {
                     nodeNum++;
                }
             }
            nodeNum = nodeNum + sequence.length();
            
            int textNum=0;
            NodeSequence textsequence = rootNode.select(TextBlockNode.class);
            for (int k = 0; k < nodes.length; k++) {
                if (nodes[k] instanceof TextBlockNode ) {
                    textNum++;
                }
             }
             textNum = textNum + textsequence.length();
             
             if (nodeNum > mImageNum && textNum > mTextBlockNum) {
                 return 3;
             }else if (nodeNum > mImageNum) {
                 return 1;
             }else if (textNum > mTextBlockNum) {
                 return 2;
             }
             
            return 0;
    }
    
    
    /**
     * Sets the renderer's view transform and repaints everything. The invalidate listener then
     * maps dirty rects through this same transform.
     */
    public void setTransform( Matrix matrix ) {
        InkEditor editor = getInkEditor();
        InkRenderer o = editor.getInkRenderer();
        if(o != null){
            o.setViewTransform(matrix);
            o.onInvalidate(null);
        }        
    }
    
    // ///////////////////////////////////////////////////////////////////////
    // Selection      
    public Rect getSelectionBounds(){
        // Bounds of every selected node, worked out by computeBounds.
        GraphicsNode[] nodes = getSelectedGraphicsNodes();
        return computeBounds(null, nodes);        
    }    
    
    /**
     * Unions each node's renderer measure, called with true, skipping nulls, then rounds outward
     * into outrect, which is allocated when null. Empty input or a missing renderer returns
     * outrect unchanged. Union into an empty RectF takes the first rect as is: (2,3,5,6) then
     * (4,1,8,4) gives (2,1,8,6).
     */
    protected Rect computeBounds(Rect outrect, GraphicsNode[] nodes){
        
        if (outrect == null) {
            outrect = new Rect();
        }
        
        if (nodes == null || nodes.length <= 0) {
            return outrect;
        }
        
        InkRenderer render = getInkEditor().getInkRenderer();
        if(render == null){
            return outrect;
        }
        
        RectF bounds = new RectF();
        for (GraphicsNode node : nodes) {
            RectF rf = render.measure(node, true);            
            if(rf != null){     
                bounds.union(rf);
            }
        }
        bounds.roundOut(outrect);
        return outrect;
    }
    
    /**
     * Measures the root's focus node as a whole and rounds the result outward. outrect is left as
     * it is when the data, the renderer or the measure is missing.
     */
    public Rect computeBounds(Rect outrect){
        if (outrect == null) {
            outrect = new Rect();
        }
        
        RootGraphicsNode root = getInkData();
        
        InkRenderer render = getInkEditor().getInkRenderer();   
        
        if (root != null && render != null) {
            
            RectF rf = render.measure(root.getFocusNode(), true);                    
            if(rf != null){     
                rf.roundOut(outrect);
            }
        }   
        return outrect;
    }

    /**
     * Reads only the root's first child, cast to CanvasGraphicsNode, and returns that node's
     * direct children. An empty root or missing data gives an empty array; clear uses this count.
     */
    public GraphicsNode[] getCanvasGraphicsNodeData(){
        RootGraphicsNode rootNode = this.getInkData();
        if(rootNode == null)
            return new GraphicsNode[0];
        
        List<GraphicsNode> list = new ArrayList<GraphicsNode>();
        
        ListIterator<GraphicsNode> listIterator = rootNode.listIterator();
        GraphicsNode nextSon = null;        
        if (listIterator.hasNext()) {
            nextSon = listIterator.next();            
            ListIterator<GraphicsNode> iterator = ((CanvasGraphicsNode) nextSon).listIterator();
            while (iterator.hasNext()) {
                list.add(iterator.next());
            }
        } 
        GraphicsNode[] nodes = new GraphicsNode[list.size()];
        list.toArray(nodes);
        return nodes;
    }
    
    /**
     * Appends to the focus editable without any undo action; the node must be a GraphicsNode.
     */
    public void append(Object node){
        this.getEditable().append((GraphicsNode)node);
    }
    
    /**
     * Point from the shape UI, or (0, 0) when none is installed.
     */
    public PointF getIntentFirstPointF(){
        PointF firstPointF = new PointF();
        DLShapeUI shapeUI = getUI(DLShapeUI.class);
        if(shapeUI != null){
            return shapeUI.getIntentPoint();
        }
        return firstPointF;
    }
    
    public boolean getIntentTranslate(){
        DLShapeUI shapeUI = getUI(DLShapeUI.class);
        if(shapeUI != null){
            return shapeUI.getIntentTranslate();
        }
        return false;
        
    }
    
    /**
     * The renderer itself is returned as the cache Transform.
     */
    public com.elnovex.cache.Transform getTransform (){
        return getInkEditor().getInkRenderer();
    }
    
    /**
     * Null after dispose, when there is no editor.
     */
    public com.elnovex.eink.renderer.Selection getSelection(){
        return this.mInkEditor == null? null:getInkEditor().getInkRenderer().getSelection();
    }
    
    /**
     * Maps rect through the inverse of the renderer's doc transform and writes the result back
     * into the caller's RectF. With a doc transform scaling by 2, (10,10,20,20) becomes
     * (5,5,10,10). Only the MOSTLY_IN and INTERSECT policies run a query, using the selection UI's
     * rectangle filter; any other policy gives an empty array.
     */
    public GraphicsNode[] select(RectF rect, int policy){
        Selection selection = getSelection();
        if (selection == null) {
            return EmptyArray.GRAPHICS_NODES;
        }
        InkRenderer renderer = getInkEditor().getInkRenderer();
        Matrix transform = new Matrix();
        renderer.getDocTransform(transform);
        Matrix inverse = new Matrix();
        transform.invert(inverse);
        RectF areaf = new RectF();
        Helper.mapRect(rect,inverse,areaf);
        rect.set(areaf);
        NodeSequence nodes = null;
        if (policy == SELECT_MOSTLY_IN) {
            nodes = selection.getMostlyInAreaNodes(rect, DLSelectionUI.RECT_SELECT_FILTER);
        } else if (policy == SELECT_INTERSECT) {
            nodes = selection.getIntersectingNodes(rect, DLSelectionUI.RECT_SELECT_FILTER);
        }
        if (nodes == null) {
            return EmptyArray.GRAPHICS_NODES;
        }
        return nodes.toArray();
    }
    
    /**
     * Exports only the StrokesNodes that intersect bound. Each becomes an ExportStrokes carrying
     * the stroke data, the renderer's outline and the combined node transform, plus color and
     * width when the render info has them. bound itself is rewritten by select.
     */
    public ExportData[] exportData(RectF bound) {
        GraphicsNode[] nodes = select(bound, SELECT_INTERSECT);
        if (nodes.length == 0) {
            return new ExportData[0];
        }
        ArrayList<ExportData> list = new ArrayList<ExportData>();
        InkRenderer renderer = getInkEditor().getInkRenderer();
        int length = nodes.length;
        for (int i = 0; i < length; i++) {
            if (nodes[i] instanceof StrokesNode) {
                StrokesNode node = (StrokesNode) nodes[i];
                ExportStrokes strokes = new ExportStrokes(new Strokes(node.getStrokeData()));
                GraphicsNodeRI renderInfo = (GraphicsNodeRI) renderer.getGraphicsNodeRenderer(node);
                strokes.setRenderer(renderInfo.getOutline());
                strokes.setTransform(getTransform(node));
                {
                    ForegroundColor foregroundColor = renderInfo.getAttribute(ForegroundColor.class);
                    if (foregroundColor != null) {
                        strokes.setColor(foregroundColor.getValue());
                    }
                }

                {
                    StrokeWidth strokeWidth = renderInfo.getAttribute(StrokeWidth.class);
                    if (strokeWidth != null) {
                        strokes.setWidth(strokeWidth.getValue());
                    }
                }
                list.add(strokes);
            }            
        }
        return list.isEmpty() ? new ExportData[0] : list.toArray(new ExportData[list.size()]);
    }
    
    /**
     * Combines every Transform attribute in order with preConcat, so a later attribute is applied
     * to points before an earlier one. Returns null when there are none; with one, it returns the
     * matrix getValue gave. A new Matrix is made before concatenating, so the first attribute's
     * matrix is not changed.
     */
    private Matrix getTransform(StrokesNode node) {
        Matrix ret = null;
        Transform[] transforms = node.getAttributes(Transform.class);
        {
            int transformcount = transforms == null ? 0 : transforms.length; 
            for(int j = 0; j < transformcount; ++j) {
                Transform transform = transforms[j];
                Matrix m = transform.getValue();
                if (ret == null) {
                    ret = m;
                } else {
                    ret = new Matrix(ret);
                    ret.preConcat(m);
                }                
            }
        }
        
        return ret;
    }
    
    public byte[] save(Document document) throws IOException {
        return null;
    }
    
    /**
     * Returning true lets invalidations from any drawable redraw this view, not only those from
     * the ImageView's own drawable.
     */
    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        return true;
    }
    
    /**
     * mUI is read on every key event, so keys always go to whichever UI is active at that moment.
     */
    private class InkKeyListener implements OnKeyListener{ 
        
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            return mUI.onKey(view, keyCode, event);
        }        
    }
    
    /**
     * Recomputes the viewport on global layout and on scroll, but only while the view is shown.
     */
    private class ViewTreeListener implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {
        
        @Override
        public void onGlobalLayout() {
            if(DLInkView.this.isShown()) {
                calcViewport();
            }
        }
        
        @Override
        public void onScrollChanged() {            
            if(DLInkView.this.isShown()) {
                calcViewport();
            }
        }

        /**
         * The UI gets the old and new viewports as separate copies and the renderer a third copy,
         * so none of them can change mViewport. The view is then invalidated.
         */
        private void calcViewport() {
            Rect oldviewport = new Rect(mViewport);
            getLocalVisibleRect(mViewport);
            Log.print(TAG, "calcViewport() oldviewport = " + oldviewport.toString() +
                    ", newViewPort = " + mViewport.toString());
            mUI.onViewPortChanged(oldviewport, new Rect(mViewport));
            if (mInkEditor != null) {
                mInkEditor.getInkRenderer().setViewPort(new Rect(mViewport));
            }
            Log.v(TAG, "onScrollChanged...........................invalidate");
            invalidate();  
            
        }                 
    }
    
    /**
     * Bridges the soft keyboard to the text block input UI. Composing text goes into the block at
     * once with an Underline attribute, and its string is kept in mComposingText. Each update
     * first deletes that many characters; a commit, or applyComposingText, replaces it with plain
     * text.
     */
    private class InkInputConnection extends BaseInputConnection {
        
        /**
         * Composing text currently shown in the block; its length is how many characters
         * clearComposingText deletes.
         */
        private String mComposingText;
    
        public InkInputConnection(View targetView, boolean fullEditor) {
            super(targetView, fullEditor);
        }
    
        /**
         * Removes the underlined composing characters first, then either replaces the selected
         * word or inserts the text, and hides the paste button.
         */
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {

            if (mInputUI != null) {
                Log.d("III", "commitText");
                clearComposingText();
                if (mInputUI.isSelectWord()) {
                    mInputUI.replace(text.toString());
                    mInputUI.setWordSelectionVisiable(false);
                    mInputUI.setCursorVisiable(true);
                } else {
                    inputCommitText(text);
                }

                mInputUI.hidePasteButton();
            }
            return super.commitText(text, newCursorPosition);
        }

        /**
         * Acts on key release only. Delete removes the selected word or one character, and Enter
         * breaks the line. With an input UI present, releasing any key hides the paste button.
         */
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            int action = event.getAction();
            int keyCode = event.getKeyCode();
            if (action == KeyEvent.ACTION_UP) {
                if (mInputUI != null) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (mInputUI.isSelectWord()) {
                        mInputUI.deleteSelection();
                        mInputUI.setWordSelectionVisiable(false);
                        mInputUI.setCursorVisiable(true);
                    } else {
                        mInputUI.deleteText();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    mInputUI.breakLine();
                    mInputUI.setWordSelectionVisiable(false);
                    mInputUI.setCursorVisiable(true);
                    }
                    mInputUI.hidePasteButton();
                }
            }
            return super.sendKeyEvent(event);
        }

        /**
         * Each update replaces the previous composing text: going from "ab" to "abc" deletes 2
         * characters and inserts 3 underlined ones.
         */
        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            clearComposingText();
            inputComposingText(text);
            if (mInputUI != null) {
                mInputUI.setWordSelectionVisiable(false);
                mInputUI.hidePasteButton();
                mInputUI.setCursorVisiable(true);
            }
            return super.setComposingText(text, newCursorPosition);
        }
        
    	/**
    	 * Does not commit mComposingText itself; it only raises onSetupActionBar after the base
    	 * handling.
    	 */
    	@Override
		public boolean finishComposingText() {
    		boolean finishComposingText = super.finishComposingText();
    		onSetupActionBar();
    		return finishComposingText;
		}

		/**
		 * Turns pending composing text into committed text and restarts the IME; does nothing when
		 * no text is pending.
		 */
		public void applyComposingText() {
            if (mComposingText != null) {
                Log.d("III", "applyComposingText");
                String text = mComposingText;
                clearComposingText();
                inputCommitText(text);
                restartSoftInput();
            }
        }

        private void inputCommitText(CharSequence text) {
            if (text == null || text.length() == 0)
                return;
            if (mInputUI != null) {
                Log.d("III", "inputCommitText");
                mInputUI.inputText(text.toString());
            }
        }

        private void inputComposingText(CharSequence text) {
            if (text == null || text.length() == 0)
                return;
            if (mInputUI != null) {
                Log.d("III", "inputCommitText22");
                Object[] attrs = new Object[1];
                attrs[0] = new Underline();
                mInputUI.inputText(text.toString(), attrs, false, true);
            }
            mComposingText = text.toString();
        }

        /**
         * Deletes one character per composing character, passing false to deleteText. The stored
         * text is cleared even when there is no input UI.
         */
        private void clearComposingText() {
            if (mComposingText == null || mComposingText.length() == 0)
                return;
            Log.d("III", "inputCommitText333");
            for (int i = 0; i < mComposingText.length(); i++) {
                if (mInputUI != null) {
                    mInputUI.deleteText(false);
                }
            }
            mComposingText = null;
        }
    }
}
