/*
 * Runs the card table. Host messages queue steps in sequence; updateLogic takes the next queued
 * step whenever sequence.state is not 1, and applyStep rebuilds the piles, the hand and the seat
 * views and sets phase from step.mode. Phase 2 deals the hand one card per tick, phase 3 lets the
 * player drag a highlighted card onto confirmButton, and phase 4 shows the played card for a few
 * ticks; phases 5 and 7 show scores. Phases 8, 9 and 10 lead out through the fade, which ends by
 * requesting scene 2. initScene must run first, because it creates every sprite and registers the
 * scene as host.listener.
 */
package app.game.scene;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.base.CanvasRenderer;
import app.base.ColorPaint;
import app.base.GameViewBase;
import app.constants.GameLayout;
import app.model.GameListener;
import app.model.GameModel;
import app.model.ModelEvent;
import app.util.EventFactory;
import app.widget.BoardView;
import app.widget.CounterSprite;
import app.widget.FadeSprite;
import app.widget.OrbitSprite;
import app.widget.RankListSprite;
import app.widget.ToggleButtonSprite;

public class BoardScene extends GameViewBase implements GameListener {

    /**
     * One per seatPositions entry; the number shows the count dealt so far in phase 2 and each
     * seat's cardCount after applyStep.
     */
    public CounterSprite[] bottomTiles;
    /**
     * Shows each seat's faceDownCount and is drawn in state 4 only when that count is above zero.
     */
    public CounterSprite[] topTiles;
    public ToggleButtonSprite[] pieces;
    /**
     * Rebuilt by every applyStep; it stays null until the first step, which is why onDraw checks
     * it.
     */
    public CounterSprite[][] grid;
    /**
     * Keyed by hand position from 0 up; applyStep clears and refills it, and the phase 2 deal
     * replaces entries at the same keys.
     */
    public SparseArray<CounterSprite> cards;
    /**
     * Carries the frame of the card being dragged; its state records where the card came from: 1
     * for a card in state 6, 7 for a card in state 7.
     */
    public CounterSprite dragCard;
    public CounterSprite resultCard;
    public CanvasRenderer confirmButton;
    public RankListSprite scoreView;
    public OrbitSprite messageView;
    public BoardView background;
    /**
     * Steps are keyed by arrival order and index points at the current one; a state of 1 holds
     * back the next step while a deal or a result display runs.
     */
    public StepQueue sequence;
    public GameModel host;
    public FadeSprite animator;

    /**
     * Counts ticks in phase 4; applyStep resets it to 0.
     */
    public int tickCount;
    public int waitTicks;
    /**
     * Next hand position to deal in phase 2; applyStep resets it to 0.
     */
    public int stepIndex;

    /**
     * 1 while a card is held, 0 otherwise; move and up events act only when it is 1.
     */
    public int dragging;

    @Override
    public void onStateChange(int s) {

    }

    /**
     * Only messages from the host are handled. Kind 4 stores the board and appends its step at key
     * count, so steps are keyed by arrival order. Kind 2 ends the game and enters phase 8, where a
     * touch or back starts the fade-out.
     */
    @Override
    public void onMessage(ModelEvent event, int from) {
        if (from == 1) {
            if (event.type == 4) {
                host.records = event.records;
                // The step is only stored here; updateLogic applies it once it is the entry at
                // index + 1.
                sequence.steps.put(sequence.count, event.info);
                sequence.count++;
            } else if (event.type == 2) {
                messageView.setState(2);
                host.finish();
                this.phase = 8;
            }
        }
    }

    public BoardScene(GameBean bean) {
        super(bean);
    }

