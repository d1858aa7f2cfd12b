/*
 * Checks /invsee and /endersee: the permission gate, the chest views they open and their titles,
 * and the write-back when the view closes. Moves made in the view are saved, while the target's
 * own changes to slots the viewer left alone are kept. The offline case shows that the view
 * reverses the armour slots, so view slot 36 holds inventory slot 39 and the other way round.
 */
package com.zaltafen.outbackcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltafen.outbackcore.permissions.OutbackPermissionsAPI;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class OutbackInventoryTest extends OutbackServerTest {
    @Test
    void invseeShowsAnOnlineInventoryAndWritesChangesBackWhenClosed() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        give(bob, Items.BREAD, 10);

        // Without the permission, the command is hidden.
        assertEquals("Unknown or incomplete command.", run(alice, "/invsee Bob"));
        OutbackPermissionsAPI.addPermission(server, alice.getUUID(), "outbackcore.invsee");
        run(alice, "/invsee Bob");

        assertEquals("Inventory: Bob", alice.containerTitle.getString());
        // Moving view slot 0 sends Bob's 10 bread into Alice's own inventory.
        alice.containerMenu.quickMoveStack(alice, 0);
        // Bob gains torches while the view is open, in a slot the view never changed, and closing
        // must not erase them.
        give(bob, Items.TORCH, 3);
        ((ChestMenu) alice.containerMenu).getContainer().setItem(45, alice.getInventory().removeItem(0, 4));
        // After closing, Bob has no bread and still has his torches, and Alice ends with all 10
        // bread, including whatever was put into view slot 45.
        alice.closeContainer();
        assertEquals(0, count(bob, Items.BREAD));
        assertEquals(3, count(bob, Items.TORCH));
        assertEquals(10, count(alice, Items.BREAD));

        assertEquals("You cannot view your own inventory.", run(alice, "/invsee Alice"));
    }

    @Test
    void enderseeShowsAnEnderChestAndWritesChangesBackWhenClosed() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        bob.getEnderChestInventory().setItem(3, new ItemStack(Items.TORCH, 5));
        // The owner rank grants access here without a direct permission.
        console("/rankset Alice owner");

        run(alice, "/endersee Bob");
        assertEquals("Ender Chest: Bob", alice.containerTitle.getString());
        // The ender chest view keeps the chest's own slot numbers.
        assertEquals(5, ((ChestMenu) alice.containerMenu).getContainer().getItem(3).getCount());
        alice.containerMenu.quickMoveStack(alice, 3);
        // Bob's change to slot 4 during the viewing must survive the write-back.
        bob.getEnderChestInventory().setItem(4, new ItemStack(Items.BREAD, 2));
        alice.closeContainer();

        assertTrue(bob.getEnderChestInventory().getItem(3).isEmpty());
        assertEquals(2, bob.getEnderChestInventory().getItem(4).getCount());
        assertEquals(5, count(alice, Items.TORCH));
    }

    @Test
    void anOfflineInventoryMapsArmourAndOffhandAndIsWrittenBack() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        bob.getInventory().setItem(5, new ItemStack(Items.BREAD, 3));
        bob.getInventory().setItem(36, new ItemStack(Items.STONE_AXE, 1));
        bob.getInventory().setItem(39, new ItemStack(Items.DIAMOND_SWORD, 1));
        bob.getInventory().setItem(40, new ItemStack(Items.TORCH, 7));
        // Bob goes offline, so /invsee has to work from his saved data.
        server.getPlayerList().leave(bob);
        console("/rankset Alice owner");

        run(alice, "/invsee Bob");
        Container view = ((ChestMenu) alice.containerMenu).getContainer();
        assertEquals(Items.BREAD, view.getItem(5).getItem());
        assertEquals(Items.DIAMOND_SWORD, view.getItem(36).getItem());
        assertEquals(Items.STONE_AXE, view.getItem(39).getItem());
        assertEquals(Items.TORCH, view.getItem(40).getItem());
        // This takes the diamond sword, which the view shows in slot 36 but came from Bob's slot
        // 39.
        alice.containerMenu.quickMoveStack(alice, 36);
        alice.closeContainer();

        bob = join("Bob");
        // After rejoining, only slot 39 is cleared, the axe stays in 36, the torch stays in the
        // offhand at 40, and slot 5's bread is untouched.
        Item[] expected = {Items.STONE_AXE, null, null, null, Items.TORCH};
        for (int slot = 36; slot <= 40; slot++) {
            assertEquals(expected[slot - 36], bob.getInventory().getItem(slot).getItem(), "slot " + slot);
        }
        assertEquals(3, bob.getInventory().getItem(5).getCount());
        assertEquals(1, count(alice, Items.DIAMOND_SWORD));
    }
}
