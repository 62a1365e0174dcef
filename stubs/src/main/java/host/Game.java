// Part of the stand-in host (not shipped with the mod): boots the mod as its loader does, runs an integrated server with one client, and plays scenario lines, printing what the mod did.
package host;

import com.brarira.packengine.api.PackEngineApi;
import com.brarira.ragdollified.api.PlayerControls;
import com.brarira.ragdollified.api.Ragdolls;
import com.brarira.ragdollified.client.ClientEvents;
import com.brarira.ragdollified.platform.Platform;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.event.common.GunShootEvent;
import io.netty.buffer.Unpooled;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.joml.Quaternionf;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Game {
    private static final String MOD_ID = "ragdollifiedpr";
    public final MinecraftServer server = new MinecraftServer(true);
    public final Minecraft mc = Minecraft.getInstance();
    public final Path configDir;
    private final boolean fabric;
    private final IEventBus modBus = BusBuilder.builder().build();
    private final Map<String, LivingEntity> named = new LinkedHashMap<>();
    private final List<Runnable> serverActions = new ArrayList<>();
    private final List<KeyMapping> modKeys = new ArrayList<>();
    private UUID local;
    private Identifier postEffect;
    private int soundsSeen;
    /** What the last frame drew. */
    public GuiGraphicsExtractor lastGui;

    private Game(String loader, Path configDir) {
        this.fabric = loader.equals("fabric");
        this.configDir = configDir;
    }

    /** Boots the mod from its own metadata, the way the named loader does. */
    public static Game boot(String loader, Path configDir) throws ReflectiveOperationException {
        if (!loader.equals("neoforge") && !loader.equals("fabric")) {
            throw new IllegalArgumentException("loader must be neoforge or fabric: " + loader);
        }
        Game game = new Game(loader, configDir);
        Hooks.fabric = game.fabric;
        Hooks.log("booting " + MOD_ID + " on " + loader);
        ModList.get().setLoaded(List.of(MOD_ID, "ragdollified", "packengine", "interactapi", "tacz"));
        FMLEnvironment.setDist(Dist.CLIENT);
        Platform.get().setUp(configDir, true);
        Platform.get().connect(game.server, null);
        BuiltInRegistries.ITEM.getKey(PackEngineApi.AED);
        if (game.fabric) {
            game.bootFabric();
        } else {
            game.bootNeoForge();
        }
        Identifier heartbeat = Identifier.fromNamespaceAndPath(MOD_ID, "heartbeat");
        Hooks.log("sound " + heartbeat + (BuiltInRegistries.SOUND_EVENT.containsKey(heartbeat) ? " registered" : " NOT registered"));
        for (KeyMapping key : game.modKeys) {
            Hooks.log("key " + Component.translatable(key.getName()).getString() + " [" + key.getTranslatedKeyMessage().getString()
                    + "] in category " + key.getCategory().label().getString());
        }
        try (Stream<Path> files = Files.list(configDir)) {
            files.sorted().forEach(f -> Hooks.log("config file " + f.getFileName()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return game;
    }

    private void bootNeoForge() throws ReflectiveOperationException {
        UnmodifiableConfig toml = TomlFormat.instance().createParser().parse(read("META-INF/neoforge.mods.toml"));
        List<UnmodifiableConfig> mods = toml.get("mods");
        // Only the first [[mods]] entry is loaded, while NeoForge loads every mod the file lists.
        String modId = mods.get(0).get("modId");
        Class<?> modClass = Class.forName(findModClass(modId));
        // Only the first public constructor is tried, and only IEventBus and Dist parameters get
        // values; any other parameter type, such as the ModContainer that NeoForge supplies, gets
        // null here.
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            args[i] = type == IEventBus.class ? modBus : type == Dist.class ? Dist.CLIENT : null;
        }
        constructor.newInstance(args);
        Hooks.log("constructed @Mod(\"" + modId + "\") " + modClass.getName());
        // A single RegisterEvent is posted, while NeoForge posts one for each registry.
        modBus.post(new RegisterEvent());
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        keys.getCategories().forEach(c -> Hooks.log("key category " + c.id() + " registered"));
        modKeys.addAll(keys.getKeyMappings());
    }

    private void bootFabric() throws ReflectiveOperationException {
        JsonObject meta = new JsonParser().parse(read("fabric.mod.json")).getAsJsonObject();
        JsonObject entrypoints = meta.getAsJsonObject("entrypoints");
        // Each entry must be a plain class name with a public no-argument constructor; Fabric's
        // object entries with an adapter and its Class::member references are not read here.
        for (JsonElement main : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(main.getAsString()).getConstructor().newInstance()).onInitialize();
            Hooks.log("entry point main " + main.getAsString());
        }
        for (JsonElement client : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(client.getAsString()).getConstructor().newInstance()).onInitializeClient();
            Hooks.log("entry point client " + client.getAsString());
        }
        modKeys.addAll(KeyMappingHelper.getKeyMappings());
    }

    private static String read(String resource) {
        try (InputStream in = Game.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("No " + resource + " on the class path");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Scans the classes beside the mod's metadata for the @Mod class of this mod id. */
    private static String findModClass(String modId) {
        URL meta = Game.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        try {
            URI uri = meta.toURI();
            FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
            Path root = (jar != null ? jar.getPath("/META-INF/neoforge.mods.toml") : Path.of(uri)).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String[] found = new String[1];
                    new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                        private String name;

                        @Override
                        public void visit(int version, int access, String name, String sig, String sup, String[] itf) {
                            this.name = name;
                        }

                        @Override
                        public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                            if (!desc.equals("Lnet/neoforged/fml/common/Mod;")) return null;
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String key, Object value) {
                                    if (value.equals(modId)) found[0] = name.replace('/', '.');
                                }
                            };
                        }
                    }, ClassReader.SKIP_CODE);
                    if (found[0] != null) return found[0];
                }
            } finally {
                if (jar != null) jar.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot scan for @Mod classes", e);
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class");
    }

    // ------------------------------------------------------------------ players and the client

    public ServerPlayer player(String name) {
        return (ServerPlayer) entity(name);
    }

    /** Everyone the scenario named who is still in the world, in the order they came. */
    public List<String> names() {
        return List.copyOf(named.keySet());
    }

    public LivingEntity entity(String name) {
        LivingEntity entity = named.get(name);
        if (entity == null) throw new IllegalArgumentException("No one called " + name);
        return entity;
    }

    private ServerPlayer localServerPlayer() {
        return local == null ? null : server.getPlayerList().getPlayer(local);
    }

    private boolean isLocal(Player player) {
        return player.getUUID().equals(local);
    }

    public ServerPlayer join(String name, double x, double y, double z) {
        // The UUID is hashed from the bare name, so it differs from the game's offline-mode UUID,
        // which hashes "OfflinePlayer:" in front of the name.
        ServerPlayer player = new ServerPlayer(server, UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        player.setPos(x, y, z);
        boolean first = local == null && mc.level == null;
        if (first) {
            local = player.getUUID();
            mc.level = new Level(null);
            Platform.get().connect(server, local);
        }
        place(player);
        Hooks.log(player + " joined" + (first ? " (this client)" : ""));
        if (fabric) {
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, new net.fabricmc.fabric.api.networking.v1.PacketSender() { }, server);
        } else {
            Hooks.post(new PlayerEvent.PlayerLoggedInEvent(player));
        }
        return player;
    }

    private void place(ServerPlayer player) {
        player.xOld = player.getX(); // placed as the game spawns a player: no motion since the last tick
        player.yOld = player.getY();
        player.zOld = player.getZ();
        server.overworld().addEntity(player);
        server.getPlayerList().getPlayers().add(player);
        named.put(player.getName().getString(), player);
        syncClient();
    }

    private void leave(ServerPlayer player) {
        server.getPlayerList().getPlayers().remove(player);
        server.overworld().removeEntity(player);
    }

    /** Entity tracking: the client's copies follow the server's players. */
    private void syncClient() {
        if (mc.level == null) return;
        mc.level.setGameTime(server.overworld().getGameTime());
        for (Entity known : mc.level.entities()) {
            // Only players are mirrored: any client entity whose id is not a server player is
            // removed, so mobs never reach this client, and distance plays no part, unlike the
            // game's view-range tracking.
            if (!(server.overworld().getEntity(known.getId()) instanceof Player)) mc.level.removeEntity(known);
        }
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            Entity copy = mc.level.getEntity(sp.getId());
            if (copy == null) {
                String name = sp.getName().getString();
                copy = isLocal(sp) ? new LocalPlayer(mc.level, sp.getUUID(), name, sp.getId())
                        : new AbstractClientPlayer(mc.level, sp.getUUID(), name, sp.getId());
                mc.level.addEntity(copy);
                if (isLocal(sp)) mc.player = (LocalPlayer) copy;
            }
            AbstractClientPlayer p = (AbstractClientPlayer) copy;
            p.xOld = sp.xOld;
            p.yOld = sp.yOld;
            p.zOld = sp.zOld;
            p.setPos(sp.getX(), sp.getY(), sp.getZ());
            p.setRot(sp.getYRot(), sp.getXRot());
            p.yBodyRot = sp.yBodyRot;
            p.setDeltaMovement(sp.getDeltaMovement());
            p.setShiftKeyDown(sp.isShiftKeyDown());
            p.setSpectator(sp.isSpectator());
            p.setHealth(sp.getHealth());
            for (InteractionHand hand : InteractionHand.values()) p.setItemInHand(hand, sp.getItemInHand(hand));
        }
    }

    // ------------------------------------------------------------------ ticking

    public void tick() {
        // Server and client work run on one thread in a fixed order each tick: packets queued for
        // the server, deferred server actions, the server tick, the client copy, packets for the
        // client, then the client tick, whereas the game runs the integrated server on its own
        // thread.
        Platform.get().deliver(true);
        List<Runnable> actions = List.copyOf(serverActions);
        serverActions.clear();
        actions.forEach(Runnable::run);
        server.tick();
        syncClient();
        if (mc.level != null) {
            Platform.get().deliver(false);
            Ragdolls.tick();
            if (fabric) {
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
            } else {
                Hooks.post(new ClientTickEvent.Post());
            }
        }
        List<SoundInstance> played = mc.getSoundManager().played;
        for (; soundsSeen < played.size(); soundsSeen++) {
            SoundInstance s = played.get(soundsSeen);
            Hooks.log(String.format(Locale.ROOT, "sound %s volume %.2f pitch %.2f", s.getLocation(), s.getVolume(), s.getPitch()));
        }
    }

    // ------------------------------------------------------------------ input of this client

    private KeyMapping key(String name) {
        return switch (name) {
            case "use" -> mc.options.keyUse;
            case "jump" -> mc.options.keyJump;
            default -> modKeys.stream().filter(k -> k.getTranslatedKeyMessage().getString().equalsIgnoreCase(name)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("No key " + name));
        };
    }

    public void press(String name) {
        if (name.equals("use")) {
            if (!fabric && !Hooks.post(new InputEvent.MouseButton.Pre(1, 1))) {
                Hooks.log("right click taken by the mod");
                return;
            }
            mc.options.keyUse.setDown(true);
            useItem();
            return;
        }
        key(name).setDown(true);
    }

    public void release(String name) {
        if (name.equals("use") && !fabric) Hooks.post(new InputEvent.MouseButton.Pre(1, 0));
        key(name).setDown(false);
    }

    private void useItem() {
        LocalPlayer player = mc.player;
        if (PlayerControls.blocksUse(player)) {
            Hooks.log("use blocked on the client");
            return;
        }
        // Fabric sends no use packet after a client-side FAIL; NeoForge sends it even when the
        // client cancelled the event, and the server decides again.
        if (fabric && UseItemCallback.EVENT.invoker().interact(player, mc.level, InteractionHand.MAIN_HAND) == InteractionResult.FAIL) {
            Hooks.log("use refused on the client");
            return;
        }
        if (!fabric && !Hooks.post(new PlayerInteractEvent.RightClickItem(player, mc.level, player.getMainHandItem()))) {
            Hooks.log("use cancelled on the client");
        }
        ServerPlayer sp = localServerPlayer();
        serverActions.add(() -> useOnServer(sp));
    }

    /** The server's handling of a player's item use. */
    public void useOnServer(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        if (PlayerControls.blocksUse(player)) {
            Hooks.log("use blocked on the server for " + player);
            return;
        }
        if (fabric) {
            if (UseItemCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND) == InteractionResult.FAIL) {
                Hooks.log("use refused on the server for " + player);
                return;
            }
        } else {
            PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, player.level(), stack);
            if (!Hooks.post(event)) {
                Hooks.log("use refused on the server for " + player + ": " + event.getCancellationResult());
                return;
            }
        }
        PackEngineApi.use(stack);
        Hooks.log(player + " used " + stack);
    }

    public void attack() {
        boolean blocked = PlayerControls.blocksAttack(mc.player) || PlayerControls.blocksAttack(localServerPlayer());
        Hooks.log(blocked ? "attack blocked" : "attack swung");
    }

    public void shoot(String name) {
        ServerPlayer shooter = player(name);
        if (isLocal(shooter) && !Hooks.post(new GunShootEvent(mc.player))) {
            Hooks.log("shot cancelled on the client");
        } else if (!Hooks.post(new GunShootEvent(shooter))) {
            Hooks.log("shot cancelled on the server");
        } else {
            Hooks.log(name + " fired");
        }
    }

    public void move(String name, double dx, double dz) {
        ServerPlayer player = player(name);
        if (isLocal(player) && PlayerControls.freezesMovement(mc.player)) {
            Hooks.log("movement frozen");
            return;
        }
        double scale = player.getAttribute(Attributes.MOVEMENT_SPEED).getValue() / Attributes.MOVEMENT_SPEED.defaultValue();
        // The step is applied straight to the position with no collision, gravity or friction,
        // unlike the game's movement.
        player.setPos(player.getX() + dx * scale, player.getY(), player.getZ() + dz * scale);
        syncClient();
        Hooks.log(String.format(Locale.ROOT, "%s walked to %s (speed x%.2f)", player, player.position(), scale));
    }

    public void jump(String name) {
        ServerPlayer player = player(name);
        if (isLocal(player) && PlayerControls.freezesMovement(mc.player)) {
            Hooks.log("movement frozen");
            return;
        }
        // This client's player jumps on the client (its copy's controls); the others stand in for their own client with the server's.
        double power = 0.42 * PlayerControls.jumpScale(isLocal(player) ? mc.player : player);
        Hooks.log(String.format(Locale.ROOT, "%s jumps with power %.3f", player, power));
    }

    public void turn(double dyaw, double dpitch) {
        double scale = PlayerControls.lookScale(mc.player);
        ServerPlayer player = localServerPlayer();
        player.setRot((float) (player.getYRot() + dyaw * scale), (float) (player.getXRot() + dpitch * scale));
        syncClient();
        Hooks.log(String.format(Locale.ROOT, "look turned x%.2f to yaw %.1f pitch %.1f", scale, player.getYRot(), player.getXRot()));
    }

    // ------------------------------------------------------------------ the frame

    public void frame(float partialTick) {
        if (mc.player == null) return;
        mc.getDeltaTracker().partialTick = partialTick;
        Camera camera = mc.gameRenderer.mainCamera();
        Vec3 riding = Ragdolls.cameraPosition();
        camera.setup(riding != null ? riding : mc.player.getEyePosition(), mc.player.getYRot(), mc.player.getXRot(), 0.0F);
        ClientEvents.CameraAngles angles = new ClientEvents.CameraAngles(camera, camera.yRot(), camera.xRot(), camera.roll());
        ClientEvents.fireCameraAngles(angles);
        camera.setAngles(angles.getYaw(), angles.getPitch(), angles.getRoll());
        Hooks.log(String.format(Locale.ROOT, "camera %s yaw %.1f pitch %.1f%s", camera.position(), camera.yRot(), camera.xRot(),
                riding != null ? " (on the ragdoll)" : ""));

        LevelRenderState level = new LevelRenderState();
        level.cameraRenderState.pos = camera.position();
        level.cameraRenderState.orientation = new Quaternionf().rotationYXZ((float) Math.toRadians(-camera.yRot()), (float) Math.toRadians(camera.xRot()), 0);
        mc.gameRenderer.bobFrame(level.cameraRenderState, new PoseStack());
        Hooks.log("view bob " + (mc.gameRenderer.viewBobbed ? "on" : "off") + ", hurt tilt " + (mc.gameRenderer.hurtTilted ? "on" : "off"));
        SubmitNodeCollector collector = new SubmitNodeCollector();
        ClientEvents.fireLevelGeometry(new ClientEvents.LevelGeometry(level, new PoseStack(), collector));
        for (SubmitNodeCollector.Geometry g : collector.geometry) {
            Vec3 at = camera.position(); // the centre of the vertices, which are camera-relative
            int n = g.vertices().positions.size();
            for (float[] p : g.vertices().positions) at = at.add(p[0] / n, p[1] / n, p[2] / n);
            Hooks.log("marker " + g.type().texture() + " alpha " + (g.vertices().colours.get(0) >>> 24) + " vertices " + g.vertices().positions.size() + " at " + at);
        }

        AvatarRenderer<AbstractClientPlayer> renderer = mc.getEntityRenderDispatcher().getPlayerRenderer(mc.player);
        for (Player other : mc.level.players()) {
            if (other == mc.player || Ragdolls.isHidden(other.getId())) continue;
            HumanoidModel<?> model = renderer.pose((AbstractClientPlayer) other);
            if (model.rightArm.xRot != 0 || model.leftArm.xRot != 0) {
                Hooks.log(String.format(Locale.ROOT, "%s arms reach: right pitch %.2f yaw %.2f, left pitch %.2f yaw %.2f", other,
                        model.rightArm.xRot, model.rightArm.yRot, model.leftArm.xRot, model.leftArm.yRot));
            }
        }
        renderer.handsDrawn.clear();
        if (PlayerControls.hidesHands(mc.player)) {
            Hooks.log("hands hidden");
        } else {
            mc.itemInHandRenderer.submitHandsWithItems(partialTick, new PoseStack(), collector, mc.player, 0xF000F0);
            Hooks.log("hands: " + renderer.handsDrawn);
        }

        GuiGraphicsExtractor gui = new GuiGraphicsExtractor(320, 240);
        lastGui = gui;
        List<String> hiddenLayers = new ArrayList<>();
        if (!fabric) {
            for (Identifier layer : VanillaGuiLayers.ALL) {
                if (!Hooks.post(new RenderGuiLayerEvent.Pre(layer, gui))) hiddenLayers.add(layer.getPath());
            }
            Hooks.post(new RenderGuiEvent.Post(gui, mc.getDeltaTracker()));
        }
        int vertices = 0;
        for (GuiElementRenderState element : gui.renderState().elements) {
            VertexConsumer consumer = new VertexConsumer();
            element.buildVertices(consumer);
            vertices += consumer.positions.size();
        }
        Hooks.log("hud hidden " + hiddenLayers + "; text " + gui.texts + "; sprites " + gui.sprites.size()
                + "; fills " + gui.fills + "; overlay vertices " + vertices);
        Identifier effect = mc.gameRenderer.currentPostEffect();
        if (effect == null ? postEffect != null : !effect.equals(postEffect)) {
            Hooks.log("post effect " + (effect == null ? "released" : effect));
            postEffect = effect;
        }
    }

    // ------------------------------------------------------------------ sessions

    public void logout(String name) {
        ServerPlayer player = player(name);
        if (fabric) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        } else {
            Hooks.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        }
        leave(player);
        named.remove(name);
        Hooks.log(player + " left");
        if (isLocal(player)) {
            if (fabric) {
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), mc);
            } else {
                Hooks.post(new ClientPlayerNetworkEvent.LoggingOut());
            }
            mc.level = null;
            mc.player = null;
            local = null;
            Platform.get().connect(server, null);
        } else {
            syncClient();
        }
    }

    public void respawn(String name) {
        ServerPlayer old = player(name);
        ServerPlayer fresh = new ServerPlayer(server, old.getUUID(), name);
        // The new player always appears at 0, 64, 0 rather than at a spawn point as in the game.
        fresh.setPos(0, 64, 0);
        leave(old);
        place(fresh);
        Hooks.log(old + " respawned as " + fresh);
        if (fabric) {
            ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, fresh, false);
        } else {
            Hooks.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        }
    }

    public void status(String name) {
        LivingEntity e = entity(name);
        if (e instanceof Mob mob) {
            Hooks.log(mob + " target " + mob.getTarget() + ", brain target " + mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null));
            return;
        }
        Hooks.log(String.format(Locale.ROOT, "%s health %.1f/%.1f absorption %.1f %s at %s%s speed %.3f ragdoll %s hand %s", e,
                e.getHealth(), e.getMaxHealth(), e.getAbsorptionAmount(), e.isAlive() ? "alive" : "dead", e.position(),
                e.isNoGravity() ? " floating" : "", e.getAttribute(Attributes.MOVEMENT_SPEED).getValue(),
                Ragdolls.get(e.getId()) == null ? "none" : Ragdolls.get(e.getId()).part(com.brarira.ragdollified.RagdollPart.TORSO),
                e.getMainHandItem()));
    }

    // ------------------------------------------------------------------ scenario lines

    /** Runs one scenario line. */
    public void run(String line) throws IOException {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) return;
        Hooks.log("> " + line.trim());
        switch (w[0]) {
            case "join" -> join(w[1], w.length > 4 ? d(w[2]) : 0, w.length > 4 ? d(w[3]) : 64, w.length > 4 ? d(w[4]) : 0);
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick();
            }
            case "frame" -> frame(w.length > 1 ? Float.parseFloat(w[1]) : 0.0F);
            case "press" -> press(w[1]);
            case "release" -> release(w[1]);
            case "attack" -> attack();
            case "shoot" -> shoot(w[1]);
            case "use" -> useOnServer(player(w[1]));
            case "move" -> move(w[1], d(w[2]), d(w[3]));
            case "jump" -> jump(w[1]);
            case "turn" -> turn(d(w[1]), d(w[2]));
            case "tp" -> {
                entity(w[1]).teleportTo(d(w[2]), d(w[3]), d(w[4]));
                syncClient();
            }
            case "look" -> {
                entity(w[1]).setRot(Float.parseFloat(w[2]), Float.parseFloat(w[3]));
                syncClient();
            }
            case "sneak" -> {
                entity(w[1]).setShiftKeyDown(w[2].equals("on"));
                syncClient();
            }
            case "spectator" -> ((Player) entity(w[1])).setSpectator(w[2].equals("on"));
            case "hurt" -> {
                LivingEntity e = entity(w[1]);
                Vec3 from = w.length > 6 ? new Vec3(d(w[4]), d(w[5]), d(w[6])) : e.position();
                boolean hit = e.hurtServer(e.level(), DamageSources.of(w.length > 3 ? w[3] : "generic", from), Float.parseFloat(w[2]));
                Hooks.log(String.format(Locale.ROOT, "hurt %s by %s: %s, health %.1f", e, w[2], hit ? "hit" : "no effect", e.getHealth()));
            }
            case "heal" -> {
                LivingEntity e = entity(w[1]);
                e.heal(Float.parseFloat(w[2]));
                Hooks.log(String.format(Locale.ROOT, "heal %s: health %.1f", e, e.getHealth()));
            }
            case "knockback" -> {
                LivingEntity e = entity(w[1]);
                e.knockback(d(w[2]), 1.0, 0.0);
                Hooks.log(e + " motion after knockback " + e.getDeltaMovement());
            }
            case "absorb" -> entity(w[1]).setAbsorptionAmount(Float.parseFloat(w[2]));
            case "give" -> {
                Item item = switch (w[2]) {
                    case "aed" -> PackEngineApi.AED;
                    case "totem" -> Items.TOTEM_OF_UNDYING;
                    case "stick" -> Items.STICK;
                    default -> Items.AIR;
                };
                entity(w[1]).setItemInHand(w.length > 3 && w[3].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND,
                        item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item));
                syncClient();
            }
            case "mob" -> {
                Mob mob = new Mob(server.overworld(), w[1]);
                mob.setPos(d(w[2]), d(w[3]), d(w[4]));
                server.overworld().addEntity(mob);
                named.put(w[1], mob);
            }
            case "target" -> {
                Mob mob = (Mob) entity(w[1]);
                LivingEntity target = entity(w[2]);
                mob.setTarget(target);
                mob.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target);
                status(w[1]);
            }
            case "status" -> status(w[1]);
            case "screen" -> mc.gui.setScreen(w[1].equals("open") ? new Screen() : null);
            case "tooltip" -> tooltip();
            case "config" -> editConfig(w[1], w[2], w[3]);
            case "send" -> send(w);
            case "logout" -> logout(w[1]);
            case "respawn" -> respawn(w[1]);
            default -> throw new IllegalArgumentException("Unknown action: " + line);
        }
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private void tooltip() {
        ItemStack stack = mc.player.getMainHandItem();
        List<Component> lines = new ArrayList<>(List.of(Component.literal(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())))));
        if (fabric) {
            ItemTooltipCallback.EVENT.invoker().getTooltip(stack, Item.TooltipContext.EMPTY, TooltipFlag.NORMAL, lines);
        } else {
            Hooks.post(new ItemTooltipEvent(stack, lines));
        }
        Hooks.log("tooltip " + lines.stream().map(Component::getString).toList());
    }

    /** Edits one value in a config file on disk, as a person would. */
    public void editConfig(String which, String key, String value) throws IOException {
        Path file = configDir.resolve(MOD_ID + "-" + which + ".toml");
        String text = Files.readString(file);
        java.util.regex.Matcher line = java.util.regex.Pattern.compile("(?m)^(\\s*)" + key + "\\s*=.*$").matcher(text);
        if (!line.find()) throw new IllegalArgumentException("No " + key + " in " + file);
        Files.writeString(file, line.replaceAll("$1" + key + " = " + value));
        Hooks.log("edited " + file.getFileName() + ": " + key + " = " + value);
    }

    /** Sends, as the named player's own client would, a packet given as typed fields (varint:, byte:, bool:, double:, float:, long:, uuid:; @name for a player's id). */
    private void send(String[] w) {
        ServerPlayer sender = player(w[1]);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        for (int i = 3; i < w.length; i++) {
            String type = w[i].substring(0, w[i].indexOf(':'));
            String value = w[i].substring(w[i].indexOf(':') + 1);
            if (value.startsWith("@")) {
                LivingEntity target = entity(value.substring(1));
                value = type.equals("uuid") ? target.getUUID().toString() : String.valueOf(target.getId());
            }
            switch (type) {
                case "varint" -> buf.writeVarInt(Integer.parseInt(value));
                case "byte" -> buf.writeByte(Integer.parseInt(value));
                case "bool" -> buf.writeBoolean(Boolean.parseBoolean(value));
                case "double" -> buf.writeDouble(Double.parseDouble(value));
                case "float" -> buf.writeFloat(Float.parseFloat(value));
                case "long" -> buf.writeLong(Long.parseLong(value));
                case "uuid" -> buf.writeUUID(UUID.fromString(value));
                default -> throw new IllegalArgumentException("Unknown field type " + type);
            }
        }
        Platform.get().sendFromClient(sender, Platform.get().decode(Identifier.fromNamespaceAndPath(MOD_ID, w[2]), buf));
    }
}
