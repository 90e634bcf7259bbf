/*
 * Builds a JSON payload of a "teams" array and a "totals" object from the named teams, their claim
 * and force-load counts from the two stores, and their effective limits. Unnamed teams are left
 * out of the array and the team count, while the claim and force-load totals come straight from
 * the stores' total methods.
 */
package no.lanleren.vyvern.teams.telemetry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collection;

import no.lanleren.vyvern.teams.claim.ClaimStore;
import no.lanleren.vyvern.teams.forceload.ForceLoadStore;
import no.lanleren.vyvern.teams.team.Team;

/**
 * Pure-static composer for teams snapshot payloads.
 */
public final class TeamsSnapshot {

    private TeamsSnapshot() {}

    public static JsonObject build(
            Collection<Team> teams,
            ClaimStore claims,
            ForceLoadStore forced,
            int defaultMaxClaims,
            int defaultMaxForceLoad,
            int serverForceLoadCap
    ) {
        JsonArray teamsArray = new JsonArray();
        // Counts only named teams, so totals.teams always equals the length of the teams array.
        int namedCount = 0;
        for (Team team : teams) {
            if (!team.named()) continue; // unnamed teams excluded from snapshot
            namedCount++;
            JsonObject t = new JsonObject();
            t.addProperty("id", team.id().toString());
            t.addProperty("name", team.name());
            t.addProperty("color", team.color());
            t.addProperty("memberCount", team.memberCount());
            t.addProperty("claimCount", claims.countFor(team.id()));
            t.addProperty("forceLoadCount", forced.countFor(team.id()));
            t.addProperty("maxClaims", resolve(team.maxClaimsOverride(), defaultMaxClaims));
            t.addProperty("maxForceLoad", resolve(team.maxForceLoadOverride(), defaultMaxForceLoad));
            teamsArray.add(t);
        }

        JsonObject totals = new JsonObject();
        totals.addProperty("teams", namedCount);
        // Taken from the stores rather than summed over the entries above, so the array is not the
        // source of these figures.
        totals.addProperty("claims", claims.total());
        totals.addProperty("forceLoaded", forced.total());
        totals.addProperty("serverForceLoadCap", serverForceLoadCap);

        JsonObject payload = new JsonObject();
        payload.add("teams", teamsArray);
        payload.add("totals", totals);
        return payload;
    }

    /**
     * For example, an override of 10 with a default of 64 gives 10, null gives 64, and an override
     * of 0 stays 0.
     */
    private static int resolve(Integer override, int fallback) {
        return override != null ? override : fallback;
    }
}
