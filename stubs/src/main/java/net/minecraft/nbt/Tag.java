// Stand-in for Minecraft's net.minecraft.nbt.Tag, written for this project.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
}
