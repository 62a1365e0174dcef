// Stand-in for Minecraft's MutableComponent (not shipped with the mod): a text with a colour.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();
    private final String text;
    private final Object[] args;
    private final boolean translate;

    MutableComponent(String text, Object[] args, boolean translate) {
        this.text = text;
        this.args = args;
        this.translate = translate;
    }

    /**
     * Ignores the formatting and returns this unchanged, unlike Minecraft, which applies the
     * colour or format to the text's style.
     */
    public MutableComponent withStyle(ChatFormatting formatting) {
        return this;
    }

    @Override
    public String getString() {
        if (!translate) {
            return text;
        }
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        return String.format(translate(text), resolved);
    }

    @Override
    public String toString() {
        return getString();
    }

    /** The key's parts name the namespaces whose lang files, read from the class path, may hold it. */
    private static synchronized String translate(String key) {
        // Looks only in en_us files of namespaces named by the key's dot-separated parts (for
        // "item.x.y", those of item, x and y), unlike Minecraft, which resolves through the
        // selected language's merged table.
        for (String namespace : key.split("\\.")) {
            String found = lang(namespace).get(key);
            if (found != null) {
                return found;
            }
        }
        return key;
    }

    private static Map<String, String> lang(String namespace) {
        return LANGUAGES.computeIfAbsent(namespace, ns -> {
            Map<String, String> read = new HashMap<>();
            InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json");
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : new JsonParser().parse(reader).getAsJsonObject().entrySet()) {
                        read.put(e.getKey(), e.getValue().getAsString());
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return read;
        });
    }
}
