// Stand-in for NeoForge's RegisterKeyMappingsEvent (not the real NeoForge): posted on the mod buses by ClientHost.
package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Consumer<KeyMapping> registry;

    public RegisterKeyMappingsEvent(Consumer<KeyMapping> registry) { this.registry = registry; }

    public void register(KeyMapping mapping) { registry.accept(mapping); }
}
