// Stand-in for Minecraft's net.minecraft.world.Container, written for this project.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    // Takes up to the amount off the slot's stack into a stack of its own.
    default ItemStack removeItem(int slot, int amount) {
        // Minecraft leaves removeItem abstract; this stub gives it a body.
        ItemStack stack = getItem(slot);
        ItemStack taken = stack.isEmpty() ? ItemStack.EMPTY : new ItemStack(stack.getItem(), Math.min(amount, stack.getCount()));
        stack.shrink(taken.getCount());
        return taken;
    }
}