    @Override
    public void initScene() {

        final int[][] dotOffsets = GameLayout.dotOffsets;
        final int[][] seatPositionsAlt = GameLayout.seatPositionsAlt;
        final int[][] seatPositions = GameLayout.seatPositions;

        // onMessage and updateLogic use host and sequence, so both must be set before any message
        // or tick.
        host = bean.model;
        // Registering here lets the host deliver onMessage to this scene.
        host.listener = this;
        background = new BoardView(bean);
        background.setState(1);

        cards = new SparseArray<>();
        // bottomTiles, topTiles and pieces get one sprite per layout entry. applyStep indexes all
        // three by tile, so step.neighbours must not be longer than any of them.
        bottomTiles = new CounterSprite[seatPositions.length];
        for (int i = 0; i < seatPositions.length; i += 1) {
            bottomTiles[i] = new CounterSprite(bean);
            bottomTiles[i].setOffset(seatPositions[i]);
            bottomTiles[i].setState(3);
        }

        topTiles = new CounterSprite[seatPositionsAlt.length];
        for (int i = 0; i < topTiles.length; i += 1) {
            topTiles[i] = new CounterSprite(bean);
            topTiles[i].setOffset(seatPositionsAlt[i]);
        }

        pieces = new app.widget.ToggleButtonSprite[dotOffsets.length];
        for (int i = 0; i < pieces.length; i += 1) {
            pieces[i] = new app.widget.ToggleButtonSprite(bean);
            pieces[i].setOffset(dotOffsets[i]);
        }

        dragCard = new CounterSprite(bean);

        confirmButton = new CanvasRenderer(bean);
        confirmButton.setClipBounds(GameLayout.backgroundBounds);

        resultCard = new CounterSprite(bean);

        scoreView = new RankListSprite(bean);
        scoreView.setOffset(GameLayout.callOffset);

        messageView = new OrbitSprite(bean);
        messageView.setOffset(GameLayout.pileSize);

        // The queue belongs to bean and is not created here, so its steps, index and state are
        // whatever the bean holds.
        sequence = bean.stepQueue;

        this.animator = new FadeSprite(bean);
        // Phase 10 starts the fade with setState(1) and treats state 2 as finished.
        animator.setState(3);

    }

    /**
     * In phase 8 back starts the fade-out, like a touch; in phases 9 and 10 leaving is already
     * under way, so back is ignored; in any other phase message 7 goes to the handler.
     */
    @Override
    public void onBackPressed() {
        if (phase == 8) {
            animator.setState(1);
            this.phase = 10;
        } else if (phase != 9 && phase != 10) {
            bean.handler.sendEmptyMessage(7);
        }
    }

    @Override
    public void onTouch(float x, float y, MotionEvent event) {
        final int[] bidOffset = GameLayout.bidOffset;
        int x2 = (int) x, y2 = (int) y;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (phase == 3) {
                // Searches from the highest key down; onDraw draws in increasing key order, so
                // where cards overlap, the one drawn on top is hit first.
                for (int i = this.cards.size() - 1; i >= 0; i -= 1) {
                    CounterSprite c = this.cards.valueAt(i);
                    if (c.hitTest(x2, y2)) {
                        int s = c.state;
                        // Only cards made playable in phase 3 can be lifted: state 6 (listed in
                        // deck) or state 7 (no card matched).
                        if (s == 6) {
                            // The original is set to state 0 while its copy follows the finger.
                            c.setState(0);
                            dragCard.frame = c.frame;
                            dragCard.offsetX = x2 - bidOffset[0];
                            dragCard.offsetY = y2 - bidOffset[1];
                            dragCard.setState(1);
                        } else if (s == 7) {
                            c.setState(0);
                            dragCard.frame = c.frame;
                            dragCard.offsetX = x2 - bidOffset[0];
                            dragCard.offsetY = y2 - bidOffset[1];
                            dragCard.setState(7);
                        } else {
                            // An unplayable card under the finger does not end the search, so a
                            // playable card beneath it can still be lifted.
                            continue;
                        }

                        dragging = 1;
                        break;
                    }
                }
            } else if (phase == 8) {
                this.animator.setState(1);
                this.phase = 10;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (this.phase == 3 && dragging == 1) {
                dragCard.offsetX = x2 - bidOffset[0];
                dragCard.offsetY = y2 - bidOffset[1];
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.phase == 3 && dragging == 1) {
                if (confirmButton.hitTest(x2, y2)) {
                    // Example: frame 3 dragged from state 7 is sent as -4, and showResult turns -4
                    // back into frame 3 in state 2, or into state 8 when bean.hideCards is set.
                    int c = dragCard.frame;
                    final int s = dragCard.state;
                    // Cards dragged in state 7 are sent as negative values
                    if (s == 7) {
                        c = -1 - c;
                    }

                    // The played card is shown at seat 0's offset.
                    showResult(c, 0);

                    ModelEvent e2 = EventFactory.obtainEvent(5);
                    e2.cardIndex = c;
                    e2.player = bean.player;
                    e2.round = bean.round;
                    host.send(e2);

                    // updateLogic has no branch for phase 6, so the scene waits here until the
                    // host's next step is applied.
                    this.phase = 6;
                } else {
                    // The drop missed the button: every card with the dragged frame is restored,
                    // so a duplicated frame restores all its copies. A dragCard state of 1 maps
                    // back to 6, and 7 stays 7.
                    for (int i = 0; i < cards.size(); i += 1) {
                        CounterSprite c = cards.valueAt(i);
                        if (c.frame == dragCard.frame) {
                            int s = dragCard.state;
                            if (s == 1) {
                                c.setState(6);
                            } else {
                                c.setState(s);
                            }
                        }
                    }
                }

                // This runs for both outcomes, so no card stays attached to the finger after
                // release.
                dragCard.setState(0);
                dragging = 0;
            }
        }
    }

