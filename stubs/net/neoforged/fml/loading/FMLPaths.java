// Stand-in for FML's FMLPaths.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    /**
     * Assignable here, whereas FML resolves this itself.
     */
    public static Path gameDir = Path.of("");

    public Path get() {
        return gameDir.resolve("config");
    }
}
