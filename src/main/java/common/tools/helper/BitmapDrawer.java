/*
 * Converts layout-unit positions into screen pixels by multiplying by ScaleFactors.scaleX and
 * scaleY, then draws a drawable or a bitmap there. It also packs an int into four big-endian bytes
 * and reads one back.
 */
package common.tools.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.constants.ScaleFactors;

public class BitmapDrawer {

    /** x, y and the size are layout units. */
    public static void drawDrawable(Canvas canvas, Drawable drawable, int x, int y, int width, int height) {
        // Each term is scaled and truncated on its own. For example, with scaleX 1.5, x 101 and
        // width 11 give left 151 and right 151 + 16 = 167.
        int left = (int) (x * ScaleFactors.scaleX);
        int top = (int) (y * ScaleFactors.scaleY);
        drawable.setBounds(left, top, left + (int) (width * ScaleFactors.scaleX),
                top + (int) (height * ScaleFactors.scaleY));
        drawable.draw(canvas);
    }

    /** x and y are layout units; width and height are already pixels. */
    public static void drawScaled(Canvas canvas, Bitmap bitmap, int x, int y, int width, int height) {
        int left = (int) (x * ScaleFactors.scaleX);
        int top = (int) (y * ScaleFactors.scaleY);
        // The null source rect draws the whole bitmap, stretched into the target rect. Only the
        // corner is scaled, so the pixel size passed in is used as it stands.
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + width, top + height), null);
    }

    /** Big-endian, the order DataOutputStream writes. */
    public static int bytesToInt(byte[] data, int position) {
        // The & 0xff keeps a negative byte from sign-extending over the higher bytes. It reads
        // data[position] to data[position + 3], so fewer than four bytes from position throws
        // ArrayIndexOutOfBoundsException.
        return (data[position] & 0xff) << 24 | (data[position + 1] & 0xff) << 16
                | (data[position + 2] & 0xff) << 8 | (data[position + 3] & 0xff);
    }

    public static byte[] intToBytes(int value) {
        // The unsigned shifts and the byte casts keep one octet each, so bytesToInt(intToBytes(v),
        // 0) returns v. For example, 258 becomes {0, 0, 1, 2}.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
