/*
 * Keeps one economy per running server: balances in cents and a first-join flag per player UUID,
 * each mirrored to its own JSON file under outbackcore/data, plus a starting amount read from a
 * hand-parsed economy.toml. start builds the instance, which creates the data folder, writes a
 * default config if none exists and then loads the config and both files. get returns that
 * instance or builds one lazily, and stop saves it and drops it. Currency items convert to and
 * from balances through valueOf and a largest-first breakdown, and the inventory is checked on
 * copies before any money leaves the balance.
 */
package com.zaltafen.outbackcore.economy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;
import com.zaltafen.outbackcore.item.OutbackItems;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

public final class OutbackEconomy {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Gson needs the generic map type captured through a TypeToken; keys are UUID strings because
     * the maps are rewritten with string keys before writing and parsed back into UUIDs on load.
     */
    private static final Type BALANCE_TYPE = new TypeToken<Map<String, Long>>() {
    }.getType();

    private static final Type PLAYER_DATA_TYPE = new TypeToken<Map<String, PlayerData>>() {
    }.getType();

    /**
     * Weak keys let an entry drop once its server is no longer referenced; stop is what saves and
     * removes it explicitly.
     */
    private static final Map<MinecraftServer, OutbackEconomy> INSTANCES = new WeakHashMap<>();

    private final MinecraftServer server;
    private final Path dataFile;
    private final Path playerDataFile;
    private final Path economyConfigFile;

    /**
     * Cents per player; a player with no entry reads as 0 through getBalance.
     */
    private final Map<UUID, Long> balances = new LinkedHashMap<>();
    /**
     * Holds only players whose first join was recorded; a missing entry means the welcome payout
     * is still owed.
     */
    private final Map<UUID, PlayerData> playerData = new LinkedHashMap<>();

    /**
     * 100_000 cents is $1,000, the same amount the default config file writes; it stays in force
     * when the file is missing and is restored when parsing fails.
     */
    private long startingMoney = 100_000L;

    private OutbackEconomy(MinecraftServer server) {
        this.server = server;

        Path root = server.getServerDirectory().resolve("outbackcore");
        Path dataDir = root.resolve("data");

        // A data directory that cannot be created is fatal, unlike the config and file errors
        // below, which are only logged.
        try {
            Files.createDirectories(dataDir);
        } catch (Exception e) {
            throw new RuntimeException("Could not create Outback Core data directory", e);
        }

        this.dataFile = dataDir.resolve("balances.json");
        this.playerDataFile = dataDir.resolve("players.json");
        this.economyConfigFile = server.getServerDirectory()
                .resolve("config")
                .resolve("outbackcore")
                .resolve("economy.toml");

        // The default file must be written before loadConfig so that a first start reads
        // starting_money = 1000.00 from it.
        createDefaultConfig();
        loadConfig();

        load();
        loadPlayerData();
    }

    /**
     * Always builds a fresh instance, replacing one that get may have created earlier for the same
     * server, so the files are read again.
     */
    public static void start(MinecraftServer server) {
        INSTANCES.put(server, new OutbackEconomy(server));
    }

    /**
     * Saves both files before the instance is dropped; a server with no instance is ignored.
     */
    public static void stop(MinecraftServer server) {
        OutbackEconomy economy = INSTANCES.remove(server);

        if (economy != null) {
            economy.save();
            economy.savePlayerData();
        }
    }

    public static OutbackEconomy get(MinecraftServer server) {
        // Builds an instance through the private constructor on first use when start has not run
        // for this server.
        return INSTANCES.computeIfAbsent(server, OutbackEconomy::new);
    }

    /**
     * Marks the player as handled before paying, so the flag is recorded even when the starting
     * amount is 0 and no money or message is given; the deposit writes balances.json and the flag
     * is saved last.
     */
    public void handleFirstJoin(ServerPlayer player) {
        UUID uuid = player.getUUID();
        PlayerData data = playerData.get(uuid);

        if (data != null && data.firstJoinHandled()) {
            return;
        }

        playerData.put(uuid, new PlayerData(true));

        if (startingMoney > 0) {
            depositBalance(uuid, startingMoney);

            player.sendSystemMessage(Component.literal("Welcome to the server!"));
            player.sendSystemMessage(Component.literal("You received " + formatMoney(startingMoney) + " starting money."));
        }

        savePlayerData();
    }

    public long getBalance(UUID player) {
        return balances.getOrDefault(player, 0L);
    }

