package no.lanleren.vyvern.teams.client.hub;

import no.lanleren.vyvern.teams.team.Role;

/** Shared presentation helpers for the Teams hub panels. */
final class Hub {

    private Hub() {
    }

    /** Display label for a membership {@link Role}; "—" for none. */
    static String roleText(Role role) {
        // A null role is checked first, so it yields the dash instead of throwing.
        return role == null ? "—" : switch (role) {
            case OWNER -> "Owner";
            case MEMBER -> "Member";
            case ALLY -> "Ally";
        };
    }

    /** Allowed name characters: letters, digits, underscore, hyphen, dot, plus. */
    static boolean nameChar(char c) {
        // isLetterOrDigit accepts any Unicode letter or digit, not just ASCII.
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
