/*
 * Wires the mod into NeoForge: during construction it attaches the item registry to the mod bus,
 * registers four common config files, sets up the tab list and subscribes five handlers on the
 * game event bus. When the server starts, the folder layout is created first and then the economy,
 * permissions, ranks and kits subsystems are started in that order; stopping calls them in the
 * same order, not reversed. Each login passes server-side players to the economy and ranks
 * first-join handlers, and each logout drops that player's teleport requests and trade state.
 */
package com.zaltafen.outbackcore;

import com.zaltafen.outbackcore.command.OutbackCommands;
import com.zaltafen.outbackcore.config.OutbackCoreConfig;
import com.zaltafen.outbackcore.config.OutbackEconomyConfig;
import com.zaltafen.outbackcore.config.OutbackPermissionsConfig;
import com.zaltafen.outbackcore.config.OutbackRanksConfig;
import com.zaltafen.outbackcore.economy.OutbackEconomy;
import com.zaltafen.outbackcore.economy.OutbackMoneyCommand;
import com.zaltafen.outbackcore.inventory.OutbackInventoryCommands;
import com.zaltafen.outbackcore.item.OutbackItems;
import com.zaltafen.outbackcore.kits.OutbackKitCommands;
import com.zaltafen.outbackcore.kits.OutbackKits;
import com.zaltafen.outbackcore.permissions.OutbackPermissions;
import com.zaltafen.outbackcore.ranks.OutbackRankCommands;
import com.zaltafen.outbackcore.ranks.OutbackRanks;
import com.zaltafen.outbackcore.tablist.OutbackTabList;
import com.zaltafen.outbackcore.tpa.OutbackTPA;
import com.zaltafen.outbackcore.tpa.OutbackTPACommands;
import com.zaltafen.outbackcore.trade.OutbackTrade;
import com.zaltafen.outbackcore.trade.OutbackTradeCommands;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@Mod(OutbackCore.MOD_ID)
public final class OutbackCore {
    public static final String MOD_ID = "outbackcore";

    /**
     * NeoForge passes the mod-specific event bus into the constructor; registries belong on that
     * bus, while gameplay and server lifecycle listeners go on NeoForge.EVENT_BUS below.
     */
    public OutbackCore(IEventBus modEventBus) {
        // The item registry has to be attached to the mod bus during construction, before
        // registration events fire, or the items are never registered.
        OutbackItems.ITEMS.register(modEventBus);

        // Construction fails outright if the container for MOD_ID cannot be found, because the
        // config files below cannot be registered without it.
        ModContainer modContainer = ModList.get()
                .getModContainerById(MOD_ID)
                .orElseThrow(() -> new IllegalStateException("Could not find Outback Core mod container"));

        // All four specs are COMMON configs with distinct file names, so each loads from its own
        // file rather than sharing one.
        modContainer.registerConfig(ModConfig.Type.COMMON, OutbackCoreConfig.SPEC, "outbackcore.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, OutbackEconomyConfig.SPEC, "outbackeconomy.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, OutbackPermissionsConfig.SPEC, "outbackpermissions.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, OutbackRanksConfig.SPEC, "outbackranks.toml");

        OutbackTabList.register();

        NeoForge.EVENT_BUS.addListener(this::onServerStarting);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
        NeoForge.EVENT_BUS.addListener(OutbackCore::registerCommands);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLogin);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLogout);
    }

    /**
     * Every command tree is added to the same dispatcher on each RegisterCommandsEvent, so any
     * added command class must also be listed here to become available.
     */
    private static void registerCommands(RegisterCommandsEvent event) {
        OutbackCommands.register(event);
        OutbackMoneyCommand.register(event);
        OutbackTPACommands.register(event);
        OutbackTradeCommands.register(event);
        OutbackRankCommands.register(event);
        OutbackKitCommands.register(event);
        OutbackInventoryCommands.register(event);
    }

    private void onServerStarting(ServerStartingEvent event) {
        // Folders are created before any subsystem starts, so the directories exist by the time
        // those start calls run.
        OutbackCoreFolders.initialize(event.getServer());
        OutbackEconomy.start(event.getServer());
        OutbackPermissions.start(event.getServer());
        OutbackRanks.start(event.getServer());
        OutbackKits.start(event.getServer());
    }

    private void onServerStopping(ServerStoppingEvent event) {
        OutbackEconomy.stop(event.getServer());
        OutbackPermissions.stop(event.getServer());
        OutbackRanks.stop(event.getServer());
        OutbackKits.stop(event.getServer());
    }

    /**
     * Only ServerPlayer instances pass the pattern check, so a client-side Player never reaches
     * the economy or ranks lookups.
     */
    private void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            OutbackEconomy.get(serverPlayer.getServer()).handleFirstJoin(serverPlayer);
            OutbackRanks.get(serverPlayer.getServer()).handleFirstJoin(serverPlayer);
        }
    }

    /**
     * Clearing the leaving player's TPA requests and trade entries keeps stale player references
     * out of those shared structures once the player is gone.
     */
    private void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            OutbackTPA.removeRequestsFor(serverPlayer);
            OutbackTrade.removePlayer(serverPlayer);
        }
    }
}
