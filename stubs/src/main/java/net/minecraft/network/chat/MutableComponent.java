// Stand-in for the game (Minecraft), written for this project: a component holding either a literal text or a translation key.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    final String text;
    final String key;

    MutableComponent(String text, String key) {
        this.text = text;
        this.key = key;
    }

    @Override
    public String getString() {
        // Uses the classpath en_us table, unlike the game, which uses the selected language; both
        // fall back to the key itself.
        return key == null ? text : Language.TRANSLATIONS.getOrDefault(key, key);
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key);
    }

    @Override public int hashCode() { return Objects.hash(text, key); }

    @Override public String toString() { return getString(); }

    /** en_us translations of every mod on the classpath (mod ids from META-INF/neoforge.mods.toml), loaded once. */
    private static final class Language {
        static final Map<String, String> TRANSLATIONS = load();

        /**
         * A malformed file throws here, where the game logs a warning and goes on.
         */
        private static Map<String, String> load() {
            Map<String, String> map = new HashMap<>();
            ClassLoader cl = MutableComponent.class.getClassLoader();
            try {
                Set<String> namespaces = new LinkedHashSet<>();
                namespaces.add("minecraft");
                Pattern modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
                for (Enumeration<URL> e = cl.getResources("META-INF/neoforge.mods.toml"); e.hasMoreElements(); ) {
                    try (InputStream in = e.nextElement().openStream()) {
                        Matcher m = modId.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        while (m.find()) namespaces.add(m.group(1));
                    }
                }
                for (String ns : namespaces) {
                    for (Enumeration<URL> e = cl.getResources("assets/" + ns + "/lang/en_us.json"); e.hasMoreElements(); ) {
                        try (InputStreamReader r = new InputStreamReader(e.nextElement().openStream(), StandardCharsets.UTF_8)) {
                            for (Map.Entry<String, JsonElement> en : JsonParser.parseReader(r).getAsJsonObject().entrySet())
                                map.put(en.getKey(), en.getValue().getAsString());
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot load translations", e);
            }
            return map;
        }
    }
}
