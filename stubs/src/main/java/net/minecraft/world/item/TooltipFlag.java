// Stand-in for Minecraft's TooltipFlag: normal tooltips (nothing here asks for advanced ones).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {};
}
