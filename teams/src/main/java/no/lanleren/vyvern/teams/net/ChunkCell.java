package no.lanleren.vyvern.teams.net;

import java.util.UUID;

/** Per-cell ownership rule shared by the chunk-map snapshot and the map JSON snapshot. */
public final class ChunkCell {
    public static final byte UNCLAIMED = 0;
    public static final byte MINE = 1;
    public static final byte MINE_FORCED = 2;
    public static final byte OTHER = 3;

    private ChunkCell() {
    }

    /** Classify one chunk for the viewing team: unclaimed / own / own forced / another team. */
    public static byte state(UUID owner, boolean forced, UUID myTeam) {
        // A null owner always means unclaimed, whatever the forced flag says.
        if (owner == null) return UNCLAIMED;
        // The forced flag only matters for the viewer's own chunks. A null myTeam makes every
        // owned chunk OTHER.
        if (owner.equals(myTeam)) return forced ? MINE_FORCED : MINE;
        return OTHER;
    }
}
