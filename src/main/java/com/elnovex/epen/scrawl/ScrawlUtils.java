/*
 * Static helpers that decode serialized strokes into renderers, compute the union of their outline
 * bounds, and turn those bounds plus a bit-flag content mode into view sizes and a content
 * transform. setContentMode chains computeBounds, pixel snapping and measure. When bit 0x1000 is
 * set, it pushes the resulting matrix into the stroke data through applyTransform and returns null
 * instead. getWidth and getHeight share one rule for content extent plus padding, which
 * measureWidth and measureHeight reuse for View measure specs.
 */
package com.elnovex.epen.scrawl;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.elnovex.eink.builder.dom.SimpleStrokesBuilder;
import com.elnovex.epen.StrokesRenderer;

/**
 * ScrawlUtils
 */
public final class ScrawlUtils {

    private static final String TAG = "ScrawlUtils";

    private ScrawlUtils() {
    }

    /**
     * Changes each renderer's data in place, so the transform becomes part of the strokes instead
     * of being applied at draw time; a null array does nothing.
     */
    public static void applyTransform(StrokesRenderer[] strokes, Matrix transform) {
        if (strokes != null) {
            for (StrokesRenderer s : strokes) {
                s.getData().transform(transform);
            }
        }
    }

    /**
     * Reuses the caller's RectF when one is given, emptying it first, otherwise allocates one; the
     * result is the union of every stroke's outline bounds and stays empty for a zero-length
     * array.
     */
    public static RectF computeBounds(StrokesRenderer[] strokes, RectF bounds) {
        if (bounds == null) {
            bounds = new RectF();
        } else {
            bounds.setEmpty();
        }

        RectF tmp = new RectF();
        for (StrokesRenderer s : strokes) {
            s.getOutline().computeBounds(tmp, false);
            bounds.union(tmp);
        }
        return bounds;
    }

    /**
     * 获取内容的高度
     *
     * @param limit 高度限制
     * @param pad 高度留白填充
     * @param bounds 内容所占的区域
     * @param contentMode 内容模式
     * @return 内容的高度
     */
    public static float getHeight(int limit, int pad, RectF bounds, int contentMode) {
        float h;

        // With the align bit set, or when the padding reaches past the content's top edge, the
        // content will sit right after the padding, so the height is padding plus content height;
        // otherwise the content's bottom edge already covers the gap. Example: pad 20 with bounds
        // top 10 and bottom 110 gives 20 + 100 = 120; pad 5 gives 110.
        if ((contentMode & 1) != 0 || pad > bounds.top) {
            h = pad + bounds.height();
        } else {
            h = bounds.bottom;
        }

        // A limit of zero or less means no cap, which is how the measure helpers call this.
        if (limit > 0 && h > limit) {
            h = limit;
        }

        return h;
    }

    /**
     * 获取内容的宽度
     *
     * @param limit 宽度限制
     * @param pad 宽带填充
     * @param bounds 内容所占的区域
     * @param contentMode 内容模式
     * @return 内容的宽度
     */
    public static float getWidth(int limit, int pad, RectF bounds, int contentMode) {
        float w;

        // Same rule as getHeight on the horizontal axis. Example: pad 8 with bounds left 2 and
        // right 52 gives 8 + 50 = 58; pad 0 with the same bounds gives 52.
        if ((contentMode & 1) != 0 || pad > bounds.left) {
            w = pad + bounds.width();
        } else {
            w = bounds.right;
        }

        if (limit > 0 && w > limit) {
            w = limit;
        }

        return w;
    }

    /**
     * Returns null for null or zero-length data, so callers must accept a null array; bounds is
     * only filled when the builder actually runs.
     */
    public static StrokesRenderer[] load(byte[] data, RectF bounds) {
        StrokesRenderer[] strokes = null;

        if (data != null && data.length > 0) {
            SimpleStrokesBuilder builder = new SimpleStrokesBuilder();
            strokes = builder.load(data, bounds);
        }

        return strokes;
    }

