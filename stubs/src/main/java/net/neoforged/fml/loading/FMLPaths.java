// Stand-in for FML's FMLPaths (not the real loader): paths under the stand-in host's run folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

import standin.host.Host;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config"), MODSDIR("mods");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() {
        Path base = Host.runDir().toAbsolutePath();
        return relative.isEmpty() ? base : base.resolve(relative);
    }
}
