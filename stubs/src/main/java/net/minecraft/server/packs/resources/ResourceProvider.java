// Stand-in for the game (Minecraft), written for this project: opens resources by location, from assets/<namespace>/<path>.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    /** Throws FileNotFoundException when there is no such resource. */
    InputStream open(ResourceLocation location) throws IOException;

    /** Resources read from the class path, as packed in the mod jar. */
    static ResourceProvider classpath() {
        return location -> {
            String path = "assets/" + location.getNamespace() + "/" + location.getPath();
            InputStream in = ResourceProvider.class.getClassLoader().getResourceAsStream(path);
            if (in == null) throw new FileNotFoundException(path);
            return in;
        };
    }
}
