package app.game.scene;

import java.util.Random;
import java.util.Vector;

/**
 * The cards of a round: 0..51, suit value / 13, rank value % 13. hands holds each seat's cards,
 * a face-down card as -(card + 1). Each pile is its suit's [middle] or [low, high].
 */
public class CardState {
    public int[] cards;
    public Vector<Integer>[] hands;
    public int[][] piles;
    public int current;
    public int played;
    public Random random = new Random();

    public void shuffle(int[] values) {
        for (int i = values.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = values[i];
            values[i] = values[j];
            values[j] = swap;
        }
    }

    /**
     * Per suit: its middle card (value % 13 == 6) while it has no pile, else the card below the
     * pile's low end and the one above its high end, where the suit has them.
     */
    public Vector<Integer> playableCards() {
        Vector<Integer> playable = new Vector<>();
        for (int suit = 0; suit < 4; suit++) {
            int[] pile = null;
            for (int[] p : piles) {
                if (p[0] / 13 == suit) {
                    pile = p;
                }
            }
            if (pile == null) {
                playable.add(suit * 13 + 6);
                continue;
            }
            int low = pile[0];
            int high = pile[pile.length - 1];
            if (low % 13 > 0) {
                playable.add(low - 1);
            }
            if (high % 13 < 12) {
                playable.add(high + 1);
            }
        }
        return playable;
    }

    public static int[] toArray(Vector<Integer> values) {
        int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }
}
