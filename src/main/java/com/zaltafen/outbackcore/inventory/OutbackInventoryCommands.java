/*
 * Registers the /invsee and /endersee chat commands and turns a typed player name into a target
 * for OutbackInventoryViewer.open. Both commands are only offered to a source that is a
 * ServerPlayer holding the matching permission node. A name is first looked up among online
 * players, then in the server's profile cache, so offline players can be found if the cache still
 * knows their name. Each executor returns 1 when a view was opened and 0 otherwise, which
 * Brigadier reports as the command's result.
 */
package com.zaltafen.outbackcore.inventory;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.zaltafen.outbackcore.permissions.OutbackPermissionsAPI;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class OutbackInventoryCommands {
    private OutbackInventoryCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("invsee")
                .requires(source -> {
                    Entity entity = source.getEntity();
                    return entity instanceof ServerPlayer player &&
                            OutbackPermissionsAPI.hasPermission(source.getServer(), player, "outbackcore.invsee");
                })
                .then(Commands.argument("player", StringArgumentType.word())
                        .executes(context -> {
                            // getPlayer yields null when the source is not a player; the requires
                            // check already rules that out, and this guard keeps the executor from
                            // dereferencing null if that ever changes.
                            ServerPlayer viewer = context.getSource().getPlayer();
                            if (viewer == null) {
                                return 0;
                            }

                            // StringArgumentType.word() accepts a single token with no spaces, so
                            // the name arrives exactly as typed, without quotes.
                            String name = StringArgumentType.getString(context, "player");
                            return openInventory(viewer, name);
                        })));

        event.getDispatcher().register(Commands.literal("endersee")
                .requires(source -> {
                    Entity entity = source.getEntity();
                    return entity instanceof ServerPlayer player &&
                            OutbackPermissionsAPI.hasPermission(source.getServer(), player, "outbackcore.endersee");
                })
                .then(Commands.argument("player", StringArgumentType.word())
                        .executes(context -> {
                            ServerPlayer viewer = context.getSource().getPlayer();
                            if (viewer == null) {
                                return 0;
                            }

                            String name = StringArgumentType.getString(context, "player");
                            return openEnderChest(viewer, name);
                        })));
    }

    /**
     * Online players take precedence: their UUID and canonical profile name are passed on, so the
     * menu title uses the stored spelling rather than what the viewer typed.
     */
    private static int openInventory(ServerPlayer viewer, String name) {
        MinecraftServer server = viewer.getServer();
        if (server == null) {
            return 0;
        }

        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            OutbackInventoryViewer.open(viewer, online.getUUID(), online.getGameProfile().getName(), OutbackInventoryViewer.ViewType.INVENTORY);
            return 1;
        }

        // Offline players are resolved through the profile cache
        Optional<GameProfile> profile = server.getProfileCache().get(name);
        // An empty Optional means the cache has no entry for this name, for example a player who
        // never joined, so no UUID is available to find a data file.
        if (profile.isEmpty()) {
            viewer.sendSystemMessage(Component.literal("I could not find that player. They must have joined the server before their offline data can be viewed."));
            return 0;
        }

        UUID uuid = profile.get().getId();
        OutbackInventoryViewer.open(viewer, uuid, profile.get().getName(), OutbackInventoryViewer.ViewType.INVENTORY);
        return 1;
    }

    /**
     * Same lookup as openInventory, but it opens the 27-slot Ender Chest view, and viewing one's
     * own Ender Chest is not refused further down.
     */
    private static int openEnderChest(ServerPlayer viewer, String name) {
        MinecraftServer server = viewer.getServer();
        if (server == null) {
            return 0;
        }

        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            OutbackInventoryViewer.open(viewer, online.getUUID(), online.getGameProfile().getName(), OutbackInventoryViewer.ViewType.ENDER_CHEST);
            return 1;
        }

        Optional<GameProfile> profile = server.getProfileCache().get(name);
        if (profile.isEmpty()) {
            viewer.sendSystemMessage(Component.literal("I could not find that player. They must have joined the server before their offline data can be viewed."));
            return 0;
        }

        UUID uuid = profile.get().getId();
        OutbackInventoryViewer.open(viewer, uuid, profile.get().getName(), OutbackInventoryViewer.ViewType.ENDER_CHEST);
        return 1;
    }
}
