/*
 * Runs the client side of the downed-player feature: input, sounds and HUD drawing for a player
 * who is downed, and for players who drag or revive a downed body. Each client tick, onClientTick
 * keeps ClientDownedState and its helpers up to date, tracks the give-up key and the heartbeat
 * schedule, and reports the player's own ragdoll torso. It then sends a periodic drag request
 * while dragging, or revive input while the use key is held on a downed body. Render hooks read
 * the same ClientDownedState to draw the overlay, the being-revived bar, knocked hearts, the
 * give-up prompt and the reviver's progress label, and to set desaturation. The static tick
 * counter, heartbeat schedule and give-up hold state persist between ticks, and onLoggingOut
 * resets them.
 */
package com.brarira.ragdollifiedpr.client;

import com.brarira.ragdollified.RagdollPart;
import com.brarira.ragdollified.api.RagdollHit;
import com.brarira.ragdollified.api.RagdollState;
import com.brarira.ragdollified.api.RagdollifiedApi;
import com.brarira.ragdollifiedpr.config.ReviveConfig;
import com.brarira.ragdollifiedpr.network.DownedNetwork;
import com.brarira.ragdollifiedpr.sound.ModSounds;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * All members are static and the constructor is private, so the class is never instantiated.
 */
public final class DownedClientEvents {
    /**
     * While a drag is held, the drag request is sent again every 10 client ticks, counted by
     * inputTicker.
     */
    private static final int DRAG_HEARTBEAT_TICKS = 10;
    static final float DRAG_JUMP_SCALE = 0.45f;
    /**
     * The own-body position is sent every 2 client ticks, and only while the local player is
     * downed.
     */
    private static final int BODY_REPORT_TICKS = 2;

    private static final int GIVE_UP_BAR_COUNT = 5;
    /**
     * Length in ticks of the scale pulse a give-up bar plays when it becomes full.
     */
    private static final int GIVE_UP_POP_TICKS = 8;

    /**
     * Knocked hearts may blink for 20 game ticks after the last hit.
     */
    private static final long HEART_BLINK_TICKS = 20L;
    /**
     * Reseeded from game time on every frame, so the shake offsets stay the same across all frames
     * within one tick.
     */
    private static final RandomSource HEART_SHAKE = RandomSource.create();

    /**
     * Indexed by (hardcore ? 2 : 0) + (blink ? 1 : 0), so the order of these four entries must not
     * change.
     */
    private static final Identifier[] CONTAINER_SPRITES = {
            Identifier.withDefaultNamespace("hud/heart/container"),
            Identifier.withDefaultNamespace("hud/heart/container_blinking"),
            Identifier.withDefaultNamespace("hud/heart/container_hardcore"),
            Identifier.withDefaultNamespace("hud/heart/container_hardcore_blinking"),
    };

    /**
     * Indexed by (hardcore ? 4 : 0) + (half ? 2 : 0) + (blink ? 1 : 0); for example, a hardcore
     * half heart that is not blinking is index 6.
     */
    private static final Identifier[] HEART_SPRITES = {
            Identifier.withDefaultNamespace("hud/heart/full"),
            Identifier.withDefaultNamespace("hud/heart/full_blinking"),
            Identifier.withDefaultNamespace("hud/heart/half"),
            Identifier.withDefaultNamespace("hud/heart/half_blinking"),
            Identifier.withDefaultNamespace("hud/heart/hardcore_full"),
            Identifier.withDefaultNamespace("hud/heart/hardcore_full_blinking"),
            Identifier.withDefaultNamespace("hud/heart/hardcore_half"),
            Identifier.withDefaultNamespace("hud/heart/hardcore_half_blinking"),
    };

    private static final int BEING_REVIVED_BAR_WIDTH = 110;

    private static final int BEING_REVIVED_BAR_HEIGHT = 5;

    private static final int TRACK = 0xB0202024;

