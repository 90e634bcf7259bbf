/*
 * Turns bus commands for the autopilot into live config patches. onServerStarted registers handle
 * with the bus. handle routes each action to a setter, which reads typed fields from the JSON args
 * and fails if nothing usable was sent. Otherwise the setter passes a copy-building lambda to
 * AutopilotState.patch. Patches change only the cached snapshot, so the next config change
 * replaces them.
 */
package no.lanleren.vyvern.autopilot;

import com.google.gson.JsonObject;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import no.lanleren.vyvern.bridge.bus.CommandResult;
import no.lanleren.vyvern.bridge.bus.VyvernBus;

/**
 * Dispatches {@code autopilot} commands arriving over the bus to live
 * config patches.
 */
@EventBusSubscriber(modid = VyvernAutopilot.MOD_ID)
public final class AutopilotCommands {

    private AutopilotCommands() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Registration waits for server start; every action sent under "autopilot" then reaches
        // handle.
        VyvernBus.get().registerCommandHandler("autopilot", AutopilotCommands::handle);
    }

    private static CommandResult handle(String action, JsonObject args) {
        // A null action maps to the empty string so the switch cannot throw; it falls to default
        // and the message reads "unknown action: null".
        return switch (action == null ? "" : action) {
            case "setEnabled" -> setEnabled(args);
            case "setDryRun" -> setDryRun(args);
            case "setThresholds" -> setThresholds(args);
            default -> CommandResult.fail("unknown action: " + action);
        };
    }

    private static CommandResult setEnabled(JsonObject args) {
        Boolean enabled = boolOrNull(args, "enabled");
        if (enabled == null) return CommandResult.fail("missing enabled");
        AutopilotState.patch(c -> c.withEnabled(enabled));
        return CommandResult.success();
    }

    private static CommandResult setDryRun(JsonObject args) {
        Boolean dryRun = boolOrNull(args, "dryRun");
        if (dryRun == null) return CommandResult.fail("missing dryRun");
        AutopilotState.patch(c -> c.withDryRun(dryRun));
        return CommandResult.success();
    }

    private static CommandResult setThresholds(JsonObject args) {
        Double msptThresholdMs = doubleOrNull(args, "msptThresholdMs");
        Integer sustainWindows = intOrNull(args, "sustainWindows");
        Integer entityCap = intOrNull(args, "entityCap");
        Boolean cullItems = boolOrNull(args, "cullItems");
        Boolean cullOrbs = boolOrNull(args, "cullOrbs");
        Boolean cullProjectiles = boolOrNull(args, "cullProjectiles");

        // Fails only when all six fields are absent or ill-typed. One valid field is enough, and
        // each null passed on keeps its current value in withThresholds, which also clamps the
        // numbers.
        if (msptThresholdMs == null && sustainWindows == null && entityCap == null
                && cullItems == null && cullOrbs == null && cullProjectiles == null) {
            return CommandResult.fail("no valid thresholds");
        }
        AutopilotState.patch(c -> c.withThresholds(
                msptThresholdMs, sustainWindows, entityCap, cullItems, cullOrbs, cullProjectiles));
        return CommandResult.success();
    }

    /**
     * A missing key, JSON null or non-boolean gives null. getAsJsonPrimitive throws on arrays and
     * objects, and the catch turns that into null too, so callers treat malformed input as absent.
     */
    private static Boolean boolOrNull(JsonObject args, String key) {
        try {
            return args.has(key) && !args.get(key).isJsonNull()
                    && args.get(key).getAsJsonPrimitive().isBoolean()
                    ? args.get(key).getAsBoolean() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A fractional number passes isNumber and getAsInt truncates it, e.g. 2.7 becomes 2.
     */
    private static Integer intOrNull(JsonObject args, String key) {
        try {
            return args.has(key) && !args.get(key).isJsonNull()
                    && args.get(key).getAsJsonPrimitive().isNumber()
                    ? args.get(key).getAsInt() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Double doubleOrNull(JsonObject args, String key) {
        try {
            return args.has(key) && !args.get(key).isJsonNull()
                    && args.get(key).getAsJsonPrimitive().isNumber()
                    ? args.get(key).getAsDouble() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
