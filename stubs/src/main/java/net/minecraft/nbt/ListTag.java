// Stand-in for Minecraft's net.minecraft.nbt.ListTag, written for this project.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    public CompoundTag getCompound(int index) {
        // An out-of-range index throws here; Minecraft gives an empty compound.
        return get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }
}
