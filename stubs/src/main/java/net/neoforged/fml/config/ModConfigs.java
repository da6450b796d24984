// Stand-in for the loader (NeoForge), written for this project: every registered config, by type.
package net.neoforged.fml.config;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ModConfigs {
    private static final Map<ModConfig.Type, Set<ModConfig>> CONFIGS = new EnumMap<>(ModConfig.Type.class);

    private ModConfigs() {}

    static void add(ModConfig config) {
        CONFIGS.computeIfAbsent(config.getType(), t -> new LinkedHashSet<>()).add(config);
    }

    public static Set<ModConfig> getConfigSet(ModConfig.Type type) {
        return Collections.unmodifiableSet(CONFIGS.getOrDefault(type, Set.of()));
    }
}
