/*
 * Robolectric tests of two GameBean instances in one process, a host and a joiner meeting over
 * loopback, together with the byte form of ModelEvent. Both activities run on the one main looper,
 * so a Play wait on either advances both. The join helper takes the host to its table, then lets
 * the joiner find that table through discovery and connect. The tests then check that the joiner's
 * snapshots follow the host's seats and scores through a round, what happens when either side
 * leaves, and that each event kind survives toBytes and fromBytes, with truncated bodies refused.
 */
package com.game.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.SparseArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Random;

import app.game.scene.BoardScene;
import app.game.scene.GameTableView;
import app.game.scene.JoinScene;
import app.game.scene.SeatInfo;
import app.game.scene.Slots;
import app.game.scene.StepQueue;
import app.game.scene.TileSpec;
import app.model.GameModel;
import app.model.ListItem;
import app.model.ModelEvent;
import app.util.EventFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class NetworkTest {

    @After
    public void stop() {
        Play.stopAll();
    }

    /** A table held by host, found and joined by joiner over loopback. */
    public static GameTableView join(GameBean host, GameBean joiner) throws Exception {
        // This wait also runs the joiner's splash, since both share the main looper.
        Play.run(host, "wait 7000");
        Play.run(host, "touch 1090 677");
        // The joiner's button at 600 610 opens JoinScene, and the 2500 ms wait lets the host's
        // announcement reach its list.
        Play.run(joiner, "touch 600 610");
        Play.run(host, "wait 2500");
        JoinScene join = (JoinScene) joiner.scene;
        assertEquals(1, join.tables.items.size());
        // The tap at 260 50 picks the single listed table.
        Play.run(joiner, "touch 260 50");
        assertEquals(3, join.messageView.state);
        // The loop polls for up to 20 × 500 ms until the joiner reaches scene 4.
        for (int wait = 0; wait < 20 && joiner.sceneNumber != 4; wait++) {
            Play.run(host, "wait 500");
        }
        assertEquals(4, joiner.sceneNumber);
        return (GameTableView) host.scene;
    }

    @Test
    public void aJoinerIsSeatedAtTheNextDealPlaysARoundAndLeavesItsSeatToTheAi() throws Exception {
        GameBean host = Play.start();
        GameBean joiner = Play.start();
        GameTableView table = join(host, joiner);
        assertEquals(2, table.playerRecords.size());
        // The host and joiner both have records, but id 2, which is later found seated, holds no
        // seat in the round already under way.
        assertEquals(-1, table.findSeatIndex(2));
        Play.playUntil(host, table, () -> table.state == 5 && joiner.scene.phase == 5);
        // the same deal and AI picks each run, in a round where face-down cards are laid
        table.cardState.random = new Random(1);
        // The button at 1140 620 deals the next round, which seats id 2.
        Play.run(host, "touch 1140 620");
        Play.run(host, "wait 1000");
        int seat = table.findSeatIndex(2);
        assertTrue(seat > 0);
        assertEquals(1, table.seats[seat].kind);

        Play.playUntil(host, table, () -> joiner.scene.phase == 3);
        int cards = table.cardState.hands[seat].size();
        Play.playAnyCard(joiner);
        Play.run(host, "wait 300");
        // After one play from the joiner, the host is in state 4 and that seat holds one card
        // fewer. The joiner's latest snapshot carries the same piles.
        assertEquals(4, table.state);
        assertEquals(cards - 1, table.cardState.hands[seat].size());
        assertTrue(Arrays.deepEquals(table.cardState.piles, ((BoardScene) joiner.scene).sequence.steps
                .get(((BoardScene) joiner.scene).sequence.count - 1).piles));

        int faceDown = 0;
        // The loop runs for up to 120 s and plays for whichever side must move. On the host's turn
        // it first waits 300 ms so that the snapshot reaches the joiner before the check.
        for (int second = 0; second < 120 && !(table.state == 5 && joiner.scene.phase == 5); second++) {
            if (joiner.scene.phase == 3) {
                Play.playAnyCard(joiner);
            }
            if (table.state == 1) {
                Play.run(host, "wait 300");
                faceDown = Math.max(faceDown, assertSeatsShownAsHeld(table, joiner, seat));
                Play.playAnyCard(host);
            }
            Play.run(host, "wait 1000");
        }
        // A nonzero sum shows that face-down counts were really compared at some point during the
        // seeded round.
        assertTrue(assertSeatsShownAsHeld(table, joiner, seat) + faceDown > 0);
        String[] shown = ((BoardScene) joiner.scene).scoreView.values;
        for (int i = 0; i < 4; i++) {
            // The joiner shows each score as a string, so the host's int is compared as text.
            assertEquals("" + table.scoreTally.values[i], shown[i]);
        }
        assertEquals(1, joiner.scoreData.rounds);
        // The joiner records the round under its own seat's total.
        assertEquals(table.scoreTally.values[seat], joiner.scoreData.total);

        Play.run(host, "touch 1140 620");
        // The loop stops when the joiner must move and the host is in state 6, waiting on that
        // seat.
        Play.playUntil(host, table, () -> joiner.scene.phase == 3 && table.state == 6);
        seat = table.findSeatIndex(2);
        int open = table.seats[seat].cardCount;
        Play.run(joiner, "back");
        Play.run(joiner, "dialog yes");
        Play.run(host, "wait 3000");
        assertEquals(2, joiner.sceneNumber);
        // After the joiner leaves, the seat changes to kind 2 and no seat holds id 2. The seat
        // shows one open card fewer, so its turn was played without the joiner.
        assertEquals(2, table.seats[seat].kind);
        assertEquals(-1, table.findSeatIndex(2));
        assertEquals(open - 1, table.seats[seat].cardCount);
    }

    /** The joiner's last snapshot marks the seat the table marks, with its open and face-down counts. */
    public static int assertSeatsShownAsHeld(GameTableView table, GameBean joiner, int seat) {
        // Neighbour i in the snapshot is host seat (seat + 1 + i) % 4. For seat 2 that is seats 3,
        // 0 and 1. The return value is the sum of those seats' face-down counts.
        StepQueue steps = ((BoardScene) joiner.scene).sequence;
        TileSpec[] shown = steps.steps.get(steps.count - 1).neighbours;
        int faceDown = 0;
        for (int i = 0; i < 3; i++) {
            TileSpec held = table.seats[(seat + 1 + i) % 4];
            assertEquals(held.turn, shown[i].turn);
            assertEquals(held.cardCount, shown[i].cardCount);
            assertEquals(held.faceDownCount, shown[i].faceDownCount);
            faceDown += held.faceDownCount;
        }
        return faceDown;
    }

    @Test
    public void aTapInTheScrolledTableListJoinsThatTableAndBackReturnsToTheMenu() throws Exception {
        GameBean joiner = Play.start();
        Play.run(joiner, "wait 7000");
        Play.run(joiner, "touch 600 610");
        Play.run(joiner, "wait 1000");
        assertTrue(joiner.model.discovery != null);
        JoinScene join = (JoinScene) joiner.scene;
        for (int last = 1; last <= 7; last++) {
            ModelEvent announced = EventFactory.obtainEvent(3);
            announced.name = "table " + last;
            join.onMessage(announced, 0x7f000000 + last);
        }
        try (ServerSocket table = new ServerSocket(GameModel.PORT, 1, InetAddress.getByName("127.0.0.7"))) {
            table.setSoTimeout(5000);
            // The upward drag scrolls the list, and the drag that does not move acts as a tap on
            // the row now at y 520.
            Play.run(joiner, "drag 260 500 260 300");
            Play.run(joiner, "drag 260 520 260 520");
            assertEquals(3, join.messageView.state);
            table.accept().close();
        }
        Play.run(joiner, "back");
        Play.run(joiner, "wait 1000");
        assertEquals(2, joiner.sceneNumber);
        // Going back to the menu also drops discovery.
        assertTrue(joiner.model.discovery == null);
    }

    @Test
    public void theJoinerSeesTheTableClose() throws Exception {
        GameBean host = Play.start();
        GameBean joiner = Play.start();
        join(host, joiner);
        Play.run(host, "back");
        Play.run(host, "dialog yes");
        Play.run(host, "wait 3000");
        // When the host closes its table, the joiner's BoardScene goes to phase 8 with message
        // state 2 and its connections are emptied. Tapping the middle of the screen takes it back
        // to the menu.
        assertEquals(2, host.sceneNumber);
        BoardScene seat = (BoardScene) joiner.scene;
        assertEquals(8, seat.phase);
        assertEquals(2, seat.messageView.state);
        assertTrue(joiner.model.connections.isEmpty());
        Play.run(joiner, "touch 640 400");
        Play.run(joiner, "wait 2000");
        assertEquals(2, joiner.sceneNumber);
    }

    @Test
    public void eachEventKindRoundTripsThroughPacketBuffer() {
        // Type 1 carries a name and a color. The alpha-set color is negative as an int and must
        // come back whole.
        ModelEvent join = EventFactory.obtainEvent(1);
        join.name = "Ann";
        join.color = 0xff112233;
        ModelEvent back = ModelEvent.fromBytes(join.toBytes());
        assertEquals(1, back.type);
        assertEquals("Ann", back.name);
        assertEquals(0xff112233, back.color);

        // Type 2 carries only its type.
        assertEquals(2, ModelEvent.fromBytes(EventFactory.obtainEvent(2).toBytes()).type);

        ModelEvent move = EventFactory.obtainEvent(5);
        // A negative cardIndex must survive the round trip.
        move.cardIndex = -13;
        move.player = 3;
        move.round = 7;
        back = ModelEvent.fromBytes(move.toBytes());
        assertEquals(-13, back.cardIndex);
        assertEquals(3, back.player);
        assertEquals(7, back.round);

        ModelEvent snapshot = EventFactory.obtainEvent(4);
        // The snapshot fills every SeatInfo part with distinct values, with negatives in deck
        // cards, colors and lastPlayed, so that a swapped or dropped field fails an assert.
        snapshot.records = new SparseArray<>();
        ListItem item = new ListItem();
        item.id = 2;
        item.name = "Bo";
        item.color = -1;
        snapshot.records.put(2, item);
        SeatInfo info = snapshot.info = new SeatInfo();
        info.piles = new int[][]{{5, 9}, {19}};
        info.deck = new int[]{4, 10, 18, 20, 32, 45};
        info.handCards = new int[]{-53, -54, 7};
        info.neighbours = new TileSpec[3];
        for (int i = 0; i < 3; i++) {
            TileSpec tile = info.neighbours[i] = new TileSpec();
            tile.name = "seat" + i;
            tile.turn = i == 1;
            tile.color = i - 1;
            tile.id = i + 2;
            tile.faceDownCount = i + 3;
            tile.cardCount = i + 4;
            tile.kind = 2;
        }
        info.seat = 3;
        info.lastPlayed = -8;
        info.slots = new Slots();
        info.slots.rows[2] = new int[]{12, 40};
        info.slots.flags[1] = true;
        info.slots.values[3] = 21;
        // Slots.codes are set here only through highlight(2), and they are compared after the
        // round trip like the other Slots arrays.
        info.slots.highlight(2);
        info.slots.labels[0] = "me";
        info.seatIndex = 2;
        info.mode = 7;
        back = ModelEvent.fromBytes(snapshot.toBytes());
        assertEquals("Bo", back.records.get(2).name);
        assertEquals(-1, back.records.get(2).color);
        SeatInfo copy = back.info;
        assertTrue(Arrays.deepEquals(info.piles, copy.piles));
        assertArrayEquals(info.deck, copy.deck);
        assertArrayEquals(info.handCards, copy.handCards);
        assertEquals("seat1", copy.neighbours[1].name);
        assertTrue(copy.neighbours[1].turn);
        assertEquals(1, copy.neighbours[2].color);
        assertEquals(4, copy.neighbours[2].id);
        assertEquals(3, copy.neighbours[0].faceDownCount);
        assertEquals(6, copy.neighbours[2].cardCount);
        assertEquals(2, copy.neighbours[0].kind);
        assertEquals(3, copy.seat);
        assertEquals(-8, copy.lastPlayed);
        assertTrue(Arrays.deepEquals(info.slots.rows, copy.slots.rows));
        assertArrayEquals(info.slots.flags, copy.slots.flags);
        assertArrayEquals(info.slots.codes, copy.slots.codes);
        assertArrayEquals(info.slots.values, copy.slots.values);
        assertArrayEquals(info.slots.labels, copy.slots.labels);
        assertEquals(2, copy.seatIndex);
        assertEquals(7, copy.mode);
    }

    @Test
    public void aBodyShorterThanItsLengthsIsRefused() {
        ModelEvent join = EventFactory.obtainEvent(1);
        join.name = "Ann";
        byte[] body = join.toBytes();
        // Cutting 2, 4 or 6 bytes from the end leaves fewer bytes than the body's lengths call
        // for, and fromBytes must throw IndexOutOfBoundsException for each cut.
        for (int cut : new int[]{2, 4, 6}) {
            try {
                ModelEvent.fromBytes(Arrays.copyOf(body, body.length - cut));
                fail("cut " + cut);
            } catch (IndexOutOfBoundsException expected) {
                // refused
            }
        }
    }
}
