/*
 * Defines paired families of Android text spans, one for text and one for strokes, that carry
 * rich-formatting attributes such as typeface, bold, italic, underline, size, colors, alignment,
 * indent and inline images. Abstract bases hold the painting logic and the equality rule, which
 * compares the type id first and then the stored value. Concrete classes only fix an integer type
 * id and clone themselves. Each span turns itself into a String array with getData, and createSpan
 * rebuilds a span from a type id plus that array. For a saved span to reload, the SPANTYPE
 * constants, the getTypeId values and the order in which getData writes its strings must all agree
 * with what createSpan reads.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import com.elnovex.util.TypefaceUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Has no instance members; it only groups the nested span types, the type id constants and the
 * static factory methods.
 */
public class SpanCollection {

    /**
     * Log tag used by createSpan when it meets an unknown type id.
     */
    private final static String TAG = "SpanCollection";
    
    /**
     * Stores one color for EStrokeColorSpan. Unlike the other bases it extends no Android span, so
     * it has no draw or measure hooks and its value only travels through getData.
     */
    private static abstract class AbsStrokeColorSpan implements ISpan {
        private int strokeColor;

        public AbsStrokeColorSpan(int strokeColor) {
            this.strokeColor = strokeColor;
        }

        public int getStrokeColor() {
            return this.strokeColor;
        }
    }

    
    /**
     * Inline image span whose drawable is supplied by ImageProvider. The name, width and height
     * are the only state written out by getData, so they are all that a clone or reload keeps.
     */
    public static abstract class AbsImageSpan extends DynamicDrawableSpan implements ISpan {
        private String name;
        /**
         * The 40 by 40 defaults remain only when the no-argument constructor is used, for example
         * when createSpan receives an empty data array.
         */
        private int width = 40;
        private int height = 40;
        /**
         * The editable is kept only for callers. copySpan rebuilds spans from getData alone, so a
         * clone starts with no editable attached.
         */
        private Editable editable;
        public AbsImageSpan() {
            // Uses the superclass default vertical alignment, which is bottom, and leaves name
            // null.
            super();
        }
        public AbsImageSpan(String name, int width, int height) {
            // Spans built with a name sit on the text baseline instead of the bottom of the line.
            super(DynamicDrawableSpan.ALIGN_BASELINE);
            this.name = name;
            this.width = width;
            this.height = height;
        }
        
        public void setEditable(Editable ed) {
            this.editable = ed;
        }

        public Editable getEditable() {
            return editable;
        }
        
        /**
         * New sizes appear in getData, so later clones and saves carry them.
         */
        public void setWidthHeight(int w, int h) {
            this.width = w;
            this.height = h;
        }
        
        public String getName() {
            return this.name;
        }
        
        public int getWidth() {
            return this.width;
        }
        
        public int getHeight() {
            return this.height;
        }

        @Override
        public String[] getData() {
            // Writes name, width, height in that order because createSpan reads data[0], data[1]
            // and data[2] in that order. Reordering these entries breaks reloading.
            return new String[] { this.name, String.valueOf(this.width), String.valueOf(this.height) };
        }

        @Override
        public boolean equals(ISpan other) {
            // Resolves to Object.equals because DynamicDrawableSpan does not override it. Two
            // image spans are therefore equal only when they are the same instance, even if name
            // and size match.
            return super.equals(other);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // Pure delegation: the superclass obtains the drawable through getDrawable and places
            // it according to the vertical alignment chosen in the constructor.
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }

        @Override
        public Drawable getDrawable() {
            // Passes the span itself so the provider can read its name and size; whatever the
            // provider returns is what gets drawn.
            return ImageProvider.getInstance().loadImage(this);
        }
    }

    /**
     * First-line paragraph indent, built on LeadingMarginSpan.Standard with indentPixels as the
     * first-line margin and 0 for the rest. The enable flag can turn the first-line indent off
     * while the stored margin is kept.
     */
    public static abstract class AbsParaIndentSpan extends LeadingMarginSpan.Standard implements ISpan {
        private boolean enable = true;
        
        public AbsParaIndentSpan(int indentPixels) {
            // Rest-of-paragraph margin is fixed at 0, so only the first line is ever indented.
            super(indentPixels, 0);
        }
        
        public AbsParaIndentSpan(int indentPixels, boolean enable) {
            this(indentPixels);
            this.enable = enable;
        }
        
        public boolean isIndentFirstLine() {
            // Reads the superclass value directly, so this reports the stored indent even when the
            // span is disabled.
            return 0 != super.getLeadingMargin(true);
        }
        
