package com.elnovex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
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
import android.widget.FrameLayout;

import com.elnovex.cache.TempCache;
import com.elnovex.cache.Transform;
import com.elnovex.eink.BasicInkEditor;
import com.elnovex.eink.InkEditor;
import com.elnovex.eink.builder.hand.HandInkBuilder;
import com.elnovex.eink.builder.impl.ZipInkInputStream;
import com.elnovex.eink.builder.impl.ZipInkOutputStream;
import com.elnovex.eink.data.AttributeOwner;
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
import com.elnovex.utils.ScreenConstants;
import com.elnovex.utils.latest.IOUtils;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.ui.AudioOnlyUI;
import com.elnovex.widget.ui.CompositeUI;
import com.elnovex.widget.ui.ConnectionOfNodeWithView;
import com.elnovex.widget.ui.CopyPasteAndExtendView;
import com.elnovex.widget.ui.EraseOnlyUI;
import com.elnovex.widget.ui.InsertNodeValidCheck;
import com.elnovex.widget.ui.ScrawlOnlyUI;
import com.elnovex.widget.ui.SelectionUI;
import com.elnovex.widget.ui.ShapeUI;
import com.elnovex.widget.ui.SpanTextUI;
import com.elnovex.widget.ui.TextBlockInputUI;
import com.elnovex.widget.ui.TextBlockScrollController;
import com.elnovex.widget.ui.WordSelection;
import com.elnovex.widget.ui.shape.SelectionItem;
import com.elnovex.widget.ui.shape.resource.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 手写视图组件，用于在Android应用程序中显示手写内容。 视图组件应该是应用程序认为最方便的东西。
 * The handwriting view component, which is used to display the handwriting
 * content in an Android application. The view component should be whatever the
 * application thinks is most convenient.
 * 
 */
public class InkView extends FrameLayout implements Disposable, InkHost {

	private static final String LOG_TAG = "InkView";

	private static final int MAX_UNDO_STEPS = 30;

	public static final int SELECT_INTERSECT = 0;
	public static final int SELECT_MOSTLY_IN = 1;
	public static final int SELECT_ALL_IN = 2;
	private static final float SELECTION_PADDING = 20;
	private static final float DEFAULT_LINE_HEIGHT = 40;
	private static final int DEFAULT_TEXT_SIZE = 30;
	private static final String DEFAULT_TEXT_FONT = "DroidSansMono.ttf";
	private static final int DEFAULT_TEXT_BACKGROUND = 0XFFFEF8E5;

	private static final int PATTERN_NORMAL = 0;
	private static final int PATTERN_TEXT = 1;

	private static final int TEXT_STYLE_PLAIN = 1;
	private static final int TEXT_PATTERN_STYLE = 2;

	protected boolean selectedMode;
	protected boolean eraseMode;
	
	private ShapeUI shapeUI;

	private InkRecognizer recognizer;

	/**
	 * Listens for global layout and scroll changes of the view tree and
	 * updates the viewport, which InkCanvas uses to draw correctly.
	 * 监听视图树的全局调整和滚动，并且更新视口的位置。
	 */
	private class ViewTreeListener implements ViewTreeObserver.OnGlobalLayoutListener,
			ViewTreeObserver.OnScrollChangedListener {
		
		private void updateViewport() {
			Rect oldViewport = new Rect(viewport);
			
			getLocalVisibleRect(viewport);
			
			Log.print(LOG_TAG, "calcViewport() oldviewport = " + oldViewport.toString() + ", newViewPort = " 
					+ viewport.toString());
		
			ui.onViewPortChanged(oldViewport, new Rect(viewport));
			
			if (inkEditor != null) {
				inkEditor.getInkRenderer().setViewPort(new Rect(viewport));
			}
			invalidate();
		}
		
		public void onGlobalLayout() {
			if (isShown()) {
				updateViewport();
			}
		}

		public void onScrollChanged() {
			if (isShown()) {
				updateViewport();
			}
		}
	}

	/** The viewport rectangle. */
	protected Rect viewport = new Rect();

	/** The global adjustments to the tree of elements the listener. */
	private ViewTreeListener viewTreeListener = null;

	/** The ink editor. */
	protected InkEditor inkEditor = new BasicInkEditor(false);

	/** The attribute property manager. */
	protected Attributes attributes = new Attributes();

	/** The resource manager. */
	protected ResourceManager resourceManager = new ResourceManager();

	/** The paint drawing. */
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** The UI. */
	private UI ui = UI.NULL;

	/** The previous UI. */
	private UI previousUI = ui;

	private UndoRedoImpl undoRedo = new UndoRedoImpl(MAX_UNDO_STEPS);

	/** The key listener. */
	private InkKeyListener keyListener = null;

	/** The input connection. */
	private InkInputConnection inputConnection = null;

	/** Mark the selection of nodes. */
	protected boolean selectionNode = false;
	
	protected boolean sideKeyEnable = true;

	/** Whether copy and paste is enabled. */
	protected boolean copyPasteEnable = false;

	protected boolean fingLongPressEnable = false;

	protected boolean onlyDispatchTouch = false;

	/** set false when observer not undo redo modifyed data */
	private boolean modifyForNotUnRedo = false;

	private InsertNodeValidCheck insertValidListener;
	
	private boolean shapeUiFlag = false;

	/**
	 * Returns the current UI if it is of the given type, otherwise the UI of
	 * that type inside the composite UI, or null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getUI(Class<T> name){
		// The null UI is reported as null here, so a view with no UI finds no UI of any type.
		UI curr = getUI();
		if(curr == null) {
			return null;
		}
		if (name.isInstance(curr)) {
			return (T) curr;
		}
		else if (curr instanceof CompositeUI) {
			CompositeUI comp = (CompositeUI) curr;
			return comp.getUI(name);
		}
		return null;
	}

	/** 
	 * set false , the result is the original ink data
	 */
	private boolean dataModified = false;

	private Matrix viewTransform = new Matrix();
	
	private TempCache tempCache = new TempCache();

	/**
	 *	获取InkView的矩阵
	 */
	public Transform getTransform(){
		return getInkEditor().getInkRenderer();		
	}
	/**
	 * InkView的视图改变的监听实现
	 */
	private OnInvalidateListener invalidateListener = new OnInvalidateListener() {
		public boolean onInvalidate(RectF area) {
			// A null or empty area invalidates the whole view. Otherwise the area is mapped by the
			// view transform and rounded outward, so partly covered pixels are still redrawn.
			if(area != null && !area.isEmpty()){
				Rect r = new Rect();
				RectF  drawingRect = new RectF(area);
				
				//calc Invalicate rect in view port
				getInkEditor().getInkRenderer().getViewTransform(viewTransform);
				viewTransform.mapRect(drawingRect);
				drawingRect.roundOut(r);
				
				invalidate(r);
			} else {
				invalidate();
			}			
			return true;
		}
	};

	private float lineHeight = DEFAULT_LINE_HEIGHT;
	private int textSize = DEFAULT_TEXT_SIZE;
	private String textFont = DEFAULT_TEXT_FONT;
	private int textBackground = DEFAULT_TEXT_BACKGROUND;
	private Rect margins = new Rect(0, 0, 0, 0);
	private RectF padding = new RectF(10, 0, 5, 5);
	private int currentPattern = PATTERN_NORMAL;
	private int textBlockStyle = TEXT_STYLE_PLAIN;
	private boolean showCandidateEditor = true;
	private RectF patternLayout = new RectF(0, 46, 768, 920);
	private boolean scrawlEnabled = true;

	private TextBlockNode editingTextBlock = null;

	private AudioNode currentAudioNode = null;
	private int audioStatus = 0;
	private int audioDuration = 0;
	private int audioProgress = 0;
	private int imageCount = 5;
	private int textBlockCount = 1000;

	private int savedNodeIndex = -1;
	private GraphicsNode indexedNode = null;

	/** The display density, set in setWindowdensity(). */
	public float mScreenDes = 1.0f;
	/** The x scale of the matrix passed to setTransValue(). */
	public float mTransValue = 1.0f;

	/**
	 * 实例化一个手写的组件视图 Create the recognition panel
	 * 
	 * @param context
	 *            上下文 The context
	 */
	public InkView(Context context) {
		this(context, null);
	}

	/**
	 * 实例化一个手写的组件视图 Create the recognition panel
	 * 
	 * @param context
	 *            上下文 The context
	 * @param attrs
	 *            属性 the attribute
	 */
	public InkView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void onAgentAction(String stringText){
		
	}
	
	public void onAgentAction(GraphicsNode[] uris) {
		
	}
	
	public void onSetupActionBar() {
		
	}
	
	public void onStartActionBar() {
		
	}
	
	public void onStopActionBar() {
		
	}  
	
