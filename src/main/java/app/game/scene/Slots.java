package app.game.scene;

/**
 * Four parallel slot arrays, so an index must be 0 to 3. labels start as empty strings, not null.
 */
public class Slots {
    public String[] labels = new String[4];
    public int[][] rows = new int[4][0];
    public boolean[] flags = new boolean[4];
    public int[] codes = new int[4];
    public int[] values = new int[4];

    public Slots() {
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "";
        }
    }

    /** Sets the first code to 124 and, unless index is -1, the code at index to 125. */
    public void highlight(int index) {
        if (index != -1) {
            codes[0] = 124;
            codes[index] = 125;
        } else {
            codes[0] = 124;
        }
    }
}