    /**
     * Overwrites rather than adds; a negative value throws, while 0 stores an explicit zero entry.
     */
    public void setBalance(UUID player, long cents) {
        if (cents < 0) {
            throw new IllegalArgumentException("Balance cannot be negative");
        }

        balances.put(player, cents);
        save();
    }

    /**
     * Returns false for a non-positive amount or insufficient funds and leaves the balance and
     * file untouched; only a successful withdrawal saves.
     */
    public boolean withdrawBalance(UUID player, long cents) {
        if (cents <= 0) {
            return false;
        }

        long current = getBalance(player);

        if (current < cents) {
            return false;
        }

        balances.put(player, current - cents);
        save();

        return true;
    }

    /**
     * Ignores a non-positive amount silently, where withdrawBalance reports it with false.
     */
    public void depositBalance(UUID player, long cents) {
        if (cents <= 0) {
            return;
        }

        balances.put(player, getBalance(player) + cents);
        save();
    }

    /**
     * Both entries change in memory before a single save, so this method never writes a file
     * holding only one side. Self-transfers return false.
     */
    public boolean transfer(UUID from, UUID to, long cents) {
        if (cents <= 0) {
            return false;
        }

        if (from.equals(to)) {
            return false;
        }

        if (getBalance(from) < cents) {
            return false;
        }

        // getBalance is read again for each side after the checks, e.g. balances of 500 and 200
        // with cents 300 become 200 and 500.
        balances.put(from, getBalance(from) - cents);
        balances.put(to, getBalance(to) + cents);

        save();
        return true;
    }

    /**
     * Cashes in every currency item in the inventory: each slot whose item has a value counts as
     * value times stack size and is emptied, e.g. three $5 notes add 3 × 500 = 1,500 cents.
     * Returns the cents deposited, or 0 when nothing was found.
     */
    public long depositPhysicalCurrency(ServerPlayer player) {
        long total = 0;

        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            long value = valueOf(stack.getItem());

            if (value > 0) {
                total += value * stack.getCount();
                player.getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }

        // A single deposit after the scan means one file write however many slots held currency.
        if (total > 0) {
            depositBalance(player.getUUID(), total);
        }

        return total;
    }

    public boolean withdrawPhysicalCurrency(ServerPlayer player, long cents) {
        if (cents <= 0) {
            return false;
        }

        // The smallest item is worth 50 cents, so an amount not divisible by 50 cannot be paid
        // out, e.g. 1,025 cents is refused and 1,050 is accepted.
        if (cents % 50 != 0) {
            return false;
        }

        if (getBalance(player.getUUID()) < cents) {
            return false;
        }

        // Denominations in cents, largest first, matching the items array below.
        long[] values = {
                1_000_000,
                100_000,
                10_000,
                5_000,
                2_000,
                1_000,
                500,
                200,
                100,
                50
        };

        Item[] items = {
                OutbackItems.NOTE_10000_DOLLAR.get(),
                OutbackItems.NOTE_1000_DOLLAR.get(),
                OutbackItems.NOTE_100_DOLLAR.get(),
                OutbackItems.NOTE_50_DOLLAR.get(),
                OutbackItems.NOTE_20_DOLLAR.get(),
                OutbackItems.NOTE_10_DOLLAR.get(),
                OutbackItems.NOTE_5_DOLLAR.get(),
                OutbackItems.COIN_2_DOLLAR.get(),
                OutbackItems.COIN_1_DOLLAR.get(),
                OutbackItems.COIN_50C.get()
        };

        // Greedy breakdown, largest denomination first: 3,750 cents takes one each of 2,000,
        // 1,000, 500, 200 and 50, i.e. $20, $10, $5, $2 and 50c.
        Map<Item, Integer> payout = new LinkedHashMap<>();
        long remaining = cents;

        for (int i = 0; i < values.length; i++) {
            if (remaining >= values[i]) {
                int count = (int) (remaining / values[i]);

                if (count > 0) {
                    payout.put(items[i], count);
                    remaining -= values[i] * count;
                }
            }
        }

        // Any cents the denominations could not cover reject the request before money or items
        // move.
        if (remaining != 0) {
            return false;
        }

        // The fit check runs before the withdrawal, so a full inventory leaves the balance
        // unchanged.
        if (!canFitPayout(player, payout)) {
            return false;
        }

        if (!withdrawBalance(player.getUUID(), cents)) {
            return false;
        }

        // Items go in as stacks of at most 64, the same chunks canFitPayout tested. If one stack
        // is not accepted, that stack's value is deposited back and the method returns false;
        // stacks already added stay in the inventory.
        for (Map.Entry<Item, Integer> entry : payout.entrySet()) {
            Item item = entry.getKey();
            int remainingItems = entry.getValue();

            while (remainingItems > 0) {
                int stackSize = Math.min(remainingItems, 64);
                ItemStack stack = new ItemStack(item, stackSize);

                boolean added = player.getInventory().add(stack);

                if (!added) {
                    LOGGER.error("Outback Core could not place currency into inventory for {}", player.getGameProfile().getName());
                    depositBalance(player.getUUID(), stackSize * valueOf(item));
                    return false;
                }

                remainingItems -= stackSize;
            }
        }

        return true;
    }

