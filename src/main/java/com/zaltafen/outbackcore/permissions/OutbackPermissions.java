/*
 * Keeps a list of permissions for each player of one server in outbackcore/data/permissions.json
 * and answers permission checks. A check falls back to the player's rank in OutbackRanks when the
 * player's own list does not grant the permission. Instances are held per server in a static
 * WeakHashMap. start builds an instance and loads the file, get builds one on demand, and stop
 * removes the instance and saves it. Every add or remove that changes a list rewrites the whole
 * file at once, through a temporary file that is moved over the data file.
 */
package com.zaltafen.outbackcore.permissions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;
import com.zaltafen.outbackcore.ranks.OutbackRanks;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public final class OutbackPermissions {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Type PLAYER_PERMISSIONS_TYPE =
            new TypeToken<Map<String, PlayerPermissions>>() {}.getType();

    /**
     * Entries are held weakly, so an entry can disappear once nothing else references its server
     * object.
     */
    private static final Map<MinecraftServer, OutbackPermissions> INSTANCES =
            new WeakHashMap<>();

    private final MinecraftServer server;
    private final Path dataFile;

    /**
     * Insertion order is kept, so save writes players in the order they were loaded or first
     * touched.
     */
    private final Map<UUID, PlayerPermissions> players =
            new LinkedHashMap<>();

    /**
     * A directory that cannot be created aborts construction with a RuntimeException, which start
     * and get pass on to their callers.
     */
    private OutbackPermissions(MinecraftServer server) {
        this.server = server;

        Path dataDirectory = server.getServerDirectory()
                .resolve("outbackcore")
                .resolve("data");

        try {
            Files.createDirectories(dataDirectory);
        } catch (Exception e) {
            throw new RuntimeException(
                    "Could not create Outback Core permissions data directory",
                    e
            );
        }

        this.dataFile = dataDirectory.resolve("permissions.json");

        // A missing file leaves the map empty, which is not treated as an error.
        load();
    }

    public static void start(MinecraftServer server) {
        // Any earlier instance for the same server is replaced without being saved.
        INSTANCES.put(server, new OutbackPermissions(server));
    }

    public static void stop(MinecraftServer server) {
        OutbackPermissions permissions = INSTANCES.remove(server);

        if (permissions != null) {
            permissions.save();
        }
    }

    public static OutbackPermissions get(MinecraftServer server) {
        // When start was never called, this builds the instance on the first call, which includes
        // reading the file.
        return INSTANCES.computeIfAbsent(server, OutbackPermissions::new);
    }

    public boolean hasPermission(ServerPlayer player, String permission) {
        return hasPermission(player.getUUID(), permission);
    }

    /**
     * The player's own list is checked in this order: "*", then the exact name, then parent
     * wildcards. An unknown player, or a list that matches nothing, falls through to the rank
     * check.
     */
    public boolean hasPermission(UUID player, String permission) {
        PlayerPermissions data = players.get(player);

        if (data != null) {
            if (data.permissions().contains("*")) {
                return true;
            }

            if (data.permissions().contains(permission)) {
                return true;
            }

            if (checkWildcardPermission(data.permissions(), permission)) {
                return true;
            }
        }

        return OutbackRanks.get(server).hasPermission(player, permission);
    }

    // Checks the parent wildcards of a permission, e.g. "a.b.*", "a.*" and "*" for "a.b.c".
    private boolean checkWildcardPermission(List<String> permissions, String permission) {
        // For "a.b.c" the split gives three parts, and i counts down from 2 to 0. The exact name
        // is never built here, because the caller has already tested it. A name with no dots, such
        // as "fly", only tries "*".
        String[] parts = permission.split("\\.");

        for (int i = parts.length - 1; i >= 0; i--) {
            StringBuilder wildcard = new StringBuilder();

            for (int j = 0; j < i; j++) {
                if (j > 0) {
                    wildcard.append(".");
                }

                wildcard.append(parts[j]);
            }

            if (wildcard.length() > 0) {
                wildcard.append(".*");
            } else {
                wildcard.append("*");
            }

            if (permissions.contains(wildcard.toString())) {
                return true;
            }
        }

        return false;
    }

    public void addPermission(UUID player, String permission) {
        // getOrCreate adds an empty entry for an unknown player. A permission that is already
        // present causes no save.
        PlayerPermissions data = getOrCreate(player);

        if (!data.permissions().contains(permission)) {
            data.permissions().add(permission);
            save();
        }
    }

    public void removePermission(UUID player, String permission) {
        // For an unknown player this still leaves an empty entry in the map. That entry is only
        // written to disk by a later save.
        PlayerPermissions data = getOrCreate(player);

        if (data.permissions().remove(permission)) {
            save();
        }
    }

    public List<String> getPermissions(UUID player) {
        // The caller gets an unmodifiable copy, so changes must go through addPermission and
        // removePermission. Asking about an unknown player also creates an empty entry.
        return List.copyOf(getOrCreate(player).permissions());
    }

    private PlayerPermissions getOrCreate(UUID player) {
        return players.computeIfAbsent(
                player,
                uuid -> new PlayerPermissions(new ArrayList<>())
        );
    }

    /**
     * Errors are only logged. Callers get no signal that the in-memory state and the file now
     * differ.
     */
    private void save() {
        try {
            Map<String, PlayerPermissions> raw = new LinkedHashMap<>();

            players.forEach((uuid, data) -> raw.put(uuid.toString(), data));

            // The file is written to the temporary file first, so a failed or interrupted write
            // leaves the previous permissions.json in place.
            Path temp = dataFile.resolveSibling("permissions.json.tmp");

            try (Writer writer = Files.newBufferedWriter(temp)) {
                GSON.toJson(raw, PLAYER_PERMISSIONS_TYPE, writer);
            }

            Files.move(
                    temp,
                    dataFile,
                    StandardCopyOption.REPLACE_EXISTING
            );
        } catch (Exception e) {
            LOGGER.error("Failed to save Outback Core permissions", e);
        }
    }

    /**
     * This runs only from the constructor, into an empty map.
     */
    private void load() {
        if (!Files.exists(dataFile)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(dataFile)) {
            Map<String, PlayerPermissions> raw = GSON.fromJson(
                    reader,
                    PLAYER_PERMISSIONS_TYPE
            );

            // Gson returns null for an empty file, which then leaves the map empty.
            if (raw == null) {
                return;
            }

            raw.forEach((uuid, data) -> {
                try {
                    // A key that is not a valid UUID is skipped with a warning, and the other
                    // entries still load.
                    players.put(UUID.fromString(uuid), data);
                } catch (IllegalArgumentException e) {
                    LOGGER.warn("Invalid UUID in Outback Core permissions: {}", uuid);
                }
            });
        } catch (Exception e) {
            LOGGER.error("Failed to load Outback Core permissions", e);

            // Keep the unreadable file, so that the next save does not erase the permissions it holds
            try {
                Files.copy(dataFile, dataFile.resolveSibling("permissions.json.broken"), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception copyException) {
                LOGGER.error("Failed to keep the unreadable Outback Core permissions", copyException);
            }
        }
    }

    /**
     * addPermission and removePermission modify the list in place, so it must be mutable. New
     * entries use ArrayList, and Gson builds an ArrayList for a List field.
     */
    private record PlayerPermissions(List<String> permissions) {}
}
