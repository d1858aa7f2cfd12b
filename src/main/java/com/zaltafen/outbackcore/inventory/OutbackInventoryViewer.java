/*
 * Builds chest-style views of another player's inventory or Ender Chest and writes changes back
 * when the view closes. For an online target the view wraps the live container, so edits apply at
 * once. For an offline target the items are read from the player's compressed NBT data file into a
 * plain SimpleContainer. OutbackInventoryMenu carries the target's UUID, view type and server, and
 * its removed hook calls save, which checks again whether the target is online at close time and
 * writes either to the live player or to the data file. Inventory views use 54 slots: 0-35 main,
 * 36-39 armor head to feet, 40 offhand, and 41-53 as spare slots whose items are handed back to
 * the viewer.
 */
package com.zaltafen.outbackcore.inventory;

import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.function.IntUnaryOperator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

public final class OutbackInventoryViewer {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Picks both the data source (main inventory or Ender Chest), the menu size (six rows or
     * three) and the save path.
     */
    public enum ViewType {
        INVENTORY,
        ENDER_CHEST
    }

    private OutbackInventoryViewer() {
    }

    /**
     * Loads the container before building the menu; a null container ends the call with a chat
     * message and no menu, so the menu code may assume a non-null container.
     */
    public static void open(ServerPlayer viewer, UUID targetUuid, String targetName, ViewType viewType) {
        MinecraftServer server = viewer.getServer();
        if (server == null) {
            return;
        }

        // The view would hold the viewer's own inventory twice, once as the target and once as the viewer
        if (viewType == ViewType.INVENTORY && targetUuid.equals(viewer.getUUID())) {
            viewer.sendSystemMessage(Component.literal("You cannot view your own inventory."));
            return;
        }

        SimpleContainer container;

        // Any type other than INVENTORY falls through to the Ender Chest loader.
        if (viewType == ViewType.INVENTORY) {
            container = loadPlayerInventory(server, targetUuid);
        } else {
            container = loadEnderChest(server, targetUuid);
        }

        if (container == null) {
            viewer.sendSystemMessage(Component.literal("Could not load that player's data."));
            return;
        }

        // The provider captures the already loaded container, so the menu built in createMenu and
        // the later save both work on that same object.
        MenuProvider provider = new MenuProvider() {
            @Override
            public Component getDisplayName() {
                if (viewType == ViewType.INVENTORY) {
                    return Component.literal("Inventory: " + targetName);
                }

                return Component.literal("Ender Chest: " + targetName);
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
                return new OutbackInventoryMenu(viewType, container, targetUuid, targetName, server, playerInventory, containerId);
            }
        };

        viewer.openMenu(provider);
    }

    /**
     * Online status is checked by UUID at open time; if the target joins or leaves while the view
     * is open, save picks its path again on close.
     */
    private static SimpleContainer loadPlayerInventory(MinecraftServer server, UUID uuid) {
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            return loadOnlineInventory(online);
        }

