/*
 * On a physical client, it creates the AED charge key mapping (R by default, active in-game) under
 * its own category and registers both through the mod bus. It then runs client init and forwards
 * client events to AedClientEvents, DownedClientEvents and RagdollifiedPR. Each post client tick
 * calls the three tick hooks in a fixed order. Mouse presses can be swallowed and HUD layers
 * canceled, and after the GUI renders a desaturation step and an overlay are applied.
 */
package com.brarira.ragdollifiedpr.neoforge;

import com.brarira.ragdollifiedpr.RagdollifiedPR;
import com.brarira.ragdollifiedpr.client.AedClientEvents;
import com.brarira.ragdollifiedpr.client.AedKeybinds;
import com.brarira.ragdollifiedpr.client.DownedClientEvents;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.lwjgl.glfw.GLFW;

/** Client-only wiring. Kept apart from the entrypoint so a dedicated server never
 * loads a class that references Minecraft's client internals. */
final class RagdollifiedPRNeoForgeClient {

    private RagdollifiedPRNeoForgeClient() {
    }

    /**
     * A single instance is shared by the key mapping constructor and registerCategory, so both
     * refer to the same category.
     */
    private static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(AedKeybinds.CATEGORY_ID);

    static void init(IEventBus modBus) {
        // The mapping is built eagerly and stored in AedKeybinds.CHARGE_AED, so other code can
        // read it; the listener below just hands this instance to the registration event.
        AedKeybinds.CHARGE_AED = new KeyMapping(AedKeybinds.CHARGE_AED_NAME,
                KeyConflictContext.IN_GAME, AedKeybinds.CHARGE_AED_TYPE,
                GLFW.GLFW_KEY_R, CATEGORY);
        modBus.addListener((RegisterKeyMappingsEvent event) -> {
            // The category is registered before the mapping that uses it.
            event.registerCategory(CATEGORY);
            event.register(AedKeybinds.CHARGE_AED);
        });

        // Client init runs after the key mapping exists.
        RagdollifiedPR.clientInit();

        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(ClientTickEvent.Post.class, event -> {
            AedClientEvents.onClientTick();
            DownedClientEvents.onClientTick();
            RagdollifiedPR.onClientTick();
        });
        // This listener has normal priority and does not receive canceled events, so when the
        // entrypoint's HIGHEST listener refuses a use, onUseItem is not called.
        bus.addListener(PlayerInteractEvent.RightClickItem.class, event ->
                AedClientEvents.onUseItem(event.getLevel(), event.getItemStack()));
        bus.addListener(ItemTooltipEvent.class, event ->
                AedClientEvents.onTooltip(event.getItemStack(), event.getToolTip()));
        bus.addListener(InputEvent.MouseButton.Pre.class, event -> {
            // A true result cancels the Pre event, so the button press never reaches the game.
            if (DownedClientEvents.onMouseButton(event.getButton(), event.getAction())) {
                event.setCanceled(true);
            }
        });
        bus.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event ->
                DownedClientEvents.onLoggingOut());
        // Hides every HUD layer, or only the health bar, depending on the downed state.
        bus.addListener(RenderGuiLayerEvent.Pre.class, event -> {
            // The checks short-circuit: if hidesHud is true, every layer is canceled; otherwise
            // only PLAYER_HEALTH is canceled, and only while hidesHealth is true.
            if (DownedClientEvents.hidesHud() ||
                    (event.getName().equals(VanillaGuiLayers.PLAYER_HEALTH)
                            && DownedClientEvents.hidesHealth())) {
                event.setCanceled(true);
            }
        });
        bus.addListener(RenderGuiEvent.Post.class, event -> DownedClientEvents.desaturate());
        // The overlay receives the GUI graphics context and the frame's partial tick.
        bus.addListener(RenderGuiEvent.Post.class, event ->
                DownedClientEvents.renderOverlay(event.getGuiGraphics(),
                        event.getPartialTick().getGameTimeDeltaPartialTick(false)));
    }
}
