// Stand-in for the loader (NeoForge), written for this project: the folders the loader hands to mods.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR(Path.of("config"));

    private Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path;
    }

    /** The host (or a test) points the folder elsewhere. */
    public void set(Path path) {
        this.path = path;
    }
}
