/*
 * Keeps one line-delimited JSON link to the companion over TCP, opened on server start and closed
 * when the server stops. configure must run before the server starts, because connect reads the
 * settings only once and leaves the bus off without them. After connecting, the hello with the
 * token and capabilities is sent before a daemon reader thread starts. That reader passes each
 * command to the server thread, where run picks the domain's handler and send writes the result.
 * The socket field marks the link as live, and out, guarded by this object's lock, is shared by
 * everything that sends.
 */
package no.lanleren.vyvern.bridge.bus;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.BiFunction;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import no.lanleren.vyvern.bridge.dev.VyvernLogger;

/**
 * The link to the Vyvern-PC companion: one TCP connection carrying UTF-8 JSON, one object per
 * line. It says hello with the token and the registered capabilities, publishes events, and runs
 * the companion's commands on the server thread through the handler registered for their domain.
 * While connected the server counts as managed by Vyvern ({@link #isEnabled()}).
 */
@EventBusSubscriber(modid = "vyvern_bridge")
public final class VyvernBus {

    private static final VyvernLogger LOG = VyvernLogger.forMod("vyvern_bridge");
    private static final VyvernBus INSTANCE = new VyvernBus();

    /**
     * Read only when the hello is built, so a capability registered after connecting is not
     * announced on the current link.
     */
    private final Set<String> capabilities = new CopyOnWriteArraySet<>();
    /**
     * Keyed by the command's domain field; being a concurrent map, registration and lookup need no
     * extra lock.
     */
    private final Map<String, BiFunction<String, JsonObject, CommandResult>> handlers = new ConcurrentHashMap<>();
    /**
     * Written once the companion file is read and read once in connect; null keeps the bus
     * disabled.
     */
    private volatile JsonObject settings;
    /**
     * Non-null only while connected; it is volatile so the reader thread and callers of isEnabled
     * see disconnect's null at once.
     */
    private volatile Socket socket;
    /**
     * Only read or replaced under this object's lock (in send, in disconnect and in the block
     * inside connect), because events and results are sent from different threads.
     */
    private Writer out;

    private VyvernBus() {}

    public static VyvernBus get() {
        return INSTANCE;
    }

    /** The {@code bus} section of the companion file; without one the bus stays disabled. */
    public void configure(JsonObject busSettings) {
        this.settings = busSettings;
    }

    public void registerCapability(String capability) {
        capabilities.add(capability);
    }

    /** Handles the commands of one domain; a later registration replaces an earlier one. */
    public void registerCommandHandler(String domain, BiFunction<String, JsonObject, CommandResult> handler) {
        handlers.put(domain, handler);
    }

    /** True while connected to the companion. */
    public boolean isEnabled() {
        // Read once into a local, so a disconnect between the null check and isClosed cannot cause
        // a NullPointerException.
        Socket s = socket;
        return s != null && !s.isClosed();
    }

    /** Sends an event to the companion; does nothing while disabled. */
    public void publish(String topic, JsonObject payload) {
        // Events published while disabled are dropped, not queued.
        if (!isEnabled()) return;
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "event");
        msg.addProperty("topic", topic);
        msg.add("payload", payload);
        send(msg);
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        INSTANCE.connect(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        INSTANCE.disconnect();
    }

