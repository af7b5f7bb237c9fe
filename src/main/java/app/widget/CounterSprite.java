/*
 * Draws a counter whose look depends on state. States 1, 2 and 5 to 7 draw frames[frame], some
 * with an overlay image or a moving shadow. States 3 and 4 draw a fixed image with the number as
 * text, and states 8 and 9 draw fixed images. setNumber keeps text in step with number, and
 * advanceTick drives the shadow offset for states 6 and 7.
 */
package app.widget;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.CanvasRenderer;
import app.constants.GameLayout;

public class CounterSprite extends CanvasRenderer {
	
	public int frame;
	
	public int number;
	
	public int tick;
	
	public int []frames;
	
	public CounterSprite(GameBean bean) {
		super(bean);
		// The frame set is chosen once from bean.secondFaces, and frame must index within whichever
		// array was picked.
		if (bean.secondFaces)
			frames = GameLayout.stateCodes;
		else
			frames = GameLayout.cardCodes;
	}
	
	public String text = "";

	public void draw(Canvas canvas) {
		int []offsets = GameLayout.counterTextOffset;
		switch (state) {
		case 1:
			drawImage(canvas, frames[frame], offsetX, offsetY);
			break;
		case 2:
			drawImage(canvas, frames[frame], offsetX, offsetY);
			drawImage(canvas, 121, offsetX, offsetY);
			break;
		case 3:
			drawImage(canvas, 122, offsetX, offsetY);
			drawText(canvas, text, offsetX+offsets[0], offsetY+offsets[1], getPaint(8));
			break;
		case 4:
			drawImage(canvas, 123, offsetX, offsetY);
			// The same text is drawn twice with two paints, the second layered over the first.
			drawText(canvas, text, offsetX+offsets[0], offsetY+offsets[1], getPaint(9));
			drawText(canvas, text, offsetX+offsets[0], offsetY+offsets[1], getPaint(10));
			break;
		case 5:
			drawImage(canvas, frames[frame], offsetX, offsetY);
			break;
		case 6:
			drawImage(canvas, frames[frame], offsetX, offsetY);
			drawBitmapShadow(canvas, 128, offsetX, offsetY, tick, -1);
			break;
		case 7:
			drawImage(canvas, frames[frame], offsetX, offsetY);
			drawBitmapShadow(canvas, 129, offsetX, offsetY, tick, -1);
			break;
		case 8:
			drawImage(canvas, 127, offsetX, offsetY);
			break;
		case 9:
			drawImage(canvas, 127, offsetX, offsetY);
			drawImage(canvas, 121, offsetX, offsetY);
			break;
		}
	}
	
	public void setNumber(int n) {
		number = n;
		// text is only refreshed here, so assigning number directly leaves the drawn text stale.
		text = "" + number;
	}
	
	public void advanceTick() {
		if (state == 6 || state == 7) {
			// tick climbs by one per call up to 10, then wraps to -5, for example 9, 10, -5, -4.
			tick = tick < 10?tick+1:-5;
		}
	}

}