    @Override
    public void onEvent(int n) {
        // Shows the message, tells the host with an event of type 2, and enters phase 9, which
        // waits a few ticks before fading out.
        if (n == 7) {
            messageView.setState(1);

            host.send(EventFactory.obtainEvent(2));
            this.phase = 9;
        }
    }

    @Override
    public void updateLogic() {
        if (phase == 0) {
            // applyStep sets phase from step.mode, unless the phase is 9.
            applyStep(this.sequence.current());
        } else if (phase == 2) {
            // Phase 2 deals one card per tick. For example, a width of 400 with 5 cards gives a
            // gap of 100 and x offsets of 0 to 400; a single card uses half the width. When the
            // hand is done, sequence.state is cleared so the next step can be taken.
            final int[] hand = this.sequence.current().handCards;
            if (stepIndex < hand.length) {
                final int[] scoreBoardBounds = GameLayout.scoreBoardBounds;
                // Unlike applyStep, this layout has no cap at scoreBoardBounds[4] and no centring
                // shift, and only -53 gets its own state.
                int gap = hand.length > 1 ? scoreBoardBounds[2] / (hand.length - 1) : scoreBoardBounds[2] / 2;
                // cards.put replaces the hidden sprite that applyStep built at the same key.
                CounterSprite c = new CounterSprite(bean);
                c.frame = hand[stepIndex];
                c.offsetX = scoreBoardBounds[0] + gap * stepIndex;
                c.offsetY = scoreBoardBounds[1];
                c.setClipBounds(GameLayout.chipBounds);

                if (c.frame == -53) {
                    c.setState(8);
                } else {
                    c.setState(1);
                }
                cards.put(stepIndex, c);

                for (int i = 0; i < bottomTiles.length; i += 1) {
                    // Every bottom tile shows the number dealt so far, so it reads 3 after the
                    // third card.
                    bottomTiles[i].setNumber(stepIndex + 1);
                }

                stepIndex += 1;
            } else {
                // updateLogic does nothing in phase 1; the scene waits there for the next step.
                this.phase = 1;
                sequence.state = 0;
            }
        } else if (phase == 4) {
            // applyStep set tickCount to 0, so the check fails on six ticks (0 to 5) and the
            // result card is hidden on the seventh; clearing sequence.state lets the check below
            // take the next step on that same tick.
            if (tickCount > 5) {
                resultCard.setState(0);
                this.phase = 1;
                sequence.state = 0;
            }

            tickCount += 1;
        } else if (phase == 5) {
            // The score view blinks every tick until another step replaces phase 5.
            scoreView.toggleBlink();
        } else if (phase == 9) {
            // Starting from 0, the counter reaches 5 after five ticks and the fade starts on the
            // sixth.
            if (waitTicks < 5) {
                waitTicks += 1;
            } else {
                animator.setState(1);
                this.phase = 10;
            }
        } else if (phase == 10) {
            // Fade state 2 means the fade-out is complete, so the host is finished and scene 2 is
            // requested.
            if (animator.state == 2) {
                host.finish();
                bean.nextScene = 2;
            }
        }

        // Move on to the next queued step when one has arrived
        if (sequence.state != 1 && sequence.steps.get(sequence.index + 1) != null) {
            sequence.index += 1;
            // A step applied in phase 9 or 10 redraws the board but keeps the phase, so leaving is
            // not interrupted.
            applyStep(sequence.current());
        }
    }

