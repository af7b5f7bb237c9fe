package app.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.EventFactory;
import common.tools.helper.BitmapDrawer;

/**
 * The players at a table and the connections to them. A table (the host, id 1) holds one
 * connection per player, keyed by the id it gave; a seat holds one, to the host, under id 1.
 * Events go as a 4-byte length and a PacketBuffer body. Sockets are read on their own threads and
 * written on one writer thread; events reach the listener on the main thread, only while their
 * connection is still registered, and a connection that drops reads as a leave (kind 2).
 */
public class GameModel {

    public static final int PORT = 47107;
    public static final int ANNOUNCE_PORT = 47108;

    public SparseArray<ListItem> records = new SparseArray<>();
    public Map<Integer, Socket> connections = new ConcurrentHashMap<>();
    public Map<Integer, DataOutputStream> streams = new ConcurrentHashMap<>();
    public GameListener listener;
    public Handler main = new Handler(Looper.getMainLooper());
    public ExecutorService writer;
    public DatagramSocket discovery;

    /** Client to host. */
    public void send(ModelEvent event) {
        write(1, event.toBytes());
    }

    /** Host to every player. */
    public void post(ModelEvent event) {
        byte[] body = event.toBytes();
        for (int id : streams.keySet()) {
            write(id, body);
        }
    }

    /** Host to the player event.seat. */
    public void dispatch(ModelEvent event) {
        if (streams.containsKey(event.seat)) {
            write(event.seat, event.toBytes());
        }
    }

    public void write(final int id, final byte[] body) {
        writer().execute(() -> {
            DataOutputStream out = streams.get(id);
            if (out == null) {
                return;
            }
            try {
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            } catch (IOException e) {
                Log.v("TEST", "write to " + id + ": " + e);
            }
        });
    }

    public ExecutorService writer() {
        if (writer == null) {
            writer = Executors.newSingleThreadExecutor();
        }
        return writer;
    }

    /** Connects to the table at the IPv4 address given as an int; it becomes id 1. */
    public void connect(final int address) {
        writer().execute(() -> {
            try {
                Socket socket = new Socket(InetAddress.getByAddress(BitmapDrawer.intToBytes(address)), PORT);
                accept(socket, 1);
            } catch (IOException e) {
                Log.v("TEST", "connect: " + e);
            }
        });
    }

    /** Registers a connection under id and starts reading it. */
    public void accept(final Socket socket, final int id) throws IOException {
        streams.put(id, new DataOutputStream(socket.getOutputStream()));
        connections.put(id, socket);
        new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    deliver(ModelEvent.fromBytes(body), id, socket);
                }
            } catch (IOException | RuntimeException e) {
                deliver(EventFactory.obtainEvent(2), id, socket);
            }
        }, "reader " + id).start();
    }

    public void deliver(final ModelEvent event, final int from, final Object source) {
        main.post(() -> {
            if (listener != null && (connections.get(from) == source || discovery == source)) {
                listener.onMessage(event, from);
            }
        });
    }

    /** Listens for tables' announcements (kind 3); each reaches the listener from its IPv4 address. */
    public void discover() {
        try {
            final DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(ANNOUNCE_PORT));
            discovery = socket;
            new Thread(() -> {
                byte[] buffer = new byte[512];
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        byte[] body = new byte[packet.getLength()];
                        System.arraycopy(buffer, 0, body, 0, body.length);
                        deliver(ModelEvent.fromBytes(body), BitmapDrawer.bytesToInt(packet.getAddress().getAddress(), 0), socket);
                    }
                } catch (IOException | RuntimeException e) {
                    socket.close();
                }
            }, "discovery").start();
        } catch (IOException e) {
            Log.v("TEST", "discover: " + e);
        }
    }

    /** Closes every connection once the events already sent are written; none is delivered after. */
    public void finish() {
        final List<Socket> open = new ArrayList<>(connections.values());
        connections.clear();
        records.clear();
        if (discovery != null) {
            discovery.close();
            discovery = null;
        }
        writer().execute(() -> {
            streams.clear();
            for (Socket socket : open) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.v("TEST", "close: " + e);
                }
            }
        });
        writer.shutdown();
        writer = null;
    }
}
