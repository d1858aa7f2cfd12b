// Stand-in for Minecraft's net.minecraft.server.MinecraftServer, written for this project:
// a server folder, an overworld, a player list, a profile cache, a command dispatcher and the console.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    public final List<Component> consoleMessages = new ArrayList<>();
    // Hears every message that a player or the console gets, with the recipient's name.
    public BiConsumer<String, Component> messageListener = (recipient, message) -> {
    };

    private final Path serverDirectory;
    private final ServerLevel overworld = new ServerLevel(Level.OVERWORLD);
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        this.profileCache = new GameProfileCache(serverDirectory.resolve("usercache.json"));
    }

    public void start() {
        // Posted once per start here; NeoForge also posts it again when data packs are reloaded.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        // Only the online players are saved, unlike Minecraft, which also saves its levels on
        // stop.
        playerList.getPlayers().forEach(playerList::save);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    // Runs a command line, with or without its slash, and reports a syntax error to the source.
    public int performCommand(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
            return 0;
        }
    }

    public List<String> getCompletions(CommandSourceStack source, String command) throws CommandSyntaxException {
        return dispatcher.getCompletions(command.startsWith("/") ? command.substring(1) : command, source);
    }

    public void sendSystemMessage(Component message) {
        consoleMessages.add(message);
        messageListener.accept("console", message);
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    // Item stacks are saved and read against the item registry.
    public Registry<Item> registryAccess() {
        return BuiltInRegistries.ITEM;
    }

    public Path getWorldPath(LevelResource resource) {
        return serverDirectory.resolve("world").resolve(resource.getId());
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        // Only the overworld exists here, so any other dimension gives null, while Minecraft also
        // loads the nether and the end.
        return overworld.dimension().equals(dimension) ? overworld : null;
    }
}
