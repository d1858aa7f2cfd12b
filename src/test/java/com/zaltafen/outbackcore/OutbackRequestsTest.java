/*
 * Checks /tpa, /tpaccept, /tpdeny, /back and the trade requests through their exact replies. It
 * covers who moves on accept, the five-second resend wait after a denial, which check runs first,
 * and that a trade ends when a player leaves.
 */
package com.zaltafen.outbackcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class OutbackRequestsTest extends OutbackServerTest {
    @Test
    void anAcceptedTpaRequestTeleportsTheRequesterToTheTarget() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        // Bob is moved away so the accepted teleport shows in Alice's coordinates.
        bob.teleportTo(server.overworld(), 100, 70, -20, 0, 0);

        assertEquals("TPA request sent to Bob.", run(alice, "/tpa Bob"));
        assertEquals("Use /tpaccept to accept or /tpdeny to deny.", last(bob));
        assertEquals("You accepted Alice's TPA request.", run(bob, "/tpaccept"));
        assertEquals("Your TPA request was accepted by Bob.", last(alice));
        // The requester moves to the target, not the other way round.
        assertEquals(100.0, alice.getX());
        assertEquals(-20.0, alice.getZ());
    }

    @Test
    void aDeniedTpaRequestIsGoneAndTheSenderWaitsFiveSeconds() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        run(alice, "/tpa Bob");

        assertEquals("TPA request denied.", run(bob, "/tpdeny"));
        assertEquals("Bob denied your TPA request.", last(alice));
        assertEquals("You do not have a pending TPA request.", run(bob, "/tpaccept"));
        // A denial makes the sender wait 5 seconds, so an immediate resend is refused.
        assertEquals("You must wait 5 seconds before sending another TPA request.", run(alice, "/tpa Bob"));
        // Alice is still waiting out the cooldown here, yet the self-target reply wins, so this
        // check comes before the cooldown.
        assertEquals("You cannot send a TPA request to yourself.", run(alice, "/tpa Alice"));
    }

    @Test
    void backReturnsToWhereTheLastTeleportStarted() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        // This is where the teleport starts, and /back must return to it.
        alice.teleportTo(server.overworld(), 5, 64, 7, 0, 0);
        bob.teleportTo(server.overworld(), 100, 70, -20, 0, 0);
        run(alice, "/tpa Bob");
        run(bob, "/tpaccept");

        assertEquals("Teleported back.", run(alice, "/back"));
        assertEquals(5.0, alice.getX());
        assertEquals(7.0, alice.getZ());
    }

    @Test
    void aTradeEndsWhenAPlayerLeavesSoBothCanTradeAgain() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");

        assertEquals("Trade request sent to Bob.", run(alice, "/trade Bob"));
        // Alice has a second request out to Carol while Bob's is still pending.
        run(alice, "/trade Carol");
        assertEquals("Trade window will be added next.", run(bob, "/tradeaccept"));
        assertTrue(texts(alice).contains("Bob accepted your trade request."));
        // Alice is now trading with Bob.
        assertEquals("You are already trading.", run(alice, "/trade Bob"));
        // Carol's request from Alice stopped being valid once Alice's trade with Bob began.
        assertEquals("The trade request is no longer valid.", run(carol, "/tradeaccept"));

        // Bob leaving ends the trade for both players.
        server.getPlayerList().leave(bob);
        bob = join("Bob");

        assertEquals("Trade request sent to Alice.", run(bob, "/trade Alice"));
        assertEquals("Trade window will be added next.", run(alice, "/tradeaccept"));
        assertTrue(texts(alice).contains("Trade accepted."));
    }

    @Test
    void tradeRequestsAreRefusedToYourselfToOfflinePlayersAndOverAPendingOne() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");

        assertEquals("You cannot trade with yourself.", run(alice, "/trade Alice"));
        // Dave never joined.
        assertEquals("That player is not online.", run(alice, "/trade Dave"));
        run(alice, "/trade Bob");
        // A target may hold only one pending trade request at a time.
        assertEquals("That player already has a pending trade request.", run(carol, "/trade Bob"));

        assertEquals("Trade request denied.", run(bob, "/tradedeny"));
        assertEquals("Bob denied your trade request.", last(alice));
        // The denial removed the request.
        assertEquals("You do not have a pending trade request.", run(bob, "/tradeaccept"));
    }
}
