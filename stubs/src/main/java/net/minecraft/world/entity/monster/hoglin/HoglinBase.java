// Stand-in for Minecraft's HoglinBase: marks hoglin-like mobs (a type the mod checks).
package net.minecraft.world.entity.monster.hoglin;

public interface HoglinBase {
}
