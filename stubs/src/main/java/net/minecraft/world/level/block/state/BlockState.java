// Stand-in for Minecraft's BlockState (minimal): a block in the world (no properties).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    @Override
    public String toString() { return "BlockState{" + block + "}"; }
}
