/*
 * Draws images, rectangles, rounded rectangles, shadowed bitmaps and text onto an Android Canvas,
 * taking images and paints from the GameBean passed to the constructor. Shape, text, shadow and
 * clip calls first multiply layout coordinates by the ScaleFactors values, and most wrap the draw
 * in save and restore so canvas state does not leak to the caller. A separately set offset and
 * clip bounds array define the area that hitTest checks touch points against, so setClipBounds
 * must run before hitTest.
 */
package app.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.game.core.GameBean;

import app.constants.ScaleFactors;
import app.game.resource.ImageStore;
import app.game.resource.StylePool;
import common.tools.helper.BitmapDrawer;

public class CanvasRenderer {

    /**
     * Added to the clip bounds in hitTest; setOffset sets both together.
     */
    public int offsetX;
    public int offsetY;
    public int state;
    public int cursor;
    public StylePool stylePool;
    public ImageStore imageSource;
    /**
     * Starts empty, so hitTest throws an index error until setClipBounds supplies at least four
     * values.
     */
    public int[] clipBounds = new int[0];

    public CanvasRenderer(GameBean source) {

        imageSource = source.imageStore;
        stylePool = source.stylePool;
    }

    /**
     * Reads only the first two entries, and an array shorter than two throws.
     */
    public void setOffset(int[] offset) {
        offsetX = offset[0];
        offsetY = offset[1];
    }

    /**
     * Changing state always restarts cursor at zero, so a cursor position is never carried from
     * one state into the next.
     */
    public void setState(int index) {
        cursor = 0;
        state = index;
    }

    /**
     * Draws at the drawable's intrinsic size, and x and y go to BitmapDrawer as given, with no
     * ScaleFactors multiplication in this method.
     */
    public void drawImage(Canvas canvas, int imgId, int x, int y) {
        Drawable draw_bitmap = imageSource.getDrawable(imgId);

        int bw = draw_bitmap.getIntrinsicWidth();
        int bh = draw_bitmap.getIntrinsicHeight();

        BitmapDrawer.drawDrawable(canvas, draw_bitmap, x, y, bw, bh);
    }

    public void drawImageAlpha(Canvas canvas, int imgId, int x, int y, int alpha) {
        Drawable draw_bitmap = imageSource.getDrawable(imgId);
        int width = draw_bitmap.getIntrinsicWidth();
        int height = draw_bitmap.getIntrinsicHeight();
        draw_bitmap.setAlpha(alpha);
        BitmapDrawer.drawDrawable(canvas, draw_bitmap, x, y, width, height);
        // Alpha goes back to fully opaque so that, if the image store hands out this same drawable
        // again, a later drawImage does not draw it translucent.
        draw_bitmap.setAlpha(255);
    }

    /**
     * In the default mode (x, y) is the top-left corner and width and height are full sizes, all
     * scaled first; with scaleX 2, x 10 and width 30 the edges are 20 and 80, while mode 1 gives
     * -40 and 80.
     */
    public void drawRect(Canvas canvas, float x, float y, float width, float height, ColorPaint paint) {
        float scaleX = x * ScaleFactors.scaleX;
        float scaleY = y * ScaleFactors.scaleY;
        float scaleWidth = width * ScaleFactors.scaleX;
        float scaleHeight = height * ScaleFactors.scaleY;

        int alignMode = paint.alignMode;


        canvas.save();


        // alignMode 1: (x, y) is the centre and width/height are half extents
        if (alignMode == 1) {
            canvas.drawRect(scaleX - scaleWidth, scaleY - scaleHeight, scaleX + scaleWidth, scaleY + scaleHeight, paint);
        } else {
            canvas.drawRect(scaleX, scaleY, scaleX + scaleWidth, scaleY + scaleHeight, paint);
        }
        canvas.restore();
    }

