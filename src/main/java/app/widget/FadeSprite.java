/*
 * Dims the whole screen by drawing a screen-sized rectangle with paint 24 at the current alpha
 * while state is 1 to 5. update must be called each frame with the elapsed time to move alpha and
 * state along.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.game.core.GameBean;

import app.base.CanvasRenderer;
import app.constants.ScaleFactors;

public class FadeSprite extends CanvasRenderer {
	
	public int alpha;
	
	public FadeSprite(GameBean bean) {
		super(bean);
	}

	public void draw(Canvas canvas) {
		if (state == 1 || state == 4 || state == 3 || state == 5 || state == 2) {
			Paint paint = getPaint(24);
			paint.setAlpha(alpha);
			canvas.save();
			canvas.drawRect(0, 0, ScaleFactors.screenWidth, ScaleFactors.screenHeight, paint);
			canvas.restore();
		}
	}
	
	// 1 starts a fade out, 4 darkens, 2 stays dark; 3 starts a fade in, 5 lightens until 0
	public void update(long time) {
		if (state == 1) {
			alpha = 0;
			state = 4;
		} else if (state == 4) {
			// Alpha rises by half the elapsed time; for example, time 40 adds 20, so a full fade
			// needs about 510 time units in total.
			alpha += (int)(time/2);
			if (alpha > 255) {
				alpha = 255;
				state = 2;
			}
		} else if (state == 3) {
			alpha = 255;
			state = 5;
		} else if (state == 5) {
			if (time > 255)
				alpha -= 25;
			else
				alpha -= (int)(time/2);
			if (alpha < 0) {
				alpha = 0;
				state = 0;
			}
		} else if (state == 2)
			alpha = 255;
	}

}
