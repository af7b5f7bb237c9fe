/*
 * Runs one table of a four-seat card game in which cards 0 to 51 are built onto per-suit piles
 * outward from rank index 6, and a hand that cannot play lays a card face down, which is kept in
 * the hand as -(card + 1). updateLogic steps the table once per tick: STATE_IDLE shuffles, deals
 * and seats players, STATE_DEAL lays the local cards out one per tick, and startTurn sends each
 * turn to touch input, the AI step or a remote player's message. onTouch, onMessage and the AI
 * step all end in playCard, which removes the card, repaints the seats and broadcasts a SeatInfo
 * snapshot to every record. STATE_PLAY then applies that card to the table after a short delay and
 * passes the turn on. When the hand on turn has no open card left, startTurn scores the round into
 * scoreTally and bean.scoreData, and the view waits in STATE_ROUND_END for the button.
 */
package app.game.scene;

import android.graphics.Canvas;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import app.base.CanvasRenderer;
import app.base.ColorPaint;
import app.base.GameViewBase;
import app.constants.GameLayout;
import app.model.GameListener;
import app.model.GameModel;
import app.model.ListItem;
import app.model.ModelEvent;
import app.widget.AnimSprite;
import app.widget.BoardView;
import app.widget.CounterSprite;
import app.widget.FadeSprite;
import app.widget.OrbitSprite;
import app.widget.RankListSprite;
import app.widget.ToggleButtonSprite;

import com.game.core.GameBean;

import app.util.EventFactory;

import java.util.Collections;
import java.util.Vector;

/**
 * Table view for a four-seat card game. updateLogic steps a state machine once per tick. Seat
 * index 0 is the local hand, which is drawn through cardViews. Every other record gets its own
 * SeatInfo snapshot through model.dispatch.
 */
public class GameTableView extends GameViewBase implements GameListener {
  public BoardView board;
  /**
   * Current STATE_* value; updateLogic, onTouch and onMessage each branch on it and move it
   * forward.
   */
  public int state;
  private static final int STATE_IDLE = 0;
  private static final int STATE_HUMAN_TURN = 1;
  private static final int STATE_DEAL = 2;
  private static final int STATE_AI_TURN = 3;
  private static final int STATE_PLAY = 4;
  private static final int STATE_ROUND_END = 5;
  private static final int STATE_SHOW_MINE = 6;
  private static final int STATE_SHOW_ALL = 7;
  private static final int STATE_GAME_OVER = 8;

  /**
   * MODE_* values go into SeatInfo.mode so each receiver knows whether to wait, take its turn or
   * show results; broadcastState picks one from its stage argument and sendSeatUpdate from state.
   */
  private static final int MODE_WAIT = 1;
  private static final int MODE_DEAL = 2;
  private static final int MODE_TURN = 3;
  private static final int MODE_PLAY = 4;
  private static final int MODE_ROUND_END = 5;
  private static final int MODE_SHOW_ALL = 7;

  public GameModel model;
  public CounterSprite[] pileCards;
  public CounterSprite[] trickCards;
  public ToggleButtonSprite[] seatViews;
  public CanvasRenderer confirmButton;
  public CounterSprite dragCard;
  public CounterSprite actionCard;
  /**
   * Holds the deck, the four hands, the piles, the seat on turn (current) and the last played
   * value; hands hold open cards as 0..51 and face-down ones as -(card + 1).
   */
  public CardState cardState;
  /**
   * Round result filled by startTurn when a round ends; buildTally hands out a copy of it for each
   * receiver.
   */
  public Slots scoreTally;
  /**
   * Sprites for the local hand keyed by hand position, so valueAt(i) follows hand order after each
   * rebuild.
   */
  public SparseArray<CounterSprite> cardViews;
  /**
   * Same map object as model.records, assigned in initScene, so records added or removed through
   * model show up here too.
   */
  public SparseArray<ListItem> playerRecords;
  public OrbitSprite messageView;
  public FadeSprite resultView;
  /**
   * One sprite column per pile, rebuilt by layoutPiles; null until the first deal.
   */
  public CounterSprite[][] cardGroups;
  /**
   * Four seats; index 0 is the local player and indexes 1 to 3 feed seatViews.
   */
  public TileSpec[] seats;
  /**
   * Number of local cards laid out so far in STATE_DEAL; one more is added on each tick.
   */
  public int dealIndex;
  public AnimSprite buttonView;
  public RankListSprite scoreView;
  /**
   * 1 while a card is being dragged in STATE_HUMAN_TURN, 0 otherwise.
   */
  public int dragging;
  /**
   * Ticks since the last playCard; STATE_PLAY applies the played card once this passes 5.
   */
  public int waitCount;
  /**
   * Ticks spent in STATE_SHOW_ALL before the result view is shown.
   */
  public int idleTicks;

  public GameTableView(GameBean bean) {
    super(bean);
  }

