// Stand-in for Minecraft's Blocks (minimal): the few blocks the flat host world is made of.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block("air", true);
    public static final Block STONE = new Block("stone", false);
    public static final Block DIRT = new Block("dirt", false);
    public static final Block GRASS_BLOCK = new Block("grass_block", false);
    public static final Block COBBLESTONE = new Block("cobblestone", false);
}