    public void drawRoundRect(Canvas canvas, int x, int y, int width, int height, ColorPaint paint) {

        float scaleX = ((float) x) * ScaleFactors.scaleX;
        float scaleY = ((float) y) * ScaleFactors.scaleY;
        float scaleWidth = ((float) width) * ScaleFactors.scaleX;
        float scaleHeight = ((float) height) * ScaleFactors.scaleY;
        // Reuses the paint's own RectF instead of allocating one, so every call with this paint
        // overwrites that rect.
        RectF rect = paint.rect;
        if (paint.alignMode == 1) {
            rect.set(scaleX - scaleWidth, scaleY - scaleHeight, scaleX + scaleWidth, scaleY + scaleHeight);
        } else {
            rect.set(scaleX, scaleY, scaleX + scaleWidth, scaleY + scaleHeight);
        }

        // The corner radius never exceeds the shorter side
        float radius = ScaleFactors.cornerRadius;
        if (scaleWidth > scaleHeight) {
            if (radius > scaleHeight) {
                radius = scaleHeight;
            }
        } else {
            if (radius > scaleWidth) {
                radius = scaleWidth;
            }
        }
        
        canvas.save();
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.restore();
    }

    public void drawBitmapShadow(Canvas canvas, int imgId, int x, int y, int dx, int shadowColor) {
        // The cast means an image that is not a BitmapDrawable throws ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) imageSource.getDrawable(imgId)).getBitmap();

        x = (int) (x * ScaleFactors.scaleX);
        y = (int) (y * ScaleFactors.scaleY);
        // dx is scaled by the horizontal factor only and becomes the shadow's blur radius with
        // zero offset, so the shadow spreads evenly around the bitmap.
        dx = (int) (dx * ScaleFactors.scaleX);
        Paint paint = new Paint();
        paint.setShadowLayer(dx, 0, 0, shadowColor);
        canvas.save();
        canvas.drawBitmap(bitmap, x, y, paint);
        canvas.restore();

    }

    public void drawText(Canvas canvas, String text, int x, int y, ColorPaint paint) {

        // Null text or paint is logged and skipped instead of throwing.
        if (text == null) {
            Log.v("TEST", "drawText == null");
            return;
        }
        if (paint == null) {
            Log.v("TEST", "paint==null");
            return;
        }

        float scaleX = (float) x * ScaleFactors.scaleX;
        float scaleY = (float) y * ScaleFactors.scaleY;

        // Centred text is moved down by the paint's baseline value; otherwise the measured bounds
        // make (x, y) the top-left of the glyphs, so a top of -20 and a left of 2 shift the
        // baseline point to y+20 and x-2.
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            scaleY = scaleY + paint.baseline;
        } else {
            Rect bounds = paint.textBounds;
            paint.getTextBounds(text, 0, text.length(), bounds);
            scaleX = scaleX - (float) bounds.left;
            scaleY = scaleY - (float) bounds.top;
        }

        canvas.save();
        canvas.drawText(text, scaleX, scaleY, paint);
        canvas.restore();
    }

    /**
     * The clip bounds and the touch point use unscaled units; hitX is checked against entries 0
     * and 2, hitY against 1 and 3, both shifted by the offset. With bounds {10, 20, 110, 70} and
     * offset (5, 5), only x 16 to 114 and y 26 to 74 hit, because edges are excluded.
     */
    public boolean hitTest(int hitX, int hitY) {
        int[] bounds = clipBounds;
        int top = bounds[0] + offsetX;
        int left = bounds[1] + offsetY;
        int right = bounds[2] + offsetX;
        int bottom = bounds[3] + offsetY;


        return (hitX > top && hitX < right) && (hitY > left && hitY < bottom);
    }


    // Saves the canvas and clips it; the saved state is not restored here
    public void clipRect(Canvas canvas, int x, int y, int width, int height) {

        float clipX1 = ScaleFactors.scaleX * x;
        float clipY1 = ScaleFactors.scaleY * y;
        float clipX2 = ScaleFactors.scaleX * width;
        float clipY2 = ScaleFactors.scaleY * height;
        // Saving before clipping lets the caller's later restore remove this clip, and the width
        // and height become right and bottom edges.
        canvas.save();
        clipX2 = clipX2 + clipX1;
        clipY2 = clipY2 + clipY1;
        canvas.clipRect(clipX1, clipY1, clipX2, clipY2);
    }

    public ColorPaint getPaint(int index) {
        return stylePool.getPaint(index);
    }

    /**
     * Copies each element, so changes the caller later makes to its own array do not move the hit
     * area; this method accepts any length.
     */
    public void setClipBounds(int[] list) {
        int[] clipBounds = new int[list.length]; 
        for (int i = 0; i < list.length; i++) {
            clipBounds[i] = list[i];
        }

        this.clipBounds = clipBounds;
    }
}