        public void setEnable(boolean b) {
            this.enable = b;
        }
        
        public boolean isEnable() {
            return this.enable;
        }
        
        @Override
        public int getLeadingMargin(boolean first) {
            // Example: with an indent of 48, the first line gets 48 when enabled and 0 when
            // disabled; other lines always get 0.
            if (first) {
                return this.enable ? super.getLeadingMargin(true) : 0;
            }
            return super.getLeadingMargin(false);
        }

        @Override
        public String[] getData() {
            // Goes through the enable-aware getter, so a disabled span writes "0", and its clone
            // or reload is an enabled span with no indent.
            return new String[] { String.valueOf(getLeadingMargin(true)) };
        }

        @Override
        public boolean equals(ISpan other) {
            // Checks the type id before casting, so text and stroke variants never compare equal.
            // The cast relies on each id belonging to exactly one subclass of this base.
            if (getTypeId() != other.getTypeId()) {
                return false;
            }
            AbsParaIndentSpan that = (AbsParaIndentSpan) other;
            // Compares effective first-line margins, so a disabled span with 48 equals an enabled
            // span with 0.
            return that.getLeadingMargin(true) == this.getLeadingMargin(true);
        }
    }

    /**
     * Keeps a Layout.Alignment in the superclass but exposes and serializes it as a small index: 0
     * normal, 1 center, 2 right.
     */
    public static abstract class AbsParaAlignSpan extends AlignmentSpan.Standard implements ISpan {

        public AbsParaAlignSpan(int alignment) {
            // The index must be converted before the superclass call, because the superclass
            // stores only the Alignment.
            super(toAlignment(alignment));
        }

        public int getAlignmentIndex() {
            return toIndex(super.getAlignment());
        }

        @Override
        public String[] getData() {
            // Example: built with 2, the span holds ALIGN_RIGHT and writes "2". Built with 9, it
            // falls back to ALIGN_NORMAL and writes "0", so out-of-range indexes are normalized on
            // the first round trip.
            return new String[] { String.valueOf(toIndex(super.getAlignment())) };
        }

        @Override
        public boolean equals(ISpan other) {
            if (this.getTypeId() != other.getTypeId()) {
                return false;
            }
            AbsParaAlignSpan that = (AbsParaAlignSpan) other;
            return that.getAlignment() == this.getAlignment();
        }

        private static Layout.Alignment toAlignment(int align) {
            // Any value other than 1 or 2, including negatives, becomes ALIGN_NORMAL.
            switch (align) {
                case 1: {
                    return Layout.Alignment.ALIGN_CENTER;
                }
                case 2: {
                    return Layout.Alignment.ALIGN_RIGHT;
                }
                case 0:
                default: {
                    return Layout.Alignment.ALIGN_NORMAL;
                }
            }
        }

        private static int toIndex(Layout.Alignment align) {
            // Any Alignment other than center or right maps to 0, so this is the exact inverse of
            // toAlignment only for its three outputs.
            switch (align) {
                case ALIGN_CENTER: {
                    return 1;
                }
                case ALIGN_RIGHT: {
                    return 2;
                }
                case ALIGN_NORMAL:
                default: {
                    return 0;
                }
            }
        }
    }

    /**
     * Background highlight color, compared and serialized as the raw ARGB int.
     */
    public static abstract class AbsBackgroundColorSpan extends BackgroundColorSpan implements ISpan {

        public AbsBackgroundColorSpan(int color) {
            super(color);
        }

        @Override
        public String[] getData() {
            // Written as a signed decimal: 0xFFFF0000 gives "-65536", which Integer.valueOf in
            // createSpan parses back to the same bits.
            return new String[] { String.valueOf(super.getBackgroundColor()) };
        }

        @Override
        public boolean equals(ISpan other) {
            if (this.getTypeId() != other.getTypeId()) {
                return false;
            }
            AbsBackgroundColorSpan that = (AbsBackgroundColorSpan) other;
            return that.getBackgroundColor() == this.getBackgroundColor();
        }
    }

    /**
     * Text color, compared and serialized as the raw ARGB int, in the same way as the background
     * base.
     */
    public static abstract class AbsForegroundColorSpan extends ForegroundColorSpan implements ISpan {
        public AbsForegroundColorSpan(int color) {
            super(color);
        }

        @Override
        public String[] getData() {
            return new String[] { String.valueOf(super.getForegroundColor()) };
        }

        @Override
        public boolean equals(ISpan other) {
            if (this.getTypeId() != other.getTypeId()) {
                return false;
            }
            AbsForegroundColorSpan that = (AbsForegroundColorSpan) other;
            return that.getForegroundColor() == this.getForegroundColor();
        }
    }

