/*
 * Gives the wearer explosion immunity that builds up an Overload effect, and an active discharge
 * that spends that Overload to blast nearby mobs. onDamageTaken runs on the server for every
 * incoming explosion hit. It sums the pyromania duration of every equipped heart, and if the total
 * is large enough it cancels the damage and adds or raises Overload. activateAbility then reads
 * the Overload amplifier, and the presence of Cyberpsychosis, to scale the radius, damage,
 * knockback and burning of the discharge. After the discharge it clears Overload, unless
 * Cyberpsychosis is active, so the stack must be built up again.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationContext;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationType;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.EntityUtils;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber
public class ThermoseismicHeart extends CyberwareBase {
    public ThermoseismicHeart(Item.Properties properties) {
        super(properties);
    }

    /**
     * Three abilities unlock at relic levels 0, 3 and 7, and only thermal_discharge is activated
     * by the player. Each stat starts at a value inside its initialValue range and scales
     * additively towards its target.
     */
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("pyromania")
                                .stat(AbilityStatTemplate.builder("duration")
                                        .initialValue(20D, 30D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 45D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(3)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityTemplate.builder("thermal_discharge")
                                .stat(AbilityStatTemplate.builder("radius")
                                        .initialValue(1D, 2D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 3D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder("damage")
                                        .initialValue(3D, 5D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 10D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(4)
                                .active(AbilityActivationType.INSTANTANEOUS)
                                .requiredLevel(3)
                                .build())
                        .ability(AbilityTemplate.builder("cyberpsychosis")
                                .stat(AbilityStatTemplate.builder("chance")
                                        .initialValue(3D, 5D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 8D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder("duration")
                                        .initialValue(4D, 7D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 13D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(3)
                                .requiredLevel(7)
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(100D)
                        .step(25D)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.DESERT)
                        .build())
                .build();
    }

    @SubscribeEvent
    public static void onDamageTaken(LivingIncomingDamageEvent event) {
        LivingEntity player = event.getEntity();
        // Effects and exp are only applied on the server, so the client copy of the event does
        // nothing.
        if (player.level().isClientSide) return;
        // Only explosion and player-explosion damage types are handled; any other damage passes
        // through untouched.
        if (event.getSource().typeHolder().getKey() != DamageTypes.EXPLOSION && event.getSource().typeHolder().getKey() != DamageTypes.PLAYER_EXPLOSION) return;

        // Durations from every equipped heart are added, not maxed. For example, hearts at 25 and
        // 30 seconds give 55 seconds, which becomes 1100 ticks below. A heart without pyromania
        // unlocked adds 0 and grants no exp.
        double overloadTime = EntityUtils.findEquippedCurios(player, MoreRelics.THERMOSEISMIC_HEART.get()).stream()
                .mapToDouble(stack -> {
                    ThermoseismicHeart item = (ThermoseismicHeart) stack.getItem();

                    if (!item.isAbilityUnlocked(player, stack, "pyromania")) return 0;

                    item.addRelicExp(player, stack, 20);

                    return item.getAbilityStat(player, stack, "pyromania", "duration");
                }).sum();

        // With no heart equipped, or none unlocked, the sum is 0, so the hit is taken normally.
        if (overloadTime >= 0.5) {
            // The hurt timers are set as a real hit would set them, even though the damage itself
            // is cancelled at the end.
            player.invulnerableTime = 20;
            player.hurtDuration = 10;
            player.hurtTime = player.hurtDuration;

            MobEffectInstance current = player.getEffect(MoreRelics.OVERLOAD.getDelegate());

            // Overload starts at amplifier 0 and goes up by one per absorbed explosion, up to 3.
            // Each re-add passes the full new duration. For example, an amplifier of 1 becomes 2,
            // and 3 stays 3.
            if (current == null) {
                player.addEffect(new MobEffectInstance(MoreRelics.OVERLOAD.getDelegate(), (int)Math.round(overloadTime * 20), 0));
            } else {
                int currentAmplifier = current.getAmplifier();

                if (currentAmplifier < 3) {
                    player.addEffect(new MobEffectInstance(MoreRelics.OVERLOAD.getDelegate(), (int)Math.round(overloadTime * 20), currentAmplifier + 1));
                } else {
                    player.addEffect(new MobEffectInstance(MoreRelics.OVERLOAD.getDelegate(), (int)Math.round(overloadTime * 20), 3));
                }
            }

            // Cancelling the event removes the explosion damage entirely. This only happens when
            // the threshold above was met.
            event.setCanceled(true);
        }
    }

    @Override
    public void activateAbility(AbilityActivationContext context) {
        var abilityData = context.abilityData();
        var ability = abilityData.getId();

        var player = context.player();
        var stack = context.stack();

        // The cooldown check comes before the ability id is compared, so every ability of this
        // relic is blocked while it is cooling down.
        if (isAbilityOnCooldown(player, stack, ability)) return;

        if (ability.equals("thermal_discharge")) {
            if (player.level().isClientSide) return;
            MobEffectInstance current = player.getEffect(MoreRelics.OVERLOAD.getDelegate());
            // No Overload gives a discharge level of 0, and Overload amplifier n gives level n+1,
            // so the levels reachable through onDamageTaken run from 1 to 4.
            int dischargeLevel = current == null ? 0 : current.getAmplifier() + 1;

            boolean playerHasPsychosis = player.hasEffect(MoreRelics.CYBERPSYCHOSIS.getDelegate());
            Level level = player.level();

            // Cyberpsychosis raises the level to at least 2 without consuming Overload.
            if (dischargeLevel < 2 && playerHasPsychosis) dischargeLevel = 2;

            Vec3 center = player.position();
            // Radius and damage share the multiplier level*0.5+1: level 0 gives 1x, level 2 gives
            // 2x and level 4 gives 3x. For example, a base radius of 2 at level 2 becomes 4, so
            // the box below is 8 blocks wide.
            double radius = getAbilityStat(player, stack, "thermal_discharge", "radius") * (dischargeLevel * 0.5f + 1);
            float damage = (float) getAbilityStat(player, stack, "thermal_discharge", "damage") * (dischargeLevel * 0.5f + 1);

            AABB area = new AABB(
                    center.x - radius, center.y - radius, center.z - radius,
                    center.x + radius, center.y + radius, center.z + radius
            );

            // The player is passed as the entity to exclude, and the loop also skips them.
            List<Entity> detectedEntities = level.getEntities(player, area);

            spawnFireParticles(level, center, dischargeLevel, (float)radius);

            for (Entity detected : detectedEntities) {
                if (detected instanceof LivingEntity livingEntity && player != detected) {
                    Vec3 direction = livingEntity.position().subtract(center).normalize();

                    // Push strength is (level+1)/4, so level 0 pushes by 0.25 and level 4 by 1.25
                    // along the direction away from the player.
                    double pushStrength = (dischargeLevel + 1) / 4f;
                    livingEntity.setDeltaMovement(livingEntity.getDeltaMovement().add(direction.scale(pushStrength)));

                    // The generic damage type is credited to the player as both direct and causing
                    // entity.
                    livingEntity.hurt(new DamageSource(livingEntity.damageSources().generic().typeHolder(), player, player), damage);

                    // Burn time in ticks is 20*(int)(6*(level+1)/2). Level 0 gives 60, level 1
                    // gives 120, level 2 gives 180 and level 4 gives 300.
                    livingEntity.setRemainingFireTicks(20 * (int)(6 * ((dischargeLevel + 1) / 2f)));
                }
            }

            // The 300 cooldown and the 10 exp are applied even when no entity was hit.
            setAbilityCooldown(player, stack, "thermal_discharge", 300);
            addRelicExp(player, stack, 10);

            // With Cyberpsychosis active, Overload is kept, so the next discharge is just as
            // strong.
            if (!playerHasPsychosis) player.removeEffect(MoreRelics.OVERLOAD.getDelegate());
        }
    }

    /**
     * Particle count is 30+amplifier*60, capped at 400. For example, level 4 gives 270 flames.
     * Their spread speed grows with the radius, at 0.025 per block.
     */
    private void spawnFireParticles(Level level, Vec3 position, int amplifier, float radius) {
        int particleCount = 30 + amplifier * 60;

        if (particleCount > 400) particleCount = 400;

        level.playSound(null, position.x, position.y, position.z, SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.MASTER, 0.6f, 1f);

        // The cast relies on the client-side return in activateAbility, which is the only caller.
        ServerLevel sevLevel = (ServerLevel) level;

        List<ServerPlayer> players = sevLevel.players();

        // Particles are sent to each player in the level with the long-distance flag set, in
        // addition to the sound at the centre.
        for (ServerPlayer player : players) {
            sevLevel.sendParticles(player, ParticleTypes.FLAME, true,
                    position.x, position.y + 1, position.z, particleCount, 0, 0, 0, 0.025 * radius);
        }
    }
}