  /**
   * Handles records joining and leaving and remote plays. A type 1 from an unknown id adds a
   * ListItem and, once a round is running, sends that id the current snapshot; a type 1 from a
   * known id only resends it. Type 2 turns the leaver's seat into an AI seat and drops the id from
   * records, connections and streams. Type 5 is a play, where cardIndex is a card 0..51 or -(card
   * + 1) for face down, and it is applied only when it is that seat's turn in STATE_SHOW_MINE and
   * the card is legal.
   */
  @Override
  public void onMessage(ModelEvent event, int seatId) {
    int action = event.type;
    Object rec = model.records.get(seatId);
    boolean present = rec != null;

    if (present) {
      if (action != 1) {
        if (action != 5) {
          if (action == 2) {
            int seatIndex = findSeatIndex(seatId);
            if (seatIndex != -1) {
              resetSeat(seatIndex);
            }
            // seatIndex was found before resetSeat cleared the seat. If the leaver was the player
            // being waited on, resetSeat has already marked the seat as AI (kind 2), so the AI
            // plays that turn.
            if (seatIndex == cardState.current && state == STATE_SHOW_MINE) {
              state = STATE_AI_TURN;
            }
            model.records.remove(seatId);
            model.connections.remove(seatId);
            model.streams.remove(seatId);
            updateSeatViews();
          }
          return;
        }

        int seatIndex = findSeatIndex(seatId);
        int value = event.cardIndex;

        // A play from an id that holds no seat falls through to sendSeatUpdate, so the sender gets
        // the current snapshot back instead.
        if (seatIndex != -1) {
          boolean consumed = false;

          // Plays made out of turn are only logged; consumed stays false, so nothing is applied.
          if (seatIndex != cardState.current || state != STATE_SHOW_MINE) {
            Log.v("TEST", "gamerInt != throwInt");
          } else if (value >= 0) {
            CardState temp = cardState;
            Vector<Integer> deck = temp.playableCards();
            boolean playable = false;
            for (int i = 0; i < deck.size(); ++i) {
              if (deck.get(i) == value) {
                playable = true;
                break;
              }
            }

            if (playable) {
              Vector<Integer> hand = temp.hands[seatIndex];
              for (int i = 0; i < hand.size(); ++i) {
                if (hand.get(i) == value) {
                  consumed = true;
                  break;
                }
              }
            }
          } else {
            // a face-down card may only be laid when no card of the hand can be played openly
            int card = -(value + 1);

            CardState temp = cardState;
            Vector<Integer> deck = temp.playableCards();
            boolean playable = false;
            for (int i = 0; i < deck.size(); ++i) {
              if (temp.hands[seatIndex].contains(deck.get(i))) {
                playable = true;
                break;
              }
            }

            // For example, value -20 names card 19, which is accepted only when no playable card
            // is in the hand and card 19 is held.
            if (!playable) {
              Vector<Integer> hand = cardState.hands[seatIndex];
              for (int i = 0; i < hand.size(); ++i) {
                if (hand.get(i) == card) {
                  consumed = true;
                  break;
                }
              }
            }
          }

          // playCard removes the card and broadcasts the play; STATE_PLAY then puts it on the
          // table after the delay.
          if (consumed) {
            playCard(value);
            state = STATE_PLAY;
          }
          return;
        }
      }
    } else {
      if (action != 1) {
        return;
      }

      // Seats are only assigned in STATE_IDLE from the first four records, so an id that joins
      // mid-round gets a record but no seat until a later deal.
      ListItem entry = new ListItem();
      entry.id = seatId;
      entry.color = event.color;
      entry.name = event.name;
      model.records.put(seatId, entry);

      // Before the first deal cardState has no hands yet, so no snapshot is sent.
      if (state == STATE_IDLE) {
        return;
      }
    }

    sendSeatUpdate(seatId);
  }

  /**
   * Builds every sprite from GameLayout positions and registers this view as model's listener; it
   * must run before updateLogic, onDraw or onMessage, since they all use these fields. The pile,
   * trick and seat-icon arrays take their lengths from the layout tables, while seats is fixed at
   * four.
   */
  @Override
  public void initScene() {
    int[][] iconOffsets = GameLayout.dotOffsets;
    int[][] tablePositions = GameLayout.seatPositionsAlt;
    int[][] pilePositions = GameLayout.seatPositions;

    model = bean.model;
    playerRecords = model.records;
    // From here on, model events arrive in onMessage.
    model.listener = this;

    board = new BoardView(bean);
    board.setState(1);

    cardViews = new SparseArray<>();

    pileCards = new CounterSprite[pilePositions.length];
    for (int i = 0; i < pilePositions.length; ++i) {
      pileCards[i] = new CounterSprite(bean);
      pileCards[i].setOffset(pilePositions[i]);
      pileCards[i].setState(3);
    }

    trickCards = new CounterSprite[tablePositions.length];
    for (int i = 0; i < trickCards.length; ++i) {
      trickCards[i] = new CounterSprite(bean);
      trickCards[i].setOffset(tablePositions[i]);
    }

    seats = new TileSpec[4];
    for (int i = 0; i < seats.length; ++i) {
      seats[i] = new TileSpec();
    }

    seatViews = new ToggleButtonSprite[iconOffsets.length];
    for (int i = 0; i < seatViews.length; ++i) {
      seatViews[i] = new ToggleButtonSprite(bean);
      seatViews[i].setOffset(iconOffsets[i]);
    }
    cardState = new CardState();

    dragCard = new CounterSprite(bean);
    confirmButton = new CanvasRenderer(bean);
    confirmButton.setClipBounds(GameLayout.backgroundBounds);
    actionCard = new CounterSprite(bean);

    scoreView = new RankListSprite(bean);
    scoreView.setOffset(GameLayout.callOffset);

    buttonView = new AnimSprite(bean);
    buttonView.setOffset(GameLayout.cancelSize);
    buttonView.setClipBounds(GameLayout.badgeBounds);

    messageView = new OrbitSprite(bean);
    messageView.setOffset(GameLayout.pileSize);
    scoreTally = new Slots();

    resultView = new FadeSprite(bean);
    resultView.setState(3);
  }

