/*
 * Shows a logo: updateLogic steps through phases that fade it in, hold it for five ticks and fade
 * it out, and then requests scene 2. updateAnimation changes alpha and moves the logo to state 1
 * when fully shown or state 4 when gone, and updateLogic waits for those states.
 */
package app.game.scene;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.GameViewBase;
import app.widget.FadeSprite;

public class SplashScene extends GameViewBase {

    public FadeSprite logo;
    public int frameCount;

    public SplashScene(GameBean bean) {
        super(bean);
    }

    @Override
    public void initScene() {
        this.logo = new FadeSprite(bean);
    }

    @Override
    public void updateLogic() {
        if (phase == 0) {
            logo.setState(2);
            this.phase = 1;
        } else if (phase == 1) {
            if (logo.state == 1) {
                logo.setState(1);
                this.phase = 2;
            }
        } else if (phase == 2) {
            frameCount += 1;
            // frameCount starts at 0, so the logo holds for five ticks.
            if (frameCount == 5) {
                logo.setState(3);
                this.phase = 3;
            }
        } else if (phase == 3) {
            if (logo.state == 4) {
                bean.nextScene = 2;
            }
        }
    }

    @Override
    public void onDraw(Canvas c) {
        // Nothing is drawn outside states 1 to 3, so the logo disappears once it reaches state 4.
        if (this.logo.state != 1 && this.logo.state != 2 && this.logo.state != 3) {
            return;
        }
        this.logo.drawImageAlpha(c, 3, this.logo.offsetX, this.logo.offsetY, this.logo.alpha);
    }

    @Override
    public void updateAnimation(long dt) {
        // State 2 fades in, state 3 fades out
        if (logo.state == 2) {
            // Alpha moves by dt / 8 per call, so a dt of 16 adds 2; the value is clamped to 255
            // and 0 at the ends.
            logo.alpha += (int) (dt / 8);
            if (logo.alpha <= 255) {
                return;
            }
            logo.alpha = 255;
            logo.state = 1;
        } else if (logo.state == 3) {
            logo.alpha -= (int) (dt / 8);
            if (logo.alpha >= 0) {
                return;
            }
            logo.alpha = 0;
            logo.state = 4;
        }
    }
}
