// Stand-in for Minecraft's SoundManager (not shipped with the mod): plays only sounds that a sounds.json on the class path defines, and records them.
package net.minecraft.client.sounds;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Resources;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        Identifier id = sound.getLocation();
        String sounds = "assets/" + id.getNamespace() + "/sounds.json";
        Resources.require(sounds);
        JsonObject defined = new JsonParser().parse(new InputStreamReader(
                Resources.class.getClassLoader().getResourceAsStream(sounds), StandardCharsets.UTF_8)).getAsJsonObject();
        // An undefined sound throws here, unlike Minecraft, which logs a warning and plays
        // nothing.
        if (!defined.has(id.getPath())) {
            throw new IllegalArgumentException("Unknown sound " + id);
        }
        Identifier file = Identifier.parse(defined.getAsJsonObject(id.getPath()).getAsJsonArray("sounds").get(0).getAsString());
        Resources.require("assets/" + file.getNamespace() + "/sounds/" + file.getPath() + ".ogg");
        played.add(sound);
    }
}
