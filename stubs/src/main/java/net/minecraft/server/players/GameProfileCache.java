// Stand-in for Minecraft's net.minecraft.server.players.GameProfileCache, written for this project:
// the profiles of the players who have joined, kept in usercache.json.
package net.minecraft.server.players;

import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class GameProfileCache {
    private static final Gson GSON = new Gson();

    private final Path file;
    private final Map<String, GameProfile> profiles = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;

        try {
            if (Files.exists(file)) {
                for (GameProfile profile : GSON.fromJson(Files.readString(file), GameProfile[].class)) {
                    profiles.put(profile.getName().toLowerCase(Locale.ROOT), profile);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public Optional<GameProfile> get(String name) {
        // A name not yet cached gives empty here; Minecraft looks it up through the profile
        // service.
        return Optional.ofNullable(profiles.get(name.toLowerCase(Locale.ROOT)));
    }

    public void add(GameProfile profile) {
        profiles.put(profile.getName().toLowerCase(Locale.ROOT), profile);

        try {
            Files.createDirectories(file.getParent());
            // No expiry dates are stored, unlike Minecraft's cache.
            Files.writeString(file, GSON.toJson(profiles.values()));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
