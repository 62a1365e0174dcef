package com.brarira.ragdollifiedpr.config;

import com.brarira.ragdollified.config.ConfigSpec;

import java.nio.file.Path;

/**
 * Revive-pack specific config, loaded under this mod's {@code modId} so it writes its own
 * {@code ragdollifiedpr-common.toml} and {@code ragdollifiedpr-client.toml}.
 *
 * <p>Every accessor checks {@code SPEC}/{@code CLIENT_SPEC}'s {@code isLoaded()} itself and
 * falls back to its stated default when the file hasn't been loaded.</p>
 */
public final class ReviveConfig {

    /**
     * The common spec is always loaded. The client spec is loaded only on a client, so on a
     * dedicated server every client accessor returns its fallback.
     */
    public static final ConfigSpec SPEC;
    public static final ConfigSpec CLIENT_SPEC;

    public static final ConfigSpec.BooleanValue HIDE_HUD_WHEN_DOWNED;
    public static final ConfigSpec.BooleanValue CAMERA_AVOID_BLOCKS;
    public static final ConfigSpec.BooleanValue SHOW_DOWNED_PROMPT;
    public static final ConfigSpec.BooleanValue SHOW_REVIVE_PROMPT;
    public static final ConfigSpec.BooleanValue SHOW_BEING_REVIVED_PROMPT;
    public static final ConfigSpec.BooleanValue SHOW_DOWNED_HEALTH;
    public static final ConfigSpec.BooleanValue SHOW_DOWNED_MARKER;
    public static final ConfigSpec.DoubleValue DOWNED_MARKER_HEIGHT;

    public static final ConfigSpec.BooleanValue DISABLE_IN_SINGLEPLAYER;

    public static final ConfigSpec.BooleanValue BLOCK_ACTIONS_WHILE_KNOCKED;
    public static final ConfigSpec.BooleanValue TOTEM_PREVENTS_DOWNED;
    public static final ConfigSpec.IntValue DOWNED_SECONDS;
    public static final ConfigSpec.DoubleValue KNOCKED_HEALTH;
    public static final ConfigSpec.IntValue DOWNED_IFRAME_TICKS;
    public static final ConfigSpec.IntValue REVIVE_SECONDS;
    public static final ConfigSpec.IntValue REVIVE_DECAY_SECONDS;
    public static final ConfigSpec.DoubleValue REVIVE_HEARTS;
    public static final ConfigSpec.IntValue SECOND_CHANCE_COOLDOWN_SECONDS;
    public static final ConfigSpec.BooleanValue ALLOW_GIVE_UP;
    public static final ConfigSpec.IntValue GIVE_UP_SECONDS;
    public static final ConfigSpec.DoubleValue GIVE_UP_GET_UP_CHANCE;
    public static final ConfigSpec.BooleanValue MOBS_TARGET_DOWNED;
    public static final ConfigSpec.BooleanValue ALLOW_DRAGGING;
    public static final ConfigSpec.DoubleValue REVIVE_RANGE;
    public static final ConfigSpec.BooleanValue VOID_SKIPS_DOWNED;

    /**
     * These defaults feed both defineInRange and the unloaded fallbacks below. Change them in one
     * place so the two stay equal.
     */
    private static final double DEFAULT_MARKER_HEIGHT = 0.7;
    private static final int DEFAULT_GIVE_UP_SECONDS = 5;
    private static final double DEFAULT_REVIVE_RANGE = 2.5;

    /**
     * Server values a client reads so its prompts and key handlers match what the server enforces.
     */
    public record ServerValues(boolean blockActionsWhileKnocked, boolean allowGiveUp, int giveUpSeconds, boolean allowDragging, double reviveRange) {
    }

    /** Values received from the server; null until a sync arrives. */
    private static volatile ServerValues serverValues = null;

