/*
 * Builds the shared services once in onCreate: images, paints, the network model, the table
 * server, scores and the step queue. One Runnable on the main looper then drives the active scene.
 * Each frame adds the elapsed time to tickTime and runs one logic tick per full 200 ms, switching
 * scenes between ticks when nextScene changes, then animates and invalidates the view. The view's
 * size sets ScaleFactors, and its touches are converted to layout units. Handler messages sent by
 * scenes open dialogs, finish the activity or save scores.
 */
package com.game.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.game.wifiseven.R;

import java.io.File;
import java.io.IOException;

import app.base.GameViewBase;
import app.constants.GameLayout;
import app.constants.ScaleFactors;
import app.game.resource.ImageStore;
import app.game.resource.StylePool;
import app.game.scene.BoardScene;
import app.game.scene.GameTableView;
import app.game.scene.JoinScene;
import app.game.scene.MenuScene;
import app.game.scene.ScoreData;
import app.game.scene.SplashScene;
import app.game.scene.StepQueue;
import app.model.GameModel;
import app.model.ListItem;
import app.model.TableServer;
import app.widget.StateIconSprite;

/**
 * The launcher: holds what every scene shares and runs the scenes in a view, a logic tick about
 * 5 times a second and a frame about 30 times a second. After a tick a changed nextScene switches
 * the scene: 0 splash, 1 the player's own table, 2 menu, 3 tables on the network, 4 a seat at
 * another device's table; -2 finishes.
 */
public class GameBean extends Activity {

    /** The player's colour at a table. */
    public static final int PLAYER_COLOR = 0xff74c0fc;
    /**
     * The logic step has a fixed length separate from the frame delay, so logic runs at a steady
     * rate however often frames come.
     */
    public static final int TICK_MS = 200;
    public static final int FRAME_MS = 33;

    public ImageStore imageStore;
    public StylePool stylePool;
    public GameModel model;
    public TableServer tableServer;
    public ScoreData scoreData;
    public StepQueue stepQueue;
    public Handler handler;
    public boolean secondFaces;
    public boolean hideCards;
    public boolean soundEnabled = true;
    public int nextScene;
    public int player;
    public int round;
    /**
     * -1 matches no scene number until switchScene records the first one.
     */
    public int sceneNumber = -1;
    public GameViewBase scene;
    public View view;
    public long lastFrame;
    /**
     * Time carried toward the next logic tick; after each frame's loop it is below TICK_MS.
     */
    public long tickTime;

    public Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            long dt = now - lastFrame;
            lastFrame = now;
            // Example: 30 ms carried over plus a 450 ms frame gives 480, which runs two ticks and
            // leaves 80. Checking isFinishing on each pass stops ticks once scene -2 has called
            // finish.
            for (tickTime += dt; tickTime >= TICK_MS && !isFinishing(); tickTime -= TICK_MS) {
                scene.updateLogic();
                if (nextScene != sceneNumber) {
                    // Switching between ticks lets the new scene take any ticks left in this
                    // frame.
                    switchScene();
                }
            }
            scene.updateAnimation(dt);
            view.invalidate();
            // The repost comes after the work, so frames are at least FRAME_MS apart and dt
            // includes the time the work took.
            handler.postDelayed(this, FRAME_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GameLayout(getResources());
        imageStore = new ImageStore(this);
        // Sprites of that type reach this store through a static field.
        StateIconSprite.images = imageStore;
        stylePool = new StylePool();
        model = new GameModel();
        tableServer = new TableServer(this);
        try {
            scoreData = ScoreData.load(scoreFile());
        } catch (IOException e) {
            // An unreadable score file starts an empty record instead of stopping the launch.
            Log.v("TEST", "score: " + e);
            scoreData = new ScoreData();
        }
        stepQueue = new StepQueue();
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onHandlerMessage(msg.what);
            }
        };
        view = new View(this) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                ScaleFactors.screenWidth = w;
                ScaleFactors.screenHeight = h;
                // Layout is 1280 x 752 units; for example, a 1920 x 1128 view gives a scale of 1.5
                // each way.
                ScaleFactors.scaleX = w / 1280f;
                ScaleFactors.scaleY = h / 752f;
                ScaleFactors.cornerRadius = 16 * ScaleFactors.scaleX;
            }

            @Override
            protected void onDraw(Canvas canvas) {
                scene.onDraw(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Scenes get touches in layout units, the inverse of the drawing scale, together
                // with the raw event for its action.
                scene.onTouch(event.getX() / ScaleFactors.scaleX, event.getY() / ScaleFactors.scaleY, event);
                return true;
            }
        };
        setContentView(view);
        // The first scene is whatever nextScene holds, which is 0 (splash) unless it was set
        // earlier.
        switchScene();
        lastFrame = SystemClock.uptimeMillis();
        handler.postDelayed(frame, FRAME_MS);
    }

    public void switchScene() {
        // Recorded first so the frame loop stops seeing a pending switch, including for -2.
        sceneNumber = nextScene;
        if (nextScene == -2) {
            finish();
            return;
        }
        if (nextScene == 0) {
            scene = new SplashScene(this);
        } else if (nextScene == 1) {
            // The host's own record takes id 1, the same id a seat uses for the host.
            ListItem own = new ListItem();
            own.id = 1;
            own.name = GameLayout.playerName;
            own.color = PLAYER_COLOR;
            model.records.put(1, own);
            // Opening the player's own table starts announcing it and accepting players.
            tableServer.start();
            scene = new GameTableView(this);
        } else if (nextScene == 3) {
            scene = new JoinScene(this);
        } else if (nextScene == 4) {
            scene = new BoardScene(this);
        } else {
            // Scene 2 and any unlisted number fall back to the menu.
            scene = new MenuScene(this);
        }
        // initScene runs after construction, once the scene is in place.
        scene.initScene();
    }

    public void onHandlerMessage(int what) {
        // Message 1 shows the rules, 2 the option toggles, 3 quits, 5 saves scores and 7 asks to
        // leave; other numbers do nothing.
        if (what == 1) {
            new AlertDialog.Builder(this).setTitle(R.string.rules)
                    .setMessage(TextUtils.join("\n", GameLayout.cardTexts))
                    .setPositiveButton(android.R.string.ok, null).show();
        } else if (what == 2) {
            new AlertDialog.Builder(this).setTitle(R.string.options)
                    .setMultiChoiceItems(R.array.options, new boolean[]{secondFaces, hideCards}, (dialog, which, checked) -> {
                        // Options change as soon as a box is ticked; OK only closes the dialog.
                        if (which == 0) {
                            secondFaces = checked;
                        } else {
                            hideCards = checked;
                        }
                    })
                    .setPositiveButton(android.R.string.ok, null).show();
        } else if (what == 3) {
            finish();
        } else if (what == 5) {
            try {
                // A failed save is only logged, and the record stays in memory.
                scoreData.save(scoreFile());
            } catch (IOException e) {
                Log.v("TEST", "score: " + e);
            }
        } else if (what == 7) {
            // Leaving needs confirmation; a yes hands event 7 to the current scene.
            new AlertDialog.Builder(this).setMessage(R.string.leave)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> scene.onEvent(7))
                    .setNegativeButton(android.R.string.no, null).show();
        }
    }

    public File scoreFile() {
        return new File(getFilesDir(), "score");
    }

    @Override
    public void onBackPressed() {
        scene.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The pending frame is removed so no tick or draw runs after destruction.
        handler.removeCallbacks(frame);
        model.finish();
        // handler is set only by start, so reset runs only if the table was opened.
        if (tableServer.handler != null) {
            tableServer.reset();
        }
        super.onDestroy();
    }
}