    /**
     * Treats the stored size as density-independent units: both paint hooks multiply it by the
     * system display density instead of using it as pixels.
     */
    public static abstract class AbsAbsoluteSizeSpan extends AbsoluteSizeSpan implements ISpan {

        public AbsAbsoluteSizeSpan(int size) {
            super(size);
        }

        @Override
        public String[] getData() {
            return new String[] { String.valueOf(super.getSize()) };
        }

        @Override
        public boolean equals(ISpan other) {
            if (this.getTypeId() != other.getTypeId()) {
                return false;
            }
            AbsAbsoluteSizeSpan that = (AbsAbsoluteSizeSpan) other;
            return that.getSize() == this.getSize();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Example: size 16 on a display with density 2.0 gives 32 px. The metrics come from
            // Resources.getSystem(), not from a specific context.
            ds.setTextSize(getSize() * Resources.getSystem().getDisplayMetrics().density);
        }

        @Override
        public void updateMeasureState(TextPaint ds) {
            // Measurement must use the same scaling as drawing, or line layout would be computed
            // for a different text size than the one painted.
            ds.setTextSize(getSize() * Resources.getSystem().getDisplayMetrics().density);
        }
    }

    /**
     * The flag sets underlining on or off. A false span actively clears underline on its range,
     * including underline set by spans applied before it.
     */
    public static abstract class AbsUnderlineSpan extends UnderlineSpan implements ISpan {

        private boolean underline;

        public AbsUnderlineSpan(boolean underline) {
            this.underline = underline;
        }

        @Override
        public String[] getData() {
            // Writes "true" or "false", which createSpan reads back with Boolean.valueOf.
            return new String[] { String.valueOf(underline) };
        }

        public boolean isUnderline() {
            return underline;
        }

        @Override
        public boolean equals(ISpan other) {
            if (this.getTypeId() != other.getTypeId()) {
                return false;
            }
            AbsUnderlineSpan that = (AbsUnderlineSpan) other;
            return that.isUnderline() == this.isUnderline();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(underline);
        }
    }

    /**
     * Metric-affecting, so the typeface change applies to both measuring and drawing. The flag can
     * either add or remove italic.
     */
    public static abstract class AbsItalicSpan extends MetricAffectingSpan implements ISpan {
        /**
         * Same bit as Typeface.ITALIC, and the same value AbsStyleSpan uses for its italic bit.
         */
        private static int ITALIC_FLAG = 0x0002;
        private boolean italic;
        
        public AbsItalicSpan(boolean italic) {
            this.italic = italic;
        }
        
        public boolean isItalic() {
            return this.italic;
        }
        
        @Override
        public String[] getData() {
            final String[] data = new String[] {
                    String.valueOf(this.isItalic())
            };
            return data;
        }
        
        @Override
        public boolean equals(ISpan other) {
            if (this.getTypeId() != other.getTypeId()) {
                return false;
            }
            AbsItalicSpan that = (AbsItalicSpan) other;
            return that.isItalic() == this.isItalic();
        }
        
        @Override
        public void updateDrawState(TextPaint ds) {
            applyItalic(ds, italic);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyItalic(paint, italic);
        }

        private static void applyItalic(Paint paint, boolean italic) {
            // Starts from the paint's current typeface so other style bits survive, and toggles
            // only the italic bit. Example: a bold typeface (1) with italic true becomes style 3.
            Typeface tf = paint.getTypeface();
            int style = 0;

            if (tf != null) {
                style = tf.getStyle();
            }

            if (italic) {
                style |= ITALIC_FLAG;
            } else {
                style &= ~ITALIC_FLAG;
            }

            Typeface nf;
            if (tf == null) {
                // With no typeface set on the paint, the default family is used with the computed
                // style.
                nf = Typeface.defaultFromStyle(style);
            } else {
                nf = Typeface.create(tf, style);
            }

            // Slants the text only when italic was requested but the returned typeface lacks it.
            // Example: style 2 requested and nf style 0 gives 2 & ~0 & 2 = 2, so skew is applied.
            // Clearing italic leaves any existing skew on the paint as it is.
            if ((style & ~nf.getStyle() & ITALIC_FLAG) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(nf);
        }
    }

    /**
     * Mirror of the italic base for the bold bit. It falls back to fake bold when the font cannot
     * supply a bold face.
     */
    public static abstract class AbsBoldSpan extends MetricAffectingSpan implements ISpan {
        /**
         * Same bit as Typeface.BOLD and as BOLD_FLAG in AbsStyleSpan.
         */
        private static int BOLD_FLAG = 0x0001;
        private boolean bold;

