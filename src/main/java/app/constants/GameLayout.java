/*
 * Holds fixed layout numbers for the game's screens as public static arrays, and loads localized
 * labels and names from Android resources into static string fields. The numeric tables are
 * available once the class loads, but the string fields stay null until a GameLayout is built with
 * a Resources object. Each new instance reloads those strings and overwrites them for every
 * reader.
 */
package app.constants;

import android.content.res.Resources;

import com.game.wifiseven.R;

public class GameLayout {

    /**
     * The static strings are written by the constructor, so all code reads the values from the
     * most recently built GameLayout.
     */
    public static String quitLabel;
    public static String[] standingTexts;
    public static String[] cardTexts;
    public static String joinLabel;
    public static String playerName;
    public static String aiName;

    /**
     * final fixes only the array reference; the elements can still be changed at run time, and
     * every user of the class sees that change.
     */
    public static final int[] dialogSize = {147, 20};
    public static final int[] tableSize = {50, 360};
    public static final int[] panelBounds = {0, 0, 300, 300};
    public static final int[] chatBounds = {50, 75, 210, 10};

    public static final int[] handBounds = {5, 60, 290, 230};
    public static final int[] seatSize = {390, 380};
    public static final int[] infoBounds = {0, 0, 230, 100};
    public static final int[] cardSize = {750, 430};
    public static final int[] scoreSize = {390, 560};
    public static final int[] historyBounds = {0, 0, 490, 100};
    public static final int[] boardSize = {1040, 620};
    public static final int[] iconBounds = {0, 0, 100, 115};
    public static final int[] trumpSize = {915, 500};
    public static final int[] bannerBounds = {0, 0, 350, 100};

    public static final int[] deckSize = {915, 360};
    public static final int[] tipBounds = {0, 0, 350, 100};


    public static final int[] screenSize = {1270, 710};

    public static final int[] nameSize = {60, 35};
    public static final int[] timerSize = {330, 35};
    public static final int[] titleSize = {600, 50};

    public static final int[] menuBounds = {0, 0, 230, 100};
    public static final int[] exitBounds = {0, 0, 230, 100};
    public static final int[] statusSize = {700, 170};
    public static final int[] logBounds = {0, 0, 500, 100};
    public static final int[] headerSize = {1150, 35};
    public static final int[] avatarBounds = {0, 0, 100, 100};

    public static final int[] cardPileOffset = {140, 515};
    public static final int[] portraitBounds = {0, 0, 150, 150};
    public static final int[] rightPlayerOffset = {990, 515};


    public static final int[] leftPortraitBounds = {0, 0, 150, 150};
    public static final int[] rightPortraitOffset = {990, 515};

    public static final int[] clockOffset = {95, 240};

    public static final int[] resultBounds = {100, 330, 1080, 360};
    public static final int[] frameBounds = {5, 5, 510, 570};
    public static final int[] tallFrameBounds = {5, 5, 510, 742};
    public static final int[] hintOffset = {17, 618};
    public static final int[] footerBounds = {0, 0, 490, 100};

    public static final int[] pileSize = {680, 376};
    public static final int[] messageTextOffset = {0, -60};

    public static final int[] dotCircle = {0, 80, 40};

    /**
     * Holds the 52 consecutive values from 69 to 120, so each entry is exactly 52 more than the
     * cardCodes entry at the same index.
     */
    public static final int[] stateCodes = {
            69, 70, 71, 72, 73, 74, 75, 76,
            77, 78, 79, 80, 81, 82, 83, 84, 85,
            86, 87, 88, 89, 90, 91, 92, 93, 94,
            95, 96, 97, 98, 99, 100, 101, 102, 103,
            104, 105, 106, 107, 108, 109, 110, 111,
            112, 113, 114, 115, 116, 117, 118, 119, 120};

    /**
     * Holds the 52 consecutive values from 17 to 68.
     */
    public static final int[] cardCodes = {
            17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
            27, 28, 29, 30, 31, 32, 33, 34, 35, 36,
            37, 38, 39, 40, 41, 42, 43, 44, 45, 46,
            47, 48, 49, 50, 51, 52, 53, 54, 55, 56,
            57, 58, 59, 60, 61, 62, 63, 64, 65, 66,
            67, 68};

