// Stand-in for the Vyvern-PC companion (not the real app): a loopback bus endpoint that prints what it receives.
package standin.host;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Companion implements AutoCloseable {
    private final ServerSocket server;
    private final String token;
    private final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private volatile int clearedUpTo;
    private volatile Socket socket;
    private volatile BufferedWriter writer;
    private volatile boolean closed;

    private Companion() throws IOException {
        this.server = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
        byte[] t = new byte[16];
        new SecureRandom().nextBytes(t);
        this.token = HexFormat.of().formatHex(t);
        Thread accept = new Thread(this::acceptLoop, "companion-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Opens the endpoint and writes the bus section of <runDir>/config/vyvern-companion.json (other keys kept). */
    public static Companion start(Path runDir) throws IOException {
        Companion c = new Companion();
        c.writeBusSection(runDir.resolve("config").resolve("vyvern-companion.json"));
        return c;
    }

    public int port() { return server.getLocalPort(); }

    public String token() { return token; }

    public boolean connected() {
        Socket s = socket;
        return s != null && !s.isClosed();
    }

    private void writeBusSection(Path file) throws IOException {
        JsonObject root = new JsonObject();
        if (Files.exists(file)) {
            try {
                JsonElement e = JsonParser.parseString(Files.readString(file));
                if (e.isJsonObject()) root = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // unreadable: replaced by one with just the bus section
            }
        }
        JsonObject bus = new JsonObject();
        bus.addProperty("host", "127.0.0.1");
        bus.addProperty("port", port());
        bus.addProperty("token", token);
        root.add("bus", bus);
        Files.createDirectories(file.getParent());
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(root) + "\n");
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                Socket old;
                synchronized (this) {
                    old = socket;
                    socket = s;
                    writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
                }
                if (old != null) old.close();
                Thread reader = new Thread(() -> readLoop(s), "companion-reader");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (!closed) Host.out().println("[companion] accept failed: " + e);
            }
        }
    }

    private void readLoop(Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject msg = null;
                try {
                    JsonElement e = JsonParser.parseString(line);
                    if (e.isJsonObject()) msg = e.getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // printed as is below
                }
                String shown = line;
                if (msg != null && msg.has("token")) {
                    JsonObject copy = msg.deepCopy();
                    copy.addProperty("token", token.equals(msg.get("token").getAsString()) ? "<token ok>" : "<wrong token>");
                    shown = copy.toString();
                }
                Host.out().println("[companion] " + shown);
                if (msg != null) received.add(msg);
            }
        } catch (IOException e) {
            if (!closed && s == socket) Host.out().println("[companion] connection lost: " + e.getMessage());
        }
        if (!closed && s == socket) Host.out().println("[companion] disconnected");
        synchronized (this) {
            if (s == socket) {
                socket = null;
                writer = null;
            }
        }
    }

    /** Every message received so far (hello, events, results). */
    public List<JsonObject> received() { return List.copyOf(received); }

    /** Forget earlier messages for awaitEvent. */
    public void clearReceived() { clearedUpTo = received.size(); }

    /** First event with this topic received since the last clearReceived(), pumping the host while waiting; null on timeout. */
    public JsonObject awaitEvent(String topic, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            List<JsonObject> all = received;
            for (int i = clearedUpTo; i < all.size(); i++) {
                JsonObject m = all.get(i);
                if (str(m, "type").equals("event") && str(m, "topic").equals(topic)) return m;
            }
            if (System.currentTimeMillis() >= end) return null;
            waitABit();
        }
    }

    /** Sends a command and waits (pumping Host.pump(), up to 5 s) for its result; null on timeout. */
    public JsonObject command(String domain, String action, JsonObject args) {
        int id = nextId.getAndIncrement();
        JsonObject cmd = new JsonObject();
        cmd.addProperty("type", "command");
        cmd.addProperty("id", id);
        cmd.addProperty("domain", domain);
        cmd.addProperty("action", action);
        cmd.add("args", args == null ? new JsonObject() : args);
        if (!send(cmd)) {
            Host.out().println("[companion] not connected; command not sent");
            return null;
        }
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (JsonObject m : received) {
                if (str(m, "type").equals("result") && m.has("id") && m.get("id").getAsInt() == id) return m;
            }
            waitABit();
        }
        Host.out().println("[companion] no result for command " + id + " (timeout)");
        return null;
    }

    /** Sends one raw JSON line to the connected mod; false when nothing is connected. */
    public synchronized boolean send(JsonObject msg) {
        BufferedWriter w = writer;
        if (w == null || !connected()) return false;
        try {
            w.write(msg.toString());
            w.write("\n");
            w.flush();
            return true;
        } catch (IOException e) {
            Host.out().println("[companion] send failed: " + e.getMessage());
            return false;
        }
    }

    private static void waitABit() {
        Host.pump();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Host.pump();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    /** Waits until a client is connected (pumping), true if one is. */
    public boolean awaitConnection(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!connected() && System.currentTimeMillis() < end) waitABit();
        return connected();
    }

    /** Waits until the mod has hung up (pumping), true if it has. */
    public boolean awaitDisconnect(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (connected() && System.currentTimeMillis() < end) waitABit();
        return !connected();
    }

    @Override public void close() {
        closed = true;
        try {
            server.close();
            if (socket != null) socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    List<JsonObject> snapshot() { return new ArrayList<>(received); }
}
