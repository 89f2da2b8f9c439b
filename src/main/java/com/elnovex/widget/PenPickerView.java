/*
 * Builds a floating pen-settings panel with five pen buttons, a color grid, a width slider and a
 * preview image, and keeps each pen's color and width in a SharedPreferences file named after the
 * panel. The constructor scales the palettes and width ranges. initialize() then binds the views,
 * reloads the stored state, rebuilds the grid, slider and preview, and prepares the WindowManager
 * layout; setAllPen, setSinglePen and setCurrentPen run it again after writing preferences. Taps
 * on a pen, a color cell or the slider end in updatePenWidth or updatePenColor, which redraw the
 * preview from outline data, store the values and notify either the OnPenChangedListener or the
 * PenPanel callback. show and hide attach or detach the view through the window manager.
 */
package com.elnovex.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnovex.epen.Libraries;
import com.elnovex.epen.R;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.penpanel.PenManager;
import com.elnovex.penpanel.PenPanel;
import com.elnovex.penpanel.PenPanelOld;
import com.elnovex.utils.latest.Log;

import java.io.ByteArrayOutputStream;

/**
 * Implements PenPanel on a LinearLayout that holds the inflated panel layout. penIndex,
 * currentPenView and the five PenImageViews hold the live selection, and the preferences file
 * named penPanelName holds the stored copy that initialize reloads.
 */
public class PenPickerView extends LinearLayout implements PenPanel {
    /**
     * Five pens, bound in initPenViews in the order pencil, pen, oil pen, brush, mark;
     * DEFAULT_COLORS, brushWidths and widthRanges each have exactly this many entries, indexed the
     * same way.
     */
    private static final int PEN_COUNT = 5;
    /**
     * Pen selected when no PenIndex key is stored yet.
     */
    private static final int DEFAULT_PEN_INDEX = 1;
    /**
     * Multiplier applied once in the constructor: directly to widthRanges, and divided by ten to
     * brushWidths.
     */
    private static final float WIDTH_SCALE = 30;
    /**
     * Tested with String.contains against the panel name, so any panel name that occurs anywhere
     * inside this text, not just a whole comma-separated entry, selects the alternate default
     * colors.
     */
    private static final String PACKAGES_WITH_ALT_COLORS =
        "com.elnovex.email,com.android.exchange,com.elnovex.enote.clipcom.android.settings";
    /**
     * Default color per pen index, used when no PenColor<i> key is stored; ALT_DEFAULT_COLORS
     * differs only in the entry for index 2.
     */
    private static final int[] DEFAULT_COLORS = new int[] {0xff6E6E6E, 0xff000000, 0xff001E59,
            0xff991900, 0x88AAFF00
    };
    private static final int[] ALT_DEFAULT_COLORS = new int[] {0xff6E6E6E, 0xff000000, 0xff1677D9,
            0xff991900, 0x88AAFF00
    };
    private static final float[] DEFAULT_WIDTHS = new float[] {1, 2, 2, 8, 30};
    private static final float[] ALT_DEFAULT_WIDTHS = new float[] {1.7f, 3.5f, 4.2f, 8, 30};
    private static final float[] MAX_WIDTHS = new float[] {1, 2, 3, 8, 30};
    private final Context context;
    private final String penPanelName;
    private final PenImageView[] penViews = new PenImageView[PEN_COUNT];
    /**
     * Index of the selected pen, 0 to 4. It picks the palette in refreshColorGrid, the slider
     * range in initWidthSeekBar and the outline set in updatePenWidth, and savePen stores it as
     * PenIndex.
     */
    private int penIndex = 0;
    private int currentColor = 0;
    private float currentWidth = 0;
    /**
     * Live view of the selected pen handed to the callback. Color and name are read at call time,
     * and the width is multiplied by the display density, so a stored width of 1.2 reads as 2.4 at
     * density 2. It reads currentPenView, which is null until loadPenState has run.
     */
    private final Pen currentPen = new Pen() {
        @Override
        public int getPenColor() {
            return currentPenView.getPenColor();
        }

        @Override
        public String getPenName() {
            return penViews[penIndex].getPenName();
        }

        @Override
        public float getPenWidth() {
            return currentPenView.getPenWidth() * density;
        }
    };
    int[] customCounts = new int[] {
            0,0,0,0,0,
    };
    private ImageView fontPreview;
    int colorSelection = 0;
    RelativeLayout colorPanel;
    View[] colorViews;
    View[] spareViews;
    /**
     * When set, it receives every color and width change and the PenPanel callback receives none.
     */
    private OnPenChangedListener penChangedListener;
    int alpha = 255;
    /**
     * Selected PenImageView, kept equal to penViews[penIndex] by loadPenState and by the pen click
     * handler.
     */
    private PenImageView currentPenView;
    SeekBar widthSeekBar;
    /**
     * Default width per pen. The constructor multiplies each entry by WIDTH_SCALE / 10, i.e. by
     * three, so the defaults become about 1.2, 2.1, 1.5, 6 and 1.2.
     */
    private final float[] brushWidths=new float[]{0.4f,0.7f,0.5f,2f,0.4f};
    /**
     * Pencil color grid. Each row is {color, cell width, cell height}, with the sizes in dp until
     * scalePalettesToDensity turns them into pixels.
     */
    private final int[][] pencilPalette=new int[][]{
            {0xff000000,42,42},{0xff6E6E6E,42,42},{0xffF6F6F6,42,42},{0xff1677D9,42,42},
            {0xff001E59,42,42},{0xff5A2680,42,42},{0xff991900,42,42},{0xffCC4400,42,42},
            {0xffE6A117,42,42},{0xffFFFF00,42,42},{0xffAAFF00,42,42},{0xff00994D,42,42}
    };
    private final int[][] penPalette=new int[][]{
            {0xff000000,42,42},{0xff6E6E6E,42,42},{0xffF6F6F6,42,42},{0xff1677D9,42,42},
            {0xff001E59,42,42},{0xff5A2680,42,42},{0xff991900,42,42},{0xffCC4400,42,42},
            {0xffE6A117,42,42},{0xffFFFF00,42,42},{0xffAAFF00,42,42},{0xff00994D,42,42}
    };
    
    private final int[][] oilPenPalette=new int[][]{
            {0xff000000,42,42},{0xff6E6E6E,42,42},{0xffF6F6F6,42,42},{0xff1677D9,42,42},
            {0xff001E59,42,42},{0xff5A2680,42,42},{0xff991900,42,42},{0xffCC4400,42,42},
            {0xffE6A117,42,42},{0xffFFFF00,42,42},{0xffAAFF00,42,42},{0xff00994D,42,42}
    };
    private final int[][] brushPalette=new int[][]{
            {0xff000000,42,42},{0xff6E6E6E,42,42},{0xffF6F6F6,42,42},{0xff1677D9,42,42},
            {0xff001E59,42,42},{0xff5A2680,42,42},{0xff991900,42,42},{0xffCC4400,42,42},
            {0xffE6A117,42,42},{0xffFFFF00,42,42},{0xffAAFF00,42,42},{0xff00994D,42,42}
    };
    
    /**
     * Marker palette with the same colors as the others but an alpha byte of 0x88 instead of 0xff.
     * The grid cell paints an opaque backdrop while the pen itself keeps the translucent color.
     */
    private final int[][] markPalette=new int[][]{
            {0x88000000,42,42},{0x886E6E6E,42,42},{0x88F6F6F6,42,42},{0x881677D9,42,42},
            {0x88001E59,42,42},{0x885A2680,42,42},{0x88991900,42,42},{0x88CC4400,42,42},
            {0x88E6A117,42,42},{0x88FFFF00,42,42},{0x88AAFF00,42,42},{0x8800994D,42,42}
    };
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
    
