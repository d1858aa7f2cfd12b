// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredRegister, written for this project:
// items that go into BuiltInRegistries.ITEM when the register is registered on the mod bus.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public final class DeferredRegister {
    private DeferredRegister() {
    }

    public static Items createItems(String modId) {
        return new Items(modId);
    }

    public static final class Items {
        private final String modId;
        private final List<ResourceLocation> entries = new ArrayList<>();

        private Items(String modId) {
            this.modId = modId;
        }

        public Supplier<Item> registerSimpleItem(String name) {
            ResourceLocation id = new ResourceLocation(modId, name);
            entries.add(id);
            return () -> BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> new IllegalStateException("Item " + id + " is not registered."));
        }

        public void register(IEventBus modEventBus) {
            // Registers at once and ignores the bus, whereas NeoForge's register waits for the
            // bus's registry event.
            entries.forEach(id -> BuiltInRegistries.ITEM.register(id, new Item(64)));
        }
    }
}
