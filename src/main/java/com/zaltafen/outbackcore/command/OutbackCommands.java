/*
 * Registers the player-facing money commands /balance, /pay, /deposit and /withdraw on the
 * Brigadier dispatcher. Each command's requires check admits only a ServerPlayer whose rank grants
 * the matching outbackcore.* node, so the console and other non-player sources cannot run them.
 * Typed amounts are dollar strings that parseMoney turns into positive cents, and all money
 * reaches the economy through OutbackEconomyAPI in cents. Replies are built with formatMoney, and
 * executors return 1 on success and 0 on every rejected case.
 */
package com.zaltafen.outbackcore.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.zaltafen.outbackcore.api.OutbackEconomyAPI;
import com.zaltafen.outbackcore.ranks.OutbackRanksAPI;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class OutbackCommands {
    private OutbackCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("balance")
                .requires(source -> {
                    if (source.getEntity() instanceof ServerPlayer player) {
                        return OutbackRanksAPI.hasPermission(source.getServer(), player.getUUID(), "outbackcore.balance");
                    }

                    return false;
                })
                .executes(context -> {
                    // getPlayerOrException would throw for a non-player source, but the requires
                    // check has already limited the command to players.
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    MinecraftServer server = context.getSource().getServer();

                    long balance = OutbackEconomyAPI.getBalance(server, player);

                    player.sendSystemMessage(Component.literal(
                            "Your balance is " + formatMoney(balance)
                    ));

                    return 1;
                }));

        event.getDispatcher().register(Commands.literal("pay")
                .requires(source -> {
                    if (source.getEntity() instanceof ServerPlayer player) {
                        return OutbackRanksAPI.hasPermission(source.getServer(), player.getUUID(), "outbackcore.pay");
                    }

                    return false;
                })
                .then(Commands.argument("player", StringArgumentType.word())
                        .then(Commands.argument("amount", StringArgumentType.word())
                                .executes(context -> {
                                    ServerPlayer sender = context.getSource().getPlayerOrException();
                                    MinecraftServer server = context.getSource().getServer();

                                    String targetName = StringArgumentType.getString(context, "player");
                                    String amountText = StringArgumentType.getString(context, "amount");

                                    Long amount = parseMoney(amountText);

                                    // parseMoney returns null for unparsable text, more than two
                                    // decimal places, overflow and non-positive values, so a
                                    // non-null amount here is always at least one cent.
                                    if (amount == null || amount <= 0) {
                                        sender.sendSystemMessage(Component.literal("Invalid amount. Example: /pay Steve 25.50"));
                                        return 0;
                                    }

                                    // Only online players can be paid; offline names resolve to
                                    // null and stop the command before any money moves.
                                    ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);

                                    if (target == null) {
                                        sender.sendSystemMessage(Component.literal("That player is not online."));
                                        return 0;
                                    }

                                    // Self-payment is rejected before the transfer, comparing
                                    // UUIDs rather than names.
                                    if (target.getUUID().equals(sender.getUUID())) {
                                        sender.sendSystemMessage(Component.literal("You cannot pay yourself."));
                                        return 0;
                                    }

                                    boolean success = OutbackEconomyAPI.transfer(
                                            server,
                                            sender.getUUID(),
                                            target.getUUID(),
                                            amount
                                    );

                                    // Any false result from transfer is reported to the sender as
                                    // insufficient funds, and neither party is messaged about a
                                    // payment.
                                    if (!success) {
                                        sender.sendSystemMessage(Component.literal("You do not have enough money."));
                                        return 0;
                                    }

                                    sender.sendSystemMessage(Component.literal(
                                            "You paid " + target.getGameProfile().getName() + " " + formatMoney(amount) + "."
                                    ));

                                    target.sendSystemMessage(Component.literal(
                                            "You received " + formatMoney(amount) + " from " + sender.getGameProfile().getName() + "."
                                    ));

                                    return 1;
                                }))));

        event.getDispatcher().register(Commands.literal("deposit")
                .requires(source -> {
                    if (source.getEntity() instanceof ServerPlayer player) {
                        return OutbackRanksAPI.hasPermission(source.getServer(), player.getUUID(), "outbackcore.deposit");
                    }

                    return false;
                })
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    MinecraftServer server = context.getSource().getServer();

                    // The returned value is the number of cents credited; zero or less means
                    // nothing was deposited.
                    long deposited = OutbackEconomyAPI.depositPhysicalCurrency(server, player);

                    if (deposited <= 0) {
                        player.sendSystemMessage(Component.literal("You do not have any Outback currency to deposit."));
                        return 0;
                    }

                    // The balance is re-read after the deposit so the message shows the updated
                    // total.
                    long newBalance = OutbackEconomyAPI.getBalance(server, player);

                    player.sendSystemMessage(Component.literal(
                            "Deposited " + formatMoney(deposited) + "."
                    ));

                    player.sendSystemMessage(Component.literal(
                            "New balance: " + formatMoney(newBalance)
                    ));

                    return 1;
                }));

        event.getDispatcher().register(Commands.literal("withdraw")
                .requires(source -> {
                    if (source.getEntity() instanceof ServerPlayer player) {
                        return OutbackRanksAPI.hasPermission(source.getServer(), player.getUUID(), "outbackcore.withdraw");
                    }

                    return false;
                })
                .then(Commands.argument("amount", StringArgumentType.word())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            MinecraftServer server = context.getSource().getServer();

                            String amountText = StringArgumentType.getString(context, "amount");
                            Long amount = parseMoney(amountText);

                            if (amount == null || amount <= 0) {
                                player.sendSystemMessage(Component.literal("Invalid amount. Example: /withdraw 25.50"));
                                return 0;
                            }

                            // Amount is in cents, so 2550 ($25.50) passes since 2550 % 50 == 0,
                            // while 2525 ($25.25) is rejected.
                            if (amount % 50 != 0) {
                                player.sendSystemMessage(Component.literal("Withdrawals must be in 50c increments."));
                                return 0;
                            }

                            boolean success = OutbackEconomyAPI.withdrawPhysicalCurrency(server, player, amount);

                            // The failure cause is inferred afterwards: with balance 1000 and
                            // amount 2000 the balance check reports lack of money, otherwise the
                            // failure is attributed to inventory space.
                            if (!success) {
                                long balance = OutbackEconomyAPI.getBalance(server, player);

                                if (balance < amount) {
                                    player.sendSystemMessage(Component.literal(
                                            "You do not have enough money. Your balance is " + formatMoney(balance) + "."
                                    ));
                                } else {
                                    player.sendSystemMessage(Component.literal("You do not have enough inventory space for that withdrawal."));
                                }

                                return 0;
                            }

                            long newBalance = OutbackEconomyAPI.getBalance(server, player);

                            player.sendSystemMessage(Component.literal(
                                    "Withdrew " + formatMoney(amount) + " into physical currency."
                            ));

                            player.sendSystemMessage(Component.literal(
                                    "New balance: " + formatMoney(newBalance)
                            ));

                            return 1;
                        })));
    }

    /**
     * Turns a dollar string into cents, or null on any rejection. Trace for "25.50": stripping
     * zeros gives 25.5 (scale 1, precision 3), setScale gives 25.50, and moving the point gives
     * 2550. "1.005" has scale 3 and returns null; "1e3" strips to 1E+3 (scale -3), passes the
     * digit check with 4 integer digits and yields 100000; "0" and "-5" reach the cents check and
     * return null.
     */
    private static Long parseMoney(String text) {
        try {
            BigDecimal value = new BigDecimal(text).stripTrailingZeros();

            // More than two decimals or more dollar digits than a long of cents holds is never valid, and a far
            // exponent would make the rescale below build a huge power of ten
            if (value.scale() > 2 || value.precision() - value.scale() > 17) {
                return null;
            }

            // UNNECESSARY cannot throw here because the scale is already at most 2, so widening to
            // 2 only adds zeros.
            value = value.setScale(2, RoundingMode.UNNECESSARY);

            // Seventeen dollar digits can still exceed a long once multiplied by 100
            // (99999999999999999 becomes 9999999999999999900), so longValueExact throws
            // ArithmeticException and the catch below returns null.
            long cents = value
                    .movePointRight(2)
                    .longValueExact();

            if (cents <= 0) {
                return null;
            }

            return cents;
        } catch (NumberFormatException | ArithmeticException exception) {
            return null;
        }
    }

    /**
     * Splits cents into dollars by integer division and a two-digit remainder, so 2550 prints as
     * $25.50 and 5 prints as $0.05.
     */
    private static String formatMoney(long cents) {
        long dollars = cents / 100;
        long remainingCents = Math.abs(cents % 100);

        return String.format("$%d.%02d", dollars, remainingCents);
    }
}
