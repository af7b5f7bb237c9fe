package app.base;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

/**
 * One scene of the game. GameBean calls updateLogic on each tick, updateAnimation and onDraw on
 * each frame, and hands on touches, the back key and the handler's events.
 */
public class GameViewBase {

    public GameBean bean;
    public int phase;

    public GameViewBase(GameBean bean) {
        this.bean = bean;
    }

    public void initScene() {
    }

    public void updateLogic() {
    }

    public void updateAnimation(long dt) {
    }

    public void onDraw(Canvas canvas) {
    }

    public void onTouch(float x, float y, MotionEvent event) {
    }

    public void onBackPressed() {
    }

    public void onEvent(int n) {
    }
}
