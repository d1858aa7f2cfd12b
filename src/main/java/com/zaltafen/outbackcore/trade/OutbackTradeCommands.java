/*
 * Registers three chat commands with the Brigadier dispatcher that drive the trade state held in
 * OutbackTrade. /trade <player> stores a request, /tradeaccept turns a pending request into a
 * session, and /tradedeny discards it. Each command has its own permission node, checked through
 * OutbackRanksAPI, and is open only to player sources. Each handler checks its input, updates the
 * trade state, messages the players involved and returns 1 on success or 0 when the request is
 * refused.
 */
package com.zaltafen.outbackcore.trade;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.zaltafen.outbackcore.ranks.OutbackRanksAPI;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class OutbackTradeCommands {
    private OutbackTradeCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("trade")
                        .requires(source -> source.getEntity() instanceof ServerPlayer player &&
                                OutbackRanksAPI.hasPermission(
                                        source.getServer(),
                                        player.getUUID(),
                                        "outbackcore.trade.use"
                                )
                        )
                        .then(
                                Commands.argument("player", StringArgumentType.word())
                                        .executes(context -> {
                                            // getPlayerOrException throws a command exception for
                                            // a non-player source, although the requires predicate
                                            // already filters those out.
                                            ServerPlayer requester = context.getSource().getPlayerOrException();
                                            MinecraftServer server = context.getSource().getServer();

                                            String targetName = StringArgumentType.getString(context, "player");
                                            // Returns null when no online player has this name.
                                            ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);

                                            if (target == null) {
                                                requester.sendSystemMessage(Component.literal("That player is not online."));
                                                return 0;
                                            }

                                            // Compares UUIDs, so a player cannot reach themselves
                                            // by any other form of their name.
                                            if (target.getUUID().equals(requester.getUUID())) {
                                                requester.sendSystemMessage(Component.literal("You cannot trade with yourself."));
                                                return 0;
                                            }

                                            // The checks run in order and stop at the first
                                            // failure, so the requester sees only one reason.
                                            if (OutbackTrade.isTrading(requester)) {
                                                requester.sendSystemMessage(Component.literal("You are already trading."));
                                                return 0;
                                            }

                                            if (OutbackTrade.isTrading(target)) {
                                                requester.sendSystemMessage(Component.literal("That player is already trading."));
                                                return 0;
                                            }

                                            // getRequest also clears an expired request, so a
                                            // target whose last request timed out can receive a
                                            // new one. A live request blocks this second
                                            // requester, because createRequest would otherwise
                                            // overwrite the first.
                                            if (OutbackTrade.getRequest(target) != null) {
                                                requester.sendSystemMessage(Component.literal("That player already has a pending trade request."));
                                                return 0;
                                            }

                                            OutbackTrade.createRequest(requester, target);

                                            requester.sendSystemMessage(Component.literal(
                                                    "Trade request sent to " + target.getGameProfile().getName() + "."
                                            ));

                                            // The target is told which player asked and how to
                                            // reply. The requester already got a confirmation
                                            // above.
                                            target.sendSystemMessage(Component.literal(
                                                    requester.getGameProfile().getName() + " wants to trade with you."
                                            ));
                                            target.sendSystemMessage(Component.literal(
                                                    "Use /tradeaccept to accept or /tradedeny to deny."
                                            ));

                                            // Brigadier treats the returned int as the command
                                            // result: 1 marks success and 0 marks a refused
                                            // request.
                                            return 1;
                                        })
                        )
        );

        event.getDispatcher().register(
                Commands.literal("tradeaccept")
                        .requires(source -> source.getEntity() instanceof ServerPlayer player &&
                                OutbackRanksAPI.hasPermission(
                                        source.getServer(),
                                        player.getUUID(),
                                        "outbackcore.trade.accept"
                                )
                        )
                        .executes(context -> {
                            ServerPlayer target = context.getSource().getPlayerOrException();

                            // This first read gives a specific message when nothing is pending.
                            // acceptRequest repeats the read and the expiry check itself.
                            var request = OutbackTrade.getRequest(target);

                            if (request == null) {
                                target.sendSystemMessage(Component.literal("You do not have a pending trade request."));
                                return 0;
                            }

                            // A null result means the requester is offline or one of the two
                            // players is already in a session. In each of these cases
                            // acceptRequest has already removed the request, so the target has to
                            // ask for a new one.
                            ServerPlayer requester = OutbackTrade.acceptRequest(target);

                            if (requester == null) {
                                target.sendSystemMessage(Component.literal("The trade request is no longer valid."));
                                return 0;
                            }

                            target.sendSystemMessage(Component.literal("Trade accepted."));
                            requester.sendSystemMessage(Component.literal(
                                    target.getGameProfile().getName() + " accepted your trade request."
                            ));

                            target.sendSystemMessage(Component.literal("Trade window will be added next."));
                            requester.sendSystemMessage(Component.literal("Trade window will be added next."));

                            return 1;
                        })
        );

        event.getDispatcher().register(
                Commands.literal("tradedeny")
                        .requires(source -> source.getEntity() instanceof ServerPlayer player &&
                                OutbackRanksAPI.hasPermission(
                                        source.getServer(),
                                        player.getUUID(),
                                        "outbackcore.trade.deny"
                                )
                        )
                        .executes(context -> {
                            ServerPlayer target = context.getSource().getPlayerOrException();

                            // Read before denyRequest so the requester UUID is still available for
                            // the notice below.
                            var request = OutbackTrade.getRequest(target);

                            if (request == null) {
                                target.sendSystemMessage(Component.literal("You do not have a pending trade request."));
                                return 0;
                            }

                            OutbackTrade.denyRequest(target);

                            // The requester may no longer be online. In that case only the target
                            // is told, and the request is still gone.
                            ServerPlayer requester = target.getServer()
                                    .getPlayerList()
                                    .getPlayer(request.requester());

                            if (requester != null) {
                                requester.sendSystemMessage(Component.literal(
                                        target.getGameProfile().getName() + " denied your trade request."
                                ));
                            }

                            target.sendSystemMessage(Component.literal("Trade request denied."));

                            return 1;
                        })
        );
    }
}
