package app.game.scene;

/**
 * A plain holder. scores stays null until it is assigned.
 */
public class ScoreRecord {
    public int[] scores;
    public long timestamp;
}
