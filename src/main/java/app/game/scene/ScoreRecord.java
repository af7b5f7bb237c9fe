package app.game.scene;

/**
 * A plain holder. bonuses stays null until it is assigned.
 */
public class ScoreRecord {
    public int[] bonuses;
    public long timestamp;
}
