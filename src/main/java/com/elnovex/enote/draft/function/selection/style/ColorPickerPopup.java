/*
 * Shows a floating color chooser next to an anchor view and reports the picked color through
 * ColorChangedListener. The constructor reads the popup size and screen height into static fields
 * and then builds the content. show() uses those fields to place the window below the anchor, or
 * above it when it would run past the bottom. The content pairs a grid of eight preset swatches
 * with a custom-drawn hue ring, a preview circle that acts as the OK button, and a black-to-white
 * shade bar. Both ways of picking store the choice in the shared mColor, call the listener if one
 * is set, and dismiss the dialog.
 */
package com.elnovex.enote.draft.function.selection.style;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnovex.enote.draft.R;

public class ColorPickerPopup extends Dialog {
	private float        density;
	private View         mAnchor;
	private ColorPickerView mView;
	/**
	 * These sizes are static, so every constructor call overwrites them for all popups; the values
	 * here apply only until the first popup is built.
	 */
	private static int WIDTH = 420;
	private static int HEIGHT = 310;
	private static int SCREEN_HEIGHT = 1080;
	private ColorChangedListener mColorChangeListener;

	public interface ColorChangedListener {
		public void colorChanged(int color);
	}

	public ColorPickerPopup(Context context, View anchor, int originalColor) {
		super(context, R.style.color_picker_dialog);
		this.density = context.getResources().getDisplayMetrics().density;
		WIDTH = context.getResources()
				.getDimensionPixelSize(R.dimen.color_selector_popup_width);
		// HEIGHT has to be read before the content view is built, because ColorPickerRight sizes
		// itself from it.
		HEIGHT = context.getResources()
				.getDimensionPixelSize(R.dimen.color_selector_popup_height);
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The display's height is the bottom limit when show() decides whether the popup flips
		// above the anchor.
		SCREEN_HEIGHT = dm.heightPixels;
		mAnchor = anchor;
		mView = new ColorPickerView(context, originalColor);
		this.setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawableResource(R.drawable.back_btn_src);
		setContentView(mView);
	}

	@Override
	public void show() {
		int[] loc = new int[2];
		mAnchor.getLocationOnScreen(loc);
		// Centers the popup horizontally on the anchor: with the anchor at x 100, 60 px wide, and
		// WIDTH 420, menuX = 100 - (420 - 60) / 2 = -80.
		int menuX = loc[0] - (WIDTH - mAnchor.getWidth()) / 2;
		// The top goes 2 px below the anchor; if the bottom would pass SCREEN_HEIGHT, the popup is
		// moved to end 2 px above the anchor instead.
		int menuY = loc[1] + mAnchor.getHeight() + 2;
		if (menuY + HEIGHT > SCREEN_HEIGHT) {
			menuY = loc[1] - HEIGHT - 2;
		}
		Window window = getWindow();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (lp == null) {
			lp = new WindowManager.LayoutParams();
		}
		lp.x = menuX;
		lp.y = menuY;
		// With TOP|LEFT gravity, x and y are offsets from the top-left, matching the screen
		// coordinates from getLocationOnScreen.
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.width = WIDTH;
		lp.height = HEIGHT;
		window.setAttributes(lp);
		this.setCanceledOnTouchOutside(true);
		super.show();
	}