        public AbsBoldSpan(boolean bold) {
            this.bold = bold;
        }

        public boolean isBold() {
            return this.bold;
        }

        @Override
        public String[] getData() {
            final String[] data = new String[] {
                    String.valueOf(this.isBold())
            };
            return data;
        }

        @Override
        public boolean equals(ISpan other) {
            if (this.getTypeId() != other.getTypeId()) {
                return false;
            }
            AbsBoldSpan that = (AbsBoldSpan) other;
            return (that.isBold() == this.isBold());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyBold(ds, bold);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyBold(paint, bold);
        }

        private static void applyBold(Paint paint, boolean bold) {
            Typeface tf = paint.getTypeface();
            int style = 0;

            if (tf != null) {
                style = tf.getStyle();
            }

            if (bold) {
                style |= BOLD_FLAG;
            } else {
                style &= ~BOLD_FLAG;
            }

            Typeface nf;
            if (tf == null) {
                nf = Typeface.defaultFromStyle(style);
            } else {
                nf = Typeface.create(tf, style);
            }

            // Example: an italic face (2) with bold true requests 3. If the font only offers style
            // 2, then 3 & ~2 & 1 = 1, so fake bold is switched on.
            if ((style & ~nf.getStyle() & BOLD_FLAG) != 0) {
                paint.setFakeBoldText(true);
            }

            paint.setTypeface(nf);
        }
    }
    
    /**
     * Packs bold (1), italic (2) and underline (4) into one int. Bold and italic go to the
     * typeface, and underline goes to the paint flag.
     */
    @Deprecated
    public static abstract class AbsStyleSpan extends StyleSpan implements ISpan {
        private static final int BOLD_FLAG = 0x0001;
        private static final int ITALIC_FLAG = 0x0002;
        private static final int UNDERLINE_FLAG = 0x0004;

        public AbsStyleSpan(boolean bold, boolean italic, boolean underline) {
            // Example: bold and underline without italic give 1 | 4 = 5.
            this(combineStyleFlags(bold, italic, underline));
        }

        public AbsStyleSpan(int style) {
            super(style);
        }

        @Override
        public int getStyle() {
            return super.getStyle();
        }

        @Override
        public String[] getData() {
            // Serializes the packed int, for example "5", which createSpan passes back to the int
            // constructor.
            return new String[] { String.valueOf(super.getStyle()) };
        }

        @Override
        public boolean equals(ISpan other) {
            if (this.getTypeId() != other.getTypeId()) {
                return false;
            }
            AbsStyleSpan that = (AbsStyleSpan) other;
            return (that.getStyle() == this.getStyle());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyStyle(ds, super.getStyle());
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyStyle(paint, super.getStyle());
        }

        private static void applyStyle(Paint paint, int style) {
            // ORs the requested bits into the current typeface style, so this span can add bold or
            // italic but never removes them.
            Typeface tf = paint.getTypeface();
            int oldStyle = 0;

            if (tf != null) {
                oldStyle = tf.getStyle();
            }

            // only the bold and italic bits are typeface styles
            int want = (oldStyle | style) & (BOLD_FLAG | ITALIC_FLAG);

            Typeface nf;

            if (tf == null) {
                nf = Typeface.defaultFromStyle(want);
            } else {
                nf = Typeface.create(tf, want);
            }
            // Bits requested but not delivered by the new typeface; each is faked on its own, bold
            // by fake-bold and italic by skew.
            int fake = want & ~nf.getStyle();

            if ((fake & BOLD_FLAG) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & ITALIC_FLAG) != 0) {
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(nf);
            // Underline is written every time, so a style without bit 4 clears underline left by
            // earlier spans.
            if ((style & UNDERLINE_FLAG) != 0) {
                paint.setUnderlineText(true);
            } else {
                paint.setUnderlineText(false);
            }
        }

        private static int combineStyleFlags(boolean bold, boolean italic, boolean underline) {
            int style = 0x0000;
            style |= (bold ? BOLD_FLAG : 0);
            style |= (italic ? ITALIC_FLAG : 0);
            style |= (underline ? UNDERLINE_FLAG : 0);
            return style;
        }
    }

    /**
     * Treats the family string as a font file path loaded through TypefaceUtils, not as a system
     * family name.
     */
    public static abstract class AbsTypefaceSpan extends TypefaceSpan implements ISpan {

        public AbsTypefaceSpan(String family) {
            super(family);
        }

        @Override
        public String[] getData() {
            return new String[] { super.getFamily() };
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyTypeface(ds, super.getFamily());
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypeface(paint, super.getFamily());
        }

