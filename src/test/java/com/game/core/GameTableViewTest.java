/*
 * Robolectric tests of GameTableView, the card table: the one-at-a-time deal, a full round and its
 * score record, leaving the table, and the card-play rules. Most tests build the table through
 * menu touches and then set cardState, state and waitCount by hand so that one updateLogic,
 * startTurn or onMessage call shows a single rule. Cards are ints, with each run of 13 forming one
 * suit. A negative card c is the face-down card -(c + 1), worth -(c + 1) % 13 + 1 points.
 */
package com.game.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Vector;

import app.constants.GameLayout;
import app.game.scene.CardState;
import app.game.scene.GameTableView;
import app.model.ModelEvent;
import app.model.ListItem;
import app.util.EventFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class GameTableViewTest {

    @After
    public void stop() {
        Play.stopAll();
    }

    /** The player's own table, its deal done. */
    public static GameTableView table(GameBean bean) throws Exception {
        // The menu button at 1090 677 opens the table, and the further 4000 ms lets the deal run
        // out.
        Play.run(bean, "wait 7000");
        Play.run(bean, "touch 1090 677");
        Play.run(bean, "wait 4000");
        return (GameTableView) bean.scene;
    }

    public static Vector<Integer> hand(Integer... cards) {
        // A Vector is built so that the asserts can compare it by contents with the Vector hands
        // in cardState.
        return new Vector<>(Arrays.asList(cards));
    }

    @Test
    public void aRoundIsPlayedToItsEndAndKeptInTheRecord() throws Exception {
        GameBean bean = Play.start();
        Play.run(bean, "wait 7000");
        Play.run(bean, "touch 1090 677");
        Play.run(bean, "wait 1000");
        GameTableView table = (GameTableView) bean.scene;
        // While state is 2 the cards are still going out. Each 100 ms step may add at most one
        // card view, so the deal lays them singly.
        for (int laid = table.cardViews.size(); table.state == 2; laid = table.cardViews.size()) {
            Play.run(bean, "wait 100");
            assertTrue(table.cardViews.size() - laid <= 1);
        }
        // Card 6 is one of the suits' middles that playableCards lists when there are no piles,
        // and the current seat holds it after the deal.
        assertTrue(table.cardState.hands[table.cardState.current].contains(6));
        for (int i = 1; i < 13; i++) {
            // Each card view's frame must be later than the one before it.
            assertTrue(table.cardViews.valueAt(i - 1).frame < table.cardViews.valueAt(i).frame);
        }
        assertEquals(GameLayout.playerName, table.seats[0].name);
        assertEquals(GameBean.PLAYER_COLOR, table.seats[0].color);
        assertEquals(GameLayout.aiName, table.seats[1].name);
        assertEquals(13, table.cardViews.size());
        Play.playUntil(bean, table, () -> table.state == 5);
        int[] totals = new int[4];
        for (int seat = 0; seat < 4; seat++) {
            for (int card : table.cardState.hands[seat]) {
                assertTrue(card < 0);
                // For example, -1 is card 0 and is worth 1 point, -13 is card 12 and is worth 13,
                // and -41 is card 40 and is worth 40 % 13 + 1 = 2.
                totals[seat] += -(card + 1) % 13 + 1;
            }
        }
        // The tally holds every seat's total, while bean.scoreData keeps only seat 0's total plus
        // the full row in the record.
        assertArrayEquals(totals, table.scoreTally.values);
        assertEquals(1, bean.scoreData.rounds);
        assertEquals(totals[0], bean.scoreData.total);
        assertArrayEquals(totals, bean.scoreData.records.get(0).scores);
        assertEquals(1, table.scoreView.state);

        // The button at 1140 620 deals again, so the table leaves state 5 and lays 13 card views
        // anew.
        Play.run(bean, "touch 1140 620");
        Play.run(bean, "wait 4000");
        assertFalse(table.state == 5);
        assertEquals(13, table.cardViews.size());

        Play.run(bean, "back");
        Play.run(bean, "dialog yes");
        Play.run(bean, "wait 3000");
        assertEquals(2, bean.sceneNumber);
        // A fresh start must read the one finished round back.
        assertEquals(1, Play.start().scoreData.rounds);
    }

    @Test
    public void leavingAsksFirstThenClosesTheTable() throws Exception {
        // Answering no keeps the table in scene 1, outside states 7 and 8. Answering yes puts it
        // in state 7 at once.
        GameBean bean = Play.start();
        GameTableView table = table(bean);
        Play.run(bean, "back");
        Play.run(bean, "dialog no");
        Play.run(bean, "wait 1000");
        assertEquals(1, bean.sceneNumber);
        assertTrue(table.state != 7 && table.state != 8);
        Play.run(bean, "back");
        Play.run(bean, "dialog yes");
        assertEquals(7, table.state);
        Play.run(bean, "back");
        // The second back after confirming raises no new prompt, so the latest dialog is still the
        // closed one.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Play.run(bean, "wait 3000");
        assertEquals(2, bean.sceneNumber);
        assertNull(bean.tableServer.server);
        // After closing, the table has no server left and no player records.
        assertEquals(0, bean.model.records.size());
    }

    @Test
    public void playableCardsAreEachSuitsMiddleOrItsPilesNextCards() {
        CardState cards = new CardState();
        cards.piles = new int[0][];
        // With no piles, only each suit's middle card can be played: 6, 19, 32 and 45.
        assertEquals(hand(6, 19, 32, 45), cards.playableCards());
        cards.piles = new int[][]{{19}, {2, 9}, {39, 51}};
        // Each pile is {lowest, highest} of one suit. {19} opens 18 and 20, and {2, 9} opens 1 and
        // 10. {39, 51} spans its whole suit, so it opens nothing. Suit 2 has no pile yet, so its
        // middle, 32, is playable, and the result comes sorted.
        assertEquals(hand(1, 10, 18, 20, 32), cards.playableCards());
    }

    @Test
    public void pilesGrowFromTheMiddleOutward() throws Exception {
        GameTableView table = table(Play.start());
        // Card 19 opens a pile, 18 lowers its bottom, 20 raises its top, and 45 starts a second
        // pile for its own suit while pile 0 stays {18, 20}.
        int[][] grown = {{19}, {18, 19}, {18, 20}, {18, 20}};
        int[] played = {19, 18, 20, 45};
        table.cardState.piles = new int[0][];
        for (int i = 0; i < played.length; i++) {
            // These assignments set the table up so that one updateLogic call lays
            // cardState.played onto the piles, as the asserts check.
            table.cardState.played = played[i];
            table.actionCard.setState(1);
            table.waitCount = 6;
            table.state = 4;
            table.updateLogic();
            assertArrayEquals(grown[i], table.cardState.piles[0]);
        }
        assertArrayEquals(new int[]{45}, table.cardState.piles[1]);
    }

    @Test
    public void aCardIsLaidFaceDownWhenNothingIsPlayable() throws Exception {
        GameBean bean = Play.start();
        GameTableView table = table(bean);
        table.cardState.piles = new int[0][];
        // None of 0, 1 and 14 is a suit's middle, and there are no piles, so this hand has nothing
        // playable. Its one face-down card is -20.
        table.cardState.hands[0] = hand(-20, 0, 1, 14);
        table.cardState.current = 3;
        table.actionCard.setState(0);
        table.waitCount = 6;
        table.state = 4;
        table.updateLogic();
        // The turn passes to seat 0 in state 1. Its first card view takes state 2 and every other
        // view takes state 7.
        assertEquals(1, table.state);
        for (int i = 0; i < table.cardViews.size(); i++) {
            assertEquals(i == 0 ? 2 : 7, table.cardViews.valueAt(i).state);
        }
        Play.playAnyCard(bean);
        Play.run(bean, "wait 1600");
        // Playing any card with nothing playable lays one face down, so there are two negative
        // cards, and the piles stay empty.
        assertEquals(2, table.cardState.hands[0].stream().filter(card -> card < 0).count());
        assertEquals(0, table.cardState.piles.length);
    }

    @Test
    public void theLowestTotalsWinAndOnlyTheHostsSeatIsRecorded() throws Exception {
        GameBean bean = Play.start();
        GameTableView table = table(bean);
        // totals: 1 + 13 = 14, 14, 7 + 8 = 15, 2 + 13 = 15
        table.cardState.hands = new Vector[]{hand(-1, -13), hand(-14, -26), hand(-7, -21), hand(-41, -52)};
        // Every hand is already face down, so starting seat 2's turn ends the round.
        table.cardState.current = 2;
        table.startTurn(2);
        assertEquals(5, table.state);
        assertArrayEquals(new int[]{14, 14, 15, 15}, table.scoreTally.values);
        // Both seats tied at the lowest total, 14, are flagged as winners. Seat 0 is one of them,
        // so the record counts a win and adds 14.
        assertArrayEquals(new boolean[]{true, true, false, false}, table.scoreTally.flags);
        assertEquals(1, bean.scoreData.rounds);
        assertEquals(1, bean.scoreData.wins);
        assertEquals(14, bean.scoreData.total);
    }

    @Test
    public void aSeatsMoveIsPlayedOnlyOnItsTurnAndWhenAllowed() throws Exception {
        GameBean bean = Play.start();
        GameTableView table = table(bean);
        ListItem guest = new ListItem();
        guest.id = 5;
        guest.name = "guest";
        // The guest's id 5 is placed in seat 1, which is the current seat, and state 6 is set so
        // that a move from that seat is awaited.
        table.playerRecords.put(5, guest);
        table.seats[1].id = 5;
        table.cardState.piles = new int[0][];
        table.cardState.hands[1] = hand(0, 6);
        table.cardState.current = 1;
        table.state = 6;
        // -1 lays 0 face down while 6 could be played
        for (int refused : new int[]{0, -7, 19, -1}) {
            ModelEvent move = EventFactory.obtainEvent(5);
            move.cardIndex = refused;
            table.onMessage(move, 5);
            assertEquals(6, table.state);
        }
        // With 0 and 14 in the hand and no piles, nothing is playable, so laying card 0 face down
        // becomes allowed.
        table.cardState.hands[1] = hand(0, 14);
        ModelEvent move = EventFactory.obtainEvent(5);
        move.cardIndex = -1;
        // The second argument is the sender. Id 2 does not hold seat 1, so the move is ignored
        // until it comes from 5.
        table.onMessage(move, 2);
        assertEquals(6, table.state);
        table.onMessage(move, 5);
        assertEquals(4, table.state);
        assertEquals(hand(14), table.cardState.hands[1]);
    }
}
