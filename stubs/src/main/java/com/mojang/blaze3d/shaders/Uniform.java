// Stand-in for the game (Minecraft), written for this project: a shader uniform declared in a shader's JSON; setting it draws nothing.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class Uniform {
    public void set(int x) {}
    public void set(int x, int y) {}
    public void set(int x, int y, int z, int w) {}
    public void set(float x) {}
    public void set(float x, float y, float z, float w) {}
    public void set(Matrix4f matrix) {}
}