	/**
	 * 实例化一个手写的组件视图 Create the recognition panel
	 * 
	 * @param context
	 *            上下文 The context
	 * @param attrs
	 *            属性 the attribute
	 * @param defStyle
	 *            样式 style
	 */
	public InkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		this.context = context;
	}
	
	private String getDefaultInputMethod(Context mContext){
		String def = Settings.Secure.getString(mContext
				.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		if (!TextUtils.isEmpty(def)) {
			// The setting is a component name; the part before "/" is the package.
			String[] arr = def.split("/");
			return arr[0];
		}
		return null;
	}
	
	private Context context;

	protected void init() {
		if(context != null){
			Log.i("InkView","init splitScreenStatus");
		}
		Libraries.install(getContext());                                         
		disableLogPrint();
		setWillNotDraw(false);
		setFocusableInTouchMode(true);

		installInvalidateListener();
		updateWindowBound();
		setWindowdensity();
		// Handle resources
		setupResources();

		setScrawlUI();

		inputConnection = new InkInputConnection(this,false);

		receiveKeyEvent(true);
	}

	private void disableLogPrint() {
		com.elnovex.utils.latest.Log.mIsPrint = false;
	}
	
	/**
	 * 是否可支持本地的更新数据，结果True,表明数据具有一定的修改; False则是原始数据
	 * return data modified or not after was set the original ink data
	 */
	public boolean isDataModeifed() {
		// Once undo history exists the flag stays true for good, even if everything is undone.
		if (!dataModified && canUndo()) {
			dataModified = true;
		}
		return dataModified;
	}

	/**
	 * Sets up the resources of the resource manager.
	 */
	private void setupResources() {
		resourceManager.setupResource(getContext());
	}

	private void updateWindowBound() {
		Rect windowBound = WindowUtils.getWindowBound(getContext());
		inkEditor.getInkRenderer().setWindowBound(windowBound);
	}

	/**
	 * Install the invalidate listener 安置调用重置大小监听
	 */
	private void installInvalidateListener() {
		InkRenderer renderer = inkEditor.getInkRenderer();
		if (renderer == null) {
			return;
		}
		renderer.setOnInvalidateListener(invalidateListener);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return keyListener != null;
	}

	/** {@inheritDoc} */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		if (onCheckIsTextEditor()) {
			outAttrs.actionLabel = null;
			outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
			outAttrs.imeOptions = EditorInfo.IME_ACTION_NEXT;
			return inputConnection != null ? inputConnection : new BaseInputConnection(
					this, false);
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.view.ViewGroup#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewTreeObserver vto = getViewTreeObserver();
		// The listener is registered only once per attach. A detach resets it, so the next attach
		// registers again.
		if (viewTreeListener == null) {
			viewTreeListener = new ViewTreeListener();
			vto.addOnGlobalLayoutListener(viewTreeListener);
			vto.addOnScrollChangedListener(viewTreeListener);
		}

		ui.onLoad(this);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.view.ViewGroup#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
	
		ViewTreeObserver vto = getViewTreeObserver();
		if (viewTreeListener != null) {
			// Both the layout listener and the scroll listener are removed from the tree observer.
			vto.removeGlobalOnLayoutListener(viewTreeListener);
			vto.removeOnScrollChangedListener(viewTreeListener);
			viewTreeListener = null;
		}
		ui.onUnload();
		super.onDetachedFromWindow();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.view.View#verifyDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	protected boolean verifyDrawable(Drawable who) {
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ui.onViewSizeChanged(oldw, oldh);
		updateWindowBound();

		Log.print("docSize", "InkFramework onSizeChanged():　w = " + w + ", h = " + h);

		InkEditor ie = getInkEditor();
		if(ie != null){
			ie.getInkRenderer().setCacheSize(w, h);
		}
		invalidate();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * {@inheritDoc}.
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (inkEditor != null) {
			inkEditor.getInkRenderer().draw(canvas);
		}
		if (inkCanvas != null && inkCanvas.needPaint()) {
			inkCanvas.paintComponent(canvas);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When only dispatching touches, the view consumes none of them, so they go on to other
		// handlers.
		if (onlyDispatchTouch) {
			return false;
		}
		boolean result = super.onTouchEvent(event);	
		// Any touch first clears the audio UI's selected state. The UI then gets the event, and if
		// it handles it, that wins over the base result.
		setOtherSelectedStatus(null);
		if (ui.onTouch(this, event)) {
			return true;
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		boolean result = super.onHoverEvent(event);

		if (ui.onHover(this, event)) {
			return true;
		}
		return result;
	}

	/**
	 * 设置可编辑才能审核这些东西 Sets whether or not this view allows receive of key events and connection.
	 * 
	 * @param receive
	 *            If false, then no key events will be received.
	 */
	public void receiveKeyEvent(boolean receive) {
		if (receive) {
			if (keyListener == null) {
				keyListener = new InkKeyListener();
				setOnKeyListener(keyListener);
			}
		} else {
			keyListener = null;
			setOnKeyListener(null);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.view.View#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// When disabled, the active UI is parked in previousUI and replaced by the null UI.
		// Enabling the view restores it. Repeating the same state does nothing.
		if (isEnabled() && !enabled) { // disable
			ui.endEdit();
			previousUI = ui;
			setUI(UI.NULL);
			super.setEnabled(enabled);
		} else if (!isEnabled() && enabled) { // enable
			super.setEnabled(enabled);
			setUI(previousUI);
		}
	}

	/**
	 * Set the ink editor.
	 * 
	 * @param editor
	 *            the ink editor
	 */
	public void setInkEditor(InkEditor editor) {

		inkEditor = editor;
		// Undo history refers to the old editor's nodes, so it is cleared when the editor is
		// replaced.
		if (undoRedo != null) {
			undoRedo.clear();
		}
		installInvalidateListener();
		// Fire image editor acquired
		ui.onLoad(this);
	}

	/**
	 * Get the ink editor.
	 * 
	 * @return The recognition panel editor.
	 */
	public InkEditor getInkEditor() {
		return inkEditor;
	}

	/**
	 * 设置数据数据修改前的原始数据 Set the ink data! All the old data will be lost!
	 * 
	 * @param root
	 *            Information contained in the root node.
	 */
	public void setInkData(RootGraphicsNode root) {

		getInkEditor().setInkData(root);
		if (undoRedo != null) {
			undoRedo.clear();
		}
		// Fire image editor acquired
		ui.onLoad(this);

		// Reset flag to not dirty
		dataModified = false;
		modifyForNotUnRedo = false;
	}

	/**
	 * return ink data root
	 * 
	 * @return 根网元 The root graphic node, or null if there is no ink editor.
	 */
	public RootGraphicsNode getInkData() {
		if (inkEditor != null) {
			return inkEditor.getInkData();
		}
		return null;
	}

	/**
	 * Calculates the bounds of the focus node.
	 * 
	 * @param bounds
	 *            the rect to store the result in, or null to create a new one.
	 * @return the bounds.
	 */
	public Rect computeBounds(Rect bounds) {
		if (bounds == null) {
			bounds = new Rect();
		}
		RootGraphicsNode root = getInkData();
		InkRenderer renderer = getInkEditor().getInkRenderer();
		if (root != null && renderer != null) {
			RectF rect = renderer.measure(root.getFocusNode(), true);
			if (rect != null) {
				rect.roundOut(bounds);
			}
		}
		return bounds;
	}

	/**
	 * 根据实际之间的区域，获取有交接的的网元。
	 * The area is mapped from view to document coordinates in place.
	 * 
	 * @param area
	 *            the judging area
	 * 
	 * @param selectionMode 挑选网元的类别 {@link #SELECT_INTERSECT} or {@link #SELECT_MOSTLY_IN}
	 * @return 挑选到的网元
	 */

	public GraphicsNode[] select(RectF area, int selectionMode) {
		Selection selection = getSelection();
		if (selection == null) {
			return EmptyArray.GRAPHICS_NODES;
		}

		Transform transform = getInkEditor().getInkRenderer();	
		Matrix docMatrix = new Matrix();
		transform.getDocTransform(docMatrix);
		
		Matrix result = new Matrix();	
		// The doc transform is inverted so the area is mapped from view to document coordinates.
		// The caller's area is overwritten with the result.
		docMatrix.invert(result);			
		
		RectF srcRect = new RectF();
		Helper.mapRect(area, result, srcRect);
		area.set(srcRect);

		/**
		 * 实现选择网元的具体方法，是依据不同的选择类别获得不同的网元序列
		 */
		NodeSequence selected = null;
		// Only the intersect and mostly-in modes select anything. Any other mode, including
		// SELECT_ALL_IN, gives an empty array.
		if (selectionMode == SELECT_MOSTLY_IN) {
			selected = selection.getMostlyInAreaNodes(area,
					SelectionUI.RECT_SELECT_FILTER);
		} else if (selectionMode == SELECT_INTERSECT) {
			selected = selection.getIntersectingNodes(area,
					SelectionUI.RECT_SELECT_FILTER);
		}

		return selected == null ? EmptyArray.GRAPHICS_NODES : selected
				.toArray();// 转化为网元序列
	}

	/**
	 * Get selection instance.
	 * 
	 * @return the selection instance.
	 */
	public Selection getSelection() {
		if (inkEditor == null) {
			return null;
		}
		return getInkEditor().getInkRenderer().getSelection();// 图形选择网元
	}

	/**
	 * 选取网元，刷新档当前选取区域网元
	 * 
	 * @param nodes
	 *            the node will be selected.
	 */
	public void selectGraphicNodes(NodeSequence nodes) {
		ShapeUI ui = getUI(ShapeUI.class);
		if (ui == null) {
			return;
		}
		ui.clearSelection();
		ui.selectGraphicsNodes(nodes);
	}

	/**
	 * Selects a graphic node, refresh the selection of the picture nodes under
	 * the
	 * 
	 * @param node
	 *            the node will be selected.
	 */
	public void selectGraphicNode(GraphicsNode node) {
		if (node instanceof ImageNode || node instanceof AudioNode
				|| (node instanceof TextBlockNode && !(node instanceof SpanTextNode))) {
			getUI().endEdit();
			ShapeUI ui = getUI(ShapeUI.class);
			if (ui != null) {
				ui.clearSelection();
				ui.selectGraphicNode(node);
			}
		}
	}

	/**
	 * Makes the scrawl UI select new scrawls automatically.
	 */
	public void setAutoSelect() {
		ScrawlOnlyUI scrawUI = getUI(ScrawlOnlyUI.class);
		if (scrawUI != null) {
			scrawUI.setAutoSelect();
		}
	}

	/**
	 * Calculates the selection of graphic nodes of the external envelope length
	 * of the care of the rectangle. 网元的rectangle(外接盒)
	 * 
	 * @param bounds
	 *            the bounds care to calculate, If it is set to null, then will
	 *            create a new one.
	 * @param nodes
	 *            the nodes to calculate.
	 * 
	 * @return the bounds of the nodes.
	 */
	protected Rect measureNodesBounds(Rect bounds, GraphicsNode[] nodes) {
		if (bounds == null) {
			bounds = new Rect();
		}
		if (nodes == null || nodes.length <= 0) {
			return bounds;
		}
		InkRenderer renderer = getInkEditor().getInkRenderer();
		if (renderer == null) {
			return bounds;
		}
		RectF r = new RectF();// 实例化矩形循环获取节点序列边框进行组合
		for (GraphicsNode node : nodes) {
			RectF rect = renderer.measure(node, true);
			if (rect != null) {
				r.union(rect);
			}
		}
		r.roundOut(bounds);
		return bounds;
	}

	/**
	 * 计算在当前选择区的网元外接框
	 * 
	 * @return the bounds of selection! 获取网元的矩形；
	 */
	public Rect getSelectionBounds() {
		return measureNodesBounds(null, getSelectedGraphicsNodes());// 获取选择点的的网元的外接框
	}

	/**
	 * @return All the selected graphic nodes, or null if there is no shape UI.
	 */
	public GraphicsNode[] getSelectedGraphicsNodes() {
		ShapeUI ui = getUI(ShapeUI.class);
		return ui != null ? ui.getSelectedGraphicsNode() : null;
	}
	
	public GraphicsNode getSelectedAudioNode(){
		ShapeUI ui = getUI(ShapeUI.class);
		if(ui == null){
			return null;
		}
		GraphicsNode[] as = ui.getSelectedGraphicsNode();
		for(GraphicsNode node : as){
			// The first selected audio node is returned; any others are ignored.
			if(node instanceof AudioNode){
				return node;
			}
		}
		
		return null;
	}

	/**
	 * Returns the selected nodes except text blocks and images.
	 * 
	 * @return the filtered selected nodes, or null if there is no shape UI.
	 */
	public GraphicsNode[] getSelectedStrokeNodes() {
		ShapeUI ui = getUI(ShapeUI.class);
		if (ui == null) {
			return null;
		}

		GraphicsNode[] result = ui.getSelectedGraphicsNode();

		List<GraphicsNode> audios = ArraysUtil.toList(result);

		List<GraphicsNode> filters = ArraysUtil.toList(result);

		// One list is walked while matching nodes are removed from its copy, which avoids changing
		// the list being iterated.
		for (GraphicsNode node : audios) {
			if (node instanceof TextBlockNode || node instanceof ImageNode) {
				filters.remove(node);
			}
		}
		
		return filters.toArray(new GraphicsNode[0]);
	}

	public GraphicsNode getSelectedStatusAudioNode(){
		AudioOnlyUI ui = getUI(AudioOnlyUI.class);
		if(ui != null){
			return ui.getSelectAudioNode();
		}
		return null;
	}
	
	/**
	 * @return the bounds of the selected nodes returned by
	 *         {@link #getSelectedStrokeNodes()}.
	 */
	public Rect getStrokeSelectionBounds() {
		return measureNodesBounds(null, getSelectedStrokeNodes());
	}

	/**
	 * @param nodes
	 *            the nodes to move.
	 * @param dx
	 *            the translation at x axis.
	 * @param dy
	 *            the translation at y axis.
	 */
	public void translateNodes(NodeSequence nodes, float dx, float dy) {
		int count = nodes.length();
		for (int i = 0; i < count; i++) {
			AttributeOwner owner = nodes.nodeAt(i);
			Matrix transform = new Matrix();
			com.elnovex.eink.style.Transform trans = owner.getAttribute(com.elnovex.eink.style.Transform.class);
			if (trans != null) {
				transform = trans.getValue();
			}

			// postTranslate applies the shift after the node's existing transform, so the move is
			// in document space.
			transform.postTranslate(dx, dy);
			owner.setAttribute(new com.elnovex.eink.style.Transform(transform));
		}
	}

	/**
	 * Removes all selected nodes.
	 */
	public void removeSelectedNodes() {
		GraphicsNode[] nodes = getSelectedGraphicsNodes();
		if (nodes == null) {
			return;
		}
		try {
			if (nodes.length > 0) {
				removeGraphicsNodes(new ArrayNodeSequence(nodes));
				clearSelection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the nodes from the document with an undoable action.
	 * 
	 * @param nodes
	 *            the nodes to remove.
	 */
	public void removeGraphicsNodes(NodeSequence nodes) {
		NodeSequence seq = getInkData().getNodeSequence();
		if (seq instanceof Editable) {
			UndoRedo.Action action = ActionHelper.createDeleteAction((Editable) seq, nodes);
			addAndDoAction(action);
		}
	}

	/**
	 * Removes the nodes from the document without recording an undo action.
	 * 
	 * @param nodes
	 *            the nodes to remove.
	 */
	public void removeGraphicsNodesWithoutRevert(NodeSequence nodes) {
		NodeSequence seq = getInkData().getNodeSequence();
		if (seq instanceof Editable) {
			UndoRedo.Action action = ActionHelper.createDeleteAction((Editable) seq, nodes);
			action.redo();
		}
	}

	/**
	 * Mark the current attribute property 获取手写相关属性
	 * 
	 * @return the attribute property manager.
	 */
	public Attributes getAttributes() {
		return attributes;
	}

	/**
	 * 设置手写相关属性
	 * 
	 * @param attributes
	 *            the attribute property manager.
	 */
	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

	/**
	 * @return Mark the color of the scrawl. 手写的颜色，默认是黑色
	 */
	public int getStrokeColor() {
		return attributes.getInt("KEY_STROKE_COLOR",
				0xFF000000);
	}

	/**
	 * @param strokeColor
	 *            Mark the color of the scrawl. 设置手写颜色
	 */
	public void setStrokeColor(int strokeColor) {
		attributes.putValue("KEY_STROKE_COLOR", strokeColor);
	}

	/**
	 * @return Mark the width of the scrawl.
	 */
	public float getStrokeWidth() {
		return attributes.getFloat("KEY_STROKE_WIDTH",
				1.0f);
	}

	/**
	 * @param strokeWidth
	 *            Mark the width of the scrawl.
	 */
	public void setStrokeWidth(float strokeWidth) {
		attributes.putValue("KEY_STROKE_WIDTH", strokeWidth);
	}

	/**
	 * @param selectionMode
	 *            the accept mode passed to the scrawl UI. 设置手写模式
	 */
	public void setScrawlAccept(int selectionMode) {
		ScrawlOnlyUI scrawlOnlyUI = getUI(ScrawlOnlyUI.class);
		if (scrawlOnlyUI != null) {
			scrawlOnlyUI.accept(selectionMode);
		}
	}

	/**
	 * 清空当前编辑的选择
	 * Clear the selection of the picture node under present situation.
	 */
	public void clearSelection() {
		SelectionUI selectionUI = getUI(ShapeUI.class);
		if (selectionUI != null) {
			selectionUI.clearSelection();
		}
	}
	
	private boolean containsTextBlock(NodeSequence nodes){
		for(int i = 0; i < nodes.length(); i++){
			GraphicsNode node = nodes.nodeAt(i);
			if(node instanceof TextBlockNode){
				return true;
			}
		}
		return false;
	}
	
	public void setOtherSelectedStatus(GraphicsNode currNode){
		AudioOnlyUI audioOnlyUI = getUI(AudioOnlyUI.class);
		if(audioOnlyUI != null){
			audioOnlyUI.setToSelected(currNode,false);
		}
	}
	
	public void hidePasteButton(){
		if(getUI(TextBlockInputUI.class) != null){
			textBlockInputUI.hidePasteButton();
		}
	}
	
	public void setCursorVisiable(boolean visiable){
		TextBlockInputUI textBlockInputUI = getUI(TextBlockInputUI.class);
		if(textBlockInputUI != null){
			textBlockInputUI.setCursorVisiable(visiable);
		}
	}

	/**
	 * Turns the selection mode on or off. Turning it on ends erase mode and
	 * makes the scrawl UI accept mode 2.
	 */
	public void setSelectedMode(boolean select) {
		selectedMode = select;
		if (selectedMode) {
			eraseMode = false;
			setScrawlAccept(2);
		}
	}

	public boolean isSelectedMode() {
		return selectedMode;
	}

	/**
	 * 将整个inkview中数据清空，包括网元数据，撤回，前进等，编辑状态为非编辑
	 */
	public void clear() {
		boolean changed = dataModified;
		// changed records whether the document was modified or had content before it was cleared. setInkData
		// resets dataModified, so it is set again afterwards.
		if (!dataModified) {
			GraphicsNode[] root = getCanvasGraphicsNodeData();
			changed = root.length > 0;
		}
		clearSelection();
		endEdit();
		clearUndoRedo();
		RootGraphicsNode root = GraphicsNodeFactory	.newEditableRootGraphicsNode();
		GraphicsNode canvas = GraphicsNodeFactory.newCanvasGraphicsNode();
		GraphicsNodeFactory.addChildren(root, ArraysUtil.toList(canvas));// 将默认图层添加到根网元(canvases)
		setInkData(root);
		// A view that was already modified, or had content, reports as modified after clear; an
		// empty, unmodified view does not.
		dataModified = changed;
	}

	public boolean canUndo() {
		return getUndoRedo().canUndo();
	}

	public boolean canRedo() {
		return getUndoRedo().canRedo();
	}

	/**
	 * Redo. 前进.
	 */
	public void redo() {
		UndoRedo undoRedo = getUndoRedo();
		if (undoRedo != null && undoRedo.canRedo()) {
			undoRedo.redo();
		}
		if (getCurrentPattern() != PATTERN_TEXT) {
			clearSelection();
			endEdit();
		}
	}

	/**
	 * Undo. 撤回.
	 */
	public void undo() {
		UndoRedo undoRedo = getUndoRedo();
		if (undoRedo != null && undoRedo.canUndo()) {
			undoRedo.undo();
		}
		if (getCurrentPattern() != PATTERN_TEXT) {
			clearSelection();
			endEdit();
		}
	}

	/**
	 * Loads ink data from the given file.
	 * 
	 * @param source
	 *            the source file
	 * @return true on success
	 */
	public boolean load(String source) {
		RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
		ZipInkInputStream src = null;
		try {
			HandInkBuilder builder = new HandInkBuilder();
			// Margins set before loading become the text block margins of the built document.
			if (margins != null) {
				builder.setMargins(margins.left, margins.top, margins.right, margins.bottom);
			}
			// The stream is closed in finally whether building succeeds or fails. On failure the
			// current data is left unchanged.
			src = new ZipInkInputStream(source);
			builder.buildInkData(src, root);
			setInkData(root);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			IOUtils.closeQuietly(src);
		}
	}

	/**
	 * 保存文档
	 * 
	 * @param dst
	 *            the dst
	 */
	public boolean save(String dst) {
		return save(dst, "enote");
	}

	public boolean save(String target, String engine) {
		RootGraphicsNode node = getInkData();
		ZipInkOutputStream dst = null;
		try {
			HandInkBuilder builder = new HandInkBuilder();
			dst = new ZipInkOutputStream(target, engine);
			builder.serialize(node, dst);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			IOUtils.closeQuietly(dst);
		}
	}

	public void endAudioUI() {
		currentAudioNode = null;
		// This assumes the current UI is a CompositeUI, as the scrawl and recognize UIs are. Any
		// other UI causes a ClassCastException.
		CompositeUI compostUI = (CompositeUI) getUI();
		AudioOnlyUI audioUI = compostUI.getUI(AudioOnlyUI.class);
		if (audioUI != null) {
			audioUI.onUnload();
		}
		compostUI.removeUI(AudioOnlyUI.class);
		compostUI.removeUI(AudioInterceptUI.class);
	}
	
	/**
	 * Ends editing in the current UI.
	 */
	public void endEdit() {
		UI ui = getUI();
		if (ui != null) {
			ui.endEdit();
		}
	}

	/**
	 * Exports the visible area of the view as a bitmap.
	 * 
	 * @return bitmap
	 */
	public Bitmap exportBitmap() {
		InkEditor editor = getInkEditor();
		if (editor != null) {
			InkRenderer renderer = editor.getInkRenderer();
			if (renderer != null) {
				Rect r = new Rect(0, 0, getWidth(), getHeight());
				return renderer.exportBitmap(r);
			}
		}
		return null;
	}

	public ExportData[] exportData(RectF rect) {
		GraphicsNode[] g = select(rect, SELECT_INTERSECT);
		if (g.length == 0)
			return new ExportData[0];
		ArrayList<ExportData> list = new ArrayList<ExportData>();
		InkRenderer renderer = getInkEditor().getInkRenderer();

		for (int i = 0, count = g.length; i < count; ++i) {
			GraphicsNode gn = g[i];
			if (!(gn instanceof StrokesNode))
				continue;
			StrokesNode sn = (StrokesNode) gn;
			ExportStrokes pro = new ExportStrokes(
					new Strokes(sn.getStrokeData()));
			GraphicsNodeRI rn = (GraphicsNodeRI) renderer
					.getGraphicsNodeRenderer(sn);
			pro.setRenderer(rn.getOutline());
			pro.setTransform(getStrokesTransform(sn));

			ForegroundColor fc = rn.getAttribute(ForegroundColor.class);
			if (fc != null)
				pro.setColor(fc.getValue());

			StrokeWidth sw = rn.getAttribute(StrokeWidth.class);
			if (sw != null)
				pro.setWidth(sw.getValue());

			list.add(pro);
		}

		if (list.isEmpty())
			return new ExportData[0];

		return list.toArray(new ExportData[list.size()]);
	}

	/** Concatenates all transforms of the strokes node; null if it has none. */
	private Matrix getStrokesTransform(StrokesNode n) {
		com.elnovex.eink.style.Transform[] trans = n
				.getAttributes(com.elnovex.eink.style.Transform.class);
		int tLen = trans == null ? 0 : trans.length;
		Matrix m = null;
		for (int i = 0; i < tLen; ++i) {
			Matrix m0 = trans[i].getValue();
			if (m == null) {
				m = m0;
				continue;
			}

			// Each step works on a new Matrix, so the first attribute's own matrix is never
			// changed by preConcat. The transforms are combined in attribute order.
			m = new Matrix(m);
			m.preConcat(m0);
		}
		return m;
	}

	/**
	 * Exports the visible area of the view as a bitmap of the given size. 导出当前的布局图片
	 * 
	 * @param sizeX
	 *            sizeY 图片的宽高
	 * @return bitmap
	 */
	public Bitmap exportBitmap(int sizeX, int sizeY) {
		Rect r = new Rect(0, 0, getWidth(), getHeight());
		return exportBitmap(r, sizeX, sizeY);
	}

	/**
	 * Exports the given area as a bitmap of the given size. 导出当前的布局图片指定大小
	 * 
	 * @param bounds
	 *            the area to export.
	 * @return bitmap
	 */
	public Bitmap exportBitmap(Rect bounds, int sizeX, int sizeY) {
		InkEditor editor = getInkEditor();
		if (editor != null) {
			InkRenderer renderer = editor.getInkRenderer();
			if (renderer != null) {
				return renderer.exportBitmap(bounds, sizeX, sizeY);
			}
		}
		return null;
	}

	/**
	 * Add an operation action to be executed!
	 * 
	 * @param action
	 *            the action to do and record for undo/redo.
	 */
	public void addAndDoAction(UndoRedo.Action action) {
		undoRedo.addAndDoAction(action);
	}

	protected void addAction(UndoRedo.Action action) {
		undoRedo.addAction(action);
	}

	/**
	 * @return undo/redo 获取撤消/重做
	 */
	public UndoRedo getUndoRedo() {
		if (undoRedo == null) {
			undoRedo = new UndoRedoImpl(MAX_UNDO_STEPS); // 设置一定的撤消重做步数
		}
		return undoRedo;
	}

	/**
	 * Clear All the undo/redo actions 清除所有的撤消和取消数据之类的保存数据
	 */
	protected void clearUndoRedo() {
		getUndoRedo().clear();
	}

	/**
	 * @param e
	 *            Whether to use the earse mode, true -- earse mode, false --
	 *            draw mode.
	 */
	public void setEarseMode(boolean e) {
		eraseMode = e;
		if (eraseMode) {
			selectedMode = false;
		}
	}

	public boolean isEarseMode() {
		return eraseMode;
	}

	/**
	 * Deletes the audio file of the audio node and removes the node from the
	 * document.
	 * 
	 * @param node
	 *            the audio node
	 */
	public void removeNodeView(GraphicsNode node) {
		if (node == null) {
			return;
		}
		Editable editable = getEditable();

		// The node must be an AudioNode. Its file is deleted from disk before the node is removed,
		// and that removal is not recorded for undo.
		String path = ((AudioNode) node).getAudioName();

		File f = new File(path);
		f.delete();
		editable.delete(node);
		removeAudioNode(node);
	}

	public void removeAudioNode(GraphicsNode node) {
		AudioOnlyUI selectUI = getUI(AudioOnlyUI.class);
		if (selectUI != null) {
			selectUI.handleRemoveAudioNode(node);
		}
	}

	/**
	 * Append a audio node to the document
	 * 
	 * @param audioNode
	 *            向页面添加当前音频节点
	 */
	public void insertAudio(AudioNode audioNode) {
		appendNodeAndSelect(audioNode);
		AudioOnlyUI audioUI = getUI(AudioOnlyUI.class);
		if (audioUI != null) {
			audioUI.handleAddAudioNode(audioNode, this);
		}
	}

	/**
	 * Append a audio node to the editable
	 * 
	 * @param bounds
	 *            the position of audio node
	 * @param name
	 *            the audio node'file name
	 */
	public void insertAudio(RectF bounds, String name) {
		if (name == null) {
			return;
		}

		AudioNode audioNode = GraphicsNodeFactory.newAudioNode();
		audioNode.setAudioName(name);
		audioNode.setAttribute(new LayoutRectF(bounds));
		audioNode.setAttribute(new com.elnovex.eink.style.AudioStatus(
				audioStatus));
		audioNode.setAttribute(new com.elnovex.eink.style.AudioDuration(
				audioDuration));
		audioNode.setAttribute(new com.elnovex.eink.style.AudioProgressBar(
				audioProgress));
		audioNode.setAttribute(new com.elnovex.eink.style.AudioSelected(
				1));

		appendNodeAndSelect(audioNode);

		AudioOnlyUI audioUI = getUI(AudioOnlyUI.class);
		if (audioUI != null) {
			audioUI.handleAddAudioNode(audioNode, this);
		}

	}

	public NodeSequence getAllAudioNode() {
		return getInkData().select(AudioNode.class);
	}

	public void loadAudioView() {
		AudioOnlyUI audioUI = getUI(AudioOnlyUI.class);
		if (audioUI != null) {
			audioUI.loadEventCollection(this);
		}
	}

	public void setDocSize(int w, int h) {
		Log.print("docSize", "InkFramework setDocSize() w = " + w + ", h = " + h);
		InkEditor ie = getInkEditor();
		if(ie != null){
			ie.getInkRenderer().setDocSize(w, h);
		}	
	}

	/**
	 * Stacks a new audio UI onto the composite UI unless one is present.
	 * 
	 * @param name
	 *            the UI class to stack the audio UI on
	 */
	public void startAudioOnlyUI(Class<?> name) {
		CompositeUI compostUI = (CompositeUI) getUI();
		AudioOnlyUI audioUI = compostUI
				.getUI(AudioOnlyUI.class);
		if (audioUI != null) {
			return;
		}

		audioUI = new AudioOnlyUI();
		audioUI.onLoad(this);
		compostUI.statckUI(name, audioUI);
		// The audio intercept UI is stacked over the audio UI in the same way. It logs each touch
		// and lets it through.
		compostUI.statckUI(AudioOnlyUI.class, new AudioInterceptUI());
	}

	public void reStartAudioOnlyUI(AudioNode audioNode, Class<?> name) {
		currentAudioNode = audioNode;
		CompositeUI compostUI = (CompositeUI) getUI();
		AudioOnlyUI audioUI = compostUI
				.getUI(AudioOnlyUI.class);
		// When an audio UI already exists it is not restacked. currentAudioNode is still updated
		// first.
		if (audioUI != null) {
			return;
		}

		audioUI = new AudioOnlyUI();
		audioUI.onLoad(this);
		compostUI.statckUI(name, audioUI);
		compostUI.statckUI(AudioOnlyUI.class, new AudioInterceptUI());
	}
	
	public void insertImageForAudio(float x, float y, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setTranslate(x, y);
		ImageNode imageNode = GraphicsNodeFactory.newImageNode();
		imageNode.setBitmap(bitmap);
		imageNode.setAttribute(new com.elnovex.eink.style.Transform(matrix));
		appendNodeWithUndo(imageNode);
	}
	
	public void insertImage(float x, float y, Bitmap bitmap, int mode, String filename) {
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setTranslate(x, y);
		ImageNode imageNode = GraphicsNodeFactory.newImageNode();
		imageNode.setBitmap(bitmap);
		imageNode.setAttribute(new com.elnovex.eink.style.Transform(matrix));
		imageNode.setBitmapType(mode);
		imageNode.setBitmapFileName(filename);
		appendNodeDirect(imageNode);
		ShapeUI selectUI = getUI(ShapeUI.class);
		if (selectUI != null && !ScreenConstants.isSplitScreen) {
			RectF bounds = new RectF(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
			selectUI.showCopyPasteExtendButton(CopyPasteAndExtendView.EDIT_ATTRS, 
					bounds, imageNode);
		}
	}

	/**
	 * Append a graphics node to the editable
	 * 
	 * @param matrix
	 *            the Transform matrix
	 * @param bitmap
	 *            the image
	 */
	public void insertImage(Matrix matrix, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}

		ImageNode imageNode = GraphicsNodeFactory.newImageNode();
		imageNode.setBitmap(bitmap);
		imageNode.setAttribute(new com.elnovex.eink.style.Transform(matrix));

		appendNodeAndSelect(imageNode);
	}

	public void insertImage(float x, float y, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setTranslate(x, y);

		ImageNode imageNode = GraphicsNodeFactory.newImageNode();
		imageNode.setBitmap(bitmap);
		imageNode.setAttribute(new com.elnovex.eink.style.Transform(matrix));

		appendNodeAndSelect(imageNode);
	}

	/**
	 * Append a text block to the editable
	 * 
	 * @param layoutBounds
	 *            the position of text block
	 * @param text
	 *            the text to input into the text block
	 */
	public void insertTextBlock(RectF layoutBounds, String text) {
		insertTextBlock(layoutBounds);
		TextBlockInputUI selectUI = getUI(TextBlockInputUI.class);
		if (selectUI != null) {
			selectUI.inputText(text);
		}
	}

	/**
	 * 插入一个文本块的节点类型 Append a text block to the editable
	 * 
	 * @param layoutBounds
	 *            the position of text block present status.
	 */
	public void insertTextBlock(RectF layoutBounds) {
		// Outside text pattern mode, the selection UI is asked about nodes that overlap the new
		// block's bounds. The result is not used here.
		if (getCurrentPattern() != PATTERN_TEXT) {
			SelectionUI ui = getUI(SelectionUI.class);
			if (ui != null) {
				ui.getIntersectingNode(layoutBounds, SELECT_MOSTLY_IN,
						50.0f);
			}
		}

		TextBlockNode textBlockNode = GraphicsNodeFactory.newTextBlockNode();
		textBlockNode.setAttribute(new LayoutRectF(layoutBounds));
		textBlockNode.setAttribute(new TextFont(textFont));
		textBlockNode.setAttribute(new TextSize(textSize));
		textBlockNode.setAttribute(new ParagraphAlignmentSpan(
				0));
		textBlockNode.setAttribute(new Padding(padding));
		textBlockNode.setAttribute(new TextBlockBackground(textBackground));
		textBlockNode.setAttribute(new TextBlockStyle(textBlockStyle));
		// The style and background are one-shot. They apply only to the next block created, then
		// return to plain and the default background.
		textBlockStyle = TEXT_STYLE_PLAIN;
		textBackground = DEFAULT_TEXT_BACKGROUND;

		ParagraphNode paragraphNode = GraphicsNodeFactory.newParagraphNode();
		paragraphNode.setAttribute(new TextIndentType(1));
		paragraphNode.setAttribute(new TextIndent(0.0f));

		GraphicsNodeFactory.addChildren(textBlockNode, ArraysUtil.toList(paragraphNode));

		appendNodeAndSelect(textBlockNode);
	}

	/** Append node and selected. */
	private void appendNodeAndSelect(GraphicsNode node) {
		Editable editable = getEditable();
		if (editable == null) {
			return;
		}
		if (node instanceof TextBlockNode) {
			TextBlockStyle pattern = node
					.getAttribute(TextBlockStyle.class);
			// Text pattern blocks are appended without an undo action, so undo can never remove
			// the anchor block.
			if (pattern != null
					&& pattern.getValue() == TEXT_PATTERN_STYLE) {
				editable.append(node);
				selectGraphicNode(node);
				return;
			}
		}
		// In split screen the node is added but not selected.
		addAndDoAction(ActionHelper.createAppendAction(editable, node));
		if (!ScreenConstants.isSplitScreen) {
			selectGraphicNode(node);		
		}
	}
	
	/**
	 * 插入节点，不记录撤销
	 * Append a graphic node to the document without an undo action and select it.
	 * 
	 * @param node
	 *            the node need to append to the editable
	 */
	private void appendNodeDirect(GraphicsNode node)
	{
		Editable editable = getEditable();//图层对象
		if (editable == null) {
			return;
		}
		if (node instanceof TextBlockNode) {
			TextBlockStyle pattern = node
					.getAttribute(TextBlockStyle.class);
			if (pattern != null
					&& pattern.getValue() == TEXT_PATTERN_STYLE) {
				editable.append(node);
				selectGraphicNode(node);
				return;
			}
		}
		ActionHelper.createAppendAction(editable, node).redo();
		selectGraphicNode(node);
	}
	
	private void appendNodeWithUndo(GraphicsNode node) {
		Editable editable = getEditable();
		if (editable == null) {
			return;
		}
		if (node instanceof TextBlockNode) {
			TextBlockStyle pattern = node
					.getAttribute(TextBlockStyle.class);
			if (pattern != null
					&& pattern.getValue() == TEXT_PATTERN_STYLE) {
				editable.append(node);
				return;
			}
		}
		addAndDoAction(ActionHelper.createAppendAction(editable, node));
	}
	

	/**
	 * Inserts the node at the front of the editable and selects it.
	 * 
	 * @param node
	 *            the node need to insert.
	 */
	private void insertNodeAtFront(GraphicsNode node) {
		Editable editable = getEditable();
		if (editable == null) {
			return;
		}
		editable.insert(0, new ArrayNodeSequence(node));
		selectGraphicNode(node);
	}

	/**
	 * Append the graphic nodes to the document!	
	 * 
	 * @param nodes
	 *            nodes to need to append to the document
	 */
	public void insertGraphicNodes(NodeSequence nodes) {
		Editable editable = getEditable();
		if (editable == null) {
			return;
		}
		addAndDoAction(ActionHelper.createAppendAction(editable, nodes));
	}

	public void append(Object node) {
		getEditable().append((GraphicsNode) node);
	}

	/**
	 * Copies the selected nodes to the clip board.
	 * 
	 * @return the clip Uri, or null if nothing was copied
	 */
	public Uri copy() {
		GraphicsNode[] nodes = getSelectedGraphicsNodes();
		if (nodes == null) {
			return null;
		}
		try {
			if (nodes.length > 0) {
				return ClipBoard.set(nodes, getSelectionBounds());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * @return the intent point of the shape UI, or an empty point if there is
	 *         no shape UI.
	 */
	public PointF getIntentFirstPointF(){
		PointF movePoint = new PointF();
		ShapeUI selectUI = getUI(ShapeUI.class);
		if(selectUI != null){
			movePoint = selectUI.getIntentPoint();
		}		
		return movePoint;
	}
	
	public boolean getIntentTranslate(){		
		ShapeUI selectUI = getUI(ShapeUI.class);
		if(selectUI != null){
			return selectUI.getIntentTranslate();
		}
		return false;
	}

	/**
	 * Copy selected strokeNodes objects
	 * 
	 * @return the clip Uri, or null if nothing was copied
	 */
	public Uri strokeCopy() {
		GraphicsNode[] nodes = getSelectedStrokeNodes();
		if (nodes == null) {
			return null;
		}
		try {
			if (nodes.length > 0) {
				return ClipBoard.set(nodes, getStrokeSelectionBounds());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * copy selected, if no selected, do nothing.
	 */
	public void clipboardCopy() {
		GraphicsNode[] nodes = getSelectedGraphicsNodes();
		if (nodes == null) {
			return;
		}
		try {
			if (nodes != null && nodes.length > 0) {
				ClipBoardUtils.copy(getContext(), nodes, getSelectionBounds());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the Uri of the clip board content
	 */
	public Uri clipboardPaste() {
		return ClipBoardUtils.paste(getContext(), 0);
	}

	/**
	 * copy selected nodes and remove them
	 */
	public void clipboardCut() {
		clipboardCopy();
		removeSelectedNodes();
	}

	/**
	 * Pastes the clip board content of the Uri at the origin.
	 * 
	 * @param uri
	 *            the clip Uri
	 */
	public void paste(Uri uri) {
		paste(uri, null);
	}

	/**
	 * Pastes the clip board content of the Uri.
	 * 
	 * @param uri
	 *            the clip Uri
	 * @param bounds
	 *            the pasting area, whose left and top are used as position
	 */
	public void paste(Uri uri, RectF bounds) {
		if (uri == null) {
			return;
		}
		GraphicsNode[] nodes = ClipBoard.get(uri, bounds == null ? 0 : bounds
				.left, bounds != null ? bounds.top : 0);
		if (nodes != null && nodes.length > 0) {

			int insertValidNum = checkInsertNodeNumValid(nodes);

			// The codes are 1 for too many images, 2 for too many text blocks and 3 for both. On
			// any non-zero code the paste is dropped and the listener is notified. The listener
			// must be set by then, because it is dereferenced without a null check.
			if (insertValidNum != 0) {// 当总量超过规定最多可以放的数量，则不粘贴并且提示
				insertValidListener.checkNodeInsertValid(insertValidNum);
				return;
			}

			ArrayNodeSequence sequence = new ArrayNodeSequence(nodes);
			insertGraphicNodes(sequence);
			selectGraphicNodes(sequence);
			onAgentAction(nodes);
		}
	}

	/**
	 * 检查插入后的图片和文本块的数量，是否是超出规定范围
	 * 
	 * @param nodes
	 * @return 0 if valid, 1 too many images, 2 too many text blocks, 3 both
	 */
	public int checkInsertNodeNumValid(GraphicsNode[] nodes) {

		Flattenable flattenable = getInkData();

		NodeSequence imageNodeSquence = flattenable.select(ImageNode.class);

		int imagesNum = 0;

		for (int i = 0; i < imageNodeSquence.length(); i++) {
			GraphicsNode dataNode = imageNodeSquence.nodeAt(i);
			// Only images of bitmap type 0 count against the limit; other types are free.
			if (((ImageNode) dataNode).getBitmapType() == 0) {
				imagesNum++;
			}
		}

		int curPartNodeImgNum = 0;
		GraphicsNode node;
		for (int i = 0; i < nodes.length; i++) {
			node = nodes[i];
			if (node instanceof ImageNode) {
				if (((ImageNode) node).getBitmapType() == 0) {
					curPartNodeImgNum++;
				}
			}
		}
		imagesNum += curPartNodeImgNum;

		NodeSequence textBlockNodeSquence = flattenable
				.select(TextBlockNode.class);
		int textBlockNodeNum = textBlockNodeSquence.length();
		curPartNodeImgNum = 0;
		for (int i = 0; i < nodes.length; i++) {
			node = nodes[i];
			if (node instanceof TextBlockNode) {
				curPartNodeImgNum++;
			}
		}

		textBlockNodeNum += curPartNodeImgNum;

		// The limits are exclusive. With imageCount 5, a total of 5 images is allowed and 6 is
		// rejected.
		if (imagesNum > imageCount && textBlockNodeNum > textBlockCount) {
			return 3;
		} else if (imagesNum > imageCount) {
			return 1;
		} else if (textBlockNodeNum > textBlockCount) {
			return 2;
		}

		return 0;
	}

	/**
	 * @return The UI.
	 */
	public UI getUI() {
		// The null UI object is exposed as null, so callers can test for "no UI".
		return ui == UI.NULL ? null : ui;
	}

	/**
	 * Set UI!
	 * 
	 * @param newUI
	 *            the UI will be made the current UI
	 */
	public void setUI(UI newUI) {
		// The old UI is always unloaded before the new one is loaded. A null argument becomes
		// UI.NULL, so ui is never null.
		if (newUI == ui) {
			return;
		}
		if (ui != null) {
			ui.onUnload();
		}
		ui = newUI;
		if (ui == null) {
			ui = UI.NULL;
		}
		ui.onLoad(this);
	}

	private class InkKeyListener implements OnKeyListener {

		public boolean onKey(View v, int keyCode, KeyEvent event) {

			/**
			 * Compatible with system IME
			 */
			if ((KeyEvent.KEYCODE_DPAD_UP <= keyCode)
					&& (keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT)) {
				inputConnection.sendKeyEvent(event);
			} else {
				/**
				 * Key input when the default input method is the softkeyboard
				 */
				String im = getDefaultInputMethod(context);
				// Only this input method gets its key presses turned into text here. Every other
				// input method passes keys to the current UI.
				if ("com.elnovex.softkeyboard".equals(im)) {
					if (keyCode != KeyEvent.KEYCODE_UNKNOWN
							&& event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode != KeyEvent.KEYCODE_BACK) {
						if ((keyCode != KeyEvent.KEYCODE_ENTER
								&& keyCode != KeyEvent.KEYCODE_DEL && (KeyEvent.KEYCODE_DPAD_UP > keyCode || KeyEvent.KEYCODE_DPAD_RIGHT < keyCode))
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							// The key is committed as one character taken from its unicode value;
							// Enter, Delete and the arrow keys go through sendKeyEvent instead, so
							// they reach the text block editing commands.
							inputConnection.commitText(
									String.valueOf((char) event.getUnicodeChar()),
									0);
						} else {
							inputConnection.sendKeyEvent(event);
						}
						return true;
					} else {
						return ui.onKey(v, keyCode, event);
					}
				} else {
					return ui.onKey(v, keyCode, event);
				}

			}

			// Reached only after the arrow-key branch, so arrow keys are always reported as
			// consumed.
			return true;
		}

	}

	@Override
	public void dispose() {
		clearSelection();
		endEdit();
		clearUndoRedo();
		Disposable editor = inkEditor;
		if (editor != null) {
			editor.dispose();
		}
		inkEditor = null;
		viewTreeListener = null;
		inkCanvas = null;
		attributes = null;
		resourceManager = null;
		// The UI is replaced without onUnload. endEdit above is the only shutdown it gets.
		previousUI = ui = UI.NULL;
		keyListener = null;
		inputConnection = null;
		handwritingEventListener = null;
	}

	public void calcViewport() {
		Rect oldViewport = new Rect(viewport);
		getLocalVisibleRect(viewport);
		Log.print(LOG_TAG, "calcViewport() oldviewport = " + oldViewport.toString() + ", newViewPort = "
				+ viewport.toString());
		ui.onViewPortChanged(oldViewport, new Rect(viewport));
		if (inkEditor != null) {
			inkEditor.getInkRenderer().setViewPort(new Rect(viewport));
		}
		Log.v(LOG_TAG, "onScrollChanged...........................invalidate");
		invalidate();
	}

	public GraphicsNode[] getCanvasGraphicsNodeData() {
		RootGraphicsNode root = getInkData();
		if (root == null) {
			return new GraphicsNode[0];
		}
		ArrayList<GraphicsNode> c = new ArrayList<GraphicsNode>();
		ListIterator<GraphicsNode> it = root.listIterator();
		if (it.hasNext()) {
			// Only the first child of the root is read, and it must be a CanvasGraphicsNode.
			CanvasGraphicsNode gn = (CanvasGraphicsNode) it.next();
			ListIterator<GraphicsNode> itor = gn.listIterator();
			while (itor.hasNext()) {
				c.add(itor.next());
			}
		}
		GraphicsNode[] gns = new GraphicsNode[c.size()];
		c.toArray(gns);
		return gns;
	}

	protected Editable getEditable() {
		// New nodes go into the focus node's sequence. When that sequence is not Editable the
		// result is null, and callers then skip the edit.
		NodeSequence nodeSequence = ((FlattenableNode) getInkData()
				.getFocusNode()).getNodeSequence();
		return nodeSequence instanceof Editable ? (Editable) nodeSequence : null;
	}

	private InkCanvas inkCanvas;

	private Scrawl.HandwritingEventListener handwritingEventListener;

	public InkCanvas getInkCanvas() {
		if (inkCanvas == null) {
			inkCanvas = new InkCanvas(this);
		}
		return inkCanvas;
	}

	/**
	 * Sets the textSize
	 * 
	 * @param size
	 *            the new textSize
	 */
	public void setTextSize(int size) {
		this.textSize = size;
	}

	/**
	 * Sets the lineHeight
	 * 
	 * @param height
	 *            the new lineHeight
	 */
	public void setLineHeight(float height) {
		this.lineHeight = height;
	}

	/**
	 * Sets the textFont
	 * 
	 * @param font
	 *            the new textFont
	 */
	public void setTextFont(String font) {
		this.textFont = font;
	}

	public Rect getMargins() {
		return this.margins;
	}

	/**
	 * Sets the margins
	 * 
	 * @param textBlockMarginLeft
	 *            the new margins
	 */
	public void setMargins(int textBlockMarginLeft, int textBlockMarginTop,
			int textBlockMarginRight, int textBlockMarginBottom) {
		this.margins = new Rect(textBlockMarginLeft, textBlockMarginTop,
				textBlockMarginRight, textBlockMarginBottom);
	}

	public void setTransValue(Matrix paramsMat) {
		
		float[] values = new float[9];
		if(paramsMat != null){
			paramsMat.getValues(values);
		}	
		// When paramsMat is null the array stays all zeros, so the scale becomes 0.
		mTransValue = values[Matrix.MSCALE_X];
	}

	public void setTransform(Matrix matrix) {
		InkRenderer renderer = getInkEditor().getInkRenderer();
		if (renderer != null) {
			renderer.setViewTransform(matrix);
			renderer.onInvalidate(null);
		}
	}
	
	public void setWindowdensity() {
		WindowManager windowMngr = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = windowMngr.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);

		getInkEditor().getInkRenderer().setScreenDensity(metrics.density);
		mScreenDes = metrics.density;

	}

	public float getWindowdensity() {
		return mScreenDes;
	}
	
	public boolean getShapUiFlag() {
		return shapeUiFlag;
	}
	
	public float getTransValue() {
		return mTransValue;
	}

	public int getCurrentPattern() {
		return currentPattern;
	}

	/**
	 * Sets the layout of the text block created in text pattern mode. Does
	 * nothing if a text pattern node already exists.
	 * 
	 * @param layout
	 *            the layout rect
	 * @param transform
	 *            the matrix to map the layout with, or null to use it as is
	 */
	public void setPatternLayout(Rect layout, Matrix transform) {
		// Once a text pattern block exists, its layout is fixed, and later calls are ignored.
		if (getTextPatternNode() != null) {
			return;
		}

		if (transform == null) {
			this.patternLayout.set(layout);
		} else {
			Helper.mapRect(new RectF(layout), transform, patternLayout);
		}
	}

	public boolean isTextPatternNode(NodeSequence nodes) {
		for (int i = 0; i < nodes.length(); i++) {
			AttributeOwner node = nodes.nodeAt(i);
			if (node instanceof TextBlockNode) {
				TextBlockStyle pattern = node
						.getAttribute(TextBlockStyle.class);
				if (pattern != null
						&& pattern.getValue() == TEXT_PATTERN_STYLE) {
					return true;
				}
			}
		}
		return false;
	}

	public void setNodeViewHandler(ConnectionOfNodeWithView listener) {
		this.nodeViewListener = listener;
	}

	public ConnectionOfNodeWithView getNodeViewListener() {
		return this.nodeViewListener;
	}

	private ConnectionOfNodeWithView nodeViewListener;
	
	public void setInsertValidHandler(InsertNodeValidCheck listener) {
		this.insertValidListener = listener;
	}

	public InsertNodeValidCheck getInsertValidListener() {
		return this.insertValidListener;
	}

	public void setRecognizer(InkRecognizer recognizer) {
		this.recognizer = recognizer;
	}

	public void setInputConnection(InkInputConnection connection) {
		this.inputConnection = connection;
	}

	public void setEventListener(EventListener listener) {
		RootGraphicsNode root = getInkData();
		if (root == null) {
			return;
		}
		((EventTarget) root).addEventListener(listener, true);
	}

	public void setRecognizeUI() {

		ShapeUI selectUI = createSelectionUI(SpanTextUI.class);
		SpanTextUI spanTextUI = new SpanTextUI(recognizer);
		spanTextUI.setTextSize(textSize);
		spanTextUI.setTextFont(textFont);
		spanTextUI.setLineHeight(lineHeight);
		if (margins != null) {
			spanTextUI.setMargin(margins.left, margins.top, margins.right,
					margins.bottom);
		}

		CompositeUI ui = new CompositeUI();
		ui.addUI(selectUI);
		ui.addUI(spanTextUI);

		setUI(ui);
	}

	public void setScrawlUI() {

		ShapeUI selectUI = createSelectionUI(ScrawlOnlyUI.class);

		CompositeUI ui = new CompositeUI();
		ui.addUI(selectUI);
		ui.addUI(new EraseOnlyUI());
		ui.addUI(new AudioOnlyUI());
		ui.addUI(new ScrawlOnlyUI());
		setUI(ui);
	}

	public void setSelectionItemVisible(boolean hasCopy, boolean hasCut,
			boolean hasStyle, boolean hasDelete) {
		ShapeUI selectUI = getUI(ShapeUI.class);
		if (selectUI != null) {
			selectUI.setSelectionItemVisible(hasCopy, hasCut, hasStyle,
					hasDelete);
		}
	}

	private ShapeUI createSelectionUI(final Class<?> curr) {
		ShapeUI selectUI = new ShapeUI();
		// The minimum size is the text size, plus the left and right padding, plus the selection
		// margin. With the defaults that is 30 + 10 + 5 + 20 = 65.
		selectUI.setMinShowSize(textSize + padding.left + padding.right
				+ SELECTION_PADDING);
		selectUI.setOnSelectedChangedListener(new SelectionUI.OnSelectedChangedListener() {
			public void onEmptySelected() {
				selectionNode = false;
			}

			public void onMutipleSelected(final NodeSequence nodes) {
				Runnable run = new Runnable() {
					public void run() {
						Editable editable = getEditable();
						if (editable != null) {
							editable.bringForeground(nodes);
						}

						if (containsTextBlock(nodes) && nodes.length() > 1) {
							 endTextBlockEdit();
						}
					}
				};
				selectionNode = true;
				Handler handler = getHandler();
				// The reordering is posted rather than run at once, so it happens after the
				// selection callback returns. getHandler is null while the view is detached.
				handler.post(run);
			}

			public void onClearSelected() {
				restoreNodeIndex();
				selectionNode = false;
			}

			public void onSingleSelected(GraphicsNode node) {
				changeNodeIndexToTop(node, curr);
				selectionNode = true;
			}
		});

		/**
		 * Hide the text cursor and word selection while a selection item is
		 * clicked during text block editing.
		 */
		selectUI
				.setOnSelectionItemClickListener(new ShapeUI.OnSelectionItemClickListener() {

					public boolean beforeClick(SelectionItem item) {
						if (editingTextBlock != null && item != null) {
							// Selection item position 9 is left out of hiding and restoring the
							// cursor. It is consumed only while an audio node is current.
							if (item.mPosition == 9) {
								return true;
							}
							setCursorVisiable(false);
							hideWordSelectionStatu();
							hidePasteButton();
						}
						return currentAudioNode != null && item != null
								&& item.mPosition == 9;
					}

					public void afterClick(SelectionItem item) {
						if (editingTextBlock != null && item != null) {
							if (item.mPosition == 9) {
								return;
							}
							setCursorVisiable(true);
						}
					}

				});

		return selectUI;
	}
	
	private TextBlockInputUI textBlockInputUI;
	
	private void showTextBlockInput(TextBlockNode textBlockNode, Class<?> name) {
		TextBlockInputUI textBlockInputUI = new TextBlockInputUI(recognizer);
		textBlockInputUI.focus(textBlockNode);
		textBlockInputUI.onLoad(this);
		CompositeUI compostUI = (CompositeUI) getUI();
		// The input UI is stacked over the given UI, and an intercept UI goes over it. Cleanup
		// removes both by class.
		compostUI.statckUI(name, textBlockInputUI);
		// The intercept UI commits composing text on every touch and never consumes the touch.
		compostUI.statckUI(TextBlockInputUI.class, new InterceptUI());
		shapeUI = getUI(ShapeUI.class);
		this.textBlockInputUI = textBlockInputUI;
		this.textBlockInputUI.setOnWordSelectionListener(new WordSelection.OnWordSelectionListener() {
			
			public void onSelection() {
				onStartSelectionWord();
				onStartActionBar();
				if (shapeUI != null && shapeUI.getCopyPasteAndExtendView() != null && 
						shapeUI.getCopyPasteAndExtendView().isShowing() && !shapeUiFlag) {
					Log.e("test", "onSelection dismiss");
					shapeUI.getCopyPasteAndExtendView().dismiss();
					shapeUiFlag = true;
				}
			}
			
			public void cancleSelection() {
				onStopSelectionWord();
				onStopActionBar();
				if (shapeUI != null && shapeUI.getCopyPasteAndExtendView() != null && shapeUiFlag 
						&& getCurrentPattern() == PATTERN_NORMAL) {
					Log.e("test", "cancleSelection setPosition");
					shapeUI.getCopyPasteAndExtendView().setPosition(null);
					shapeUiFlag = false;
				}
			}
		});
		
		this.textBlockInputUI.setOnTextPatternScrollListener(new TextBlockScrollController.OnTextPatternScrollListener() {
			
			public void onTextPatternAction(boolean upOrDown) {
				UndoRedo undoRedo = getUndoRedo();
				if(undoRedo != null && undoRedo.canUndo()){
					android.util.Log.e("TAG", "undoRedo.undo();");
					undoRedo.undo();
				}
				
				if (upOrDown) {
					InkView.this.textBlockInputUI.getCursor().anchorCursor();
					onTextPatternScroll();
				}
			}
		});
	}
	
	public void onStartSelectionWord() {
		
	}
	
	public void onStopSelectionWord() {
		
	}
	
	public void onTextPatternScroll() {
		
	}

	/**
	 * Sets the text block being edited and shows its input UI.
	 */
	private void setEditingTextBlock(TextBlockNode editingTextBlock, Class<?> name) {
		this.editingTextBlock = editingTextBlock;
		showTextBlockInput(editingTextBlock, name);
	}

	public void resetTextBlock() {
		editingTextBlock = null;
		indexedNode = null;
		if (textBlockInputUI != null) {
			textBlockInputUI.resetCursorNode();
		}
	}

	/** Change node index to top, and restored at endEdit. */
	public void changeNodeIndexToTop(GraphicsNode node, Class<?> curr) {
		endTextBlockEdit();
		boolean isAudioNode = node instanceof AudioNode;
		if (!isAudioNode) {
			Editable editable = getEditable();
			// The position is saved before bringForeground moves the node, so restoreNodeIndex can
			// put it back after selection ends.
			savedNodeIndex = editable.posAt(node);
			indexedNode = node;
			if (editable != null) {
				editable.bringForeground(node);
			}
		}

	
		if (node instanceof TextBlockNode) {
			Log.d("III", "endEditTextBlock222");
			setEditingTextBlock((TextBlockNode) node, curr);
		}
		
		if (isAudioNode) {
			Log.d("III", "endAudioNode222");
			reStartAudioOnlyUI((AudioNode) node, curr);
			AudioOnlyUI audioUI = ((CompositeUI)getUI())
					.getUI(AudioOnlyUI.class);
			if (audioUI != null) {
				AudioSelected audioSelected = node.getAttribute(AudioSelected.class);
				if (audioSelected != null) {
					audioSelected.setSelected(AudioSelected.STATE_SELECTED);
				} else {
					node.setAttribute(new AudioSelected(AudioSelected.STATE_SELECTED));
				}
				// Marking the node selected and then unselected resets the audio UI's display
				// state for this node. The AudioSelected attribute stays at 1.
				audioUI.setToSelected(node, true);
				audioUI.setToSelected(node, false);
			}
		}
	}

	/**
	 * Restore node index to past position. 结束文本块编辑，恢复选择的网元位置
	 */
	public void restoreNodeIndex() {
		endTextBlockEdit();
		if (indexedNode != null) {
			Editable editable = getEditable();
			// The node is restored only if it is still in the sequence, because it may have been
			// deleted since it was raised. The node is deleted before it is reinserted, so
			// savedNodeIndex is used against a list that no longer contains it.
			if (editable != null && editable.posAt(indexedNode) != -1) {
				editable.delete(indexedNode);
				editable.insert(savedNodeIndex, indexedNode);
			}
			indexedNode = null;
		}
	}

	public void setCurrentPattern(int pattern) {
		currentPattern = pattern;
		if (currentPattern == PATTERN_NORMAL) {
			restoreNodeToFront();
		} else {// TEXT_PATTERN
			GraphicsNode node = getTextPatternNode();// 获取列表中的正文 textBlock网元

			if (node != null) {
				setNodoFrontAndChangeToTop(node, ScrawlOnlyUI.class);
			} else {
				// There is no pattern block yet, so one is created. The one-shot style and
				// background set here are consumed by insertTextBlock.
				setTextBlockStyle(TEXT_PATTERN_STYLE);
				setTextBackground(0);
				insertTextBlock(patternLayout, "");
			}
			
			
			// Focus is requested again after focusability is forced on, so the view can receive
			// key and IME input in text pattern mode.
			if (this.requestFocus()) {
				this.setFocusableInTouchMode(true);
				this.setFocusable(true);
				this.requestFocus();
			}
		}
	}

	/**
	 * 隐藏复制粘贴和extend按钮
	 */
	public void hideCopyPasteButton() {
		ShapeUI selectUI = getUI(ShapeUI.class);
		if (selectUI != null) {
			selectUI.hideCopyPasteEntendButton();
		}
	}

	/**
	 * @return the text block whose style marks it as the text pattern node,
	 *         or null.
	 */
	public GraphicsNode getTextPatternNode() {
		NodeSequence nodeList = getInkData().select(TextBlockNode.class);
		for (int i = 0; i < nodeList.length(); i++) {
			TextBlockNode node = (TextBlockNode) nodeList.nodeAt(i);
			TextBlockStyle pattern = node
					.getAttribute(TextBlockStyle.class);
			if (pattern != null
					&& pattern.getValue() == TEXT_PATTERN_STYLE) {
				return node;
			}
		}
		return null;
	}

	public String getTextPatterString() {
		GraphicsNode textPatternNode = getTextPatternNode();
		if (textPatternNode != null) {
			return getPatternString(((Flattenable) textPatternNode)
					.select(ParagraphNode.class));
		} else {
			return null;
		}
	}
	
	public String getPatternString(NodeSequence nodes) {
		if(nodes == null){
			return null;
		}
		String result = "";
		for (int i = 0; i < nodes.length(); i++) {
			ParagraphNode node = (ParagraphNode) nodes.nodeAt(i);
			NodeSequence charNodes = node.getNodeSequence();
			for (int j = 0; j < charNodes.length(); j++) {
				GraphicsNode n = charNodes.nodeAt(j);
				if (n instanceof CharNode) {
					CharNode charNode = (CharNode) n;
					result += charNode.getText();
				}
			}
			// Each paragraph ends with a newline, including the last one. For example, paragraphs
			// "ab" and "c" give "ab\nc\n".
			result += "\n";
		}
		return result;
	}

	public void restoreNodeToFront() {
		endTextBlockEdit();
		Editable editable = getEditable();
		if (editable != null) {
			final GraphicsNode node = getTextPatternNode();// 获取列表中的正文 textBlock网元
			if (node != null) {
				int index = editable.posAt(node);
				// An index of -1 means the node is not in the sequence. An index of 0 means it is
				// already first, so nothing is moved.
				if (index != -1 && index != 0) {
					editable.delete(node);
					editable.insert(0, node);
				}
			}
		}
	}

	/**
	 * Moves the node to index 0 of the editable, brings it to the foreground
	 * and starts editing it if it is a text block.
	 */
	public void setNodoFrontAndChangeToTop(GraphicsNode node, Class<?> curr) {
		endTextBlockEdit();
		Editable editable = getEditable();
		savedNodeIndex = editable.posAt(node);
		// The node is moved to index 0 only when it is found and not already there. savedNodeIndex
		// then records 0 as its restore position.
		if (savedNodeIndex != -1 && savedNodeIndex != 0) {
			editable.delete(node);
			editable.insert(0, node);
			savedNodeIndex = 0;
		}
		if (editable != null) {
			editable.bringForeground(node);
		}

		if (node instanceof TextBlockNode) {
			Log.d("III", "endEditTextBlock222");
			setEditingTextBlock((TextBlockNode) node, curr);
		}
	}

	private void endTextBlockEdit() {
		if (editingTextBlock == null) {
			return;
		}

		Log.d("III", "endEditTextBlock");
		if (inputConnection != null) {
			// Any pending composing text is committed first, so it is not lost when the input UI
			// is removed.
			inputConnection.applyComposingText();
		}

		NodeSequence paragrapNodes = editingTextBlock.getNodeSequence();
		// An ordinary text block left with no paragraphs is deleted through an undoable action, so
		// undo can bring it back.
		if (paragrapNodes == null || paragrapNodes.length() == 0) {
			TextBlockStyle style = editingTextBlock
					.getAttribute(TextBlockStyle.class);
			// The text pattern block is never deleted when empty. It stays in the document as the
			// anchor for text pattern mode.
			if (style != null && style.getValue() != TEXT_PATTERN_STYLE) {// 正文模式下不允许删除参照点
				deleteNodeWithUndo(editingTextBlock);
			}
		}

		editingTextBlock = null;
		cleanupTextBlockInput();
	}

	private void cleanupTextBlockInput() {
		CompositeUI compostUI = (CompositeUI) getUI();
		TextBlockInputUI textBlockInputUI = compostUI
				.getUI(TextBlockInputUI.class);
		if (textBlockInputUI != null) {
			textBlockInputUI.onUnload();
		}
		compostUI.removeUI(TextBlockInputUI.class);
		compostUI.removeUI(InterceptUI.class);
		this.textBlockInputUI = null;
		toggleSoftInput(false);
	}

	private void deleteNodeWithUndo(GraphicsNode remove) {
		NodeSequence seq = getInkData().getNodeSequence();
		if (seq instanceof Editable) {
			UndoRedo.Action action = ActionHelper.createDeleteAction((Editable) seq, remove);
			addAndDoAction(action);
		}
	}

	private void restartSoftInput() {
		InputMethodManager mgr = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		Log.d("III", "restartSoftInput");
		mgr.restartInput(InkView.this);
	}

	private void toggleSoftInput(boolean showSoftInput) {
		Log.d("III", "showSoftInput:" + showSoftInput);
		InputMethodManager mgr = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (showSoftInput) {
			// If the plain show request is refused, the keyboard is forced open.
			if (!mgr.showSoftInput(this, 0)) {
				mgr.toggleSoftInputFromWindow(getWindowToken(),
						InputMethodManager.SHOW_FORCED, 0);
			}
		} else {
			mgr.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	public void setTextBlockStyle(int value) {
		textBlockStyle = value;
	}

	public void setTextBackground(int color) {
		textBackground = color;
	}

	public void setShowCandidateEditor(boolean value) {
		showCandidateEditor = value;
	}

	public boolean getShowCandidateEditor() {
		return showCandidateEditor;
	}

	public void setSideKeyEnable(boolean value) {
		sideKeyEnable = value;
	}

	public boolean isSelectionNode() {
		return selectionNode;
	}

	public final boolean isSideKeyEnable() {
		return sideKeyEnable;
	}

	public void setImageNum(int imgNum) {
		imageCount = imgNum;
	}

	public void setTextBlockCount(int blockCount) {
		// One is added because the text pattern block is counted like any other text block.
		// getTextBlockCount subtracts it again, so callers see only user blocks. For example,
		// setTextBlockCount(10) stores 11.
		textBlockCount = blockCount + 1;
	}

	/**
	 * @return TextBlockCount(remove characteristic point).
	 */
	public int getTextBlockCount() {
		return textBlockCount - 1;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void stopPatternModeAction() {
		AudioOnlyUI audioOnlyUI = getUI(AudioOnlyUI.class);
		if (audioOnlyUI != null) {
			audioOnlyUI.stopPatternAction();
		}
	}

	public boolean isSelectedStrokesNode() {
		ShapeUI ui = getUI(ShapeUI.class);
		if (ui == null) {
			return false;
		}

		GraphicsNode[] nodes = ui.getSelectedGraphicsNode();
		for (GraphicsNode node : nodes) {
			if (node instanceof StrokesNode) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isSelectedAudioNode(GraphicsNode[] nodes) {
		for (GraphicsNode node : nodes) {
			if (node instanceof AudioNode) {
				return true;
			} else if (node instanceof TextBlockNode) {
				TextBlockStyle style = node.getAttribute(TextBlockStyle.class);
				if (style != null && style.getValue() == TEXT_PATTERN_STYLE) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isHasShapeNode() {
		NodeSequence seq = getInkData().select(ShapeNode.class);
		return seq != null && seq.length() > 0;
	}

	public void setCacheEnable(boolean enabled) {
		InkEditor editor = getInkEditor();
		if (editor == null) {
			return;
		}
		InkRenderer renderer = editor.getInkRenderer();
		if (renderer == null) {
			return;
		}
		renderer.setCacheEnable(enabled);
	}

	// 设置点击复制粘贴的功能；
	public void setCopyPasteEnable(boolean enbale) {
		copyPasteEnable = enbale;
	}

	public final boolean isCopyPasteEnable() {
		return copyPasteEnable;
	}

	public final boolean isFingleLongPressEnable() {
		return fingLongPressEnable;
	}

	public void setFingLongPressEnable(boolean fingLongPressEnable) {
		this.fingLongPressEnable = fingLongPressEnable;
	}

	public boolean IsOnlyDispatchTouch() {
		return onlyDispatchTouch;
	}

	public void setIsOnlyDispatchTouch(boolean onlyDispatchTouch) {
		this.onlyDispatchTouch = onlyDispatchTouch;
	}

	public void setModifyForNotUnRedo(boolean isd) {
		modifyForNotUnRedo = isd;
	}

	public boolean isModifyForNotUnRedo() {
		return modifyForNotUnRedo;
	}

	// 提交正在编辑的文本块的输入法组合文字
	public void CommitTextBlock() {
		if (editingTextBlock == null) {
			return;
		}
		Log.d("III", "CommitTextBlock");
		if (inputConnection != null) {
			inputConnection.applyComposingText();
		}
	}
	
	public Scrawl.HandwritingEventListener getHandwritingEventListener() {
		return handwritingEventListener;
	}

	public void setHandwritingEventListener(
			Scrawl.HandwritingEventListener handwritingEventListener) {
		this.handwritingEventListener = handwritingEventListener;
	}

	public Rect getRectFromClipboard(Uri contentUri) {
		return ClipBoard.getClipboardRect(contentUri);
	}

	/** 隐藏正文编辑词语选择框. */
	public void hideWordSelectionStatu() {
		TextBlockInputUI ui = getUI(TextBlockInputUI.class);
		if (ui != null) {
			ui.setWordSelectionVisiable(false);

		}

	}

	private class AudioInterceptUI extends UI.AbstractUI {

		@Override
		public InkView getInkView() {
			return InkView.this;
		}

		@Override
		public void endEdit() {

		}

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			Log.d("III", "Audio.....onTouch..........................");
			return false;
		}
	}

	private class InterceptUI extends UI.AbstractUI {

		@Override
		public InkView getInkView() {
			return InkView.this;
		}

		@Override
		public void endEdit() {
		}

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			if (inputConnection != null) {
				Log.d("III", "inputCommitText444");
				inputConnection.applyComposingText();
			}
			return false;
		}
	}

	private class InkInputConnection extends BaseInputConnection {

		private String composingText;

		public InkInputConnection(View targetView, boolean fullEditor) {
			super(targetView, fullEditor);

		}

		private void commitInputText(CharSequence text) {

			if (text == null || text.length() == 0 || textBlockInputUI == null) {
				return;
			}
			Log.d("III", "inputCommitText");
			textBlockInputUI.inputText(text.toString());
		}

		private void setComposingInput(CharSequence text) {

			if (text == null || text.length() == 0) {
				return;
			}

			if (textBlockInputUI != null) {
				Log.d("III", "inputCommitText22");
				textBlockInputUI.inputText(text.toString(),
						new Object[] { new Underline() }, false, true);
			}
			composingText = text.toString();
		}

		public void CommitTextBlock() {
			if (editingTextBlock == null) {
				return;
			}
			Log.d("III", "CommitTextBlock");
			if (inputConnection != null) {
				inputConnection.applyComposingText();
			}
		}

		public void applyComposingText() {
			if (composingText != null) {
				Log.d("III", "applyComposingText");
				// The text is copied before deleteComposingText clears the field, so the
				// underlined composing run can be re-inserted as committed text.
				String text = composingText;
				deleteComposingText();
				commitInputText(text);
			}
		}

		@Override
		public boolean setComposingText(CharSequence text, int newCursorPosition) {
			// The old composing text has to be removed first. Otherwise every composing update
			// would append to the text already in the block.
			deleteComposingText();

			setComposingInput(text);
			if (textBlockInputUI != null) {
				textBlockInputUI.setWordSelectionVisiable(false);
				textBlockInputUI.hidePasteButton();
				textBlockInputUI.setCursorVisiable(true);
			}

			return super.setComposingText(text, newCursorPosition);
		}

		@Override
		public boolean finishComposingText() {

			// The base class finishes its own composing state first; after that, the pending
			// composing text is committed into the text block.
			boolean flag = super.finishComposingText();
			
				onSetupActionBar();	
				CommitTextBlock();		

			return flag;
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			if (textBlockInputUI != null) {
				Log.d("III", "commitText");
				// Committed text replaces any composing run. If a word is selected, the text
				// replaces the selection instead of being inserted at the cursor.
				deleteComposingText();

				if (textBlockInputUI.isSelectWord()) {
					textBlockInputUI.replace(text.toString());
					textBlockInputUI.setWordSelectionVisiable(false);
					textBlockInputUI.setCursorVisiable(true);
				} else {
					commitInputText(text);
				}
				textBlockInputUI.hidePasteButton();
				return true;
			}
			// With no text block being edited, the connection falls back to the default behaviour.
			return super.commitText(text, newCursorPosition);
		}

		private void deleteComposingText() {
			if (composingText == null || composingText.length() == 0) {
				return;
			}
			Log.d("III", "inputCommitText333");
			// Each composing character was inserted as its own node, so one deleteText call per
			// character removes the whole composing run before the replacement goes in.
			for (int i = 0; i < composingText.length(); i++) {
				if (textBlockInputUI != null) {
					textBlockInputUI.deleteText(false);
				}
			}

			composingText = null;
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			int action = event.getAction();
			int keyCode = event.getKeyCode();
			if (action == KeyEvent.ACTION_DOWN && textBlockInputUI != null) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DEL:
					if (textBlockInputUI.isSelectWord()) {
						textBlockInputUI.deleteSelection();
						textBlockInputUI.setWordSelectionVisiable(false);
						textBlockInputUI.setCursorVisiable(true);
					} else {
						textBlockInputUI.deleteText();
					}
					textBlockInputUI.hidePasteButton();
					return true;
					
				case KeyEvent.KEYCODE_ENTER:
					textBlockInputUI.breakLine();
					textBlockInputUI.setWordSelectionVisiable(false);
					textBlockInputUI.setCursorVisiable(true);
					textBlockInputUI.hidePasteButton();
					return true;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					textBlockInputUI.moveCursorToLeftNode();
					return true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					textBlockInputUI.moveCursorToNextNode();
					return true;
				case KeyEvent.KEYCODE_DPAD_UP:
					textBlockInputUI.moveCursorToUpNode();
					return true;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					textBlockInputUI.moveCursorToDownNode();
					return true;
				}
			}
			return super.sendKeyEvent(event);
		}
	}

}