    static {
        // Everything defined between push and pop lands in the "revive" table of the common file,
        // and each comment string is written into the toml.
        ConfigSpec.Builder b = new ConfigSpec.Builder();
        b.comment("Player revive settings").push("revive");

        // No accessor reads this value in this class.
        DISABLE_IN_SINGLEPLAYER = b.comment(
                "Skip the downed state when you are alone in a local world, since nobody can revive you.",
                "A world opened to LAN starts downing players again once a second player joins."
        ).define("disableInSingleplayer", true);

        // The unloaded fallback in blockActionsWhileKnocked is true, matching this default.
        BLOCK_ACTIONS_WHILE_KNOCKED = b.comment(
                "Stop downed players from using items, placing or breaking blocks, and interacting.",
                "Attack stays blocked either way."
        ).define("blockActionsWhileKnocked", true);
        TOTEM_PREVENTS_DOWNED = b.comment(
                "A totem of undying held in either hand saves you from a fatal hit like vanilla instead of downing you.",
                "Turn off to always down the player and leave the totem unused."
        ).define("totemPreventsDowned", true);
        DOWNED_SECONDS = b.comment("Seconds a downed player has before bleeding out.")
                .defineInRange("downedSeconds", 60, 5, 3600);
        KNOCKED_HEALTH = b.comment("Damage a downed player can take before dying.")
                .defineInRange("knockedHealth", 50.0, 1.0, 10000.0);
        // The default of 40 ticks is two seconds. Values outside 0 to 1200 are held to that range
        // by the spec.
        DOWNED_IFRAME_TICKS = b.comment(
                "Ticks after being downed during which a player loses no knocked health. 20 ticks is a second.",
                "Whatever put them down is usually still going off - the rest of a burst, the fire it left,",
                "the mob's next swing - and finishes them before anyone could reach them. 0 turns it off."
        ).defineInRange("downedInvulnerableTicks", 40, 0, 1200);
        REVIVE_SECONDS = b.comment("Seconds of holding use on a downed player needed to revive them.")
                .defineInRange("reviveSeconds", 10, 1, 300);
        REVIVE_DECAY_SECONDS = b.comment(
                "Seconds for a full revive bar to drain after reviving stops. Progress can be resumed while it drains."
        ).defineInRange("reviveDecaySeconds", 30, 1, 3600);
        // Measured in hearts, not health points. 0.5 is the smallest amount allowed.
        REVIVE_HEARTS = b.comment("Hearts of health a revived player gets back.")
                .defineInRange("reviveHearts", 2.5, 0.5, 100.0);
        SECOND_CHANCE_COOLDOWN_SECONDS = b.comment(
                "Seconds after a revive before that player can be downed again. 0 disables the cooldown."
        ).defineInRange("secondChanceCooldownSeconds", 120, 0, 3600);
        ALLOW_GIVE_UP = b.comment("Let a downed player hold jump to give up instead of waiting to bleed out.")
                .define("allowGiveUp", true);
        GIVE_UP_SECONDS = b.comment("Seconds jump has to be held to give up.")
                .defineInRange("giveUpSeconds", DEFAULT_GIVE_UP_SECONDS, 1, 60);
        // A percent from 0 to 100, not a fraction: 25.0 means one give-up in four gets back up.
        GIVE_UP_GET_UP_CHANCE = b.comment(
                "Rust-style gamble: percent chance that giving up gets you back on your feet",
                "(as if revived) instead of killing you. 0 turns it off, so giving up always kills."
        ).defineInRange("giveUpGetUpChance", 0.0, 0.0, 100.0);
        MOBS_TARGET_DOWNED = b.comment(
                "Let hostile mobs keep targeting and attacking a downed player.",
                "Turn off and mobs lose interest the moment a player goes down."
        ).define("mobsTargetDowned", true);
        ALLOW_DRAGGING = b.comment("Let players grab and drag a downed player's body.")
                .define("allowDragging", true);
        // Allowed from 1.0 to 5.0 blocks. The client reads the synced copy through
        // clientReviveRange.
        REVIVE_RANGE = b.comment("Blocks a reviver can be from a downed body while reviving it.")
                .defineInRange("reviveRange", DEFAULT_REVIVE_RANGE, 1.0, 5.0);
        VOID_SKIPS_DOWNED = b.comment(
                "Falling out of the world kills outright instead of downing the player.",
                "Nobody can reach a body in the void to revive it."
        ).define("voidSkipsDowned", false);

        // Every push needs its pop before build, or later definitions nest inside this table.
        b.pop();
        SPEC = b.build();

        // A separate builder, so presentation settings go to their own file that is loaded only on
        // clients.
        ConfigSpec.Builder c = new ConfigSpec.Builder();
        c.comment("Client-side downed presentation").push("downedView");

        HIDE_HUD_WHEN_DOWNED = c.comment("Hide the HUD, chat and your hand while downed, leaving only the eyelid overlay.")
                .define("hideHudWhenDowned", true);
        CAMERA_AVOID_BLOCKS = c.comment(
                "Push the downed camera out of blocks so terrain does not show through the screen.",
                "Turn off if the view jumps around while your body is being dragged."
        ).define("cameraAvoidBlocks", true);
        SHOW_DOWNED_PROMPT = c.comment(
                "Show the \"Hold to give up...\" text and hold bars while downed.",
                "Holding jump still gives up when this is hidden."
        ).define("showDownedPrompt", true);
        SHOW_REVIVE_PROMPT = c.comment("Show the \"Reviving: n%\" readout while reviving someone. Reviving works the same when hidden.")
                .define("showRevivePrompt", true);
        SHOW_BEING_REVIVED_PROMPT = c.comment(
                "Show the \"Being revived\" readout and bar while somebody is picking you up.",
                "Without it a downed player has no way to tell a revive has started."
        ).define("showBeingRevivedPrompt", true);
        SHOW_DOWNED_HEALTH = c.comment("Show how much damage your downed body can still take before it is finished off.")
                .define("showDownedHealth", true);
        SHOW_DOWNED_MARKER = c.comment(
                "Float a slowly spinning marker over every other downed player's body,",
                "so a knocked teammate can be picked out of the scenery. Never drawn over your own body.",
                "Only shown when InteractAPI is installed."
        ).define("showDownedMarker", true);
        DOWNED_MARKER_HEIGHT = c.comment(
                "Blocks above the downed body's torso to float that marker at.",
                "The body lies prone, so its torso is near the floor and this is measured from there."
        ).defineInRange("downedMarkerHeight", DEFAULT_MARKER_HEIGHT, 0.0, 4.0);

        c.pop();
        CLIENT_SPEC = c.build();
    }

