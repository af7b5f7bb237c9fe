package app.game.scene;

import android.util.SparseArray;

/**
 * The snapshots a seat has received, keyed by arrival; index is the one being shown. state 1
 * holds the queue while a deal or a play is shown.
 */
public class StepQueue {
    public SparseArray<SeatInfo> steps = new SparseArray<>();
    public int count;
    public int index;
    public int state;

    public SeatInfo current() {
        return steps.get(index);
    }
}
