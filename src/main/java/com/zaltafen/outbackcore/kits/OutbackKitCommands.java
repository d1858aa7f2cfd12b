/*
 * Adds a /kit command that lets a player claim a named kit and tab-suggests only the kits that
 * player is permitted to use. Both suggestion and execution read kits through OutbackKitsAPI.
 * Execution runs useKit, which sends one chat message for each outcome. Results follow Brigadier's
 * convention of 1 for success and 0 for failure.
 */
package com.zaltafen.outbackcore.kits;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.zaltafen.outbackcore.permissions.OutbackPermissionsAPI;

import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class OutbackKitCommands {

    private OutbackKitCommands() {}

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("kit")
                        .then(
                                Commands.argument("kit", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Suggestions are built only for player sources, so
                                            // the console or a command block gets an empty list.
                                            Entity entity = context.getSource().getEntity();

                                            if (entity instanceof ServerPlayer player) {
                                                List<String> kitNames = OutbackKitsAPI.getKitNames(context.getSource().getServer());

                                                for (String kitName : kitNames) {
                                                    OutbackKits.Kit kit = OutbackKitsAPI.getKit(context.getSource().getServer(), kitName);

                                                    if (kit == null) {
                                                        continue;
                                                    }

                                                    // Filtering by permission keeps unusable kits out of
                                                    // tab completion, but a typed name still reaches
                                                    // useKit, which checks the permission again.
                                                    if (OutbackPermissionsAPI.hasPermission(
                                                            context.getSource().getServer(),
                                                            player,
                                                            kit.permission()
                                                    )) {
                                                        builder.suggest(kitName);
                                                    }
                                                }

                                                return builder.buildFuture();
                                            }

                                            return builder.buildFuture();
                                        })
                                        .executes(context -> {
                                            Entity entity = context.getSource().getEntity();

                                            if (!(entity instanceof ServerPlayer player)) {
                                                context.getSource().sendFailure(
                                                        Component.literal("Only players can use kits.")
                                                );
                                                return 0;
                                            }

                                            // word() takes one unquoted token, so a kit name
                                            // cannot contain spaces here. Case does not matter,
                                            // because kit lookups lowercase the name.
                                            String kitName = StringArgumentType.getString(context, "kit");

                                            return useKit(
                                                    player,
                                                    kitName
                                            );
                                        })
                        )
        );
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure, so a missing kit is
     * reported before a missing permission, and a permission denial before a cooldown.
     */
    private static int useKit(ServerPlayer player, String kitName) {
        MinecraftServer server = player.getServer();

        if (server == null) {
            return 0;
        }

        OutbackKits.Kit kit = OutbackKitsAPI.getKit(server, kitName);

        if (kit == null) {
            player.sendSystemMessage(Component.literal("That kit does not exist."));
            return 0;
        }

        String permission = kit.permission();

        // A kit with no permission configured is refused outright rather than treated as open to
        // everyone.
        if (permission == null || permission.isBlank()) {
            player.sendSystemMessage(Component.literal("This kit does not have a permission configured."));
            return 0;
        }

        if (!OutbackPermissionsAPI.hasPermission(server, player, permission)) {
            player.sendSystemMessage(Component.literal("You do not have permission to use this kit."));
            return 0;
        }

        // giveKit applies the same cooldown test itself and returns false on it or on an unknown
        // kit, so this check exists to tell the player how long to wait.
        long remainingCooldown = OutbackKitsAPI.getRemainingCooldown(server, player.getUUID(), kitName);

        if (remainingCooldown > 0) {
            player.sendSystemMessage(
                    Component.literal("You must wait " + formatTime(remainingCooldown) + " before using this kit again.")
            );
            return 0;
        }

        boolean gave = OutbackKitsAPI.giveKit(server, player, kitName);

        if (!gave) {
            player.sendSystemMessage(Component.literal("You cannot use this kit right now."));
            return 0;
        }

        String displayName = kit.displayName();

        // Falls back to the name as typed when the kit has no display name, so a player who typed
        // STARTER sees STARTER.
        if (displayName == null || displayName.isBlank()) {
            displayName = kitName;
        }

        player.sendSystemMessage(Component.literal("You received the " + displayName + "!"));
        return 1;
    }

    /**
     * Splits milliseconds into whole units, dropping any fraction of a second, and shows three
     * units starting from the largest non-zero one; for example 90,061,000 ms is 90,061 s, giving
     * 1 day with 3,661 s left, then 1 hour with 61 s left, then 1 minute and 1 second, shown as
     * "1d 1h 1m" without the seconds.
     */
    private static String formatTime(long milliseconds) {
        long totalSeconds = milliseconds / 1000L;

        long days = totalSeconds / 86400L;
        totalSeconds %= 86400L;

        long hours = totalSeconds / 3600L;
        totalSeconds %= 3600L;

        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;

        if (days > 0) {
            return days + "d " + hours + "h " + minutes + "m";
        }

        if (hours > 0) {
            return hours + "h " + minutes + "m " + seconds + "s";
        }

        if (minutes > 0) {
            return minutes + "m " + seconds + "s";
        }

        // Under one minute only seconds are shown, so a remaining cooldown below 1000 ms prints as
        // "0s" even though it still blocks the kit.
        return seconds + "s";
    }
}
