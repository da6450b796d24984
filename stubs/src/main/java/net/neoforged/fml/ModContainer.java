// Stand-in for the loader (NeoForge), written for this project: a loaded mod: its id, configs and extension points.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final Map<Class<?>, IExtensionPoint> extensions = new HashMap<>();

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    /** Registers a config of this mod, kept in the file "<modid>-<type>.toml". */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) { new ModConfig(type, spec, this); }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) { extensions.put(point, extension); }

    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }
}
