/*
 * Gives every test class a fresh server on its own folder before each test, and removes all
 * players and stops it after. Tests drive the server only through the helpers here: run and
 * console send a command and return the last message, and balance, give and count read or change
 * the player's state. restart keeps the folder, so a test can check what was saved to disk.
 */
package com.zaltafen.outbackcore;

import com.zaltafen.outbackcore.api.OutbackEconomyAPI;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

// The mod is made once for the whole run, as the host makes it; each test gets a stand-in server in a folder of its own.
abstract class OutbackServerTest {
    static {
        // A static initializer runs once when the class is first loaded, so the mod's items and
        // configs are registered before any server starts.
        new OutbackCore(BusBuilder.builder().build());
    }

    /**
     * JUnit fills this with a new empty directory for each test.
     */
    @TempDir
    Path folder;

    MinecraftServer server;

    @BeforeEach
    void startServer() {
        server = new MinecraftServer(folder);
        server.start();
    }

    @AfterEach
    void stopServer() {
        // The list is copied before iterating because leave may change the live player list.
        List.copyOf(server.getPlayerList().getPlayers()).forEach(server.getPlayerList()::leave);
        server.stop();
    }

    /**
     * The same folder is reused, and startServer replaces the server field, so any player
     * references from before must be fetched again.
     */
    void restart() {
        server.stop();
        startServer();
    }

    ServerPlayer join(String name) {
        return server.getPlayerList().join(name);
    }

    // Runs a command as the player and gives the last message the player got.
    String run(ServerPlayer player, String command) {
        // The result is whatever message came last, so a command that says nothing returns an
        // older message, or null if there is none.
        server.performCommand(player.createCommandSourceStack(), command);
        return last(player);
    }

    String console(String command) {
        server.performCommand(server.createCommandSourceStack(), command);
        // If the console has no messages, this index is -1 and get throws.
        return server.consoleMessages.get(server.consoleMessages.size() - 1).getString();
    }

    static String last(ServerPlayer player) {
        return player.messages.isEmpty() ? null : player.messages.get(player.messages.size() - 1).getString();
    }

    static List<String> texts(ServerPlayer player) {
        return player.messages.stream().map(message -> message.getString()).toList();
    }

    long balance(ServerPlayer player) {
        // The balance is in cents.
        return OutbackEconomyAPI.getBalance(server, player);
    }

    static void give(ServerPlayer player, Item item, int count) {
        player.getInventory().add(new ItemStack(item, count));
    }

    static int count(ServerPlayer player, Item item) {
        int count = 0;

        // Every slot counts, including armour and the offhand, and items are matched by identity.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            count += stack.getItem() == item ? stack.getCount() : 0;
        }

        return count;
    }
}
