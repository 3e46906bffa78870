/*
 * Harmful effect that raises incoming damage on whoever carries it, using a damage event handler
 * rather than per-tick logic.
 */
package com.renvitia.morerelics.effects;

import com.renvitia.morerelics.MoreRelics;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber
public class Charred extends MobEffect {
    public Charred() {
        super(MobEffectCategory.HARMFUL, 0x0);
    }

    @SubscribeEvent
    public static void OnHurt(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();

        // Runs only on the server, so the client never changes the damage amount.
        if (entity.level().isClientSide()) return;

        MobEffectInstance charEffect = entity.getEffect(MoreRelics.CHARRED.getDelegate());
        if (charEffect != null) {
            // Adds a flat amplifier-plus-one damage: amplifier 0 adds 1, and amplifier 2 turns a
            // 4-damage hit into 7.
            event.setAmount(event.getAmount() + (charEffect.getAmplifier() + 1));
        }
    }
}
