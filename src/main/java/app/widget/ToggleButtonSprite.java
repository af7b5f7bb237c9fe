/*
 * Draws a button in states 1 and 2: a rounded border in background behind a 240 by 155 face, then
 * the label. The face paint and icon switch with pressed, and state picks between the bar and
 * stripe icons and offsets.
 */
package app.widget;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.CanvasRenderer;
import app.base.ColorPaint;
import app.constants.GameLayout;

public class ToggleButtonSprite extends CanvasRenderer {
	
	public ColorPaint background;
	
	public boolean pressed;
	
	public String label;
	
	public ToggleButtonSprite(GameBean bean) {
		super(bean);
	}

	public void draw(Canvas canvas) {
		int []bar = GameLayout.barSizeAlt;
		int []stripe= GameLayout.barSize;
		if (state != 2 && state != 1)
			return;
		// The outer rectangle starts 6 units up and left and is 12 wider and taller, which leaves
		// a 6-unit border on every side.
		drawRoundRect(canvas, offsetX-6, offsetY-6, 252, 167, background);
		if (pressed) {
			drawRoundRect(canvas, offsetX, offsetY, 240, 155, getPaint(16));
			if (state == 1)
				drawImage(canvas, 125, offsetX+bar[0], offsetY+bar[1]);
			else
				drawImage(canvas, 131, offsetX+stripe[0], offsetY+stripe[1]);
		} else {
			drawRoundRect(canvas, offsetX, offsetY, 240, 155, getPaint(14));
			if (state == 1)
				drawImage(canvas, 124, offsetX+bar[0], offsetY+bar[1]);
			else
				drawImage(canvas, 130, offsetX+stripe[0], offsetY+stripe[1]);
		}
		drawText(canvas, label, offsetX+GameLayout.stripSize[0], offsetY+GameLayout.stripSize[1], getPaint(15));
	}

}
