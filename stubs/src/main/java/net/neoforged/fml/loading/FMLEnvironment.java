// Stand-in for NeoForge's FMLEnvironment (not shipped with the mod): only the members the mod calls.
package net.neoforged.fml.loading;

import java.util.Objects;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static volatile Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return dist;
    }

    public static void setDist(Dist value) {
        dist = Objects.requireNonNull(value);
    }
}
