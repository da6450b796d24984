// Stand-in for the game (Minecraft), written for this project: a core shader read from its JSON (missing files throw).
// The uniforms the JSON declares can be looked up by name. Nothing is compiled.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        ResourceLocation json = ResourceLocation.fromNamespaceAndPath(location.getNamespace(),
                "shaders/core/" + location.getPath() + ".json");
        try (InputStream in = provider.open(json)) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // The vertex and fragment programs must exist beside the JSON.
            openProgram(provider, root, "vertex", ".vsh");
            openProgram(provider, root, "fragment", ".fsh");
            if (root.has("uniforms")) {
                for (JsonElement e : root.getAsJsonArray("uniforms")) {
                    String uniform = e.getAsJsonObject().get("name").getAsString();
                    uniforms.put(uniform, new Uniform());
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader file " + json, e);
        }
    }

    private static void openProgram(ResourceProvider provider, JsonObject root, String key, String ext) throws IOException {
        ResourceLocation program = ResourceLocation.parse(root.get(key).getAsString());
        provider.open(ResourceLocation.fromNamespaceAndPath(program.getNamespace(),
                "shaders/core/" + program.getPath() + ext)).close();
    }

    /** The uniform the shader declares under this name, or null. */
    public Uniform getUniform(String name) { return uniforms.get(name); }
}
