/*
 * Turns incoming explosion damage on a wearer into stacks of an Overload effect, then lets the
 * wearer release those stacks as a fire discharge around them. onDamageTaken cancels explosion
 * hits and adds or raises Overload, up to amplifier 3, for a time set by the "pyromania" duration
 * stat. castActiveAbility reads the Overload amplifier, or a floor of 2 while Cyberpsychosis is
 * active, to scale radius, damage, knockback, burn time and particles. The discharge then clears
 * Overload unless Cyberpsychosis is present. Both paths return early on the client.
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
import it.hurts.sskirillss.relics.utils.EntityUtils;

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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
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

    @Override
    public RelicData constructDefaultRelicData() {
        // Each ability unlocks at its required relic level (0, 3 and 7), out of a maximum of 10.
        // Experience comes only from thermal_discharge and pyromania.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("pyromania")
                                .stat(StatData.builder("duration")
                                        .initialValue(20D, 30D)
                                        .upgradeModifier(UpgradeOperation.ADD, 5D)
                                        .formatValue(value -> (Math.round(value * 100.0) / 100.0F))
                                        .build())
                                .maxLevel(3)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityData.builder("thermal_discharge")
                                .stat(StatData.builder("radius")
                                        .initialValue(1D, 2D)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.25D)
                                        .formatValue(value -> (Math.round(value * 100.0) / 100.0F))
                                        .build())
                                .stat(StatData.builder("damage")
                                        .initialValue(3D, 5D)
                                        .upgradeModifier(UpgradeOperation.ADD, 1.25D)
                                        .formatValue(value -> (Math.round(value * 100.0) / 100.0F))
                                        .build())
                                .maxLevel(4)
                                .active(CastData.builder()
                                        .type(CastType.INSTANTANEOUS)
                                        .build())
                                .requiredLevel(3)
                                .build())
                        .ability(AbilityData.builder("cyberpsychosis")
                                .stat(StatData.builder("chance")
                                        .initialValue(3D, 5D)
                                        .upgradeModifier(UpgradeOperation.ADD, 1D)
                                        .formatValue(value -> (Math.round(value * 100.0) / 100.0F))
                                        .build())
                                .stat(StatData.builder("duration")
                                        .initialValue(4D, 7D)
                                        .upgradeModifier(UpgradeOperation.ADD, 2D)
                                        .formatValue(value -> (Math.round(value * 100.0) / 100.0F))
                                        .build())
                                .maxLevel(3)
                                .requiredLevel(7)
                                .build())
                        .build())
                .leveling(LevelingData.builder()
                        .maxLevel(10) // Max level
                        .initialCost(100) // Experience cost for the first level
                        .step(25)
                        .sources(LevelingSourcesData.builder()
                                .source(LevelingSourceData.abilityBuilder("thermal_discharge") // Ability id
                                        .build())
                                .source(LevelingSourceData.abilityBuilder("pyromania") // Ability id
                                        .build())
                                .build())
                        .build())
                .loot(LootData.builder()
                        .entry(LootEntries.DESERT)
                        .build())
                .build();
    }

    @SubscribeEvent
    public static void onDamageTaken(LivingIncomingDamageEvent event) {
        // The event fires for every living entity, but only entities wearing the heart return a
        // nonzero sum below.
        LivingEntity player = event.getEntity();
        if (player.level().isClientSide)
            return;

        // Only plain and player-caused explosion damage types are intercepted; all other damage
        // passes through untouched.
        if (event.getSource().typeHolder().getKey() != DamageTypes.EXPLOSION && event.getSource().typeHolder().getKey() != DamageTypes.PLAYER_EXPLOSION)
            return;

        // Durations from every equipped heart with pyromania unlocked are added together. Each of
        // those hearts gains 20 experience per absorbed explosion.
        double overloadTime = EntityUtils.findEquippedCurios(player, MoreRelics.THERMOSEISMIC_HEART.get()).stream().mapToDouble(stack -> {
                    ThermoseismicHeart item = (ThermoseismicHeart) stack.getItem();
                    if (!item.isAbilityUnlocked(stack, "pyromania"))
                        return 0;
                    item.spreadRelicExperience(player, stack, 20);
                    return item.getStatValue(stack, "pyromania", "duration");
                })
                .sum();
        // Since the duration stat starts at 20 seconds, this is effectively true whenever at least
        // one heart has pyromania unlocked.
        if (overloadTime >= 0.5) {
            // Because the damage is cancelled, these lines copy vanilla's 20-tick invulnerability
            // window and the hurt animation by hand.
            player.invulnerableTime = 20;
            player.hurtDuration = 10;
            player.hurtTime = player.hurtDuration;
            MobEffectInstance current = player.getEffect(MoreRelics.OVERLOAD.getDelegate());
            if (current == null) {
                // Seconds become ticks; a 25-second duration gives 500 ticks.
                player.addEffect(new MobEffectInstance(MoreRelics.OVERLOAD.getDelegate(), (int) Math.round(overloadTime * 20), 0));
            } else {
                int currentAmplifier = current.getAmplifier();
                // Each further explosion raises the amplifier by one and refreshes the duration.
                // Amplifier 3, shown as level IV, is the ceiling.
                if (currentAmplifier < 3) // Max 4 levels
                    player.addEffect(new MobEffectInstance(MoreRelics.OVERLOAD.getDelegate(), (int) Math.round(overloadTime * 20), currentAmplifier + 1));
                else
                    player.addEffect(new MobEffectInstance(MoreRelics.OVERLOAD.getDelegate(), (int) Math.round(overloadTime * 20), 3));
            }
            event.setCanceled(true);
        }
    }

    @Override
    public void castActiveAbility(ItemStack stack, Player player, String abilityId, CastType type, CastStage stage) {
        if (abilityId.equals("thermal_discharge")) {
            if (player.level().isClientSide) {
                return;
            }
            MobEffectInstance current = player.getEffect(MoreRelics.OVERLOAD.getDelegate());
            // The discharge level is 0 without Overload and 1 to 4 with it, one above the
            // amplifier.
            int dischargeLevel = current == null ? 0 : current.getAmplifier() + 1;
            boolean playerHasPsychosis = player.hasEffect(MoreRelics.CYBERPSYCHOSIS.getDelegate());
            Level level = player.level();
            // Cyberpsychosis guarantees at least a level 2 discharge even with little or no
            // Overload.
            if (dischargeLevel < 2 && playerHasPsychosis)
                dischargeLevel = 2;

            // Create discharge
            Vec3 center = player.position();
            // Radius and damage both scale by 1 + 0.5 per level. At level 2, a radius of 1.5
            // becomes 3.0 and a damage of 5 becomes 10.
            double radius = getStatValue(stack, "thermal_discharge", "radius") * ((dischargeLevel * 0.5F) + 1F);
            float damage = (float) getStatValue(stack, "thermal_discharge", "damage") * ((dischargeLevel * 0.5F) + 1F);
            // The search area is a cube with sides of twice the radius centred on the wearer, not
            // a sphere.
            AABB area = new AABB(center.x - radius, center.y - radius, center.z - radius, center.x + radius, center.y + radius, center.z + radius);
            List<Entity> detectedEntities = level.getEntities(player, area);

            // Particles and sound play even when no entity is caught.
            spawnFireParticles(level, center, dischargeLevel, (float) radius);

            for (Entity detected : detectedEntities) {
                if (detected instanceof LivingEntity livingEntity) {
                    if (player != detected) {
                        // The direction points away from the wearer. An entity standing exactly at
                        // the centre normalizes to a zero vector and gets no push.
                        Vec3 direction = livingEntity.position().subtract(center).normalize();
                        // Knockback grows from 0.25 at level 0 to 1.25 at level 4 and is added to
                        // the target's current motion.
                        double pushStrength = (dischargeLevel + 1) / 4F;
                        livingEntity.setDeltaMovement(livingEntity.getDeltaMovement().add(direction.scale(pushStrength)));
                        // A generic damage type is used, with the wearer set as both direct and
                        // causing entity, so the hit is credited to the player.
                        livingEntity.hurt(new DamageSource(livingEntity.damageSources().generic().typeHolder(), player, player), damage);
                        // The int cast truncates the burn time. Levels 0 to 4 give 3, 6, 9, 12 and
                        // 15 seconds, which is 60 to 300 ticks.
                        livingEntity.setRemainingFireTicks(20 * (int) (6F * ((dischargeLevel + 1) / 2F)));
                    }
                }
            }

            // The cooldown and experience are applied once per cast, however many entities were
            // hit.
            setAbilityCooldown(stack, "thermal_discharge", 300);
            spreadRelicExperience(player, stack, 10);
            // Under Cyberpsychosis the Overload stacks survive the discharge and can be released
            // again.
            if (!playerHasPsychosis)
                player.removeEffect(MoreRelics.OVERLOAD.getDelegate());
        }
    }

    private void spawnFireParticles(Level level, Vec3 position, int amplifier, float radius) {
        // Particle count grows by 60 per level. Level 0 gives 30 and level 4 gives 270, so the 400
        // cap binds only at amplifier 7 or above.
        int particleCount = 30 + (amplifier * 60);
        if (particleCount > 400)
            particleCount = 400;
        // A null player means every nearby player hears the sound, including the caster.
        level.playSound(null, position.x, position.y, position.z, SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.MASTER, 0.6F, 1F);
        // The cast holds because the only caller returns early on the client.
        ServerLevel sevLevel = (ServerLevel) level;
        List<ServerPlayer> players = sevLevel.players();
        for (ServerPlayer player : players) {
            // Particles are sent to each player with the long-distance flag. A spread speed of
            // 0.025 * radius makes larger discharges fling flames farther from a point one block
            // above the wearer's feet.
            sevLevel.sendParticles(player, ParticleTypes.FLAME, true, position.x, position.y + 1, position.z, particleCount, 0, 0, 0, 0.025 * radius);
        }
    }
}
