/*
 * Persists the chunk-to-team claim index as saved data in the overworld's storage. get loads the
 * file once or creates an empty index. mutate hands out the store and marks it for saving, while
 * read hands out the same store without marking. save writes one compound per dimension with a
 * list of chunk/team pairs. load rebuilds the store from them, so per-team counts are derived
 * rather than stored.
 */
package no.lanleren.vyvern.teams.claim;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * vyvern_claims.dat: the {@link ClaimStore} chunk → team index, in the world save.
 * Stored on the overworld; the index is dimension-namespaced inside the store.
 */
public final class ClaimsData extends SavedData {

    private static final String FILE_ID = "vyvern_claims";

    private final ClaimStore store;

    /**
     * The fresh-data supplier used by the factory when no saved file exists yet.
     */
    public ClaimsData() {
        this.store = new ClaimStore();
    }

    private ClaimsData(ClaimStore store) {
        this.store = store;
    }

    /** Load-or-create the claim index for this server (overworld data storage). */
    public static ClaimsData get(MinecraftServer server) {
        // Always the overworld's storage, so one index serves every dimension.
        return server.overworld()
                .getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(ClaimsData::new, ClaimsData::load), FILE_ID);
    }

    /** Mutate the store; marks the data dirty so it is persisted. */
    public ClaimStore mutate() {
        // Changes made through read() are only written when something else marks the data dirty.
        setDirty();
        return store;
    }

    /** Read-only view for queries. */
    public ClaimStore read() {
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag dimsTag = new ListTag();
        for (Map.Entry<String, Map<Long, UUID>> dim : store.raw().entrySet()) {
            // Dimension maps emptied by unclaims or bulk removal are skipped, so they are not
            // written to the file.
            if (dim.getValue().isEmpty()) continue;
            CompoundTag dimTag = new CompoundTag();
            dimTag.putString("dim", dim.getKey());
            ListTag claimsTag = new ListTag();
            for (Map.Entry<Long, UUID> claim : dim.getValue().entrySet()) {
                CompoundTag claimTag = new CompoundTag();
                claimTag.putLong("chunk", claim.getKey());
                claimTag.putUUID("team", claim.getValue());
                claimsTag.add(claimTag);
            }
            dimTag.put("claims", claimsTag);
            dimsTag.add(dimTag);
        }
        tag.put("dims", dimsTag);
        return tag;
    }

    private static ClaimsData load(CompoundTag tag, HolderLookup.Provider lookup) {
        ClaimStore store = new ClaimStore();
        // getList yields an empty list when the key is missing or not a compound list, so an empty
        // tag loads as an empty index.
        ListTag dimsTag = tag.getList("dims", Tag.TAG_COMPOUND);
        for (int i = 0; i < dimsTag.size(); i++) {
            CompoundTag dimTag = dimsTag.getCompound(i);
            String dim = dimTag.getString("dim");
            ListTag claimsTag = dimTag.getList("claims", Tag.TAG_COMPOUND);
            for (int j = 0; j < claimsTag.size(); j++) {
                CompoundTag claimTag = claimsTag.getCompound(j);
                // store.load also increments the team's count, so countFor and the claim cap work
                // again after a restart.
                store.load(dim, claimTag.getLong("chunk"), claimTag.getUUID("team"));
            }
        }
        return new ClaimsData(store);
    }
}
