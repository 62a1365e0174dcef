package com.brarira.ragdollifiedpr;

import com.brarira.ragdollified.RagdollPart;
import com.brarira.ragdollified.api.RagdollifiedServerApi;
import com.brarira.ragdollifiedpr.config.ReviveConfig;
import com.brarira.ragdollifiedpr.network.DownedNetwork;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * The authority on what is downed, where, and for how long. All of this runs on the logical server;
 * clients only render what they are told. A downed player is ragdolled at the position where they
 * went down, and the timer runs in server ticks so it can pause while a revive is in progress.
 */
public final class DownedManager {

    /** How close you must stand to a body to grab it, in blocks (squared). */
    private static final double INTERACTION_RANGE_SQR = 25.0;
    /** How far you may wander while dragging before it lets go. */
    private static final double DRAG_BREAK_RANGE_SQR = 49.0; // 7 blocks
    /** The largest position change accepted in one body-position update (squared). */
    private static final double MAX_BODY_STEP_SQR = 8.0 * 8.0;
    /** How far below the reported body position the player's feet are placed. */
    private static final double BODY_FEET_DROP = 0.35;
    /** Below this distance (squared) the player is not moved to follow the body. */
    private static final double BODY_FOLLOW_EPSILON_SQR = 0.04;
    /** A drag ends if the dragger sends no input for longer than this many ticks. */
    private static final int DRAG_TIMEOUT_TICKS = 30;
    /** After respawning, a player cannot be downed for this many ticks. */
    private static final int RESPAWN_NO_DOWNED_TICKS = 40;
    /** Extra ticks the give-up input must be held beyond the configured time. */
    private static final int GIVE_UP_POP_TICKS = 8;
    /** A give-up hold is dropped if no input arrives for longer than this many ticks. */
    private static final int GIVE_UP_INPUT_TIMEOUT_TICKS = 3;
    /** Damage dealt through the player's normal damage path when a downed player dies. */
    private static final float FINAL_BLOW = 1_000_000_000.0F;
    /**
     * The search box extends this far on every side of the player's bounding box.
     */
    private static final double MOB_SWEEP_RADIUS = 64.0;
    /** How often a downed body scrubs nearby mobs aiming at it. */
    private static final int MOB_SWEEP_INTERVAL_TICKS = 5;

