package no.lanleren.vyvern.teams.net;

/**
 * Wire keys + feature id for the teams launcher tile. The tile carries the player's team dashboard +
 * management.
 */
public final class TeamHubKeys {
    /**
     * TeamsHubContributor returns this as its feature id, and the config check in
     * TeamHub.available uses it too.
     */
    public static final String FEATURE = "teams";

    /** The player's own team (auto-created solo if none). */
    public static final String NAME = "name";
    public static final String NAMED = "named"; // false while the team is still the auto-named solo placeholder
    public static final String COLOR = "color";
    public static final String ROLE = "role";
    public static final String MANAGER = "manager"; // canManage() — gates manager-only controls
    public static final String CLAIMS_USED = "claimsUsed";
    public static final String CLAIMS_MAX = "claimsMax";
    public static final String FORCED_USED = "forcedUsed";
    public static final String FORCED_MAX = "forcedMax";

    public static final String MEMBERS = "members"; // [{name, role, id}]
    public static final String INVITES = "invites"; // [{name, id}] pending, targeted at viewer
    /**
     * Only present for operators; the key is left out for everyone else.
     */
    public static final String ALL_TEAMS = "allTeams"; // operator-only

    /**
     * Entry keys apply inside one list element, so reusing "name", "role" and "members" does not
     * clash with the top-level keys.
     */
    public static final String ENTRY_NAME = "name";
    public static final String ENTRY_ROLE = "role";
    public static final String ENTRY_ID = "id";
    public static final String ENTRY_MEMBERS = "members";
    public static final String ENTRY_CLAIMS = "claims";
    public static final String ENTRY_MAX_CLAIMS = "maxClaims"; // -1 = no override
    public static final String ENTRY_MAX_FORCE = "maxForce"; // -1 = no override

    private TeamHubKeys() {}
}
