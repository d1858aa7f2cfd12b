// Stand-in for Minecraft's net.minecraft.world.inventory.MenuType, written for this project.
package net.minecraft.world.inventory;

public final class MenuType {
    public static final MenuType GENERIC_9x3 = new MenuType();
    public static final MenuType GENERIC_9x6 = new MenuType();

    private MenuType() {
    }
}
