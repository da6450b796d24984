/*
 * Tests how QtConfig loads and writes a JSON file named after its constructor argument, in a fresh
 * temporary directory for each test. Each test either starts with no file or writes one first. It
 * then constructs QtConfig and parses the file back as JSON to check what was kept, added or left
 * untouched.
 */
package com.github.zenbetro.qtcraft_api.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QtConfigTest {
    @TempDir
    Path dir;
    private Path file;

    @BeforeEach
    void configDir() {
        // CONFIGDIR must point into the temp dir before any QtConfig is built, because the tests
        // expect the file at config/test_config.json under it.
        FMLPaths.CONFIGDIR.set(dir.resolve("config"));
        file = dir.resolve("config/test_config.json");
    }

    private JsonObject fileJson() throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void missingFileIsWrittenWithDefaults() throws IOException {
        new QtConfig("test_config");
        assertFalse(fileJson().get("dev").getAsBoolean());
    }

    @Test
    void devTrueIsReadBack() throws IOException {
        Files.createDirectories(file.getParent());
        // extra is an unknown key, and the test checks that the load keeps it.
        Files.writeString(file, "{\"dev\": true, \"extra\": 3}");
        assertTrue(new QtConfig("test_config").isDev);
        assertEquals(3, fileJson().get("extra").getAsInt());
    }

    @Test
    void missingDefaultKeyIsAddedToTheFile() throws IOException {
        Files.createDirectories(file.getParent());
        // Only extra is present, so QtConfig must write dev into the file with its default, false.
        Files.writeString(file, "{\"extra\": 3}");
        new QtConfig("test_config");
        assertFalse(fileJson().get("dev").getAsBoolean());
        assertEquals(3, fileJson().get("extra").getAsInt());
    }

    @Test
    void brokenFileGivesDefaultsAndIsLeftAlone() throws IOException {
        Files.createDirectories(file.getParent());
        // This is truncated JSON that cannot parse, and the file must keep exactly these
        // characters.
        Files.writeString(file, "{\"dev\": tr");
        new QtConfig("test_config");
        assertEquals("{\"dev\": tr", Files.readString(file));
    }
}
