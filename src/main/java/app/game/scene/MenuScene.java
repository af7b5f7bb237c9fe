/*
 * Runs the main menu. initScene builds the sprites, onTouch records presses while phase is 1, and
 * updateLogic acts on them on the next tick: it flips the sound setting, or picks the next scene
 * once the fade started by join or play has finished. onDraw also draws a strip of valueCodes
 * images inside a clipped window, and updateAnimation moves that strip forward and back, one pixel
 * per frame, with pauses at both ends.
 */
package app.game.scene;

import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.base.GameViewBase;
import app.constants.GameLayout;
import app.widget.AnimSprite;
import app.widget.BoardView;
import app.widget.CycleSprite;
import app.widget.FadeSprite;
import app.widget.StateIconSprite;
import app.widget.TextSprite;

public class MenuScene extends GameViewBase {

    public BoardView background;
    public BoardView overlay;
    public TextSprite soundMark;
    public TextSprite versionLabel;
    public AnimSprite soundButton;
    public AnimSprite joinButton;
    public AnimSprite playButton;
    public StateIconSprite optionsButton;
    public StateIconSprite quitButton;
    public FadeSprite animator;
    public CycleSprite progressBar;

    public MenuScene(GameBean bean) {
        super(bean);
    }

    @Override
    public void initScene() {
        background = new BoardView(bean);
        versionLabel = new TextSprite(bean);
        String versionName;
        try {
            // If the lookup fails, versionName is the text "null", so the label reads "vnull".
            versionName = bean.getPackageManager().getPackageInfo(bean.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "null";
        }
        versionLabel.text = ("v" + versionName);
        versionLabel.setOffset(GameLayout.screenSize);
        versionLabel.setState(3);

        soundMark = new TextSprite(bean);
        soundMark.setOffset(GameLayout.cardSize);

        overlay = new BoardView(bean);
        overlay.setOffset(GameLayout.dialogSize);
        overlay.setState(2);

        soundButton = new AnimSprite(bean);
        soundButton.setOffset(GameLayout.seatSize);
        soundButton.setClipBounds(GameLayout.infoBounds);
        soundButton.setState(9);
        joinButton = new AnimSprite(bean);
        joinButton.setOffset(GameLayout.scoreSize);
        joinButton.setClipBounds(GameLayout.historyBounds);
        joinButton.setState(2);
        progressBar = new CycleSprite(bean);
        progressBar.setOffset(GameLayout.tableSize);
        progressBar.setClipBounds(GameLayout.panelBounds);
        progressBar.setState(1);
        // The strip can scroll until its last image reaches the first slot. Example: 4 codes
        // spaced 50 apart give a range of 150.
        progressBar.scrollRange = (GameLayout.valueCodes.length - 1) * GameLayout.chatBounds[2];
        playButton = new AnimSprite(bean);
        playButton.setOffset(GameLayout.boardSize);
        playButton.setClipBounds(GameLayout.iconBounds);
        playButton.setState(1);
        optionsButton = new StateIconSprite(bean);
        optionsButton.setOffset(GameLayout.trumpSize);
        optionsButton.setClipBounds(GameLayout.bannerBounds);
        optionsButton.setState(1);
        quitButton = new StateIconSprite(bean);
        quitButton.setOffset(GameLayout.deckSize);
        quitButton.setClipBounds(GameLayout.tipBounds);
        quitButton.setState(2);
        animator = new FadeSprite(bean);
        animator.setState(3);
    }

    @Override
    public void onBackPressed() {
        // Scene -2 is requested in any phase, even during a fade.
        bean.nextScene = -2;
    }

    @Override
    public void onTouch(float x, float y, MotionEvent event) {
        int x2 = (int) x, y2 = (int) y;
        // Touches are ignored until the first updateLogic tick has moved phase from 0 to 1.
        if (this.phase == 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A press made during a fade is dropped, so join or play cannot be triggered
                // twice.
                if (this.animator.state != 0) {
                    return;
                }

                // Sound is toggled on the next updateLogic tick. Join and play start a fade and
                // take effect when it ends, while the other three buttons post to the handler
                // straight away.
                if (soundButton.hitTest(x2, y2)) {
                    soundButton.setActive(true);
                } else if (joinButton.hitTest(x2, y2)) {
                    animator.setState(1);
                    joinButton.setActive(true);
                } else if (playButton.hitTest(x2, y2)) {
                    animator.setState(1);
                    playButton.setActive(true);
                } else if (progressBar.hitTest(x2, y2)) {
                    // These three buttons post messages 1, 2 and 3 to the handler; what those
                    // messages do is handled there.
                    bean.handler.sendEmptyMessage(1);
                } else if (optionsButton.hitTest(x2, y2)) {
                    bean.handler.sendEmptyMessage(2);
                } else if (quitButton.hitTest(x2, y2)) {
                    bean.handler.sendEmptyMessage(3);
                }
            }
        }
    }

