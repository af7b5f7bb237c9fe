package app.widget;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.CanvasRenderer;

/**
 * A whole picture: state 0 the menu's background, 1 the table's, 2 the menu's title.
 */
public class BoardView extends CanvasRenderer {

    public BoardView(GameBean bean) {
        super(bean);
    }

    public void draw(Canvas canvas) {
        drawImage(canvas, state, offsetX, offsetY);
    }
}
