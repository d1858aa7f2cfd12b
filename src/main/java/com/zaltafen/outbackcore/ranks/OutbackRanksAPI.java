/*
 * Static entry points that let other features read and change player ranks without holding the
 * rank store. Each method fetches the store for the given server through OutbackRanks.get on every
 * call and forwards its arguments unchanged. Results, null handling and the meaning of the boolean
 * from setRank therefore all come from that store.
 */
package com.zaltafen.outbackcore.ranks;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class OutbackRanksAPI {
    private OutbackRanksAPI() {
    }

    public static String getRank(MinecraftServer server, ServerPlayer player) {
        return OutbackRanks.get(server).getRank(player);
    }

    public static String getRank(MinecraftServer server, UUID player) {
        return OutbackRanks.get(server).getRank(player);
    }

    public static boolean setRank(MinecraftServer server, UUID player, String rank) {
        return OutbackRanks.get(server).setRank(player, rank);
    }

    public static boolean hasPermission(MinecraftServer server, UUID player, String permission) {
        return OutbackRanks.get(server).hasPermission(player, permission);
    }

    public static String getPrefix(MinecraftServer server, UUID player) {
        return OutbackRanks.get(server).getPrefix(player);
    }

    public static String getColor(MinecraftServer server, UUID player) {
        return OutbackRanks.get(server).getColor(player);
    }
}
