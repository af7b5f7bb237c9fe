/*
 * A script runner and the shared helpers the other tests drive GameBean through. start records
 * each controller in STARTED so that stopAll can tear them all down between tests. run turns one
 * command line into scaled touches, back presses, dialog clicks, screenshots or simulated time on
 * the main looper, then lets the looper run what the command posted. playAnyCard and playUntil
 * build on run to play cards until a condition holds.
 */
package com.game.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.locks.LockSupport;

import app.constants.ScaleFactors;
import app.game.scene.GameTableView;
import app.model.TableServer;

/**
 * The start harness, the host's part: starts GameBean on a 1280 x 752 screen and plays the
 * commands of the file -Dplay.script one a line: wait MS, touch X Y, drag X1 Y1 X2 Y2, back,
 * dialog yes|no|N, shot FILE. After each it prints the scene, its phase and any dialog showing.
 * It asserts nothing. The tests drive GameBean through the same commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class Play {


    @Test
    public void play() throws Exception {
        GameBean bean = start();
        // The script path comes from the system property play.script. Blank lines and lines
        // starting with # are skipped.
        try (BufferedReader script = new BufferedReader(new FileReader(System.getProperty("play.script")))) {
            for (String line = script.readLine(); line != null; line = script.readLine()) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    run(bean, line);
                    System.out.println(line + "  ->  " + describe(bean));
                }
            }
        }
    }

    /**
     * The list is static, so it holds every GameBean started in this JVM until stopAll clears it.
     */
    public static final List<ActivityController<GameBean>> STARTED = new ArrayList<>();

    /** GameBean as it starts, announcing on this machine only. */
    public static GameBean start() {
        // commit() writes synchronously, so the announce address is stored before setup() starts
        // the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences(TableServer.PREFERENCES, 0).edit()
                .putString(TableServer.ANNOUNCE_ADDRESS, "127.0.0.1").commit();
        // Robolectric's setup() takes the activity through create, start and resume to a visible
        // state.
        ActivityController<GameBean> controller = Robolectric.buildActivity(GameBean.class).setup();
        STARTED.add(controller);
        return controller.get();
    }

    /** Destroys what start() started, closing its sockets, so that the next test has the ports. */
    @After
    public void stop() {
        stopAll();
    }

    public static void stopAll() {
        for (ActivityController<GameBean> controller : STARTED) {
            // Each activity is paused, stopped and destroyed in lifecycle order.
            controller.pause().stop().destroy();
        }
        STARTED.clear();
        // The 100 ms idle runs work posted during teardown before the next test begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void run(GameBean bean, String line) throws Exception {
        String[] word = line.trim().split("\\s+");
        float[] at = new float[word.length];
        for (int i = 1; i < word.length; i++) {
            // Odd argument positions are scaled by scaleX and even ones by scaleY, so "touch 500
            // 430" with scaleX 2 gives x 1000. dialog and shot arguments are not numbers, so they
            // are left at 0. For wait, at[1] is computed, but the duration is read again from
            // word[1].
            at[i] = word[0].equals("dialog") || word[0].equals("shot") ? 0 : Float.parseFloat(word[i]) * (i % 2 == 1 ? ScaleFactors.scaleX : ScaleFactors.scaleY);
        }
        switch (word[0]) {
            case "wait":
                // each frame is drawn, as the screen would
                Canvas frame = new Canvas(Bitmap.createBitmap(bean.view.getWidth(), bean.view.getHeight(), Bitmap.Config.ARGB_8888));
                // SystemClock here follows the looper's clock, so the loop ends once idleFor has
                // advanced it by the requested milliseconds. Each step advances at most FRAME_MS
                // and never past the end.
                for (long end = SystemClock.uptimeMillis() + Long.parseLong(word[1]); SystemClock.uptimeMillis() < end; ) {
                    // The short real sleep gives other threads, such as socket readers, time to
                    // run between simulated frames.
                    LockSupport.parkNanos(3_000_000);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(GameBean.FRAME_MS, end - SystemClock.uptimeMillis())));
                    bean.view.draw(frame);
                }
                break;
            case "touch":
                touch(bean, MotionEvent.ACTION_DOWN, at[1], at[2]);
                touch(bean, MotionEvent.ACTION_UP, at[1], at[2]);
                break;
            case "drag":
                touch(bean, MotionEvent.ACTION_DOWN, at[1], at[2]);
                for (int step = 1; step <= 4; step++) {
                    // Four evenly spaced moves are sent, and the last one lands on the end point.
                    // For example, drag 260 500 260 300 moves through y 450, 400, 350 and 300,
                    // before scaling.
                    touch(bean, MotionEvent.ACTION_MOVE, at[1] + (at[3] - at[1]) * step / 4, at[2] + (at[4] - at[2]) * step / 4);
                }
                touch(bean, MotionEvent.ACTION_UP, at[3], at[4]);
                break;
            case "back":
                bean.onBackPressed();
                break;
            case "dialog":
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (word[1].equals("yes") || word[1].equals("no")) {
                    // yes clicks the positive button and no clicks the negative one. Any other
                    // word is taken as the index of a list item.
                    dialog.getButton(word[1].equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                } else {
                    shadowOf(dialog).clickOnItem(Integer.parseInt(word[1]));
                }
                break;
            case "shot":
                Bitmap bitmap = Bitmap.createBitmap(bean.view.getWidth(), bean.view.getHeight(), Bitmap.Config.ARGB_8888);
                bean.view.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(word[1])) {
                    // PNG is lossless, so the quality 100 has no effect on the file.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                throw new IllegalArgumentException(line);
        }
        // After every command, a 10 ms real pause and an idle() run the tasks already due without
        // advancing the clock.
        LockSupport.parkNanos(10_000_000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags each card of the hand in turn onto the table; the first one the table takes is played. */
    public static void playAnyCard(GameBean bean) throws Exception {
        // The drags start at x 40, 70 and so on up to 1240, which makes 41 drags from the hand row
        // at y 600 to 640 300.
        for (int x = 40; x < 1260; x += 30) {
            run(bean, "drag " + x + " 600 640 300");
        }
    }

    /** Plays the host's turns until until() holds. */
    public static void playUntil(GameBean host, GameTableView table, BooleanSupplier until) throws Exception {
        // Each pass waits 1000 ms, for at most 120 passes, and plays a card whenever the host's
        // table is in state 1.
        for (int second = 0; second < 120 && !until.getAsBoolean(); second++) {
            if (table.state == 1) {
                Play.playAnyCard(host);
            }
            Play.run(host, "wait 1000");
        }
        if (!until.getAsBoolean()) {
            throw new AssertionError("not reached");
        }
    }

    public static void touch(GameBean bean, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, and meta state 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        bean.view.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    public static String describe(GameBean bean) {
        String text = "scene " + bean.sceneNumber + " " + bean.scene.getClass().getSimpleName() + " phase "
                + (bean.scene instanceof GameTableView ? ((GameTableView) bean.scene).state : bean.scene.phase);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            CharSequence title = shadowOf(dialog).getTitle();
            // The dialog's title is shown, or its message when the title is null or empty.
            text += " dialog \"" + (title != null && title.length() > 0 ? title : shadowOf(dialog).getMessage()) + "\"";
        }
        return text + (bean.isFinishing() ? " finished" : "");
    }
}
