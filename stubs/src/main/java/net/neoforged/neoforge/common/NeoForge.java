// Stand-in for NeoForge's NeoForge class (not the real loader): the game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game bus. The stand-in Loader replaces it with a fresh bus each time it loads the mods. */
    public static IEventBus EVENT_BUS = quietBus();

    private static IEventBus quietBus() {
        // the bus logs through log4j-api; without an implementation it would complain on stderr
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        return BusBuilder.builder().build();
    }

    private NeoForge() {}
}
