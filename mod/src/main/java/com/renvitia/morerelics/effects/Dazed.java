/*
 * Harmful effect that makes its carrier's attacks miss by chance. When a player with the effect is
 * the source of incoming damage, the server may cancel the hit and play a miss sound.
 */
package com.renvitia.morerelics.effects;

import com.renvitia.morerelics.MoreRelics;

import java.util.Random;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "morerelics")
public class Dazed extends MobEffect {
    public Dazed() {
        super(MobEffectCategory.HARMFUL, 0xBD24FF);
    }

    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        // Only player attackers on the server count; the effect is read from the damage source's
        // entity, so the victim's effects play no part.
        if (!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide) {
            return;
        }


        MobEffectInstance effect = player.getEffect(MoreRelics.DAZED.getDelegate());
        if (effect != null) {
            Random rand = new Random();
            // The miss chance is 20% per level: amplifier 0 gives 0.2, amplifier 2 gives 0.6, and
            // amplifier 4 or higher always misses.
            if (rand.nextFloat(1.0f) < (effect.getAmplifier()+1) * 0.2) {
                // Passing a null player makes the server send the sound to every nearby client,
                // including the attacker.
                player.level().playSound(null, player.position().x, player.position().y, player.position().z, MoreRelics.MISS, SoundSource.MASTER, 1.0f, 1.0f);

                // Canceling the incoming-damage event drops the hit entirely, so the target takes
                // no damage.
                event.setCanceled(true);
            }
        }
    }
}
