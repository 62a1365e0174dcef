// Part of the stand-in host used to run the mod in tests; not shipped with the mod.
package host;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Java agent running the real Mixin library without a mod loader: applies the mixin configs named in the
 * mod's metadata (agent argument {@code neoforge} or {@code fabric}) to classes loaded from the class path.
 * Any failure to set up or to apply a required mixin ends the JVM with exit code 1.
 */
public final class MixinAgent {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "host/",
            "org/spongepowered/", "org/objectweb/asm/", "com/google/"};
    private static boolean started;
    private static volatile Throwable firstFailure;

    public static synchronized void premain(String args, Instrumentation inst) {
        if (started) return;
        started = true;
        try {
            List<String> configs = mixinConfigs(args);
            // a @Mixin target class missing from the class path is only a warning by default; make it an error
            if (System.getProperty("mixin.debug.strict.targets") == null) System.setProperty("mixin.debug.strict.targets", "true");
            // Mixin logs through java.util.logging and log4j: keep their info lines off the host's output
            java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.WARNING);
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
            MixinBootstrap.init();
            for (String config : configs) Mixins.addConfiguration(config);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, Phase.INIT);
            gotoPhase.invoke(null, Phase.DEFAULT);
            IMixinTransformer transformer = MixinService.transformerFactory.createTransformer();
            inst.addTransformer(new ClassFileTransformer() {
                @Override
                public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                    if (loader == null || name == null || redefined != null || skipped(name)) return null;
                    try {
                        String dotted = name.replace('/', '.');
                        byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                        return out == bytes ? null : out;
                    } catch (Throwable t) {
                        t.printStackTrace();
                        if (firstFailure == null) firstFailure = t;
                        return null;
                    }
                }
            });
            MixinEnvironment env = MixinEnvironment.getCurrentEnvironment();
            transformer.couldTransformClass(env, MixinAgent.class.getName()); // selects and prepares the configs
            env.audit(); // loads every target class not loaded yet, which applies its mixins
        } catch (Throwable t) {
            t.printStackTrace();
            fail("mixin setup failed");
        }
        if (firstFailure != null) fail("a required mixin failed to apply: " + firstFailure);
    }

    private static void fail(String why) {
        System.err.println("[host] " + why + " (stack trace above); stopping the JVM");
        System.exit(1);
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIPPED) if (name.startsWith(prefix)) return true;
        return false;
    }

    /** Mixin config names from every neoforge.mods.toml / fabric.mod.json on the class path. */
    private static List<String> mixinConfigs(String loader) throws IOException {
        boolean neoforge = "neoforge".equals(loader);
        if (!neoforge && !"fabric".equals(loader)) {
            throw new IllegalArgumentException("agent argument must be neoforge or fabric, not " + loader);
        }
        String file = neoforge ? "META-INF/neoforge.mods.toml" : "fabric.mod.json";
        List<String> names = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources(file))) {
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                if (neoforge) {
                    List<?> mixins = new TomlParser().parse(in).get("mixins");
                    if (mixins != null) for (Object m : mixins) names.add(((UnmodifiableConfig) m).<String>get("config"));
                } else {
                    JsonElement mixins = new JsonParser().parse(in).getAsJsonObject().get("mixins");
                    if (mixins != null) for (JsonElement m : mixins.getAsJsonArray()) {
                        if (m.isJsonPrimitive()) { names.add(m.getAsString()); continue; }
                        JsonObject entry = m.getAsJsonObject(); // {"config": ..., "environment": "client"|"server"|"*"}
                        JsonElement environment = entry.get("environment");
                        if (environment == null || !"server".equals(environment.getAsString())) names.add(entry.get("config").getAsString());
                    }
                }
            }
        }
        if (names.isEmpty()) throw new IllegalStateException("no mixin configs listed in any " + file + " on the class path");
        return names;
    }
}