    private ReviveConfig() {
    }

    /** Hide the HUD, chat and the held item while knocked out. The eyelid overlay still draws. */
    public static boolean hideHudWhenDowned() {
        // Unlike the other client toggles, an unloaded client config means the HUD stays visible,
        // even though the file default is true.
        return CLIENT_SPEC.isLoaded() && HIDE_HUD_WHEN_DOWNED.get();
    }

    // Values from this process's own config; clients use the client* accessors below instead.

    public static boolean blockActionsWhileKnocked() {
        // The boolean accessors fall back to true when unloaded, matching their defaults.
        return !SPEC.isLoaded() || BLOCK_ACTIONS_WHILE_KNOCKED.get();
    }

    public static boolean allowGiveUp() {
        return !SPEC.isLoaded() || ALLOW_GIVE_UP.get();
    }

    public static int giveUpSeconds() {
        return SPEC.isLoaded() ? GIVE_UP_SECONDS.get() : DEFAULT_GIVE_UP_SECONDS;
    }

    public static double giveUpGetUpChance() {
        // The 0.0 fallback means giving up always kills while the file is unloaded.
        return SPEC.isLoaded() ? GIVE_UP_GET_UP_CHANCE.get() : 0.0;
    }

    public static boolean mobsTargetDowned() {
        return !SPEC.isLoaded() || MOBS_TARGET_DOWNED.get();
    }

    public static boolean allowDragging() {
        return !SPEC.isLoaded() || ALLOW_DRAGGING.get();
    }

    public static double reviveRange() {
        return SPEC.isLoaded() ? REVIVE_RANGE.get() : DEFAULT_REVIVE_RANGE;
    }

    /** True when falling out of the world should kill instead of down the player. */
    public static boolean voidSkipsDowned() {
        // Falls back to false, matching the default, so a void fall downs the player until the
        // file loads.
        return SPEC.isLoaded() && VOID_SKIPS_DOWNED.get();
    }

