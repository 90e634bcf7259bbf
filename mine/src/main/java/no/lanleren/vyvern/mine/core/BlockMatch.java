package no.lanleren.vyvern.mine.core;

import java.util.Set;

/**
 * What counts as "the same kind of block" for vein mining, decided purely by
 * block and tag id strings.
 *
 * <p>Two blocks join a vein when they are the <em>exact same block</em>, or
 * when the target shares at least one group with the origin's group set.
 * Blocks without groups fall back to exact-id matching.</p>
 */
public final class BlockMatch {
    private BlockMatch() {}

    public static boolean sameVein(String originBlockId, Set<String> originGroups,
                                   String targetBlockId, Set<String> targetGroups) {
        // An identical id matches even without groups. A null origin id never matches by id.
        if (originBlockId != null && originBlockId.equals(targetBlockId)) {
            return true;
        }
        // A block without groups only matches by exact id.
        if (originGroups.isEmpty() || targetGroups.isEmpty()) {
            return false;
        }
        // One shared group is enough.
        for (String tag : originGroups) {
            if (targetGroups.contains(tag)) {
                return true;
            }
        }
        return false;
    }
}
