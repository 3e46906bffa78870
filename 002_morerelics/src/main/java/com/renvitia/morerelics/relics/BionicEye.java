/*
 * Defines a cyberware relic whose active "seeker" ability marks every living entity in a cube
 * around the player with Glowing and the mod's Vulnerability effect. constructDefaultRelicData
 * declares the stats the cast reads (range, duration, cooldown), a second ability gated at relic
 * level 5, and seeker casts as the only leveling source. castActiveAbility runs on the server: it
 * applies the effects, sets the cooldown and grants experience. The Cyberpsychosis effect on the
 * wearer links castActiveAbility and curioTick: it strengthens the Vulnerability applied and keeps
 * the seeker cooldown cleared every tick.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.cast.CastData;
import it.hurts.sskirillss.relics.items.relics.base.data.cast.misc.CastStage;
import it.hurts.sskirillss.relics.items.relics.base.data.cast.misc.CastType;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilitiesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilityData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourceData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourcesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.StatData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.misc.UpgradeOperation;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootData;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Takes its attribute tooltip from CyberwareBase and replaces the base relic data with its own
 * definition.
 */
public class BionicEye extends CyberwareBase {
    public BionicEye(Properties properties) {
        super(properties);
    }

    @Override
    public RelicData constructDefaultRelicData() {
        // Seeker stats start within the given ranges and change by the ADD amount per ability
        // upgrade: range +2 blocks, duration +5 seconds, cooldown -10 seconds. A cooldown starting
        // at 100 is therefore 50 after five upgrades. Each formatValue rounds to two decimals for
        // display, so 7.456 shows as 7.46. Relic levels cap at 8.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("seeker")
                                .stat(StatData.builder("range")
                                        .initialValue(5.0D, 8.0D)
                                        .upgradeModifier(UpgradeOperation.ADD, 2)
                                        .formatValue(value -> Math.round(value * 100.0D) / 100.0F)
                                        .build())
                                .stat(StatData.builder("duration")
                                        .initialValue(10.0D, 15.0D)
                                        .upgradeModifier(UpgradeOperation.ADD, 5)
                                        .formatValue(value -> Math.round(value * 100.0D) / 100.0F)
                                        .build())
                                .stat(StatData.builder("cooldown")
                                        .initialValue(120.0D, 100.0D)
                                        .upgradeModifier(UpgradeOperation.ADD, -10)
                                        .formatValue(value -> Math.round(value * 100.0D) / 100.0F)
                                        .build())
                                .maxLevel(5)
                                .active(CastData.builder()
                                        .type(CastType.INSTANTANEOUS)
                                        .build())
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityData.builder("cyberpsychosis")
                                .stat(StatData.builder("chance")
                                        .initialValue(3D, 5D)
                                        .upgradeModifier(UpgradeOperation.ADD, 1)
                                        .formatValue(value -> Math.round(value * 100.0D) / 100.0F)
                                        .build())
                                .stat(StatData.builder("duration")
                                        .initialValue(4D, 7D)
                                        .upgradeModifier(UpgradeOperation.ADD, 2)
                                        .formatValue(value -> Math.round(value * 100.0D) / 100.0F)
                                        .build())
                                .maxLevel(3)
                                .requiredLevel(5)
                                .build())
                        .build())
                .leveling(LevelingData.builder()
                        .maxLevel(8)
                        .initialCost(100)
                        .step(25)
                        .sources(LevelingSourcesData.builder()
                                .source(LevelingSourceData.abilityBuilder("seeker").build())
                                .build())
                        .build())
                .loot(LootData.builder()
                        .entry(LootEntries.SCULK)
                        .build())
                .build();
    }

    @Override
    public void castActiveAbility(ItemStack stack, Player player, String ability, CastType castType, CastStage stage) {
        // Only "seeker" is handled, so any other ability name does nothing.
        switch (ability) {
            case "seeker" -> {
                // Effects, cooldown and experience are server state, so the client-side call
                // returns at once.
                if (player.level().isClientSide) return;

                var center = player.position();
                var radius = getStatValue(stack, "seeker", "range");
                // Read once before the loop so every entity in this cast gets the same amplifier,
                // and the cooldown decision below matches it.
                boolean playerHasCyber = player.hasEffect(MoreRelics.CYBERPSYCHOSIS.getDelegate());

                // The box is a cube of side 2 × range centred on the player. With range 7 it spans
                // px-7 to px+7 on each axis, so its corners reach farther than the range.
                var area = new AABB(center.x - radius, center.y - radius, center.z - radius,
                        center.x + radius, center.y + radius, center.z + radius);
                // The player passed as the first argument is excluded from the results, so the
                // caster never marks itself.
                var detectedEntities = player.level().getEntities(player, area);

                for (var detectedEntity : detectedEntities) {
                    // Non-living entities such as dropped items or projectiles cannot take effects
                    // and are skipped.
                    if (detectedEntity instanceof LivingEntity detectedLiving) {
                        // Duration is in seconds and is converted to ticks: 12.5 seconds gives
                        // round(250.0) = 250 ticks.
                        detectedLiving.addEffect(new MobEffectInstance(MobEffects.GLOWING,
                                (int) Math.round(getStatValue(stack, "seeker", "duration")*20)));
                        // The amplifier is 1 (level II) while the caster has Cyberpsychosis, and 0
                        // (level I) otherwise.
                        detectedLiving.addEffect(new MobEffectInstance(MoreRelics.VULNERABILITY,
                                (int) Math.round(getStatValue(stack, "seeker", "duration")*20),
                                playerHasCyber ? 1 : 0));
                    }
                }
                // Cyberpsychosis lifts the cooldown entirely
                if (!playerHasCyber){
                    // The int cast applies to the stat before the multiplication, so a cooldown of
                    // 97.6 becomes 97 × 20 = 1940 ticks.
                    setAbilityCooldown(stack, "seeker", (int) getStatValue(stack, "seeker", "cooldown")*20);
                }
                // Every seeker cast grants 10 experience, even when no entity was found. This
                // feeds the ability leveling source declared above.
                spreadRelicExperience(player, stack, 10);
            }
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // Keeps the inherited tick behaviour before adding the Cyberpsychosis rule.
        super.curioTick(slotContext, stack);

        LivingEntity livingEntity = slotContext.entity();
        if (livingEntity.level().isClientSide) return;

        // This runs every server tick, so any seeker cooldown stays cleared as long as the effect
        // lasts. That includes a cooldown set before the effect began.
        if (livingEntity.hasEffect(MoreRelics.CYBERPSYCHOSIS.getDelegate())) {
            var item = (BionicEye) stack.getItem();
            if (item.isAbilityOnCooldown(stack, "seeker")) {
                item.setAbilityCooldown(stack, "seeker", 0);
            }
        }
    }
}