        @Override
        public boolean equals(ISpan other) {
            if (this.getTypeId() != other.getTypeId()) {
                return false;
            }
            AbsTypefaceSpan that = (AbsTypefaceSpan) other;
            // Families must match exactly as strings; the type id check above keeps text and
            // stroke variants apart.
            if (!that.getFamily().equals(super.getFamily())) {
                return false;
            }
            return true;
        }

        private static void applyTypeface(Paint paint, String family) {
            // Remembers the old style so bold or italic from an earlier span can still be faked on
            // the new font.
            Typeface tf = paint.getTypeface();
            int oldStyle = 0;

            if (tf != null) {
    			oldStyle = tf.getStyle();
    		}
            // Leaves the paint unchanged unless TypefaceUtils already holds this font or a file
            // exists at that path.
            if (!TypefaceUtils.hasCreatedTypeFont(family) && !new File(family).exists()) {
            	return;
            }
            Typeface nf = TypefaceUtils.createFromFile(family);
            if (nf == null) {
            	// The exception is created only to print a stack trace; nothing is thrown, and the
            	// paint keeps its previous typeface.
            	new FileNotFoundException(family).printStackTrace();
            	return;
            }
            // Bits the old typeface had that the loaded font lacks; 1 is bold and 2 is italic.
            // Example: old style 1 with a regular font gives fake 1, so fake bold is used. The
            // style is never requested from the new font.
            int fake = ~nf.getStyle() & oldStyle;
            
			if ((fake & 1) != 0) {
				paint.setFakeBoldText(true);
			}

			if ((fake & 2) != 0) {
				paint.setTextSkewX(-0.25f);
			}

			paint.setTypeface(nf);
        }
    }

    // ETextTypefaceSpan
    public static class ETextTypefaceSpan extends AbsTypefaceSpan implements ISpan.ITextSpan {
        public ETextTypefaceSpan(String family) {
            super(family);
        }

        /**
         * Text span ids are in the 100s and stroke ids in the 200s, with matching last digits for
         * the same attribute. This value must equal SPANTYPE_TEXT_TYPEFACE so createSpan can
         * rebuild the span.
         */
        public int getTypeId() {
            return 101;
        }

        public ISpan cloneSpan() {
            // Rebuilds a fresh span from getData through createSpan. If rebuilding fails, copySpan
            // returns this same instance rather than a copy.
            return copySpan(this);
        }
    }

    // EStrokeTypefaceSpan
    public static class EStrokeTypefaceSpan extends AbsTypefaceSpan implements ISpan.IStrokeSpan {
        public EStrokeTypefaceSpan(String family) {
            super(family);
        }

        public int getTypeId() {
            // Stroke counterpart of 101. The base equals rejects a text typeface span with the
            // same family because the ids differ.
            return 201;
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }
    }

    // ETextStyleSpan
    @Deprecated
    public static class ETextStyleSpan extends AbsStyleSpan implements ISpan.ITextSpan {

        public ETextStyleSpan(int style) {
            super(style);
        }

        public int getTypeId() {
            // Packed style span id. No class in this set uses 103.
            return 102;
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }
    }

    // EStrokeStyleSpan
    @Deprecated
    public static class EStrokeStyleSpan extends AbsStyleSpan implements ISpan.IStrokeSpan {

        public EStrokeStyleSpan(int style) {
            super(style);
        }

        public int getTypeId() {
            // Stroke counterpart of 102; like the text variant it reads and writes the packed
            // bold, italic and underline int.
            return 202;
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }
    }

    // ETextAbsoluteSizeSpan
    public static class ETextAbsoluteSizeSpan extends AbsAbsoluteSizeSpan implements ISpan.ITextSpan {

        /**
         * Stores the value unscaled; the base multiplies it by display density only when painting.
         */
        public ETextAbsoluteSizeSpan(int dips) {
            super(dips);
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }

        public int getTypeId() {
            // Must match SPANTYPE_TEXT_ABSOLUTESIZE, or clones and reloads would produce the wrong
            // class or null.
            return 104;
        }
    }

    
    // EStrokeAbsoluteSizeSpan
    public static class EStrokeAbsoluteSizeSpan extends AbsAbsoluteSizeSpan implements ISpan.IStrokeSpan {

        public EStrokeAbsoluteSizeSpan(int dips) {
            super(dips);
        }

        @Override
        public int getSize() {
            // Returns the superclass value unchanged.
            return super.getSize();
        }

        @Override
        public ISpan cloneSpan() {
            return copySpan(this);
        }

        public int getTypeId() {
            return 204;
        }
    }

