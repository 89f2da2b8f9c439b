/*
 * Stand-in for android.text.EbenStaticLayout, a StaticLayout of an e-ink device's framework. Here
 * it is the platform StaticLayout with the two constructors its users call (directly, and
 * com.elnovex.util.StaticLayout by reflection).
 */
package android.text;

public class EbenStaticLayout extends StaticLayout {

    public EbenStaticLayout(CharSequence source, TextPaint paint, int width, Layout.Alignment align,
            float spacingmult, float spacingadd, boolean includepad) {
        super(source, paint, width, align, spacingmult, spacingadd, includepad);
    }

    public EbenStaticLayout(CharSequence source, int bufstart, int bufend, TextPaint paint, int outerwidth,
            Layout.Alignment align, float spacingmult, float spacingadd, boolean includepad) {
        super(source, bufstart, bufend, paint, outerwidth, align, spacingmult, spacingadd, includepad);
    }
}
