// Stand-in for the game (Minecraft), written for this project: a built mesh; it carries nothing here.
package com.mojang.blaze3d.vertex;

public class MeshData {}
