// Stand-in for Minecraft's Blocks (minimal): the few blocks the flat host world is made of.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block("air");
    public static final Block STONE = new Block("stone");
}
