/*
 * Derives the mod's on-disk paths from the server directory and creates them at startup.
 * Configuration lives under config/outbackcore, with a mods subfolder, and data goes to
 * outbackcore/data in a separate tree. initialize makes all three directories and seeds four
 * placeholder TOML files holding only a header comment.
 */
package com.zaltafen.outbackcore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public final class OutbackCoreFolders {
    private OutbackCoreFolders() {
    }

    public static Path root(MinecraftServer server) {
        return server.getServerDirectory()
                .resolve("config")
                .resolve("outbackcore");
    }

    public static Path mods(MinecraftServer server) {
        return root(server).resolve("mods");
    }

    public static Path data(MinecraftServer server) {
        return server.getServerDirectory()
                .resolve("outbackcore")
                .resolve("data");
    }

    /**
     * Resolves a per-mod file name; for example, modId "foo" gives
     * config/outbackcore/mods/foo.toml.
     */
    public static Path modConfig(MinecraftServer server, String modId) {
        return mods(server).resolve(modId + ".toml");
    }

    /**
     * createDirectories does nothing for directories that already exist, so this is safe to repeat
     * on every server start; any IOException is rethrown unchecked, which aborts startup.
     */
    public static void initialize(MinecraftServer server) {
        try {
            Files.createDirectories(root(server));
            Files.createDirectories(mods(server));
            Files.createDirectories(data(server));

            createIfMissing(root(server).resolve("core.toml"), "# Outback Core configuration\n");
            createIfMissing(root(server).resolve("economy.toml"), "# Outback Core economy configuration\n");
            createIfMissing(root(server).resolve("permissions.toml"), "# Outback Core permissions configuration\n");
            createIfMissing(root(server).resolve("ranks.toml"), "# Outback Core ranks configuration\n");
        } catch (IOException exception) {
            throw new RuntimeException("Could not create Outback Core server directories", exception);
        }
    }

    private static void createIfMissing(Path file, String content) throws IOException {
        // Existing files are never overwritten, so user edits survive restarts; only absent files
        // get the one-line header.
        if (Files.notExists(file)) {
            Files.writeString(file, content);
        }
    }
}
