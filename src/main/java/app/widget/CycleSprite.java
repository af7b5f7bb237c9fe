package app.widget;

import com.game.core.GameBean;

import app.base.CanvasRenderer;

/**
 * A strip that scrolls back and forth; the scene moves scroll between 0 and scrollRange.
 */
public class CycleSprite extends CanvasRenderer {

    public int scroll;
    public int scrollRange;

    public CycleSprite(GameBean bean) {
        super(bean);
    }
}