  /**
   * Back is ignored in STATE_SHOW_ALL and STATE_GAME_OVER, so the closing sequence runs only once;
   * otherwise the handler gets message 7.
   */
  @Override
  public void onBackPressed() {
    if (state != STATE_SHOW_ALL && state != STATE_GAME_OVER) {
      bean.handler.sendEmptyMessage(7);
    }
  }

  /**
   * Drives dragging of local cards during STATE_HUMAN_TURN and the continue button during
   * STATE_ROUND_END. A press picks the topmost raised card: state 6 (playable) starts an open drag
   * and state 7 (face-down choice) starts a face-down drag. A release over confirmButton plays the
   * card, and a release anywhere else puts it back. Positions are shifted by GameLayout.bidOffset
   * so that the drag sprite keeps a fixed place relative to the finger.
   */
  @Override
  public void onTouch(float x, float y, MotionEvent event) {
    int[] dragOffsets = GameLayout.bidOffset;
    int px = (int) x;
    int py = (int) y;

    int action = event.getAction();
    if (action == MotionEvent.ACTION_DOWN) {
      if (state == STATE_HUMAN_TURN) {
        // Scans from the last sprite down, which onDraw paints last, so the card on top wins when
        // sprites overlap.
        for (int i = cardViews.size() - 1; i >= 0; --i) {
          CounterSprite sprite = cardViews.valueAt(i);
          if (sprite.hitTest(px, py)) {
            int spriteState = sprite.state;
            // The hand sprite is hidden (state 0) while dragCard stands in for it with the same
            // frame.
            if (spriteState == 6) {
              sprite.setState(0);
              CounterSprite dragView = dragCard;
              dragView.frame = sprite.frame;
              dragView.offsetX = px - dragOffsets[0];
              dragView.offsetY = py - dragOffsets[1];
              dragView.setState(1);
            } else if (spriteState == 7) {
              sprite.setState(0);
              CounterSprite dragView = dragCard;
              dragView.frame = sprite.frame;
              dragView.offsetX = px - dragOffsets[0];
              dragView.offsetY = py - dragOffsets[1];
              dragView.setState(7);
            } else {
              // A hit on an unraised card is skipped, so a raised card below it can still be
              // picked.
              continue;
            }
            dragging = 1;
            return;
          }
        }
      } else if (state == STATE_ROUND_END) {
        // Going back to STATE_IDLE makes the next updateLogic deal a new round.
        if (buttonView.hitTest(px, py)) {
          buttonView.setState(0);
          scoreView.setState(0);
          state = STATE_IDLE;
        }
      }
    } else if (action == MotionEvent.ACTION_MOVE) {
      if (state == STATE_HUMAN_TURN && dragging == 1) {
        CanvasRenderer dragView = dragCard;
        dragView.offsetX = px - dragOffsets[0];
        dragView.offsetY = py - dragOffsets[1];
      }
    } else if (action == MotionEvent.ACTION_UP) {
      if (state == STATE_HUMAN_TURN && dragging == 1) {
        if (confirmButton.hitTest(px, py)) {
          CounterSprite dragView = dragCard;
          int value = dragView.frame;
          // Drag state 7 is encoded as -(frame + 1), the face-down form that playCard expects; for
          // example, frame 19 becomes -20.
          if (dragView.state == 7) {
            value = -(value + 1);
          }
          playCard(value);
          state = STATE_PLAY;
        } else {
          // Each hand sprite with the dragged frame is restored: an open drag returns to 6 and a
          // face-down drag returns to 7.
          for (int i = 0; i < cardViews.size(); ++i) {
            CounterSprite target = cardViews.valueAt(i);
            if (target.frame == dragCard.frame) {
              int dragState = dragCard.state;
              if (dragState == 1) {
                target.setState(6);
              } else {
                target.setState(dragState);
              }
            }
          }
        }
        // Cleared on every release during the human turn, whether or not a card was played.
        dragCard.setState(0);
        dragging = 0;
      }
    }
  }

  @Override
  public void onStateChange(int frame) {

  }

  /**
   * Result code 7 starts the closing sequence: it shows the message, posts event 2 to model, sends
   * 3 to the table server handler and enters STATE_SHOW_ALL, where updateLogic counts idleTicks
   * before showing the result view.
   */
  @Override
  public void onEvent(int resultCode) {
    if (resultCode == 7) {
      messageView.setState(1);
      model.post(EventFactory.obtainEvent(2));

      bean.tableServer.handler.sendEmptyMessage(3);
      state = STATE_SHOW_ALL;
    }
  }

