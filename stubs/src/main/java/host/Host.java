// Part of the stand-in host (not shipped with the mod): runs a scenario file of host actions, one per line, on the named loader.
package host;

import java.nio.file.Files;
import java.nio.file.Path;

public final class Host {
    private Host() {
    }

    /** Arguments: neoforge|fabric SCENARIO [CONFIG_DIR]. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: run neoforge|fabric SCENARIO [CONFIG_DIR]");
            System.exit(2);
        }
        Path config = args.length > 2 ? Path.of(args[2]) : Files.createTempDirectory("ragdollifiedpr-config");
        Game game = Game.boot(args[0], config);
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            game.run(line);
        }
    }
}
