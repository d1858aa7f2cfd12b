/*
 * Checks /kit: completion, permission and unknown-kit refusals, loading kits.toml in place of the
 * built-in kits, the cooldown, and dropping items that do not fit in a full inventory.
 */
package com.zaltafen.outbackcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.zaltafen.outbackcore.kits.OutbackKits;
import com.zaltafen.outbackcore.kits.OutbackKitsAPI;
import com.zaltafen.outbackcore.permissions.OutbackPermissionsAPI;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class OutbackKitsTest extends OutbackServerTest {
    @Test
    void aKitGivesItsItemsToAPlayerWithItsPermission() throws CommandSyntaxException {
        ServerPlayer alice = join("Alice");

        // Only starter is offered, though vip exists, as the refusal below shows.
        assertEquals(List.of("starter"), server.getCompletions(alice.createCommandSourceStack(), "/kit "));
        assertEquals("You received the Starter Kit!", run(alice, "/kit starter"));
        assertEquals(16, count(alice, Items.BREAD));
        assertEquals(1, count(alice, Items.STONE_PICKAXE));
        assertEquals("You do not have permission to use this kit.", run(alice, "/kit vip"));
        assertEquals("That kit does not exist.", run(alice, "/kit castle"));
    }

    @Test
    void kitsTomlIsReadAndAKitIsRefusedInItsCooldownAndDroppedWhenTheInventoryIsFull() throws IOException {
        // The drops below contain only bread and iron_axe, so Golden_Apple and mystery_meat give
        // nothing.
        Files.writeString(folder.resolve("config/outbackcore/kits.toml"), """
                [kits.food]
                display_name = "Food Pack"
                permission = "outbackcore.kit.food"
                cooldown = 600

                [kits.food.items]
                bread = 70
                Golden_Apple = 1
                iron_axe = 1
                mystery_meat = 3
                """);
        restart();
        ServerPlayer alice = join("Alice");
        // The wildcard covers outbackcore.kit.food.
        OutbackPermissionsAPI.addPermission(server, alice.getUUID(), "outbackcore.kit.*");

        // getKit keeps every entry as written, including those that give no item.
        assertEquals(new OutbackKits.Kit("Food Pack", "outbackcore.kit.food", 600, Map.of("bread", 70, "Golden_Apple", 1, "iron_axe", 1, "mystery_meat", 3)),
                OutbackKitsAPI.getKit(server, "food"));
        // Writing kits.toml removes the built-in starter kit.
        assertFalse(OutbackKitsAPI.hasKit(server, "starter"));

        // 36 torch stacks fill every main slot, so every item in the kit has to be dropped.
        for (int slot = 0; slot < 36; slot++) {
            give(alice, Items.TORCH, 64);
        }

        assertEquals("You received the Food Pack!", run(alice, "/kit food"));
        // The 70 bread is dropped as one stack of 70.
        assertEquals(List.of("minecraft:bread x70", "minecraft:iron_axe x1"), alice.dropped.stream()
                .map(stack -> server.registryAccess().getKey(stack.getItem()) + " x" + stack.getCount()).toList());
        // A cooldown of 600 seconds is 10 minutes, and just after the claim a little less remains,
        // shown as 9m plus seconds.
        assertTrue(run(alice, "/kit food").startsWith("You must wait 9m "));
        // The API also refuses while the kit is cooling down.
        assertFalse(OutbackKitsAPI.giveKit(server, alice, "food"));
    }
}
