/*
 * Exercises the money commands and OutbackEconomyAPI, checking each reply word for word and
 * balances in cents, where 100_000 is the $1000.00 a new player gets. It covers paying, how
 * amounts are parsed, depositing and withdrawing coin and note items, money grants from the
 * console or an admin, and the API's balance and physical-currency calls.
 */
package com.zaltafen.outbackcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltafen.outbackcore.api.OutbackEconomyAPI;
import com.zaltafen.outbackcore.item.OutbackItems;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class OutbackEconomyTest extends OutbackServerTest {
    @Test
    void balanceShowsTheStartingMoney() {
        assertEquals("Your balance is $1000.00", run(join("Alice"), "/balance"));
    }

    @Test
    void payMovesMoneyAndRefusesOfflineTargetsYourselfAndTooLittleMoney() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");

        // After paying $25.50, Alice has 1000.00 - 25.50 = 974.50, so the later /pay of 974.51 is
        // one cent too much. The final balances of 97_450 and 102_550 show that only this first
        // payment moved money.
        assertEquals("You paid Bob $25.50.", run(alice, "/pay Bob 25.50"));
        assertEquals("You received $25.50 from Alice.", last(bob));
        assertEquals("That player is not online.", run(alice, "/pay Carol 1"));
        assertEquals("You cannot pay yourself.", run(alice, "/pay Alice 1"));
        assertEquals("You do not have enough money.", run(alice, "/pay Bob 974.51"));
        assertEquals(97_450L, balance(alice));
        assertEquals(102_550L, balance(bob));
    }

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void moneyAmountsWithMoreThanTwoDecimalsZeroNegativeNotANumberOrAFarExponentAreRefused() {
        ServerPlayer alice = join("Alice");
        join("Bob");

        // Each of these must give the same usage reply, and the 10-second timeout on a separate
        // thread fails the test instead of hanging if a far exponent is worked out at full size.
        for (String amount : List.of("1.234", "0", "-5", "abc", "1e100000000", "1e-100000000")) {
            assertEquals("Invalid amount. Example: /pay Steve 25.50", run(alice, "/pay Bob " + amount), amount);
        }

        // The console form of /money has its own example text.
        assertEquals("Invalid amount. Example: /money Steve 1000", console("/money Bob 1e100000000"));

        // None of the refused amounts changed Alice's 100_000 cents.
        assertEquals(100_000L, balance(alice));
    }

    @Test
    void depositTurnsCoinsAndNotesIntoBalance() {
        ServerPlayer alice = join("Alice");
        give(alice, OutbackItems.COIN_50C.get(), 3);
        give(alice, OutbackItems.NOTE_20_DOLLAR.get(), 2);
        give(alice, Items.BREAD, 5);
        // Slot 40 is the offhand, so deposit has to look beyond the main inventory slots.
        alice.getInventory().setItem(40, new ItemStack(OutbackItems.NOTE_10000_DOLLAR.get(), 1));

        run(alice, "/deposit");

        // Here 3 × 0.50 + 2 × 20 + 10000 = 10041.50, and adding that to 1000.00 gives 11041.50.
        // subList(2, 4) skips the two messages from first join.
        assertEquals(List.of("Deposited $10041.50.", "New balance: $11041.50"), texts(alice).subList(2, 4));
        // Both the coins and the offhand note must be used up.
        assertEquals(0, count(alice, OutbackItems.COIN_50C.get()) + count(alice, OutbackItems.NOTE_10000_DOLLAR.get()));
        // Bread is not currency, so all 5 loaves stay.
        assertEquals(5, count(alice, Items.BREAD));
        assertEquals("You do not have any Outback currency to deposit.", run(alice, "/deposit"));
    }

    @Test
    void withdrawPaysTheLargestNotesAndCoinsFirst() {
        ServerPlayer alice = join("Alice");
        // This brings the balance to 1000.00 + 10188.50 = 11188.50, which is exactly one of each
        // note and coin: 10000+1000+100+50+20+10+5+2+1+0.50.
        console("/money Alice 10188.50");

        // Taking the largest value that still fits, one of each denomination leaves nothing over.
        assertEquals("New balance: $0.00", run(alice, "/withdraw 11188.50"));

        for (Supplier<Item> item : List.of(OutbackItems.NOTE_10000_DOLLAR, OutbackItems.NOTE_1000_DOLLAR,
                OutbackItems.NOTE_100_DOLLAR, OutbackItems.NOTE_50_DOLLAR, OutbackItems.NOTE_20_DOLLAR,
                OutbackItems.NOTE_10_DOLLAR, OutbackItems.NOTE_5_DOLLAR, OutbackItems.COIN_2_DOLLAR,
                OutbackItems.COIN_1_DOLLAR, OutbackItems.COIN_50C)) {
            assertEquals(1, count(alice, item.get()));
        }
    }

    @Test
    void withdrawIsRefusedWithoutMoneyOutside50cStepsAndWithoutInventoryRoom() {
        ServerPlayer alice = join("Alice");

        // The request is 50c more than the $1000.00 balance.
        assertEquals("You do not have enough money. Your balance is $1000.00.", run(alice, "/withdraw 1000.50"));
        // 30c is not a whole number of 50c steps.
        assertEquals("Withdrawals must be in 50c increments.", run(alice, "/withdraw 0.30"));

        // 36 stacks of 64 bread fill main slots 0 to 35.
        for (int slot = 0; slot < 36; slot++) {
            give(alice, Items.BREAD, 64);
        }

        // $1.50 needs at least one coin, and no slot is free for it. The checks below show that
        // the refusal leaves both the balance and the inventory untouched.
        assertEquals("You do not have enough inventory space for that withdrawal.", run(alice, "/withdraw 1.50"));
        assertEquals(100_000L, balance(alice));
        assertEquals(0, count(alice, OutbackItems.COIN_1_DOLLAR.get()));
    }

    @Test
    void theConsoleAndAdminsGiveMoney() {
        ServerPlayer alice = join("Alice");

        assertEquals("Gave $12.50 to Alice.", console("/money Alice 12.50"));
        assertEquals("Your new balance is $1012.50.", last(alice));
        // Without the right, the command is hidden, so a player gets the unknown-command reply.
        assertEquals("Unknown or incomplete command.", run(alice, "/money Alice 5"));

        console("/rankset Alice admin");
        // The admin rank grants /money, and 1012.50 + 5 = 1017.50.
        assertEquals("Your new balance is $1017.50.", run(alice, "/money Alice 5"));
    }

    @Test
    void theEconomyApiMovesBalancesAndPhysicalCurrency() {
        ServerPlayer alice = join("Alice");
        UUID bob = join("Bob").getUUID();

        // Amounts are in cents. The sequence runs 100_000 + 500 = 100_500, then - 200 = 100_300,
        // then a refused 1_000_000, then a 300 transfer to Bob leaving 100_000. The self-transfer
        // is refused, 150 is withdrawn as items leaving 99_850, and depositing the items adds 150
        // to reach 100_000.
        OutbackEconomyAPI.deposit(server, alice.getUUID(), 500);
        assertTrue(OutbackEconomyAPI.withdraw(server, alice.getUUID(), 200));
        assertFalse(OutbackEconomyAPI.withdraw(server, alice.getUUID(), 1_000_000));
        assertTrue(OutbackEconomyAPI.transfer(server, alice.getUUID(), bob, 300));
        assertFalse(OutbackEconomyAPI.transfer(server, alice.getUUID(), alice.getUUID(), 1));
        assertTrue(OutbackEconomyAPI.withdrawPhysicalCurrency(server, alice, 150));
        assertEquals(99_850L, OutbackEconomyAPI.getBalance(server, alice.getUUID()));
        assertEquals(150L, OutbackEconomyAPI.depositPhysicalCurrency(server, alice));
        assertEquals(100_000L, balance(alice));
        assertEquals(100_300L, OutbackEconomyAPI.getBalance(server, bob));
    }
}
