/*
 * Makes this device a table host. A background HandlerThread sends the table's announcement
 * datagram every second. A server-socket thread accepts players and registers each one with the
 * shared GameModel under increasing ids starting at 2. The announce address comes from shared
 * preferences and defaults to the limited broadcast address. start sets up both parts; reset stops
 * the announcements, quits the looper and closes the listening socket, while the accepted sockets
 * stay with the model.
 */
package app.model;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import app.constants.GameLayout;
import app.util.EventFactory;
import com.game.core.GameBean;

/**
 * The table's server, while the player's own table is open: handler announces the table once a
 * second (message 1; message 3 stops it) to the announce address, a setting whose default is the
 * network's broadcast address, and players' connections are accepted and given ids 2, 3, ...
 */
public class TableServer {

    public static final String PREFERENCES = "settings";
    public static final String ANNOUNCE_ADDRESS = "announce_address";

    public GameBean bean;
    public Handler handler;
    public ServerSocket server;
    public int nextId;

    public TableServer(GameBean bean) {
        this.bean = bean;
    }

    public void start() {
        // The setting is read once per start, so a change takes effect from the next start.
        final String address = bean.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(ANNOUNCE_ADDRESS, "255.255.255.255");
        HandlerThread thread = new HandlerThread("announce");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    announce(address);
                    // Each announcement schedules the next, so one message 1 keeps it going until
                    // message 3 or reset removes the pending one.
                    sendEmptyMessageDelayed(1, 1000);
                } else if (msg.what == 3) {
                    removeMessages(1);
                }
            }
        };
        handler.sendEmptyMessage(1);
        // Id 1 is the host's own record, so accepted players start at 2 and take ids in accept
        // order.
        nextId = 2;
        try {
            final ServerSocket socket = new ServerSocket();
            socket.setReuseAddress(true);
            // Address reuse lets the port be bound again soon after an earlier server closed.
            socket.bind(new InetSocketAddress(GameModel.PORT));
            server = socket;
            new Thread(() -> {
                try {
                    while (true) {
                        Socket player = socket.accept();
                        bean.model.accept(player, nextId++);
                    }
                } catch (IOException e) {
                    // Closing the server socket in reset makes accept throw, which ends this loop.
                    Log.v("TEST", "server closed: " + e);
                }
            }, "table").start();
        } catch (IOException e) {
            Log.v("TEST", "server: " + e);
        }
    }

    public void announce(String address) {
        ModelEvent event = EventFactory.obtainEvent(3);
        event.name = GameLayout.playerName;
        event.color = GameBean.PLAYER_COLOR;
        byte[] body = event.toBytes();
        // A fresh datagram socket is used for each announcement and closed by try-with-resources;
        // broadcast must be enabled before sending to a broadcast address.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(body, body.length, InetAddress.getByName(address), GameModel.ANNOUNCE_PORT));
        } catch (IOException e) {
            Log.v("TEST", "announce: " + e);
        }
    }

    /** Stops announcing and accepting; the players' connections are the model's to close. */
    public void reset() {
        handler.removeMessages(1);
        // quitSafely lets messages already due run and then ends the announce thread.
        handler.getLooper().quitSafely();
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            Log.v("TEST", "server close: " + e);
        }
        server = null;
    }
}
