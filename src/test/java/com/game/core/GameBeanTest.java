/*
 * Robolectric tests of GameBean from launch to the menu, driven through Play's text commands on a
 * 1280 x 752 landscape screen. They cover the splash timing, the menu's sound, rules, options and
 * exit controls, back on the menu, and score data that a second start reads back. Each test starts
 * its own GameBean with Play.start, and the @After method tears every started one down.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.constants.GameLayout;
import app.game.scene.MenuScene;
import app.game.scene.SplashScene;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class GameBeanTest {

    /**
     * Without this teardown, the activities of one test would still hold their sockets when the
     * next test starts.
     */
    @After
    public void stop() {
        Play.stopAll();
    }

    /**
     * The splash test below reaches MenuScene after 1000 + 1600 + 1600 + 2000 = 6200 ms, so 7000
     * ms clears it. sceneNumber 2 is the number these tests take as the menu.
     */
    public static GameBean menu() throws Exception {
        GameBean bean = Play.start();
        Play.run(bean, "wait 7000");
        assertEquals(2, bean.sceneNumber);
        return bean;
    }

    @Test
    public void theSplashFadesInAndOutThenTheMenuShowsTheVersion() throws Exception {
        GameBean bean = Play.start();
        SplashScene splash = (SplashScene) bean.scene;
        Play.run(bean, "wait 1000");
        // At 1000 ms the logo is mid-fade, with alpha strictly between 0 and 255. It is then
        // checked at state 1 at 2600 ms and state 3 at 4200 ms.
        assertEquals(2, splash.logo.state);
        assertTrue(splash.logo.alpha > 0 && splash.logo.alpha < 255);
        Play.run(bean, "wait 1600");
        assertEquals(1, splash.logo.state);
        Play.run(bean, "wait 1600");
        assertEquals(3, splash.logo.state);
        Play.run(bean, "wait 2000");
        assertTrue(bean.scene instanceof MenuScene);
        assertEquals("v1.0", ((MenuScene) bean.scene).versionLabel.text);
    }

    @Test
    public void theSoundButtonFlipsTheSoundMark() throws Exception {
        GameBean bean = menu();
        MenuScene menu = (MenuScene) bean.scene;
        assertEquals(1, menu.soundMark.state);
        // Touch coordinates are layout units, which Play.run scales to pixels. The wait 300 after
        // each touch lets the flag change before the asserts read it.
        Play.run(bean, "touch 500 430");
        Play.run(bean, "wait 300");
        assertFalse(bean.soundEnabled);
        assertEquals(2, menu.soundMark.state);
        Play.run(bean, "touch 500 430");
        Play.run(bean, "wait 300");
        assertTrue(bean.soundEnabled);
        assertEquals(1, menu.soundMark.state);
    }

    @Test
    public void theStripOpensTheRules() throws Exception {
        GameBean bean = menu();
        Play.run(bean, "touch 200 500");
        // The rules dialog's message must start with the first cardTexts entry and end with the
        // last one.
        String rules = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(rules.startsWith(GameLayout.cardTexts[0]));
        assertTrue(rules.endsWith(GameLayout.cardTexts[GameLayout.cardTexts.length - 1]));
    }

    @Test
    public void optionsSetTheCardFacesAndTheHiddenCards() throws Exception {
        GameBean bean = menu();
        // The first pick, item 0, sets secondFaces at once. The second pass picks item 1, then
        // item 0, then confirms, and leaves both flags the other way round.
        Play.run(bean, "touch 1000 550");
        Play.run(bean, "dialog 0");
        assertTrue(bean.secondFaces);
        assertFalse(bean.hideCards);
        Play.run(bean, "dialog 1");
        Play.run(bean, "dialog 0");
        Play.run(bean, "dialog yes");
        assertFalse(bean.secondFaces);
        assertTrue(bean.hideCards);
    }

    @Test
    public void theLastButtonFinishes() throws Exception {
        GameBean bean = menu();
        // This touch finishes with no wait, while back on the menu needs wait 300 first.
        Play.run(bean, "touch 1000 410");
        assertTrue(bean.isFinishing());
    }

    @Test
    public void backOnTheMenuFinishes() throws Exception {
        GameBean bean = menu();
        Play.run(bean, "back");
        Play.run(bean, "wait 300");
        assertTrue(bean.isFinishing());
    }

    @Test
    public void theRecordIsSavedOnTheMenuAndLoadedAtStart() throws Exception {
        GameBean bean = Play.start();
        // The score data is changed before the menu is reached. The 7000 ms wait brings the menu
        // up, and the second Play.start must then read 3 rounds and the added scores from what was
        // saved.
        bean.scoreData.rounds = 3;
        bean.scoreData.addScores(new int[]{4, 9, 12, 30});
        Play.run(bean, "wait 7000");
        GameBean again = Play.start();
        assertEquals(3, again.scoreData.rounds);
        assertEquals(30, again.scoreData.records.get(0).scores[3]);
    }
}
