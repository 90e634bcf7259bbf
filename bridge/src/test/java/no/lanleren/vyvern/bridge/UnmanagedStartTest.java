/*
 * Checks three things. First, that with no companion the bus is disabled and publish does nothing.
 * Second, that CompanionConfigStore leaves an unparsable companion file untouched. Third, that
 * CommandRegistrar skips a root name that already exists and records it as a clash.
 */
package no.lanleren.vyvern.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.command.CommandRegistrar;
import no.lanleren.vyvern.bridge.config.CompanionConfigStore;
import standin.host.Console;

/** A start without a companion (the bus disabled), the command registrar and an unreadable companion file. */
class UnmanagedStartTest {

    /**
     * An instance field, so each test gets a fresh directory.
     */
    @TempDir
    Path run;

    @Test
    void withoutABusSectionNothingIsSentAndUnreadableFilesAreKept() throws Exception {
        // false opens the console without a companion, so companion() is null below.
        Console console = Console.open(run, false, new PrintStream(new ByteArrayOutputStream(), true));
        try {
            assertNull(console.companion());
            assertFalse(VyvernBus.get().isEnabled());
            // The test passes only if publishing while disabled returns without throwing.
            VyvernBus.get().publish("metrics", new JsonObject());

            Path file = run.resolve("config/vyvern-companion.json");
            Files.createDirectories(file.getParent());
            // Written after the console opened, so only apply below ever reads it.
            Files.writeString(file, "{not json");
            JsonObject patch = new JsonObject();
            patch.addProperty("maxBlocks", 9);
            CompanionConfigStore.apply("veinmine", patch);
            // apply must not overwrite a file it cannot parse, so the content is unchanged.
            assertEquals("{not json", Files.readString(file));
        } finally {
            console.close();
        }
    }

    @Test
    void aRootNameAnotherModOwnsIsSkippedAndReported() {
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        // Registered directly on the dispatcher, so home already exists when CommandRegistrar is
        // asked to add it.
        dispatcher.register(Commands.literal("home").executes(c -> 1));
        CommandRegistrar.register(dispatcher, "home", Commands.literal("home").executes(c -> 2));
        CommandRegistrar.register(dispatcher, "warp", Commands.literal("warp").executes(c -> 3));
        // Only home is reported; warp was free and gets added.
        assertEquals(List.of("home"), CommandRegistrar.clashes());
        assertTrue(dispatcher.getRoot().getChild("warp") != null);
    }
}