    /**
     * Counts client ticks while a player and level exist. The drag, body-report and revive
     * throttles take it modulo their period. Logout resets it.
     */
    private static int inputTicker;

    /**
     * Long.MIN_VALUE marks "not scheduled". The first beat is set 8 ticks after the heartbeat
     * starts.
     */
    private static long nextBeatTick = Long.MIN_VALUE;

    /**
     * Game time of the last main beat. heartbeatPulse measures its visual pulse from this value.
     */
    private static long lastBeatTick = Long.MIN_VALUE;

    /**
     * Game time of the softer second beat that follows each main beat, or Long.MIN_VALUE when none
     * is pending.
     */
    private static long secondBeatTick = Long.MIN_VALUE;

    private static float secondBeatVolume;

    private static float secondBeatPitch;
    /**
     * Ticks the give-up key has been held, capped at giveUpTicks().
     */
    private static int giveUpHeldTicks;
    private static int giveUpPopTicks;
    /**
     * Index of the bar that is playing its pop animation, or -1 for none.
     */
    private static int giveUpPoppedBar = -1;
    /**
     * Lets a single release packet go out when holding stops. It also gates the partialTick
     * interpolation in the prompt.
     */
    private static boolean giveUpHeldLastTick;

    private DownedClientEvents() {
    }

