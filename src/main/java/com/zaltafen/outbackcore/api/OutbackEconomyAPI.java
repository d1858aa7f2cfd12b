/*
 * Static facade for other code: each method looks up the economy for the given server and
 * delegates one call, passing amounts in cents as long and returning the economy's result
 * unchanged. The boolean results of withdraw, transfer and physical withdrawal come straight from
 * the economy and are not interpreted here.
 */
package com.zaltafen.outbackcore.api;

import com.zaltafen.outbackcore.economy.OutbackEconomy;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class OutbackEconomyAPI {
    private OutbackEconomyAPI() {
    }

    public static long getBalance(MinecraftServer server, UUID playerId) {
        return OutbackEconomy.get(server).getBalance(playerId);
    }

    /**
     * Convenience overload that keys the lookup by the player's UUID, so it reads the same balance
     * as the UUID form.
     */
    public static long getBalance(MinecraftServer server, ServerPlayer player) {
        return getBalance(server, player.getUUID());
    }

    public static void deposit(MinecraftServer server, UUID playerId, long cents) {
        OutbackEconomy.get(server).depositBalance(playerId, cents);
    }

    public static boolean withdraw(MinecraftServer server, UUID playerId, long cents) {
        return OutbackEconomy.get(server).withdrawBalance(playerId, cents);
    }

    public static boolean transfer(MinecraftServer server, UUID from, UUID to, long cents) {
        return OutbackEconomy.get(server).transfer(from, to, cents);
    }

    public static long depositPhysicalCurrency(MinecraftServer server, ServerPlayer player) {
        return OutbackEconomy.get(server).depositPhysicalCurrency(player);
    }

    public static boolean withdrawPhysicalCurrency(MinecraftServer server, ServerPlayer player, long cents) {
        return OutbackEconomy.get(server).withdrawPhysicalCurrency(player, cents);
    }
}
