/*
 * Serializes one player's view of the table to a PacketBuffer and back. write and read visit the
 * fields in the same order: the piles, deck and hand; then seven fields for each neighbour tile;
 * then seat and last play; then the four slots; and last the seat index and mode. Any change to
 * one method must be mirrored in the other, or every later field is misread.
 */
package app.game.scene;

import app.base.PacketBuffer;

/**
 * One snapshot of the table as one player sees it: written by GameTableView, played back by
 * BoardScene.applyStep. mode is the phase BoardScene enters.
 */
public class SeatInfo {
    public int[][] piles;
    public int[] deck;
    public int[] handCards;
    public TileSpec[] neighbours;
    public int seat;
    public int lastPlayed;
    public Slots slots;
    public int seatIndex;
    public int mode;

    public void write(PacketBuffer out) {
        // The piles go as a count followed by each array; read takes them back with
        // readIntArray2D.
        out.writeInt(piles.length);
        for (int[] pile : piles) {
            out.writeIntArray(pile);
        }
        out.writeIntArray(deck);
        out.writeIntArray(handCards);
        out.writeInt(neighbours.length);
        // Each tile's fields follow this order, which read repeats field for field.
        for (TileSpec tile : neighbours) {
            out.writeString(tile.name);
            out.writeBoolean(tile.turn);
            out.writeInt(tile.color);
            out.writeInt(tile.id);
            out.writeInt(tile.faceDownCount);
            out.writeInt(tile.cardCount);
            out.writeInt(tile.kind);
        }
        out.writeInt(seat);
        out.writeInt(lastPlayed);
        // Exactly four slots are written and no count is sent, so each of the slots' arrays must
        // hold at least four entries.
        for (int i = 0; i < 4; i++) {
            out.writeString(slots.labels[i]);
            out.writeIntArray(slots.rows[i]);
            out.writeBoolean(slots.flags[i]);
            out.writeInt(slots.codes[i]);
            out.writeInt(slots.values[i]);
        }
        out.writeInt(seatIndex);
        out.writeInt(mode);
    }

    public static SeatInfo read(PacketBuffer in) {
        SeatInfo info = new SeatInfo();
        info.piles = in.readIntArray2D();
        info.deck = in.readIntArray();
        info.handCards = in.readIntArray();
        // The tile count sizes the array before each tile is created and filled.
        info.neighbours = new TileSpec[in.readInt()];
        for (int i = 0; i < info.neighbours.length; i++) {
            TileSpec tile = info.neighbours[i] = new TileSpec();
            tile.name = in.readString();
            tile.turn = in.readBoolean();
            tile.color = in.readInt();
            tile.id = in.readInt();
            tile.faceDownCount = in.readInt();
            tile.cardCount = in.readInt();
            tile.kind = in.readInt();
        }
        info.seat = in.readInt();
        info.lastPlayed = in.readInt();
        // read fills labels, rows, flags, codes and values in place, so a fresh Slots must come
        // with those arrays already allocated.
        info.slots = new Slots();
        for (int i = 0; i < 4; i++) {
            info.slots.labels[i] = in.readString();
            info.slots.rows[i] = in.readIntArray();
            info.slots.flags[i] = in.readBoolean();
            info.slots.codes[i] = in.readInt();
            info.slots.values[i] = in.readInt();
        }
        info.seatIndex = in.readInt();
        info.mode = in.readInt();
        return info;
    }
}
