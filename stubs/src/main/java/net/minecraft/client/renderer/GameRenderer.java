// Stand-in for the game (Minecraft), written for this project: the built-in shaders; none is loaded here, so they are null.
package net.minecraft.client.renderer;

public class GameRenderer {
    public static ShaderInstance getPositionColorShader() { return null; }
    public static ShaderInstance getPositionTexShader() { return null; }
}
