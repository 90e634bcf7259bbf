// Stand-in for Minecraft's Registry (not the real game): only what Vyvern calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    /**
     * This stub overwrites a repeated id, while Minecraft's registries reject duplicate keys.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public ResourceLocation getKey(T value) { return byValue.get(value); }

    public T get(ResourceLocation id) { return byId.get(id); }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public Iterable<ResourceLocation> keySet() { return byId.keySet(); }
}