        return loadOfflineInventory(server, uuid);
    }

    /**
     * Layout: slots 0-35 main inventory, 36-39 armor from head to feet, 40 offhand.
     */
    private static SimpleContainer loadOnlineInventory(ServerPlayer target) {
        // A six-row chest menu needs at least 54 slots; inventory indices 36-39 are armor from feet to head
        return liveView(target.getInventory(), 54, slot -> slot >= 36 && slot < 40 ? 75 - slot : slot);
    }

    // A view whose first slots are the live container's own, so that what the target does while the view is open
    // is neither overwritten nor doubled when it closes
    private static SimpleContainer liveView(Container live, int size, IntUnaryOperator liveSlot) {
        // Example: in the inventory view the player inventory reports 41 slots, so view slot 37
        // reads and writes live slot 38, slot 40 maps to live slot 40 (offhand), and slots 41-53
        // fall back to this container's own storage.
        return new SimpleContainer(size) {
            @Override
            public ItemStack getItem(int slot) {
                // The slot is compared against the live container's size before mapping, so the
                // mapping function only ever sees indices below that size.
                return slot < live.getContainerSize() ? live.getItem(liveSlot.applyAsInt(slot)) : super.getItem(slot);
            }

            @Override
            public void setItem(int slot, ItemStack stack) {
                // Writes go straight to the target's container, so the target sees the change
                // while the view is still open.
                if (slot < live.getContainerSize()) {
                    live.setItem(liveSlot.applyAsInt(slot), stack);
                } else {
                    super.setItem(slot, stack);
                }
            }

            @Override
            public ItemStack removeItem(int slot, int amount) {
                return slot < live.getContainerSize() ? live.removeItem(liveSlot.applyAsInt(slot), amount) : super.removeItem(slot, amount);
            }
        };
    }

    /**
     * Returns null when the data file is absent or unreadable; open turns both cases into the same
     * "Could not load" message.
     */
    private static SimpleContainer loadOfflineInventory(MinecraftServer server, UUID uuid) {
        Path playerFile = getPlayerDataFile(server, uuid);

        if (!Files.exists(playerFile)) {
            return null;
        }

        try {
            CompoundTag root = NbtIo.readCompressed(playerFile, NbtAccounter.unlimitedHeap());
            SimpleContainer container = new SimpleContainer(54);
            // Only entries of NBT compound type (id 10) are returned; a missing key yields an
            // empty list and thus an empty view.
            ListTag inventoryList = root.getList("Inventory", 10);

            for (int i = 0; i < inventoryList.size(); i++) {
                CompoundTag itemTag = inventoryList.getCompound(i);
                // getByte is signed, so the offhand id -106 keeps its negative value after
                // widening to int.
                int slot = itemTag.getByte("Slot");
                ItemStack stack = ItemStack.parseOptional(server.registryAccess(), itemTag);

                if (stack.isEmpty()) {
                    continue;
                }

                // Saved slot ids: 100-103 are armor (feet to head), -106 is the offhand
                if (slot >= 0 && slot < 36) {
                    container.setItem(slot, stack);
                } else if (slot == 103) {
                    container.setItem(36, stack);
                } else if (slot == 102) {
                    container.setItem(37, stack);
                } else if (slot == 101) {
                    container.setItem(38, stack);
                } else if (slot == 100) {
                    container.setItem(39, stack);
                } else if (slot == -106) {
                    container.setItem(40, stack);
                }
            }

            // Entries with slot ids outside 0-35, 100-103 and -106 are not placed in the view.
            return container;
        } catch (Exception e) {
            LOGGER.error("Failed to load offline player inventory {}", uuid, e);
            return null;
        }
    }

    /**
     * Online Ender Chests get a 27-slot live view with identity mapping, since view and Ender
     * Chest slots line up one to one.
     */
    private static SimpleContainer loadEnderChest(MinecraftServer server, UUID uuid) {
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);

        if (online != null) {
            return liveView(online.getEnderChestInventory(), 27, slot -> slot);
        }

        return loadOfflineEnderChest(server, uuid);
    }

    /**
     * Unlike the inventory loader, out-of-range slots are skipped before the stack is parsed, so
     * their NBT is never decoded.
     */
    private static SimpleContainer loadOfflineEnderChest(MinecraftServer server, UUID uuid) {
        Path playerFile = getPlayerDataFile(server, uuid);

        if (!Files.exists(playerFile)) {
            return null;
        }

        try {
            CompoundTag root = NbtIo.readCompressed(playerFile, NbtAccounter.unlimitedHeap());
            SimpleContainer container = new SimpleContainer(27);
            ListTag enderItems = root.getList("EnderItems", 10);

            for (int i = 0; i < enderItems.size(); i++) {
                CompoundTag itemTag = enderItems.getCompound(i);
                int slot = itemTag.getByte("Slot");

                // Keeps the write inside the 27-slot container and skips entries whose slot id
                // falls outside it.
                if (slot < 0 || slot >= 27) {
                    continue;
                }

                ItemStack stack = ItemStack.parseOptional(server.registryAccess(), itemTag);

                if (!stack.isEmpty()) {
                    container.setItem(slot, stack);
                }
            }

            return container;
        } catch (Exception e) {
            LOGGER.error("Failed to load offline Ender Chest {}", uuid, e);
            return null;
        }
    }

    /**
     * Player data lives in the world's playerdata directory as "<uuid>.dat", so the path depends
     * only on the UUID, never on the name.
     */
    private static Path getPlayerDataFile(MinecraftServer server, UUID uuid) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(uuid.toString() + ".dat");
    }

    /**
     * Called from the menu's removed hook. The menu holds the server reference captured at open
     * time; a null server skips saving entirely. The online check happens now, not when the view
     * was opened.
     */
    private static void save(OutbackInventoryMenu menu) {
        MinecraftServer server = menu.getServerInstance();

        if (server == null) {
            return;
        }

        UUID uuid = menu.getTargetUuid();
        Container container = menu.getContainer();

        if (menu.getViewType() == ViewType.INVENTORY) {
            ServerPlayer online = server.getPlayerList().getPlayer(uuid);

            if (online != null) {
                saveOnlineInventory(online, container);
            } else {
                saveOfflineInventory(server, uuid, container);
            }

            return;
        }

        // Online Ender Chest: all 27 slots are copied from the view, so an emptied view slot also
        // empties the real slot.
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);

        if (online != null) {
            for (int i = 0; i < 27; i++) {
                online.getEnderChestInventory().setItem(i, container.getItem(i).copy());
            }
        } else {
            saveOfflineEnderChest(server, uuid, container);
        }
    }

    /**
     * Copies each view slot back, including empty stacks, so a slot cleared in the view is also
     * cleared on the player; copies keep the view and the inventory from sharing stack objects.
     */
    private static void saveOnlineInventory(ServerPlayer target, Container container) {
        Inventory inventory = target.getInventory();

        for (int i = 0; i < 36; i++) {
            inventory.setItem(i, container.getItem(i).copy());
        }

        // Inventory indices 36-39 are armor from feet to head; the container holds them head to feet
        inventory.setItem(39, container.getItem(36).copy());
        inventory.setItem(38, container.getItem(37).copy());
        inventory.setItem(37, container.getItem(38).copy());
        inventory.setItem(36, container.getItem(39).copy());
        // The offhand is set through the offhand list directly, then setChanged marks the
        // inventory as modified.
        inventory.offhand.set(0, container.getItem(40).copy());
        inventory.setChanged();
    }

    /**
     * Reads the whole existing file so fields other than "Inventory" are kept, then replaces the
     * inventory list with one rebuilt from the view. A missing file means nothing is written.
     */
    private static void saveOfflineInventory(MinecraftServer server, UUID uuid, Container container) {
        Path playerFile = getPlayerDataFile(server, uuid);

        if (!Files.exists(playerFile)) {
            return;
        }

        try {
            CompoundTag root = NbtIo.readCompressed(playerFile, NbtAccounter.unlimitedHeap());
            // Empty slots are left out of the new list, matching how an absent entry reads back as
            // an empty slot.
            ListTag inventoryList = new ListTag();

            for (int i = 0; i < 36; i++) {
                ItemStack stack = container.getItem(i);

                if (stack.isEmpty()) {
                    continue;
                }

                CompoundTag itemTag = saveItemStack(server, stack);

                if (itemTag != null) {
                    itemTag.putByte("Slot", (byte) i);
                    inventoryList.add(itemTag);
                }
            }

            // Indexed by view offset: view slot 36 (head) is saved as 103, 37 as 102, 38 as 101,
            // 39 (feet) as 100, the inverse of the load mapping.
            int[] armorSlots = new int[] {103, 102, 101, 100};

            for (int i = 0; i < 4; i++) {
                ItemStack stack = container.getItem(36 + i);

                if (stack.isEmpty()) {
                    continue;
                }

                CompoundTag itemTag = saveItemStack(server, stack);

                if (itemTag != null) {
                    itemTag.putByte("Slot", (byte) armorSlots[i]);
                    inventoryList.add(itemTag);
                }
            }

            ItemStack offhand = container.getItem(40);

            if (!offhand.isEmpty()) {
                CompoundTag itemTag = saveItemStack(server, offhand);

                if (itemTag != null) {
                    itemTag.putByte("Slot", (byte) -106);
                    inventoryList.add(itemTag);
                }
            }

            // put replaces the old list wholesale, so any slot not written above is empty after
            // saving.
            root.put("Inventory", inventoryList);
            writePlayerData(playerFile, root);
        } catch (Exception e) {
            LOGGER.error("Failed to save offline player inventory {}", uuid, e);
        }
    }

    /**
     * Same read-modify-write as the inventory save, rebuilding only "EnderItems" from view slots
     * 0-26.
     */
    private static void saveOfflineEnderChest(MinecraftServer server, UUID uuid, Container container) {
        Path playerFile = getPlayerDataFile(server, uuid);

        if (!Files.exists(playerFile)) {
            return;
        }

        try {
            CompoundTag root = NbtIo.readCompressed(playerFile, NbtAccounter.unlimitedHeap());
            ListTag enderItems = new ListTag();

            for (int i = 0; i < 27; i++) {
                ItemStack stack = container.getItem(i);

                if (stack.isEmpty()) {
                    continue;
                }

                CompoundTag itemTag = saveItemStack(server, stack);

                if (itemTag != null) {
                    itemTag.putByte("Slot", (byte) i);
                    enderItems.add(itemTag);
                }
            }

            root.put("EnderItems", enderItems);
            writePlayerData(playerFile, root);
        } catch (Exception e) {
            LOGGER.error("Failed to save offline Ender Chest {}", uuid, e);
        }
    }

    /**
     * Callers skip a null result, so a stack that does not encode to a compound tag is left out of
     * the file.
     */
    private static CompoundTag saveItemStack(MinecraftServer server, ItemStack stack) {
        Tag tag = stack.save(server.registryAccess());

        if (tag instanceof CompoundTag compoundTag) {
            return compoundTag;
        }

        return null;
    }

    // Writes to a temporary file first so a failed write does not corrupt the player data
    private static void writePlayerData(Path playerFile, CompoundTag root) throws Exception {
        // The temporary file sits beside the target as "<uuid>.dat.tmp", and the move with
        // REPLACE_EXISTING swaps it over the old file only after the write has finished.
        Path temp = playerFile.resolveSibling(playerFile.getFileName().toString() + ".tmp");
        NbtIo.writeCompressed(root, temp);
        Files.move(temp, playerFile, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * A ChestMenu that remembers whose data it shows and triggers the write-back when the viewer
     * closes it.
     */
    public static final class OutbackInventoryMenu extends ChestMenu {

        private final ViewType viewType;
        private final UUID targetUuid;
        private final String targetName;
        private final MinecraftServer server;

        public OutbackInventoryMenu(
                ViewType viewType,
                SimpleContainer container,
                UUID targetUuid,
                String targetName,
                MinecraftServer server,
                Inventory playerInventory,
                int containerId
        ) {
            // GENERIC_9x6 with 6 rows needs 54 slots and GENERIC_9x3 with 3 rows needs 27, which
            // is why the loaders build containers of exactly those sizes.
            super(
                    viewType == ViewType.INVENTORY ? MenuType.GENERIC_9x6 : MenuType.GENERIC_9x3,
                    containerId,
                    playerInventory,
                    container,
                    viewType == ViewType.INVENTORY ? 6 : 3
            );

            this.viewType = viewType;
            this.targetUuid = targetUuid;
            this.targetName = targetName;
            this.server = server;
        }

        public ViewType getViewType() {
            return viewType;
        }

        public UUID getTargetUuid() {
            return targetUuid;
        }

        public MinecraftServer getServerInstance() {
            return server;
        }

        public String getTargetName() {
            return targetName;
        }

        @Override
        public void removed(Player player) {
            // The parent's close handling runs first, then the viewer check limits saving to the
            // server side, where the player is a ServerPlayer.
            super.removed(player);

            if (player instanceof ServerPlayer viewer) {
                // Saving happens before the spare slots are emptied, so the write-back only reads
                // the target's slots.
                OutbackInventoryViewer.save(this);

                // Slots 41-53 of an inventory view stand for no slot of the target: what was put there goes back
                for (int i = 41; i < getContainer().getContainerSize(); i++) {
                    ItemStack stack = getContainer().getItem(i);

                    // Inventory.add can leave part of a stack behind and returns false when the
                    // whole stack did not fit, in which case the stack is dropped at the viewer.
                    // An Ender Chest view has only 27 slots, so this loop never runs for it.
                    if (!stack.isEmpty() && !viewer.getInventory().add(stack)) {
                        viewer.drop(stack, false);
                    }
                }
            }
        }
    }
}
