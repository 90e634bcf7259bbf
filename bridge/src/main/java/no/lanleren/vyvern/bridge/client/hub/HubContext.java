package no.lanleren.vyvern.bridge.client.hub;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * What the current (client, rendered) player sees. Rebuilt on every
 * {@code HubStatePayload} and passed to each panel's {@code build}.
 *
 * <p>The {@link #data} tree is keyed by feature id, so a panel reads its own
 * slice with {@link #slice(String)}. The server is authoritative; this is a
 * display mirror.
 */
public final class HubContext {

    private final boolean isOp;
    private final Set<String> features;
    private final CompoundTag data;

    public HubContext(boolean isOp, Set<String> features, CompoundTag data) {
        this.isOp = isOp;
        // Held by reference, not copied. BridgeClientNet passes a fresh set for each payload.
        this.features = features;
        this.data = data;
    }

    public boolean isOp() {
        return isOp;
    }

    public boolean featureActive(String featureId) {
        return features.contains(featureId);
    }

    /** The feature's synced payload slice (an empty tag if absent). Do not mutate. */
    public CompoundTag slice(String featureId) {
        // A key holding a non-compound tag counts as absent. The empty fallback is a new tag on
        // each call, so writes to it are lost.
        return data.contains(featureId, Tag.TAG_COMPOUND)
                ? data.getCompound(featureId) : new CompoundTag();
    }
}
