/*
 * Team roles; canManage is true only for OWNER.
 */
package no.lanleren.vyvern.teams.team;

public enum Role {
    OWNER,
    MEMBER,
    ALLY;

    public boolean canManage() {
        return this == OWNER;
    }
}
