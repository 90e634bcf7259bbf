// Stand-in for authlib's GameProfile (not the real library): only what Vyvern calls.
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() { return id; }

    public String getName() { return name; }

    @Override public boolean equals(Object o) { return o instanceof GameProfile g && g.id.equals(id) && g.name.equals(name); }

    @Override public int hashCode() { return id.hashCode(); }

    @Override public String toString() { return "GameProfile[" + name + "/" + id + "]"; }
}
