/*
 * Draws one image per state, chosen by a switch. State 4 instead draws a rounded rectangle in the
 * sprite's own paint, and any unlisted state draws nothing. For the first five draws after
 * setActive(true) resets frameIndex, the image or rectangle is drawn at alpha 125; after that it
 * is fully opaque.
 */
package app.widget;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.CanvasRenderer;
import app.base.ColorPaint;

public class AnimSprite extends CanvasRenderer {
	
	public int frameIndex;
	public ColorPaint paint;
	
	public boolean active;

	public void draw(Canvas canvas) {
		int resId;

		switch (state) {
		case 1:
			resId = 4;
			break;
		case 2:
			resId = 7;
			break;
		case 3:
			resId = 10;
			break;
		case 4:
			// This is the same five-draw fade as drawFrame, applied to the paint; the alpha set
			// here stays on the paint object afterwards.
			if (frameIndex < 5) {
				frameIndex++;
				paint.setAlpha(125);
			} else
				paint.setAlpha(255);
			drawRoundRect(canvas, offsetX, offsetY, 230, 100, paint);
			return;
		case 5:
			resId = 11;
			break;
		case 6:
			resId = 13;
			break;
		case 7:
			resId = 14;
			break;
		case 8:
			resId = 15;
			break;
		case 9:
			resId = 6;
			break;
		case 10:
			resId = 132;
			break;
		default:
			return;
		}
		drawFrame(canvas, resId);
	}
	
	// fades the image in over the first frames after activation
	public final void drawFrame(Canvas canvas, int resId) {
		if (frameIndex < 5) {
			frameIndex++;
			drawImageAlpha(canvas, resId, offsetX, offsetY, 125);
		} else
			drawImage(canvas,resId, offsetX, offsetY);
	}
	
	/**
	 * Activating restarts the fade, while deactivating leaves frameIndex where it was.
	 */
	public void setActive(boolean flag) {
		active = flag;
		if (flag)
			frameIndex = 0;
	}

	public AnimSprite(GameBean bean) {
		super(bean);
	}

}
