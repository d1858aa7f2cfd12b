// Stand-in for Minecraft's net.minecraft.world.Container, written for this project.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    default ItemStack removeItem(int slot, int amount) {
        return getItem(slot).isEmpty() ? ItemStack.EMPTY : getItem(slot).split(amount);
    }
}
