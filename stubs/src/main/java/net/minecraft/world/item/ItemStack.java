// Stand-in for Minecraft's net.minecraft.world.item.ItemStack, written for this project: an item and a count.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /**
     * Compares only the item, as stacks here carry no components.
     */
    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.item == second.item;
    }

    public static ItemStack parseOptional(Registry<Item> registry, CompoundTag tag) {
        return registry.getOptional(ResourceLocation.parse(tag.getString("id")))
                .map(item -> new ItemStack(item, tag.getInt("count")))
                .orElse(EMPTY);
    }

    public Tag save(Registry<Item> registry) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", registry.getKey(item).toString());
        tag.putInt("count", count);
        return tag;
    }

    /**
     * Gives null for an empty stack, where Minecraft gives air.
     */
    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public int getMaxStackSize() {
        return item.getDefaultMaxStackSize();
    }
}
