// Stand-in for the game (Minecraft), written for this project: a reference to a registered value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(T value) {
            this.value = value;
        }

        @Override public T value() { return value; }
    }
}
