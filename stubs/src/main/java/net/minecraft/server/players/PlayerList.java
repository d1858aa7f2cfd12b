// Stand-in for Minecraft's net.minecraft.server.players.PlayerList, written for this project:
// the online players, their joining and leaving, and their saved inventories in world/playerdata.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getGameProfile().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(player -> player.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    // An offline-mode server makes the UUID from the name, so a name keeps its UUID across runs.
    public ServerPlayer join(String name) {
        // Reads back only the Inventory and EnderItems lists from the player's file, where
        // Minecraft restores all of the player's saved data on login.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, new GameProfile(uuid, name));
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
        Path file = dataFile(uuid);

        try {
            if (Files.exists(file)) {
                CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                player.getInventory().load(root.getList("Inventory", 10), server.registryAccess());
                ListTag enderItems = root.getList("EnderItems", 10);

                for (int i = 0; i < enderItems.size(); i++) {
                    CompoundTag itemTag = enderItems.getCompound(i);
                    player.getEnderChestInventory().setItem(itemTag.getByte("Slot"), ItemStack.parseOptional(server.registryAccess(), itemTag));
                }
            }
        } catch (IOException exception) {
            // Throws on a failed read, where Minecraft logs the failure and goes on.
            throw new UncheckedIOException(exception);
        }

        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        players.remove(player);
    }

    public void save(ServerPlayer player) {
        // Writes only the two item lists, straight into the file, whereas Minecraft saves all of
        // the player's data to a temporary file and then swaps it in, logging rather than throwing
        // on failure.
        CompoundTag root = new CompoundTag();
        ListTag inventory = new ListTag();
        ListTag enderItems = new ListTag();
        player.getInventory().save(inventory, server.registryAccess());

        for (int i = 0; i < 27; i++) {
            ItemStack stack = player.getEnderChestInventory().getItem(i);

            if (!stack.isEmpty()) {
                CompoundTag itemTag = (CompoundTag) stack.save(server.registryAccess());
                itemTag.putByte("Slot", (byte) i);
                enderItems.add(itemTag);
            }
        }

        root.put("Inventory", inventory);
        root.put("EnderItems", enderItems);

        try {
            Files.createDirectories(dataFile(player.getUUID()).getParent());
            NbtIo.writeCompressed(root, dataFile(player.getUUID()));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private Path dataFile(UUID uuid) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(uuid + ".dat");
    }
}
