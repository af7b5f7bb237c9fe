/*
 * Draws one of four fixed images chosen by states 1 to 4 and nothing otherwise. The static
 * bitmapFor lets other sprites fetch a bitmap by id from the shared image store.
 */
package app.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.CanvasRenderer;
import app.game.resource.ImageStore;

public class StateIconSprite extends CanvasRenderer {

	/** Set by GameBean at start, for bitmapFor. */
	public static ImageStore images;

	public static Bitmap bitmapFor(int id) {
		return images.getDrawable(id).getBitmap();
	}
	
	public StateIconSprite(GameBean bean) {
		super(bean);
	}

	public void draw(Canvas canvas) {
		int resId;
		switch (state) {
		case 1:
			resId = 8;
			break;
		case 2:
			resId = 9;
			break;
		case 3:
			resId = 12;
			break;
		case 4:
			resId = 16;
			break;
		default:
			return;
		}
		drawImage(canvas, resId, offsetX, offsetY);
	}

}
