package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationContext;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationType;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import it.hurts.sskirillss.relics.init.RelicsMobEffects;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.utils.EntityUtils;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class WonderOfU extends MoreRelicBase {

    /**
     * Re-entry guard. applier.hurt raises LivingIncomingDamageEvent again, and if the applier also
     * wears this relic the reflection would bounce back and forth. The field is static, so it is
     * shared by every entity on the server.
     */
    public static boolean inDamageReflect = false;

    public WonderOfU(Item.Properties properties) {
        // Rarity and stack size are fixed here, whatever properties are passed in.
        super(new Item.Properties()
                .rarity(Rarity.EPIC)
                .stacksTo(1)
        );
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // Stat units: perch is a percent of incoming damage. Both cooldowns and duration are in
        // seconds and are multiplied by 20 into ticks where they are used.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("entropy")
                                .stat(AbilityStatTemplate.builder("perch")
                                        .initialValue(7D, 10D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 20D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(5)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityTemplate.builder("flow_of_calamity")
                                .stat(AbilityStatTemplate.builder("cooldown")
                                        .initialValue(16D, 12D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 7D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(5)
                                .requiredLevel(5)
                                .build())
                        .ability(AbilityTemplate.builder("event_horizon")
                                .stat(AbilityStatTemplate.builder("duration")
                                        .initialValue(6D, 10D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 16D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder("cooldown")
                                        .initialValue(540D, 420D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 330D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(3)
                                .active(AbilityActivationType.INSTANTANEOUS)
                                .requiredLevel(10)
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(300D)
                        .step(60D)
                        .build())
                .build();
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        super.curioTick(slotContext, stack);
        LivingEntity livingEntity = slotContext.entity();
        if (livingEntity.level().isClientSide) return;
        IntegerCounter calamityCounter = DataComponentHandler.getAltIntegerCounter(stack);
        int calamityCooldown = calamityCounter.current();
        // The Flow of Calamity cooldown counts down one tick per tick and stops at 0. It is
        // written back every tick.
        if (calamityCooldown >= 1) calamityCooldown--;
        stack.set(DataComponentHandler.ALT_INT_COUNTER, calamityCounter.getUpdatedCounter(calamityCooldown));

        MobEffectInstance nullEffect = livingEntity.getEffect(MoreRelics.NULLIFICATION);
        // A duration of 1 is the final tick of Nullification, so the deactivate sound plays as it
        // expires.
        if (nullEffect != null && nullEffect.getDuration() == 1) {
            livingEntity.level().playSound(null, livingEntity.position().x, livingEntity.position().y, livingEntity.position().z, SoundEvents.BEACON_DEACTIVATE, SoundSource.MASTER, 1f, 0.5f);
        }
    }

    @Override
    public void activateAbility(AbilityActivationContext context) {
        AbilityData abilityData = context.abilityData();
        String ability = abilityData.getId();
        Player player = context.player();
        ItemStack stack = context.stack();
        if (player.level().isClientSide) return;
        if (ability.equals("event_horizon")) {
            // Duration in seconds times 20 gives ticks, e.g. 6.0 becomes 120.
            MobEffectInstance nullification = new MobEffectInstance(MoreRelics.NULLIFICATION, (int)(getAbilityStat(player, stack, "event_horizon", "duration")*20));
            player.addEffect(nullification);
            player.level().playSound(null, player.position().x, player.position().y, player.position().z, MoreRelics.WONDER, SoundSource.MASTER, 1f, 1f);
            horizonActivationBlast(player);
            // The cast binds before the multiply, so seconds are truncated first, e.g. 420.7
            // becomes 420 * 20 = 8400 ticks.
            setAbilityCooldown(player, stack, "event_horizon", (int)getAbilityStat(player, stack, "event_horizon", "cooldown")*20);
        }
    }

    @Override
    public boolean canEquipMultipleCopies(){
        return false;
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack oldStack) {
        super.onUnequip(slotContext, newStack, oldStack);
        LivingEntity livingEntity = slotContext.entity();
        // Nullification is kept when the slot is swapped for another copy of this item. It is
        // removed only when a different item replaces it.
        if (oldStack.getItem() != newStack.getItem() && livingEntity.hasEffect(MoreRelics.NULLIFICATION)) {
            livingEntity.removeEffect(MoreRelics.NULLIFICATION);
            livingEntity.level().playSound(null, livingEntity.position().x, livingEntity.position().y, livingEntity.position().z, SoundEvents.BEACON_DEACTIVATE, SoundSource.MASTER, 1.5f, 0.5f);
        }
    }

    /**
     * Highest priority so reflection, calamity and cancellation run before other listeners see the
     * damage. The handler only acts when a living attacker other than the victim hits a player, on
     * the server.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void OnPlayerHurt(LivingIncomingDamageEvent event) {

        LivingEntity livingEntity = event.getEntity();
        boolean entityHasNullification = livingEntity.hasEffect(MoreRelics.NULLIFICATION);
        if (event.getSource().getEntity() instanceof LivingEntity applier
                && !applier.level().isClientSide()
                && livingEntity instanceof Player player
                && player != applier) {

            if (!inDamageReflect) {
                inDamageReflect = true;

                // Hits under 0.5 are neither reflected nor counted for calamity. This early return
                // skips the calamity step, but Nullification still cancels the hit.
                if (event.getAmount() < 0.5f) {
                    inDamageReflect = false;
                    if (entityHasNullification) event.setCanceled(true);
                    return;
                }

                // Summed over equipped copies. Each copy with Entropy unlocked gains 5 exp per
                // reflected hit. Example: 10 damage at perch 10 reflects 1.0, or 2.0 under
                // Nullification.
                double reflectAmount = EntityUtils.findEquippedCurios(player, MoreRelics.WONDER_OF_U.get())
                        .stream()
                        .mapToDouble(stack -> {
                            WonderOfU item = (WonderOfU) stack.getItem();
                            if (!(item.isAbilityUnlocked(player, stack, "entropy"))) return 0D;

                            item.addRelicExp(player, stack, 5);
                            return event.getAmount() * (item.getAbilityStat(player, stack, "entropy", "perch") / 100);
                        })
                        .sum();

                if (reflectAmount > 0) {
                    if (entityHasNullification) reflectAmount *= 2;

                    // The reflected damage is capped at the wearer's current health.
                    reflectAmount = Math.clamp(reflectAmount, 0, player.getHealth());

                    applier.hurt(new DamageSource(livingEntity.damageSources().mobAttack(livingEntity).typeHolder(), player, player), (float) reflectAmount);
                }

                inDamageReflect = false;
            }

            // Each copy with the ability unlocked and an expired cooldown restarts its cooldown at
            // seconds * 20 ticks (e.g. 12 s is 240) and votes to apply one calamity.
            int shouldApplyBadEffect = EntityUtils.findEquippedCurios(player, MoreRelics.WONDER_OF_U.get())
                    .stream()
                    .mapToInt(stack -> {
                        WonderOfU item = (WonderOfU) stack.getItem();
                        if (!(item.isAbilityUnlocked(player, stack, "flow_of_calamity"))) return 0;
                        IntegerCounter calamityCounter = DataComponentHandler.getAltIntegerCounter(stack);
                        int calamityCooldown = calamityCounter.current();
                        if (calamityCooldown <= 0) {
                            stack.set(DataComponentHandler.ALT_INT_COUNTER, calamityCounter.getUpdatedCounter((int) (20*item.getAbilityStat(player, stack, "flow_of_calamity","cooldown") )));
                            return 1;
                        }
                        return 0;
                    })
                    .sum();

            if (shouldApplyBadEffect >= 1) {
                applyCalamity(applier);
                // Nullification doubles the calamity: two different effects are applied.
                if (entityHasNullification) applyCalamity(applier);
            }
        }

        // Nullification cancels every incoming hit on any living entity that has it, whatever the
        // source and whether or not it wears the relic.
        if (entityHasNullification) event.setCanceled(true);
    }
    /**
     * The effects are shuffled, and the first one the target lacks is applied. A target already
     * carrying all twelve gets nothing.
     */
    private static void applyCalamity(LivingEntity target) {
        Map<Holder<MobEffect>, Integer[]> calamityEffects = getCalamityEffects();
        List<Map.Entry<Holder<MobEffect>, Integer[]>> effectList = new ArrayList<>(calamityEffects.entrySet());

        Collections.shuffle(effectList, new Random());

        for (Map.Entry<Holder<MobEffect>, Integer[]> entry : effectList) {
            Holder<MobEffect> effectType = entry.getKey();
            Integer[] data = entry.getValue();
            int duration = data[0];
            int amplifier = data[1];

            if (!target.hasEffect(effectType)) {
                target.addEffect(new MobEffectInstance(effectType, duration, amplifier));
                break;
            }
        }
    }

    private void horizonActivationBlast(Player player) {
        Vec3 center = player.position();

        float radius = 4f;

        spawnWonderExplosionParticles(player.level(), player.position(), radius);

        AABB area = new AABB(
                center.x - radius, center.y - radius, center.z - radius,
                center.x + radius, center.y + radius, center.z + radius
        );

        // The area is an 8-block cube, not a sphere. getEntities already excludes the player.
        List<Entity> detectedEntities = player.level().getEntities(player, area);
        for (Entity detected : detectedEntities) {
            if (detected instanceof LivingEntity livingEntity) {
                if (player == detected) continue;

                Vec3 direction = livingEntity.position().subtract(center).normalize();

                // The push is 3 / distance, clamped to 1..2: distance 1.5 or less gives 2, and 3
                // or more gives 1. At distance 0 the direction is zero, so there is no push.
                double pushStrength = Math.clamp(3D / livingEntity.position().distanceTo(center),1, 2);

                MobEffectInstance stun = new MobEffectInstance(RelicsMobEffects.STUN, 60);
                livingEntity.addEffect(stun);

                livingEntity.setDeltaMovement(livingEntity.getDeltaMovement().add(direction.scale(pushStrength)));
            }
        }
    }

    private static Map<Holder<MobEffect>, Integer[]> getCalamityEffects() {
        Map<Holder<MobEffect>, Integer[]> effects = new HashMap<>();
        // Each value is {duration in ticks, amplifier}. Unluck at amplifier 9 is level 10.
        effects.put(MobEffects.MOVEMENT_SLOWDOWN, new Integer[]{100, 0});
        effects.put(MobEffects.WEAKNESS, new Integer[]{80, 0});
        effects.put(MobEffects.BLINDNESS, new Integer[]{60, 0});
        effects.put(MobEffects.DARKNESS, new Integer[]{120, 0});
        effects.put(MobEffects.HUNGER, new Integer[]{200, 1});
        effects.put(MobEffects.POISON, new Integer[]{160, 1});
        effects.put(MobEffects.WITHER, new Integer[]{120, 0});
        effects.put(MobEffects.UNLUCK, new Integer[]{180, 9});
        effects.put(RelicsMobEffects.PARALYSIS, new Integer[]{40, 0});
        effects.put(RelicsMobEffects.ANTI_HEAL, new Integer[]{200, 0});
        effects.put(MoreRelics.CORROSION, new Integer[]{120, 4});
        effects.put(MoreRelics.VULNERABILITY, new Integer[]{240, 0});
        return effects;
    }

    public static void spawnWonderExplosionParticles(Level level, Vec3 position, float radius) {
        int particleCount = 240;

        ServerLevel sevLevel = (ServerLevel) level;
        List<ServerPlayer> players = sevLevel.players();

        for (int i = 0; i < particleCount; i++) {
            double theta = Math.random() * 2 * Math.PI;
            // Using acos(2u - 1) for the polar angle and the cube root for the radius spreads the
            // 240 particles uniformly through the sphere's volume. Without them, particles would
            // bunch at the poles and the centre.
            double phi = Math.acos(2 * Math.random() - 1);
            double r = Math.cbrt(Math.random()) * radius;
            double x = position.x + (r * Math.sin(phi) * Math.cos(theta));
            double y = position.y + (r * Math.cos(phi));
            double z = position.z + (r * Math.sin(phi) * Math.sin(theta));

            for (ServerPlayer player : players) {
                sevLevel.sendParticles(player, MoreRelics.WONDER_EXPLOSION.get(), true, x, y, z, 1, 0, 0, 0, 0);
            }
        }
    }
}