    /**
     * Display density, read in the constructor before anything uses it; it scales palette cell
     * sizes, grid margins and the width reported by currentPen.
     */
    private float density;
    /**
     * Slider range per pen as {low, high} in tenths of a width unit once the constructor has
     * multiplied by 30. The pencil becomes {9, 30}, i.e. widths 0.9 to 3.0, and the mark becomes
     * {6, 240}, i.e. 0.6 to 24.
     */
    private final float[][] widthRanges = {
    		{0.3f,1},{0.3f,0.9f},{0.2f,1.2f},{1,3},{0.2f,8}
    };
    /**
     * Outline built by updatePenWidth and repainted in a new color by updatePenColor, so
     * updatePenColor depends on updatePenWidth having run first.
     */
    private Path  strokePath;
    /**
     * Set by onAdded; notifyCallback uses it only when no OnPenChangedListener is set.
     */
    private PenPanel.Callback callback;
	/**
	 * Scaling has to happen before initialize(), because initialize reads the palettes,
	 * widthRanges and brushWidths. These arrays are instance fields, so each construction scales
	 * its own copy exactly once.
	 */
	public PenPickerView(final Context context, final String panelName) {
		super(context, null);
		this.context = context;
		this.penPanelName = panelName;
		Libraries.install(context);
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.elnovex_penset, null, false));
		scalePalettesToDensity( context );
		for( int i=0;i<widthRanges.length;i++){
			for( int j=0;j<widthRanges[i].length;j++){
				widthRanges[i][j] *= WIDTH_SCALE;
			}
		}
		for( int i=0;i<brushWidths.length;i++){
			brushWidths[i] = brushWidths[i] * WIDTH_SCALE / 10f;
		}
		
		initialize();

	}
	private int[] getDefaultColor() {
		int[] defaultColor = null;
		if (PACKAGES_WITH_ALT_COLORS.contains(penPanelName)) {
			defaultColor = ALT_DEFAULT_COLORS;
		} else {
			defaultColor = DEFAULT_COLORS;
		}
		return defaultColor;
	}
	/**
	 * Width defaults are the scaled brushWidths for every panel, whatever the panel name.
	 */
	private float[] getDefaultWidth(){
		return brushWidths;
	}

	/**
	 * Restores the selection and every pen's color and width from PenIndex, PenColor<i> and
	 * PenWidth<i>, overwriting the values initPenViews set. All icons are switched off first and
	 * then the selected one on, so exactly one icon shows as selected. A stored PenIndex outside 0
	 * to 4 makes the array lookups throw.
	 */
	private void loadPenState() {
		penIndex = readInt(context, "PenIndex", DEFAULT_PEN_INDEX);
		for (int i = 0; i < PEN_COUNT; i++) {
			int color = readInt(context, "PenColor" + i, getDefaultColor()[i]);
			penViews[i].setPenColor(color);
			float width = readFloat(context, "PenWidth" + i, getDefaultWidth()[i]);
			penViews[i].setPenWidth(width);
			setPenIconState(penViews[i], false);
		}
		setPenIconState(penViews[penIndex], true);
		currentPenView = penViews[penIndex];
		currentColor = currentPenView.getPenColor();
		currentWidth = currentPenView.getPenWidth();
		((TextView) findViewById(R.id.ebenap_penset_text_width)).setText(String.valueOf(currentWidth));
	}

	/**
	 * Consumes every key event. A press does nothing, and any other action, such as a release,
	 * hides the panel. Because super is never called, keys never reach the child views.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			hide(context);
		}
		return true;
	}

	/**
	 * Returns the panel's own array rather than a copy, so writes into it by a caller replace the
	 * panel's pen views.
	 */
	@Override
	public Pen[] getAll() {
		return penViews ;
	}
	
	/**
	 * Fills the caller's arrays with the stored color and width for each pen, falling back to the
	 * defaults. Both arrays need at least getPenCount() entries. An exception on one index is
	 * printed and the loop moves on.
	 */
	public void getAllPen(int[] color,float[] width){
        for (int i = 0; i < penViews.length; i++) {
        	try{
        		color[i] = readInt(context, "PenColor" + i, getDefaultColor()[i]);
        		width[i] = readFloat(context, "PenWidth" + i, getDefaultWidth()[i]);
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
	}

	@Override
	public Pen getCurrentPen() {
		return currentPen;
	}

	/**
	 * Reads the index from the selected view instead of penIndex; loadPenState and the pen click
	 * handler always set the two together.
	 */
	@Override
	public int getCurrentPenIndex() {
		return currentPenView.getPenIndex();
	}

	@Override
	public Pen getPen(final int index) {
		return penViews[index];
	}

	@Override
	public int getPenCount() {
		return penViews.length;
	}

	@Override
    public String getPenPanelName() {
        return penPanelName;
    }
    
	/**
	 * Removes the panel only while it is attached, so a second call does nothing. windowManager
	 * comes from setupWindow, which initialize runs in the constructor.
	 */
	@Override
	public void hide(final Context context) {
		if (getParent() != null) {
			windowManager.removeView(this);
		}
	}
	
	@Override
	public boolean isCustomUi() {
		return false;
	}

	/**
	 * Matches on pen name. A pen with no match gives 0, the same result as the first pen, so
	 * callers can't tell a miss from pen 0.
	 */
	@Override
    public int indexOfPen(final Pen pen){
    	for (int i = 0, count = penViews.length; i < count; i++) {
            if (penViews[i].getPenName().equals(pen.getPenName())) {
                return i;
            }
        }
        return 0;
    }

	/**
	 * Keeps the callback for notifyCallback and returns false; penManager is not used.
	 */
	@Override
	public boolean onAdded(final PenManager penManager,
			final Callback callback) {
		this.callback = callback;
		return false;
	}

	/**
	 * Ignores the change and returns false.
	 */
	@Override
	public boolean onPenChanged(final Context context, final Pen pen) {
		return false;
	}

	/**
	 * Hides the panel when the event point lies outside the rectangle at getX()/getY() with this
	 * view's width and height. In every case it then passes the event on to LinearLayout's
	 * handling. setupWindow's FLAG_WATCH_OUTSIDE_TOUCH is what lets touches outside the window be
	 * delivered here.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int touchX = (int) event.getX();
		final int touchY = (int) event.getY();
		if (touchX < getX() || touchX >= getX() + getWidth() ||
		        touchY < getY() || touchY >= getY() + getHeight()) {
			hide(context);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Remembers the selected pen's color in five per-pen slots, keyed Pen<index>CustomColor0 to
	 * Pen<index>CustomColor4, but only when the color is neither in that pen's palette nor already
	 * in a slot. A slot reading 0 counts as empty, so the first empty slot takes the color. When
	 * all five are full, the oldest is dropped. The grid is rebuilt afterwards.
	 */
	public void saveCustomColor() {
		final int[][] colorPalette;
		// penIndex is expected to be 0 to 4; any other value leaves colorPalette null.
		switch (penIndex) {
		case 0:
			colorPalette = pencilPalette;
			break;
		case 1:
			colorPalette = penPalette;
			break;
		case 2:
			colorPalette = oilPenPalette;
			break;
		case 3:
			colorPalette = brushPalette;
			break;
		case 4:
			colorPalette = markPalette;
			break;
		default:
			colorPalette = null;
			break;
		}
		// flag stays true only if the color is new; the two loops below clear it on the first
		// match.
		boolean flag = true;
		for (int i = 0; i < colorPalette.length; i++) {
			if ( penViews[penIndex].getPenColor() == colorPalette[i][0]) {
				flag = false;
				break;
			}
		}
		// Compares the color with each stored slot. A missing slot reads as 0, so a pen color of 0
		// counts as already stored whenever any slot is empty.
		for (int i = 0; i < 5; i++) {
			if (!(penViews[penIndex].getPenColor() != readInt(context,
					new StringBuilder("Pen").append(penIndex).append(
							"CustomColor").append(i).toString(), 0))) {
				flag = false;
				break;
			}
		}
		int i;
		if (flag) {
			int finalColor[] = new int[5];
			// Loads the slots and stops at the first empty one, leaving i at its index, or at 5
			// when all five hold a color.
			for (i = 0; i < 5; i++) {
				finalColor[i] = readInt(context, new StringBuilder("Pen")
						.append(penIndex).append("CustomColor").append(i)
						.toString(), 0);
				if (finalColor[i] == 0)
					break;
			}
			// Example: slots holding a, b, 0, 0, 0 give i = 2, so the color goes into slot 2.
			if (i != 5) {
				writeInt(context, new StringBuilder("Pen").append(penIndex)
						.append("CustomColor").append(i).toString(),
						penViews[penIndex].getPenColor());
			} else {
				// All slots full: slots 1 to 4 shift down to 0 to 3, so [a, b, c, d, e] becomes
				// [b, c, d, e, new]. The loop ends with i = 4, and the write below uses that index
				// for the new color.
				for (i = 0; i < 4; i++) {
					finalColor[i] = finalColor[(i + 1)];
					writeInt(context, new StringBuilder("Pen").append(penIndex)
							.append("CustomColor").append(i).toString(),
							finalColor[i]);
				}
				writeInt(context, new StringBuilder("Pen").append(penIndex)
						.append("CustomColor").append(i).toString(),
						penViews[penIndex].getPenColor());
			}
			refreshColorGrid();
		}
	}
	
	/**
	 * Writes every pen's color and width from the caller's arrays, then rebuilds the panel from
	 * preferences. Arrays shorter than five make the missing indices fail one at a time; each
	 * failure is printed and skipped.
	 */
	public void setAllPen(int[] color,float[] width){
       for (int i = 0; i < penViews.length; i++) {
       	try{
		writeInt(context, "PenColor" + i, color[i]);
		writeFloat(context, "PenWidth" + i, width[i]);
       	}catch(Exception e){
       	e.printStackTrace();
       	}
       }	
       // The views only show the new values after this reload, since everything else here writes
       // preferences alone.
       initialize();
	}

	/**
	 * Switches to pen index with its stored color and width, or the defaults if none are stored.
	 * The three-argument setCurrentPen then saves these values and rebuilds the panel.
	 */
	@Override
	public void setCurrentPen(final int index) {
        setCurrentPen(index, readInt(context, "PenColor" + index,
                getDefaultColor()[index]), readFloat(context, "PenWidth" + index, getDefaultWidth()[index]));
	}
    /**
     * Installs pen as the default for index only while nothing is stored for that index. Pen 1 is
     * an exception: if its stored color and width still both equal the defaults, they are replaced
     * too. A value the user changed is kept.
     */
    @Override
	public void setDefault(final int index, final Pen pen) {
		// contains checks only that the key is present, so a stored value equal to the default
		// still counts as set.
		if (!context
				.getSharedPreferences(penPanelName, Context.MODE_PRIVATE)
				.contains("PenColor" + index)) {
			setPen(index, pen);
		} else if (index == 1) {
			final int defaultColor = getDefaultColor()[1];
			final int color = readInt(context, "PenColor" + index, defaultColor);
			final float defaultWidth = getDefaultWidth()[1];
			final float width = readFloat(context, "PenWidth" + index, defaultWidth);
			// The width test is exact float equality against the scaled default from brushWidths.
			if (defaultColor == color && defaultWidth == width) {
				setPen(index, pen);
			}
		}
	}
    public void setOnPenChangedListener(OnPenChangedListener l){
    	this.penChangedListener = l;
    }
    /**
     * Receives each color or width change; this class always passes 0 as shapeType.
     */
    public static interface OnPenChangedListener{
    	public void onPenChanged(int shapeType,int color, float width);
    }

    /**
     * For the selected pen, the change goes through setCurrentPen, which also rebuilds the views.
     * For any other pen only the preferences change, and the views show the new values at the next
     * initialize.
     */
    @Override
	public void setPen(final int index, final Pen pen) {
		if (index == penIndex) {
			setCurrentPen(index, pen.getPenColor(), pen.getPenWidth());
		} else {
			writeInt(context, "PenColor" + index, pen.getPenColor());
			writeFloat(context, "PenWidth" + index, pen.getPenWidth());
		}
	}


	
	/**
	 * Stores a color and width for one pen by index and rebuilds. The selection stays whatever
	 * PenIndex holds, because loadPenState reads it back from there.
	 */
	public void setSinglePen(final int pen, final int color, final float width) {
		writeInt(context, "PenColor" + pen, color);
		writeFloat(context, "PenWidth" + pen, width);
		initialize();
	}
    
    /**
     * Adds the panel with the parameters from setupWindow unless it is already attached; data is
     * not read.
     */
    @Override
    public void show(final Context context, final Intent data) {
        if (getParent() == null) {
            windowManager.addView(this, windowParams);
        }
    }
    
	/**
	 * Order matters. Pen views must be bound before loadPenState fills them. colorPanel must be
	 * found before refreshColorGrid fills it. initFontPreview needs the loaded width and color.
	 * setupWindow runs last, so its measurement includes the rebuilt grid.
	 */
	private void initialize() {
		initPenViews();
		findColorPanel();
		loadPenState();
		refreshColorGrid();
		initFontPreview();
		setupWindow(context);
	}
	
	/**
	 * updatePenWidth must run before updatePenColor, because it builds strokePath, which
	 * updatePenColor paints. Each of these calls also saves the pen and reports the change.
	 */
	private void initFontPreview() {
		fontPreview = (ImageView) findViewById(R.id.ebenap_penset_font_show_image);
		initWidthSeekBar();
		updatePenWidth(currentWidth);
		updatePenColor(currentColor);
	}
	
	/**
	 * Binds the five layout views in pen order and gives each its index and its name from
	 * PenPanelOld.DEF_PEN_NAME. The color and width read here use the pen name as the key;
	 * loadPenState, which runs later in initialize, replaces them with the indexed values.
	 */
	private void initPenViews() {
		 penViews[0] = (PenImageView) findViewById(R.id.ebenap_penset_penname_pencil);
		 penViews[1] = (PenImageView) findViewById(R.id.ebenap_penset_penname_pen);
		 penViews[2] = (PenImageView) findViewById(R.id.ebenap_penset_penname_oilpen);
		 penViews[3] = (PenImageView) findViewById(R.id.ebenap_penset_penname_brush);
		 penViews[4] = (PenImageView) findViewById(R.id.ebenap_penset_penname_mark);
	        
        for (int i = 0; i < PEN_COUNT; i++) {
            penViews[i].setPenIndex(i);
            penViews[i].setPenName(PenPanelOld.DEF_PEN_NAME[i]);
            penViews[i].setPenColor(readInt(context,
                    penViews[i].getPenName(), getDefaultColor()[i]));
            penViews[i].setPenWidth(readFloat(context,
                    penViews[i].getPenName(), getDefaultWidth()[i]));
            // initialize attaches a fresh listener on every run; setOnClickListener replaces the
            // previous one on the same view.
            penViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PenImageView penView = (PenImageView) v;
                    // Tapping the pen that is already selected changes nothing.
                    if (penIndex == penView.getPenIndex()) {
                        return;
                    }
                    customCounts[penIndex] = 0;
					colorSelection = 0;
                    penIndex = penView.getPenIndex();
                    // The icons switch from the old view to the tapped one before currentPenView
                    // is replaced, because the old reference is needed to turn its icon off.
                    setPenIconState(currentPenView, false);
                    setPenIconState(penView, true);
                    currentPenView = penView;
                    // Grid and slider are rebuilt because each pen has its own palette and width
                    // range. updatePenWidth then redraws the preview with the new outline set,
                    // stores the pen together with PenIndex and reports the change.
                    refreshColorGrid();
                    currentWidth = penView.getPenWidth();
                    initWidthSeekBar();
                    updatePenWidth(penView.getPenWidth());
                }
            });
        }
       
	}
	
	/**
	 * Finds the slider again and sets its maximum to the selected pen's span in widthRanges,
	 * truncated to int.
	 */
	private void initWidthSeekBar() {
		widthSeekBar = (SeekBar) findViewById(R.id.ebenap_penset_seekbar_width);
		
		float range = widthRanges[penIndex][1]-widthRanges[penIndex][0];
		widthSeekBar.setMax( (int) (range));
		// Horizontal padding is changed only for three host package names; other hosts keep the
		// padding from the layout.
		if(
				"com.elnovex.enote.calendar".equals(context.getPackageName()) ){
			widthSeekBar.setPadding(18, 0, 18, 0);
		}else if( 
			"com.elnovex.email".equals(context.getPackageName())){
			widthSeekBar.setPadding(10, 0, 10, 0);
		}else if(
				"com.elnovex.enote.meeting".equals(context.getPackageName())){
			widthSeekBar.setPadding(18, 0, 18, 0);
		}
		widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress counts tenths above the pen's lower bound: with a low of 9, progress 3
				// gives (3 + 9) / 10 = 1.2. The width is set on the selected pen's view and shown
				// in the width text. updatePenWidth then saves it, draws it and reports it.
				float penWidth = (progress+widthRanges[penIndex][0])/10f;
				penViews[penIndex].setPenWidth(penWidth);

				((TextView)findViewById(R.id.ebenap_penset_text_width)).setText(String.valueOf(penWidth));
				Log.i("tjc", "~~~~width"+penWidth);
				updatePenWidth(penWidth);
			}
		});
		// Inverse of the mapping in onProgressChanged: a width of 1.2 with a low of 9 gives
		// progress 12 - 9 = 3. The listener is attached before this call, so a change of progress
		// here can reach onProgressChanged.
		widthSeekBar.setProgress(
				(int) (currentWidth*10-widthRanges[penIndex][0])
				);
	}
	
    /**
     * Sends the live currentPen, so the receiver sees the density-scaled width and whatever pen is
     * selected at that moment.
     */
    private void notifyCallback() {
        if (callback != null) {
            callback.sendPenChanged(context, getCurrentPen());
        }
    }
	/**
	 * Gets the window manager and builds layout parameters sized to the panel's measured size: an
	 * application window, translucent, anchored at the bottom center and using the dialog
	 * animation. FLAG_WATCH_OUTSIDE_TOUCH lets touches outside the window reach onTouchEvent,
	 * which can then hide the panel.
	 */
	private void setupWindow(final Context context) {
        windowManager = (WindowManager) context.getSystemService(
        		Context.WINDOW_SERVICE);
        // Measuring fills getMeasuredWidth and getMeasuredHeight for the parameters below, so the
        // panel contents must already be built when this runs.
        measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        windowParams = new WindowManager.LayoutParams(getMeasuredWidth(),
                getMeasuredHeight(), WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);
        windowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        windowParams.setTitle("PenPanel");
        windowParams.windowAnimations = android.R.style.Animation_Dialog;
        windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
    	// With CENTER_HORIZONTAL gravity x is an offset from the center, so 0 centers the panel.
    	windowParams.x = 0 ;
    	// With BOTTOM gravity y is measured upward from the bottom edge, so 0 rests the panel on
    	// it.
    	windowParams.y = 0 ;
        
	}

	/**
	 * Makes index the selected pen and stores the given color and width for that index, then
	 * rebuilds the panel.
	 */
	public void setCurrentPen(final int index, final int color, final float width) {
		// penIndex must be set before savePen, which stores it as PenIndex; initialize then
		// reloads the selection from there.
		this.penIndex = index;
        savePen(color, width);
        initialize();
	}
	
	/**
	 * Converts the dp cell sizes of all five palettes into pixels. The compound multiply truncates
	 * to int: 42 at density 1.5 gives 63, and at 2.75 gives 115. The loop length comes from
	 * oilPenPalette, so every palette needs at least that many rows.
	 */
	private void scalePalettesToDensity(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		for( int i = 0;i<oilPenPalette.length;i++){
			pencilPalette[i][1] *= density;
			pencilPalette[i][2] *= density;
			oilPenPalette[i][1] *= density;
			oilPenPalette[i][2] *= density;
			penPalette[i][1] *= density;
			penPalette[i][2] *= density;
			brushPalette[i][1] *= density;
			brushPalette[i][2] *= density;
			markPalette[i][1] *= density;
			markPalette[i][2] *= density;
		}
	}
    
	/**
	 * Rebuilds the color grid for the selected pen with six cells per row, using two rows when the
	 * palette has more than six entries. Each cell is an inflated item whose PenImageView carries
	 * the color. The cell matching the selected pen's color is drawn pressed, and tapping a cell
	 * applies its color through updatePenColor.
	 */
	private void refreshColorGrid() {
		customCounts[penIndex] = 0;
		final int[][] colorPalette;
		switch (penIndex) {
		case 0:
			colorPalette = pencilPalette;
			break;
		case 1:
			colorPalette = oilPenPalette;
			break;
		case 2:
			colorPalette = penPalette;
			break;
		case 3:
			colorPalette = brushPalette;
			break;
		case 4:
			colorPalette = markPalette;
			break;
		default:
			colorPalette = null;
			break;
		}

		// Old cells are removed first, so repeated calls from initialize and from pen taps don't
		// stack grids.
		colorPanel.removeAllViews();
		LayoutInflater mInflater = LayoutInflater.from(context);
		colorViews = new View[colorPalette.length];
		int columnNum = 6;
		int rowNum = 1;
		int columnMarginSize = 5;
		// With the twelve colors every palette has, this gives two full rows of six.
		if (colorPalette.length <= 6) {
			rowNum = 1;
		} else {
			rowNum = 2;
		}

		// A margin of 5 dp in pixels, e.g. 10 at density 2.
		columnMarginSize = (int) (density * columnMarginSize);
		for (int i = 0; i < rowNum; i++) {
			for (int j = 0; j < columnNum; j++) {
				// Ends a row early only when the palette has fewer entries than a row holds; with
				// twelve colors it never triggers.
				if (j == colorPalette.length)
					break;
				// Flat index into the palette: row 1, column 2 gives 1 * 6 + 2 = 8.
				int index = i * columnNum + j;
				colorViews[index] = mInflater.inflate(
						R.layout.elnovex_penset_gridview_item, null);
				// The size comes from entry j, so row 1 reuses row 0's sizes; every entry has the
				// same size.
				RelativeLayout.LayoutParams leftLayoutParam = new RelativeLayout.LayoutParams(
						colorPalette[j][1], colorPalette[j][2]);
				if (j == 0) {
					leftLayoutParam.leftMargin = columnMarginSize;
				} else {
					// Left offset adds a margin plus a cell width plus 2 px for each earlier
					// column. At density 2 (margin 10, cell 84), column 2 sits at 10 + 20 + 168 +
					// 4 = 202.
					leftLayoutParam.leftMargin = columnMarginSize + j
							* columnMarginSize + j * colorPalette[j - 1][1]
							+ j * 2;
				}
				// Top offset: at density 2, row 0 sits at one margin (10) and row 1 at 84 + 10 +
				// 10 = 104.
				leftLayoutParam.topMargin = colorPalette[j][2] * i
						+ columnMarginSize + i * columnMarginSize;
				// OR-ing in a full alpha byte makes the backdrop opaque even for the translucent
				// mark colors, while the PenImageView keeps the palette color exactly as given.
				colorViews[index].setBackgroundColor(0xff000000
						| colorPalette[index][0]);
				PenImageView imageView = (PenImageView) colorViews[index]
						.findViewById(R.id.ebenap_penset_color_choose_item);
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(colorPalette[j][1],
						colorPalette[j][2]));
				imageView.setPenColor(colorPalette[index][0]);
				// Exact int match, so a pen color that is not in the palette leaves every cell
				// unpressed.
				if (imageView.getPenColor() == penViews[penIndex]
						.getPenColor()) {
					imageView
							.setBackgroundResource(R.drawable.ebenap_penset_color_press);
				} else {
					imageView
							.setBackgroundResource(R.drawable.ebenap_penset_color_normal);
				}
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resets every cell before pressing the tapped one, so only one cell shows
						// as pressed.
						for (int i = 0; i < colorViews.length; i++) {
							((PenImageView) colorViews[i]
									.findViewById(R.id.ebenap_penset_color_choose_item))
									.setBackgroundResource(R.drawable.ebenap_penset_color_normal);
						}
						PenImageView imView = (PenImageView) v;
						imView.setBackgroundResource(R.drawable.ebenap_penset_color_press);
						int color = imView.getPenColor();
						updatePenColor(color);
					}
				});
				colorPanel.addView(colorViews[index], leftLayoutParam);
			}
		}
	}

	private void findColorPanel() {
		colorPanel = (RelativeLayout) findViewById(R.id.ebenap_penset_regulate_color_panel);
	}
	
	/**
	 * Repaints strokePath as updatePenWidth last built it, so the shape and width stay and only
	 * the fill changes. It then sets the color on the selected pen, stores it through savePen and
	 * reports it.
	 */
	private void updatePenColor(final int penColor) {
		// create bitmap object
		Bitmap bmp = null;
		Canvas canvas = null;
		Paint paint = null;
		bmp = Bitmap.createBitmap(135, 135, Bitmap.Config.ARGB_8888);
		// apply bitmap to graphic to start drawing.
		canvas = new Canvas(bmp);
		paint = new Paint();
		paint.setColor(penColor);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		canvas.drawPath(strokePath, paint);
		fontPreview.setImageResource(android.R.color.white);
		// Encoding to PNG and decoding again gives the ImageView a bitmap of its own, so the
		// drawing bitmap can be recycled below without blanking the preview.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bt = baos.toByteArray();
		Bitmap bmp2 = BitmapFactory.decodeByteArray(bt, 0, bt.length);
		fontPreview.setImageBitmap(bmp2);
		penViews[penIndex].setPenColor(penColor);
		savePen(penViews[penIndex].getPenColor(),
				penViews[penIndex].getPenWidth());
		bmp.recycle();
		// Only one channel is notified: the listener when it is set, otherwise the PenPanel
		// callback.
		if (penChangedListener != null) {
			penChangedListener.onPenChanged(0, penColor,
					penViews[penIndex].getPenWidth());
		} else {
			notifyCallback();
		}
	}

	/**
	 * Writes one int to the panel's preferences file. commit() writes synchronously, and its
	 * boolean result is ignored.
	 */
	private void writeInt(final Context context, final String key, final int value) {
		SharedPreferences sp = context.getSharedPreferences(penPanelName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Rebuilds strokePath from the selected pen's four outline sets at flatWidth, paints it in the
	 * pen's current color on a 135 by 135 bitmap and shows a copy in the preview. It then stores
	 * flatWidth on the selected pen, saves it and reports the change the same way updatePenColor
	 * does.
	 */
	private void updatePenWidth(final float flatWidth) {
		Bitmap bmp = null;
		Canvas canvas = null;
		Paint paint = null;
		bmp = Bitmap.createBitmap(135, 135, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bmp);
		paint = new Paint();
		canvas.setBitmap(bmp);

		// A new Path on each call, so outlines from a previous width or pen don't accumulate.
		strokePath = new Path();
		strokePath.setFillType(Path.FillType.WINDING);

		// Outside 0 to 4 no outline is added, and the preview is left blank.
		switch (penIndex) {
		case 0:
			strokePath.addPath(buildOutline(pencilOutline1Points,
					pencilOutline1Weights, flatWidth));
			strokePath.addPath(buildOutline(pencilOutline2Points,
					pencilOutline2Weights, flatWidth));
			strokePath.addPath(buildOutline(pencilOutline3Points,
					pencilOutline3Weights, flatWidth));
			strokePath.addPath(buildOutline(pencilOutline4Points,
					pencilOutline4Weights, flatWidth));
			break;
		case 1:
			strokePath.addPath(buildOutline(penOutline1Points,
					penOutline1Weights, flatWidth));
			strokePath.addPath(buildOutline(penOutline2Points,
					penOutline2Weights, flatWidth));
			strokePath.addPath(buildOutline(penOutline3Points,
					penOutline3Weights, flatWidth));
			strokePath.addPath(buildOutline(penOutline4Points,
					penOutline4Weights, flatWidth));
			break;
		case 2:
			strokePath.addPath(buildOutline(oilPenOutline1Points,
					oilPenOutline1Weights, flatWidth));
			strokePath.addPath(buildOutline(oilPenOutline2Points,
					oilPenOutline2Weights, flatWidth));
			strokePath.addPath(buildOutline(oilPenOutline3Points,
					oilPenOutline3Weights, flatWidth));
			strokePath.addPath(buildOutline(oilPenOutline4Points,
					oilPenOutline4Weights, flatWidth));
			break;
		case 3:
			strokePath.addPath(buildOutline(brushOutline1Points,
					brushOutline1Weights, flatWidth));
			strokePath.addPath(buildOutline(brushOutline2Points,
					brushOutline2Weights, flatWidth));
			strokePath.addPath(buildOutline(brushOutline3Points,
					brushOutline3Weights, flatWidth));
			strokePath.addPath(buildOutline(brushOutline4Points,
					brushOutline4Weights, flatWidth));
			break;
		case 4:
			strokePath.addPath(buildOutline(markOutline1Points,
					markOutline1Weights, flatWidth));
			strokePath.addPath(buildOutline(markOutline2Points,
					markOutline2Weights, flatWidth));
			strokePath.addPath(buildOutline(markOutline3Points,
					markOutline3Weights, flatWidth));
			strokePath.addPath(buildOutline(markOutline4Points,
					markOutline4Weights, flatWidth));
			break;
		default:
			break;
		}


		// The fill uses the selected pen's current color, so a width change keeps the color.
		paint.setColor(penViews[penIndex].getPenColor());
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		canvas.drawPath(strokePath, paint);
		fontPreview.setImageResource(android.R.color.white);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bt = baos.toByteArray();
		Bitmap bmp2 = BitmapFactory.decodeByteArray(bt, 0, bt.length);
		fontPreview.setImageBitmap(bmp2);
		// The width is stored after drawing; savePen then writes both current values along with
		// PenIndex.
		penViews[penIndex].setPenWidth(flatWidth);
		savePen(penViews[penIndex].getPenColor(),
				penViews[penIndex].getPenWidth());
		bmp.recycle();

		if (penChangedListener != null) {
			penChangedListener.onPenChanged(0,
					penViews[penIndex].getPenColor(), flatWidth);
		} else {
			notifyCallback();
		}
	}

	private void writeFloat(final Context context, final String key, final float value) {
		SharedPreferences favoritePrefs = context.getSharedPreferences(
				penPanelName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = favoritePrefs.edit();
		editor.putFloat(key, value);
		editor.commit();
	}
	
	/**
	 * Asks the StrokesFactory instance for an outline. setWidth changes that instance's state, so
	 * it must be set right before each getOutline call for the outline to use this width.
	 */
	private Path buildOutline( float[] points , float[] weights , float w ){
		StrokesFactory strokeFactory = StrokesFactory.getInstance();
		strokeFactory.setWidth( w );
		Path ret = strokeFactory.getOutline(points, weights, null) ;
		ret.setFillType( Path.FillType.WINDING );
		return ret;
	}

	// Shows the selected or unselected icon of a pen button.
	private void setPenIconState(View view, boolean selected) {
		ImageView imageView = (ImageView) view;
		int id = imageView.getId();
		if (id == R.id.ebenap_penset_penname_pencil) {
			imageView.setImageResource(selected ? R.drawable.ebenap_penset_pencil : R.drawable.ebenap_penset_pencil_off);
		} else if (id == R.id.ebenap_penset_penname_pen) {
			imageView.setImageResource(selected ? R.drawable.ebenap_penset_pen : R.drawable.ebenap_penset_pen_off);
		} else if (id == R.id.ebenap_penset_penname_brush) {
			imageView.setImageResource(selected ? R.drawable.ebenap_penset_brush : R.drawable.ebenap_penset_brush_off);
		} else if (id == R.id.ebenap_penset_penname_mark) {
			imageView.setImageResource(selected ? R.drawable.ebenap_penset_mark : R.drawable.ebenap_penset_mark_off);
		} else if (id == R.id.ebenap_penset_penname_oilpen) {
			imageView.setImageResource(selected ? R.drawable.ebenap_penset_oilpen : R.drawable.ebenap_penset_oilpen_off);
		}
	}

	/**
	 * Stores color and width twice: under the unindexed PenColor and PenWidth keys for the
	 * selected pen, and under the keys indexed by penIndex. It also stores penIndex as PenIndex.
	 * Each write commits separately, so one call makes five synchronous commits.
	 */
	private void savePen(final int color, final float width) {
		writeInt(context, "PenColor", color);
		writeFloat(context, "PenWidth", width);
		writeInt(context, "PenIndex", penIndex);
		writeInt(context, "PenColor" + penIndex, color);
		writeFloat(context, "PenWidth" + penIndex, width);
	}

	/**
	 * Stored color for one pen by index, falling back to the panel's default color.
	 */
	private int loadPenColor(final int index) {
		return readInt(context, "PenColor" + index, getDefaultColor()[index]);
	}

	/**
	 * Reads from the preferences file named after the panel; a key absent there gives
	 * defaultValue.
	 */
	private int readInt(final Context context, final String key, final int defaultValue) {
		return context.getSharedPreferences(penPanelName, Context.MODE_PRIVATE).getInt(key, defaultValue);
	}

	private float readFloat(final Context context, final String key, final float defaultValue) {
		return context.getSharedPreferences(penPanelName, Context.MODE_PRIVATE).getFloat(key, defaultValue);
	}

	/**
	 * Oil pen preview outline, drawn when penIndex is 2. Points hold x,y pairs in the 135-pixel
	 * bitmap's coordinates, and the weights array beside it has one entry per pair, 13 here.
	 * buildOutline passes both to StrokesFactory.getOutline.
	 */
	float[] oilPenOutline1Points = {
    		(float) 64.5, (float) 24.875, (float) 66.0, (float) 24.75, (float) 67.3125, (float) 24.5625, (float) 68.4375,
    		(float) 24.5, (float) 69.9375, (float) 24.0, (float) 71.0625, (float) 24.0, (float) 72.4375, (float) 23.75, (float) 73.4375,
    		(float) 23.875, (float) 74.4375, (float) 24.0, (float) 75.75, (float) 24.375, (float) 77.125, (float) 25.5,(float)  76.4375,
    		(float) 26.8125, (float) 75.25, (float) 28.1875
    };

	float[] oilPenOutline1Weights = {
    		(float) 0.0546875, (float) 0.3359375, (float) 0.59375, (float) 0.68359375, (float) 0.76953125,
    		(float) 0.84375, (float) 0.89453125, (float) 0.921875, (float) 0.9453125, (float) 0.94921875,
    		(float) 0.921875, (float) 0.375, (float) 0.00390625
    };

	float[] oilPenOutline2Points = {
	        (float) 60.25, (float) 42.9375, (float) 59.6875, (float) 44.1875, (float) 61.75, (float) 42.875,
	        (float) 63.625, (float) 42.3125, (float) 65.375, (float) 41.4375, (float) 67.375, (float) 40.9375,
	        (float) 68.875, (float) 40.4375, (float) 70.3125, (float) 40.3125, (float) 71.5625, (float) 40.375,
	        (float) 73.1875, (float) 42.0625, (float) 73.5625, (float) 43.75, (float) 73.6875, (float) 46.25,
	        (float) 73.625, (float) 49.375, (float) 73.625, (float) 53.3125, (float) 73.5625, (float) 58.125,
	        (float) 73.4375, (float) 63.8125, (float) 73.5, (float) 69.9375, (float) 73.5625, (float) 76.4375,
	        (float) 73.75, (float) 83.0625, (float) 74.0, (float) 89.375, (float) 74.1875, (float) 95.25,
	        (float) 74.3125, (float) 100.4375, (float) 74.375, (float) 104.75, (float) 74.375, (float) 108.0,
	        (float) 74.25, (float) 110.3125, (float) 73.875, (float) 111.5625, (float) 72.4375, (float) 111.8125,
	        (float) 71.25, (float) 110.9375, (float) 68.0, (float) 107.3125, (float) 62.875, (float) 102.0,
	        (float) 59.75, (float) 99.1875, (float) 56.4375, (float) 96.0, (float) 53.0625, (float) 92.5625
		};

	float[] oilPenOutline2Weights = {
	        (float) 0.06640625, (float) 0.30859375, (float) 0.578125, (float) 0.64453125, (float) 0.68359375, (float) 0.7109375,
	        (float) 0.73828125, (float) 0.75390625, (float) 0.78125,(float)  0.8125,(float)  0.828125, (float) 0.83203125,(float)  0.83984375,
	        (float) 0.83984375,(float)  0.83984375 ,(float) 0.83203125, (float) 0.8125, (float) 0.79296875, (float) 0.76953125,
	        (float) 0.75390625, (float) 0.734375, (float) 0.71875, (float) 0.703125, (float) 0.6953125, (float) 0.6953125,
	        (float) 0.6953125, (float) 0.69921875, (float) 0.703125, (float) 0.703125, (float) 0.578125, (float) 0.42578125,
	        (float) 0.171875, (float) 0.00390625
	    };

	float[] oilPenOutline3Points = {
        (float) 34.375, (float) 76.25, (float) 36.5,(float)  73.5625, (float) 40.6875,(float)  70.625,(float)  43.25,(float)  69.25,(float)  46.0625,
        (float) 67.6875, (float) 48.875, (float) 66.3125, (float) 51.5, (float) 65.125,(float)  55.5625,(float)  63.875,(float)  56.5, (float) 67.125,
        (float) 53.875, (float) 71.3125, (float) 52.0625,(float)  74.125,(float)  50.0, (float) 77.3125, (float) 48.0,(float)  80.8125,(float)  46.0, (float) 84.3125,
        (float) 44.1875, (float) 87.6875, (float) 42.625,(float)  90.8125, (float) 41.4375, (float) 93.4375,(float)  40.5625,(float)  96.25,(float)  44.875,
        (float) 91.3125
    };

	float[] oilPenOutline3Weights = {
     (float) 0.44921875, (float) 0.5703125, (float) 0.7421875, (float) 0.80078125,(float)  0.83984375, (float) 0.859375,
     (float) 0.875, (float) 0.875, (float) 0.86328125, (float) 0.84375, (float) 0.83203125, (float) 0.83984375, (float) 0.83203125,
     (float) 0.83984375,(float)  0.83984375,(float)  0.83984375, (float) 0.83984375, (float) 0.78125, (float) 0.00390625
 };

	float[] oilPenOutline4Points = {
     (float) 90.75,(float)  56.4375, (float) 91.4375,(float)  57.6875,(float)  90.625,(float)  59.1875, (float) 88.375,(float)  60.6875, (float) 86.8125,
     (float) 61.5, (float) 84.875,(float)  62.625,(float)  83.0,(float)  63.875,(float)  81.0,(float)  65.3125, (float) 78.9375,(float)  66.9375,
     (float) 76.875,(float)  68.6875, (float) 75.125,(float)  70.25, (float) 73.625, (float) 71.75, (float) 72.5, (float) 73.0625, (float) 71.625,
     (float) 74.0625, (float) 73.375,(float)  75.1875,(float)  74.875,(float)  75.625,(float)  76.9375,(float)  76.3125,(float)  79.625,(float)  76.9375,
     (float) 82.875, (float) 77.75, (float) 86.9375,(float)  78.5,(float)  91.5,(float)  79.1875,(float)  96.875,(float)  79.6875,
     (float) 102.5625,(float)  80.0,(float)  108.3125,(float)  79.9375,(float)  114.8125,(float)  79.3125,(float)  120.875,
     (float) 78.6875, (float) 126.8125, (float) 77.5, (float) 132.5,(float)  76.125
 };

	float[] oilPenOutline4Weights = {
     (float) 0.20703125,(float)  0.4765625,(float)  0.69921875,(float)  0.828125,(float)  0.87109375,(float)  0.90234375,(float)  0.921875,
     (float) 0.93359375,(float)  0.9453125,(float)  0.94921875,(float)  0.95703125,(float)  0.9609375,(float)  0.9609375,(float)  0.96484375,(float)  0.984375,
     (float) 0.99609375,(float)  0.99609375,(float)  0.99609375,(float)  0.99609375,(float)  0.99609375,(float)  0.99609375,(float)  0.99609375,(float)  0.99609375,
     (float) 0.98828125,(float)  0.8359375,(float)  0.52734375, (float) 0.21875,(float)  0.00390625
 };

	/**
	 * Pencil preview outlines, drawn when penIndex is 0; the first set has 13 x,y pairs and 13
	 * weights.
	 */
	float[] pencilOutline1Points = {
     (float) 63.0,(float)  21.375,(float)  64.4375,(float)  21.125,(float)  66.6875,(float)  20.75,(float)  68.3125,(float)  21.0,(float)  69.75,
     (float) 20.9375,(float)  71.375, (float) 21.3125,(float)  72.8125,(float)  21.4375,(float)  74.0625,(float)  21.75,(float)  75.125,(float)  22.0, (float) 76.6875,
     (float) 22.75,(float)  77.3125,(float)  24.8125,(float)  76.625, (float) 25.875,(float)  75.0,(float)  27.3125
 };

	float[] pencilOutline1Weights = {
     (float) 0.17578125,(float)  0.42578125,(float)  0.66796875,(float)  0.75,(float)  0.8203125,(float)  0.8515625,(float)  0.8828125,(float)  0.8984375,(float)  0.91015625, (float)0.9140625,(float)  0.8359375,(float)  0.4375, (float)0.00390625
 };

	float[] pencilOutline2Points = {
     (float) 60.0625,(float)  43.9375,(float)  61.6875,(float)  43.5625,(float)  63.0,(float)  43.0625,(float)  64.5625, (float) 42.25,(float)  66.5,
     (float) 41.9375, (float) 68.25,(float)  41.625,(float)  69.875,(float)  41.6875,(float)  71.25, (float) 42.0,(float)  72.25, (float) 42.875, (float)73.0, (float)44.125,
     (float) 73.4375,(float)  45.9375,(float)  73.625,(float)  48.375,(float)  73.625,(float)  51.5625,(float)  73.625,(float)  55.5625,(float)  73.5625,(float)  60.3125,
     (float) 73.4375,(float)  65.6875,(float)  73.375,(float)  71.4375,(float)  73.4375,(float)  77.1875,(float)  73.5625,(float)  82.9375,(float)  73.75,(float)  88.0625,
     (float) 73.875,(float)  92.75,(float)  74.0, (float) 96.5,(float)  74.0, (float) 99.5, (float) 74.0625,(float)  101.5,(float)  73.9375,(float)  102.875,(float)  73.0,
     (float) 104.0, (float) 70.75,(float)  103.375, (float) 66.8125,(float)  101.25,(float)  64.25,(float)  99.8125,(float)  61.4375,(float)  98.0625,(float)  58.375,
     (float) 96.0
 };

	float[] pencilOutline2Weights = {
     (float) 0.125, (float) 0.375, (float) 0.609375, (float) 0.6484375, (float) 0.6640625, (float) 0.67578125, (float) 0.68359375,
     (float) 0.69140625, (float) 0.7109375, (float) 0.7265625, (float) 0.73828125, (float) 0.74609375, (float) 0.75,
     (float) 0.75390625, (float) 0.7578125, (float) 0.7578125, (float) 0.7578125, (float) 0.75390625, (float) 0.74609375,
     (float) 0.74609375, (float) 0.74609375, (float) 0.74609375, (float) 0.7421875, (float) 0.7421875, (float) 0.74609375,
     (float) 0.7421875, (float) 0.6953125, (float) 0.53125, (float) 0.34375, (float) 0.078125, (float) 0.00390625
 };

	float[] pencilOutline3Points = {
     (float) 38.625, (float) 78.625, (float) 38.125, (float) 75.8125, (float) 39.9375, (float) 73.1875, (float) 43.5, (float) 70.1875,
     (float) 48.25, (float) 66.5625, (float) 50.8125, (float) 64.8125, (float) 55.5, (float) 61.625, (float) 58.8125, (float) 60.0,
     (float) 59.6875, (float) 63.5, (float) 57.8125, (float) 68.25, (float) 56.375, (float) 71.0, (float) 54.75, (float) 74.25,
     (float) 53.0625, (float) 77.5, (float) 51.3125, (float) 80.875, (float) 49.5, (float) 84.0625, (float) 47.875, (float) 87.0625,
     (float) 46.3125, (float) 89.8125, (float) 43.875, (float) 94.125, (float) 47.0625, (float) 91.0, (float) 49.375, (float) 88.125,
     (float) 52.0625, (float) 84.875
 };

	float[] pencilOutline3Weights = {
     (float) 0.21484375, (float) 0.43359375, (float) 0.71875, (float) 0.859375, (float) 0.94140625, (float) 0.96484375, (float) 0.9765625,
     (float) 0.96484375, (float) 0.91796875, (float) 0.9296875, (float) 0.94140625, (float) 0.953125, (float) 0.96484375, (float) 0.9765625,
     (float) 0.984375, (float) 0.99609375, (float) 0.99609375, (float) 0.99609375, (float) 0.4765625, (float) 0.1875, (float) 0.00390625
 };

	float[] pencilOutline4Points = {
     (float) 83.6875, (float) 57.5, (float) 87.625, (float) 56.0625, (float) 89.4375, (float) 56.25, (float) 88.625, (float) 58.1875,
     (float) 86.3125, (float) 60.125, (float) 84.625, (float) 61.375, (float) 82.8125, (float) 62.875, (float) 80.9375, (float) 64.5,
     (float) 78.9375, (float) 66.25, (float) 76.8125, (float) 68.0, (float) 74.8125, (float) 69.75, (float) 72.9375, (float) 71.375,
     (float) 71.1875, (float) 72.875, (float) 69.875, (float) 74.0625, (float) 68.625, (float) 75.0625, (float) 67.0625, (float) 76.125,
     (float) 68.1875, (float) 75.625, (float) 70.3125, (float) 75.0625, (float) 71.5, (float) 74.875, (float) 72.9375, (float) 74.8125,
     (float) 74.6875, (float) 74.875, (float) 76.5625, (float) 75.1875, (float) 78.875, (float) 75.875, (float) 81.375, (float) 76.75,
     (float) 84.4375, (float) 77.625, (float) 87.6875, (float) 78.6875, (float) 91.875, (float) 79.625, (float) 96.375, (float) 80.375,
     (float) 101.25, (float) 80.8125, (float) 106.375, (float) 80.6875, (float) 111.5625, (float) 80.25, (float) 117.0625, (float) 78.875,
     (float) 122.25, (float) 77.5, (float) 127.375, (float) 75.8125, (float) 131.875, (float) 73.9375
 };

	float[] pencilOutline4Weights = {
     (float) 0.23828125, (float) 0.484375, (float) 0.68359375, (float) 0.8515625, (float) 0.91796875, (float) 0.9453125, (float) 0.9609375,
     (float) 0.9765625, (float) 0.984375, (float) 0.99609375, (float) 0.99609375, (float) 0.99609375, (float) 0.99609375, (float) 0.99609375,
     (float) 0.99609375, (float) 0.99609375, (float) 0.99609375, (float) 0.99609375, (float) 0.99609375, (float) 0.99609375, (float) 0.99609375,
     (float) 0.99609375, (float) 0.99609375, (float) 0.99609375, (float) 0.99609375, (float) 0.99609375, (float) 0.99609375, (float) 0.99609375,
     (float) 0.99609375, (float) 0.99609375, (float) 0.9609375,
     (float) 0.67578125, (float) 0.36328125, (float) 0.05078125, (float) 0.00390625
 };

	/**
	 * Pen preview outlines, drawn when penIndex is 1.
	 */
	float[] penOutline1Points = {
     (float) 59.0, (float) 25.4375, (float) 59.375,
     (float) 23.3125, (float) 61.5625, (float) 22.25, (float) 63.1875, (float) 22.1875, (float) 65.0, (float) 21.6875,
     (float) 66.9375, (float) 21.75, (float) 68.625, (float) 21.6875, (float) 70.125,
     (float) 21.9375, (float) 71.6875, (float) 22.125, (float) 73.0625, (float) 22.4375, (float) 74.125, (float) 22.8125,
     (float) 75.5, (float) 24.125, (float) 75.4375, (float) 25.5625, (float) 75.3125,
     (float) 26.8125, (float) 74.5625, (float) 27.9375
    
 };

	float[] penOutline1Weights = {
     (float) 0.1015625, (float) 0.359375, (float) 0.63671875, (float) 0.734375, (float) 0.8125, (float) 0.859375, (float) 0.90234375,
     (float) 0.9140625, (float) 0.9296875, (float) 0.9375, (float) 0.94140625, (float) 0.92578125, (float) 0.85546875,
     (float) 0.49609375, (float) 0.00390625
 };

	float[] penOutline2Points = {
     (float) 60.0, (float) 42.625, (float) 59.125, (float) 45.25, (float) 60.125, (float) 45.0625, (float) 61.3125, (float) 44.5,
     (float) 63.0625, (float) 44.125, (float) 64.5625, (float) 43.5625, (float) 66.3125, (float) 43.1875, (float) 67.625,
     (float) 42.8125, (float) 68.9375, (float) 42.8125, (float) 69.9375, (float) 43.0, (float) 71.125, (float) 44.5625,
     (float) 71.25, (float) 46.0625, (float) 71.1875, (float) 48.125, (float) 71.0625,
     (float) 50.875, (float) 70.9375, (float) 54.375, (float) 70.8125, (float) 58.6875, (float) 70.625, (float) 63.9375,
     (float) 70.5625, (float) 69.75, (float) 70.5, (float) 76.0, (float) 70.5625, (float) 82.25, (float) 70.6875, (float) 88.1875,
     (float) 70.8125, (float) 93.6875, (float) 70.8125, (float) 98.5625, (float) 70.8125, (float) 102.5,
     (float) 70.8125, (float) 105.3125, (float) 70.6875, (float) 107.375, (float) 70.375,
     (float) 108.5625, (float) 69.0, (float) 109.375, (float) 67.9375, (float) 109.0625, (float) 64.75,
     (float) 106.9375, (float) 59.9375, (float) 102.875, (float) 57.4375, (float) 100.3125, (float) 54.5625,
     (float) 97.3125, (float) 51.6875, (float) 93.875
 };

	float[] penOutline2Weights = {
     (float) 0.02734375, (float) 0.2578125, (float) 0.484375, (float) 0.5234375, (float) 0.5625, (float) 0.59375,
     (float) 0.62109375, (float) 0.640625, (float) 0.65234375, (float) 0.67578125, (float) 0.71484375, (float) 0.73046875, (float) 0.7421875,
     (float) 0.75, (float) 0.7578125, (float) 0.75390625, (float) 0.73828125, (float) 0.71484375, (float) 0.69140625, (float) 0.66796875,
     (float) 0.6484375, (float) 0.6328125, (float) 0.6171875, (float) 0.609375, (float) 0.6171875, (float) 0.625, (float) 0.6328125, (float) 0.640625,
     (float) 0.64453125, (float) 0.64453125,
     (float) 0.50390625, (float) 0.2734375,
     (float) 0.01171875, (float) 0.00390625
 };

	float[] penOutline3Points = {
     (float) 36.5625, (float) 74.0, (float) 37.3125, (float) 70.9375, (float) 40.0625, (float) 68.6875, (float) 44.25, (float) 65.5625, (float) 46.8125, (float) 64.0,
     (float) 51.6875, (float) 61.875, (float) 55.6875, (float) 61.125, (float) 57.9375, (float) 64.0625, (float) 56.625, (float) 68.4375,
     (float) 55.1875, (float) 71.0625, (float) 53.4375, (float) 74.1875, (float) 51.5, (float) 77.375,
     (float) 49.375, (float) 80.6875, (float) 47.375, (float) 84.0, (float) 45.5, (float) 87.0625, (float) 43.75, (float) 89.8125,
     (float) 41.5625, (float) 93.75, (float) 43.625, (float) 91.0, (float) 45.6875, (float) 88.4375, (float) 48.1875, (float) 85.375,
     (float) 50.9375, (float) 81.8125
 };

	float[] penOutline3Weights = {
     (float) 0.25, (float) 0.54296875, (float) 0.77734375,
     (float) 0.875, (float) 0.89453125, (float) 0.9140625, (float) 0.921875, (float) 0.94140625, (float) 0.94140625, (float) 0.94921875,
     (float) 0.9375, (float) 0.9453125, (float) 0.93359375, (float) 0.94140625, (float) 0.9296875, (float) 0.93359375, (float) 0.9296875,
     (float) 0.6328125, (float) 0.359375, (float) 0.08984375, (float) 0.00390625
 };

	float[] penOutline4Points = {
     (float) 83.0625, (float) 56.3125, (float) 87.9375, (float) 54.5, (float) 89.875, (float) 54.0, (float) 91.0625, (float) 53.625,
     (float) 92.125, (float) 53.5625, (float) 92.75, (float) 54.75, (float) 92.3125, (float) 55.75, (float) 91.5625, (float) 56.875, (float) 90.375,
     (float) 58.25, (float) 88.75, (float) 59.75, (float) 86.8125, (float) 61.4375, (float) 84.5, (float) 63.25,
     (float) 82.1875, (float) 65.0625, (float) 79.875, (float) 67.0, (float) 77.5625, (float) 68.875,
     (float) 75.3125, (float) 70.5625, (float) 73.25, (float) 72.1875, (float) 71.3125, (float) 73.75, (float) 69.75, (float) 75.0,
     (float) 68.625, (float) 76.0, (float) 67.625, (float) 76.6875, (float) 67.75,
     (float) 77.75, (float) 68.9375, (float) 77.875, (float) 70.3125, (float) 78.125,
     (float) 72.25, (float) 78.5625, (float) 74.75, (float) 79.1875, (float) 77.75, (float) 80.0625,
     (float) 81.25, (float) 81.0625, (float) 85.375, (float) 82.125, (float) 90.125, (float) 83.0625,
     (float) 95.5, (float) 83.5625, (float) 101.625, (float) 83.625, (float) 107.875, (float) 83.375, (float) 114.8125,
     (float) 82.3125, (float) 121.3125, (float) 81.0, (float) 127.8125, (float) 79.25, (float) 133.9375, (float) 77.375
 };

	float[] penOutline4Weights = {
     (float) 0.03125, (float) 0.30078125, (float) 0.578125, (float) 0.66796875, (float) 0.75, (float) 0.8203125, (float) 0.83984375, (float) 0.8515625,
     (float) 0.86328125, (float) 0.875, (float) 0.87890625, (float) 0.88671875, (float) 0.8984375, (float) 0.90625, (float) 0.91015625, (float) 0.91796875,
     (float) 0.92578125, (float) 0.92578125, (float) 0.9296875, (float) 0.9296875, (float) 0.9296875, (float) 0.94921875, (float) 0.9609375, (float) 0.97265625,
     (float) 0.98828125, (float) 0.99609375, (float) 0.99609375, (float) 0.99609375, (float) 0.99609375, (float) 0.99609375, (float) 0.97265625, (float) 0.93359375,
     (float) 0.87109375, (float) 0.70703125, (float) 0.41015625, (float) 0.11328125, (float) 0.00390625
 };

    /**
     * Brush preview outlines, drawn when penIndex is 3; the first set has 8 x,y pairs and 8
     * weights.
     */
    float[] brushOutline1Points = {
     (float) 62.0, (float) 23.875, (float) 66.3125, (float) 21.8125, (float) 67.5625, (float) 22.0625, (float) 68.6875, (float) 22.5,
     (float) 70.0, (float) 23.0625, (float) 71.0625, (float) 23.5625, (float) 72.625, (float) 24.4375, (float) 71.4375, (float) 26.1875
 };

	float[] brushOutline1Weights = {
     (float) 0.9140625, (float) 0.94140625, (float) 0.9609375, (float) 0.96875, (float) 0.96875, (float) 0.96484375, (float) 0.953125, (float) 0.046875
 };

	float[] brushOutline2Points = {
     (float) 57.4375, (float) 45.8125, (float) 61.375,
     (float) 44.8125, (float) 63.375, (float) 44.4375, (float) 65.1875, (float) 43.9375, (float) 67.125, (float) 43.75,
     (float) 68.4375, (float) 43.6875, (float) 69.625, (float) 44.1875, (float) 71.0, (float) 46.375,
     (float) 71.1875, (float) 48.375, (float) 71.1875, (float) 51.0, (float) 71.0625, (float) 54.125,
     (float) 70.875, (float) 58.0, (float) 70.625, (float) 62.4375, (float) 70.375, (float) 67.4375,
     (float) 70.125, (float) 72.9375, (float) 70.0, (float) 78.6875, (float) 69.9375, (float) 84.5,
     (float) 69.9375, (float) 89.875, (float) 69.875, (float) 94.9375, (float) 69.875, (float) 99.25,
     (float) 69.75, (float) 103.0625, (float) 69.75, (float) 105.8125, (float) 69.6875, (float) 107.9375,
     (float) 69.4375, (float) 109.1875, (float) 67.8125, (float) 109.625, (float) 63.875,
     (float) 107.0, (float) 59.3125, (float) 103.625,
     (float) 56.6875, (float) 101.625, (float) 53.8125, (float) 99.3125, (float) 51.125,
     (float) 96.5625, (float) 48.125, (float) 93.625
 };

	float[] brushOutline2Weights = {
     (float) 0.60546875, (float) 0.6484375, (float) 0.671875, (float) 0.6953125, (float) 0.7109375, (float) 0.72265625, (float) 0.734375,
     (float) 0.75390625, (float) 0.7578125, (float) 0.7578125, (float) 0.7578125, (float) 0.75390625, (float) 0.75, (float) 0.7265625,
     (float) 0.6953125, (float) 0.65625, (float) 0.62109375, (float) 0.5859375, (float) 0.55078125, (float) 0.515625, (float) 0.48828125,
     (float) 0.47265625, (float) 0.46484375, (float) 0.46484375, (float) 0.46875, (float) 0.5078125, (float) 0.45703125, (float) 0.34375,
     (float) 0.109375, (float) 0.00390625, (float) 0.00390625
 };

	float[] brushOutline3Points = {
     (float) 31.6875, (float) 75.375, (float) 34.0625, (float) 71.1875, (float) 38.0, (float) 67.75, (float) 42.9375, (float) 64.4375,
     (float) 47.625, (float) 62.375, (float) 51.1875, (float) 62.1875, (float) 52.4375, (float) 66.0625, (float) 51.0625, (float) 71.0,
     (float) 49.8125, (float) 74.125, (float) 48.4375, (float) 77.5625, (float) 47.0, (float) 81.1875,
     (float) 45.5, (float) 84.9375, (float) 44.0625, (float) 88.625, (float) 42.8125, (float) 92.125, (float) 41.75, (float) 95.3125,
     (float) 41.0625, (float) 97.9375, (float) 40.4375, (float) 100.875, (float) 43.875, (float) 96.625, (float) 48.125, (float) 91.1875,
     (float) 51.0625, (float) 87.6875, (float) 54.5, (float) 84.1875
 };

	float[] brushOutline3Weights = {
     (float) 0.453125, (float) 0.5703125, (float) 0.72265625, (float) 0.78515625, (float) 0.8046875, (float) 0.8046875, (float) 0.8125, (float) 0.8203125,
     (float) 0.82421875, (float) 0.828125, (float) 0.828125, (float) 0.828125, (float) 0.83203125, (float) 0.83203125, (float) 0.83203125, (float) 0.828125,
     (float) 0.82421875, (float) 0.64453125, (float) 0.20703125, (float) 0.00390625, (float) 0.00390625
 };

	float[] brushOutline4Points = {
     (float) 82.6875, (float) 61.8125, (float) 88.75, (float) 57.6875, (float) 91.0, (float) 56.5, (float) 92.875, (float) 55.1875,
     (float) 94.4375, (float) 54.3125, (float) 92.8125, (float) 56.1875, (float) 91.625, (float) 57.375, (float) 90.0625, (float) 58.9375,
     (float) 88.125, (float) 60.6875, (float) 86.0, (float) 62.8125, (float) 83.8125, (float) 64.8125,
     (float) 81.5, (float) 67.0, (float) 79.1875, (float) 69.3125, (float) 76.875, (float) 71.5,
     (float) 74.75, (float) 73.5625, (float) 72.875, (float) 75.375, (float) 71.1875, (float) 76.9375, (float) 70.0, (float) 78.125,
     (float) 69.0, (float) 79.0625, (float) 70.3125, (float) 79.4375, (float) 71.5, (float) 79.4375, (float) 73.1875, (float) 79.6875, (float) 75.375, (float) 80.125,
     (float) 78.0, (float) 80.875, (float) 81.125, (float) 81.6875, (float) 84.875, (float) 82.6875,
     (float) 89.1875, (float) 83.6875, (float) 93.9375, (float) 84.75, (float) 99.375, (float) 85.625, (float) 105.0625, (float) 86.375,
     (float) 110.8125, (float) 87.0625, (float) 116.75, (float) 87.0, (float) 122.6875, (float) 86.9375, (float) 128.6875, (float) 86.375, (float) 134.25, (float) 85.5
 };

	float[] brushOutline4Weights = {
     (float) 0.2421875, (float) 0.44140625, (float) 0.5703125, (float) 0.65234375,
     (float) 0.7578125, (float) 0.8515625, (float) 0.8671875, (float) 0.8828125, (float) 0.890625,
     (float) 0.8984375, (float) 0.91015625, (float) 0.91796875, (float) 0.92578125,
     (float) 0.9296875, (float) 0.9375, (float) 0.94140625, (float) 0.94140625, (float) 0.94140625, (float) 0.94140625,
     (float) 0.94140625, (float) 0.9453125, (float) 0.953125, (float) 0.95703125,
     (float) 0.9609375, (float) 0.96484375, (float) 0.9609375, (float) 0.9609375,
     (float) 0.953125, (float) 0.93359375, (float) 0.89453125, (float) 0.828125,
     (float) 0.53125, (float) 0.234375, (float) 0.00390625, (float) 0.00390625
 };

	/**
	 * Marker preview outlines, drawn when penIndex is 4; the first set has 8 x,y pairs and 8
	 * weights.
	 */
	float[] markOutline1Points = {
     (float) 63.375, (float) 19.0625, (float) 68.6875, (float) 19.5,
     (float) 70.0, (float) 20.0625, (float) 71.125, (float) 20.9375, (float) 72.1875, (float) 21.8125,
     (float) 73.25, (float) 22.8125, (float) 74.5625, (float) 24.375, (float) 75.125, (float) 25.8125
 };

	float[] markOutline1Weights = {
     (float) 0.58984375, (float) 0.6328125, (float) 0.66796875, (float) 0.6875, (float) 0.6953125,
     (float) 0.68359375, (float) 0.5625, (float) 0.0625
 };

	float[] markOutline2Points = {
     (float) 51.3125, (float) 46.1875, (float) 57.4375, (float) 43.9375,
     (float) 59.6875, (float) 43.8125, (float) 61.8125, (float) 43.6875, (float) 64.0, (float) 43.9375,
     (float) 65.8125, (float) 44.5, (float) 67.5, (float) 45.5, (float) 68.625, (float) 46.8125, (float) 69.375,
     (float) 48.6875, (float) 69.875, (float) 51.1875, (float) 70.125, (float) 54.1875,
     (float) 70.25, (float) 57.875, (float) 70.1875, (float) 62.0625, (float) 70.0, (float) 66.75,
     (float) 69.75, (float) 71.9375, (float) 69.5, (float) 77.3125, (float) 69.375,
     (float) 82.8125, (float) 69.25, (float) 88.1875, (float) 69.1875, (float) 93.3125, (float) 69.0, (float) 97.9375,
     (float) 68.8125, (float) 101.9375, (float) 68.6875, (float) 105.1875, (float) 68.5625, (float) 107.8125, (float) 68.3125,
     (float) 109.875, (float) 68.0625, (float) 111.125,
     (float) 66.375
     , (float) 111.5, (float) 63.375,
     (float) 108.1875
     , (float) 59.5625, (float) 104.5, (float) 55.125,
     (float) 100.5
 };

	float[] markOutline2Weights = {
     (float) 0.64453125, (float) 0.703125, (float) 0.73046875, (float) 0.75390625,
     (float) 0.76171875, (float) 0.7578125, (float) 0.75, (float) 0.7421875,
     (float) 0.7265625, (float) 0.71484375, (float) 0.71484375, (float) 0.71484375,
     (float) 0.71484375, (float) 0.7109375, (float) 0.70703125, (float) 0.69921875, (float) 0.6953125,
     (float) 0.69140625,
     (float) 0.6875
     , (float) 0.6875
     , (float) 0.68359375, (float) 0.68359375, (float) 0.68359375, (float) 0.6796875,
     (float) 0.67578125, (float) 0.64453125, (float) 0.61328125,
     (float) 0.48046875, (float) 0.00390625
 };

	float[] markOutline3Points = {
     (float) 30.8125, (float) 76.75, (float) 37.5625, (float) 71.1875, (float) 42.0625, (float) 68.875,
     (float) 45.6875, (float) 67.5625, (float) 47.1875, (float) 70.3125, (float) 45.3125, (float) 74.1875, (float) 44.125, (float) 76.8125,
     (float) 43.0625
     , (float) 79.8125, (float) 42.0, (float) 82.8125, (float) 41.0625, (float) 86.0,
     (float) 40.1875, (float) 88.9375, (float) 39.4375, (float) 91.6875, (float) 38.375, (float) 96.0, (float) 37.6875, (float) 98.6875
 };

	float[] markOutline3Weights = {
     (float) 0.67578125, (float) 0.70703125, (float) 0.73828125,
     (float) 0.7421875, (float) 0.75, (float) 0.76171875, (float) 0.76171875, (float) 0.765625,
     (float) 0.765625, (float) 0.765625, (float) 0.76953125, (float) 0.76953125,
     (float) 0.75390625,
     (float) 0.5859375
 };

	float[] markOutline4Points = {
     (float) 87.5625, (float) 60.375, (float) 90.1875, (float) 59.1875,
     (float) 92.375, (float) 58.1875, (float) 93.6875, (float) 57.6875, (float) 94.6875,
     (float) 58.875
     , (float) 92.875, (float) 60.5,
     (float) 91.5625
     , (float) 61.5625
     , (float) 89.6875
     , (float) 63.0, (float) 87.75, (float) 64.5625, (float) 85.5, (float) 66.3125, (float) 83.3125, (float) 68.1875,
     (float) 81.0, (float) 70.0625, (float) 78.75, (float) 71.9375, (float) 76.4375, (float) 73.75, (float) 74.375, (float) 75.375, (float) 72.5, (float) 76.6875,
     (float) 71.0, (float) 77.75, (float) 70.0, (float) 78.5625, (float) 71.875, (float) 78.75, (float) 73.4375, (float) 78.75,
     (float) 75.25, (float) 78.9375, (float) 77.4375, (float) 79.4375, (float) 80.1875, (float) 80.375,
     (float) 83.25, (float) 81.5625, (float) 87.0, (float) 83.0, (float) 91.375, (float) 84.625, (float) 96.8125, (float) 86.125,
     (float) 102.375, (float) 87.4375, (float) 108.875, (float) 88.25, (float) 115.375, (float) 88.75, (float) 121.9375, (float) 88.6875, (float) 128.6875, (float) 87.9375
 };

	float[] markOutline4Weights = {
     (float) 0.00390625, (float) 0.00390625, (float) 0.17578125, (float) 0.4140625,
     (float) 0.5, (float) 0.57421875, (float) 0.6171875, (float) 0.6484375, (float) 0.671875,
     (float) 0.6875, (float) 0.69921875, (float) 0.70703125, (float) 0.71484375,
     (float) 0.71875, (float) 0.72265625, (float) 0.7265625, (float) 0.7265625, (float) 0.73046875, (float) 0.7421875,
     (float) 0.75390625, (float) 0.765625, (float) 0.7734375, (float) 0.78125, (float) 0.78515625, (float) 0.78125,
     (float) 0.76953125, (float) 0.74609375, (float) 0.6875, (float) 0.55859375,
     (float) 0.28515625, (float) 0.0078125, (float) 0.00390625
 };
}
