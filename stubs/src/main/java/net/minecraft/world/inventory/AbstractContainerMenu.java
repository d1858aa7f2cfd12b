// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu, written for this project.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    public void removed(Player player) {
    }

    // A shift-click on a slot of the menu's container.
    public abstract void quickMoveStack(Player player, int index);
}