	public void setOnColorChangedListener(ColorChangedListener listener) {
		mColorChangeListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isShowing() && event.getAction() == MotionEvent.ACTION_DOWN
				&& isTouchOutside(event)) {
			cancel();
			return true;
		}
		return false;
	}

	private boolean isTouchOutside(MotionEvent event) {
		if (event == null) {
			return false;
		}
		// The event's coordinates are compared against the content view's size, so negatives or
		// values past its width or height count as outside.
		if (event.getX() < 0 || event.getY() < 0
				|| event.getX() > mView.getWidth()
				|| event.getY() > mView.getHeight()) {
			return true;
		}
		return false;
	}

	private class ColorPickerView extends LinearLayout {
		/**
		 * Current selection: the left grid frames the swatch equal to it, the right view starts
		 * its preview from it, and both update it before notifying.
		 */
		private int mColor;

		public ColorPickerView(Context c, int color) {
			super(c);
			this.mContext = c;
			// Set before the halves are added, because ColorPickerRight reads mColor in its
			// constructor.
			this.mColor = color;
			this.setBackgroundResource(R.drawable.color_selector_popup_bg);
			this.setGravity(Gravity.CENTER_VERTICAL);
			addView(new ColorPickerLeft(c));
			addView(new ColorPickerRight(c));
		}

		private class ColorPickerLeft extends FrameLayout {
			private final int[] COLORS;
			private int mColorButtonWidth;
			private int mColorButtonHeight;
			private int mColorButtonPadding;
			private GridView mGridView;

			public ColorPickerLeft(Context context) {
				super(context);
				// The grid lays these eight colors out in two columns, giving four rows.
				COLORS = new int[] { 0xFF000000, 0xFF002060, 0xFF3F3F3F,
						0xFF294E6F, 0xFF7F7F7F, 0xFF0070C0, 0xFFC00000,
						0xFF8C4810, };
				mColorButtonWidth = mContext
						.getResources()
						.getDimensionPixelSize(
								R.dimen.color_selector_popup_color_bt_width);
				mColorButtonHeight = mContext
						.getResources()
						.getDimensionPixelSize(
								R.dimen.color_selector_popup_color_bt_height);
				mColorButtonPadding = mContext
						.getResources()
						.getDimensionPixelSize(
								R.dimen.color_selector_popup_color_bt_padding);
				mGridView = createGridView();
				addView(mGridView);

				setPadding((int) (17 * density), (int) (12 * density), 0,
						(int) (18 * density));
			}

			private GridView createGridView() {
				GridView pickerView = new GridView(mContext);
				pickerView.setNumColumns(2);
				pickerView.setAdapter(new LeftColorAdapter());
				pickerView.setHorizontalSpacing((int) (15 * density));
				pickerView.setVerticalSpacing((int) (14 * density));

				// The grid is as tall as the whole popup and as wide as the dimension resource.
				LayoutParams params = new LayoutParams(mContext
						.getResources().getDimensionPixelSize(R.dimen.color_selector_popup_color_area_width), HEIGHT);
				pickerView.setLayoutParams(params);

				return pickerView;
			}

			/**
			 * Supplies one rounded swatch per entry of COLORS and also acts as the touch listener
			 * that dims a swatch while it is pressed.
			 */
			private class LeftColorAdapter extends BaseAdapter implements
					OnTouchListener {

				@Override
				public int getCount() {
					return COLORS.length;
				}

				@Override
				public Object getItem(int position) {
					return COLORS[position];
				}

				@Override
				public long getItemId(int position) {
					// The color value itself serves as the item id.
					return COLORS[position];
				}

				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {

					// A recycled view is reused only if it is a FrameLayout, and its first child
					// is taken to be the swatch ImageView created on first use.
					View itemView = convertView;
					if (itemView == null
							|| !(itemView instanceof FrameLayout)) {
						itemView = new FrameLayout(mContext);
						itemView.setLayoutParams(new AbsListView.LayoutParams(
								mColorButtonWidth, mColorButtonHeight, 0));
					}

					FrameLayout item = (FrameLayout) itemView;

					ImageView btnView = null;
					if (item.getChildCount() == 0) {
						btnView = new ImageView(mContext);
						item.addView(btnView);

						btnView.setPadding((int) (1 * density),
								(int) (1 * density), (int) (1 * density),
								(int) (1 * density));

					} else {
						btnView = (ImageView) item.getChildAt(0);
					}

					// Eight radii, one x/y pair per corner, round every corner of the swatch by 8
					// dp.
					float[] outerR = new float[] { 8 * density, 8 * density, 8
							* density, 8 * density, 8 * density, 8 * density,
							8 * density, 8 * density };
					RoundRectShape rr = new RoundRectShape(outerR, null, null);

					ShapeDrawable shapeDrawable = new ShapeDrawable(rr);

					// The drawable's size is the button size minus the padding on both sides, so
					// it fits inside the frame padding applied below.
					shapeDrawable.setIntrinsicWidth(mColorButtonWidth
							- mColorButtonPadding * 2);
					shapeDrawable.setIntrinsicHeight(mColorButtonHeight
							- mColorButtonPadding * 2);

					shapeDrawable.getPaint().setColor(COLORS[position]);

					btnView.setImageDrawable(shapeDrawable);
					btnView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Dismisses first, then records the color and passes the same value to
							// the listener, if any.
							dismiss();
							mColor = COLORS[position];
							if (mColorChangeListener == null) {
								return;
							}
							mColorChangeListener.colorChanged(COLORS[position]);
						}
					});

					// onTouch returns false, so this click listener still receives the tap.
					btnView.setOnTouchListener(this);
					btnView.setBackgroundResource(R.drawable.color_picker_color_bt_bg);
					LayoutParams params = new LayoutParams(-1, -1);
					btnView.setLayoutParams(params);

					// the currently selected color gets a white rounded frame
					if (mColor == COLORS[position]) {
						float[] innerR = new float[] { 10 * density, 10
								* density, 10 * density, 10 * density, 10
								* density, 10 * density, 10 * density, 10
								* density };
						RoundRectShape rr1 = new RoundRectShape(innerR, null,
								null);
						ShapeDrawable bg = new ShapeDrawable(rr1);
						bg.getPaint().setColor(0xFFFFFFFF);
						// Both branches pad by mColorButtonPadding, so the white shape shows only
						// as a border of that width around the selected swatch.
						item.setBackground(bg);
						itemView.setPadding(mColorButtonPadding,
								mColorButtonPadding, mColorButtonPadding,
								mColorButtonPadding);
					} else {
						// Item views are recycled, so an unselected swatch must clear a frame left
						// over from an earlier position.
						item.setBackgroundColor(Color.TRANSPARENT);
						itemView.setPadding(mColorButtonPadding,
								mColorButtonPadding, mColorButtonPadding,
								mColorButtonPadding);
					}

					return item;
				}

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float x = event.getX();
					float y = event.getY();

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						// Dims to 0.6 alpha while the pointer stays strictly inside the swatch;
						// leaving it, or any up or cancel event, restores full opacity.
						if ((x > 0 && x < v.getWidth())
								&& (y > 0 && y < v.getHeight())) {
							v.setAlpha(0.6f);
						} else {
							v.setAlpha(1.0f);
						}
						break;
					default:
						v.setAlpha(1.0f);
						break;
					}
					return false;
				}

			}
		}

		/**
		 * Square view that draws, around one origin, a hue ring, a preview circle labelled with
		 * the OK string, and a shade bar below with the hex value. Touches on the ring or bar
		 * change the preview, and releasing on the preview commits it.
		 */
		private class ColorPickerRight extends View {
			private Paint ringPaint;
			private Paint centerPaint;
			/**
			 * Seven stops from red back to red keep the ring continuous where the sweep starts and
			 * ends, and split the turn into six equal segments for interpCircleColor.
			 */
			private final int[] CIRCLE_COLORS = { 0xFFFF0000, 0xFFFF00FF,
					0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
			/**
			 * Black, middle, white; the middle stop follows the preview color only while
			 * downInCircle is set.
			 */
			private final int[] rectColors;
			private Paint rectPaint;
			private Paint labelPaint;
			private Paint rectBoundPaint;
			private int sideLength;
			/**
			 * highlightCenter means a press began on the preview and is still on it;
			 * highlightCenterLittle means it has slid off and is drawn as a half-alpha ring.
			 */
			private boolean highlightCenter;
			private boolean highlightCenterLittle;
			private float ringRadius;
			private float centerRadius;
			private RectF roundRectF;
			private RectF rect;
			private boolean downInCircle;
			private boolean downInRect;

			public ColorPickerRight(Context context) {
				// The view is 20 dp shorter than the popup; with HEIGHT 310 and density 1 that is
				// 290 px.
				this(context,
						(int) (ColorPickerPopup.HEIGHT - 20 * density));
			}

			public ColorPickerRight(Context c, int size) {
				super(c);
				this.sideLength = size;
				this.setMinimumWidth(sideLength);
				this.setMinimumHeight(sideLength);

				// With sideLength 290: width 203, ringRadius = 101 - 25 = 76 by integer division,
				// centerRadius 38, ring stroke 50, so the ring covers radii 51 to 101.
				int width = (int) (sideLength * 0.7f);
				ringRadius = width / 2 - width / 8;
				centerRadius = ringRadius / 2;
				roundRectF = new RectF(-ringRadius, -ringRadius, ringRadius,
						ringRadius);
				ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				ringPaint.setShader(new SweepGradient(0, 0, CIRCLE_COLORS, null));
				ringPaint.setStyle(Paint.Style.STROKE);
				ringPaint.setStrokeWidth(width / 4);
				centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				centerPaint.setColor(mColor);
				centerPaint.setStrokeWidth(4);

				// The bar spans the full width around x 0 just below the ring: with width 203 it
				// runs from x -101 to 101 and y 111.15 to 151.75 in the translated coordinates.
				rect = new RectF();
				rect.left = -width / 2;
				rect.top = width / 2 + width * 0.05f;
				rect.right = width / 2;
				rect.bottom = rect.top + width * 0.2f;
				rectBoundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				rectBoundPaint.setColor(Color.parseColor("#72A1D1"));
				rectBoundPaint.setStrokeWidth(4);
				rectBoundPaint.setStyle(Paint.Style.STROKE);
				rectColors = new int[] { 0xFF000000, centerPaint.getColor(),
						0xFFFFFFFF };
				rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				labelPaint.setColor(0xFFFFFFFF);
				labelPaint.setTextSize(20 * density);
				labelPaint.setShadowLayer(1, 1, 1, 0xFF000000);

				// Starts true so the first draw copies the initial preview color into the bar's
				// middle stop.
				downInCircle = true;
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// A plain size carries no mode bits, which reads as UNSPECIFIED, so the default
				// measuring returns the minimum size set in the constructor and the view is
				// sideLength square.
				super.onMeasure(sideLength, sideLength);
			}

			@Override
			protected void onDraw(Canvas canvas) {
				// Moves the origin to the horizontal center, 10% of the side above the vertical
				// center; onTouchEvent applies the same shift so both use one coordinate system.
				canvas.translate(sideLength / 2, sideLength / 2 - 0.10f
						* sideLength);

				canvas.drawCircle(0, 0, centerRadius, centerPaint);

				// The halo reuses the preview's paint in stroke style, so style and color are
				// restored afterwards, and setColor also restores the alpha changed for the halo.
				if (mColorChangeListener != null
						&& (highlightCenter || highlightCenterLittle)) {
					int c = centerPaint.getColor();
					centerPaint.setStyle(Paint.Style.STROKE);
					if (highlightCenter) {
						centerPaint.setAlpha(255);
					} else if (highlightCenterLittle) {
						centerPaint.setAlpha(128);
					}
					canvas.drawCircle(0, 0, centerRadius
							+ centerPaint.getStrokeWidth(), centerPaint);

					centerPaint.setStyle(Paint.Style.FILL);
					centerPaint.setColor(c);
				}

				canvas.drawOval(roundRectF, ringPaint);

				// While a drag that began on the bar runs, the middle stop stays fixed, so moving
				// along the bar does not shift the gradient it samples from.
				if (downInCircle) {
					rectColors[1] = centerPaint.getColor();
				}
				canvas.drawRect(rect, rectBoundPaint);
				Shader s = new LinearGradient(rect.left, 0, rect.right, 0,
						rectColors, null, Shader.TileMode.MIRROR);
				rectPaint.setShader(s);
				canvas.drawRect(rect, rectPaint);

				// Masking drops the alpha byte, so the label shows six hex digits of RGB.
				String colorStr = String.format("#%06X",
						0xFFFFFF & centerPaint.getColor());
				float strWidth = labelPaint.measureText(colorStr);
				canvas.drawText(colorStr, rect.centerX() - strWidth / 2,
						rect.centerY() + labelPaint.getTextSize() / 2 - 2,
						labelPaint);

				String okStr = getContext().getResources().getString(
						R.string.label_ok);
				canvas.drawText(okStr, 0 - labelPaint.measureText(okStr) / 2,
						0 + labelPaint.getTextSize() / 2 - 2, labelPaint);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Converts the touch to the origin used by onDraw.
				float x = event.getX() - this.sideLength / 2;
				float y = event.getY() - this.sideLength / 2 + 0.10f
						* sideLength;
				// The ring test uses the stroke's inner and outer edges, ringRadius plus and minus
				// half the stroke width.
				boolean isOuter = inColorCircle(x, y, ringRadius
						+ ringPaint.getStrokeWidth() / 2, ringRadius
						- ringPaint.getStrokeWidth() / 2);
				boolean inCircle = inCenter(x, y, centerRadius);
				boolean inRect = inRect(x, y);
				switch (event.getAction()) {
				// No break: a down event also runs the move handling, so a press changes the
				// preview at once. Where the press began decides which control later moves can
				// drive.
				case MotionEvent.ACTION_DOWN:
					downInCircle = isOuter;
					downInRect = inRect;
					highlightCenter = inCircle;
				case MotionEvent.ACTION_MOVE:
					if (downInCircle && isOuter) {
						// On y-down coordinates atan2 grows clockwise, as the sweep gradient is
						// drawn, so the angle picks the hue under the finger; negative angles are
						// shifted into 0..1.
						float angle = (float) Math.atan2(y, x);
						float unit = (float) (angle / (2 * Math.PI));
						if (unit < 0) {
							unit += 1;
						}
						centerPaint.setColor(interpCircleColor(CIRCLE_COLORS,
								unit));
					} else if (downInRect && inRect) {
						centerPaint.setColor(interpRectColor(rectColors, x));
					}
					// Once a press began on the preview, leaving it switches to the faint halo and
					// returning restores the full one; a press that began elsewhere sets neither.
					if ((highlightCenter && inCircle)
							|| (highlightCenterLittle && inCircle)) {
						highlightCenter = true;
						highlightCenterLittle = false;
					} else if (highlightCenter || highlightCenterLittle) {
						highlightCenter = false;
						highlightCenterLittle = true;
					} else {
						highlightCenter = false;
						highlightCenterLittle = false;
					}
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					// Only a release on the preview after a press that began there commits the
					// color; every release then resets the press state.
					if (highlightCenter && inCircle) {
						mColor = centerPaint.getColor();
						if (mColorChangeListener != null) {
							mColorChangeListener
									.colorChanged(centerPaint.getColor());
						}
						ColorPickerPopup.this.dismiss();
					}
					highlightCenterLittle = false;
					highlightCenter = false;
					downInCircle = false;
					downInRect = false;
					invalidate();
					break;
				default:
					invalidate();
					break;
				}
				return true;
			}

			private boolean inColorCircle(float x, float y, float outerRadius,
					float innerRadius) {
				// Comparing areas pi r squared gives the same result as comparing squared distance
				// with squared radii.
				double outerCircle = outerRadius * Math.PI * outerRadius;
				double innerCircle = innerRadius * Math.PI * innerRadius;
				double distance = (x * x + y * y) * Math.PI;
				return distance < outerCircle && distance > innerCircle;
			}

			private boolean inCenter(float x, float y, float radius) {
				double centerCircle = Math.PI * radius * radius;
				double distance = Math.PI * (x * x + y * y);
				return distance < centerCircle;
			}

			private boolean inRect(float x, float y) {
				return rect.contains(x, y);
			}

			private int interpCircleColor(int colors[], float unit) {
				if (unit <= 0) {
					return colors[0];
				}
				if (unit >= 1) {
					return colors[colors.length - 1];
				}

				// Worked: unit 0.25 gives p 1.5, so segment 1 is blended halfway from magenta
				// 0xFFFF00FF to blue 0xFF0000FF, giving red 128.
				float p = unit * (colors.length - 1);
				int i = (int) p;
				p -= i;
				int c0 = colors[i];
				int c1 = colors[i + 1];
				int a = ave(Color.alpha(c0), Color.alpha(c1), p);
				int r = ave(Color.red(c0), Color.red(c1), p);
				int g = ave(Color.green(c0), Color.green(c1), p);
				int b = ave(Color.blue(c0), Color.blue(c1), p);
				return Color.argb(a, r, g, b);
			}

			private int interpRectColor(int colors[], float x) {
				int a, r, g, b, c0, c1;
				float p;
				if (x < 0) {
					c0 = colors[0];
					c1 = colors[1];
					// The left half blends black to the middle stop and the right half middle to
					// white; with right 101, x -50.5 gives p 0.5, and because the bar is symmetric
					// p stays in 0..1 inside it.
					p = (x + rect.right) / rect.right;
				} else {
					c0 = colors[1];
					c1 = colors[2];
					p = (x) / rect.right;
				}
				a = ave(Color.alpha(c0), Color.alpha(c1), p);
				r = ave(Color.red(c0), Color.red(c1), p);
				g = ave(Color.green(c0), Color.green(c1), p);
				b = ave(Color.blue(c0), Color.blue(c1), p);
				return Color.argb(a, r, g, b);
			}

			private int ave(int s, int d, float p) {
				// Linear blend from s toward d, rounded: ave(255, 0, 0.5) = 255 + round(-127.5) =
				// 128.
				return s + java.lang.Math.round(p * (d - s));
			}
		}
	}
}
