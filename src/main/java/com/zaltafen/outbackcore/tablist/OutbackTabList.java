/*
 * Rewrites each player's tab-list entry from their rank. Once register has hooked the listener
 * onto the NeoForge event bus, each TabListNameFormat event for a server player looks up the
 * player's prefix and colour name through OutbackRanksAPI. It then maps the colour name to a chat
 * formatting code and replaces the display name with the coloured prefix, a space and the coloured
 * account name.
 */
package com.zaltafen.outbackcore.tablist;

import com.zaltafen.outbackcore.ranks.OutbackRanksAPI;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class OutbackTabList {
    private OutbackTabList() {
    }

    /**
     * Nothing is formatted until this runs; the listener is a static method reference, so no
     * instance is needed.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(OutbackTabList::onTabListNameFormat);
    }

    private static void onTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        // Non-server players, and players with no server attached, keep the default name, because
        // ranks are looked up per server.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.getServer() == null) {
            return;
        }

        String prefix = OutbackRanksAPI.getPrefix(player.getServer(), player.getUUID());
        String colorName = OutbackRanksAPI.getColor(player.getServer(), player.getUUID());
        ChatFormatting color = getColor(colorName);
        MutableComponent displayName = Component.empty();

        // A null or whitespace-only prefix is dropped along with its separating space, so a
        // rankless player shows only the coloured name; prefix "[Admin]" with colour "red" gives a
        // red "[Admin] Name".
        if (prefix != null && !prefix.isBlank()) {
            displayName.append(Component.literal(prefix).withStyle(color));
            displayName.append(Component.literal(" "));
        }

        displayName.append(Component.literal(player.getGameProfile().getName()).withStyle(color));
        event.setDisplayName(displayName);
    }

    /**
     * Matching ignores case, so "Gold" and "GOLD" both give GOLD; null or any unrecognised name
     * falls back to white, so a bad colour still shows the name.
     */
    private static ChatFormatting getColor(String color) {
        if (color == null) {
            return ChatFormatting.WHITE;
        }

        return switch (color.toLowerCase()) {
            case "black" -> ChatFormatting.BLACK;
            case "dark_blue" -> ChatFormatting.DARK_BLUE;
            case "dark_green" -> ChatFormatting.DARK_GREEN;
            case "dark_aqua" -> ChatFormatting.DARK_AQUA;
            case "dark_red" -> ChatFormatting.DARK_RED;
            case "dark_purple" -> ChatFormatting.DARK_PURPLE;
            case "gold" -> ChatFormatting.GOLD;
            case "gray" -> ChatFormatting.GRAY;
            case "dark_gray" -> ChatFormatting.DARK_GRAY;
            case "blue" -> ChatFormatting.BLUE;
            case "green" -> ChatFormatting.GREEN;
            case "aqua" -> ChatFormatting.AQUA;
            case "red" -> ChatFormatting.RED;
            case "light_purple" -> ChatFormatting.LIGHT_PURPLE;
            case "yellow" -> ChatFormatting.YELLOW;
            case "white" -> ChatFormatting.WHITE;
            default -> ChatFormatting.WHITE;
        };
    }
}
