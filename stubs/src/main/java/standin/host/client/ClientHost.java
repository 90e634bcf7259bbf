// Stand-in host's local client (not the real game): drives Minecraft's client side for the console.
package standin.host.client;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;

public final class ClientHost {
    private static final ConcurrentLinkedQueue<Runnable> QUEUE = new ConcurrentLinkedQueue<>();

    private ClientHost() {}

    public static void attach(ServerPlayer sp) {}

    public static void detach() {}

    public static boolean verb(String line) { return false; }

    public static void tick() {}

    public static boolean drain() {
        boolean ran = false;
        Runnable r;
        while ((r = QUEUE.poll()) != null) { r.run(); ran = true; }
        return ran;
    }

    public static void enqueue(Runnable r) { QUEUE.add(r); }

    public static void postModBusEvents(List<IEventBus> modBuses) {}
}