  /**
   * Paints back to front: board, seat counters, piles and the local hand, then the played and
   * dragged cards above the hand, with the score, button, message and result overlays last.
   */
  @Override
  public void onDraw(Canvas canvas) {
    board.draw(canvas);

    for (int i = 0; i < pileCards.length; ++i) {
      pileCards[i].draw(canvas);
    }

    for (int i = 0; i < trickCards.length; ++i) {
      trickCards[i].draw(canvas);
    }

    for (int i = 0; i < seatViews.length; ++i) {
      seatViews[i].draw(canvas);
    }
    // cardGroups stays null until the first layoutPiles call.
    if (cardGroups != null) {
      for (int i = 0; i < cardGroups.length; i++) {
        for (int j = 0; j < cardGroups[i].length; j++) {
          cardGroups[i][j].draw(canvas);
        }
      }
    }

    for (int i = 0; i < cardViews.size(); ++i) {
      cardViews.valueAt(i).draw(canvas);
    }
    actionCard.draw(canvas);
    dragCard.draw(canvas);

    scoreView.draw(canvas);
    buttonView.draw(canvas);

    messageView.draw(canvas);
    resultView.draw(canvas);
  }

  /**
   * Runs one tick of the state machine; each branch waits, advances a counter or moves state on.
   * STATE_HUMAN_TURN and STATE_SHOW_MINE have no branch here because they wait for onTouch or
   * onMessage.
   */
  @Override
  public void updateLogic() {
    int[] cardBounds = GameLayout.chipBounds;
    int[] scoreBounds = GameLayout.scoreBoardBounds;

    if (state == STATE_IDLE) {
      CardState temp = cardState;
      // Each round gets a fresh deck 0..51 and four empty hands; piles start empty, and
      // layoutPiles then clears the pile sprites.
      temp.cards = new int[52];
      temp.hands = new Vector[4];
      for (int i = 0; i < temp.hands.length; i++) {
        temp.hands[i] = new Vector<Integer>();
      }

      for (int i = 0; i < temp.cards.length; i++) {
        temp.cards[i] = i;
      }
      temp.piles = new int[0][0];
      layoutPiles(cardState.piles);
      cardState.shuffle(cardState.cards);
      // i / 13 gives 13 consecutive shuffled positions to each hand: positions 0..12 go to hand 0,
      // 13..25 to hand 1, and so on.
      for (int i = 0; i < cardState.cards.length; i++) {
        cardState.hands[i / 13].add(cardState.cards[i]);
      }

      // Up to four record ids are collected; unused slots stay 0 and become AI seats when no
      // record has id 0.
      int count = playerRecords.size();
      int[] order = new int[4];
      if (count > 4) {
        count = 4;
      }
      for (int i = 0; i < count; ++i) {
        ListItem record = playerRecords.valueAt(i);
        order[i] = record.id;
      }
      cardState.shuffle(order);
      // seat id 1 always takes the first seat
      int value1 = order[0];
      order[0] = 1;
      // The id moved out of position 0 takes the slot that id 1 came from; for example, [4, 1, 0,
      // 0] becomes [1, 4, 0, 0].
      for (int i = 1; i < 4; i++) {
        if (order[i] == 1) {
          order[i] = value1;
          break;
        }
      }

      for (int i = 0; i < seats.length; ++i) {
        int seatId = order[i];
        ListItem record = playerRecords.get(seatId);
        if (record == null) {
          seats[i].name = GameLayout.aiName;
          seats[i].color = -1;
          // kind 2 marks an AI seat and 1 a human seat. startTurn and the tally codes branch
          // on it.
          seats[i].kind = 2;
        } else {
          seats[i].name = record.name;
          seats[i].color = record.color;
          seats[i].kind = 1;
        }
        seats[i].faceDownCount = 0;
        // findSeatIndex searches on the seat id, and resetSeat sets it to 0.
        seats[i].id = seatId;
        seats[i].cardCount = 0;
        seats[i].turn = false;
      }

      updateSeatViews();
      dealIndex = 0;
      // Stage 2 tells every record that a deal has started.
      broadcastState(2);
      state = STATE_DEAL;
    } else if (state == STATE_DEAL) {
      Vector<Integer>[] hands = cardState.hands;

      // One local card is laid out per tick, and all seat counters count up in step with it.
      if (dealIndex < hands[0].size()) {
        // Spreads the 13 cards over scoreBounds[2] with twelve gaps; for example, a width of 600
        // gives a gap of 50.
        int gap = scoreBounds[2] / (hands[0].size() - 1);
        CounterSprite card = new CounterSprite(bean);
        card.frame = hands[0].get(dealIndex);
        card.offsetX = gap * dealIndex + scoreBounds[0];
        card.offsetY = scoreBounds[1];
        card.setClipBounds(cardBounds);
        card.setState(1);
        cardViews.put(dealIndex, card);
        for (int i = 0; i < pileCards.length; i++) {
          pileCards[i].setNumber(dealIndex + 1);
        }

        for (int i = 0; i < seats.length; i++) {
          seats[i].cardCount = dealIndex + 1;
        }
        dealIndex++;
      } else {
        CardState temp = cardState;

        // The hands are sorted only after the animation, so sprites laid out in deal order are
        // re-labelled in sorted order below.
        for (int i = 0; i < temp.hands.length; ++i) {
          Collections.sort(temp.hands[i]);
        }

        // The seat holding card 6 (rank index 6 of the first suit) leads the round.
        for (int i = 0; i < temp.hands.length; ++i) {
          int idx = -1;
          Vector<Integer> hand = temp.hands[i];
          for (int j = 0; j < hand.size(); ++j) {
            if (hand.get(j) == 6) {
              idx = j;
              break;
            }
          }
          if (idx != -1) {
            temp.current = i;
            break;
          }
        }

        // cardViews keys are 0..12 from the deal, so valueAt(i) matches sorted position i.
        for (int i = 0; i < hands[0].size(); ++i) {
          cardViews.valueAt(i).frame = hands[0].get(i);
        }
        startTurn(cardState.current);
      }
    } else if (state == STATE_AI_TURN) {
      // The AI picks uniformly at random among the playable cards it holds; if it holds none, it
      // picks among face-down encodings of its open cards.
      CardState thisRef = cardState;
      int handCount = thisRef.current;
      Vector<Integer> deck = thisRef.playableCards();
      Vector<Integer> eligible = new Vector<>();
      for (int i = 0; i < deck.size(); ++i) {
        for (int j = 0; j < thisRef.hands[handCount].size(); ++j) {
          if (deck.get(i) == thisRef.hands[handCount].get(j)) {
            eligible.add(deck.get(i));
            break;
          }
        }
      }

      // Entries that are already face down are skipped, and open card 19 becomes choice -20.
      // startTurn only sends a seat here when it holds an open card, so eligible is never empty at
      // nextInt.
      if (eligible.size() == 0) {
        for (int i = 0; i < thisRef.hands[handCount].size(); ++i) {
          if (thisRef.hands[handCount].get(i) < 0) {
            continue;
          }
          eligible.add(-(thisRef.hands[handCount].get(i) + 1));
        }
      }

      int index = thisRef.random.nextInt(eligible.size());
      playCard(eligible.get(index));
      state = STATE_PLAY;
    } else if (state == STATE_PLAY) {
      // The played card stays on show until waitCount passes 5; playCard reset it to 0, so the
      // move is applied on the seventh tick after the play.
      if (waitCount > 5) {
        CardState cardInfo = cardState;
        int playedCard = cardInfo.played;

        // 마지막 카드 상태 확인
        int actionType = actionCard.state;
        // State 1 marks an open play, which is placed on its suit's pile; states 2 and 8 mark a
        // face-down play.
        if (actionType == 1) {
          int[][] stacks = cardInfo.piles;
          int number = playedCard % 13;
          int suit = playedCard / 13;
          // A rank-6 card opens a new pile of its own; the array is copied one longer, so two
          // piles become three with [card] last.
          if (number == 6) {
            int[][] append = new int[stacks.length + 1][];
            for (int i = 0; i < stacks.length; i++) {
              append[i] = new int[stacks[i].length];
              for (int j = 0; j < stacks[i].length; j++) {
                append[i][j] = stacks[i][j];
              }
            }
            append[stacks.length] = new int[1];
            append[stacks.length][0] = playedCard;
            stacks = append;
          } else if (number < 6) {
            for (int i = 0; i < stacks.length; i++) {
              if (stacks[i][0] / 13 == suit) {
                if (stacks[i].length == 1) {
                  int top = stacks[i][0];
                  stacks[i] = new int[2];
                  stacks[i][0] = playedCard;
                  stacks[i][1] = top;
                } else {
                  stacks[i][0] = playedCard;
                }
                break;
              }
            }
          } else if (number > 6) {
            for (int i = 0; i < stacks.length; i++) {
              if (stacks[i][0] / 13 == suit) {
                if (stacks[i].length == 1) {
                  int top = stacks[i][0];
                  stacks[i] = new int[2];
                  stacks[i][0] = top;
                  stacks[i][1] = playedCard;
                } else {
                  stacks[i][1] = playedCard;
                }
                break;
              }
            }
          }
          cardState.piles = stacks;
        } else if (actionType == 2 || actionType == 8) {
          int current = cardInfo.current;
          int value = -(playedCard + 1);
          for (int i = 0; i < cardInfo.hands[current].size(); ++i) {
            if (cardInfo.hands[current].get(i) == value) {
              cardInfo.hands[current].remove(i);
              break;
            }
          }
          cardInfo.hands[current].add(playedCard);
          Collections.sort(cardInfo.hands[current]);
        }
        layoutPiles(cardState.piles);

        // The local hand is rebuilt from hands[0]. The gap is capped at scoreBounds[4], and open
        // cards are centred by offset; for example, a width of 600 with 4 cards gives a gap of
        // 200, which is capped to 80 with offset (600 - 240) / 2 = 180.
        Vector<Integer> hand = cardState.hands[0];
        int gap = (hand.size() > 1) ? scoreBounds[2] / (hand.size() - 1) : scoreBounds[2] / 2;

        int offset = 0;
        if (gap > scoreBounds[4]) {
          gap = scoreBounds[4];
          offset = (scoreBounds[2] - gap * (hand.size() - 1)) / 2;
        }
        cardViews.clear();
        for (int i = 0; i < hand.size(); ++i) {
          int value = hand.get(i);
          CounterSprite card = new CounterSprite(bean);
          if (value < 0) {
            card.offsetX = gap * i + scoreBounds[0];
            card.offsetY = scoreBounds[1];
          } else {
            card.offsetX = gap * i + (scoreBounds[0] + offset);
            card.offsetY = scoreBounds[1];
          }

          card.setClipBounds(cardBounds);
          if (value >= 0) {
            card.frame = value;
            card.setState(1);
          } else {
            card.frame = -value - 1;
            card.setState(2);
          }
          cardViews.put(i, card);
        }

        // The turn passes to the next seat index, wrapping from 3 to 0.
        CardState temp = cardState;
        temp.current = (++temp.current);
        if (temp.current > 3) {
          temp.current = (0);
        }
        startTurn(cardState.current);
        actionCard.setState(0);
      }
      ++waitCount;
    } else if (state == STATE_ROUND_END) {
      // The score list blinks until the continue button is touched.
      scoreView.toggleBlink();
    } else if (state == STATE_SHOW_ALL) {
      // Waits five ticks after the closing sequence starts before fading in the result view.
      if (idleTicks < 5) {
        ++idleTicks;
      } else {
        resultView.setState(1);
        state = STATE_GAME_OVER;
      }
    } else if (state == STATE_GAME_OVER) {
      // Once resultView reports state 2, the table server is reset, model is finished and scene 2
      // is requested.
      if (resultView.state == 2) {
        bean.tableServer.reset();
        model.finish();
        bean.nextScene = (2);
      }
    }
  }

