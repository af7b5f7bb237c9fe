/*
 * Lists the tables announced on the network beside the player's record; a tap connects to one
 * table, sends a join with the player's name and colour, and then waits. initScene makes the scene
 * the model's listener and starts discovery, so announcements and snapshots reach onMessage on the
 * main thread. The first snapshot from the host, id 1, creates a fresh StepQueue and asks GameBean
 * for scene 4. Snapshots that arrive before the switch are appended to that same queue.
 */
package app.game.scene;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.base.GameViewBase;
import app.constants.GameLayout;
import app.model.GameListener;
import app.model.GameModel;
import app.model.ListItem;
import app.model.ModelEvent;
import app.util.EventFactory;
import app.widget.BoardView;
import app.widget.OrbitSprite;
import app.widget.RecordSprite;
import app.widget.ScrollListSprite;

/**
 * The tables found on the network, each listed once, and the player's record beside them. A tap
 * on a table joins it; its first snapshot opens the seat (scene 4).
 */
public class JoinScene extends GameViewBase implements GameListener {

    public GameModel model;
    public BoardView background;
    public ScrollListSprite tables;
    public RecordSprite record;
    public OrbitSprite messageView;

    public JoinScene(GameBean bean) {
        super(bean);
    }

    @Override
    public void initScene() {
        model = bean.model;
        model.listener = this;
        model.discover();
        background = new BoardView(bean);
        tables = new ScrollListSprite(bean);
        tables.layout(GameLayout.frameBounds, 100);
        tables.setState(1);
        record = new RecordSprite(bean);
        record.setRecord(bean.scoreData);
        record.setState(1);
        messageView = new OrbitSprite(bean);
        messageView.setOffset(GameLayout.pileSize);
    }

    /** Kind 3 is a table's announcement, from its address; kind 4 a snapshot from the table joined. */
    @Override
    public void onMessage(ModelEvent event, int from) {
        // indexOfItem keeps each address listed once, even though a table announces itself every
        // second.
        if (event.type == 3 && tables.indexOfItem(from) == -1) {
            ListItem table = new ListItem();
            table.id = from;
            table.name = event.name;
            table.color = event.color;
            tables.items.put(from, table);
            // The scroll limit is recomputed after the list grows.
            tables.updateMaxScroll();
        } else if (event.type == 4 && from == 1) {
            // The switch happens only after the next logic tick, so several snapshots can arrive
            // first; this check keeps them in one queue instead of replacing the queue each time.
            if (bean.nextScene != 4) {
                bean.stepQueue = new StepQueue();
                bean.nextScene = 4;
            }
            model.records = event.records;
            StepQueue queue = bean.stepQueue;
            // Snapshots are keyed by arrival, count being the next free key; for example, the
            // third snapshot goes under key 2.
            queue.steps.put(queue.count, event.info);
            queue.count++;
        }
    }

    @Override
    public void onStateChange(int state) {
    }

    @Override
    public void onTouch(float x, float y, MotionEvent event) {
        // State 3 means a join is pending, so later taps are ignored and only one table is joined.
        if (messageView.state == 3) {
            return;
        }
        ListItem table = tables.onTouch((int) x, (int) y, event.getAction());
        if (table != null) {
            model.connect(table.id);
            ModelEvent join = EventFactory.obtainEvent(1);
            join.name = GameLayout.playerName;
            join.color = GameBean.PLAYER_COLOR;
            model.send(join);
            messageView.setState(3);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes discovery and any connection before the menu, scene 2, takes over.
        model.finish();
        bean.nextScene = 2;
    }

    @Override
    public void updateAnimation(long dt) {
        messageView.animate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        background.draw(canvas);
        tables.draw(canvas);
        record.draw(canvas);
        messageView.draw(canvas);
    }
}
