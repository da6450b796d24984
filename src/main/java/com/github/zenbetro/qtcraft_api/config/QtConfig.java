/*
 * Keeps one lazily created JSON-backed config named qtcraft_config; its only setting, dev,
 * defaults to false and is copied into isDev by initConfig.
 */
package com.github.zenbetro.qtcraft_api.config;

import com.google.gson.JsonObject;

public class QtConfig extends AbstractJsonConfig{
    static volatile QtConfig INSTANCE;
    /**
     * Double-checked locking: the volatile field lets the unlocked read see a fully built
     * instance, and the lock allows only one construction.
     */
    public static QtConfig getInstance() {
        if (INSTANCE == null) {
            synchronized (QtConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new QtConfig("qtcraft_config");
                }
            }
        }
        return INSTANCE;
    }

    boolean isDev;

    protected QtConfig(String name) {
        super(name);
    }

    @Override
    protected JsonObject defaultConfig() {
        JsonObject defaultConfig = new JsonObject();
        defaultConfig.addProperty("dev", false);
        return defaultConfig;
    }

    @Override
    protected void initConfig(JsonObject config) {
        this.isDev = config.get("dev").getAsBoolean();
    }
}
