// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer, written for this project:
// a player with a position, an inventory, an ender chest, the messages it got, what it dropped and its open menu.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final List<Component> messages = new ArrayList<>();
    public final List<ItemStack> dropped = new ArrayList<>();
    public AbstractContainerMenu containerMenu;
    public Component containerTitle;

    private final MinecraftServer server;
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final SimpleContainer enderChestInventory = new SimpleContainer(27);
    private ServerLevel level;
    private double x;
    private double y = 64.0;
    private double z;
    private float yRot;
    private float xRot;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile) {
        this.server = server;
        this.gameProfile = gameProfile;
        this.level = server.overworld();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, 0);
    }

    public Component getTabListDisplayName() {
        Component displayName = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)).getDisplayName();
        return displayName != null ? displayName : Component.literal(gameProfile.getName());
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
        server.messageListener.accept(gameProfile.getName(), message);
    }

    public void openMenu(MenuProvider provider) {
        if (containerMenu != null) {
            closeContainer();
        }

        // The window id counts up without bound here; Minecraft cycles it through 1 to 100.
        containerMenu = provider.createMenu(++containerCounter, inventory, this);
        containerTitle = provider.getDisplayName();
    }

    public void closeContainer() {
        containerMenu.removed(this);
        // No menu leaves null here, where Minecraft falls back to the player's own inventory menu
        // and never holds null.
        containerMenu = null;
        containerTitle = null;
    }

    public void drop(ItemStack stack, boolean throwRandomly) {
        // Only recorded: no item entity is spawned in the world, unlike Minecraft's drop, and
        // throwRandomly is ignored.
        dropped.add(stack);
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // Only the fields change; Minecraft also moves the player between levels and tells the
        // client.
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    // Players take no damage in this stand-in: one is alive while it is online.
    public boolean isAlive() {
        return server.getPlayerList().getPlayer(getUUID()) == this;
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public SimpleContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    public Level level() {
        return level;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }
}
