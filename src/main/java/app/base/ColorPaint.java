package app.base;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.constants.ScaleFactors;

/**
 * A paint that also says how CanvasRenderer places shapes with it: alignMode 1 takes x, y as the
 * centre. baseline is added to y for centred text so that y is the text's middle.
 */
public class ColorPaint extends Paint {

    public int alignMode;
    public RectF rect = new RectF();
    public Rect textBounds = new Rect();
    public float baseline;

    public ColorPaint(int color) {
        super(Paint.ANTI_ALIAS_FLAG);
        setColor(color);
    }

    public ColorPaint(int a, int r, int g, int b) {
        super(Paint.ANTI_ALIAS_FLAG);
        setARGB(a, r, g, b);
    }

    /** The text size is in layout units. */
    public ColorPaint(int a, int r, int g, int b, int size) {
        this(a, r, g, b);
        setTextSize(size * ScaleFactors.scaleY);
        FontMetrics metrics = getFontMetrics();
        baseline = -(metrics.ascent + metrics.descent) / 2;
    }
}
