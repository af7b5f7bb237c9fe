package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.game.scene.BoardScene;
import app.game.scene.GameTableView;
import app.game.scene.JoinScene;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class NetworkTest {

    @Test
    public void aJoinerIsSeatedPlaysAndLeaves() throws Exception {
        GameBean host = Play.start();
        GameBean joiner = Play.start();
        Play.run(host, "wait 7000");
        Play.run(host, "touch 1090 677");
        Play.run(joiner, "touch 600 610");
        Play.run(host, "wait 2500");
        JoinScene join = (JoinScene) joiner.scene;
        assertEquals(1, join.tables.items.size());
        Play.run(joiner, "touch 260 50");
        Play.run(host, "wait 1000");
        assertEquals(4, joiner.sceneNumber);
        GameTableView table = (GameTableView) host.scene;
        assertEquals(2, table.playerRecords.size());
        System.out.println("joined: " + Play.describe(host) + " / " + Play.describe(joiner));
        for (int second = 0; second < 120 && table.state != 5; second++) {
            if (table.state == 1) {
                Play.playAnyCard(host);
            }
            Play.run(host, "wait 1000");
        }
        assertEquals(5, table.state);
        assertEquals(5, joiner.scene.phase);
        Play.run(host, "touch 1140 620");
        Play.run(host, "wait 1000");
        int seat = table.findSeatIndex(2);
        assertTrue(seat > 0);
        while (joiner.scene.phase != 3) {
            if (table.state == 1) {
                Play.playAnyCard(host);
            }
            Play.run(host, "wait 1000");
            System.out.println(Play.describe(host) + " / " + Play.describe(joiner));
        }
        int open = table.seats[seat].targetX;
        Play.playAnyCard(joiner);
        Play.run(host, "wait 300");
        System.out.println(Play.describe(host) + " / " + Play.describe(joiner));
        Play.run(host, "wait 2000");
        assertEquals(open - 1 + (table.seats[seat].offsetY > 0 ? 0 : 0), table.seats[seat].targetX);
        Play.run(joiner, "shot /tmp/s/joiner.png");
        Play.run(host, "shot /tmp/s/host.png");
        Play.run(joiner, "back");
        Play.run(joiner, "dialog yes");
        Play.run(host, "wait 3000");
        System.out.println(Play.describe(host) + " / " + Play.describe(joiner));
        assertEquals(2, joiner.sceneNumber);
        assertEquals(2, table.seats[seat].duration);
        assertEquals(-1, table.findSeatIndex(2));
    }
}
