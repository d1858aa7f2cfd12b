/*
 * Keeps one kit manager per running server, which reads kit definitions from a line-based
 * TOML-like file, hands kit items to players and enforces per-player cooldowns saved as JSON. The
 * constructor creates the folders, writes a default kit file if none exists, then parses kits and
 * loads saved cooldowns, in that order. Kit names are lowercased on every store and lookup, so
 * they match without regard to case. Each successful giveKit records the time and rewrites the
 * cooldown file.
 */
package com.zaltafen.outbackcore.kits;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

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
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

public final class OutbackKits {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    private static final Type COOLDOWN_TYPE =
            new TypeToken<Map<String, Map<String, Long>>>() {}.getType();

    /**
     * Weak keys mean an entry does not by itself keep a server object reachable.
     */
    private static final Map<MinecraftServer, OutbackKits> INSTANCES = new WeakHashMap<>();

    private final MinecraftServer server;
    private final Path configFile;
    private final Path cooldownFile;

    private final Map<String, Kit> kits = new LinkedHashMap<>();
    /**
     * Maps a player UUID to the lowercased kit name and then to the wall-clock millisecond of the
     * last successful claim. An absent entry reads as 0, meaning never claimed.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new LinkedHashMap<>();

    /**
     * cooldownSeconds is in seconds while claim times are in milliseconds. items maps an item id,
     * with or without a namespace, to a count.
     */
    public record Kit(
            String displayName,
            String permission,
            long cooldownSeconds,
            Map<String, Integer> items
    ) {}

    private OutbackKits(MinecraftServer server) {
        this.server = server;

        Path configDirectory = server.getServerDirectory()
                .resolve("config")
                .resolve("outbackcore");

        Path dataDirectory = server.getServerDirectory()
                .resolve("outbackcore")
                .resolve("data");

        try {
            Files.createDirectories(configDirectory);
            Files.createDirectories(dataDirectory);
        } catch (Exception exception) {
            throw new RuntimeException("Could not create Outback Core kits directories", exception);
        }

        this.configFile = configDirectory.resolve("kits.toml");
        this.cooldownFile = dataDirectory.resolve("kit_cooldowns.json");

        createDefaultConfig();
        loadConfig();
        loadCooldowns();
    }

    /**
     * Always builds a fresh instance that rereads both files, replacing any instance already held
     * for this server, including one that get created lazily.
     */
    public static void start(MinecraftServer server) {
        INSTANCES.put(server, new OutbackKits(server));
    }

    public static void stop(MinecraftServer server) {
        OutbackKits instance = INSTANCES.remove(server);

        if (instance != null) {
            instance.saveCooldowns();
        }
    }

