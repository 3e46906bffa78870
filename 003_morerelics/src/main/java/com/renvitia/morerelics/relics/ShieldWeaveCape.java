/*
 * Implements a cape curio that can cancel an incoming hit outright and, from level 5, raises
 * armour by a percentage. Each server tick applies or removes an armour multiplier depending on
 * whether dynamic_thread is unlocked. The static damage handler rolls a block chance for each worn
 * cape from flat_chance plus per_armor times the player's current armour. A successful roll
 * cancels the hit, grants a short invulnerability window, and counts as the relic's experience
 * source.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilitiesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilityData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourceData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourcesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.StatData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.misc.UpgradeOperation;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootData;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.Random;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class ShieldWeaveCape extends MoreRelicBase {
    public ShieldWeaveCape(Item.Properties properties) {
    }

    @Override
    public RelicData constructDefaultRelicData() {
        // impact_shield is available at level 0 and dynamic_thread at level 5 of 10. Experience
        // comes from impact_shield, which the damage handler feeds with 2 points per block.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("impact_shield")
                                .stat(StatData.builder("flat_chance")
                                        .initialValue(3.0, 6.0)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.8)
                                        .formatValue(value -> Math.round(value * 100.0) / 100.0F)
                                        .build())
                                .stat(StatData.builder("per_armor")
                                        .initialValue(0.15, 0.3)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.04)
                                        .formatValue(value -> Math.round(value * 100.0) / 100.0F)
                                        .build())
                                .maxLevel(5)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityData.builder("dynamic_thread")
                                .stat(StatData.builder("perch")
                                        .initialValue(4.0, 8.0)
                                        .upgradeModifier(UpgradeOperation.ADD, 1.5)
                                        .formatValue((value) -> (Math.round(value * 100.0) / 100.0F))
                                        .build())
                                .maxLevel(5)
                                .requiredLevel(5)
                                .build())
                        .build())
                .leveling(LevelingData.builder()
                        .maxLevel(10)
                        .initialCost(100)
                        .step(50)
                        .sources(LevelingSourcesData.builder()
                                .source(LevelingSourceData.abilityBuilder("impact_shield").build())
                                .build())
                        .build())
                .loot(LootData.builder()
                        .entry(LootEntries.CAVE, LootEntries.TAIGA, LootEntries.MOUNTAIN, LootEntries.OVERWORLD)
                        .build())
                .build();
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();

        if (livingEntity.level().isClientSide) return;
        if (isAbilityUnlocked(stack, "dynamic_thread")) {
            // perch is a percentage turned into a fraction: 8.0 becomes 0.08, an 8%
            // ADD_MULTIPLIED_TOTAL boost to final armour. It is reapplied every tick with the
            // current stat value.
            EntityUtils.applyAttribute(livingEntity, stack, Attributes.ARMOR, (float)getStatValue(stack, "dynamic_thread", "perch")/100.0f, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        } else {
            // Until dynamic_thread is unlocked, the armour modifier is kept off the entity.
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ARMOR, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack){
        LivingEntity livingEntity = slotContext.entity();

        // Only a change to a different item strips the armour modifier; swapping to another cape
        // keeps it.
        if (stack.getItem() != newStack.getItem()) {
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ARMOR, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }

    @SubscribeEvent
    public static void onDamageTaken(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) return;

        // Ignore hits that would be absorbed by the player's invulnerability frames anyway
        if (player.invulnerableTime > 10.0F && !event.getSource().is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (event.getAmount() <=  player.lastHurt)
                return;
        }

        // Each worn cape with impact_shield rolls on its own and counts 1 on success, so the hit
        // is blocked if any roll succeeds.
        int block = EntityUtils.findEquippedCurios(player, MoreRelics.SHIELDWEAVE_CAPE.get()).stream().mapToInt(stack -> {
            ShieldWeaveCape item = (ShieldWeaveCape) stack.getItem();
            if (!item.isAbilityUnlocked(stack, "impact_shield")) return 0;

            double flat = item.getStatValue(stack, "impact_shield", "flat_chance");
            double per = item.getStatValue(stack, "impact_shield", "per_armor");

            Random rand = new Random();

            // The chance is in percent and capped at 33. For example, flat 5 with per_armor 0.2
            // and 20 armour gives 5 + 4 = 9, a 9% chance because nextFloat(100) is uniform in [0,
            // 100).
            double blockChance = flat + per * player.getArmorValue();
            if (blockChance > 33.00) blockChance = 33.0;
            int willBlock = blockChance > rand.nextFloat(100) ? 1 : 0;

            if (willBlock == 1) {
                // Experience is only granted for successful blocks.
                item.spreadRelicExperience(player, stack, 2);
            }
            return willBlock;
        }).sum();

        if (block >= 1) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),  SoundEvents.IRON_GOLEM_REPAIR, SoundSource.MASTER, 0.8f, 0.8f);
            // Because the event is cancelled, the 20-tick invulnerability window and the hurt
            // animation are set here directly.
            player.invulnerableTime = 20;
            player.hurtDuration = 10;
            player.hurtTime = player.hurtDuration;
            event.setCanceled(true);
        }
    }

}
