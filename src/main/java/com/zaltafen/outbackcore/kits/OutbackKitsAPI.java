/*
 * Static entry points that let other code work with kits by server without holding an OutbackKits
 * instance. Each call forwards to OutbackKits.get, which builds an instance and reads the kit and
 * cooldown files if the server has none yet.
 */
package com.zaltafen.outbackcore.kits;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class OutbackKitsAPI {
    private OutbackKitsAPI() {}

    public static boolean giveKit(MinecraftServer server, ServerPlayer player, String kit) {
        return OutbackKits.get(server).giveKit(player, kit);
    }

    public static boolean hasKit(MinecraftServer server, String kit) {
        return OutbackKits.get(server).hasKit(kit);
    }

    public static List<String> getKitNames(MinecraftServer server) {
        return OutbackKits.get(server).getKitNames();
    }

    public static OutbackKits.Kit getKit(MinecraftServer server, String kit) {
        return OutbackKits.get(server).getKit(kit);
    }

    public static long getRemainingCooldown(MinecraftServer server, UUID player, String kit) {
        return OutbackKits.get(server).getRemainingCooldown(player, kit);
    }
}
