package com.brarira.ragdollifiedpr;

import com.mojang.logging.LogUtils;
import com.brarira.ragdollified.api.PlayerControls;
import com.brarira.ragdollified.client.ClientEvents;
import com.brarira.ragdollified.platform.Platform;
import com.brarira.ragdollifiedpr.client.DownedCameraSmoothing;
import com.brarira.ragdollifiedpr.client.DownedClientControl;
import com.brarira.ragdollifiedpr.client.DownedMarkerRenderer;
import com.brarira.ragdollifiedpr.config.ReviveConfig;
import com.brarira.ragdollifiedpr.network.DownedNetwork;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

public final class RagdollifiedPR {

    /** Mod id. */
    public static final String MODID = "ragdollifiedpr";

    public static final Logger LOGGER = LogUtils.getLogger();

    /** Interval, in ticks, between checks for an on-disk config change. */
    private static final int CONFIG_POLL_TICKS = 40;

    /**
     * Separate counters, so the server and client hooks never advance each other's poll count.
     */
    private static int serverTicks;
    private static int clientTicks;

    private RagdollifiedPR() {
    }

    /** Common setup: load the config, register the network payloads and the downed control. */
    public static void init() {
        ReviveConfig.load(Platform.get().configDir(), Platform.get().isClient());
        DownedNetwork.register();
        // Registered on both sides, but the control only ever acts on server players.
        PlayerControls.add(new DownedControl());
    }

    /** Client setup: camera pull, the marker overlay, and the client interaction gate. */
    public static void clientInit() {
        ClientEvents.addCameraAnglesListener(DownedCameraSmoothing::onComputeCameraAngles);
        ClientEvents.addLevelGeometryListener(DownedMarkerRenderer::onRenderLevel);
        PlayerControls.add(new DownedClientControl());
    }

    /** Server hook: hot-reload the server spec and push changes when its file changed. */
    public static void onServerTick(final MinecraftServer server) {
        // The file is checked only every 40 ticks (40, 80, 120...). The config is broadcast only
        // when the reload reports a change.
        if (++serverTicks % CONFIG_POLL_TICKS == 0 && ReviveConfig.SPEC.reloadIfChanged()) {
            DownedNetwork.broadcastConfig();
        }
    }

    /** Client hook: hot-reload the client spec when it changed. */
    public static void onClientTick() {
        // Client changes are only reloaded locally and are never broadcast.
        if (++clientTicks % CONFIG_POLL_TICKS == 0) {
            ReviveConfig.CLIENT_SPEC.reloadIfChanged();
        }
    }

}