    // ETextForegroundColorSpan
    public static class ETextForegroundColorSpan extends AbsForegroundColorSpan implements ISpan.ITextSpan {
        public ETextForegroundColorSpan(int color) {
            super(color);
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }

        public int getTypeId() {
            // Text color id. Its stroke twin 205 holds the same kind of value but never compares
            // equal to it.
            return 105;
        }
    }

    // EStrokeForegroundColorSpan
    public static class EStrokeForegroundColorSpan extends AbsForegroundColorSpan implements ISpan.IStrokeSpan {
        public EStrokeForegroundColorSpan(int color) {
            super(color);
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }

        public int getTypeId() {
            return 205;
        }
    }

    // ETextBackgroundColorSpan
    public static class ETextBackgroundColorSpan extends AbsBackgroundColorSpan implements ISpan.ITextSpan {
        public ETextBackgroundColorSpan(int color) {
            super(color);
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }

        public int getTypeId() {
            // Text background id, matched by SPANTYPE_TEXT_BACKGROUND in createSpan.
            return 106;
        }
    }

    // EStrokeBackgroundColorSpan
    public static class EStrokeBackgroundColorSpan extends AbsBackgroundColorSpan implements ISpan.IStrokeSpan {
        public EStrokeBackgroundColorSpan(int color) {
            super(color);
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }

        public int getTypeId() {
            // Stroke background id, matched by SPANTYPE_STROKE_BACKGROUND in createSpan.
            return 206;
        }
    }

    // ETextParaAlignSpan
    public static class ETextParaAlignSpan extends AbsParaAlignSpan implements ISpan.ITextSpan {
        public ETextParaAlignSpan(int alignmentIndex) {
            // Expects 0, 1 or 2; any other index is normalized to 0 by the base.
            super(alignmentIndex);
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }

        public int getTypeId() {
            return 107;
        }
    }

    // EStrokeParaAlignSpan
    public static class EStrokeParaAlignSpan extends AbsParaAlignSpan implements ISpan.IStrokeSpan {
        public EStrokeParaAlignSpan(int alignmentIndex) {
            super(alignmentIndex);
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }

        public int getTypeId() {
            return 207;
        }
    }

    // ETextParaIndentSpan
    public static class ETextParaIndentSpan extends AbsParaIndentSpan implements ISpan.ITextSpan {
        public ETextParaIndentSpan(int indentPixels) {
            // The pixel value applies to the first line only, and the span starts enabled.
            super(indentPixels);
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }

        public int getTypeId() {
            return 108;
        }
    }

    // EStrokeParaIndentSpan
    public static class EStrokeParaIndentSpan extends AbsParaIndentSpan implements ISpan.IStrokeSpan {
        public EStrokeParaIndentSpan(int indentPixels) {
            super(indentPixels);
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }

        public int getTypeId() {
            return 208;
        }
    }

    //ETextImageSpan
    public static class ETextImageSpan extends AbsImageSpan implements ISpan.ITextSpan {
        public ETextImageSpan() {
            // Used by createSpan when the data array is empty: name null, size 40 by 40, bottom
            // alignment.
            super();
        }
        
        public ETextImageSpan(String name, int width, int height) {
            super(name, width, height);
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }

        public int getTypeId() {
            // Text image id; getData of this type yields three strings, which createSpan reads
            // back positionally.
            return 109;
        }
    }
    
    //EStrokeImageSpan
    public static class EStrokeImageSpan extends AbsImageSpan implements ISpan.IStrokeSpan {
        public EStrokeImageSpan() {
            super();
        }
        
        /**
         * Stroke variant with baseline alignment, rebuilt from the same three strings as the text
         * variant.
         */
        public EStrokeImageSpan(String name, int width, int height) {
            super(name, width, height);
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }

        public int getTypeId() {
            return 209;
        }
    }

    // EStrokeColorSpan
    public static class EStrokeColorSpan extends AbsStrokeColorSpan implements ISpan.IStrokeSpan {
        public EStrokeColorSpan(int color) {
            super(color);
        }

        @Override
        public String[] getData() {
            // Writes the color as a signed decimal int, as the other color spans do.
            return new String[] { String.valueOf(getStrokeColor()) };
        }

        @Override
        public boolean equals(ISpan other) {
            if (this.getTypeId() != other.getTypeId()) {
                return false;
            }
            // The cast relies on 210 belonging only to this class, which the id check guarantees
            // here.
            EStrokeColorSpan that = (EStrokeColorSpan) other;
            return that.getStrokeColor() == this.getStrokeColor();
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }

