/*
 * Registers the /tpa, /tpaccept, /tpdeny and /back commands on top of the request state in
 * OutbackTPA. Each command is usable only by a player source that holds its own permission node,
 * checked through OutbackRanksAPI in requires. A request flows from /tpa, which checks the target,
 * self-targeting and the cooldown before storing it, to /tpaccept, which consumes it and moves the
 * requester to the target, or /tpdeny, which discards it. Each accepted teleport and each /back
 * saves the mover's current position first, so repeated /back swaps between the last two spots.
 */
package com.zaltafen.outbackcore.tpa;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.zaltafen.outbackcore.ranks.OutbackRanksAPI;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class OutbackTPACommands {
    private OutbackTPACommands() {
    }

    /**
     * Executors return 1 on success and 0 when they only sent an explanatory message, so ordinary
     * failures are reported in chat rather than thrown.
     */
    public static void register(RegisterCommandsEvent event) {
        // Console and other non-player sources fail the instanceof check, so each command is
        // unavailable to them entirely.
        event.getDispatcher().register(Commands.literal("tpa")
                .requires(source -> source.getEntity() instanceof ServerPlayer player
                        && OutbackRanksAPI.hasPermission(source.getServer(), player.getUUID(), "outbackcore.tpa.use"))
                .then(Commands.argument("player", StringArgumentType.word())
                        .executes(context -> {
                            ServerPlayer requester = context.getSource().getPlayerOrException();
                            MinecraftServer server = context.getSource().getServer();
                            String targetName = StringArgumentType.getString(context, "player");
                            // The word argument takes a single token; an offline or unknown name
                            // yields null, handled below.
                            ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);

                            if (target == null) {
                                requester.sendSystemMessage(Component.literal("That player is not online."));
                                return 0;
                            }

                            if (target.getUUID().equals(requester.getUUID())) {
                                requester.sendSystemMessage(Component.literal("You cannot send a TPA request to yourself."));
                                return 0;
                            }

                            // The cooldown only begins in createRequest, so the rejected attempts
                            // above never start it.
                            if (!OutbackTPA.canSendRequest(requester)) {
                                // Ceiling division: 4,001 ms remaining gives (4001 + 999) / 1000 =
                                // 5 seconds, while exactly 4,000 ms gives 4.
                                long remaining = OutbackTPA.getCooldownRemaining(requester);
                                // Round up to whole seconds
                                long seconds = (remaining + 999L) / 1000L;
                                requester.sendSystemMessage(Component.literal(
                                        "You must wait " + seconds + " seconds before sending another TPA request."));
                                return 0;
                            }

                            // Overwrites any request the target already had from someone else,
                            // without telling that earlier requester.
                            OutbackTPA.createRequest(requester, target);
                            requester.sendSystemMessage(Component.literal(
                                    "TPA request sent to " + target.getGameProfile().getName() + "."));
                            target.sendSystemMessage(Component.literal(
                                    requester.getGameProfile().getName() + " wants to teleport to you."));
                            target.sendSystemMessage(Component.literal(
                                    "Use /tpaccept to accept or /tpdeny to deny."));
                            return 1;
                        })));

        event.getDispatcher().register(Commands.literal("tpaccept")
                .requires(source -> source.getEntity() instanceof ServerPlayer player
                        && OutbackRanksAPI.hasPermission(source.getServer(), player.getUUID(), "outbackcore.tpa.accept"))
                .executes(context -> {
                    ServerPlayer target = context.getSource().getPlayerOrException();
                    // acceptRequest removes the request before returning, so a second /tpaccept
                    // reports nothing pending even if this one fails below.
                    ServerPlayer requester = OutbackTPA.acceptRequest(target);

                    if (requester == null) {
                        target.sendSystemMessage(Component.literal("You do not have a pending TPA request."));
                        return 0;
                    }

                    // A dead requester leaves the request already consumed, so they must send a
                    // new /tpa.
                    if (!requester.isAlive()) {
                        target.sendSystemMessage(Component.literal("That player is no longer available."));
                        return 0;
                    }

                    // Saved before the move, so /back returns the requester to where they stood at
                    // acceptance, not where they were when sending.
                    OutbackTPA.setBackLocation(requester);
                    // Uses the target's level, so teleports work across dimensions, while the
                    // requester keeps their own facing.
                    requester.teleportTo(target.serverLevel(), target.getX(), target.getY(), target.getZ(),
                            requester.getYRot(), requester.getXRot());
                    requester.sendSystemMessage(Component.literal(
                            "Your TPA request was accepted by " + target.getGameProfile().getName() + "."));
                    target.sendSystemMessage(Component.literal(
                            "You accepted " + requester.getGameProfile().getName() + "'s TPA request."));
                    return 1;
                }));

        event.getDispatcher().register(Commands.literal("tpdeny")
                .requires(source -> source.getEntity() instanceof ServerPlayer player
                        && OutbackRanksAPI.hasPermission(source.getServer(), player.getUUID(), "outbackcore.tpa.deny"))
                .executes(context -> {
                    ServerPlayer target = context.getSource().getPlayerOrException();

                    // Expired requests count as absent here, because getRequest removes any
                    // request older than the timeout.
                    if (OutbackTPA.getRequest(target) == null) {
                        target.sendSystemMessage(Component.literal("You do not have a pending TPA request."));
                        return 0;
                    }

                    OutbackTPA.TpaRequest request = OutbackTPA.getRequest(target);
                    OutbackTPA.denyRequest(target);

                    // The requester is told only if still online; otherwise the denial reaches
                    // nobody but the target.
                    ServerPlayer requester = target.getServer().getPlayerList().getPlayer(request.requester());
                    if (requester != null) {
                        requester.sendSystemMessage(Component.literal(
                                target.getGameProfile().getName() + " denied your TPA request."));
                    }

                    target.sendSystemMessage(Component.literal("TPA request denied."));
                    return 1;
                }));

        event.getDispatcher().register(Commands.literal("back")
                .requires(source -> source.getEntity() instanceof ServerPlayer player
                        && OutbackRanksAPI.hasPermission(source.getServer(), player.getUUID(), "outbackcore.back"))
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    OutbackTPA.BackLocation location = OutbackTPA.getBackLocation(player);

                    if (location == null) {
                        player.sendSystemMessage(Component.literal("You do not have a previous location."));
                        return 0;
                    }

                    // If the saved dimension is not loaded, the player is moved to the saved
                    // coordinates in their current level instead.
                    ServerLevel level = player.getServer().getLevel(location.dimension());
                    if (level == null) {
                        level = player.serverLevel();
                    }

                    // Overwriting the back location before teleporting lets a second /back return
                    // to where this one started: A to B, then back to A.
                    OutbackTPA.setBackLocation(player);
                    player.teleportTo(level, location.x(), location.y(), location.z(), location.yRot(), location.xRot());
                    player.sendSystemMessage(Component.literal("Teleported back."));
                    return 1;
                }));
    }
}