    @Override
    public void updateLogic() {
        if (phase == 0) {
            // Phase 0 runs once. It posts message 5 and sets the sound mark to match soundEnabled.
            bean.handler.sendEmptyMessage(5);
            if (bean.soundEnabled) {
                soundMark.setState(1);
            } else {
                soundMark.setState(2);
            }
            this.phase = 1;
        } else if (phase == 1) {
            if (soundButton.active) {
                // Flips the setting and then updates the mark to match: state 1 for on, 2 for off.
                // Clearing active means one press toggles once.
                if (bean.soundEnabled) {
                    bean.soundEnabled = false;
                } else {
                    bean.soundEnabled = true;
                }

                if (bean.soundEnabled) {
                    soundMark.setState(1);
                } else {
                    soundMark.setState(2);
                }
                soundButton.setActive(false);
            }

            // Leave the menu once the fade-out has finished
            if (animator.state == 2) {
                // Join takes priority over play. Join leads to scene 3 and play to scene 1.
                if (joinButton.active) {
                    bean.nextScene = 3;
                    joinButton.setActive(false);
                } else if (playButton.active) {
                    bean.nextScene = 1;
                    playButton.setActive(false);
                }
                // The fade is put back to state 3, the value initScene gives it.
                animator.setState(3);
            }
        }
    }

    @Override
    public void onDraw(Canvas c) {
        background.draw(c);

        soundMark.draw(c);

        versionLabel.draw(c);

        overlay.draw(c);

        soundButton.draw(c);

        joinButton.draw(c);

        // Image 134 is drawn at the bar's offset before the strip, so the strip draws over it.
        progressBar.drawImage(c, 134, progressBar.offsetX, progressBar.offsetY);
        // The strip images are limited to the handBounds window inside the bar; each sits
        // chatBounds[2] apart and shifts left by scroll.
        progressBar.clipRect(c, progressBar.offsetX + GameLayout.handBounds[0], progressBar.offsetY + GameLayout.handBounds[1], GameLayout.handBounds[2], GameLayout.handBounds[3]);
        for (int i = 0; i < GameLayout.valueCodes.length; i += 1) {
            int frm = GameLayout.valueCodes[i];
            progressBar.drawImage(c, frm, progressBar.offsetX + GameLayout.chatBounds[0] + i * GameLayout.chatBounds[2] - progressBar.scroll, progressBar.offsetY + GameLayout.chatBounds[1]);
        }
        // Canvas.restore pops the most recently saved canvas state before the buttons are drawn.
        c.restore();

        playButton.draw(c);

        optionsButton.draw(c);

        quitButton.draw(c);

        this.animator.draw(c);

    }

    @Override
    public void updateAnimation(long dt) {
        animator.update(dt);
        int[] progress = GameLayout.chatBounds;
        // Pause, scroll forward, pause, scroll back, repeat
        if (progressBar.state == 1) {
            if (progressBar.cursor < progress[3]) {
                progressBar.cursor += 1;
            } else {
                progressBar.state = 2;
            }
        } else if (progressBar.state == 2) {
            progressBar.scroll += 1;
            if (progressBar.scroll > progressBar.scrollRange) {
                progressBar.scroll = progressBar.scrollRange;
                progressBar.cursor = 0;
                progressBar.state = 3;
            }
        } else if (progressBar.state == 3) {
            if (progressBar.cursor < progress[3]) {
                progressBar.cursor += 1;
            } else {
                progressBar.state = 4;
            }
        } else if (progressBar.state == 4) {
            progressBar.scroll -= 1;
            if (progressBar.scroll < 0) {
                progressBar.scroll = 0;
                progressBar.cursor = 0;
                progressBar.state = 1;
            }
        }
    }
}
