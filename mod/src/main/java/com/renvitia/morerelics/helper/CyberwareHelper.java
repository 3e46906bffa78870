/*
 * Works out a player's cyberpsychosis risk from worn cyberware relics. When the player deals
 * damage, it may inflict the cyberpsychosis effect. Chance and duration are summed over every
 * equipped copy whose cyberpsychosis ability is unlocked. The chance is then rolled as a
 * percentage against each hit the player causes.
 */
package com.renvitia.morerelics.helper;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.relics.MoreRelicBase;

import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class CyberwareHelper {
    /**
     * Filled when the class initialises by resolving the registered items. It must therefore not
     * be touched before item registration.
     */
    public static List<Item> cyberwareRelics = Arrays.asList(
            MoreRelics.BIONIC_EYE.get(),
            MoreRelics.THERMOSEISMIC_HEART.get(),
            MoreRelics.BIOJOINT.get(),
            MoreRelics.VERTEBRAX.get()
    );

    /**
     * Returns {chance, duration}. For example, two unlocked relics with chances 4 and 5 and
     * durations 6 and 8 give {9, 14}. Relics with the ability still locked add nothing.
     */
    public static double[] GetCyberwareDominancy(Player player) {
        double cyberpsychosisChance = 0;
        double cyberpsychosisDuration = 0;

        for (Item relicItem : CyberwareHelper.cyberwareRelics) {
            for (ItemStack stack : EntityUtils.findEquippedCurios(player, relicItem)) {
                // The cast assumes every item in cyberwareRelics extends MoreRelicBase.
                MoreRelicBase item = ((MoreRelicBase) stack.getItem());
                if (!item.isAbilityUnlocked(player, stack, "cyberpsychosis")) {
                    continue;
                }
                cyberpsychosisDuration += item.getAbilityStat(player, stack, "cyberpsychosis", "duration");
                cyberpsychosisChance += item.getAbilityStat(player, stack, "cyberpsychosis", "chance");
            }
        }
        return new double[]{cyberpsychosisChance, cyberpsychosisDuration};
    }

    // Nested: the loader initialises subscriber classes at startup, before the items that cyberwareRelics reads are registered
    @EventBusSubscriber
    public static class ServerEvent {
        @SubscribeEvent
        public static void onPlayerAttack(LivingIncomingDamageEvent event) {
            // Handles damage whose source entity is a player, on the server only. A player who
            // already has the effect is skipped, so an active effect is neither rolled again nor
            // refreshed.
            if (!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide || player.hasEffect(MoreRelics.CYBERPSYCHOSIS.getDelegate())) {
                return;
            }

            double[] dominancy = GetCyberwareDominancy(player);
            Random rand = new Random();
            // The chance is a percentage. A total of 9 triggers when the roll in [0, 100) is below
            // 9, about 9% of hits. A total of 0 never triggers.
            if (rand.nextFloat(0f, 100f) < dominancy[0]) {
                // Duration is in seconds and is converted to ticks. For example, 7.5 s becomes 150
                // ticks.
                player.addEffect(new MobEffectInstance(MoreRelics.CYBERPSYCHOSIS, (int) (dominancy[1] * 20)));
            }
        }
    }
}
