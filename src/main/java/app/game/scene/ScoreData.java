/*
 * Holds the player's totals and per-round score history and stores them in a binary file. The
 * layout is three ints, then a record count, then for each record its time, its score count and
 * its scores. load reads the fields back in exactly the order save writes them, so the two methods
 * must change together.
 */
package app.game.scene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The player's record: rounds played, rounds won, the sum of the player's totals, and each
 * round's four scores with its time.
 */
public class ScoreData {
    public int rounds;
    public int wins;
    public int total;
    public Vector<ScoreRecord> records = new Vector<>();

    public void addScores(int[] scores) {
        ScoreRecord record = new ScoreRecord();
        // The given array itself is kept, not a copy; rounds, wins and total are left for the
        // caller to update.
        record.scores = scores;
        record.timestamp = System.currentTimeMillis();
        records.add(record);
    }

    public void save(File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(rounds);
            out.writeInt(wins);
            out.writeInt(total);
            out.writeInt(records.size());
            for (ScoreRecord record : records) {
                out.writeLong(record.timestamp);
                out.writeInt(record.scores.length);
                for (int score : record.scores) {
                    out.writeInt(score);
                }
            }
        }
    }

    /** An empty record when the file is not there yet. */
    public static ScoreData load(File file) throws IOException {
        ScoreData data = new ScoreData();
        // A missing file gives zeros and no records; a truncated file ends in EOFException from
        // DataInputStream.
        if (!file.exists()) {
            return data;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            data.rounds = in.readInt();
            data.wins = in.readInt();
            data.total = in.readInt();
            // The count read first drives the loop; a count of zero or below reads no records.
            for (int i = in.readInt(); i > 0; i--) {
                ScoreRecord record = new ScoreRecord();
                record.timestamp = in.readLong();
                record.scores = new int[in.readInt()];
                for (int j = 0; j < record.scores.length; j++) {
                    record.scores[j] = in.readInt();
                }
                data.records.add(record);
            }
        }
        return data;
    }
}
