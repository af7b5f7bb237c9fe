/*
 * Encodes network events to bytes and back through PacketBuffer: the kind goes first, then only
 * the fields that kind uses. toBytes and fromBytes branch on the same kinds. Kind 2, and any kind
 * not listed, carries the kind alone, so the receiver sees only the type and default field values.
 */
package app.model;

import android.util.SparseArray;

import app.base.PacketBuffer;
import app.game.scene.SeatInfo;

/**
 * An event between devices. Kinds: 1 join (name, color), 2 leave, 3 a table's announcement
 * (name, color), 4 snapshot (records, info), 5 move (cardIndex, player, round). seat is the
 * receiver of a snapshot and is not sent.
 */
public class ModelEvent {
    public int type;
    public String name;
    public int color;
    public SparseArray<ListItem> records;
    public SeatInfo info;
    public int seat;
    public int cardIndex;
    public int player;
    public int round;

    public byte[] toBytes() {
        PacketBuffer out = new PacketBuffer();
        out.writeInt(type);
        if (type == 1 || type == 3) {
            out.writeString(name);
            out.writeInt(color);
        } else if (type == 4) {
            // Records go as a count, then an id, name and colour for each; the paint is not sent.
            out.writeInt(records.size());
            for (int i = 0; i < records.size(); i++) {
                ListItem item = records.valueAt(i);
                out.writeInt(item.id);
                out.writeString(item.name);
                out.writeInt(item.color);
            }
            info.write(out);
        } else if (type == 5) {
            out.writeInt(cardIndex);
            out.writeInt(player);
            out.writeInt(round);
        }
        // body is sized to the buffer's total byte count and then filled from its chunks in order.
        byte[] body = new byte[out.size];
        for (byte[] chunk : out.chunks) {
            out.copyBytes(body, chunk);
        }
        return body;
    }

    /** Throws IndexOutOfBoundsException when the body is shorter than its fields say. */
    public static ModelEvent fromBytes(byte[] body) {
        PacketBuffer in = new PacketBuffer(body);
        ModelEvent event = new ModelEvent();
        event.type = in.readInt();
        if (event.type == 1 || event.type == 3) {
            event.name = in.readString();
            event.color = in.readInt();
        } else if (event.type == 4) {
            event.records = new SparseArray<>();
            for (int i = in.readInt(); i > 0; i--) {
                ListItem item = new ListItem();
                item.id = in.readInt();
                item.name = in.readString();
                item.color = in.readInt();
                // Records are keyed by their id, so when an id repeats, the last one read is kept.
                event.records.put(item.id, item);
            }
            // SeatInfo reads the rest of the body from the same buffer position.
            event.info = SeatInfo.read(in);
        } else if (event.type == 5) {
            event.cardIndex = in.readInt();
            event.player = in.readInt();
            event.round = in.readInt();
        }
        return event;
    }
}
