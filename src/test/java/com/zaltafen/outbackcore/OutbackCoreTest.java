/*
 * Checks mod-wide behaviour: loading registers the ten currency items and the four config files,
 * and balances, ranks, permissions and kit cooldowns come back after a restart. It also checks
 * that an unparseable permissions file is set aside, that first-join rewards happen only once, and
 * that the tab-list name carries the rank prefix and colour.
 */
package com.zaltafen.outbackcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltafen.outbackcore.config.OutbackCoreConfig;
import com.zaltafen.outbackcore.config.OutbackEconomyConfig;
import com.zaltafen.outbackcore.config.OutbackPermissionsConfig;
import com.zaltafen.outbackcore.config.OutbackRanksConfig;
import com.zaltafen.outbackcore.kits.OutbackKitsAPI;
import com.zaltafen.outbackcore.permissions.OutbackPermissionsAPI;
import com.zaltafen.outbackcore.ranks.OutbackRanksAPI;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

class OutbackCoreTest extends OutbackServerTest {
    @Test
    void loadingTheModRegistersTheCurrencyItemsAndTheConfigSpecs() {
        for (String item : List.of("coin_50c", "coin_1_dollar", "coin_2_dollar", "note_5_dollar", "note_10_dollar",
                "note_20_dollar", "note_50_dollar", "note_100_dollar", "note_1000_dollar", "note_10000_dollar")) {
            // The item id is passed as the failure message, so a missing item is named in the
            // report.
            assertTrue(BuiltInRegistries.ITEM.getOptional(new ResourceLocation("outbackcore", item)).isPresent(), item);
        }

        // Comparing against the whole map makes an extra config, a missing one or a file bound to
        // the wrong spec all fail.
        assertEquals(Map.of("outbackcore.toml", OutbackCoreConfig.SPEC, "outbackeconomy.toml", OutbackEconomyConfig.SPEC,
                        "outbackpermissions.toml", OutbackPermissionsConfig.SPEC, "outbackranks.toml", OutbackRanksConfig.SPEC),
                ModList.get().getModContainerById("outbackcore").orElseThrow().getConfigs());
    }

    @Test
    void balancesRanksPermissionsAndKitCooldownsSurviveARestart() throws IOException {
        ServerPlayer alice = join("Alice");
        // /money adds to the $1000.00 a new player starts with, so after the restart the balance
        // is 100_000 + 500 = 100_500 cents.
        console("/money Alice 5");
        console("/rankset Alice vip");
        OutbackPermissionsAPI.addPermission(server, alice.getUUID(), "outbackcore.invsee");
        run(alice, "/kit starter");
        assertTrue(Files.exists(folder.resolve("config/outbackcore/core.toml")));
        assertTrue(Files.isDirectory(folder.resolve("outbackcore/data")));

        // restart reuses the same temp folder, and Alice joins again so the checks below read the
        // new server's player.
        restart();
        alice = join("Alice");

        assertEquals(100_500L, balance(alice));
        assertEquals("vip", OutbackRanksAPI.getRank(server, alice));
        assertEquals(List.of("outbackcore.invsee"), OutbackPermissionsAPI.getPermissions(server, alice.getUUID()));
        // Only a positive remainder is required, because some time passes between the claim and
        // this check.
        assertTrue(OutbackKitsAPI.getRemainingCooldown(server, alice.getUUID(), "starter") > 0);

        // An unreadable permissions file is kept, not erased by the next save
        server.stop();
        // Removing every closing brace leaves JSON that cannot parse; the server is stopped above
        // so the edit is not overwritten while it runs.
        String permissions = Files.readString(folder.resolve("outbackcore/data/permissions.json")).replace("}", "");
        Files.writeString(folder.resolve("outbackcore/data/permissions.json"), permissions);
        startServer();
        // Adding a permission forces a save, and the unparseable text must then be found unchanged
        // in permissions.json.broken.
        OutbackPermissionsAPI.addPermission(server, alice.getUUID(), "outbackcore.endersee");
        assertEquals(permissions, Files.readString(folder.resolve("outbackcore/data/permissions.json.broken")));
    }

    @Test
    void firstJoinGivesTheStartingMoneyOnceAndTheDefaultRank() throws IOException {
        // The file sets only starting_money, so $250.50 becomes 25_050 cents, which is checked
        // below.
        Files.writeString(folder.resolve("config/outbackcore/economy.toml"), "starting_money = 250.50\n");
        restart();

        ServerPlayer bob = join("Bob");
        assertEquals(List.of("Welcome to the server!", "You received $250.50 starting money."), texts(bob));
        // The match is on raw text, so it depends on the JSON being written with a space after the
        // colon.
        assertTrue(Files.readString(folder.resolve("outbackcore/data/ranks.json")).contains("\"" + bob.getUUID() + "\": \"default\""));

        server.getPlayerList().leave(bob);
        bob = join("Bob");
        // After rejoining, Bob gets no messages at all, so neither the welcome nor the money
        // repeats, and the balance stays 25_050 rather than 50_100.
        assertEquals(List.of(), texts(bob));
        assertEquals(25_050L, balance(bob));
    }

    @Test
    void theTabListShowsTheRankPrefixInTheRankColour() {
        ServerPlayer alice = join("Alice");
        // A player with no rank set shows the Default prefix.
        assertEquals("[Default] Alice", alice.getTabListDisplayName().getString());

        console("/rankset Alice owner");
        MutableComponent name = (MutableComponent) alice.getTabListDisplayName();
        assertEquals("[Owner] Alice", name.getString());
        // The colour is read from the first sibling, not from the root component, so the prefix
        // must be the first appended part and carry the owner rank's dark red.
        assertEquals(ChatFormatting.DARK_RED, ((MutableComponent) name.getSiblings().get(0)).getColor());
    }
}