    /**
     * Tests the payout against copies of the main inventory list, so nothing real changes. The
     * copies keep growing across denominations, so each later note sees the slots that earlier
     * ones filled. Returns false as soon as one chunk has leftovers.
     */
    private boolean canFitPayout(ServerPlayer player, Map<Item, Integer> payout) {
        List<ItemStack> simulated = new ArrayList<>();

        for (int slot = 0; slot < player.getInventory().items.size(); slot++) {
            simulated.add(player.getInventory().getItem(slot).copy());
        }

        for (Map.Entry<Item, Integer> entry : payout.entrySet()) {
            Item item = entry.getKey();
            int amount = entry.getValue();

            while (amount > 0) {
                int stackAmount = Math.min(amount, 64);
                ItemStack toAdd = new ItemStack(item, stackAmount);

                int remaining = simulateAdd(simulated, toAdd);

                if (remaining > 0) {
                    return false;
                }

                amount -= stackAmount;
            }
        }

        return true;
    }

    /**
     * Mirrors an inventory insert in two passes: it first tops up existing stacks with the same
     * item and components, then fills empty slots up to the item's max stack size. Returns the
     * count that fit nowhere, e.g. 40 notes meeting a stack of 60 with max 64 put 4 on that stack
     * and 36 in the first empty slot.
     */
    private int simulateAdd(List<ItemStack> inventory, ItemStack stack) {
        int remaining = stack.getCount();

        for (ItemStack existing : inventory) {
            if (existing.isEmpty()) {
                continue;
            }

            if (!ItemStack.isSameItemSameComponents(existing, stack)) {
                continue;
            }

            int space = existing.getMaxStackSize() - existing.getCount();

            if (space <= 0) {
                continue;
            }

            int moved = Math.min(remaining, space);
            existing.grow(moved);
            remaining -= moved;

            if (remaining <= 0) {
                return 0;
            }
        }

        for (int i = 0; i < inventory.size(); i++) {
            ItemStack existing = inventory.get(i);

            if (existing.isEmpty()) {
                int moved = Math.min(remaining, stack.getMaxStackSize());
                inventory.set(i, new ItemStack(stack.getItem(), moved));
                remaining -= moved;

                if (remaining <= 0) {
                    return 0;
                }
            }
        }

        return remaining;
    }

    /**
     * Cents per currency item, compared by identity against the registered items; any other item
     * is worth 0, which depositPhysicalCurrency uses to skip it and the refund path uses to price
     * a failed stack.
     */
    public static long valueOf(Item item) {
        if (item == OutbackItems.COIN_50C.get()) return 50;
        if (item == OutbackItems.COIN_1_DOLLAR.get()) return 100;
        if (item == OutbackItems.COIN_2_DOLLAR.get()) return 200;

        if (item == OutbackItems.NOTE_5_DOLLAR.get()) return 500;
        if (item == OutbackItems.NOTE_10_DOLLAR.get()) return 1_000;
        if (item == OutbackItems.NOTE_20_DOLLAR.get()) return 2_000;
        if (item == OutbackItems.NOTE_50_DOLLAR.get()) return 5_000;
        if (item == OutbackItems.NOTE_100_DOLLAR.get()) return 10_000;
        if (item == OutbackItems.NOTE_1000_DOLLAR.get()) return 100_000;
        if (item == OutbackItems.NOTE_10000_DOLLAR.get()) return 1_000_000;

        return 0;
    }

