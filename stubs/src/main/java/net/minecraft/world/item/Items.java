// Stand-in for Minecraft's net.minecraft.world.item.Items, written for this project: the vanilla items the default kits name.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these twelve items are registered, while Minecraft registers every vanilla item.
 */
public final class Items {
    public static final Item BREAD = register("bread", 64);
    public static final Item TORCH = register("torch", 64);
    public static final Item GOLDEN_APPLE = register("golden_apple", 64);
    public static final Item STONE_SWORD = register("stone_sword", 1);
    public static final Item STONE_PICKAXE = register("stone_pickaxe", 1);
    public static final Item STONE_AXE = register("stone_axe", 1);
    public static final Item IRON_SWORD = register("iron_sword", 1);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", 1);
    public static final Item IRON_AXE = register("iron_axe", 1);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1);
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", 1);
    public static final Item DIAMOND_AXE = register("diamond_axe", 1);

    private Items() {
    }

    // Loading this class registers its items.
    public static void bootstrap() {
    }

    private static Item register(String name, int maxStackSize) {
        Item item = new Item(maxStackSize);
        BuiltInRegistries.ITEM.register(ResourceLocation.parse(name), item);
        return item;
    }
}