  /**
   * Hand sprites animate only while the local player may pick a card; the message and result views
   * animate on every call.
   */
  @Override
  public void updateAnimation(long elapsed) {
    if (state == STATE_HUMAN_TURN) {
      for (int i = 0; i < cardViews.size(); ++i) {
        CounterSprite sprite = cardViews.valueAt(i);
        sprite.advanceTick();
      }
    }
    messageView.animate();
    resultView.update(elapsed);
  }

  /**
   * Sends every record its own SeatInfo: the shared piles and playable set, its own hand (or a
   * masked one if it has no seat), the three seats after it, the turn seat relative to it, the
   * last play and a tally copy. stage picks the mode: 2 for deal, 1 for turn, wait or round end, 4
   * for play and 5 for show all.
   */
  public final void broadcastState(int stage) {
    for (int i = 0; i < playerRecords.size(); ++i) {
      ListItem record = playerRecords.valueAt(i);
      int seatId = record.id;
      SeatInfo info = new SeatInfo();

      info.piles = cardState.piles;
      info.deck = CardState.toArray(cardState.playableCards());
      info.handCards = getHandCards(seatId);

      info.neighbours = getNeighbourSeats(seatId);
      int currentSeat = cardState.current;
      int offset = findSeatIndex(seatId);
      // Rotates the turn seat back by the receiver's index, so 0 means the receiver itself; for
      // example, current 1 seen from seat 3 steps through 0, 3 and 2 and gives 2. A receiver with
      // no seat (-1) sees current unchanged.
      for (int hop = 0; hop < offset; hop++) {
        currentSeat--;
        if (currentSeat < 0) {
          currentSeat = 3;
        }
      }
      info.seat = currentSeat;
      info.lastPlayed = cardState.played;

      info.slots = buildTally(seatId);
      info.seatIndex = findSeatIndex(seatId);

      if (stage == 2) {
        info.mode = (MODE_DEAL);
      } else if (stage == 1) {
        int currentTurn = cardState.current;
        if (state == STATE_ROUND_END) {
          info.mode = (MODE_ROUND_END);
        } else if (seats[currentTurn].id == seatId) {
          info.mode = (MODE_TURN);
        } else {
          info.mode = (MODE_WAIT);
        }
      } else if (stage == 4) {
        info.mode = (MODE_PLAY);
      } else if (stage == 5) {
        info.mode = (MODE_SHOW_ALL);
      }

      ModelEvent event = EventFactory.obtainEvent(4);
      event.records = model.records;
      event.info = info;
      event.seat = seatId;
      model.dispatch(event);
    }
  }

