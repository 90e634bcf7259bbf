/*
 * Decodes the "teams" NBT compound into final fields and three row lists for the team panels.
 * Absent keys read as empty strings, zeros and false, and unknown or empty role names become null,
 * so a view can be built from any compound. argb() converts the stored team color into an opaque
 * text color that stays readable on a dark background.
 */
package no.lanleren.vyvern.teams.client.hub;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import no.lanleren.vyvern.teams.team.Role;

/**
 * The team + admin view read off the {@code "teams"} bridge section.
 */
public final class TeamHubView {
    public final String name;
    public final boolean named;
    public final int color;
    public final Role role;
    public final boolean manager;
    public final int claimsUsed, claimsMax, forcedUsed, forcedMax;
    public final List<MemberRow> members;
    public final List<InviteRow> invites;
    public final List<AdminRow> allTeams;

    public record MemberRow(String name, Role role, String uuid) {}
    public record InviteRow(String teamName, String teamId) {}
    public record AdminRow(String id, String name, int members, int claims, int maxClaims, int maxForce) {}

    /**
     * Private; read() is the only way to get a view.
     */
    private TeamHubView(CompoundTag t) {
        name = t.getString("name");
        named = t.getBoolean("named");
        color = t.getInt("color");
        role = parseRole(t.getString("role"));
        manager = t.getBoolean("manager");
        claimsUsed = t.getInt("claimsUsed");
        claimsMax = t.getInt("claimsMax");
        forcedUsed = t.getInt("forcedUsed");
        forcedMax = t.getInt("forcedMax");

        members = new ArrayList<>();
        // A list stored under another element type reads as empty.
        ListTag m = t.getList("members", Tag.TAG_COMPOUND);
        for (int i = 0; i < m.size(); i++) {
            CompoundTag e = m.getCompound(i);
            // The member's uuid comes from the "id" key, and its role may be null.
            members.add(new MemberRow(e.getString("name"), parseRole(e.getString("role")), e.getString("id")));
        }
        invites = new ArrayList<>();
        ListTag inv = t.getList("invites", Tag.TAG_COMPOUND);
        for (int i = 0; i < inv.size(); i++) {
            CompoundTag e = inv.getCompound(i);
            // The invite's team name is stored under "name" and its id under "id".
            invites.add(new InviteRow(e.getString("name"), e.getString("id")));
        }
        allTeams = new ArrayList<>();
        ListTag all = t.getList("allTeams", Tag.TAG_COMPOUND);
        for (int i = 0; i < all.size(); i++) {
            CompoundTag e = all.getCompound(i);
            allTeams.add(new AdminRow(e.getString("id"), e.getString("name"),
                    e.getInt("members"), e.getInt("claims"), e.getInt("maxClaims"), e.getInt("maxForce")));
        }
    }

    public static TeamHubView read(CompoundTag slice) { return new TeamHubView(slice); }

    /**
     * An opaque ARGB color readable on a dark background. Dark colors are scaled up
     * until their brightest channel is 192, preserving the hue; pure black becomes
     * grey. Bright colors pass through unchanged.
     */
    public int argb() {
        int rgb = color & 0x00FFFFFF;
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int maxC = Math.max(r, Math.max(g, b));
        final int target = 192;
        // Alpha is always forced to opaque, whatever the top byte of color held.
        if (maxC >= target) return 0xFF000000 | rgb;
        if (maxC == 0) { r = g = b = target; }
        else {
            // Each channel is scaled by target / maxC, which keeps the ratios between channels;
            // r=64, g=0, b=32 becomes 192, 0, 96, i.e. 0xFFC00060.
            r = Math.min(255, r * target / maxC);
            g = Math.min(255, g * target / maxC);
            b = Math.min(255, b * target / maxC);
        }
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public boolean owner() { return role == Role.OWNER; }

    private static Role parseRole(String s) {
        // Role.valueOf is case-sensitive, so any name that doesn't match a constant exactly gives
        // null instead of throwing.
        try { return s == null || s.isEmpty() ? null : Role.valueOf(s); }
        catch (IllegalArgumentException e) { return null; }
    }
}
