// Stand-in for the loader (NeoForge), written for this project: raw input, posted on the game bus.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    /** A mouse button was pressed or released (GLFW button and action). */
    public abstract static class MouseButton extends InputEvent {
        private final int action;

        protected MouseButton(int button, int action) {
            this.action = action;
        }

        public int getAction() { return action; }

        /** Before the game handles the button; cancelling keeps it from the game. */
        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(int button, int action) { super(button, action); }
        }

        /** After the game has handled the button. */
        public static class Post extends MouseButton {
            public Post(int button, int action) { super(button, action); }
        }
    }

    /** The mouse wheel turned; cancelling keeps the scroll from the game. */
    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaX;
        private final double scrollDeltaY;

        public MouseScrollingEvent(double scrollDeltaX, double scrollDeltaY) {
            this.scrollDeltaX = scrollDeltaX;
            this.scrollDeltaY = scrollDeltaY;
        }

        public double getScrollDeltaY() { return scrollDeltaY; }
    }
}