    /**
     * Measure content transform.
     *
     * @param width ScrawlBoard's width.
     * @param height ScrawlBoard's height.
     * @param padding ScrawlBoard's padding.
     * @param bounds Content's bounds.
     * @param contentMode ScrawlBoard's content mode.
     * @return Content transform, or null if none is needed.
     */
    public static Matrix measure(int width, int height, final Rect padding, final RectF bounds,
                                 int contentMode) {
        // bit 1: move content to the padding origin; 2/4: shrink to fit width/height;
        // 8: scale both axes independently
        final boolean flagAlign = ((contentMode & 1) != 0);
        float fpx, fpy, scaleX, scaleY;
        int palign, ppadTop, ppadRight, ppadBottom;
        float px, py;

        // Content mode 0 or empty bounds always yields null, meaning no transform.
        if (contentMode != 0 && !bounds.isEmpty()) {
            // A null padding counts as zero on every side.
            palign = padding != null ? padding.left : 0;
            ppadTop = padding != null ? padding.top : 0;
            ppadRight = padding != null ? padding.right : 0;
            ppadBottom = padding != null ? padding.bottom : 0;

            fpx = palign;
            fpy = ppadTop;
            scaleX = scaleY = 1.0f;
            px = py = 0;

            // With align, content is always shifted so its top-left lands on the padding origin,
            // even if that moves it outward. Without align, it is only pushed inward when it
            // intrudes into the padding. Example: padding left 10 and bounds.left 4 give fpx 6.
            // Bounds.left 30 gives 0 without align and -20 with it.
            if (flagAlign) {
                fpx -= bounds.left;
                fpy -= bounds.top;
            } else {
                if (fpx > bounds.left) {
                    fpx -= bounds.left;
                } else {
                    fpx = 0;
                }
                if (fpy > bounds.top) {
                    fpy -= bounds.top;
                } else {
                    fpy = 0;
                }
            }

            // Shrink to width. The occupied width is the content width when aligned, or runs from
            // the padding edge to the content's right edge when the content stays in place. Only
            // if that plus both paddings overflows is a factor computed, pivoting on the left
            // padding. Example: width 200, padding 10 and 10, aligned content 360 wide gives
            // scaleX 180 / 360 = 0.5 and px 10.
            if ((contentMode & 2) != 0 && width > 0) {
                float w = bounds.width();
                if (!flagAlign && palign < bounds.left) {
                    w = bounds.right - palign;
                }
                if (palign + w + ppadRight > width) {
                    scaleX = (width - palign - ppadRight) / w;
                    px = palign;
                }
            }

            // Vertical counterpart of the width fit, pivoting on the top padding. Example: height
            // 100, padding 0 and 0, content from top 0 to bottom 400 gives scaleY 0.25.
            if ((contentMode & 4) != 0 && height > 0) {
                float h = bounds.height();
                if (!flagAlign && ppadTop < bounds.top) {
                    h = bounds.bottom - ppadTop;
                }
                if (ppadTop + h + ppadBottom > height) {
                    scaleY = (height - ppadTop - ppadBottom) / h;
                    py = ppadTop;
                }
            }

            // A pure identity result (no offset, both scales 1) falls through and returns null.
            if (fpx != 0 || fpy != 0 || scaleX != 1 || scaleY != 1) {
                Matrix transform = new Matrix();

                // Without bit 8, the smaller factor is used on both axes to keep the aspect ratio.
                // Example: scaleX 0.5 and scaleY 0.8 give 0.5 on both; scaleX 1 and scaleY 0.6
                // give 0.6.
                if ((contentMode & 8) == 0) {
                    if (scaleX > scaleY) {
                        scaleX = scaleY;
                    }
                    transform.setScale(scaleX, scaleX, px, py);
                } else {
                    transform.setScale(scaleX, scaleY, px, py);
                }
                // preTranslate makes the offset apply before the scale, so the content's top-left
                // first moves onto the padding origin and then stays there, because that origin is
                // also the scale pivot.
                transform.preTranslate(fpx, fpy);

                return transform;
            }
        }

        return null;
    }

    /**
     * AT_MOST and UNSPECIFIED both return the full content height without capping it at the spec
     * size; only EXACTLY returns the spec size.
     */
    public static float measureHeight(int measureSpec, int pad, RectF bounds, int contentMode) {
        float h = 0;

        int mode = View.MeasureSpec.getMode(measureSpec);
        if (mode == View.MeasureSpec.AT_MOST) {
            h = getHeight(0, pad, bounds, contentMode);
        } else if (mode == View.MeasureSpec.UNSPECIFIED) {
            h = getHeight(0, pad, bounds, contentMode);
        } else {
            h = View.MeasureSpec.getSize(measureSpec);
        }

        return h;
    }

    /**
     * Mirrors measureHeight: the content width for AT_MOST and UNSPECIFIED, the spec size for
     * EXACTLY.
     */
    public static float measureWidth(int measureSpec, int pad, RectF bounds, int contentMode) {
        float w = 0;

        int mode = View.MeasureSpec.getMode(measureSpec);
        if (mode == View.MeasureSpec.AT_MOST) {
            w = getWidth(0, pad, bounds, contentMode);
        } else if (mode == View.MeasureSpec.UNSPECIFIED) {
            w = getWidth(0, pad, bounds, contentMode);
        } else {
            w = View.MeasureSpec.getSize(measureSpec);
        }

        return w;
    }

    /**
     * Apply content mode.
     *
     * @param strokes Strokes added.
     * @param bounds Strokes' bounds.
     * @param width ScrawlBoard's width.
     * @param height ScrawlBoard's height.
     * @param padding ScrawlBoard's padding.
     * @param contentMode ScrawlBoard's content mode.
     * @return Matrix transform if any modified.
     */
    public static Matrix setContentMode(StrokesRenderer[] strokes, final RectF bounds,
                                        int width, int height, final Rect padding, int contentMode) {
        // Null strokes give empty bounds and therefore a null result.
        RectF contentBounds = strokes != null ? computeBounds(strokes, null) : new RectF();

        if (contentBounds.isEmpty()) {
            return null;
        }
        // A non-empty bounds clips the content area before measuring.
        if (bounds != null && !bounds.isEmpty()) {
            contentBounds.intersect(bounds);
        }
        // Snaps the edges to whole pixels by truncating, then adds one to right and bottom so a
        // fractional edge stays covered. Example: 2.7..10.2 becomes 2..11.
        contentBounds.left = (int) contentBounds.left;
        contentBounds.top = (int) contentBounds.top;
        contentBounds.right = (int) contentBounds.right + 1;
        contentBounds.bottom = (int) contentBounds.bottom + 1;

        Matrix transform = measure(width, height, padding, contentBounds, contentMode);

        // 0x1000: apply the transform to the strokes themselves
        if (transform != null && (contentMode & 0x1000) != 0) {
            // Once the matrix is baked into the strokes, null is returned so the caller does not
            // apply it a second time.
            applyTransform(strokes, transform);
            transform = null;
        }

        return transform;
    }

    /**
     * The flag records whether the view was empty before adding. Only in that case is the changed
     * flag reset afterwards, so loading onto existing content leaves the flag as addStrokes set
     * it.
     */
    public static void load(ScrawlView view, byte []data){
        RectF bounds = new RectF();
        boolean isDataChanged = view.isEmpty();
        view.addStrokes(load(data, bounds), bounds);
        if (isDataChanged) {
            view.setDataChanged(false);
        }
    }
}
