/*
 * Registers the client's charge key and its tick, input, tooltip, HUD and world-render listeners.
 * Each listener forwards to AedClientEvents, DownedClientEvents, DownedMarkerRenderer or
 * RagdollifiedPR. The downed logic decides whether to swallow mouse clicks or hide HUD overlays,
 * and it draws its screen effects and world markers.
 */
package com.brarira.ragdollifiedpr.forge;

import com.brarira.ragdollifiedpr.RagdollifiedPR;
import com.brarira.ragdollifiedpr.client.AedClientEvents;
import com.brarira.ragdollifiedpr.client.AedKeybinds;
import com.brarira.ragdollifiedpr.client.DownedClientEvents;
import com.brarira.ragdollifiedpr.client.DownedMarkerRenderer;
import com.brarira.ragdollifiedpr.compat.TaczClientCompat;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import org.lwjgl.glfw.GLFW;

/**
 * Client-only registrations. Reached through {@link RagdollifiedPRForge}'s `dist` check,
 * so a dedicated server never calls in here.
 */
final class RagdollifiedPRForgeClient {
    private RagdollifiedPRForgeClient() {
    }

    static void init(IEventBus modBus) {
        // The key mapping is stored in a field because the listener below reads that field only
        // when RegisterKeyMappingsEvent fires, so the field must be assigned first. It defaults to
        // R, and IN_GAME keeps it inactive while a screen is open.
        AedKeybinds.CHARGE_AED = new KeyMapping("key.ragdollifiedpr.charge_aed",
                KeyConflictContext.IN_GAME, AedKeybinds.CHARGE_AED_TYPE, GLFW.GLFW_KEY_R,
                "key.categories.ragdollifiedpr");
        modBus.addListener((RegisterKeyMappingsEvent event) -> event.register(AedKeybinds.CHARGE_AED));

        RagdollifiedPR.clientInit();

        IEventBus bus = MinecraftForge.EVENT_BUS;

        bus.addListener((TickEvent.ClientTickEvent event) -> {
            // ClientTickEvent fires in both phases, so this filter runs the three client tickers
            // once per tick, in this order.
            if (event.phase != TickEvent.Phase.END) return;
            AedClientEvents.onClientTick();
            DownedClientEvents.onClientTick();
            RagdollifiedPR.onClientTick();
        });

        // Unlike the server-side listener, this one never cancels the event; it only passes the
        // level and stack to AedClientEvents.
        bus.addListener((PlayerInteractEvent.RightClickItem event) ->
                AedClientEvents.onUseItem(event.getLevel(), event.getItemStack()));

        bus.addListener((ItemTooltipEvent event) ->
                AedClientEvents.onTooltip(event.getItemStack(), event.getToolTip()));

        bus.addListener((InputEvent.MouseButton.Pre event) -> {
            // A true result cancels the Pre event, so the click is not handled as an in-game
            // input.
            if (DownedClientEvents.onMouseButton(event.getButton(), event.getAction())) {
                event.setCanceled(true);
            }
        });
        bus.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> DownedClientEvents.onLoggingOut());

        bus.addListener((RenderGuiOverlayEvent.Pre event) -> {
            // Because && binds tighter than ||, hidesHud cancels every overlay. hidesHealth
            // cancels only the vanilla health bar. For example, with hidesHud false and
            // hidesHealth true, the hotbar still draws but the hearts do not.
            if (DownedClientEvents.hidesHud()
                    || event.getOverlay() == VanillaGuiOverlay.PLAYER_HEALTH.type()
                    && DownedClientEvents.hidesHealth()) {
                event.setCanceled(true);
            }
        });

        // Desaturation runs in Pre, before the GUI draws. renderOverlay runs in Post, so its
        // overlay is drawn on top of the finished GUI.
        bus.addListener((RenderGuiEvent.Pre event) ->
                DownedClientEvents.desaturate(event.getPartialTick()));
        bus.addListener((RenderGuiEvent.Post event) ->
                DownedClientEvents.renderOverlay(event.getGuiGraphics(), event.getPartialTick()));

        bus.addListener((RenderLevelStageEvent event) -> {
            // RenderLevelStageEvent fires once for each stage in a frame, so this check draws the
            // markers exactly once per frame, after particles.
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
            DownedMarkerRenderer.onRenderLevel(event.getPoseStack(), event.getCamera(),
                    event.getPartialTick());
        });
    }

    /** Resolved lazily by {@link RagdollifiedPRForge} only once TaCZ is known present. */
    static void registerTaczCompat() {
        // Because the reference sits inside this method, TaczClientCompat is resolved only when
        // the method runs, not when this class loads.
        TaczClientCompat.register();
    }
}
