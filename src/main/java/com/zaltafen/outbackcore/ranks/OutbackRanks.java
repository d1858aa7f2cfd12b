/*
 * Reads rank definitions from config/outbackcore/ranks.toml with a small line parser that
 * understands [ranks.name] headers and key = value lines. Each player's rank is kept in
 * outbackcore/data/ranks.json. The constructor writes a default config if none exists, parses it,
 * and then loads player ranks. This order is required, because any stored rank that is not among
 * the parsed ranks is dropped. Permission checks look at the rank's own list, then its wildcards,
 * then its inherited ranks depth-first. Rank changes save the player file at once through a
 * temporary file, and stop saves it again.
 */
package com.zaltafen.outbackcore.ranks;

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
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public final class OutbackRanks {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Type PLAYER_RANK_TYPE =
            new TypeToken<Map<String, String>>() {}.getType();

    /**
     * As in OutbackPermissions, entries are held weakly and there is one instance per server
     * object.
     */
    private static final Map<MinecraftServer, OutbackRanks> INSTANCES =
            new WeakHashMap<>();

    private final MinecraftServer server;
    private final Path rankConfigFile;
    private final Path playerRankFile;

    /**
     * File order is kept here, because getDefaultRank falls back to the first defined rank.
     */
    private final Map<String, Rank> ranks =
            new LinkedHashMap<>();

    /**
     * Holds only players that have an explicit rank. Everyone else resolves to the default rank
     * when asked.
     */
    private final Map<UUID, String> playerRanks =
            new LinkedHashMap<>();

    private OutbackRanks(MinecraftServer server) {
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
        } catch (Exception e) {
            throw new RuntimeException(
                    "Could not create Outback Core ranks directories",
                    e
            );
        }

        this.rankConfigFile = configDirectory.resolve("ranks.toml");
        this.playerRankFile = dataDirectory.resolve("ranks.json");

        // ranks must be filled before loadPlayerRanks runs, since that step checks each stored
        // rank against this map.
        createDefaultConfig();
        loadConfig();
        loadPlayerRanks();
    }

    public static void start(MinecraftServer server) {
        INSTANCES.put(server, new OutbackRanks(server));
    }

    public static void stop(MinecraftServer server) {
        OutbackRanks ranks = INSTANCES.remove(server);

        if (ranks != null) {
            ranks.savePlayerRanks();
        }
    }

    public static OutbackRanks get(MinecraftServer server) {
        // When start was never called, this builds the instance on demand, which writes the
        // default config if it is missing and reads both files.
        return INSTANCES.computeIfAbsent(server, OutbackRanks::new);
    }

    /**
     * Only players without a stored rank get one. The default rank in force at join time is
     * stored, so a later change of default does not move them.
     */
    public void handleFirstJoin(ServerPlayer player) {
        UUID uuid = player.getUUID();

        if (playerRanks.containsKey(uuid)) {
            return;
        }

        String defaultRank = getDefaultRank();

        playerRanks.put(uuid, defaultRank);

        savePlayerRanks();
    }

    public String getRank(ServerPlayer player) {
        return getRank(player.getUUID());
    }

    public String getRank(UUID player) {
        // An unknown player gets the default rank without being stored. If no ranks are defined at
        // all, this returns "default", and prefix and color lookups then use their fallbacks.
        return playerRanks.getOrDefault(player, getDefaultRank());
    }

    public boolean setRank(UUID player, String rank) {
        // Unknown rank names are rejected without any change, and that false result is what
        // OutbackRankCommands reports as a failure.
        if (!ranks.containsKey(rank)) {
            return false;
        }

        playerRanks.put(player, rank);

        savePlayerRanks();

        return true;
    }

    public Set<String> getRankNames() {
        // Set.copyOf returns an unmodifiable set that does not keep file order.
        return Set.copyOf(ranks.keySet());
    }

    public Rank getRankInfo(String rankName) {
        // Returns null for a name that is not defined.
        return ranks.get(rankName);
    }

    /**
     * With "default" defined, it always wins. For ranks {vip, member} with no "default", this
     * returns "vip", the first one defined.
     */
    public String getDefaultRank() {
        if (ranks.containsKey("default")) {
            return "default";
        }

        if (!ranks.isEmpty()) {
            return ranks.keySet().iterator().next();
        }

        return "default";
    }

    public boolean hasPermission(UUID player, String permission) {
        String rankName = getRank(player);

        // A fresh set for each call means cycle detection covers only this single check.
        Set<String> checkedRanks = new LinkedHashSet<>();

        return hasPermissionFromRank(rankName, permission, checkedRanks);
    }

    // checkedRanks guards against inheritance cycles.
    private boolean hasPermissionFromRank(
            String rankName,
            String permission,
            Set<String> checkedRanks
    ) {
        // If a inherits b and b inherits a, the walk adds a, then b, then fails to add a again and
        // returns false. This ends the recursion. A parent reached twice through different paths
        // is also checked only once.
        if (!checkedRanks.add(rankName)) {
            return false;
        }

        Rank rank = ranks.get(rankName);

        // An inherited name that has no definition is skipped rather than treated as an error.
        if (rank == null) {
            return false;
        }

        if (rank.permissions().contains("*")) {
            return true;
        }

        if (rank.permissions().contains(permission)) {
            return true;
        }

        if (checkWildcards(rank.permissions(), permission)) {
            return true;
        }

        // Parents are tried in the order they are listed, and the first one that grants the
        // permission ends the search.
        for (String parent : rank.inherits()) {
            if (hasPermissionFromRank(parent, permission, checkedRanks)) {
                return true;
            }
        }

        return false;
    }

    // Checks the parent wildcards of a permission, e.g. "a.b.*", "a.*" and "*" for "a.b.c".
    private boolean checkWildcards(List<String> permissions, String permission) {
        // The split pattern escapes the dot because split takes a regex. A name without dots only
        // produces "*", which the caller has already tested.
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

    /**
     * An undefined rank name gives an empty prefix.
     */
    public String getPrefix(UUID player) {
        Rank rank = ranks.get(getRank(player));

        if (rank == null) {
            return "";
        }

        return rank.prefix();
    }

    /**
     * An undefined rank name gives "white".
     */
    public String getColor(UUID player) {
        Rank rank = ranks.get(getRank(player));

        if (rank == null) {
            return "white";
        }

        return rank.color();
    }

    private void createDefaultConfig() {
        // An existing file is never overwritten, so edits made by the server owner survive
        // restarts.
        if (Files.exists(rankConfigFile)) {
            return;
        }

        // The admin entry here lists three permissions, while writeDefaultConfig's copy also lists
        // outbackcore.invsee and outbackcore.endersee.
        String config = """
                # Outback Core Ranks Configuration
                #
                # inherits = "rank" or a comma-separated list such as
                # inherits = "member,moderator"
                #
                # permissions can use wildcards such as outbackcore.*

                [ranks.default]
                display_name = "Default"
                prefix = "[Default]"
                color = "gray"
                inherits = ""
                permissions = "outbackcore.balance,outbackcore.pay,outbackcore.deposit,outbackcore.withdraw,outbackcore.tpa.use,outbackcore.tpa.accept,outbackcore.tpa.deny,outbackcore.back,outbackcore.trade.use,outbackcore.trade.accept,outbackcore.trade.deny,outbackcore.shop.use,outbackcore.kit.starter"

                [ranks.member]
                display_name = "Member"
                prefix = "[Member]"
                color = "white"
                inherits = "default"
                permissions = "outbackcore.kit.member"

                [ranks.vip]
                display_name = "VIP"
                prefix = "[VIP]"
                color = "gold"
                inherits = "member"
                permissions = "outbackcore.kit.vip"

                [ranks.moderator]
                display_name = "Moderator"
                prefix = "[Mod]"
                color = "aqua"
                inherits = "member"
                permissions = "outbackcore.moderation.*"

                [ranks.admin]
                display_name = "Admin"
                prefix = "[Admin]"
                color = "red"
                inherits = "moderator"
                permissions = "outbackcore.admin.*,outbackcore.money,outbackcore.rankset"

                [ranks.owner]
                display_name = "Owner"
                prefix = "[Owner]"
                color = "dark_red"
                inherits = "admin"
                permissions = "*"
                """;

        try {
            Files.writeString(rankConfigFile, config);
        } catch (Exception e) {
            // A failure is only logged. loadConfig then finds the file missing and tries once more
            // through writeDefaultConfig.
            LOGGER.error("Failed to create Outback Core ranks config", e);
        }
    }

    private void loadConfig() {
        // Clearing first means the map holds only what this pass parses.
        ranks.clear();

        try {
            if (!Files.exists(rankConfigFile)) {
                LOGGER.warn("Outback Core ranks.toml does not exist. Creating default configuration.");
                writeDefaultConfig();

                // If the second write also fails, the method returns with no ranks at all.
                // Built-in ranks are not loaded on this path.
                if (!Files.exists(rankConfigFile)) {
                    LOGGER.error("Could not create Outback Core ranks.toml.");
                    return;
                }
            }

            List<String> lines = Files.readAllLines(rankConfigFile);

            // These variables hold the rank being parsed. They are committed to ranks when the
            // next header appears or after the last line.
            String currentRank = null;
            String displayName = "";
            String prefix = "";
            String color = "white";
            List<String> inherits = new ArrayList<>();
            List<String> permissions = new ArrayList<>();

            for (String rawLine : lines) {
                String line = rawLine.trim();

                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }

                // For "[ranks.vip]" the substring runs from index 7 to 10 and gives "vip". Any
                // other bracketed line is not treated as a header, so key lines after it still
                // belong to the current rank.
                if (line.startsWith("[ranks.") && line.endsWith("]")) {
                    if (currentRank != null) {
                        // A repeated header replaces the earlier definition but keeps its original
                        // position in the map.
                        ranks.put(
                                currentRank,
                                new Rank(
                                        displayName,
                                        prefix,
                                        color,
                                        List.copyOf(inherits),
                                        List.copyOf(permissions)
                                )
                        );
                    }

                    currentRank = line.substring(
                            "[ranks.".length(),
                            line.length() - 1
                    );

                    // Per-rank defaults apply when a key is absent: the display name is the rank
                    // name, the prefix is "[name]", and the color is white.
                    displayName = currentRank;
                    prefix = "[" + currentRank + "]";
                    color = "white";
                    inherits = new ArrayList<>();
                    permissions = new ArrayList<>();

                    continue;
                }

                // Key lines before the first header belong to no rank and are ignored.
                if (currentRank == null) {
                    continue;
                }

                // Only the first '=' splits the line, so a value may itself contain '='.
                int equals = line.indexOf('=');

                if (equals < 0) {
                    continue;
                }

                String key = line.substring(0, equals).trim();
                String value = line.substring(equals + 1).trim();

                // Only one pair of surrounding quotes is removed, and escape sequences are not
                // processed.
                value = removeQuotes(value);

                // Unknown keys are ignored, and when a key repeats, the last value wins.
                switch (key) {
                    case "display_name" -> displayName = value;
                    case "prefix" -> prefix = value;
                    case "color" -> color = value;
                    case "inherits" -> inherits = parseList(value);
                    case "permissions" -> permissions = parseList(value);
                }
            }

            if (currentRank != null) {
                ranks.put(
                        currentRank,
                        new Rank(
                                displayName,
                                prefix,
                                color,
                                List.copyOf(inherits),
                                List.copyOf(permissions)
                        )
                );
            }

            // This happens when the file has no [ranks.*] headers at all.
            if (ranks.isEmpty()) {
                LOGGER.warn("No valid ranks were found in ranks.toml. Loading built-in default ranks.");
                loadBuiltInRanks();
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load Outback Core ranks configuration", e);

            // Ranks committed before the error are kept, and the built-in ranks replace them only
            // when none were committed.
            if (ranks.isEmpty()) {
                loadBuiltInRanks();
            }
        }
    }
    /**
     * Defines the same six ranks and permissions as the default file written by
     * createDefaultConfig.
     */
    private void loadBuiltInRanks() {
        ranks.clear();

        ranks.put(
                "default",
                new Rank(
                        "Default",
                        "[Default]",
                        "gray",
                        List.of(),
                        List.of(
                                "outbackcore.balance",
                                "outbackcore.pay",
                                "outbackcore.deposit",
                                "outbackcore.withdraw",
                                "outbackcore.tpa.use",
                                "outbackcore.tpa.accept",
                                "outbackcore.tpa.deny",
                                "outbackcore.back",
                                "outbackcore.trade.use",
                                "outbackcore.trade.accept",
                                "outbackcore.trade.deny",
                                "outbackcore.shop.use",
                                "outbackcore.kit.starter"
                        )
                )
        );

        ranks.put(
                "member",
                new Rank(
                        "Member",
                        "[Member]",
                        "white",
                        List.of("default"),
                        List.of(
                                "outbackcore.kit.member"
                        )
                )
        );

        ranks.put(
                "vip",
                new Rank(
                        "VIP",
                        "[VIP]",
                        "gold",
                        List.of("member"),
                        List.of(
                                "outbackcore.kit.vip"
                        )
                )
        );

        ranks.put(
                "moderator",
                new Rank(
                        "Moderator",
                        "[Mod]",
                        "aqua",
                        List.of("member"),
                        List.of(
                                "outbackcore.moderation.*"
                        )
                )
        );

        ranks.put(
                "admin",
                new Rank(
                        "Admin",
                        "[Admin]",
                        "red",
                        List.of("moderator"),
                        List.of(
                                "outbackcore.admin.*",
                                "outbackcore.money",
                                "outbackcore.rankset"
                        )
                )
        );

        ranks.put(
                "owner",
                new Rank(
                        "Owner",
                        "[Owner]",
                        "dark_red",
                        List.of("admin"),
                        List.of("*")
                )
        );
    }

    private void writeDefaultConfig() {
        String config = """
                # Outback Core Ranks Configuration
                #
                # inherits = "rank" or a comma-separated list such as
                # inherits = "member,moderator"
                #
                # permissions can use wildcards such as outbackcore.*

                [ranks.default]
                display_name = "Default"
                prefix = "[Default]"
                color = "gray"
                inherits = ""
                permissions = "outbackcore.balance,outbackcore.pay,outbackcore.deposit,outbackcore.withdraw,outbackcore.tpa.use,outbackcore.tpa.accept,outbackcore.tpa.deny,outbackcore.back,outbackcore.trade.use,outbackcore.trade.accept,outbackcore.trade.deny,outbackcore.shop.use,outbackcore.kit.starter"

                [ranks.member]
                display_name = "Member"
                prefix = "[Member]"
                color = "white"
                inherits = "default"
                permissions = "outbackcore.kit.member"

                [ranks.vip]
                display_name = "VIP"
                prefix = "[VIP]"
                color = "gold"
                inherits = "member"
                permissions = "outbackcore.kit.vip"

                [ranks.moderator]
                display_name = "Moderator"
                prefix = "[Mod]"
                color = "aqua"
                inherits = "member"
                permissions = "outbackcore.moderation.*"

                [ranks.admin]
                display_name = "Admin"
                prefix = "[Admin]"
                color = "red"
                inherits = "moderator"
                permissions = "outbackcore.admin.*,outbackcore.money,outbackcore.rankset,outbackcore.invsee,outbackcore.endersee"
                [ranks.owner]
                display_name = "Owner"
                prefix = "[Owner]"
                color = "dark_red"
                inherits = "admin"
                permissions = "*"
                """;

        try {
            Files.writeString(rankConfigFile, config);
        } catch (Exception e) {
            LOGGER.error("Failed to write Outback Core default ranks config", e);
        }
    }
    /**
     * Example: "\"[VIP]\"" becomes "[VIP]". A lone quote character has length 1 and is returned
     * unchanged.
     */
    private static String removeQuotes(String value) {
        if (value.length() >= 2
                && value.startsWith("\"")
                && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }

        return value;
    }

    /**
     * Example: "member, moderator,," gives [member, moderator]. Blank input gives an empty list.
     */
    private static List<String> parseList(String value) {
        if (value.isBlank()) {
            return new ArrayList<>();
        }

        return new ArrayList<>(
                Arrays.stream(value.split(","))
                        .map(String::trim)
                        .filter(item -> !item.isEmpty())
                        .toList()
        );
    }

    /**
     * Entries whose rank is not defined are dropped, those players resolve to the default rank,
     * and the dropped entries vanish from the file at the next save. A missing file or an empty
     * file, which Gson reads as null, leaves no stored ranks.
     */
    private void loadPlayerRanks() {
        if (!Files.exists(playerRankFile)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(playerRankFile)) {
            Map<String, String> raw = GSON.fromJson(
                    reader,
                    PLAYER_RANK_TYPE
            );

            if (raw == null) {
                return;
            }

            raw.forEach((uuid, rank) -> {
                try {
                    UUID player = UUID.fromString(uuid);

                    if (ranks.containsKey(rank)) {
                        playerRanks.put(player, rank);
                    }
                } catch (IllegalArgumentException e) {
                    // A key that is not a valid UUID is skipped, and the other entries still load.
                    LOGGER.warn("Invalid UUID in Outback Core rank data: {}", uuid);
                }
            });
        } catch (Exception e) {
            LOGGER.error("Failed to load Outback Core rank data", e);
        }
    }

    /**
     * The data is written to ranks.json.tmp first and then moved over ranks.json, so a failed
     * write leaves the old file in place. Errors are only logged.
     */
    private void savePlayerRanks() {
        try {
            Map<String, String> raw = new LinkedHashMap<>();

            playerRanks.forEach((uuid, rank) -> raw.put(uuid.toString(), rank));

            Path temp = playerRankFile.resolveSibling("ranks.json.tmp");

            try (Writer writer = Files.newBufferedWriter(temp)) {
                GSON.toJson(raw, PLAYER_RANK_TYPE, writer);
            }

            Files.move(
                    temp,
                    playerRankFile,
                    StandardCopyOption.REPLACE_EXISTING
            );
        } catch (Exception e) {
            LOGGER.error("Failed to save Outback Core rank data", e);
        }
    }

    /**
     * Built by loadConfig and loadBuiltInRanks, both of which pass unmodifiable lists. A Rank
     * therefore cannot be changed through its list accessors.
     */
    public record Rank(
            String displayName,
            String prefix,
            String color,
            List<String> inherits,
            List<String> permissions
    ) {
    }
}
