// Stand-in for the host's server start, net.minecraft.server.Main, written for this project: it does the host's part
// (makes the mod on a mod bus, starts a server in a folder), plays the lines of standard input, then stops the server.
package net.minecraft.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.zaltafen.outbackcore.OutbackCore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;

public final class Main {
    private static final String USAGE = "Lines: <name> /<command> | console /<command> | <name> tab /<partial command>"
            + " | <name> goto <x> <y> <z> | <name> where | <name> items | <name> take <slot> | <name> close | <name> leave | tablist";

    private final MinecraftServer server;
    // For each player: how many of its drops are printed, and the menu it was last seen with.
    private final Map<ServerPlayer, Integer> dropsPrinted = new LinkedHashMap<>();
    private final Map<ServerPlayer, AbstractContainerMenu> menus = new HashMap<>();

    private Main(MinecraftServer server) {
        this.server = server;
        server.messageListener = (recipient, message) -> System.out.println("[" + recipient + "] " + message.getString());
    }

    /**
     * Unlike Minecraft's Main, which parses launch options and runs the dedicated server, this
     * reads only an optional server folder from its arguments.
     */
    public static void main(String[] args) throws IOException, CommandSyntaxException {
        new OutbackCore(BusBuilder.builder().build());
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "run"));
        Main main = new Main(server);
        server.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

        for (String line = input.readLine(); line != null; line = input.readLine()) {
            main.play(line);
            main.printNews();
        }

        server.stop();
    }

    private void play(String line) throws CommandSyntaxException {
        String[] words = line.trim().split(" +");

        if (line.trim().equals("tablist")) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                Component name = player.getTabListDisplayName();
                System.out.println(name.getString() + " (" + Objects.requireNonNullElse(colour(name), ChatFormatting.WHITE).name().toLowerCase() + ")");
            }
        } else if (words.length < 2 || words[0].equals("console") && !words[1].startsWith("/")) {
            System.out.println(USAGE);
        } else if (words[0].equals("console")) {
            server.performCommand(server.createCommandSourceStack(), line.trim().substring("console".length()).trim());
        } else {
            ServerPlayer player = server.getPlayerList().getPlayerByName(words[0]);
            player = player != null ? player : server.getPlayerList().join(words[0]);
            // The rest keeps its trailing space: it ends a word of a partial command.
            String rest = line.stripLeading().substring(words[0].length()).stripLeading();

            try {
                play(player, words, rest);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException exception) {
                System.out.println(USAGE);
            }
        }
    }

    private void play(ServerPlayer player, String[] words, String rest) throws CommandSyntaxException {
        String name = player.getGameProfile().getName();

        if (rest.startsWith("/")) {
            server.performCommand(player.createCommandSourceStack(), rest);
            return;
        }

        switch (words[1]) {
            case "tab" -> System.out.println(String.join(" ", server.getCompletions(player.createCommandSourceStack(), rest.substring("tab".length()).stripLeading())));
            case "goto" -> player.teleportTo(player.serverLevel(), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), player.getYRot(), player.getXRot());
            case "where" -> System.out.println(name + " is in " + player.level().dimension() + " at "
                    + player.getX() + " " + player.getY() + " " + player.getZ());
            case "items" -> {
                System.out.println(name + "'s inventory:");
                printSlots(player.getInventory());
            }
            case "take", "close" -> {
                if (player.containerMenu == null) {
                    System.out.println(name + " has no open container.");
                } else if (words[1].equals("take")) {
                    player.containerMenu.quickMoveStack(player, Integer.parseInt(words[2]));
                } else {
                    player.closeContainer();
                }
            }
            case "leave" -> server.getPlayerList().leave(player);
            default -> System.out.println(USAGE);
        }
    }

    private void printNews() {
        server.getPlayerList().getPlayers().forEach(player -> dropsPrinted.putIfAbsent(player, 0));

        dropsPrinted.forEach((player, count) -> {
            String name = player.getGameProfile().getName();
            player.dropped.subList(count, player.dropped.size()).forEach(stack -> System.out.println(name + " dropped " + describe(stack)));
            dropsPrinted.put(player, player.dropped.size());

            if (player.containerMenu != menus.get(player)) {
                menus.put(player, player.containerMenu);

                if (player.containerMenu instanceof ChestMenu chest) {
                    System.out.println(name + " opened " + player.containerTitle.getString());
                    printSlots(chest.getContainer());
                }
            }
        });
    }

    private void printSlots(Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (!container.getItem(slot).isEmpty()) {
                System.out.println("  " + slot + ": " + describe(container.getItem(slot)));
            }
        }
    }

    private String describe(ItemStack stack) {
        return server.registryAccess().getKey(stack.getItem()) + " x" + stack.getCount();
    }

    // The first colour in the component or its parts.
    private static ChatFormatting colour(Component component) {
        if (!(component instanceof MutableComponent mutable)) {
            return null;
        }

        if (mutable.getColor() != null) {
            return mutable.getColor();
        }

        return mutable.getSiblings().stream().map(Main::colour).filter(Objects::nonNull).findFirst().orElse(null);
    }
}
