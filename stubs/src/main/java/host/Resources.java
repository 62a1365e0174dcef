// Part of the stand-in host (not shipped with the mod): refuses a resource the class path does not hold.
package host;

public final class Resources {
    private Resources() {
    }

    public static void require(String path) {
        if (Resources.class.getClassLoader().getResource(path) == null) {
            throw new IllegalArgumentException("Missing resource " + path);
        }
    }
}
