/*
 * Checks that the player mixin records whether the last attack was a critical hit or a sweep, read
 * through the IAttackInfoPlayer interface the player is cast to. Each attack replaces both flags,
 * so a plain attack clears them.
 */
package com.renvitia.morerelics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.renvitia.morerelics.Interface.IAttackInfoPlayer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.launch.MixinAgent;

class MixinTest {
    @Test
    void attackRecordsCritThenSweepAndClearsOnAPlainAttack() {
        TestHost h = new TestHost();
        // No mixin errors may have been reported before the flags are checked.
        assertEquals(List.of(), MixinAgent.errors());
        Zombie zombie = h.spawn(new Zombie(EntityType.ZOMBIE, h.level), 1.5, 0, 0);
        // This cast succeeds only because the mixin adds the interface to the player class.
        IAttackInfoPlayer info = (IAttackInfoPlayer) h.player;
        // Ten ticks recharge the empty-handed attack, so the first swing is at full strength.
        h.tick(10);

        // Crit as vanilla decides it: full strength, airborne and falling (as the client's movement reports it).
        h.player.setOnGround(false);
        h.player.fallDistance = 1.5F;
        h.player.attack(zombie);
        assertTrue(info.moreRelics$isLastCrit());
        assertFalse(info.moreRelics$isLastSweep());

        // Sweep: landed, standing, full strength, a sword in hand.
        h.tick(20);
        h.player.setOnGround(true);
        h.player.resetFallDistance();
        // Vanilla allows a sweep only with a sword in hand.
        h.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        h.player.attack(zombie);
        assertFalse(info.moreRelics$isLastCrit());
        assertTrue(info.moreRelics$isLastSweep());

        // A plain attack clears both.
        h.tick(20);
        // With an empty hand and the player on the ground, this attack meets neither the sweep
        // rule nor the crit rule.
        h.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        h.player.attack(zombie);
        assertFalse(info.moreRelics$isLastCrit() || info.moreRelics$isLastSweep());
    }
}