    /** The server values as they stand in THIS process's {@code SPEC}. */
    public static ServerValues serverValues() {
        // A fresh snapshot on every call, so it reflects the spec as it stands at that moment.
        return new ServerValues(
                blockActionsWhileKnocked(),
                allowGiveUp(), giveUpSeconds(),
                allowDragging(), reviveRange());
    }

    /** What a CLIENT acts on - the server's values if a sync has landed, otherwise the local
     *  config. */
    private static ServerValues clientValues() {
        // The volatile field is read once into a local. A concurrent clearServerValues then cannot
        // null it between the check and the return.
        ServerValues s = serverValues;
        // Before a sync arrives, or after a clear, the client acts on its own common config.
        return s != null ? s : serverValues();
    }

    /** Client: whether the server blocks knocked-out actions. */
    public static boolean clientBlockActionsWhileKnocked() {
        return clientValues().blockActionsWhileKnocked();
    }

    /** Client: whether a downed player may give up. */
    public static boolean clientAllowGiveUp() {
        return clientValues().allowGiveUp();
    }

    /** Client: seconds jump has to be held to give up. */
    public static int clientGiveUpSeconds() {
        return clientValues().giveUpSeconds();
    }

    /** Client: whether dragging may be started. */
    public static boolean clientAllowDragging() {
        return clientValues().allowDragging();
    }

    /** Client: the reviver's reach. */
    public static double clientReviveRange() {
        return clientValues().reviveRange();
    }

    /** Client: adopts the server's values. */
    public static void applyFromServer(ServerValues values) {
        // The whole record is swapped in one volatile write, so readers never see old and new
        // fields mixed.
        serverValues = values;
    }

    /** Client: drops the synced values, so the local config is used again. */
    public static void clearServerValues() {
        // From here until the next sync, the client* accessors read the local common config.
        serverValues = null;
    }

    /** Push the downed camera out of blocks so terrain does not show through the screen. */
    public static boolean cameraAvoidBlocks() {
        return !CLIENT_SPEC.isLoaded() || CAMERA_AVOID_BLOCKS.get();
    }

    /** "Hold to give up" text and the hold bars shown to yourself. */
    public static boolean showDownedPrompt() {
        return !CLIENT_SPEC.isLoaded() || SHOW_DOWNED_PROMPT.get();
    }

    /** The "Reviving: n%" readout shown to whoever is reviving somebody. */
    public static boolean showRevivePrompt() {
        return !CLIENT_SPEC.isLoaded() || SHOW_REVIVE_PROMPT.get();
    }

    /** The "Being revived" readout and bar shown to the person on the floor. */
    public static boolean showBeingRevivedPrompt() {
        return !CLIENT_SPEC.isLoaded() || SHOW_BEING_REVIVED_PROMPT.get();
    }

    /** How much damage your downed body can still take, shown to yourself while downed. */
    public static boolean showDownedHealth() {
        return !CLIENT_SPEC.isLoaded() || SHOW_DOWNED_HEALTH.get();
    }

    /** Whether to float a marker over other downed players' bodies. */
    public static boolean showDownedMarker() {
        return !CLIENT_SPEC.isLoaded() || SHOW_DOWNED_MARKER.get();
    }

    /** Blocks above the body's torso the marker floats. */
    public static double downedMarkerHeight() {
        // Falls back to 0.7 blocks, the same constant as the file default.
        return CLIENT_SPEC.isLoaded() ? DOWNED_MARKER_HEIGHT.get() : DEFAULT_MARKER_HEIGHT;
    }

    /**
     * Load the revive configs under RagdollifiedPR's {@code modId} as
     * {@code ragdollifiedpr-common.toml} and, on the client, {@code ragdollifiedpr-client.toml}.
     */
    public static void load(Path configDir, boolean client) {
        // The common file loads on both sides. The client file loads only when the client flag is
        // set.
        SPEC.load("ragdollifiedpr", configDir, "ragdollifiedpr-common.toml", false);
        if (client) {
            CLIENT_SPEC.load("ragdollifiedpr", configDir, "ragdollifiedpr-client.toml", true);
        }
    }
}
