// Stand-in for FML's FMLEnvironment (not the real loader): the stand-in always runs as a client with an integrated server.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
    public static final boolean production = false;

    private FMLEnvironment() {}
}
