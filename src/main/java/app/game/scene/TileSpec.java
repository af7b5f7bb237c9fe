package app.game.scene;

/**
 * One seat at the table: its player, whose turn it is, and its counts of cards held and laid face
 * down. kind is 1 for a player, 2 for the AI. applyStep copies it into the seat views and counters.
 */
public class TileSpec {
    public String name;
    public boolean turn;
    public int color;
    public int id;
    public int faceDownCount;
    public int cardCount;
    public int kind;
}
