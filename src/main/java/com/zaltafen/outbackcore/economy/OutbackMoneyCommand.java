/*
 * Registers /money <player> <amount>, which adds the parsed amount to an online player's balance
 * through the server's OutbackEconomy and reports it to both the sender and the receiver. Player
 * senders need the outbackcore.money permission from the ranks API, while other sources pass.
 * parseMoney turns dollar text into cents, and formatMoney prints cents back as dollars.
 */
package com.zaltafen.outbackcore.economy;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.zaltafen.outbackcore.ranks.OutbackRanksAPI;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class OutbackMoneyCommand {
    private OutbackMoneyCommand() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("money")
                        .requires(source -> {
                            // Only players are checked against the permission node; the console
                            // and other non-player sources always pass.
                            if (source.getEntity() instanceof ServerPlayer player) {
                                return OutbackRanksAPI.hasPermission(source.getServer(), player.getUUID(), "outbackcore.money");
                            }

                            return true;
                        })
                        .then(
                                Commands.argument("player", StringArgumentType.word())
                                        .then(
                                                Commands.argument("amount", StringArgumentType.word())
                                                        .executes(context -> {
                                                            MinecraftServer server = context.getSource().getServer();

                                                            String playerName = StringArgumentType.getString(context, "player");
                                                            String amountText = StringArgumentType.getString(context, "amount");

                                                            // Looks the name up exactly among online players, so
                                                            // offline players cannot be paid.
                                                            ServerPlayer target = server.getPlayerList().getPlayerByName(playerName);

                                                            if (target == null) {
                                                                context.getSource().sendFailure(Component.literal("That player is not online."));
                                                                return 0;
                                                            }

                                                            // Both arguments are single words, so the amount
                                                            // arrives as raw text and is parsed here rather than
                                                            // by a numeric argument type.
                                                            Long amount = parseMoney(amountText);

                                                            // Rejects unparseable text as well as zero or
                                                            // negative amounts, returning 0 as the failure
                                                            // result.
                                                            if (amount == null || amount <= 0) {
                                                                context.getSource().sendFailure(Component.literal("Invalid amount. Example: /money Steve 1000"));
                                                                return 0;
                                                            }

                                                            OutbackEconomy economy = OutbackEconomy.get(server);
                                                            economy.depositBalance(target.getUUID(), amount);

                                                            // The true flag lets the feedback reach other
                                                            // operators and the log as well as the sender.
                                                            context.getSource().sendSuccess(
                                                                    () -> Component.literal("Gave " + formatMoney(amount) + " to " + target.getGameProfile().getName() + "."),
                                                                    true
                                                            );

                                                            target.sendSystemMessage(Component.literal("You received " + formatMoney(amount) + "."));
                                                            // The balance is read after the deposit, so it
                                                            // includes this payment.
                                                            target.sendSystemMessage(Component.literal("Your new balance is " + formatMoney(economy.getBalance(target.getUUID())) + "."));

                                                            return 1;
                                                        })
                                        )
                        )
        );
    }

    /**
     * Turns dollar text into cents, or null when it is invalid: 12.5 gives 1,250, 1e3 gives
     * 100,000, and 0.001 and -5 give null. stripTrailingZeros lets 10.500 pass the scale check as
     * 10.5.
     */
    private static Long parseMoney(String text) {
        try {
            BigDecimal value = new BigDecimal(text).stripTrailingZeros();

            // More than two decimals or more dollar digits than a long of cents holds is never valid, and a far
            // exponent would make the rescale below build a huge power of ten
            if (value.scale() > 2 || value.precision() - value.scale() > 17) {
                return null;
            }

            value = value.setScale(2, RoundingMode.UNNECESSARY);

            // A 17-digit dollar value can still exceed a long of cents; longValueExact then throws
            // ArithmeticException, which the catch turns into null.
            long cents = value.movePointRight(2).longValueExact();

            if (cents <= 0) {
                return null;
            }

            return cents;
        } catch (NumberFormatException | ArithmeticException exception) {
            return null;
        }
    }

    /**
     * Same formatting as OutbackEconomy.formatMoney, e.g. 1,250 cents prints $12.50.
     */
    private static String formatMoney(long cents) {
        long dollars = cents / 100;
        long remaining = Math.abs(cents % 100);

        return String.format("$%d.%02d", dollars, remaining);
    }
}
