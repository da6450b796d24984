// Stand-in for the game's serialization library (Mojang DFU), written for this project: a codec of map-shaped data (never used to encode here).
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