        public int getTypeId() {
            // The only stroke id with no text counterpart; there is no 110.
            return 210;
        }
    }
    
    // ETextBoldSpan
    public static class ETextBoldSpan extends AbsBoldSpan implements ISpan.ITextSpan {

        public ETextBoldSpan(boolean bold) {
            super(bold);
        }

        public int getTypeId() {
            // Text bold id; clones carry only the bold flag through getData.
            return 111;
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }
    }

    // EStrokeBoldSpan
    public static class EStrokeBoldSpan extends AbsBoldSpan implements ISpan.IStrokeSpan {

        public EStrokeBoldSpan(boolean bold) {
            super(bold);
        }

        public int getTypeId() {
            // Stroke bold id; the base paint logic is shared with the text variant.
            return 211;
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }
    }
    
    // ETextItalicSpan
    public static class ETextItalicSpan extends AbsItalicSpan implements ISpan.ITextSpan {

        public ETextItalicSpan(boolean italic) {
            super(italic);
        }

        public int getTypeId() {
            // Text italic id; clones carry only the italic flag.
            return 112;
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }
    }

    // EStrokeItalicSpan
    public static class EStrokeItalicSpan extends AbsItalicSpan implements ISpan.IStrokeSpan {

        public EStrokeItalicSpan(boolean italic) {
            super(italic);
        }

        public int getTypeId() {
            // Stroke italic id, rebuilt from "true" or "false" in createSpan.
            return 212;
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }
    }
    
    // ETextUnderlineSpan
    public static class ETextUnderlineSpan extends AbsUnderlineSpan implements ISpan.ITextSpan {

        public ETextUnderlineSpan(boolean underline) {
            super(underline);
        }

        public int getTypeId() {
            // Text underline id; a false value clears underline on its range.
            return 113;
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }
    }

    // EStrokeUnderlineSpan
    public static class EStrokeUnderlineSpan extends AbsUnderlineSpan implements ISpan.IStrokeSpan {

        public EStrokeUnderlineSpan(boolean underline) {
            super(underline);
        }

        public int getTypeId() {
            // Stroke underline id, rebuilt from "true" or "false" in createSpan.
            return 213;
        }

        public ISpan cloneSpan() {
            return copySpan(this);
        }
    }
    
    
    /**
     * Each constant must equal the getTypeId value of the class that createSpan builds for it.
     * 103, 110 and 203 have no class here.
     */
    public static final int SPANTYPE_TEXT_TYPEFACE = 101;
    public static final int SPANTYPE_TEXT_STYLESPAN = 102;
    public static final int SPANTYPE_TEXT_ABSOLUTESIZE = 104;
    public static final int SPANTYPE_TEXT_FOREGROUND = 105;
    public static final int SPANTYPE_TEXT_BACKGROUND = 106;
    public static final int SPANTYPE_TEXT_PARAALIGN = 107;
    public static final int SPANTYPE_TEXT_PARAINDENT = 108;
    public static final int SPANTYPE_TEXT_IMAGESPAN = 109;
    public static final int SPANTYPE_TEXT_BOLD = 111;
    public static final int SPANTYPE_TEXT_ITALIC = 112;
    public static final int SPANTYPE_TEXT_UNDERLINE = 113;
    public static final int SPANTYPE_STROKE_TYPEFACE = 201;
    public static final int SPANTYPE_STROKE_STYLESPAN = 202;
    public static final int SPANTYPE_STROKE_ABSOLUTESIZE = 204;
    public static final int SPANTYPE_STROKE_FOREGROUND = 205;
    public static final int SPANTYPE_STROKE_BACKGROUND = 206;
    public static final int SPANTYPE_STROKE_PARAALIGN = 207;
    public static final int SPANTYPE_STROKE_PARAINDENT = 208;
    public static final int SPANTYPE_STROKE_IMAGESPAN = 209;
    public static final int SPANTYPE_STROKE_STROKECOLOR = 210;
    public static final int SPANTYPE_STROKE_BOLD = 211;
    public static final int SPANTYPE_STROKE_ITALIC = 212;
    public static final int SPANTYPE_STROKE_UNDERLINE = 213;
    