    public static final int[] counterTextOffset = {50, 69};

    /**
     * Has five entries, where most bounds arrays here have four.
     */
    public static final int[] scoreBoardBounds = {20, 516, 1090, 500, 160};

    public static final int[] chipBounds = {0, 0, 153, 216};
    public static final int[] bidOffset = {80, 220};

    /**
     * Has three entries, while playerSeatOffsets and handOffsets have four, so an index shared
     * with those tables only works up to 2.
     */
    public static final int[][] seatPositions = {{15, 180}, {650, 12}, {1170, 180}};

    /**
     * Keeps the outer x values of seatPositions and the middle y value; only the middle x and the
     * outer y values differ.
     */
    public static final int[][] seatPositionsAlt = {{15, 330}, {770, 12}, {1170, 330}};

    public static final int[] trickBounds = {550, 230, 80, 60};
    public static final int[] backgroundBounds = {0, 0, 1280, 500};

    public static final int[][] playerSeatOffsets = {{560, 320}, {140, 180}, {650, 160}, {990, 180}};

    public static final int[] callOffset = {270, 60};


    /**
     * The rows are 140 apart in y, from 30 to 450, the same step as the third value of nameLayout
     * and valueLayout.
     */
    public static final int[][] handOffsets = {
            {70, 30},
            {70, 170},
            {70, 310},
            {70, 450}
    };

    public static final int[] labelBounds = {9, 45, 140, 20};

    /**
     * x, y and the row step of the names in the score view.
     */
    public static final int[] nameLayout = {
            118, 145, 140};

    public static final int[] valueLayout = {220, 80, 140};

    public static final int[] iconLayout = {
            280, 30, 90, 120,
            140, 330, 95};

    public static final int[][] dotOffsets = {{10, 6}, {400, 6}, {1028, 6}};

    public static final int[] barSize = {72, 5};
    public static final int[] stripSize = {120, 128};
    public static final int[] barSizeAlt = {72, 5};

    /**
     * Within each cardSlots table every row has the same first value, 17 here and 18 and 19 in the
     * next two; only the last two values change from row to row.
     */
    public static final int[][] cardSlotsTop = {{17, 670, 60}, {17, 825, 60}, {17, 1010, 60},
            {17, 1200, 60}, {17, 670, 190}, {17, 870, 190}, {17, 1070, 190}};

    public static final int[][] cardSlotsMid = {{18, 670, 120}, {18, 825, 120}, {18, 1010, 120},
            {18, 1200, 120}};

    public static final int[][] cardSlotsBottom = {{19, 670, 250}, {19, 870, 250}, {19, 970, 250},
            {19, 1070, 250}, {19, 1170, 250}};

    /**
     * Eight values counting down from 32 to 25.
     */
    public static final int[] dotPaints = {32, 31, 30, 29, 28, 27,
            26, 25};
    public static final int[] cancelSize = {1015, 570};
    public static final int[] badgeBounds = {0, 0, 250, 100};
    /**
     * Eighteen values that are out of order; lookups go by position, so reordering them changes
     * the value each index returns.
     */
    public static final int[] valueCodes = {
            140, 141, 142, 135, 143, 144, 145,
            146, 147, 148, 149, 137, 150, 138,
            136, 139, 151, 152
    };

    public Resources resources;

    /**
     * The string and array ids must exist, or Resources throws NotFoundException before all the
     * fields are set.
     */
    public GameLayout(Resources res) {
        resources = res;
        playerName = loadString(R.string.name);
        joinLabel = loadString(R.string.join);
        quitLabel = loadString(R.string.quit);
        aiName = loadString(R.string.ai_name);
        standingTexts = resources.getStringArray(R.array.standing);
        cardTexts = resources.getStringArray(R.array.card_text);


    }

    /**
     * Used for the single strings, while the string arrays are fetched directly with
     * getStringArray.
     */
    public String loadString(int id) {
        return resources.getString(id);
    }
}
