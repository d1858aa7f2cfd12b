// Stand-in for Minecraft's net.minecraft.resources.ResourceKey, written for this project.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    public static <T> ResourceKey<T> create(ResourceLocation location) {
        return new ResourceKey<>(location);
    }

    @Override
    public String toString() {
        // Minecraft prints ResourceKey[registry / location] instead.
        return location.toString();
    }
}
