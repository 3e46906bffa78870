// Stand-in for Minecraft's Potion: a potion type (told apart by identity; nothing here applies its effects).
package net.minecraft.world.item.alchemy;

public class Potion {
}