    /**
     * Creates an instance on first use if start has not run, so a call made after stop quietly
     * builds a new one from the files.
     */
    public static OutbackKits get(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, OutbackKits::new);
    }

    private void createDefaultConfig() {
        if (Files.exists(configFile)) {
            return;
        }

        String config = """
                # =========================================================
                # Outback Core Kits
                # =========================================================

                [kits.starter]
                display_name = "Starter Kit"
                permission = "outbackcore.kit.starter"
                cooldown = 86400

                [kits.starter.items]
                bread = 16
                stone_sword = 1
                stone_pickaxe = 1
                stone_axe = 1
                torch = 16


                [kits.member]
                display_name = "Member Kit"
                permission = "outbackcore.kit.member"
                cooldown = 86400

                [kits.member.items]
                bread = 32
                iron_sword = 1
                iron_pickaxe = 1
                iron_axe = 1
                torch = 32


                [kits.vip]
                display_name = "VIP Kit"
                permission = "outbackcore.kit.vip"
                cooldown = 43200

                [kits.vip.items]
                bread = 64
                diamond_sword = 1
                diamond_pickaxe = 1
                diamond_axe = 1
                torch = 64
                golden_apple = 2
                """;

        try {
            Files.writeString(configFile, config);
        } catch (Exception exception) {
            LOGGER.error("Failed to create Outback Core kits config", exception);
        }
    }

    /**
     * Reads a small subset of TOML. A [kits.NAME] header starts a kit, a [kits.NAME.items] header
     * switches to item lines, and display_name, permission and cooldown lines fill in the current
     * kit. Each kit is stored when the next kit header or the end of the file is reached. Lines
     * before the first header are ignored, and a read error is logged, keeping the kits stored up
     * to that point.
     */
    private void loadConfig() {
        kits.clear();

        if (!Files.exists(configFile)) {
            return;
        }

        try {
            List<String> lines = Files.readAllLines(configFile);

            String currentKit = null;
            boolean readingItems = false;

            String displayName = null;
            String permission = null;
            // The cooldown defaults to 86,400 seconds, which is one day, when a kit omits it or
            // gives a value that is not a whole number.
            long cooldown = 86400L;
            Map<String, Integer> items = new LinkedHashMap<>();

            for (String rawLine : lines) {
                String line = rawLine.trim();

                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }

                // Excluding ".items]" stops an items header from being read as a new kit named
                // "starter.items".
                if (line.startsWith("[kits.") && line.endsWith("]") && !line.contains(".items]")) {
                    if (currentKit != null) {
                        // The shared items map is copied because it is cleared and reused for the
                        // next kit.
                        kits.put(currentKit.toLowerCase(), new Kit(
                                displayName,
                                permission,
                                cooldown,
                                new LinkedHashMap<>(items)
                        ));
                    }

                    // Strips the six characters of "[kits." and the closing bracket, so
                    // "[kits.Starter]" gives "Starter". The stored key is lowercased, but the
                    // items header must repeat the name in the same case.
                    currentKit = line.substring(6, line.length() - 1);
                    readingItems = false;

                    displayName = null;
                    permission = null;
                    cooldown = 86400L;
                    items.clear();

                    continue;
                }

                if (currentKit == null) {
                    continue;
                }

                // This is an exact, case-sensitive comparison against the current kit's name, so
                // any other items header is not recognised as one.
                if (line.equals("[kits." + currentKit + ".items]")) {
                    readingItems = true;
                    continue;
                }

                if (readingItems) {
                    int equals = line.indexOf('=');

                    // Lines with no '=' or nothing before it are skipped, and a count that is not
                    // an integer drops only that item.
                    if (equals <= 0) {
                        continue;
                    }

                    String itemName = line.substring(0, equals).trim();
                    String countText = line.substring(equals + 1).trim();

                    try {
                        int count = Integer.parseInt(countText);
                        items.put(itemName, count);
                    } catch (NumberFormatException ignored) {
                        // Invalid item count. Skip it.
                    }

                    continue;
                }

                if (line.startsWith("display_name")) {
                    displayName = readStringValue(line);
                } else if (line.startsWith("permission")) {
                    permission = readStringValue(line);
                } else if (line.startsWith("cooldown")) {
                    try {
                        cooldown = Long.parseLong(readRawValue(line));
                    } catch (NumberFormatException ignored) {
                        // Invalid cooldown. Keep default.
                    }
                }
            }

            if (currentKit != null) {
                kits.put(currentKit.toLowerCase(), new Kit(
                        displayName,
                        permission,
                        cooldown,
                        new LinkedHashMap<>(items)
                ));
            }

        } catch (Exception exception) {
            LOGGER.error("Failed to load Outback Core kits config", exception);
        }
    }

    /**
     * Only a value wrapped in double quotes at both ends loses them. Escapes inside are kept as
     * written, and an unquoted value is returned as is.
     */
    private String readStringValue(String line) {
        String value = readRawValue(line);

        if (value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }

        return value;
    }

    private String readRawValue(String line) {
        int equals = line.indexOf('=');

        if (equals < 0) {
            return "";
        }

        return line.substring(equals + 1).trim();
    }

    /**
     * Returns false and gives nothing for an unknown kit or one still on cooldown. Otherwise it
     * gives each item that resolves and records the claim, even if no item could be made.
     */
    public boolean giveKit(ServerPlayer player, String kitName) {
        Kit kit = kits.get(kitName.toLowerCase());

        if (kit == null) {
            return false;
        }

        long now = System.currentTimeMillis();
        long lastUsed = getLastUsed(player.getUUID(), kitName);

        // For example the default of 86,400 seconds becomes 86,400,000 ms, so a claim at time T
        // blocks further claims until T + 86,400,000.
        long cooldownMillis = kit.cooldownSeconds() * 1000L;

        // A lastUsed of 0 means never claimed, so a first claim passes this test. A cooldown of 0
        // or less blocks nothing.
        if (lastUsed > 0 && now - lastUsed < cooldownMillis) {
            return false;
        }

        for (Map.Entry<String, Integer> entry : kit.items().entrySet()) {
            ItemStack stack = createItem(entry.getKey(), entry.getValue());

            if (stack.isEmpty()) {
                LOGGER.warn("Unknown kit item '{}' in kit '{}'", entry.getKey(), kitName);
                continue;
            }

            // When the inventory reports that it could not take the stack, the stack is dropped at
            // the player rather than lost.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }

        // The claim is recorded under the lowercased name and written to disk at once, so it
        // counts even if the server later ends without stop being called.
        setLastUsed(player.getUUID(), kitName, now);
        return true;
    }

    /**
     * Names without a namespace are taken as vanilla, so "bread" becomes "minecraft:bread" while
     * "example:gem" is kept as it is. A count of 0 or less is raised to 1.
     */
    private ItemStack createItem(String itemName, int count) {
        // An id that is not a valid resource location, such as one with capitals, is an unknown item
        ResourceLocation id = ResourceLocation.tryParse(itemName.contains(":") ? itemName : "minecraft:" + itemName);
        Optional<Item> optionalItem = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);

        if (optionalItem.isEmpty()) {
            return ItemStack.EMPTY;
        }

        return new ItemStack(optionalItem.get(), Math.max(1, count));
    }

    private long getLastUsed(UUID player, String kit) {
        Map<String, Long> playerCooldowns = cooldowns.get(player);

        if (playerCooldowns == null) {
            return 0L;
        }

        return playerCooldowns.getOrDefault(kit.toLowerCase(), 0L);
    }

    private void setLastUsed(UUID player, String kit, long time) {
        cooldowns.computeIfAbsent(player, ignored -> new LinkedHashMap<>())
                .put(kit.toLowerCase(), time);

        saveCooldowns();
    }

    public boolean hasKit(String kitName) {
        return kits.containsKey(kitName.toLowerCase());
    }

    public List<String> getKitNames() {
        return new ArrayList<>(kits.keySet());
    }

    public Kit getKit(String kitName) {
        return kits.get(kitName.toLowerCase());
    }

    /**
     * Returns the milliseconds left, never negative. For example, a 43,200-second cooldown claimed
     * 1,000,000 ms ago gives 43,200,000 − 1,000,000 = 42,200,000 ms. An unknown or never-claimed
     * kit gives 0.
     */
    public long getRemainingCooldown(UUID player, String kitName) {
        Kit kit = getKit(kitName);

        if (kit == null) {
            return 0L;
        }

        long lastUsed = getLastUsed(player, kitName);

        if (lastUsed == 0L) {
            return 0L;
        }

        long cooldownMillis = kit.cooldownSeconds() * 1000L;
        long remaining = cooldownMillis - (System.currentTimeMillis() - lastUsed);

        return Math.max(0L, remaining);
    }

    /**
     * Writes to a temporary file in the same folder and then moves it over the real one, so an
     * interrupted write leaves the previous file in place. Failures are only logged.
     */
    private void saveCooldowns() {
        try {
            Map<String, Map<String, Long>> raw = new LinkedHashMap<>();

            cooldowns.forEach((uuid, values) -> raw.put(uuid.toString(), values));

            Path temp = cooldownFile.resolveSibling("kit_cooldowns.json.tmp");

            try (Writer writer = Files.newBufferedWriter(temp)) {
                GSON.toJson(raw, COOLDOWN_TYPE, writer);
            }

            Files.move(temp, cooldownFile, StandardCopyOption.REPLACE_EXISTING);

        } catch (Exception exception) {
            LOGGER.error("Failed to save Outback Core kit cooldowns", exception);
        }
    }

    private void loadCooldowns() {
        if (!Files.exists(cooldownFile)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(cooldownFile)) {
            Map<String, Map<String, Long>> raw = GSON.fromJson(reader, COOLDOWN_TYPE);

            if (raw == null) {
                return;
            }

            raw.forEach((uuid, values) -> {
                try {
                    cooldowns.put(UUID.fromString(uuid), new LinkedHashMap<>(values));
                } catch (IllegalArgumentException ignored) {
                    LOGGER.warn("Invalid UUID in kit cooldowns: {}", uuid);
                }
            });

        } catch (Exception exception) {
            LOGGER.error("Failed to load Outback Core kit cooldowns", exception);
        }
    }
}