    private void connect(MinecraftServer server) {
        JsonObject s = settings;
        if (s == null) {
            LOG.info("no companion configured; the Vyvern bus stays disabled");
            return;
        }
        // A missing token is sent as an empty string; both log lines redact it, but the hello
        // sends it as is.
        String token = s.has("token") ? s.get("token").getAsString() : "";
        try {
            String host = s.has("host") ? s.get("host").getAsString() : "127.0.0.1";
            // port has no default: without it, get returns null and the resulting
            // NullPointerException is caught below as a failed connect.
            int port = s.get("port").getAsInt();
            Socket sock = new Socket();
            // The connect attempt gives up after 3000 ms, so the calling thread blocks at most
            // that long.
            sock.connect(new InetSocketAddress(host, port), 3000);
            synchronized (this) {
                // The writer is set before socket, so once isEnabled turns true, send already has
                // somewhere to write.
                out = new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8);
            }
            socket = sock;
            LOG.info("connected to the Vyvern companion at %s:%d (token %s)", host, port, VyvernLogger.redact(token));
        } catch (IOException | RuntimeException e) {
            LOG.warn("could not connect to the Vyvern companion (token %s): %s", VyvernLogger.redact(token), e.toString());
            return;
        }
        JsonObject hello = new JsonObject();
        hello.addProperty("type", "hello");
        hello.addProperty("token", token);
        JsonArray caps = new JsonArray();
        capabilities.forEach(caps::add);
        hello.add("capabilities", caps);
        // Sent before the reader thread exists, so no command result can go out ahead of it.
        send(hello);
        Socket sock = socket;
        // The reader is given this socket rather than the field, so it can later tell whether the
        // link it serves is still the current one.
        Thread reader = new Thread(() -> readLoop(sock, server), "vyvern-bus");
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop(Socket sock, MinecraftServer server) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject msg;
                try {
                    msg = JsonParser.parseString(line).getAsJsonObject();
                } catch (RuntimeException e) {
                    LOG.warn("ignoring malformed companion line: %s", e.toString());
                    continue;
                }
                // Only lines of type command are acted on; lines with any other type or no type
                // are skipped.
                if (!"command".equals(msg.has("type") ? msg.get("type").getAsString() : null)) continue;
                // The handler runs on the server thread via execute, and the result is sent from
                // there too, so the reader thread never touches game state.
                server.execute(() -> send(run(msg)));
            }
        } catch (IOException e) {
            // A mismatch means disconnect already cleared this socket, so the read error its close
            // caused is expected and not logged.
            if (socket == sock) LOG.warn("companion connection lost: %s", e.toString());
        }
        // Tears the link down after the companion closes its end or a read fails, unless a
        // disconnect already did.
        if (socket == sock) disconnect();
    }

    /** Runs one command through its domain's handler (on the server thread) and builds the result line. */
    private JsonObject run(JsonObject cmd) {
        CommandResult result;
        // A missing domain looks up the empty string and fails as "unknown domain: ".
        String domain = cmd.has("domain") ? cmd.get("domain").getAsString() : "";
        BiFunction<String, JsonObject, CommandResult> handler = handlers.get(domain);
        if (handler == null) {
            result = CommandResult.fail("unknown domain: " + domain);
        } else {
            try {
                String action = cmd.has("action") ? cmd.get("action").getAsString() : "";
                // args that are missing or not an object reach the handler as an empty object.
                JsonObject args = cmd.has("args") && cmd.get("args").isJsonObject()
                        ? cmd.getAsJsonObject("args") : new JsonObject();
                result = handler.apply(action, args);
            } catch (RuntimeException e) {
                // A handler that throws still produces a result line, with the exception's
                // toString as the error.
                result = CommandResult.fail(e.toString());
            }
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "result");
        // The command's id is echoed so the companion can match this result to its command.
        msg.add("id", cmd.get("id"));
        msg.addProperty("ok", result.ok());
        if (!result.ok()) msg.addProperty("error", result.error());
        return msg;
    }

    private synchronized void send(JsonObject msg) {
        if (out == null) return;
        try {
            // The trailing newline ends the message, since the link carries one JSON object per
            // line.
            out.write(msg + "\n");
            out.flush();
        } catch (IOException e) {
            // A failed write is only logged; tearing the connection down is left to the reader.
            LOG.warn("could not send to the companion: %s", e.toString());
        }
    }

    private synchronized void disconnect() {
        Socket s = socket;
        // Clearing socket first makes isEnabled false and makes readLoop's socket == sock checks
        // fail, so the read error caused by the close below is not reported as a lost link.
        socket = null;
        out = null;
        // A second call, or a call with no connection, stops here once the fields are cleared.
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
            // Already closed.
        }
        LOG.info("disconnected from the Vyvern companion");
    }
}