    /**
     * Inverse of getData: reads the strings positionally for the given id. It returns null for
     * null data, for an unknown id, or for any exception while parsing, such as "abc" for a size
     * or an array that is too short.
     */
    public static ISpan createSpan(int typeId, String[] data) {
        if (data == null)
            return null;
        
        try {
            switch (typeId) {
                case SPANTYPE_TEXT_TYPEFACE:
                    // The family string is passed through as is; loading the font waits until the
                    // span is first painted.
                    return new ETextTypefaceSpan(data[0]);
                case SPANTYPE_TEXT_STYLESPAN:
                    // Integer.valueOf throws for non-numeric text, which the catch below turns
                    // into a null result.
                    return new ETextStyleSpan(Integer.valueOf(data[0]));
                case SPANTYPE_TEXT_ABSOLUTESIZE:
                    return new ETextAbsoluteSizeSpan(Integer.valueOf(data[0]));
                case SPANTYPE_TEXT_FOREGROUND:
                    return new ETextForegroundColorSpan(Integer.valueOf(data[0]));
                case SPANTYPE_TEXT_BACKGROUND:
                    return new ETextBackgroundColorSpan(Integer.valueOf(data[0]));
                case SPANTYPE_TEXT_PARAALIGN:
                    return new ETextParaAlignSpan(Integer.valueOf(data[0]));
                case SPANTYPE_TEXT_PARAINDENT:
                    return new ETextParaIndentSpan(Integer.valueOf(data[0]));
                case SPANTYPE_TEXT_IMAGESPAN:
                    // An empty array selects the default image; otherwise three entries are
                    // needed, and an array of one or two entries fails with an index error and
                    // yields null.
                    if (data.length == 0){
                        return new ETextImageSpan();
                    }else{
                    	return new ETextImageSpan(data[0],Integer.valueOf(data[1]),Integer.valueOf(data[2]));
                    }
                case SPANTYPE_TEXT_BOLD:
                	// Boolean.valueOf gives true only for "true" in any letter case; any other
                	// text, null included, gives false, so malformed flags never fail here.
                	return new ETextBoldSpan(Boolean.valueOf(data[0]));
                case SPANTYPE_TEXT_ITALIC:
                    return new ETextItalicSpan(Boolean.valueOf(data[0]));
                case SPANTYPE_TEXT_UNDERLINE:
                    return new ETextUnderlineSpan(Boolean.valueOf(data[0]));
                case SPANTYPE_STROKE_TYPEFACE:
                    return new EStrokeTypefaceSpan(data[0]);
                case SPANTYPE_STROKE_STYLESPAN:
                    return new EStrokeStyleSpan(Integer.valueOf(data[0]));
                case SPANTYPE_STROKE_ABSOLUTESIZE:
                    return new EStrokeAbsoluteSizeSpan(Integer.valueOf(data[0]));
                case SPANTYPE_STROKE_FOREGROUND:
                    return new EStrokeForegroundColorSpan(Integer.valueOf(data[0]));
                case SPANTYPE_STROKE_BACKGROUND:
                    return new EStrokeBackgroundColorSpan(Integer.valueOf(data[0]));
                case SPANTYPE_STROKE_PARAALIGN:
                    return new EStrokeParaAlignSpan(Integer.valueOf(data[0]));
                case SPANTYPE_STROKE_PARAINDENT:
                    return new EStrokeParaIndentSpan(Integer.valueOf(data[0]));
                case SPANTYPE_STROKE_IMAGESPAN:
                	// Same empty-versus-three-entries rule as the text image case.
                	if (data.length == 0){
                        return new EStrokeImageSpan();
                    }else{
                        return new EStrokeImageSpan(data[0],Integer.valueOf(data[1]),Integer.valueOf(data[2]));                    	
                    }
                case SPANTYPE_STROKE_STROKECOLOR:
                    return new EStrokeColorSpan(Integer.valueOf(data[0]));
                case SPANTYPE_STROKE_BOLD:
                	return new EStrokeBoldSpan(Boolean.valueOf(data[0]));
                case SPANTYPE_STROKE_ITALIC:
                    return new EStrokeItalicSpan(Boolean.valueOf(data[0]));
                case SPANTYPE_STROKE_UNDERLINE:
                    return new EStrokeUnderlineSpan(Boolean.valueOf(data[0]));
                default:
                    // Unknown ids are logged and produce null rather than an exception.
                    Log.e(TAG, "[createSpan] spanTypeId:" + typeId
                            + "  can not be created!");
                    return null;
            }
        }
        catch (Exception e) {
            // Prints the error and returns null, so every caller, including copySpan, has to
            // handle a null span.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clones by round-tripping the span through getData and createSpan, so only serialized state
     * survives: an image span's editable is dropped, and a disabled indent comes back enabled with
     * 0.
     */
    private static ISpan copySpan(ISpan span) {
        ISpan newSpan = createSpan(span.getTypeId(), span.getData());
        // Falls back to the original instance when rebuilding fails, so the result may share
        // identity with the input.
        return (newSpan == null) ? span : newSpan;
    }
    
}
