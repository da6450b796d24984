// Stand-in for the game's serialization library (Mojang DFU), written for this project: grouped record fields, flattened.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public class Products {
    public static final class P1<O, T1> {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function<T1, O> function) {
            return new RecordCodecBuilder<>();
        }
    }
}