    private static final Identifier DRAG_SLOW_ID = Identifier.fromNamespaceAndPath(
            "ragdollifiedpr", "dragging_slowdown");
    /**
     * ADD_MULTIPLIED_TOTAL with -0.55 multiplies the final speed by 0.45; a base of 0.1 becomes
     * 0.045. It is transient, so it is not saved with the player.
     */
    private static final AttributeModifier DRAG_SLOW = new AttributeModifier(
            DRAG_SLOW_ID, -0.55, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /** Scales jumps while dragging. */
    static final float DRAG_JUMP_SCALE = 0.45F;

    // Converts per-tick motion into per-second velocity.
    private static final double TICKS_PER_SECOND = 20.0;

    /** Upper bound on the launch speed handed to the ragdoll; faster launches are scaled down to it. */
    private static final double MAX_LAUNCH_SPEED = 12.0;

    /**
     * Owner uuid to downed record. BY_ENTITY_ID is kept in step with it, and clear removes from
     * both.
     */
    private static final Map<UUID, Downed> DOWNED = new HashMap<>();
    /** body entity id -> owner uuid, so a body can be looked up by its entity id. */
    private static final Map<Integer, UUID> BY_ENTITY_ID = new HashMap<>();
    /**
     * Tick until which a revived player cannot be downed again. Expired entries are pruned every
     * server tick.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    /** Tick until which a freshly respawned player cannot be downed. */
    private static final Map<UUID, Long> RESPAWN_NO_DOWNED_UNTIL = new HashMap<>();
    /** Body entity id recorded at death, used for the knocked reset sent on respawn. */
    private static final Map<UUID, Integer> FINAL_DEATH_ENTITY_IDS = new HashMap<>();
    /**
     * Owners whose death is being forced. Both damage hooks let damage through for them.
     */
    private static final Set<UUID> FINALIZING = new HashSet<>();
    /** body entity id -> the drag on it. One dragger per body. */
    private static final Map<Integer, Drag> DRAGS = new HashMap<>();
    /**
     * Keyed by body entity id, so each body has at most one revive attempt.
     */
    private static final Map<Integer, Revive> REVIVES = new HashMap<>();
    private static final Map<UUID, GiveUp> GIVE_UP = new HashMap<>();
    /**
     * Owners whose knocked health ran out. They are resolved at the start of the next server tick.
     */
    private static final Set<UUID> PENDING_DEATH = new HashSet<>();
    /** Owner uuid to the server tick of the last accepted body-position update. */
    private static final Map<UUID, Long> BODY_UPDATE_TICKS = new HashMap<>();

    /** @param elapsedTicks server ticks spent on the countdown so far */
    private record Downed(
            UUID owner, int entityId, long startedTick, int durationTicks, int elapsedTicks,
            boolean timerPaused, float knockedHealth, float maxKnockedHealth, Vec3 position, float bodyYaw, float pitch) {

        /**
         * Records are immutable. Callers must put the returned copy back into DOWNED.
         */
        Downed moveTo(Vec3 target) {
            return new Downed(owner, entityId, startedTick, durationTicks, elapsedTicks, timerPaused,
                    knockedHealth, maxKnockedHealth, target, bodyYaw, pitch);
        }

        Downed timer(int elapsed, boolean paused) {
            return new Downed(owner, entityId, startedTick, durationTicks, elapsed, paused,
                    knockedHealth, maxKnockedHealth, position, bodyYaw, pitch);
        }

        Downed health(float value) {
            return new Downed(owner, entityId, startedTick, durationTicks, elapsedTicks, timerPaused,
                    value, maxKnockedHealth, position, bodyYaw, pitch);
        }
    }

    private record Drag(UUID dragger, int part, Vec3 facing, long lastInputTick) {
        Drag touch(long tick) {
            return new Drag(dragger, part, facing, tick);
        }
    }

    /** A server-owned revive attempt; the reviver's client only supplies input liveness and renders this state. */
    private record Revive(UUID reviver, float progress, long lastInputTick) {
        /**
         * Replaces the reviver while keeping progress, so a second player's input takes over the
         * attempt.
         */
        Revive touch(UUID player, long tick) {
            return new Revive(player, progress, tick);
        }

        /**
         * Progress is always kept within 0 to 1.
         */
        Revive progress(float value) {
            return new Revive(reviver, Math.max(0.0F, Math.min(1.0F, value)), lastInputTick);
        }
    }

    /** Tracks how long a downed player has held the give-up input. */
    private record GiveUp(int heldTicks, long lastInputTick) {
        GiveUp touch(long tick) {
            return new GiveUp(heldTicks, tick);
        }

        /**
         * Does not refresh lastInputTick, so holds without input still time out.
         */
        GiveUp advance() {
            return new GiveUp(heldTicks + 1, lastInputTick);
        }
    }

    private DownedManager() {
    }

    private static MinecraftServer server(ServerPlayer player) {
        return player.level().getServer();
    }

    /**
     * Handles damage to a downed player: ignored during the downed i-frame window, otherwise drained
     * from the knocked-health pool. Returns true when the hit is absorbed.
     */
    public static boolean onIncomingDamage(LivingEntity entity, DamageSource source, float amount) {
        if (!(entity instanceof ServerPlayer player) || player.isSpectator()) {
            return false;
        }
        if (FINALIZING.contains(player.getUUID())) {
            return false; // the final blow must go through
        }
        Downed existing = DOWNED.get(player.getUUID());
        long now = server(player).getTickCount();
        if (existing != null) {
            // Measured from when the player went down. With 20 i-frame ticks, hits in the first 20
            // ticks are absorbed without draining the pool.
            if (now - existing.startedTick() < ReviveConfig.DOWNED_IFRAME_TICKS.get()) {
                return true;
            }
            // The pool can go negative. It is stored as is, and only the value sent to the client
            // is clamped at zero.
            float remaining = existing.knockedHealth() - amount;
            Downed hurt = existing.health(remaining);
            DOWNED.put(existing.owner(), hurt);
            // Keep the visible pool up to date even when it has reached zero.
            sendKnockedHealth(player, hurt);
            // Later hits before the next tick are still absorbed, and the set keeps the owner
            // queued only once.
            if (remaining <= 0.0F) {
                // Finish death on the next server tick rather than inside the damage event.
                PENDING_DEATH.add(existing.owner());
            }
            return true;
        }
        return false;
    }

    private static double reviveRangeSqr() {
        double range = ReviveConfig.reviveRange();
        return range * range;
    }

    /**
     * Downs a player whose damage would be lethal and returns 0 instead of the damage; otherwise the
     * damage passes through unchanged.
     *
     * @param absorption absorption counted together with health when deciding whether the hit is lethal
     */
    public static float onMitigatedDamage(LivingEntity entity, DamageSource source, float amount,
                                          float absorption) {
        if (!(entity instanceof ServerPlayer player) || player.isSpectator()) {
            return amount;
        }
        if (FINALIZING.contains(player.getUUID())) {
            return amount; // the final blow must go through
        }
        if (DOWNED.containsKey(player.getUUID())) {
            return 0.0F;
        }
        if (knockingDisabled(server(player))) {
            return amount;
        }
        long now = server(player).getTickCount();
        if (RESPAWN_NO_DOWNED_UNTIL.getOrDefault(player.getUUID(), 0L) > now) {
            return amount;
        }
        // A revived player cannot be downed again until the second-chance cooldown runs out.
        if (COOLDOWNS.getOrDefault(player.getUUID(), 0L) > now) {
            return amount;
        }
        if (ReviveConfig.voidSkipsDowned() && source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            return amount;
        }
        // Example: health 6 and absorption 4 are downed by a 10-damage hit, while a 9.9 hit passes
        // through.
        if (amount < player.getHealth() + absorption) {
            return amount;
        }
        // A held totem lets the normal death handling run instead.
        if (ReviveConfig.TOTEM_PREVENTS_DOWNED.get() && holdingUsableTotem(player, source)) {
            return amount;
        }

        begin(player, now, source);
        return 0.0F;
    }

    /** Downed players take no knockback. */
    public static boolean blocksKnockback(LivingEntity entity) {
        return entity instanceof ServerPlayer player && DOWNED.containsKey(player.getUUID());
    }

    private static boolean holdingUsableTotem(ServerPlayer player, DamageSource source) {
        // Totems never stop damage that bypasses invulnerability, so such a hit downs the player
        // even with a totem in hand.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).is(Items.TOTEM_OF_UNDYING)) {
                return true;
            }
        }
        return false;
    }

    private static boolean knockingDisabled(MinecraftServer server) {
        return ReviveConfig.DISABLE_IN_SINGLEPLAYER.get()
                && server.isSingleplayer() && server.getPlayerCount() <= 1;
    }

    // -------------------------------------------------------------------------
    // Mobs
    // -------------------------------------------------------------------------

    /** True when mobs must not target this player: it is downed and the config forbids targeting downed players. */
    public static boolean refusesTarget(LivingEntity target) {
        return target instanceof ServerPlayer player
                && !ReviveConfig.mobsTargetDowned()
                && DOWNED.containsKey(player.getUUID());
    }

    /** Clears the target of any nearby mob aimed at a downed player, including brain attack targets. */
    private static void shakeOffMobs(ServerPlayer player) {
        if (ReviveConfig.mobsTargetDowned()) {
            return;
        }
        for (Mob hunter : player.level().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(MOB_SWEEP_RADIUS),
                m -> m.getTarget() == player || brainTarget(m) == player)) {
            if (hunter.getTarget() == player) {
                hunter.setTarget(null);
            }
            if (brainTarget(hunter) == player) {
                hunter.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            }
        }
    }

    private static LivingEntity brainTarget(Mob mob) {
        Brain<?> brain = mob.getBrain();
        // Checked first so that a mob whose brain lacks the attack-target memory yields null.
        return brain.hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                ? brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null)
                : null;
    }

    // -------------------------------------------------------------------------
    // Blocked-while-downed lifecycle hooks
    // -------------------------------------------------------------------------

    /** Downed players cannot heal. */
    public static boolean blocksHeal(LivingEntity entity) {
        return entity instanceof ServerPlayer player && DOWNED.containsKey(player.getUUID());
    }

    /** On a real death, ends the downed state, releases drags and restores the normal player state. */
    public static void onDeath(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        UUID owner = player.getUUID();
        PENDING_DEATH.remove(owner);
        Downed stale = DOWNED.get(owner);
        // Prefers the live record, then an id recorded at an earlier death, then the player's
        // current id.
        int formerEntityId = stale != null
                ? stale.entityId()
                : FINAL_DEATH_ENTITY_IDS.getOrDefault(owner, player.getId());
        if (stale != null) {
            releaseDragForBody(server(player), stale.entityId());
            clear(stale);
            broadcastState(stale, DownedNetwork.DownedState.ENDED);
        }
        releaseDragsBy(server(player), owner);
        COOLDOWNS.remove(owner);
        RESPAWN_NO_DOWNED_UNTIL.remove(owner);
        // Recorded so that onRespawn reports the same body id in its knocked reset.
        FINAL_DEATH_ENTITY_IDS.put(owner, formerEntityId);
        restoreNormalPlayerState(player);
        DownedNetwork.broadcastKnockedReset(owner, formerEntityId, false);
    }

    /** A respawn always ends the downed state. */
    public static void onRespawn(Player entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        PENDING_DEATH.remove(player.getUUID());
        Downed stale = DOWNED.get(player.getUUID());
        Integer recordedFinalEntityId = FINAL_DEATH_ENTITY_IDS.remove(player.getUUID());
        int formerEntityId = recordedFinalEntityId != null ? recordedFinalEntityId : player.getId();
        if (stale != null) {
            releaseDragForBody(server(player), stale.entityId());
            RagdollifiedServerApi.stopRagdoll(stale.entityId());
            clear(stale);
            broadcastState(stale, DownedNetwork.DownedState.CANCELLED);
            // A record that is still downed takes precedence over the recorded death id.
            formerEntityId = stale.entityId();
        }
        releaseDragsBy(server(player), player.getUUID());
        COOLDOWNS.remove(player.getUUID());
        restoreNormalPlayerState(player);
        RESPAWN_NO_DOWNED_UNTIL.put(player.getUUID(), (long) server(player).getTickCount() + RESPAWN_NO_DOWNED_TICKS);
        DownedNetwork.broadcastKnockedReset(player.getUUID(), formerEntityId, true);
    }

    /** True when a server player's hands are blocked: while towing, or while downed if the config says so. */
    public static boolean blocksInteraction(Player player) {
        return player instanceof ServerPlayer sp && handsBlocked(sp.getUUID());
    }

    /** The pure predicate for {@link #blocksInteraction(Player)}, testable without a live player. */
    public static boolean handsBlocked(UUID player) {
        // && binds tighter than ||, so towing always blocks hands, while being downed blocks them
        // only when the config says so.
        return isTowing(player)
                || ReviveConfig.blockActionsWhileKnocked() && DOWNED.containsKey(player);
    }

    static boolean isTowing(Player player) {
        return isTowing(player.getUUID());
    }

    private static boolean isTowing(UUID player) {
        for (Drag drag : DRAGS.values()) {
            if (drag.dragger().equals(player)) {
                return true;
            }
        }
        return false;
    }

    /** Releases the player's drags; a player who logs out while downed dies. */
    public static void onLogout(Player entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        // These entries are cleared before the downed check, so a player who is not downed leaves
        // nothing behind either.
        FINAL_DEATH_ENTITY_IDS.remove(player.getUUID());
        RESPAWN_NO_DOWNED_UNTIL.remove(player.getUUID());
        PENDING_DEATH.remove(player.getUUID());
        releaseDragsBy(server(player), player.getUUID());
        Downed downed = DOWNED.get(player.getUUID());
        if (downed == null) {
            return;
        }
        // Logging out while downed counts as dying.
        finishDeath(player, downed);
        // finishDeath can reach onDeath, which records an entity id again. The player is leaving,
        // so that entry is dropped once more.
        FINAL_DEATH_ENTITY_IDS.remove(player.getUUID());
        DownedNetwork.broadcastKnockedReset(player.getUUID(), downed.entityId(), true);
    }

    /** Sends the config and every current downed body, timer, knocked health and drag to a joining player. */
    public static void onLogin(Player entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        // Config is sent before the states so the client has it first.
        DownedNetwork.sendConfig(player);
        for (Downed downed : DOWNED.values()) {
            DownedNetwork.sendTo(player, statePacket(downed, DownedNetwork.DownedState.STARTED));
            DownedNetwork.sendTo(player, new DownedNetwork.TimerStatePacket(
                    downed.entityId(), downed.elapsedTicks(), downed.timerPaused()));
            // Knocked health goes only to the body's owner.
            if (downed.owner().equals(player.getUUID())) {
                sendKnockedHealth(player, downed);
            }
            Drag drag = DRAGS.get(downed.entityId());
            if (drag != null) {
                DownedNetwork.sendTo(player, new DownedNetwork.DragStatePacket(
                        downed.entityId(), drag.dragger(), drag.part(),
                        drag.facing().x, drag.facing().z, true));
            }
        }
    }

    // -------------------------------------------------------------------------
    // Entering and leaving downed
    // -------------------------------------------------------------------------

    private static void begin(ServerPlayer player, long now, DamageSource source) {
        // Read before the player's motion is zeroed below.
        Vec3 launch = launchVelocity(player);
        Vec3 blastCentre = blastCentre(source);
        float pool = ReviveConfig.KNOCKED_HEALTH.get().floatValue();
        Downed downed = new Downed(
                player.getUUID(), player.getId(), now,
                ReviveConfig.DOWNED_SECONDS.get() * 20, 0, false, pool, pool, player.position(),
                player.getVisualRotationYInDegrees(), player.getXRot());
        DOWNED.put(downed.owner(), downed);
        BY_ENTITY_ID.put(downed.entityId(), downed.owner());
        // A player who goes down lets go of any bodies they are dragging.
        releaseDragsBy(server(player), player.getUUID());
        // Keeps health within 1 to max while the lethal damage is replaced by 0. For example, 0.5
        // becomes 1.
        player.setHealth(Math.max(1.0F, Math.min(player.getMaxHealth(), player.getHealth())));
        player.setNoGravity(true);
        player.setDeltaMovement(Vec3.ZERO);
        // Takeover is announced before the ragdoll starts.
        DownedNetwork.broadcastAll(new DownedNetwork.BodyTakeoverPacket(downed.entityId()));
        RagdollifiedServerApi.startPlayerRagdoll(player, downed.position(),
                downed.bodyYaw(),
                downed.pitch(),
                launch, blastCentre, Integer.MAX_VALUE);
        broadcastState(downed, DownedNetwork.DownedState.STARTED);
        sendKnockedHealth(player, downed);
        shakeOffMobs(player);
    }

    /** The killing blow's momentum, converted from per tick to per second and clamped to {@link #MAX_LAUNCH_SPEED}. */
    private static Vec3 launchVelocity(ServerPlayer player) {
        Vec3 motion = player.getDeltaMovement();
        // Use the larger of the stored motion and the distance moved since the last tick.
        Vec3 travelled = new Vec3(player.getX() - player.xOld, player.getY() - player.yOld,
                player.getZ() - player.zOld);
        if (travelled.lengthSqr() > motion.lengthSqr()) {
            motion = travelled;
        }
        Vec3 launch = motion.scale(TICKS_PER_SECOND);
        if (!Double.isFinite(launch.x) || !Double.isFinite(launch.y) || !Double.isFinite(launch.z)) {
            return Vec3.ZERO; // non-finite motion launches nothing
        }
        double speed = launch.length();
        // Scaling keeps the direction. Example: 0.9 per tick upward is 18 per second, which is
        // scaled down to 12.
        return speed > MAX_LAUNCH_SPEED ? launch.scale(MAX_LAUNCH_SPEED / speed) : launch;
    }

    /** Where an explosion happened, or null for any other damage. */
    private static Vec3 blastCentre(DamageSource source) {
        return source != null && source.is(DamageTypeTags.IS_EXPLOSION)
                ? source.getSourcePosition()
                : null;
    }

    // -------------------------------------------------------------------------
    // Ticking
    // -------------------------------------------------------------------------

    public static void onServerTick(MinecraftServer server) {
        long now = server.getTickCount();
        // Iterates a copy because finishDeath removes entries. An owner who is offline is simply
        // dropped from the queue.
        for (UUID owner : PENDING_DEATH.toArray(UUID[]::new)) {
            PENDING_DEATH.remove(owner);
            Downed downed = DOWNED.get(owner);
            ServerPlayer doomed = server.getPlayerList().getPlayer(owner);
            if (downed != null && doomed != null) {
                finishDeath(doomed, downed);
            }
        }
        // A snapshot is needed because revive and finishDeath remove entries during the loop.
        for (Downed downed : DOWNED.values().toArray(Downed[]::new)) {
            ServerPlayer player = server.getPlayerList().getPlayer(downed.owner());
            if (player == null) {
                continue;
            }
            tickDrag(player, downed, now);
            player.setDeltaMovement(Vec3.ZERO);
            // Runs on global ticks divisible by 5, so every body is swept on the same tick.
            if (now % MOB_SWEEP_INTERVAL_TICKS == 0L) {
                shakeOffMobs(player);
            }
            // A finished hold is resolved before the ordinary finite timer. Otherwise the same tick
            // that revives someone could still finalise their death after the full countdown.
            if (tickGiveUp(player, downed, now)) {
                continue;
            }
            boolean reviving = tickRevive(player, downed, now);
            // Re-read because tickDrag and tickRevive may have replaced or removed the record
            // since the snapshot was taken.
            Downed timer = DOWNED.get(downed.owner());
            if (timer == null) {
                continue; // revived or killed above
            }
            // A packet is sent only when the paused state flips.
            if (timer.timerPaused() != reviving) {
                timer = timer.timer(timer.elapsedTicks(), reviving);
                DOWNED.put(timer.owner(), timer);
                DownedNetwork.broadcast(player, new DownedNetwork.TimerStatePacket(
                        timer.entityId(), timer.elapsedTicks(), reviving));
            }
            if (!reviving) {
                // Only ticks that are not paused count, so a 1200-tick duration needs 1200 ticks
                // without a revive in progress.
                timer = timer.timer(timer.elapsedTicks() + 1, false);
                DOWNED.put(timer.owner(), timer);
                if (timer.elapsedTicks() >= timer.durationTicks()) {
                    finishDeath(player, timer);
                }
            }
        }
        // Uses <= now to match the strict > now checks in onMitigatedDamage.
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= now);
        RESPAWN_NO_DOWNED_UNTIL.entrySet().removeIf(entry -> entry.getValue() <= now);
    }

    private static void tickDrag(ServerPlayer target, Downed downed, long now) {
        Drag drag = DRAGS.get(downed.entityId());
        if (drag == null) {
            return;
        }
        ServerPlayer dragger = server(target).getPlayerList().getPlayer(drag.dragger());
        Downed current = DOWNED.getOrDefault(downed.owner(), downed);
        // Distance is checked against the current stored position, which moves with
        // updateBodyPosition.
        boolean valid = dragger != null && now - drag.lastInputTick() <= DRAG_TIMEOUT_TICKS
                && !dragger.isSpectator() && dragger.isAlive()
                && !DOWNED.containsKey(dragger.getUUID())
                && dragger.level() == target.level()
                && dragger.distanceToSqr(current.position()) <= DRAG_BREAK_RANGE_SQR;
        if (!valid) {
            endDrag(target, downed.entityId(), drag);
        }
    }

    private static boolean tickRevive(ServerPlayer target, Downed downed, long now) {
        Revive attempt = REVIVES.get(downed.entityId());
        if (attempt == null) {
            return false;
        }
        ServerPlayer reviver = server(target).getPlayerList().getPlayer(attempt.reviver());
        Downed current = DOWNED.getOrDefault(downed.owner(), downed);
        // Input counts as live for 7 ticks. A body being dragged cannot be revived, and range is
        // measured to the current stored body position.
        boolean active = reviver != null && now - attempt.lastInputTick() <= 7L
                && !DRAGS.containsKey(downed.entityId())
                && !reviver.isSpectator() && reviver.isAlive()
                && !DOWNED.containsKey(reviver.getUUID())
                && reviver.level() == target.level()
                && reviver.distanceToSqr(current.position()) <= reviveRangeSqr();
        // Progress builds while the attempt is active and decays otherwise, each over its configured time.
        float step = 1.0F / ((active ? ReviveConfig.REVIVE_SECONDS.get()
                : ReviveConfig.REVIVE_DECAY_SECONDS.get()) * 20.0F);
        attempt = attempt.progress(attempt.progress() + (active ? step : -step));
        if (reviver != null) {
            DownedNetwork.sendReviveProgress(reviver, downed.entityId(), attempt.progress());
        }
        DownedNetwork.sendBeingRevived(target, downed.entityId(), attempt.progress());
        // The zero check comes first, so an attempt that has decayed away is dropped without
        // reviving.
        if (attempt.progress() <= 0.0F) {
            REVIVES.remove(downed.entityId());
            return false;
        }
        if (attempt.progress() >= 1.0F) {
            REVIVES.remove(downed.entityId());
            revive(target, current);
            // Returns true so the caller's re-read finds no record and stops handling this body.
            return true;
        }
        REVIVES.put(downed.entityId(), attempt);
        // Returns active rather than true, so an attempt that is only decaying does not pause the
        // downed timer.
        return active;
    }

    /** Turns a completed hold into either a revive or a normal death; otherwise the ordinary timer runs. */
    private static boolean tickGiveUp(ServerPlayer player, Downed downed, long now) {
        GiveUp giveUp = GIVE_UP.get(downed.owner());
        if (giveUp == null) {
            return false;
        }
        // A gap of more than 3 ticks without input drops the hold entirely, and the count restarts
        // from zero.
        if (now - giveUp.lastInputTick() > GIVE_UP_INPUT_TIMEOUT_TICKS) {
            GIVE_UP.remove(downed.owner());
            return false;
        }
        giveUp = giveUp.advance();
        // Example: 3 give-up seconds means 60 + 8 = 68 ticks held.
        if (giveUp.heldTicks() >= ReviveConfig.giveUpSeconds() * 20 + GIVE_UP_POP_TICKS) {
            GIVE_UP.remove(downed.owner());
            Downed current = DOWNED.getOrDefault(downed.owner(), downed);
            // The chance is a percentage. 25 means a 25% chance, 0 never revives and 100 always
            // does.
            if (player.getRandom().nextDouble() * 100.0 < ReviveConfig.giveUpGetUpChance()) {
                REVIVES.remove(current.entityId());
                revive(player, current);
            } else {
                finishDeath(player, current);
            }
            return true;
        }
        GIVE_UP.put(downed.owner(), giveUp);
        return false;
    }

    // -------------------------------------------------------------------------
    // Resolution
    // -------------------------------------------------------------------------

    private static void revive(ServerPlayer player, Downed downed) {
        // Drag, ragdoll and state are cleared before the player is moved back to the body.
        releaseDragForBody(server(player), downed.entityId());
        RagdollifiedServerApi.stopRagdoll(downed.entityId());
        clear(downed);

        // Restore gravity and clear fall distance before moving the player back to the body.
        restoreNormalPlayerState(player);
        // Teleports to the stored body position itself, without the feet drop used by followBody.
        player.teleportTo(downed.position().x, downed.position().y, downed.position().z);
        player.setDeltaMovement(Vec3.ZERO);
        // Hearts to health points: 3 hearts gives 6.0, capped at max health.
        player.setHealth((float) Math.min(player.getMaxHealth(), ReviveConfig.REVIVE_HEARTS.get() * 2.0));

        // Only a revive starts the second-chance cooldown.
        COOLDOWNS.put(player.getUUID(),
                server(player).getTickCount() + ReviveConfig.SECOND_CHANCE_COOLDOWN_SECONDS.get() * 20L);
        broadcastState(downed, DownedNetwork.DownedState.REVIVED);
    }

    private static void finishDeath(ServerPlayer player, Downed downed) {
        UUID owner = player.getUUID();
        DamageSource killer = player.damageSources().genericKill();
        // Marked before the blow so that both damage hooks let it through instead of absorbing it.
        // The finally block unmarks the owner even if the damage call throws.
        FINALIZING.add(owner);
        try {
            // Resetting the hurt cooldown stops the final blow from being swallowed by the
            // invulnerability window left by earlier hits.
            player.invulnerableTime = 0;
            // Go through the normal damage path first so other handlers can react to the death.
            player.hurtServer(player.level(), killer, FINAL_BLOW);
            // onDeath removes the DOWNED record, so a record still present means the normal damage
            // path did not kill the player, and the death is forced with zero health and die.
            if (DOWNED.containsKey(owner)) {
                // Still downed: force the death.
                player.setHealth(0.0F);
                player.die(killer);
            }
        } finally {
            FINALIZING.remove(owner);
        }
        // A record that survives even the forced die means the death was cancelled elsewhere.
        // Reviving ends the downed state; leaving it would hit finishDeath again on every tick,
        // since the elapsed timer is already past its duration.
        Downed survivor = DOWNED.get(owner);
        if (survivor == null) {
            return;
        }

        RagdollifiedPR.LOGGER.warn("Another mod cancelled the death of downed player {}; reviving them instead.",
                player.getName().getString());
        REVIVES.remove(survivor.entityId());
        revive(player, survivor);
    }

    private static void restoreNormalPlayerState(ServerPlayer player) {
        player.setNoGravity(false);
        player.setDeltaMovement(Vec3.ZERO);
        // Clear any fall distance built up while suspended.
        player.fallDistance = 0.0;
        removeDragSlow(player);
    }

    /**
     * Drops all per-body state except cooldowns and recorded death ids. Stopping the ragdoll and
     * broadcasting are left to the callers.
     */
    private static void clear(Downed downed) {
        DOWNED.remove(downed.owner());
        GIVE_UP.remove(downed.owner());
        PENDING_DEATH.remove(downed.owner());
        BODY_UPDATE_TICKS.remove(downed.owner());
        BY_ENTITY_ID.remove(downed.entityId());
        // Removing the drag here does not lift the dragger's slowdown, so callers release the
        // body's drag first.
        DRAGS.remove(downed.entityId());
        REVIVES.remove(downed.entityId());
    }

    /** Sends the remaining knocked health, never below zero, and the pool's maximum. */
    private static void sendKnockedHealth(ServerPlayer player, Downed downed) {
        DownedNetwork.sendKnockedHealth(player, downed.entityId(),
                Math.max(0.0F, downed.knockedHealth()), downed.maxKnockedHealth());
    }

    private static void broadcastState(Downed downed, DownedNetwork.DownedState state) {
        DownedNetwork.broadcastAll(statePacket(downed, state));
    }

    private static DownedNetwork.DownedStatePacket statePacket(Downed downed,
                                                               DownedNetwork.DownedState state) {
        return new DownedNetwork.DownedStatePacket(downed.entityId(), downed.owner(),
                state, downed.startedTick(), downed.durationTicks(), downed.position().x,
                downed.position().y, downed.position().z, downed.bodyYaw(), downed.pitch());
    }

    // -------------------------------------------------------------------------
    // Dragging
    // -------------------------------------------------------------------------

    public static void setDragging(ServerPlayer sender, int entityId, int part, boolean dragging) {
        Downed downed = find(entityId);
        if (downed == null) {
            return;
        }
        ServerPlayer target = server(sender).getPlayerList().getPlayer(downed.owner());
        if (target == null) {
            return;
        }
        Drag existing = DRAGS.get(entityId);

        // Only the current dragger can release a drag.
        if (!dragging) {
            if (existing != null && existing.dragger().equals(sender.getUUID())) {
                endDrag(target, entityId, existing);
            }
            return;
        }

        long now = server(sender).getTickCount();
        // The same dragger refreshes the input tick. A different player cannot take over a body
        // that is already held.
        if (existing != null) {
            if (existing.dragger().equals(sender.getUUID())) {
                Drag refreshed = existing.touch(now);
                DRAGS.put(entityId, refreshed);
                broadcastDrag(target, entityId, refreshed, true);
            }
            return;
        }

        // These checks apply only to starting a drag; refreshes skip them.
        if (sender.isSpectator() || !sender.isAlive()
                || DOWNED.containsKey(sender.getUUID())
                || sender.distanceToSqr(downed.position()) > INTERACTION_RANGE_SQR) {
            return;
        }
        // Only the head and the legs can be grabbed.
        if (part != RagdollPart.HEAD.index
                && part != RagdollPart.LEFT_LEG.index
                && part != RagdollPart.RIGHT_LEG.index) {
            return;
        }
        if (!ReviveConfig.allowDragging()) {
            return;
        }
        // Facing is captured once when the drag starts and is not updated on refresh.
        Drag drag = new Drag(sender.getUUID(), part, horizontalFacing(sender.getLookAngle()), now);
        DRAGS.put(entityId, drag);
        applyDragSlow(sender);
        broadcastDrag(target, entityId, drag, true);
    }

    private static void endDrag(ServerPlayer target, int entityId, Drag drag) {
        DRAGS.remove(entityId);
        ServerPlayer dragger = server(target).getPlayerList().getPlayer(drag.dragger());
        // The slowdown stays while the dragger still holds another body.
        if (dragger != null && DRAGS.values().stream()
                .noneMatch(other -> other.dragger().equals(drag.dragger()))) {
            removeDragSlow(dragger);
        }
        broadcastDrag(target, entityId, drag, false);
    }

    private static void releaseDragForBody(MinecraftServer server, int entityId) {
        Drag drag = DRAGS.remove(entityId);
        if (drag == null) {
            return;
        }
        ServerPlayer dragger = server.getPlayerList().getPlayer(drag.dragger());
        if (dragger != null && DRAGS.values().stream()
                .noneMatch(other -> other.dragger().equals(drag.dragger()))) {
            removeDragSlow(dragger);
        }

        // Must run before clear, which drops the entity-id mapping. Without the mapping, no
        // release packet is sent.
        UUID owner = BY_ENTITY_ID.get(entityId);
        ServerPlayer target = owner == null ? null : server.getPlayerList().getPlayer(owner);
        if (target != null) {
            broadcastDrag(target, entityId, drag, false);
        }
    }

    /** Ends every drag this player holds. Covers dragging more than one body at a time. */
    private static void releaseDragsBy(MinecraftServer server, UUID dragger) {
        // A copy is iterated because entries are removed inside the loop.
        for (var entry : Map.copyOf(DRAGS).entrySet()) {
            if (!entry.getValue().dragger().equals(dragger)) {
                continue;
            }
            DRAGS.remove(entry.getKey());
            UUID owner = BY_ENTITY_ID.get(entry.getKey());
            ServerPlayer target = owner == null ? null : server.getPlayerList().getPlayer(owner);
            if (target != null) {
                broadcastDrag(target, entry.getKey(), entry.getValue(), false);
            }
        }
        ServerPlayer player = server.getPlayerList().getPlayer(dragger);
        if (player != null && DRAGS.values().stream()
                .noneMatch(other -> other.dragger().equals(dragger))) {
            removeDragSlow(player);
        }
    }

    // -------------------------------------------------------------------------
    // Body position
    // -------------------------------------------------------------------------

    private static void broadcastDrag(ServerPlayer target, int entityId, Drag drag, boolean dragging) {
        DownedNetwork.DragStatePacket packet = new DownedNetwork.DragStatePacket(
                entityId, drag.dragger(), drag.part(),
                drag.facing().x, drag.facing().z, dragging);
        DownedNetwork.broadcast(target, packet);
        // Send to the dragger directly as well, in case the broadcast does not reach them.
        ServerPlayer dragger = server(target).getPlayerList().getPlayer(drag.dragger());
        // Skipped when the dragger is the target, so they are not sent the packet twice.
        if (dragger != null && dragger != target) {
            DownedNetwork.sendTo(dragger, packet);
        }
    }

    /** The downed player's client reports where its body is; the server stores it and moves the player along. */
    public static void updateBodyPosition(ServerPlayer sender, int entityId,
                                          double x, double y, double z) {
        Downed downed = find(entityId);
        if (downed == null || !downed.owner().equals(sender.getUUID())) {
            return;
        }
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            return;
        }
        Vec3 position = new Vec3(x, y, z);
        long now = server(sender).getTickCount();
        // Each update is checked against the last stored position, and one update is accepted a
        // tick, so a burst cannot add up to more than one step. Moving from (0,64,0) to (6,64,6)
        // is 72 squared, more than 64, so it is rejected and the position stays.
        if (position.distanceToSqr(downed.position()) > MAX_BODY_STEP_SQR
                || BODY_UPDATE_TICKS.getOrDefault(downed.owner(), -1L) == now) {
            return;
        }
        BODY_UPDATE_TICKS.put(downed.owner(), now);
        DOWNED.put(downed.owner(), downed.moveTo(position));
        followBody(sender, position);
    }

    private static void followBody(ServerPlayer player, Vec3 body) {
        // The player's feet are placed 0.35 below the reported body position.
        double feetY = body.y - BODY_FEET_DROP;
        // 0.04 squared is 0.2 blocks, so smaller drifts are not corrected.
        if (player.distanceToSqr(body.x, feetY, body.z) < BODY_FOLLOW_EPSILON_SQR) {
            return;
        }
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0;
        // Teleport through the connection so the client is moved as well.
        player.connection.teleport(body.x,
                feetY, body.z, player.getYRot(), player.getXRot());
    }

    // -------------------------------------------------------------------------
    // Revival and the easier way out
    // -------------------------------------------------------------------------

    /** Feeds the server-authoritative progress bar; the client submits liveness, never progress. */
    public static void reviveInput(ServerPlayer sender, int entityId) {
        Downed downed = find(entityId);
        if (downed == null || DRAGS.containsKey(entityId) || sender.isSpectator()
                || DOWNED.containsKey(sender.getUUID())
                || sender.distanceToSqr(downed.position()) > reviveRangeSqr()) {
            return;
        }
        long now = server(sender).getTickCount();
        Revive current = REVIVES.get(entityId);
        // A new attempt starts at zero. An existing one keeps its progress but passes to the
        // sender.
        REVIVES.put(entityId, current == null ? new Revive(sender.getUUID(), 0.0F, now)
                : current.touch(sender.getUUID(), now));
    }

    /** Revives the body at once if the sender is in range and the owner is in the same level. */
    public static boolean instantRevive(ServerPlayer sender, int entityId) {
        Downed downed = find(entityId);
        if (downed == null || DRAGS.containsKey(entityId) || sender.isSpectator()
                || DOWNED.containsKey(sender.getUUID())
                || sender.distanceToSqr(downed.position()) > reviveRangeSqr()) {
            return false;
        }
        ServerPlayer target = server(sender).getPlayerList().getPlayer(downed.owner());
        // Only instantRevive requires the owner to be in the sender's level.
        if (target == null || target.level() != sender.level()) {
            return false;
        }
        REVIVES.remove(entityId);
        revive(target, DOWNED.getOrDefault(downed.owner(), downed));
        return true;
    }

    /** Starts or refreshes the owner's give-up hold; releasing the input cancels it. */
    public static void giveUpInput(ServerPlayer sender, boolean holding) {
        UUID owner = sender.getUUID();
        // Releasing the input, disabled give-up, or not being downed all cancel the hold.
        if (!holding || !ReviveConfig.allowGiveUp() || !DOWNED.containsKey(owner)) {
            GIVE_UP.remove(owner);
            return;
        }
        long now = server(sender).getTickCount();
        // The first input starts the hold at zero held ticks.
        GIVE_UP.compute(owner, (ignored, current) -> current == null
                ? new GiveUp(0, now) : current.touch(now));
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static Downed find(int entityId) {
        UUID owner = BY_ENTITY_ID.get(entityId);
        return owner == null ? null : DOWNED.get(owner);
    }

    private static void applyDragSlow(ServerPlayer player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // The presence check keeps the modifier from being added a second time.
        if (speed != null && speed.getModifier(DRAG_SLOW_ID) == null) {
            speed.addTransientModifier(DRAG_SLOW);
        }
    }

    private static void removeDragSlow(ServerPlayer player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(DRAG_SLOW_ID);
        }
    }

    /** The look direction flattened onto the horizontal plane, or +Z when looking straight up or down. */
    private static Vec3 horizontalFacing(Vec3 look) {
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        // 1e-6 squared is a horizontal length of 0.001.
        return horizontal.lengthSqr() < 1.0e-6 ? new Vec3(0.0, 0.0, 1.0) : horizontal.normalize();
    }
}
