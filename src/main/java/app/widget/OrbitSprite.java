/*
 * Draws a modal box with a quit label (state 1) or a join label (state 3) over a full-area
 * rectangle, plus eight dots circling a centre point. State 2 draws a plainer quit box. animate
 * advances phase and recomputes each dot's offset relative to offsetX/offsetY, which draw then
 * scales to screen pixels.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.game.core.GameBean;

import app.base.CanvasRenderer;
import app.constants.GameLayout;
import app.constants.ScaleFactors;

public class OrbitSprite extends CanvasRenderer {
	
	/**
	 * This is 45 degrees in radians, so the eight dots sit evenly around the full circle.
	 */
	public float spacing = 45f*(float)Math.PI/180;
	
	public float phase;
	
	public int [][]offsets = new int[8][2];

	public void draw(Canvas canvas) {
		int []offsets = GameLayout.messageTextOffset;
		switch (state) {
		case 1:
		case 3:
			drawRect(canvas, 0, 0, 1280, 752, getPaint(7));
			drawRoundRect(canvas, offsetX, offsetY, 300, 200, getPaint(3));
			if (state == 1) {
				drawText(canvas, GameLayout.quitLabel, offsets[0]+offsetX, offsets[1]+offsetY, getPaint(4));
			} else if (state == 3) {
				drawText(canvas, GameLayout.joinLabel, offsets[0]+offsetX, offsets[1]+offsetY, getPaint(4));
			}
			
			// this.offsets is the dot array, while the local offsets above holds the label
			// position.
			for (int i = 0;i < this.offsets.length;i++) {
				float x = offsetX + this.offsets[i][0];
				float y = offsetY + this.offsets[i][1];
				// dotPaints needs at least one entry per dot.
				Paint paint = getPaint(GameLayout.dotPaints[i]);
				x = x*ScaleFactors.scaleX;
				y = y*ScaleFactors.scaleY;
				canvas.save();
		        canvas.drawCircle(x, y, 10*ScaleFactors.scaleX, paint);
		        canvas.restore();
			}
			break;
		case 2:
			
			drawRoundRect(canvas, offsetX, offsetY, 300, 200, getPaint(5));
			drawText(canvas, GameLayout.quitLabel, offsetX, offsetY, getPaint(6));
			break;
		}
	}

	public OrbitSprite(GameBean bean) {
		super(bean);
	}

	// moves the dots along a circle around the centre point
	public void animate() {
		if (state == 3 || state == 1) {
			// Phase grows without bound by 0.04 rad per call, which makes one full turn in about
			// 157 calls.
			phase = phase + 0.04f;
			for (int i = 0;i < offsets.length;i++) {
				// Centre is dotCircle[0..1] and radius is dotCircle[2]; the int cast truncates
				// toward zero.
				offsets[i][0] = GameLayout.dotCircle[0]
						+ (int)(GameLayout.dotCircle[2]*Math.cos(phase+spacing*i));
				offsets[i][1] = GameLayout.dotCircle[1]
						+ (int)(GameLayout.dotCircle[2]*Math.sin(phase+spacing*i));
			}
		}
	}

}
