// Stand-in host plumbing: the en_us lang files on the classpath (assets/<ns>/lang/en_us.json).
package standin;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;

import net.minecraft.resources.ResourceLocation;

public final class Lang {
    private static Map<String, String> strings;

    private Lang() {
    }

    /** The translation of a key; an unknown key shows as itself, as in the game. */
    public static synchronized String get(String key) {
        if (strings == null) {
            strings = new HashMap<>();
            for (Map.Entry<ResourceLocation, JsonElement> file : DataFiles.load("assets", "lang").entrySet()) {
                // Only en_us is read here, whereas the game also loads the selected language.
                if (file.getKey().getPath().equals("en_us")) {
                    file.getValue().getAsJsonObject().entrySet().forEach(entry -> strings.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        }
        return strings.getOrDefault(key, key);
    }
}
