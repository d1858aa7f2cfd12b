/*
 * Registers /rankset <player> <rank>. The command resolves an online player by name, checks that
 * the rank exists in OutbackRanks, stores it, and tells both the sender and the target. Each
 * failure sends a failure message and returns 0, and success returns 1.
 */
package com.zaltafen.outbackcore.ranks;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class OutbackRankCommands {

    private OutbackRankCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        // Access depends only on the vanilla permission level 2 of the command source. The Outback
        // permission lists are not consulted here.
        event.getDispatcher().register(
                Commands.literal("rankset")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument(
                                        "player",
                                        StringArgumentType.word()
                                )
                                .then(Commands.argument(
                                                "rank",
                                                StringArgumentType.word()
                                        )
                                        .executes(context -> {
                                            MinecraftServer server =
                                                    context.getSource().getServer();

                                            String playerName =
                                                    StringArgumentType.getString(
                                                            context,
                                                            "player"
                                                    );

                                            String rank =
                                                    StringArgumentType.getString(
                                                            context,
                                                            "rank"
                                                    );

                                            // Only players currently online are found, so offline
                                            // players cannot have their rank set through this
                                            // command.
                                            ServerPlayer target =
                                                    server.getPlayerList()
                                                            .getPlayerByName(playerName);

                                            if (target == null) {
                                                context.getSource().sendFailure(
                                                        Component.literal(
                                                                "That player is not online."
                                                        )
                                                );

                                                return 0;
                                            }

                                            OutbackRanks ranks =
                                                    OutbackRanks.get(server);

                                            // getRankNames returns a copy of the defined names,
                                            // and the match is exact and case-sensitive.
                                            if (!ranks.getRankNames().contains(rank)) {
                                                context.getSource().sendFailure(
                                                        Component.literal(
                                                                "That rank does not exist."
                                                        )
                                                );

                                                return 0;
                                            }

                                            // setRank checks the name again, returns false for an
                                            // unknown rank, and saves the rank file when it stores
                                            // the rank.
                                            if (!ranks.setRank(
                                                    target.getUUID(),
                                                    rank
                                            )) {
                                                context.getSource().sendFailure(
                                                        Component.literal(
                                                                "Could not set the player's rank."
                                                        )
                                                );

                                                return 0;
                                            }

                                            OutbackRanks.Rank rankInfo =
                                                    ranks.getRankInfo(rank);

                                            // A null rankInfo falls back to the raw rank name,
                                            // which keeps the messages below from printing "null".
                                            String displayName =
                                                    rankInfo != null
                                                            ? rankInfo.displayName()
                                                            : rank;

                                            // The supplier builds the message only when it is
                                            // actually sent. Passing true also sends the feedback
                                            // to other operators.
                                            context.getSource().sendSuccess(
                                                    () -> Component.literal(
                                                            "Set "
                                                                    + target.getGameProfile().getName()
                                                                    + "'s rank to "
                                                                    + displayName
                                                                    + "."
                                                    ),
                                                    true
                                            );

                                            target.sendSystemMessage(
                                                    Component.literal(
                                                            "Your rank is now "
                                                                    + displayName
                                                                    + "."
                                                    )
                                            );

                                            // Brigadier reports this value as the command's
                                            // result, with 1 meaning one successful execution.
                                            return 1;
                                        })
                                )
                        )
        );
    }
}