    /**
     * Button 1 with action 1 is a right-button press in GLFW terms. Returning true consumes the
     * click; false lets it through. Clicks are ignored while any screen is open.
     */
    public static boolean onMouseButton(int button, int action) {
        if (button != 1 || action != 1) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return false;
        }
        if (mc.gui.screen() != null) {
            return false;
        }
        // When already dragging, any right click releases the drag, whether or not the player is
        // sneaking. The part value 0 is sent with the release.
        int dragging = ClientDownedState.localDraggingEntityId();
        if (dragging >= 0) {
            DownedNetwork.sendToServer(new DownedNetwork.DragRequestPacket(dragging, 0, false));
            return true;
        }
        // A new drag needs the player to be sneaking and dragging to be allowed in the client
        // config.
        if (!mc.player.isShiftKeyDown() || !ReviveConfig.clientAllowDragging()) {
            return false;
        }
        Optional<RagdollHit> hit = findHit(mc);
        if (hit.isEmpty()) {
            return false;
        }
        // Sends the chosen grab part with the hit entity's id. The server receives only a request.
        int part = choosePullPart(hit.get(), mc.player.getEyePosition());
        DownedNetwork.sendToServer(new DownedNetwork.DragRequestPacket(hit.get().entityId(), part, true));
        return true;
    }

    /**
     * Attacks are always blocked while the local player is downed; other actions are blocked only
     * when the config says so. Any interaction is blocked while dragging.
     */
    public static boolean blocksInteraction(boolean attack) {
        if (ClientDownedState.localDownedEntityId() >= 0
                && (attack || ReviveConfig.clientBlockActionsWhileKnocked())) {
            return true;
        }
        return ClientDownedState.localDraggingEntityId() >= 0;
    }

    public static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        // The counter advances only past the null check, so throttles count only in-world ticks.
        inputTicker++;
        ClientDownedState.ensureRagdolls();
        ClientDownedState.tickPendingReveals();
        tickGiveUpInput(mc);
        tickHeartbeat(mc);
        reportOwnBody();
        DragDriver.refreshTargets();
        DragArmPose.tick();
        ClientDownedState.tickReviveProgress();
        ClientDownedState.tickBeingRevived();

        int dragging = ClientDownedState.localDraggingEntityId();
        // Drops the drag locally once its target is no longer downed, so no further drag
        // heartbeats are sent for it.
        if (dragging >= 0 && !ClientDownedState.isDowned(dragging)) {
            ClientDownedState.clearDrag(dragging);
            dragging = -1;
        }

        if (dragging >= 0) {
            if (inputTicker % DRAG_HEARTBEAT_TICKS == 0) {
                DownedNetwork.sendToServer(new DownedNetwork.DragRequestPacket(
                        dragging, ClientDownedState.localDraggingPart(), true));
            }
            // Returns early so that a dragging player never sends revive input in the same tick.
            return;
        }

        // Revive input needs the use key held without sneaking, because sneak plus right click is
        // the drag gesture.
        if (!mc.options.keyUse.isDown() || mc.player.isShiftKeyDown()) {
            return;
        }
        // Revive input is throttled to every third tick.
        if (inputTicker % 3 != 0) {
            return;
        }
        // Bodies that have any drag entry are skipped, so a body being dragged cannot be revived
        // from here.
        findHit(mc)
                .filter(hit -> ClientDownedState.drag(hit.entityId()) == null)
                .ifPresent(hit -> DownedNetwork.sendToServer(
                        new DownedNetwork.ReviveInputPacket(hit.entityId())));
    }

    /**
     * Example with 5 seconds configured: total is 100, so each bar covers 20 ticks. When the count
     * goes from 19 to 20, oldBars is 19*5/100 = 0 and newBars is 1, so bar 0 pops. While held, a
     * true packet goes out every tick; false goes out only on the tick that holding stops.
     */
    private static void tickGiveUpInput(Minecraft mc) {
        // The pop countdown runs down on every tick, whether or not the key is held.
        if (giveUpPopTicks > 0) {
            giveUpPopTicks--;
        }
        boolean holding = ClientDownedState.localDownedEntityId() >= 0
                && ReviveConfig.clientAllowGiveUp()
                && mc.gui.screen() == null
                && mc.options.keyJump.isDown();
        if (holding) {
            int total = giveUpTicks();
            int oldBars = giveUpHeldTicks * GIVE_UP_BAR_COUNT / total;
            giveUpHeldTicks = Math.min(total, giveUpHeldTicks + 1);
            int newBars = giveUpHeldTicks * GIVE_UP_BAR_COUNT / total;
            if (newBars > oldBars) {
                // At a full hold newBars is 5. The clamp keeps the index at 4, the last bar.
                giveUpPoppedBar = Math.min(GIVE_UP_BAR_COUNT - 1, newBars - 1);
                giveUpPopTicks = GIVE_UP_POP_TICKS;
            }
            DownedNetwork.sendToServer(new DownedNetwork.GiveUpInputPacket(true));
        } else {
            if (giveUpHeldLastTick) {
                DownedNetwork.sendToServer(new DownedNetwork.GiveUpInputPacket(false));
            }
            giveUpHeldTicks = 0;
            giveUpPopTicks = 0;
            giveUpPoppedBar = -1;
        }
        giveUpHeldLastTick = holding;
    }

    private static int giveUpTicks() {
        // Converts seconds to ticks. The floor of 1 keeps the bar divisions safe from division by
        // zero when the config is 0 or negative.
        return Math.max(1, ReviveConfig.clientGiveUpSeconds() * 20);
    }

    private static void reportOwnBody() {
        if (inputTicker % BODY_REPORT_TICKS != 0) {
            return;
        }
        int id = ClientDownedState.localDownedEntityId();
        if (id < 0) {
            return;
        }
        // Nothing is sent when the ragdoll API has no state for the id.
        RagdollifiedApi.getState(id).ifPresent(state -> {
            Vec3 torso = state.torsoPosition();
            DownedNetwork.sendToServer(
                    new DownedNetwork.BodyPositionPacket(id, torso.x, torso.y, torso.z));
        });
    }

    /**
     * Clears per-world client state and the server-supplied config values, and hands back the post
     * effect. Without this, drag, heartbeat or give-up state would carry into the next world.
     */
    public static void onLoggingOut() {
        ClientDownedState.clear();
        ReviveConfig.clearServerValues();
        DragArmPose.clear();
        DownedCameraSmoothing.reset();
        DownedDesaturation.release();
        resetHeartbeat();
        resetGiveUpInput();
        inputTicker = 0;
    }

    private static void resetGiveUpInput() {
        giveUpHeldTicks = 0;
        giveUpPopTicks = 0;
        giveUpPoppedBar = -1;
        giveUpHeldLastTick = false;
    }

    /**
     * Plays a two-part beat that speeds up as progress rises. At progress 0: volume 0.5, pitch
     * 0.8, second beat 5 ticks later at volume 0.33 and pitch 0.736, next beat in 30 ticks. At
     * progress 1: volume 1.0, pitch 1.12, second beat after 3 ticks, next beat after 12.
     */
    private static void tickHeartbeat(Minecraft mc) {
        // Stops and clears the schedule when ClientDownedState has no entry for the local downed
        // id.
        if (mc.level == null || ClientDownedState.get(ClientDownedState.localDownedEntityId()) == null) {
            resetHeartbeat();
            return;
        }
        long now = mc.level.getGameTime();
        // The pending second beat is checked before the early return, so it still fires in the
        // ticks between main beats.
        if (secondBeatTick != Long.MIN_VALUE && now >= secondBeatTick) {
            playBeat(mc, secondBeatVolume, secondBeatPitch);
            secondBeatTick = Long.MIN_VALUE;
        }
        if (nextBeatTick == Long.MIN_VALUE) {
            nextBeatTick = now + 8L;
        }
        if (now < nextBeatTick) {
            return;
        }
        float progress = ClientDownedState.localDownedProgress();
        float volume = 0.5f + 0.5f * progress;
        float pitch = 0.8f + 0.32f * progress;
        playBeat(mc, volume, pitch);
        lastBeatTick = now;
        secondBeatTick = now + Math.max(2L, Math.round(5.0f - 2.0f * progress));
        secondBeatVolume = volume * 0.66f;
        secondBeatPitch = pitch * 0.92f;
        nextBeatTick = now + Math.max(8L, Math.round(Mth.lerp(progress, 30.0f, 12.0f)));
    }

    /**
     * The sound plays at the camera position with a fresh random source.
     */
    private static void playBeat(Minecraft mc, float volume, float pitch) {
        var at = mc.gameRenderer.mainCamera().position();
        mc.getSoundManager().play(new SimpleSoundInstance(
                ModSounds.HEARTBEAT.value(), SoundSource.PLAYERS, volume, pitch, RandomSource.create(),
                at.x, at.y, at.z));
    }

    private static void resetHeartbeat() {
        nextBeatTick = Long.MIN_VALUE;
        lastBeatTick = Long.MIN_VALUE;
        secondBeatTick = Long.MIN_VALUE;
    }

    /**
     * Returns the square of a linear fade over 7 ticks after the last beat. At 3.5 ticks: decay
     * 0.5, pulse 0.25. From 7 ticks on it is 0.
     */
    private static float heartbeatPulse(Minecraft mc, float partialTick) {
        if (lastBeatTick == Long.MIN_VALUE || mc.level == null) {
            return 0.0f;
        }
        float since = (float) (mc.level.getGameTime() + partialTick - lastBeatTick);
        float decay = Math.max(0.0f, 1.0f - since / 7.0f);
        return decay * decay;
    }

    public static boolean hidesHud() {
        return hidingInterface();
    }

    /**
     * True exactly when renderKnockedHealth draws the knocked hearts.
     */
    public static boolean hidesHealth() {
        return showingKnockedHearts();
    }

    private static boolean hidingInterface() {
        return ClientDownedState.localDownedEntityId() >= 0
                && ReviveConfig.hideHudWhenDowned();
    }

    /**
     * Remaining ticks are (1 - progress) * duration. Without a state entry, remaining is
     * Float.MAX_VALUE. When not downed, the post effect is handed back.
     */
    public static void desaturate() {
        Minecraft mc = Minecraft.getInstance();
        int downed = ClientDownedState.localDownedEntityId();
        if (downed < 0 || mc.level == null) {
            DownedDesaturation.release();
            return;
        }
        float progress = ClientDownedState.localDownedProgress();
        ClientDownedState.Entry entry = ClientDownedState.get(downed);
        float remaining = entry == null ? Float.MAX_VALUE : (1.0f - progress) * entry.durationTicks();
        DownedDesaturation.render(mc, DownedOverlay.saturation(progress, remaining));
    }

    public static void renderOverlay(GuiGraphicsExtractor graphics, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        int downed = ClientDownedState.localDownedEntityId();
        // Downed drawing and the reviver label below are independent, so a player who is not
        // downed can still see revive progress.
        if (downed >= 0 && mc.level != null) {
            double time = mc.level.getGameTime() + partialTick;
            float progress = ClientDownedState.localDownedProgress();
            ClientDownedState.Entry entry = ClientDownedState.get(downed);
            // With no entry, duration is 0 and remaining is effectively unlimited.
            float duration = entry == null ? 0.0f : entry.durationTicks();
            float remaining = entry == null ? Float.MAX_VALUE : (1.0f - progress) * duration;
            DownedOverlay.render(graphics, graphics.guiWidth(), graphics.guiHeight(),
                    DownedOverlay.closure(progress, remaining, duration, time),
                    progress, remaining, heartbeatPulse(mc, partialTick));
            graphics.nextStratum();
            if (ReviveConfig.showBeingRevivedPrompt() && ClientDownedState.isBeingRevived()) {
                renderBeingRevived(graphics, mc);
            }
            if (showingKnockedHearts()) {
                renderKnockedHealth(graphics, mc, partialTick);
            }
            if (ReviveConfig.showDownedPrompt() && ReviveConfig.clientAllowGiveUp()) {
                renderGiveUpPrompt(graphics, mc, time, partialTick);
            }
        }
        // This label is for the player doing the reviving. It shows only while they aim at that
        // same body within range.
        if (ReviveConfig.showRevivePrompt() && shouldShowReviveProgress(mc)) {
            float progress = ClientDownedState.reviveProgress();
            String label = "Reviving: " + Math.round(progress * 100.0f) + "%";
            int x = (graphics.guiWidth() - mc.font.width(label)) / 2;
            // The label sits 26 pixels below screen centre.
            int y = graphics.guiHeight() / 2 + 26;
            graphics.text(mc.font, label, x, y, 0xFF000000 | reviveColour(progress), true);
        }
    }

    /**
     * Draws the label 42 pixels above centre with the bar just under it. At progress 0.5 the fill
     * is ceil(110 * 0.5) = 55 pixels of the 110-pixel track.
     */
    private static void renderBeingRevived(GuiGraphicsExtractor graphics, Minecraft mc) {
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        float progress = ClientDownedState.beingRevivedProgress();
        String label = "Being revived: " + Math.round(progress * 100.0f) + "%";
        int textY = height / 2 - 42;
        graphics.text(mc.font, label, (width - mc.font.width(label)) / 2, textY,
                0xFF000000 | reviveColour(progress), true);

        int barX = (width - BEING_REVIVED_BAR_WIDTH) / 2;
        int barY = textY + mc.font.lineHeight + 4;
        int fill = Mth.ceil(BEING_REVIVED_BAR_WIDTH * Mth.clamp(progress, 0.0f, 1.0f));
        drawSoftBar(graphics, barX, barY, BEING_REVIVED_BAR_WIDTH, BEING_REVIVED_BAR_HEIGHT, TRACK);
        drawSoftBarFill(graphics, barX, barY, fill, BEING_REVIVED_BAR_WIDTH, BEING_REVIVED_BAR_HEIGHT,
                0xF0000000 | reviveColour(progress));
    }

    /**
     * Lays hearts out 10 per row, 8 pixels apart, with rows stacking upward from 39 pixels above
     * the bottom. With max 40 there are 20 containers in 2 rows, each 10 pixels high. Each extra
     * row shrinks the height by 1, down to at least 3.
     */
    private static void renderKnockedHealth(GuiGraphicsExtractor graphics, Minecraft mc, float partialTick) {
        float max = ClientDownedState.knockedHealthMax();
        // Health values are capped at the maximum and rounded up to whole half-hearts.
        int current = Mth.ceil(Math.min(ClientDownedState.knockedHealth(), max));
        int previous = Mth.ceil(Math.min(ClientDownedState.knockedHealthGhost(), max));
        int containers = Mth.ceil(max / 2.0f);
        int rows = Mth.ceil(containers / 10.0f);
        int rowHeight = Math.max(10 - (rows - 2), 3);
        int left = graphics.guiWidth() / 2 - 91;
        int base = graphics.guiHeight() - 39;
        boolean hardcore = mc.level.getLevelData().isHardcore();

        long gameTime = mc.level.getGameTime();
        long hitTick = ClientDownedState.knockedHealthHitTick();
        // With no recorded hit, since is Long.MAX_VALUE and the hearts never blink.
        long since = hitTick == Long.MIN_VALUE ? Long.MAX_VALUE : gameTime - hitTick;
        // Blinking toggles in 3-tick steps within the 20-tick window. At since 5, (20 - 5) / 3 = 5
        // is odd, so the hearts blink. At since 2, 18 / 3 = 6 is even, so they do not.
        boolean blink = since < HEART_BLINK_TICKS && ((HEART_BLINK_TICKS - since) / 3L) % 2L == 1L;
        HEART_SHAKE.setSeed(gameTime * 312871L);

        // Heart i covers half-points i*2 and i*2+1. With current 7, heart 3 (halves 6) is half
        // because 6 + 1 == 7, and hearts 0 to 2 are full.
        for (int i = containers - 1; i >= 0; i--) {
            int x = left + (i % 10) * 8;
            int y = base - (i / 10) * rowHeight;
            // Hearts shake by 0 or 1 pixel when current is 4 or less.
            if (current <= 4) {
                y += HEART_SHAKE.nextInt(2);
            }
            containerSprite(graphics, x, y, hardcore, blink);

            int halves = i * 2;
            // During a blink, the earlier health is drawn as blinking hearts first, and the
            // current hearts are drawn over them.
            if (blink && halves < previous) {
                heartSprite(graphics, x, y, hardcore, halves + 1 == previous, true);
            }
            if (halves < current) {
                heartSprite(graphics, x, y, hardcore, halves + 1 == current, false);
            }
        }
    }

    private static void containerSprite(GuiGraphicsExtractor graphics, int x, int y,
            boolean hardcore, boolean blink) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                CONTAINER_SPRITES[(hardcore ? 2 : 0) + (blink ? 1 : 0)], x, y, 9, 9);
    }

    private static void heartSprite(GuiGraphicsExtractor graphics, int x, int y,
            boolean hardcore, boolean half, boolean blink) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                HEART_SPRITES[(hardcore ? 4 : 0) + (half ? 2 : 0) + (blink ? 1 : 0)],
                x, y, 9, 9);
    }

    private static boolean showingKnockedHearts() {
        return ReviveConfig.showDownedHealth() && ClientDownedState.hasKnockedHealth();
    }

    /**
     * The text alpha swings between 105 and 245 following sin(time * 0.1). The five bars span 5*18
     * + 4*5 = 110 pixels, centred. With total 100 and 30 ticks held, bar 0 is full, bar 1 fills
     * ceil(18 * 0.5) = 9 pixels, and the rest are empty.
     */
    private static void renderGiveUpPrompt(GuiGraphicsExtractor graphics, Minecraft mc,
            double time, float partialTick) {
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        String label = "Hold [" + mc.options.keyJump.getTranslatedKeyMessage().getString()
                + "] to give up...";
        float wave = 0.5f + 0.5f * Mth.sin((float) time * 0.1f);
        int textAlpha = Math.round(Mth.lerp(wave, 105.0f, 245.0f));
        int textX = (width - mc.font.width(label)) / 2;
        int textY = height / 2 + 48;
        graphics.text(mc.font, label, textX, textY, (textAlpha << 24) | 0xFFFFFF, false);

        final int barW = 18;
        final int barH = 6;
        final int gap = 5;
        final int totalW = GIVE_UP_BAR_COUNT * barW + (GIVE_UP_BAR_COUNT - 1) * gap;
        final int startX = (width - totalW) / 2;
        final int barY = textY + mc.font.lineHeight + 7;

        final int TOTAL = giveUpTicks();
        // Adds partialTick only while the key is held, so the fill moves smoothly between ticks
        // and snaps back when released.
        final float heldTicks = Math.min(TOTAL, giveUpHeldTicks + (giveUpHeldLastTick ? partialTick : 0.0f));
        final float ticksPerBar = TOTAL / (float) GIVE_UP_BAR_COUNT;
        final int FILL = 0xE8FFFFFF;

        for (int bar = 0; bar < GIVE_UP_BAR_COUNT; bar++) {
            float scale = 1.0f;
            // The popped bar swells by up to 6 percent, following sin(pi * phase) from 0 to its
            // peak and back over 8 ticks.
            if (bar == giveUpPoppedBar && giveUpPopTicks > 0) {
                float remaining = Math.max(0.0f, giveUpPopTicks - partialTick);
                float phase = 1.0f - remaining / GIVE_UP_POP_TICKS;
                scale += 0.06f * Mth.sin(Mth.PI * phase);
            }
            int x = startX + bar * (barW + gap);
            float barProgress = Mth.clamp((heldTicks - bar * ticksPerBar) / ticksPerBar, 0.0f, 1.0f);
            int fillWidth = Math.min(barW, Mth.ceil(barW * barProgress));
            // Translating to the bar's centre before scaling makes the pop grow around the middle
            // rather than the corner.
            graphics.pose().pushMatrix();
            graphics.pose().translate(x + barW / 2.0f, barY + barH / 2.0f);
            graphics.pose().scale(scale, scale);
            int localX = -barW / 2;
            int localY = -barH / 2;
            drawSoftBar(graphics, localX, localY, barW, barH, 0x38FFFFFF);
            drawSoftBarFill(graphics, localX, localY, fillWidth, barW, barH, FILL);
            graphics.pose().popMatrix();
        }
    }

    /**
     * Draws nothing for a width of 0 or less, and delegates to drawSoftBar at full width. A
     * partial fill keeps the cut left corners but has a square right edge. With width 1 only the
     * inner column is drawn.
     */
    private static void drawSoftBarFill(GuiGraphicsExtractor graphics, int x, int y, int fillWidth,
            int fullWidth, int height, int colour) {
        if (fillWidth <= 0) {
            return;
        }
        if (fillWidth >= fullWidth) {
            drawSoftBar(graphics, x, y, fullWidth, height, colour);
            return;
        }
        if (fillWidth > 1) {
            graphics.fill(x + 1, y, x + fillWidth, y + height, colour);
        }
        graphics.fill(x, y + 1, x + fillWidth, y + height - 1, colour);
    }

    /**
     * Two overlapping rectangles, one inset horizontally and one inset vertically, leave the four
     * corner pixels unpainted.
     */
    private static void drawSoftBar(GuiGraphicsExtractor graphics, int x, int y, int width,
            int height, int colour) {
        graphics.fill(x + 1, y, x + width - 1, y + height, colour);
        graphics.fill(x, y + 1, x + width, y + height - 1, colour);
    }

    /**
     * True only for a revive with positive progress whose body is under the crosshair ray. That
     * body's torso must also be within the configured revive range, compared on squared distance.
     */
    private static boolean shouldShowReviveProgress(Minecraft mc) {
        int id = ClientDownedState.reviveEntityId();
        if (id < 0 || ClientDownedState.reviveProgress() <= 0.0f
                || mc.player == null || mc.level == null) {
            return false;
        }
        return findHit(mc).filter(hit -> hit.entityId() == id).isPresent()
                && RagdollifiedApi.getState(id)
                        .filter(state -> mc.player.distanceToSqr(state.torsoPosition()) <= reviveRangeSqr())
                        .isPresent();
    }

    private static double reviveRangeSqr() {
        double range = ReviveConfig.clientReviveRange();
        return range * range;
    }

    /**
     * Returns packed 0xRRGGBB with no alpha; callers OR in their own alpha byte. Progress below
     * 0.333 blends red to orange, below 0.666 orange to yellow, otherwise yellow to green.
     */
    private static int reviveColour(float progress) {
        int[] from = progress < 0.333f ? new int[] { 255, 48, 48 }
                : progress < 0.666f ? new int[] { 255, 150, 0 }
                        : new int[] { 255, 235, 0 };
        int[] to = progress < 0.333f ? new int[] { 255, 150, 0 }
                : progress < 0.666f ? new int[] { 255, 235, 0 }
                        : new int[] { 60, 255, 60 };
        // The fractional part of progress * 3 blends within the current third: red to orange, then
        // orange to yellow, then yellow to green. At 0.5 this gives orange to yellow at t 0.5,
        // which is (255, 192, 0). A full bar is all green.
        float t = progress >= 1.0f ? 1.0f : (progress * 3.0f) % 1.0f;
        int r = (int) (from[0] + (to[0] - from[0]) * t);
        int g = (int) (from[1] + (to[1] - from[1]) * t);
        int b = (int) (from[2] + (to[2] - from[2]) * t);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Casts a ray 5 blocks along the look direction from the eyes. Only entities that
     * ClientDownedState reports as downed can be hit.
     */
    static Optional<RagdollHit> findHit(Minecraft mc) {
        Vec3 start = mc.player.getEyePosition();
        Vec3 end = start.add(mc.player.getLookAngle().scale(5.0));
        return RagdollifiedApi.raycast(start, end, ClientDownedState::isDowned);
    }

    /**
     * The head and both arms all map to the head index, and either leg maps to itself. Any other
     * part picks the head or leg nearest the eye. With no ragdoll state, the head is used.
     */
    private static int choosePullPart(RagdollHit hit, Vec3 eye) {
        RagdollPart part = hit.part();
        if (part == RagdollPart.HEAD
                || part == RagdollPart.LEFT_ARM
                || part == RagdollPart.RIGHT_ARM) {
            return RagdollPart.HEAD.index;
        }
        if (part == RagdollPart.LEFT_LEG
                || part == RagdollPart.RIGHT_LEG) {
            return part.index;
        }
        return RagdollifiedApi.getState(hit.entityId())
                .map(state -> nearestEnd(state, eye))
                .orElse(RagdollPart.HEAD.index);
    }

    /**
     * Falls back to the head if any of the three positions is missing. Ties go to the head first,
     * then the left leg.
     */
    private static int nearestEnd(RagdollState state, Vec3 eye) {
        Vec3 head = state.partPositions().get(RagdollPart.HEAD);
        Vec3 leftLeg = state.partPositions().get(RagdollPart.LEFT_LEG);
        Vec3 rightLeg = state.partPositions().get(RagdollPart.RIGHT_LEG);
        if (head == null || leftLeg == null || rightLeg == null) {
            return RagdollPart.HEAD.index;
        }
        double headDistance = eye.distanceToSqr(head);
        double leftDistance = eye.distanceToSqr(leftLeg);
        double rightDistance = eye.distanceToSqr(rightLeg);
        if (headDistance <= leftDistance && headDistance <= rightDistance) {
            return RagdollPart.HEAD.index;
        }
        return leftDistance <= rightDistance ? RagdollPart.LEFT_LEG.index : RagdollPart.RIGHT_LEG.index;
    }
}
