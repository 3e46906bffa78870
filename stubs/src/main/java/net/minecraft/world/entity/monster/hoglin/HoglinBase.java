// Stand-in for Minecraft's HoglinBase: marks hoglin-like mobs (hoglin, zoglin).
package net.minecraft.world.entity.monster.hoglin;

public interface HoglinBase {
    int ATTACK_ANIMATION_DURATION = 10;

    int getAttackAnimationRemainingTicks();
}
