// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory, written for this project:
// slots 0-35 are the main inventory, 36-39 the armour from feet to head, 40 the offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));

    @Override
    public int getContainerSize() {
        return 41;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < 36 ? items.get(slot) : slot < 40 ? armor.get(slot - 36) : offhand.get(0);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        (slot < 36 ? items : slot < 40 ? armor : offhand).set(slot < 36 ? slot : slot < 40 ? slot - 36 : 0, stack);
    }

    /**
     * Does nothing here; Minecraft's Inventory counts each change.
     */
    public void setChanged() {
    }

    // Fills stacks of the same item, then empty main slots; shrinks the stack by what it placed.
    public boolean add(ItemStack stack) {
        // Only main slots are searched; Minecraft tries the selected hotbar slot and the offhand
        // first.
        for (ItemStack existing : items) {
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(moved);
                stack.shrink(moved);
            }
        }

        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(slot, new ItemStack(stack.getItem(), moved));
                stack.shrink(moved);
            }
        }

        return stack.isEmpty();
    }

    // Saved slot ids: 0-35 the main inventory, 100-103 the armour from feet to head, -106 the offhand.
    public void save(ListTag list, Registry<Item> registry) {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            if (!getItem(slot).isEmpty()) {
                CompoundTag itemTag = (CompoundTag) getItem(slot).save(registry);
                itemTag.putByte("Slot", (byte) (slot < 36 ? slot : slot < 40 ? slot + 64 : -106));
                list.add(itemTag);
            }
        }
    }

    /**
     * Slots absent from the list keep their stacks, while Minecraft empties every slot before
     * loading.
     */
    public void load(ListTag list, Registry<Item> registry) {
        for (int i = 0; i < list.size(); i++) {
            int slot = list.getCompound(i).getByte("Slot");
            setItem(slot >= 100 ? slot - 64 : slot == -106 ? 40 : slot, ItemStack.parseOptional(registry, list.getCompound(i)));
        }
    }
}
