package app.widget;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.CanvasRenderer;

/**
 * States 1 and 2 show the sound mark, on and off; state 3 draws text.
 */
public class TextSprite extends CanvasRenderer {

    public String text;

    public TextSprite(GameBean bean) {
        super(bean);
    }

    public void draw(Canvas canvas) {
        if (state == 1) {
            drawImage(canvas, 153, offsetX, offsetY);
        } else if (state == 2) {
            drawImage(canvas, 154, offsetX, offsetY);
        } else if (state == 3) {
            drawText(canvas, text, offsetX, offsetY, getPaint(20));
        }
    }
}
