// Stand-in for Minecraft's Block (minimal): a block type with its default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final boolean air;
    private final BlockState defaultState;

    public Block(String name, boolean air) {
        this.name = name;
        this.air = air;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }

    public boolean isAir() { return air; }

    public String getName() { return name; }

    @Override
    public String toString() { return "Block{minecraft:" + name + "}"; }
}
