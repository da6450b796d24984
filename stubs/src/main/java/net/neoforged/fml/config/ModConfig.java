// Stand-in for the loader (NeoForge), written for this project: a registered config of a mod and its TOML file in the config folder.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Locale;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;

public class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final String modId;

    /** Made by ModContainer.registerConfig; adds itself to ModConfigs. */
    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.modId = container.getModId();
        ModConfigs.add(this);
    }

    public Type getType() { return type; }
    public String getModId() { return modId; }
    public IConfigSpec getSpec() { return spec; }
    public String getFileName() { return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"; }

    /** Reads the file (made when missing) and hands it to the spec, which writes it back corrected. */
    public void load() {
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig file = CommentedFileConfig.builder(FMLPaths.CONFIGDIR.get().resolve(getFileName()), TomlFormat.instance())
                .sync().preserveInsertionOrder().build();
        file.load();
        spec.acceptConfig(file);
    }

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