    /**
     * Shows a played card at seat r, which must be a valid index into playerSeatOffsets. Values of
     * 0 and above appear face up in state 1; a negative value is hidden in state 8 when
     * bean.hideCards is set, and otherwise shows frame -(c + 1) in state 2, so -4 shows frame 3.
     */
    public final void showResult(int c, int r) {
        if (c >= 0) {
            resultCard.frame = c;
            resultCard.setState(1);
        } else if (bean.hideCards) {
            resultCard.setState(8);
        } else {
            resultCard.frame = -(c + 1);
            resultCard.setState(2);
        }

        resultCard.setOffset(GameLayout.playerSeatOffsets[r]);
    }

    /**
     * Rebuilds every board sprite from one step and then runs the set-up for the phase taken from
     * step.mode. Every hand card is rebuilt face up first, and the phase branches then hide, raise
     * or score them.
     */
    public final void applyStep(SeatInfo step) {
        final int[] scoreBoardBounds = GameLayout.scoreBoardBounds;
        if (phase != 9) {
            phase = step.mode;
        }

        int[][] piles = step.piles;
        int[] trickBounds = GameLayout.trickBounds;
        this.grid = new CounterSprite[piles.length][];
        // Piles are centred on trickBounds[0]. Example: x of 300, half-spacing of 20 and 3 piles
        // give x0 = 260, so the columns sit at 260, 300 and 340; each pile's cards are centred on
        // trickBounds[1] in the same way.
        int x0 = trickBounds[0] - (piles.length - 1) * trickBounds[2];
        for (int i = 0; i < piles.length; i += 1) {
            grid[i] = new CounterSprite[piles[i].length];
            int y = trickBounds[1] - (piles[i].length - 1) * trickBounds[3];
            for (int j = 0; j < piles[i].length; j += 1) {
                this.grid[i][j] = new CounterSprite(bean);
                this.grid[i][j].frame = piles[i][j];
                this.grid[i][j].offsetX = x0 + i * 2 * trickBounds[2];
                this.grid[i][j].offsetY = y + j * 2 * trickBounds[3];
                this.grid[i][j].setState(5);
            }
        }

        int gap = 0;
        int[] hand = step.handCards;
        if (hand.length > 1) {
            gap = scoreBoardBounds[2] / (hand.length - 1);
        } else {
            gap = scoreBoardBounds[2] / 2;
        }

        int x = 0;
        // The gap is capped at scoreBoardBounds[4] and the hand is then centred. Example: width
        // 400 with 2 cards gives a gap of 400; a cap of 60 cuts it to 60, and x = (400 - 60) / 2 =
        // 170.
        if (gap > scoreBoardBounds[4]) {
            gap = scoreBoardBounds[4];
            x = (scoreBoardBounds[2] - (hand.length - 1) * gap) / 2;
        }

        // Clearing first keeps the keys equal to hand positions, which the phase 2 deal relies on
        // when it replaces entries.
        cards.clear();
        for (int i = 0; i < hand.length; i += 1) {
            int card = hand[i];
            CounterSprite c = new CounterSprite(bean);
            // -53 and -54 map to states 8 and 9 and carry no frame. Any other negative value
            // shows frame -1 - card in state 2, so -4 shows frame 3.
            if (card < 0) {
                // Negative cards skip the centring shift x and start at scoreBoardBounds[0].
                c.offsetX = scoreBoardBounds[0] + gap * i;
                c.offsetY = scoreBoardBounds[1];
            } else {
                c.offsetX = scoreBoardBounds[0] + x + gap * i;
                c.offsetY = scoreBoardBounds[1];
            }
            c.setClipBounds(GameLayout.chipBounds);

            if (card >= 0) {
                c.frame = card;
                c.setState(1);
            } else {
                if (card == -53) {
                    c.setState(8);
                } else if (card == -54) {
                    c.setState(9);
                } else {
                    c.frame = -1 - card;
                    c.setState(2);
                }
            }

            cards.put(i, c);
        }
        // Any dragged copy is hidden and the score view is reset before the phase-specific set-up.
        dragCard.setState(0);
        scoreView.setState(0);

        if (phase == 2) {
            // State 1 holds back the next step until the deal ends; all cards are hidden so that
            // phase 2 can reveal them one per tick from position 0.
            sequence.state = 1;
            for (int i = 0; i < cards.size(); i += 1) {
                CounterSprite c = cards.valueAt(i);
                c.setState(0);
            }
            stepIndex = 0;
        } else if (phase == 4) {
            // The queue is held until phase 4 has shown the last played card at step.seat for its
            // ticks.
            sequence.state = 1;
            showResult(step.lastPlayed, step.seat);
            tickCount = 0;
        } else if (phase == 3) {
            int[] playable = step.deck;
            boolean matched = false;
            for (int i = 0; i < playable.length; i += 1) {
                for (int j = 0; j < cards.size(); j += 1) {
                    CounterSprite c = cards.valueAt(j);
                    // Cards that have already matched are in state 6, so a frame listed twice in
                    // deck has no extra effect.
                    if (c.state == 1 && c.frame == playable[i]) {
                        // Matched cards are raised to scoreBoardBounds[3] and marked 6, the state
                        // onTouch lets the player lift.
                        c.offsetY = scoreBoardBounds[3];
                        c.setState(6);
                        matched = true;
                    }
                }
            }

            // No matching card: every face-up card becomes playable
            if (!matched) {
                for (int i = 0; i < cards.size(); i += 1) {
                    CounterSprite c = cards.valueAt(i);
                    if (c.state == 1) {
                        c.offsetY = scoreBoardBounds[3];
                        c.setState(7);
                    }
                }
            }
        } else if (phase == 5) {
            scoreView.setData(step.slots);
            scoreView.setState(1);
        } else if (phase == 7) {
            // A seatIndex of -1 skips scoring. step.mode is rewritten, so applying this step
            // again lands in phase 5.
            Slots slots = step.slots;
            int index = step.seatIndex;
            if (index != -1) {
                ScoreData score = bean.scoreData;
                // Each scored step adds one round, adds a win when that slot's flag is set, and
                // adds that slot's value to the total.
                score.rounds += 1;
                if (slots.flags[index]) {
                    score.wins += 1;
                }
                score.total += slots.values[index];
                // Record the values with the chosen slot swapped to the front
                int[] copy = slots.values.clone();
                copy[0] = slots.values[index];
                copy[index] = slots.values[0];

                score.addScores(copy);
            }

            scoreView.setData(step.slots);
            scoreView.setState(1);

            step.mode = 5;
            this.phase = 5;
        }

        final TileSpec[] seats = step.neighbours;
        for (int i = 0; i < seats.length; i += 1) {
            TileSpec seat = seats[i];
            this.pieces[i].label = seat.name;
            this.pieces[i].background = new ColorPaint(seat.color);
            this.pieces[i].pressed = seat.turn;
            this.pieces[i].setState(seat.kind);
            this.topTiles[i].setNumber(seat.faceDownCount);
            // The number is read back after setNumber, so the tile shows in state 4 only for a
            // positive count and is set to 0 otherwise.
            if (this.topTiles[i].number > 0) {
                this.topTiles[i].setState(4);
            } else {
                this.topTiles[i].setState(0);
            }
            this.bottomTiles[i].setNumber(seat.cardCount);
        }
    }


