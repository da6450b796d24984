// Stand-in for the game (Minecraft), written for this project: a literal or translated text.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.HolderLookup;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key);
    }

    /** JSON form {"text": ...} or {"translate": ...}. */
    class Serializer {
        /**
         * Takes only this stub's own components and ignores the registries, unlike the game's
         * codec-based serializer.
         */
        public static String toJson(Component component, HolderLookup.Provider registries) {
            MutableComponent c = (MutableComponent) component;
            JsonObject o = new JsonObject();
            if (c.key != null) o.addProperty("translate", c.key);
            else o.addProperty("text", c.text);
            return o.toString();
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            return o.has("translate") ? Component.translatable(o.get("translate").getAsString())
                    : Component.literal(o.get("text").getAsString());
        }
    }
}
