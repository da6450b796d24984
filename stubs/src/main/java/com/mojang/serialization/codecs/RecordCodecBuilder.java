// Stand-in for the game's serialization library (Mojang DFU), written for this project: flattened record-codec builder; the codecs it builds carry no fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.Products;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        builder.apply(new Instance<>());
        return new MapCodec<>() { };
    }

    public static final class Instance<O> {
        public <T1> Products.P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new Products.P1<>();
        }
    }
}
