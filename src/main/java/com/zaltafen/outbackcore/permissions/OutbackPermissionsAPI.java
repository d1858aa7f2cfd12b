/*
 * Static entry points that look up the server's OutbackPermissions through get and forward each
 * call to it unchanged. Because get builds an instance on demand, calling these before start still
 * works, but the data file is read on that first call.
 */
package com.zaltafen.outbackcore.permissions;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class OutbackPermissionsAPI {

    private OutbackPermissionsAPI() {
    }

    public static boolean hasPermission(
            MinecraftServer server,
            ServerPlayer player,
            String permission
    ) {
        return OutbackPermissions.get(server)
                .hasPermission(player, permission);
    }

    /**
     * This overload takes a UUID rather than a ServerPlayer, so it can be used for players who are
     * not online.
     */
    public static boolean hasPermission(
            MinecraftServer server,
            UUID player,
            String permission
    ) {
        return OutbackPermissions.get(server)
                .hasPermission(player, permission);
    }

    public static void addPermission(
            MinecraftServer server,
            UUID player,
            String permission
    ) {
        OutbackPermissions.get(server)
                .addPermission(player, permission);
    }

    public static void removePermission(
            MinecraftServer server,
            UUID player,
            String permission
    ) {
        OutbackPermissions.get(server)
                .removePermission(player, permission);
    }

    public static List<String> getPermissions(
            MinecraftServer server,
            UUID player
    ) {
        return OutbackPermissions.get(server)
                .getPermissions(player);
    }
}
