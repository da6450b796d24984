package com.github.zenbetro.qtcraft_api.config;

import com.github.zenbetro.qtcraft_api.QtCraftAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.neoforged.fml.loading.FMLPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * JSON 配置文件基类，文件位于配置目录下的 {@code <name>.json}。
 * <p>
 * The file is read during construction and handed to {@link #initConfig(JsonObject)}, so a
 * subclass's field initializers run after it and must not reset what initConfig set.
 */
public abstract class AbstractJsonConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * A missing file is written with the defaults; default keys missing from an existing file are
     * added and written back. A file that can't be read or isn't a JSON object is left as it is,
     * and the defaults are used.
     */
    protected AbstractJsonConfig(String name) {
        Path file = FMLPaths.CONFIGDIR.get().resolve(name + ".json");
        JsonObject config = defaultConfig();
        try {
            if (Files.exists(file)) {
                JsonObject read = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                boolean added = false;
                for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
                    if (!read.has(entry.getKey())) {
                        read.add(entry.getKey(), entry.getValue());
                        added = true;
                    }
                }
                config = read;
                if (added) write(file, config);
            } else {
                write(file, config);
            }
        } catch (IOException | RuntimeException e) {
            QtCraftAPI.LOGGER.error("Failed to load config {}, using defaults", file, e);
            config = defaultConfig();
        }
        initConfig(config);
    }

    private static void write(Path file, JsonObject config) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, GSON.toJson(config));
    }

    /** 默认配置：每个键都会出现在传给 initConfig 的对象中。 */
    protected abstract JsonObject defaultConfig();

    /** 读取配置值；在构造期间调用。 */
    protected abstract void initConfig(JsonObject config);
}
