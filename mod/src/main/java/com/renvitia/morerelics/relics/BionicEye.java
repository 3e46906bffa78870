/*
 * Cyberware relic with an active "seeker" ability. When used, it marks every living entity in a
 * cube around the player with Glowing and Vulnerability for the duration stat, in seconds. It then
 * starts the cooldown stat and grants experience. Cyberpsychosis raises the vulnerability level to
 * a configured value and shortens the cooldown to one second. The per-tick hook also pulls any
 * longer cooldown down to that second while the effect lasts.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.Config;
import com.renvitia.morerelics.MoreRelics;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationContext;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationType;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import top.theillusivec4.curios.api.SlotContext;

public class BionicEye extends CyberwareBase {
    public BionicEye(Item.Properties properties) {
        super(properties);
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // The seeker stats are in seconds or blocks. The cooldown rolls between 120 and 100 and
        // moves additively toward 60 as it levels. The cyberpsychosis ability unlocks at relic
        // level 5.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("seeker")
                                .stat(AbilityStatTemplate.builder("range")
                                        .initialValue(12.0, 15.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 27)
                                        .formatValue(value -> MathUtils.round(value, 2)).build())
                                .stat(AbilityStatTemplate.builder("duration")
                                        .initialValue(10.0, 15.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 35)
                                        .formatValue(value -> MathUtils.round(value, 2)).build())
                                .stat(AbilityStatTemplate.builder("cooldown")
                                        .initialValue(120.0, 100.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 60)
                                        .formatValue(value -> MathUtils.round(value, 2)).build())
                                .initialMaxLevel(5)
                                .active(AbilityActivationType.INSTANTANEOUS)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityTemplate.builder("cyberpsychosis")
                                .stat(AbilityStatTemplate.builder("chance")
                                        .initialValue(3.0, 5.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 8)
                                        .formatValue(value -> MathUtils.round(value, 2)).build())
                                .stat(AbilityStatTemplate.builder("duration")
                                        .initialValue(4.0, 7.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 13)
                                        .formatValue(value -> MathUtils.round(value, 2)).build())
                                .initialMaxLevel(3)
                                .requiredLevel(5)
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(100.0)
                        .step(25.0)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.SCULK)
                        .build())
                .build();
    }

    @Override
    public void activateAbility(AbilityActivationContext context) {
        AbilityData abilityData = context.abilityData();
        String ability = abilityData.getId();
        Player player = context.player();
        ItemStack stack = context.stack();

        // The cooldown check runs before dispatch, so an ability on cooldown never reaches the
        // super call either.
        if (isAbilityOnCooldown(player, stack, ability)){
            return;
        }

        // Only seeker is handled here. Any other ability id goes straight to the super call.
        if (ability.equals("seeker")){
            // On the client, seeker returns here, so the super call below runs only on the server
            // for this ability.
            if(player.level().isClientSide) {
                return;
            }

            Vec3 center = player.position();
            double radius = getAbilityStat(player, stack, "seeker", "range");
            // Read once before the scan, so every target gets the same vulnerability level even if
            // the effect changes during the loop.
            boolean playerHasCyber = player.hasEffect(MoreRelics.CYBERPSYCHOSIS.getDelegate());

            // The search area is an axis-aligned cube with half-side equal to the range, not a
            // sphere. A range of 15 scans a 30-block cube whose corners lie about 26 blocks away.
            AABB area = new AABB(center.x - radius, center.y - radius, center.z - radius,
                                center.x + radius, center.y + radius, center.z + radius);
            // Passing the player as the excluded entity keeps the user from marking themselves.
            List<Entity> detectedEntities = player.level().getEntities(player, area);

            for (Entity detectedEntity : detectedEntities) {
                // Non-living entities such as items or projectiles cannot take effects and are
                // skipped.
                if (!(detectedEntity instanceof LivingEntity)) {
                    continue;
                }
                LivingEntity detectedLiving = ((LivingEntity) detectedEntity);
                // Duration seconds are converted to ticks and rounded. For example, 12.5 s becomes
                // 250 ticks.
                detectedLiving.addEffect(new MobEffectInstance(MobEffects.GLOWING,
                        (int)Math.round(getAbilityStat(player, stack, "seeker", "duration") * 20)
                ));
                // The third argument is the effect amplifier, taken from config. The enhanced
                // value is used while the user has cyberpsychosis.
                detectedLiving.addEffect(new MobEffectInstance(MoreRelics.VULNERABILITY,
                        (int)Math.round(getAbilityStat(player, stack, "seeker", "duration") * 20),
                        playerHasCyber ? Config.BIONIC_EYE_ENHANCED_VAL_LEVEL.getAsInt() : Config.BIONIC_EYE_VUL_LEVEL.getAsInt()
                ));
            }

            if(!playerHasCyber) {
                // The cast binds to the stat before the multiplication, so 100.7 s truncates to
                // 100 and then becomes 2000 ticks.
                setAbilityCooldown(player, stack, "seeker", (int)getAbilityStat(player, stack, "seeker", "cooldown") * 20);
            } else {
                // 20 ticks is one second.
                setAbilityCooldown(player, stack, "seeker", 20);
            }

            // Each seeker use that passes the cooldown and client checks gives 10 experience, even
            // if no entity was found.
            addRelicExp(player, stack, 10);
        }
        // Runs for every ability that was not on cooldown, including seeker after its effects,
        // except client-side seeker.
        super.activateAbility(context);
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // The base tick runs first, before the cooldown clamp below.
        super.curioTick(slotContext, stack);

        final LivingEntity livingEntity = slotContext.entity();

        if(livingEntity.level().isClientSide) {
            return;
        }

        // Cyberpsychosis caps the seeker cooldown at one second
        if(livingEntity.hasEffect(MoreRelics.CYBERPSYCHOSIS.getDelegate())) {
            BionicEye item = ((BionicEye) stack.getItem());
            // Only cooldowns above one second are shortened, so a shorter remaining cooldown keeps
            // counting down. Because this check repeats every tick, a long cooldown set before the
            // effect began is cut the first tick the effect is present.
            if (item.getAbilityCooldown(livingEntity, stack, "seeker") > 20) {
                item.setAbilityCooldown(livingEntity, stack, "seeker", 20);
            }
        }
    }
}
