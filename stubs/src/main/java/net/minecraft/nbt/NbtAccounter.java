// Stand-in for Minecraft's net.minecraft.nbt.NbtAccounter, written for this project: reads here have no size limit.
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