    /**
     * Writes the file only when it is absent, so an edited file is never overwritten; failures are
     * logged and startup goes on with the default amount.
     */
    private void createDefaultConfig() {
        try {
            Path parent = economyConfigFile.getParent();
            Files.createDirectories(parent);

            if (!Files.exists(economyConfigFile)) {
                String config = """
                        # Outback Core Economy Configuration
                        # Money is entered in normal dollars.
                        # Example: 1000.00 = $1,000

                        # Money given to a player the first time they join.
                        starting_money = 1000.00
                        """;

                Files.writeString(economyConfigFile, config);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to create Outback Core economy config", e);
        }
    }

    /**
     * Reads lines by hand rather than as TOML. Blank and # lines are skipped, and every line
     * starting with starting_money takes the text after its first '=', so the last such line wins;
     * 1000.00 becomes 100,000 cents. A non-zero third decimal, a trailing comment or a value too
     * big for a long throws, which resets the amount to $1,000. A negative value is skipped and
     * the previous amount is kept.
     */
    private void loadConfig() {
        try {
            if (!Files.exists(economyConfigFile)) {
                return;
            }

            List<String> lines = Files.readAllLines(economyConfigFile);

            for (String line : lines) {
                String trimmed = line.trim();

                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }

                if (trimmed.startsWith("starting_money")) {
                    int equals = trimmed.indexOf('=');

                    if (equals < 0) {
                        continue;
                    }

                    String value = trimmed.substring(equals + 1).trim();
                    BigDecimal dollars = new BigDecimal(value);
                    dollars = dollars.setScale(2, RoundingMode.UNNECESSARY);

                    long cents = dollars.movePointRight(2).longValueExact();

                    if (cents >= 0) {
                        startingMoney = cents;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load Outback Core economy config. Using $1,000 starting money.", e);
            startingMoney = 100_000L;
        }
    }

    public long getStartingMoney() {
        return startingMoney;
    }

    /**
     * Invalid UUID keys are skipped with a warning. A missing or empty file loads nothing, and a
     * file Gson cannot read is logged and leaves the map empty.
     */
    private void loadPlayerData() {
        if (!Files.exists(playerDataFile)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(playerDataFile)) {
            Map<String, PlayerData> raw = GSON.fromJson(reader, PLAYER_DATA_TYPE);

            if (raw == null) {
                return;
            }

            raw.forEach((uuid, data) -> {
                try {
                    playerData.put(UUID.fromString(uuid), data);
                } catch (IllegalArgumentException e) {
                    LOGGER.warn("Invalid UUID in Outback Core player data: {}", uuid);
                }
            });
        } catch (Exception e) {
            LOGGER.error("Failed to load Outback Core player data", e);
        }
    }

    /**
     * Writes to a .tmp sibling and then moves it over the real file, so a failed write leaves the
     * previous file in place; errors are logged, not thrown.
     */
    private void savePlayerData() {
        try {
            Map<String, PlayerData> raw = new LinkedHashMap<>();

            playerData.forEach((uuid, data) -> raw.put(uuid.toString(), data));

            Path temp = playerDataFile.resolveSibling("players.json.tmp");

            try (Writer writer = Files.newBufferedWriter(temp)) {
                GSON.toJson(raw, PLAYER_DATA_TYPE, writer);
            }

            Files.move(temp, playerDataFile, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            LOGGER.error("Failed to save Outback Core player data", e);
        }
    }

    /**
     * Same rules as loadPlayerData, applied to balances in cents.
     */
    private void load() {
        if (!Files.exists(dataFile)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(dataFile)) {
            Map<String, Long> raw = GSON.fromJson(reader, BALANCE_TYPE);

            if (raw == null) {
                return;
            }

            raw.forEach((uuid, cents) -> {
                try {
                    balances.put(UUID.fromString(uuid), cents);
                } catch (IllegalArgumentException e) {
                    LOGGER.warn("Invalid UUID in Outback Core economy data: {}", uuid);
                }
            });
        } catch (Exception e) {
            LOGGER.error("Failed to load Outback Core economy data", e);
        }
    }

    /**
     * Rewrites the whole balance map with the same temp-then-move pattern; every method that
     * changes a balance calls it, so the file follows each change.
     */
    private void save() {
        try {
            Map<String, Long> raw = new LinkedHashMap<>();

            balances.forEach((uuid, cents) -> raw.put(uuid.toString(), cents));

            Path temp = dataFile.resolveSibling("balances.json.tmp");

            try (Writer writer = Files.newBufferedWriter(temp)) {
                GSON.toJson(raw, BALANCE_TYPE, writer);
            }

            Files.move(temp, dataFile, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            LOGGER.error("Failed to save Outback Core economy data", e);
        }
    }

    /**
     * Splits cents into whole dollars and a two-digit remainder, e.g. 123,456 cents gives
     * $1234.56, with no thousands separator.
     */
    private static String formatMoney(long cents) {
        long dollars = cents / 100;
        long remaining = Math.abs(cents % 100);

        return String.format("$%d.%02d", dollars, remaining);
    }

    /**
     * This single flag is what Gson stores per UUID in players.json.
     */
    private record PlayerData(boolean firstJoinHandled) {
    }
}
