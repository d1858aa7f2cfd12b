// Stand-in for Minecraft's net.minecraft.world.inventory.ChestMenu, written for this project.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Inventory playerInventory;
    private final Container container;

    /**
     * Type, id and rows go unused; Minecraft checks the container holds rows times nine slots.
     */
    public ChestMenu(MenuType type, int containerId, Inventory playerInventory, Container container, int rows) {
        this.playerInventory = playerInventory;
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    // Moves the slot into the player's own inventory; what does not fit stays.
    @Override
    public void quickMoveStack(Player player, int index) {
        ItemStack stack = container.getItem(index).copy();
        playerInventory.add(stack);
        container.setItem(index, stack.isEmpty() ? ItemStack.EMPTY : stack);
    }
}
