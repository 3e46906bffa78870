// Stand-in for Minecraft's BlockState (minimal): a block in the world (no properties).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean isAir() { return block.isAir(); }

    public boolean isSolid() { return !block.isAir(); }

    @Override
    public String toString() { return "BlockState{" + block + "}"; }
}
