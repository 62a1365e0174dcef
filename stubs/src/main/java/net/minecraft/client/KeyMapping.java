// Stand-in for Minecraft's KeyMapping (not shipped with the mod): a named key with its category, held state and queued clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final String name;
    private final int key;
    private final Category category;
    private boolean down;
    private int clicks;

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }

        public Component label() {
            return Component.translatable("key.category." + id.getNamespace() + "." + id.getPath());
        }
    }

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int key, Category category) {
        this(name, type, key, category);
    }

    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isDown() {
        return down;
    }

    /** Pressing queues one click; releasing only lifts the key. */
    public void setDown(boolean down) {
        // Minecraft's setDown only sets the held state and counts no click (its static
        // KeyMapping.click does that); this stub counts one here on each press.
        if (down && !this.down) clicks++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(key == InputConstants.KEY_SPACE ? "Space" : String.valueOf((char) key));
    }
}
