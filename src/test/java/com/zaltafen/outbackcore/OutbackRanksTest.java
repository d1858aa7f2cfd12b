/*
 * Checks who may use /rankset and its replies, how the rank and permission APIs combine rank,
 * inherited, wildcard and per-player permissions, and that ranks.toml replaces the built-in ranks.
 * The test shows that ranks which inherit from each other still give answers.
 */
package com.zaltafen.outbackcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltafen.outbackcore.permissions.OutbackPermissionsAPI;
import com.zaltafen.outbackcore.ranks.OutbackRanksAPI;

import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class OutbackRanksTest extends OutbackServerTest {
    @Test
    void operatorsAndTheConsoleSetRanks() {
        ServerPlayer alice = join("Alice");

        // Alice is not allowed /rankset, so the command is hidden from her.
        assertEquals("Unknown or incomplete command.", run(alice, "/rankset Alice owner"));
        // The reply uses the display name VIP, while the stored rank id is vip.
        assertEquals("Set Alice's rank to VIP.", console("/rankset Alice vip"));
        assertEquals("Your rank is now VIP.", last(alice));
        // An unknown rank leaves vip in place.
        assertEquals("That rank does not exist.", console("/rankset Alice king"));
        assertEquals("vip", OutbackRanksAPI.getRank(server, alice.getUUID()));
    }

    @Test
    void theRanksAndPermissionsApiGivesInheritedWildcardAndPlayerPermissions() {
        UUID alice = join("Alice").getUUID();
        UUID bob = join("Bob").getUUID();

        assertTrue(OutbackRanksAPI.setRank(server, alice, "vip"));
        assertEquals("[VIP]", OutbackRanksAPI.getPrefix(server, alice));
        assertEquals("gold", OutbackRanksAPI.getColor(server, alice));
        // vip is expected to have the starter kit permission but not outbackcore.money.
        assertTrue(OutbackRanksAPI.hasPermission(server, alice, "outbackcore.kit.starter"));
        assertFalse(OutbackRanksAPI.hasPermission(server, alice, "outbackcore.money"));

        // A per-player wildcard is granted here.
        OutbackPermissionsAPI.addPermission(server, bob, "outbackcore.admin.*");
        assertTrue(OutbackPermissionsAPI.hasPermission(server, bob, "outbackcore.admin.ban"));
        // outbackcore.pay comes from Bob's rank, so OutbackPermissionsAPI checks both the rank and
        // the player's own grants.
        assertTrue(OutbackPermissionsAPI.hasPermission(server, bob, "outbackcore.pay"));
        // OutbackRanksAPI looks only at the rank, so the per-player grant is not seen.
        assertFalse(OutbackRanksAPI.hasPermission(server, bob, "outbackcore.admin.ban"));

        OutbackPermissionsAPI.removePermission(server, bob, "outbackcore.admin.*");
        assertFalse(OutbackPermissionsAPI.hasPermission(server, bob, "outbackcore.admin.ban"));
    }

    @Test
    void ranksOfTheirOwnReplaceTheBuiltInOnesAndAnInheritanceCycleEnds() throws IOException {
        // guest and helper inherit from each other. The checks below expect the lookup to end,
        // with helper's outbackcore.tpa.* reaching guest.
        Files.writeString(folder.resolve("config/outbackcore/ranks.toml"), """
                [ranks.guest]
                prefix = "[Guest]"
                color = "green"
                inherits = "helper"
                permissions = "outbackcore.balance"

                [ranks.helper]
                inherits = "guest"
                permissions = "outbackcore.tpa.*"
                """);
        restart();
        ServerPlayer alice = join("Alice");

        // A new player is expected to be placed in guest.
        assertEquals("guest", OutbackRanksAPI.getRank(server, alice));
        assertTrue(OutbackRanksAPI.hasPermission(server, alice.getUUID(), "outbackcore.tpa.use"));
        assertFalse(OutbackRanksAPI.hasPermission(server, alice.getUUID(), "outbackcore.pay"));
        // vip was built in and no longer exists once the file defines ranks.
        assertEquals("That rank does not exist.", console("/rankset Alice vip"));
        assertEquals("[Guest] Alice", alice.getTabListDisplayName().getString());
    }
}