  /**
   * Linear search over the four seats that returns -1 for an id with no seat. Several seats can
   * hold id 0, and the first of them is returned.
   */
  public final int findSeatIndex(int seatId) {
    for (int i = 0; i < seats.length; ++i) {
      if (seats[i].id == seatId) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the three seats after the given id's seat in index order, wrapping around; for
   * example, seat 2 gets 3, 0 and 1. An id with no seat gets seats 1 to 3, the view from seat 0.
   */
  public final TileSpec[] getNeighbourSeats(int seatId) {
    int offset = findSeatIndex(seatId);
    TileSpec[] neighbours = new TileSpec[3];
    if (offset == -1) {
      for (int i = 0; i < 3; ++i) {
        neighbours[i] = seats[i + 1];
      }
    } else {
      for (int i = 0; i < 3; ++i) {
        offset = offset + 1;
        if (offset >= seats.length) {
          offset = 0;
        }
        neighbours[i] = seats[offset];
      }
    }
    return neighbours;
  }

  /**
   * A seated id gets its own hand. An id with no seat gets hand 0's length with each entry
   * replaced by one of two fixed markers, one for face-down and one for open entries, so no card
   * values are included.
   */
  public final int[] getHandCards(int seatId) {
    int offset = findSeatIndex(seatId);
    if (offset == -1) {
      Vector<Integer> hidden = cardState.hands[0];
      int[] result = new int[hidden.size()];
      for (int i = 0; i < result.length; ++i) {
        if (hidden.get(i) < 0) {
          result[i] = -54;
        } else {
          result[i] = -53;
        }
      }
      return result;
    } else {
      return CardState.toArray(cardState.hands[offset]);
    }
  }

  /**
   * Only codes is cloned; rows, labels, values and flags are the same arrays as in scoreTally, so
   * later changes to them reach every copy already sent.
   */
  public final Slots buildTally(int seatId) {
    Slots result = new Slots();
    result.rows = scoreTally.rows;
    result.labels = scoreTally.labels;
    result.values = scoreTally.values;
    result.flags = scoreTally.flags;
    result.codes = scoreTally.codes.clone();
    result.highlight(findSeatIndex(seatId));
    return result;
  }

  /**
   * Sends one id the same snapshot that broadcastState builds, but takes the mode from state:
   * MODE_TURN only when STATE_SHOW_MINE is waiting on this id, MODE_ROUND_END after a round, and
   * MODE_WAIT otherwise. It does not fill seatIndex.
   */
  public final void sendSeatUpdate(int seatId) {
    SeatInfo packet = new SeatInfo();

    packet.piles = cardState.piles;
    packet.deck = CardState.toArray(cardState.playableCards());
    packet.handCards = getHandCards(seatId);
    packet.neighbours = getNeighbourSeats(seatId);
    int currentSeat = cardState.current;
    int offset = findSeatIndex(seatId);
    for (int hop = 0; hop < offset; hop++) {
      --currentSeat;
      if (currentSeat < 0) {
        currentSeat = 3;
      }
    }
    packet.seat = currentSeat;
    packet.lastPlayed = cardState.played;
    packet.slots = buildTally(seatId);

    if (state == STATE_ROUND_END) {
      packet.mode = (MODE_ROUND_END);
    } else if (state == STATE_SHOW_MINE) {
      int turnSeat = cardState.current;
      if (seats[turnSeat].id == seatId) {
        packet.mode = (MODE_TURN);
      } else {
        packet.mode = (MODE_WAIT);
      }
    } else {
      packet.mode = (MODE_WAIT);
    }

    ModelEvent event = EventFactory.obtainEvent(4);
    event.records = model.records;
    event.info = packet;
    event.seat = seatId;
    model.dispatch(event);
  }

  /**
   * Rebuilds cardGroups from scratch, with piles centred on trickBounds[0] and spaced 2 *
   * trickBounds[2] apart; for example, three piles with [2] = 20 sit at x0 - 40, x0 and x0 + 40.
   * Within a pile, cards are centred the same way on trickBounds[1] using trickBounds[3].
   */
  public final void layoutPiles(int[][] layout) {
    int[] zoneBounds = GameLayout.trickBounds;
    cardGroups = new CounterSprite[layout.length][];
    int startX = zoneBounds[0] - (layout.length - 1) * zoneBounds[2];
    for (int i = 0; i < layout.length; i++) {
      cardGroups[i] = new CounterSprite[layout[i].length];
      int startY = zoneBounds[1] - (layout[i].length - 1) * zoneBounds[3];
      for (int j = 0; j < layout[i].length; ++j) {
        cardGroups[i][j] = new CounterSprite(bean);
        cardGroups[i][j].frame = layout[i][j];
        cardGroups[i][j].offsetX = startX + (zoneBounds[2] * 2) * i;
        cardGroups[i][j].offsetY = startY + (zoneBounds[3] * 2) * j;
        cardGroups[i][j].setState(5);
      }
    }
  }

  /**
   * Turns a seat into an AI seat with id 0, so findSeatIndex no longer finds the former id; hands
   * and counts are left as they are.
   */
  public final void resetSeat(int index) {
    seats[index].id = 0;
    seats[index].color = -1;
    seats[index].name = GameLayout.aiName;
    seats[index].kind = 2;
  }

  /**
   * Copies seats 1 onward into seatViews, with open cards counted in pileCards and face-down cards
   * in trickCards.
   */
  public final void updateSeatViews() {
    for (int i = 0; i < seatViews.length; ++i) {
      TileSpec seat = seats[i + 1];

      // The face-down counter is hidden while the seat has no face-down card.
      seatViews[i].pressed = seat.turn;
      seatViews[i].setState(seat.kind);
      seatViews[i].label = seat.name;
      seatViews[i].background = new ColorPaint(seat.color);
      pileCards[i].setNumber(seat.cardCount);
      trickCards[i].setNumber(seat.faceDownCount);
      if (seat.faceDownCount == 0) {
        trickCards[i].setState(0);
      } else {
        trickCards[i].setState(4);
      }
    }
  }

  /**
   * Does the first half of a move for the seat on turn: records the value, removes the card from
   * the hand, refreshes the seats, broadcasts stage 4 and shows the card in actionCard at that
   * seat's offset. STATE_PLAY finishes the move after the delay started by resetting waitCount.
   */
  public final void playCard(int value) {
    CardState cardInfo = cardState;
    cardInfo.played = (value);
    int current = cardInfo.current;
    // a negative value -(card + 1) stands for a card laid face down
    int card = value < 0 ? -(value + 1) : value;
    for (int i = 0; i < cardInfo.hands[current].size(); ++i) {
      if (cardInfo.hands[current].get(i) == card) {
        cardInfo.hands[current].remove(i);
        break;
      }
    }

    refreshSeats();
    updateSeatViews();
    broadcastState(4);

    int turn = cardState.current;
    // With hideCards set, a face-down play is shown in state 8 instead of 2; STATE_PLAY treats
    // both the same way.
    if (value >= 0) {
      actionCard.frame = value;
      actionCard.setState(1);
    } else {
      actionCard.frame = -(value + 1);
      if (bean.hideCards) {
        actionCard.setState(8);
      } else {
        actionCard.setState(2);
      }
    }
    actionCard.setOffset(GameLayout.playerSeatOffsets[turn]);
    waitCount = 0;
  }

  /**
   * Routes the turn for seat index: to the round end when the current hand holds no open card, to
   * touch input for seat 0, to the AI step for kind 2, or to STATE_SHOW_MINE to wait for the
   * remote player's message. Callers pass cardState.current, which the round-end check reads
   * directly.
   */
  public final void startTurn(int index) {
    refreshSeats();
    CardState snapshot = cardState;
    boolean noPlayable = true;
    for (int i = 0; i < snapshot.hands[snapshot.current].size(); ++i) {
      if (snapshot.hands[snapshot.current].get(i) >= 0) {
        noPlayable = false;
        break;
      }
    }

    if (noPlayable) {
      Vector<Integer>[] playerHands = cardState.hands;

      Slots t = this.scoreTally;
      int[][] rows = t.rows;
      int[] values = t.values;
      boolean[] flags = t.flags;
      String[] labels = t.labels;
      int[] codes = t.codes;

      // Values and flags are cleared because scoreTally is reused every round.
      for (int i = 0; i < values.length; ++i) {
        values[i] = 0;
      }

      for (int i = 0; i < flags.length; ++i) {
        flags[i] = false;
      }

      // Each entry x is scored as -(x + 1) % 13 + 1; for example, face-down entry -20 stands for
      // card 19 and scores 19 % 13 + 1 = 7.
      for (int i = 0; i < playerHands.length; ++i) {
        rows[i] = new int[playerHands[i].size()];
        for (int j = 0; j < playerHands[i].size(); ++j) {
          int v = -(playerHands[i].get(j) + 1);
          rows[i][j] = v;
          int score = (v % 13) + 1;
          values[i] += score;
        }
      }

      // Every seat with the lowest total is flagged, so a tie flags several seats.
      int minScore = values[0];
      for (int i = 0; i < values.length; ++i) {
        if (minScore > values[i]) {
          minScore = values[i];
        }
      }
      for (int i = 0; i < values.length; ++i) {
        if (values[i] == minScore) {
          flags[i] = true;
        }
      }

      for (int i = 0; i < labels.length; ++i) {
        labels[i] = seats[i].name;
      }

      for (int i = 0; i < codes.length; ++i) {
        if (seats[i].kind == 2) {
          codes[i] = 130;
        } else {
          codes[i] = 124;
        }
      }

      this.scoreTally.highlight(0);
      scoreView.setData(this.scoreTally);

      // Only seat 0, the local player, feeds bean.scoreData: one more round, a win when its seat
      // is flagged, and its total.
      ScoreData score = bean.scoreData;
      score.rounds = score.rounds + 1;

      if (scoreTally.flags[0]) {
        score.wins = score.wins + 1;
      }
      score.total = score.total + scoreTally.values[0];

      score.addScores(scoreTally.values.clone());
      scoreView.setState(1);
      buttonView.setState(10);

      broadcastState(5);
      state = STATE_ROUND_END;
    } else if (index == 0) {
      // On the local turn, hand sprites whose card is playable are raised to state 6; if none is
      // playable, every open one is raised to state 7 so that any of them may be laid face down.
      Vector<Integer> hand = cardState.playableCards();
      boolean played = false;
      int[] zone = GameLayout.scoreBoardBounds;
      for (int i = 0; i < hand.size(); ++i) {
        for (int j = 0; j < cardViews.size(); ++j) {
          CounterSprite t = cardViews.valueAt(j);
          if (t.state == 1
                  && t.frame == hand.get(i)) {
            t.offsetY = zone[3];
            t.setState(6);
            played = true;
          }
        }
      }
      if (!played) {
        for (int i = 0; i < cardViews.size(); ++i) {
          CounterSprite t = cardViews.valueAt(i);
          if (t.state == 1) {
            t.offsetY = zone[3];
            t.setState(7);
          }
        }
      }
      broadcastState(1);
      state = STATE_HUMAN_TURN;
    } else if (seats[index].kind == 2) {
      broadcastState(1);
      state = STATE_AI_TURN;
    } else if (seats[index].kind == 1) {
      broadcastState(1);
      state = STATE_SHOW_MINE;
    }

    updateSeatViews();
  }

  /**
   * Recomputes each seat's turn flag and its open and face-down counts from the hands, and
   * re-syncs name, colour and kind from playerRecords; resetSeat makes any seat whose id has no
   * record an AI seat.
   */
  public final void refreshSeats() {
    int turn = cardState.current;
    for (int i = 0; i < seats.length; ++i) {
      TileSpec seat = seats[i];

      if (i == turn) {
        seat.turn = true;
      } else {
        seat.turn = false;
      }

      int count = 0;
      Vector<Integer> list = cardState.hands[i];
      for (int j = 0; j < list.size(); ++j) {
        if (list.get(j) >= 0) {
          ++count;
        }
      }

      seat.cardCount = count;
      count = 0;
      list = cardState.hands[i];
      for (int j = 0; j < list.size(); ++j) {
        if (list.get(j) < 0) {
          ++count;
        }
      }
      seat.faceDownCount = count;

      int seatId = seat.id;
      ListItem record = playerRecords.get(seatId);
      if (record == null) {
        resetSeat(i);
      } else {
        seats[i].id = seatId;
        seats[i].color = record.color;
        seats[i].name = record.name;
        seats[i].kind = 1;
      }
    }
  }
}
