package app.game.scene;

/**
 * Data for one board tile, copied into the pieces and counters by applyStep.
 */
public class TileSpec {
    public String spriteName;
    public boolean flipped;
    public int score;
    public int offsetX;
    public int offsetY;
    public int targetX;
    public int duration;
}
