/*
 * Adds a Brigadier command node only when the dispatcher root has no top-level child with the
 * given name yet. Otherwise it records the name in a shared set and logs a warning instead of
 * registering. clashes() reports every name skipped so far.
 */
package no.lanleren.vyvern.bridge.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;

import no.lanleren.vyvern.bridge.dev.VyvernLogger;

/**
 * Registers Vyvern's commands while refusing to shadow command names another
 * mod already owns. Skipped names are remembered and reported by {@link #clashes()}.
 */
public final class CommandRegistrar {

    private static final VyvernLogger LOG = VyvernLogger.forMod("vyvern_bridge");
    /**
     * A concurrent set lets registration and clashes() run on different threads, and a name
     * skipped twice is stored only once.
     */
    private static final Set<String> CLASHES = ConcurrentHashMap.newKeySet();

    private CommandRegistrar() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
            String name, LiteralArgumentBuilder<CommandSourceStack> node) {
        if (dispatcher.getRoot().getChild(name) != null) {
            CLASHES.add(name);
            LOG.warn("command /%s is already provided by another mod \u2014 Vyvern's is skipped (rename to enable)", name);
            return;
        }
        dispatcher.register(node);
    }

    public static List<String> clashes() {
        // Returns an unmodifiable snapshot, so callers cannot change the set, and its order
        // follows set iteration rather than registration order.
        return List.copyOf(CLASHES);
    }
}
