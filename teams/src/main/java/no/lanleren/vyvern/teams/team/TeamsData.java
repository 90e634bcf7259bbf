/*
 * Keeps every team, its members and pending invites in one SavedData object tied to the overworld,
 * converting between the in-memory TeamStore and NBT. get either loads the stored file through
 * load or starts empty, and callers then reach the store through mutate or read. save flattens
 * teams, their members and invites into NBT lists, and load rebuilds a fresh TeamStore from the
 * same keys. The key names and role strings written in save must match what load reads back, or
 * data silently comes back empty or defaulted.
 */
package no.lanleren.vyvern.teams.team;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Owns the team SavedData for the server. The {@link SavedData} framework will write
 * the file {@code vyvern_teams.dat} under the world's data folder as part of the
 * normal save flush; mutating operations must call {@link #setDirty()} or persistence
 * does not happen.
 */
public final class TeamsData extends SavedData {

    /**
     * Also the storage key passed to computeIfAbsent, so changing it makes existing worlds open
     * with an empty team set.
     */
    private static final String FILE_ID = "vyvern_teams";

    private final TeamStore store;

    public TeamsData() {
        this.store = new TeamStore();
    }

    /**
     * Used only by load, to wrap a store that has already been filled from NBT.
     */
    private TeamsData(TeamStore store) {
        this.store = store;
    }

    /**
     * computeIfAbsent calls load when the file exists, otherwise the public constructor, and later
     * calls return the same cached instance.
     */
    public static TeamsData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(TeamsData::new, TeamsData::load),
                FILE_ID);
    }

    /**
     * Returns the in-memory store and marks the data dirty so changes get saved.
     * If you only read, prefer {@link #read()}.
     */
    public TeamStore mutate() {
        setDirty();
        return store;
    }

    /** Read-only access; does not flag dirty. */
    public TeamStore read() {
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag teamsTag = new ListTag();
        for (Team team : store.all()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", team.id());
            t.putString("name", team.name());
            t.putInt("color", team.color());
            t.putBoolean("named", team.named());
            t.putUUID("owner", team.owner());
            t.putLong("createdAt", team.createdAt());
            // A null override writes no key, and load's contains check then leaves it unset, so
            // the team keeps following the server default instead of a stored 0.
            if (team.maxClaimsOverride() != null) t.putInt("maxClaims", team.maxClaimsOverride());
            if (team.maxForceLoadOverride() != null) t.putInt("maxForceLoad", team.maxForceLoadOverride());

            ListTag membersTag = new ListTag();
            for (Map.Entry<UUID, Role> m : team.members().entrySet()) {
                CompoundTag member = new CompoundTag();
                member.putUUID("uuid", m.getKey());
                // Roles are stored by enum constant name, so renaming a Role constant makes saved
                // entries fall back to MEMBER through roleOf.
                member.putString("role", m.getValue().name());
                membersTag.add(member);
            }
            t.put("members", membersTag);
            teamsTag.add(t);
        }
        tag.put("teams", teamsTag);

        ListTag invitesTag = new ListTag();
        // The invite map is keyed by team, then by player, and is flattened into one entry per
        // pair, so a player invited by two teams produces two entries.
        for (Map.Entry<UUID, Map<UUID, Role>> teamInvites : store.rawInvites().entrySet()) {
            for (Map.Entry<UUID, Role> inv : teamInvites.getValue().entrySet()) {
                CompoundTag invite = new CompoundTag();
                invite.putUUID("team", teamInvites.getKey());
                invite.putUUID("player", inv.getKey());
                invite.putString("role", inv.getValue().name());
                invitesTag.add(invite);
            }
        }
        tag.put("invites", invitesTag);
        return tag;
    }

    private static TeamsData load(CompoundTag tag, HolderLookup.Provider provider) {
        TeamStore store = new TeamStore();

        // If the key is missing or holds another type, getList
        // returns an empty list, so an older or blank file loads as no teams.
        ListTag teamsTag = tag.getList("teams", Tag.TAG_COMPOUND);
        for (int i = 0; i < teamsTag.size(); i++) {
            CompoundTag t = teamsTag.getCompound(i);
            // Members and overrides are filled in before loadTeam, so the store only ever receives
            // a complete team.
            Team team = Team.empty(
                    t.getUUID("id"),
                    t.getString("name"),
                    t.getInt("color"),
                    t.getBoolean("named"),
                    t.getUUID("owner"),
                    t.getLong("createdAt")
            );
            ListTag membersTag = t.getList("members", Tag.TAG_COMPOUND);
            for (int j = 0; j < membersTag.size(); j++) {
                CompoundTag member = membersTag.getCompound(j);
                team.putMember(member.getUUID("uuid"), roleOf(member.getString("role")));
            }
            if (t.contains("maxClaims")) team.setMaxClaimsOverride(t.getInt("maxClaims"));
            if (t.contains("maxForceLoad")) team.setMaxForceLoadOverride(t.getInt("maxForceLoad"));
            store.loadTeam(team);
        }

        ListTag invitesTag = tag.getList("invites", Tag.TAG_COMPOUND);
        for (int i = 0; i < invitesTag.size(); i++) {
            CompoundTag invite = invitesTag.getCompound(i);
            store.loadInvite(
                    invite.getUUID("team"),
                    invite.getUUID("player"),
                    roleOf(invite.getString("role")));
        }
        return new TeamsData(store);
    }

    /**
     * Any name that is not a Role constant, including the empty string getString returns for a
     * missing key, makes valueOf throw and falls back to MEMBER, so a damaged entry never stops
     * loading.
     */
    private static Role roleOf(String name) {
        try {
            return Role.valueOf(name);
        } catch (IllegalArgumentException e) {
            return Role.MEMBER;
        }
    }
}
