// Stand-in for Minecraft's net.minecraft.world.entity.Entity, written for this project.
package net.minecraft.world.entity;

public abstract class Entity {
}