    @Override
    public void onDraw(Canvas c) {
        // Drawn back to front: table, seat counters, seat labels, piles, hand, result card,
        // dragged card, scores, message and, last, the fade overlay, so the dragged card stays
        // above the hand.
        background.draw(c);

        for (int i = 0; i < bottomTiles.length; i += 1) {
            bottomTiles[i].draw(c);
        }

        for (int i = 0; i < topTiles.length; i += 1) {
            topTiles[i].draw(c);
        }

        for (int i = 0; i < pieces.length; i += 1) {
            pieces[i].draw(c);
        }

        if (grid != null) {
            for (int i = 0; i < grid.length; i += 1) {
                for (int k = 0; k < grid[i].length; k += 1) {
                    grid[i][k].draw(c);
                }
            }
        }

        for (int i = 0; i < cards.size(); i += 1) {
            CounterSprite card = cards.valueAt(i);
            card.draw(c);
        }

        resultCard.draw(c);

        dragCard.draw(c);

        scoreView.draw(c);

        messageView.draw(c);

        this.animator.draw(c);
    }

    @Override
    public void updateAnimation(long dt) {
        // Hand sprites animate only in phase 3, while cards are playable; the message and the fade
        // animate every frame.
        if (phase == 3) {
            for (int i = 0; i < cards.size(); i += 1) {
                cards.valueAt(i).advanceTick();
            }
        }

        messageView.animate();

        this.animator.update(dt);
    }
}
