/*
 * Pairs a player's UUID with the Role they hold in a team.
 */
package no.lanleren.vyvern.teams.team;

import java.util.UUID;

public record Member(UUID uuid, Role role) {
}
