// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation, written for this project: a namespaced id
// of lower-case letters, digits and _ - . (and / in the path).
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation parse(String id) {
        ResourceLocation location = tryParse(id);

        if (location == null) {
            throw new IllegalArgumentException("Not a valid resource location: " + id);
        }

        return location;
    }

    public static ResourceLocation tryParse(String id) {
        int colon = id.indexOf(':');
        ResourceLocation location = colon < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
        return location.namespace.matches("[a-z0-9_.-]+") && location.path.matches("[a-z0-9_./-]+") ? location : null;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
