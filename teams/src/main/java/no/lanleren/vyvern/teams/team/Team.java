/*
 * Holds one team's identity, display settings, owner and member-to-role map, plus optional
 * per-team limits. Public getters expose state read-only, while the package-private setters and
 * member methods let other classes in this package change it. The constructor registers the owner
 * as the first member with the OWNER role, and empty skips that.
 */
package no.lanleren.vyvern.teams.team;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Team {

    private final UUID id;
    private final long createdAt;
    private String name;
    private int color;
    private boolean named;
    private UUID owner;
    /**
     * Insertion-ordered, so members() iterates in the order players were added; keys are unique,
     * so a player holds at most one role.
     */
    private final Map<UUID, Role> members = new LinkedHashMap<>();
    /**
     * Boxed so that null can be held here as well as a numeric limit.
     */
    private Integer maxClaimsOverride;
    private Integer maxForceLoadOverride;

    Team(UUID id, String name, int color, boolean named, UUID owner, long createdAt) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.named = named;
        this.owner = owner;
        this.createdAt = createdAt;
        this.members.put(owner, Role.OWNER);
    }

    static Team empty(UUID id, String name, int color, boolean named, UUID owner, long createdAt) {
        final Team t = new Team(id, name, color, named, owner, createdAt);
        // Removes the owner entry the constructor added, leaving owner set but the map empty, so
        // memberCount is 0 and hasMember(owner) is false.
        t.members.clear();
        return t;
    }

    public UUID id() { return id; }

    public long createdAt() { return createdAt; }

    public String name() { return name; }

    void setName(String name) { this.name = name; }

    public int color() { return color; }

    void setColor(int color) { this.color = color; }

    public boolean named() { return named; }

    void setNamed(boolean named) { this.named = named; }

    public UUID owner() { return owner; }

    void setOwner(UUID owner) { this.owner = owner; }

    /**
     * Returns null for a player who is not a member.
     */
    public Role role(UUID player) { return members.get(player); }

    public boolean hasMember(UUID player) { return members.containsKey(player); }

    public int memberCount() { return members.size(); }

    /**
     * Read-only view, so later putMember or removeMember calls show through it.
     */
    public Map<UUID, Role> members() { return Collections.unmodifiableMap(members); }

    /**
     * Replaces any earlier role held by the same player.
     */
    void putMember(UUID player, Role role) { members.put(player, role); }

    void removeMember(UUID player) { members.remove(player); }

    public Integer maxClaimsOverride() { return maxClaimsOverride; }

    void setMaxClaimsOverride(Integer value) { this.maxClaimsOverride = value; }

    public Integer maxForceLoadOverride() { return maxForceLoadOverride; }

    void setMaxForceLoadOverride(Integer value) { this.maxForceLoadOverride = value; }
}
