// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation, written for this project: a namespaced id
// of lower-case letters, digits and _ - . (and / in the path).
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        // Nothing is checked here; Minecraft's parse throws on invalid characters.
        return colon < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    // Null for an id that is not a valid resource location.
    public static ResourceLocation tryParse(String id) {
        ResourceLocation location = parse(id);
        return location.namespace.matches("[a-z0-9_.-]+") && location.path.matches("[a-z0-9_./-]+") ? location : null;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
