/*
 * Defines an equippable relic that boosts its wearer's attributes and builds stacks of the
 * ACCELERATING effect as the wearer deals damage. It adds three gated abilities: a death
 * prevention at full stacks (zenith), a short fire cone (condemn) and a 160-tick channelled area
 * attack (divine judgement). Its timing state lives in four integer counters on the item stack:
 * INT_COUNTER for the experience timer, ALT for the revive cooldown, ALT_ALT for the stack-gain
 * cooldown and ALT_ALT_ALT for the judgement countdown. curioTick advances those counters on the
 * server each tick and reapplies attribute modifiers, while the static event handlers and
 * activateAbility read and reset them. The stack count is read from the effect's amplifier rather
 * than stored on the stack.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;
import com.renvitia.morerelics.helper.MoreRelicsHudIconManager;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationContext;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationPredicateContext;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationPredicateType;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationType;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.utils.EntityUtils;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class MadeInHeaven extends MoreRelicBase {
    // Ticks between each point of relic experience
    private final int experienceTimer = 10;
    /**
     * HUD texture that curioTick shows while a zenith revive is ready, under the id
     * "made_in_heaven_zenith".
     */
    private static final ResourceLocation ZENITH_REVIVE_ICON = ResourceLocation.fromNamespaceAndPath("morerelics", "textures/gui/indicators/zenith_revive.png");

    /**
     * Sets the item to epic rarity, a stack size of one and fire resistance.
     */
    public MadeInHeaven(Properties properties) {
        super(new Properties()
                .rarity(Rarity.EPIC)
                .stacksTo(1)
                .fireResistant()
        );
    }

    /**
     * Stat and ability ids declared here are looked up again by string through getAbilityStat,
     * isAbilityUnlocked and setAbilityCooldown, so renaming one here means renaming every matching
     * literal below.
     */
    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // The four abilities unlock at levels 0, 5, 8 and 12. Cooldown-type stats are in seconds
        // and are multiplied by 20 into ticks where they are used. The divine_judgement icon
        // switches to a cancel variant while its countdown runs, and its cast predicate accepts
        // either exactly 10 accel stacks (amplifier 9) or a running countdown, which is what lets
        // a second press cancel it.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("as_one")
                                .stat(AbilityStatTemplate.builder("initial_boost")
                                        .initialValue(0.03D, 0.06D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.1D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder("accel_cooldown")
                                        .initialValue(44d, 32d)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 16d)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build()
                                )
                                .initialMaxLevel(8)
                                .requiredLevel(0)
                                .build()
                        )
                        .ability(AbilityTemplate.builder("zenith")
                                .stat(AbilityStatTemplate.builder("revive_cooldown")
                                        .initialValue(1200d, 860d)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 720d)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build()
                                )
                                .stat(AbilityStatTemplate.builder("stat_boost")
                                        .initialValue(0.08D, 0.14D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.2D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build()
                                )
                                .initialMaxLevel(3)
                                .requiredLevel(5)
                                .build()
                        )
                        .ability(AbilityTemplate.builder("condemn")
                                .stat(AbilityStatTemplate.builder("cooldown")
                                        .initialValue(60d, 45d)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 25d)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build()
                                )
                                .stat(AbilityStatTemplate.builder("damage")
                                        .initialValue(4d, 6d)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 8d)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build()
                                )
                                .initialMaxLevel(4)
                                .active(AbilityActivationType.INSTANTANEOUS)
                                .requiredLevel(8)
                                .build()
                        )
                        .ability(AbilityTemplate.builder("divine_judgement")
                                .stat(AbilityStatTemplate.builder("damage")
                                        .initialValue(40d, 55d)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 85d)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build()
                                )
                                .stat(AbilityStatTemplate.builder("cooldown")
                                        .initialValue(1260d, 960d)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 780d)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build()
                                )
                                .initialMaxLevel(3)
                                .icon((player, stack, ability) -> ability + "_" + (DataComponentHandler.getAltAltAltIntegerCounter(stack).current() > 0 ? "cancel" : "cast"))
                                .active(AbilityActivationTemplate.builder(AbilityActivationType.INTERRUPTIBLE)
                                        .predicate("stack_count",
                                                AbilityActivationPredicateType.CAST, (AbilityActivationPredicateContext context) ->
                                                        getCurrentAccelAmplifier(context.player()) == 9 || DataComponentHandler.getAltAltAltIntegerCounter(context.stack()).current() > 0
                                        )
                                        .build()
                                )
                                .requiredLevel(12)
                                .build()
                        )
                        .build()
                )
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(200)
                        .step(70)
                        .build()
                )
                .build();
    }

    /**
     * Runs each tick while the relic is worn, on both logical sides; the client only moves the
     * wearer during judgement, and the server owns every counter, experience gain and attribute
     * update.
     */
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // The base relic tick runs first so its own handling happens before this relic's counters
        // change.
        super.curioTick(slotContext, stack);
        LivingEntity livingEntity = slotContext.entity();

        // Read before the side check because both the client movement and the server sequence
        // depend on the judgement countdown, which starts at 160 and is decremented only on the
        // server.
        IntegerCounter judgementCounter = DataComponentHandler.getAltAltAltIntegerCounter(stack);
        int judgementState = judgementCounter.current();

        // While judgement runs the client overwrites velocity each tick: above 100 the wearer
        // rises about 0.051 blocks per tick, roughly 3 blocks over the 60 ticks from 160 to 101,
        // then hovers almost still. Returning here keeps the client from touching stack data.
        if (livingEntity.level().isClientSide) {
            if (judgementState > 0) {
                if (judgementState > 100) {
                    livingEntity.setDeltaMovement(0, 0.05 + 0.001, 0);
                } else {
                    livingEntity.setDeltaMovement(0, 0.001, 0);
                }
            }

            return;
        }

        // Revive cooldown in ticks, set by onPlayerDeath and counted down to zero here; zero means
        // zenith may trigger again.
        IntegerCounter reviveCounter = DataComponentHandler.getAltIntegerCounter(stack);
        int reviveCooldown = reviveCounter.current();

        // If we can revive, update cooldown that turns into the indicator icon.
        if (reviveCooldown > 1) {
            reviveCooldown -= 1;
        } else if (reviveCooldown == 1) {
            reviveCooldown -= 1;
            if (livingEntity instanceof Player player) {
                Component message = Component.translatable("tooltip.morerelics.made_in_heaven.zenith_up").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700)));
                player.displayClientMessage(message, true);
            }
        }

        // Update our timer with the new value
        stack.set(DataComponentHandler.ALT_INT_COUNTER.get(), reviveCounter.getUpdatedCounter(reviveCooldown));

        // Base boost from the as_one stat, applied whatever the stack count; it is the only part
        // that reaches max health.
        float multiplier = (float) getAbilityStat(livingEntity, stack, "as_one", "initial_boost");

        // Get the amplifier, or stack count. Amplifiers start at 0, so we add 1
        int currentStacks = getCurrentAccelAmplifier(slotContext.entity()) + 1;

        // The accel boost is simple. The boost is equal to the stack count multiplied by 3%.
        // +3% damage, +3% speed, and all that.
        float zenithMult = 0f;
        // The zenith bonus needs exactly 10 stacks, which matches the amplifier 9 cap enforced in
        // onPlayerAttack.
        if (currentStacks == 10 && isAbilityUnlocked(livingEntity, stack, "zenith")) {
            // Add on a bit of extra boost
            zenithMult = (float) getAbilityStat(livingEntity, stack, "zenith", "stat_boost");
        }

        // Without the effect the amplifier reads -1, so currentStacks is 0 and this is 0. At 10
        // stacks with a stat_boost of 0.14 it is 0.30 + 0.14 = 0.44.
        float accelBoost = 0.03f * currentStacks + zenithMult;

        // Experience timer kept on the stack so progress survives between ticks and saves.
        IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
        int experienceProgress = counter.current();

        // Grant one point of relic experience each time the timer elapses
        if (experienceTimer > experienceProgress) {
            experienceProgress += 1;
        } else {
            // Progress climbs from 0 through 10 before this branch runs, so one point of relic
            // experience is granted every 11 ticks worn.
            addRelicExp(livingEntity, stack, 1);
            experienceProgress = 0;
        }

        // Store the updated experience timer
        stack.set(DataComponentHandler.INT_COUNTER.get(), counter.getUpdatedCounter(experienceProgress));

        // Stack-gain cooldown in ticks; onPlayerAttack adds a stack only once this has reached
        // zero, and it stops decrementing at zero.
        IntegerCounter accelCounter = DataComponentHandler.getAltAltIntegerCounter(stack);
        int accelTimer = accelCounter.current();
        if (accelTimer > 0) {
            stack.set(DataComponentHandler.ALT_ALT_INT_COUNTER, accelCounter.getUpdatedCounter(accelTimer - 1));
        }

        // Zenith indicator
        if (isAbilityUnlocked(livingEntity, stack, "zenith") && reviveCounter.current() <= 0 && currentStacks == 10) {
            // Set each tick while a revive is ready and removed otherwise, so the icon follows
            // unlock state, revive cooldown and stack count together.
            MoreRelicsHudIconManager.setIcon(livingEntity, "made_in_heaven_zenith", ZENITH_REVIVE_ICON, 1, 20);
        } else {
            MoreRelicsHudIconManager.removeIcon(livingEntity, "made_in_heaven_zenith");
        }

        // Server side of the judgement countdown, run only for a ServerPlayer. Timeline: bell at
        // 160, a quiet rise from 159 to 101, then every tick from 100 down to 1 the inferno
        // particles with damage bursts at 100, 80, 60, 40 and 20. The counter is decremented at
        // the end of this block, so it stops once it reaches 0.
        if (judgementState > 0 && livingEntity instanceof ServerPlayer player) {
            if (judgementState == 160) {
                // The ability lasts 160 ticks: a rise for anticipation, then a burst every 20 ticks,
                // then one last 20-ticks-long finish for the holy fire to dissipate.
                player.level().playSound(null, player.position().x, player.position().y, player.position().z, MoreRelics.JUDGEMENT_BELL, SoundSource.MASTER, 0.7f, 1f);
            } else if (judgementState <= 100) {
                // Particles are sent every tick of the last 100 ticks, not only on burst ticks.
                spawnSpinningInferno((ServerLevel) player.level(), player, judgementState);
                // The five bursts take 1/15 through 5/15 of this stat, which add up to the whole
                // value. With 55 damage they deal about 3.67, 7.33, 11, 14.67 and 18.33; only the
                // last three apply or escalate CHARRED.
                float totalDamage = (float) getAbilityStat(livingEntity, stack, "divine_judgement", "damage");
                if (judgementState == 100) {
                    // First level of char damage, with the storm sound
                    damageAndCharEnemiesInSphere(player, totalDamage / 15f, false);
                    player.level().playSound(null, player.position().x, player.position().y, player.position().z, MoreRelics.JUDGEMENT_STORM, SoundSource.MASTER, 1.5f, 1f);
                } else if (judgementState == 80) {
                    // Second level of char
                    damageAndCharEnemiesInSphere(player, totalDamage * 2f / 15f, false);
                } else if (judgementState == 60) {
                    // Third level
                    damageAndCharEnemiesInSphere(player, totalDamage * 3f / 15f, true);
                } else if (judgementState == 40) {
                    // Fourth level
                    damageAndCharEnemiesInSphere(player, totalDamage * 4f / 15f, true);
                } else if (judgementState == 20) {
                    // Final level
                    damageAndCharEnemiesInSphere(player, totalDamage * 5f / 15f, true);
                }
                // Reached only when the countdown runs out by itself. A cancel through
                // activateAbility zeroes the counter and sets the cooldown there, so this block
                // never runs in that case. The cast to int applies to the stat before the
                // multiplication by 20.
                if (judgementState == 1) {
                    // Set the cooldown once ability has completed (without ending it early)
                    setAbilityCooldown(livingEntity, stack, "divine_judgement", (int) getAbilityStat(livingEntity, stack, "divine_judgement", "cooldown") * 20);
                    player.setNoGravity(false);
                }
            }
            // One tick consumed per call; at 1 this stores 0, ending the sequence and re-allowing
            // unequip.
            stack.set(DataComponentHandler.ALT_ALT_ALT_INT_COUNTER, judgementCounter.getUpdatedCounter(judgementState - 1));
        }

        // Modifiers are reset every tick with the current amounts, so stack changes take effect
        // within a tick. ADD_MULTIPLIED_TOTAL scales the final value by one plus the amount, so an
        // amount of 0.44 gives 1.44 times. Max health gets only the base multiplier. This list of
        // twelve attributes must match the removals in onUnequip, or a modifier would outlive the
        // relic.
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.ATTACK_DAMAGE, multiplier + accelBoost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.ATTACK_SPEED, multiplier + accelBoost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.MAX_HEALTH, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.MINING_EFFICIENCY, multiplier + accelBoost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.OXYGEN_BONUS, multiplier + accelBoost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.SNEAKING_SPEED, multiplier + accelBoost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, multiplier + accelBoost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.SWEEPING_DAMAGE_RATIO, multiplier + accelBoost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.LUCK, multiplier + accelBoost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.KNOCKBACK_RESISTANCE, multiplier + accelBoost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.SUBMERGED_MINING_SPEED, multiplier + accelBoost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.BLOCK_BREAK_SPEED, multiplier + accelBoost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    /**
     * Cleanup runs only when the slot gets a different item, so replacing the relic with another
     * copy of itself keeps the icon, effect and modifiers in place for the new stack's tick to
     * refresh.
     */
    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();

        if (stack.getItem() != newStack.getItem()) {
            MoreRelicsHudIconManager.removeIcon(livingEntity, "made_in_heaven_zenith");

            // Dropping the effect also drops all accel stacks, since the stack count is only the
            // effect's amplifier.
            slotContext.entity().removeEffect(MoreRelics.ACCELERATING);

            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ATTACK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.MAX_HEALTH, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.MINING_EFFICIENCY, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.OXYGEN_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.SNEAKING_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.SWEEPING_DAMAGE_RATIO, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.KNOCKBACK_RESISTANCE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.SUBMERGED_MINING_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.LUCK, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.BLOCK_BREAK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }

    /**
     * Fires for every incoming damage event whose source entity is a player, so this handles the
     * wearer dealing damage, while onDamageTaken handles the same event type from the receiving
     * side.
     */
    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide) return;

        // Check if the player has the Made in Heaven relic equipped
        EntityUtils.findEquippedCurios(player, MoreRelics.MADE_IN_HEAVEN.get())
                .forEach(stack -> {
                    // The cast holds because the stacks come from a search for this relic's item.
                    MadeInHeaven item = (MadeInHeaven) stack.getItem();
                    if (!item.isAbilityUnlocked(player, stack, "as_one")) return;

                    //Check the player's existing Acceleration effect, or default to -1 if not present
                    int currentAmplifier = getCurrentAccelAmplifier(player);

                    IntegerCounter accelCounter = DataComponentHandler.getAltAltIntegerCounter(stack);
                    int accelCooldown = accelCounter.current();

                    //Increase the stack count once per accel_cooldown seconds, maximum of 10.
                    if (accelCooldown == 0 && currentAmplifier != 9) {
                        player.addEffect(new MobEffectInstance(MoreRelics.ACCELERATING, 400, currentAmplifier + 1));
                        //Set cooldown time
                        stack.set(DataComponentHandler.ALT_ALT_INT_COUNTER, accelCounter.getUpdatedCounter((int) (item.getAbilityStat(player, stack, "as_one", "accel_cooldown") * 20d)));
                    } else {
                        // Every other hit re-adds the effect at the same level, refreshing its
                        // 400-tick (20 second) duration so stacks persist while the wearer keeps
                        // attacking.
                        player.addEffect(new MobEffectInstance(MoreRelics.ACCELERATING, 400, currentAmplifier));
                    }
                });
    }

    /**
     * Returns -1 when the effect is absent and the amplifier otherwise; callers test for 9 to mean
     * full stacks and add 1 to get the stack count.
     */
    private static int getCurrentAccelAmplifier(LivingEntity player) {
        int currentStacks = -1;
        MobEffectInstance accelInstance = player.getEffect(MoreRelics.ACCELERATING);
        if (accelInstance != null) {
            currentStacks = accelInstance.getAmplifier();
        }
        return currentStacks;
    }

    /**
     * Highest priority lets the cancel happen before lower-priority death listeners see the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) return;

        // Each worn stack contributes 1 when its revive is ready and 0 otherwise, and a ready
        // stack has its cooldown started inside this stream. The revive below happens only when
        // the sum is exactly 1.
        int shouldPrevent = EntityUtils.findEquippedCurios(player, MoreRelics.MADE_IN_HEAVEN.get()).stream().mapToInt(stack -> {
            MadeInHeaven item = (MadeInHeaven) stack.getItem();
            IntegerCounter counter = DataComponentHandler.getAltIntegerCounter(stack);
            int currentAmplifier = getCurrentAccelAmplifier(player);

            // All three must hold: zenith unlocked, revive cooldown finished and exactly 10 accel
            // stacks.
            boolean result = item.isAbilityUnlocked(player, stack, "zenith") && counter.current() <= 0 && currentAmplifier == 9;
            if (result) {
                // Cooldown in ticks; a revive_cooldown of 860 seconds becomes 17200 ticks.
                stack.set(DataComponentHandler.ALT_INT_COUNTER.get(), counter.getUpdatedCounter((int) item.getAbilityStat(player, stack, "zenith", "revive_cooldown") * 20));
                return 1;
            }
            return 0;
        }).sum();

        // Clearing the effect resets stacks to zero, so another revive needs both the cooldown and
        // a full rebuild of stacks. Cancelling the event keeps the player alive, and health is set
        // to half of max health.
        if (shouldPrevent == 1) {
            player.removeEffect(MoreRelics.ACCELERATING);
            event.setCanceled(true);
            player.setHealth(player.getMaxHealth() / 2f);

            // Glass break for effect
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GLASS_BREAK, SoundSource.MASTER, 1.2F, 0.4F);
            Component message = Component.translatable("tooltip.morerelics.made_in_heaven.zenith_protect").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700)));
            player.displayClientMessage(message, true);
        }
    }

    /**
     * While the judgement countdown is above zero, damage the wearer receives is cut to a quarter,
     * so 20 incoming becomes 5. Any worn stack with a running countdown is enough.
     */
    @SubscribeEvent
    public static void onDamageTaken(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) return;

        double shouldReduce = EntityUtils.findEquippedCurios(player, MoreRelics.MADE_IN_HEAVEN.get()).stream().mapToDouble(stack -> {
            return DataComponentHandler.getAltAltAltIntegerCounter(stack).current() > 0 ? 1 : 0;
        }).sum();

        if (shouldReduce > 0) {
            event.setAmount(event.getAmount() * 0.25f);
        }
    }

    /**
     * Dispatches on the ability id and acts only on the server, so damage, particles and cooldowns
     * are not applied twice.
     */
    @Override
    public void activateAbility(AbilityActivationContext context) {
        AbilityData abilityData = context.abilityData();
        String ability = abilityData.getId();
        Player player = context.player();
        ItemStack stack = context.stack();
        if (player.level().isClientSide) {
            return;
        }

        if (ability.equals("condemn")) {
            // The 60 degree cone is the full opening, so targets must lie within 30 degrees of the
            // look direction, a cosine of about 0.866. Range is compared squared, 4.5 squared
            // being 20.25.
            double range = 4.5;
            double rangeSqr = range * range;
            double coneAngle = Math.toRadians(60);
            double damage = getAbilityStat(player, stack, "condemn", "damage");

            // Start from the player's eye position.
            Vec3 origin = player.position().add(0, player.getEyeHeight(), 0);
            // Normalized so the dot product with a unit direction equals the cosine of the angle
            // between them.
            Vec3 forward = player.getLookAngle().normalize();

            // Get all living entities within a bounding box around the player.
            List<LivingEntity> targets = player.level().getEntitiesOfClass(
                    LivingEntity.class,
                    player.getBoundingBox().inflate(range),
                    e -> e != player && !e.isSpectator() && e.isAlive()
            );

            // The inflated box is only a broad filter; each candidate is then tested against the
            // nearest point of its hitbox, so a large mob whose edge is in range is hit even when
            // its centre is not.
            for (LivingEntity target : targets) {
                // Get the hitbox of the potential target and clamp the origin to find the closest point on the hitbox.
                AABB box = target.getHitbox();
                // Clamping each axis of the eye position into the box gives the hitbox point
                // nearest to the eye.
                Vec3 closest = new Vec3(
                        Math.clamp(origin.x, box.minX, box.maxX),
                        Math.clamp(origin.y, box.minY, box.maxY),
                        Math.clamp(origin.z, box.minZ, box.maxZ)
                );

                Vec3 toClosest = closest.subtract(origin);
                double distanceSqr = toClosest.lengthSqr();
                if (distanceSqr < rangeSqr) {
                    // Calculate the direction vector from origin to the closest point.
                    // If the entity is extremely close, treat it as within the cone.
                    Vec3 dir = toClosest.normalize();
                    double cosHalfCone = Math.cos(coneAngle * 0.5);
                    // When the eye is inside or touching the hitbox the offset is near zero, and
                    // normalize returns a zero vector whose dot product fails the cone test, so a
                    // squared distance under 0.1 (about 0.32 blocks) bypasses the angle check.
                    if (distanceSqr < 0.1f || forward.dot(dir) >= cosHalfCone) {
                        // Apply damage and effects to the target.
                        target.setRemainingFireTicks(60);
                        target.hurt(target.damageSources().source(MoreRelics.JUDGEMENT_BURN, player, player), (float) damage);
                        target.addEffect(new MobEffectInstance(MoreRelics.CHARRED, 200, 0));
                    }
                }
            }

            // Spawn the cone visual only on the server.
            spawnHolyFireCone(player.level(), origin, forward, 120, coneAngle, range);

            // Set the cooldown for the ability.
            setAbilityCooldown(player, stack, "condemn", ((int) getAbilityStat(player, stack, "condemn", "cooldown")) * 20);
        } else if (ability.equals("divine_judgement")) {
            // The same key toggles the ability: a zero counter starts it, any other value cancels
            // it.
            IntegerCounter judgementCounter = DataComponentHandler.getAltAltAltIntegerCounter(stack);

            // Starts the 160-tick sequence with only a 10-tick cooldown, short enough that the
            // cast predicate lets the player press again to cancel.
            if (judgementCounter.current() == 0) {
                stack.set(DataComponentHandler.ALT_ALT_ALT_INT_COUNTER, DataComponentHandler.getAltAltAltIntegerCounter(stack).getUpdatedCounter(160));
                setAbilityCooldown(player, stack, "divine_judgement", 10);
            } else {
                // A cancel zeroes the counter, which stops the tick sequence without the
                // completion branch, so the full cooldown is applied here instead.
                stack.set(DataComponentHandler.ALT_ALT_ALT_INT_COUNTER, DataComponentHandler.getAltAltAltIntegerCounter(stack).getUpdatedCounter(0));
                setAbilityCooldown(player, stack, "divine_judgement", ((int) getAbilityStat(player, stack, "divine_judgement", "cooldown")) * 20);
            }
        }
    }

    /**
     * Unequipping is refused while the judgement countdown is running.
     */
    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        return super.canUnequip(slotContext, stack) && DataComponentHandler.getAltAltAltIntegerCounter(stack).current() == 0;
    }

    /**
     * Only one copy may be equipped at a time.
     */
    @Override
    public boolean canEquipMultipleCopies() {
        return false;
    }

    /**
     * Adds a single aqua italic source line to the tooltip.
     */
    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltips, TooltipContext ctx, ItemStack stack) {
        tooltips.add(Component.translatable("tooltip.morerelics.made_in_heaven.source")
                .withStyle(ChatFormatting.AQUA)
                .withStyle(ChatFormatting.ITALIC)
        );
        return tooltips;
    }

    /**
     * Plays the judgement sound and sends 40 holy fire particles one block above the position to
     * every player in the level. The cast to ServerLevel requires a server-side caller.
     */
    private static void spawnHolyFireParticles(Level level, Vec3 position) {
        int particleCount = 40;

        level.playSound(null, position.x, position.y, position.z, MoreRelics.JUDGEMENT, SoundSource.MASTER, 0.4F, 1.0F);

        ServerLevel sevLevel = (ServerLevel) level;

        List<ServerPlayer> players = sevLevel.players();

        // The true flag requests long-distance delivery, so players far from the position still
        // receive the particles.
        for (ServerPlayer player : players) {
            sevLevel.sendParticles(player, MoreRelics.HOLY_FIRE.get(), true,
                    position.x, position.y + 1, position.z,
                    particleCount,     // number of particles
                    0.0, 0.0, 0.0,
                    0.05
            );
        }
    }

    /**
     * Spawns custom particles in a cone shape.
     *
     * @param level         The level (server-side only) where particles are sent.
     * @param origin        The starting point of the cone.
     * @param look          The direction in which the cone opens.
     * @param particleCount The number of particles to spawn.
     * @param coneAngle     The full opening angle of the cone in radians.
     * @param range         The distance used to scale the particle speed.
     */
    private static void spawnHolyFireCone(Level level, Vec3 origin, Vec3 look, int particleCount, double coneAngle, double range) {
        // On the client this returns without spawning or playing anything.
        if (!(level instanceof ServerLevel sevLevel)) {
            return;
        }

        List<ServerPlayer> players = sevLevel.players();
        Random random = new Random();

        // Normalize the forward vector.
        Vec3 forward = look.normalize();

        // Choose an arbitrary vector that isn't parallel to forward (here, use up or right as appropriate).
        Vec3 up = new Vec3(0, 1, 0);
        // A look direction almost straight up or down would make the cross product with up near
        // zero, so the x axis is used instead.
        if (Math.abs(forward.dot(up)) > 0.99) {
            // If 'look' is nearly parallel to up, choose a different up vector.
            up = new Vec3(1, 0, 0);
        }

        // Create two perpendicular vectors to 'forward' forming a local coordinate system.
        // side1 is perpendicular to forward, side2 is perpendicular to both forward and side1.
        Vec3 side1 = forward.cross(up).normalize();
        // forward, side1 and side2 form an orthonormal frame, so any direction in the cone can be
        // built from one polar and one azimuthal angle.
        Vec3 side2 = side1.cross(forward).normalize();

        // For a 60 degree cone this is cos 30°, about 0.866; with range 4.5, velocityStrength is
        // 2.25.
        double cosThetaMax = Math.cos(coneAngle / 2);
        double velocityStrength = range / 2;

        for (int i = 0; i < particleCount; i++) {
            // cos(theta) is distributed between cos(coneAngle/2) and 1 to get a uniform angular spread in the cone.
            double cosTheta = cosThetaMax + (1 - cosThetaMax) * random.nextDouble();
            // Drawing the cosine uniformly, rather than the angle, spreads directions evenly over
            // the cone's spherical cap instead of crowding them at the axis.
            double theta = Math.acos(cosTheta);
            double phi = 2 * Math.PI * random.nextDouble();

            // Calculate the local 3D offset on a sphere:
            Vec3 dir = forward.scale(Math.cos(theta))
                    .add(side1.scale(Math.sin(theta) * Math.cos(phi)))
                    .add(side2.scale(Math.sin(theta) * Math.sin(phi)))
                    .normalize();

            // Speeds fall between half and all of velocityStrength, 1.125 to 2.25 for a range of
            // 4.5, so the cone has depth rather than a single shell.
            Vec3 velocity = dir.scale(velocityStrength * (0.5 + 0.5 * random.nextDouble()));

            // With a count of 0 the offset values are sent as the particle's velocity, scaled by
            // the final 1.0 speed, so each packet is one particle moving along its own direction.
            for (ServerPlayer player : players) {
                // Send them each particle only once.
                sevLevel.sendParticles(player, MoreRelics.HOLY_FIRE.get(), true,
                        origin.x, origin.y, origin.z,
                        0,
                        velocity.x, velocity.y, velocity.z,
                        1.0
                );
            }
        }

        level.playSound(null, origin.x, origin.y, origin.z, MoreRelics.JUDGEMENT, SoundSource.MASTER, 0.4F, 1.0F);
    }

    /**
     * Targets come from the wearer's bounding box grown 7 blocks on every axis, a box rather than
     * a true sphere, so corner targets can be farther than 7 blocks away.
     */
    private void damageAndCharEnemiesInSphere(LivingEntity player, float damage, boolean doChar) {
        // Reach of the attack around the player.
        final double radius = 7.00;

        // Retrieve the living entities within the inflated bounding box.
        List<LivingEntity> targets = player.level().getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(radius),
                e -> e != player && !e.isSpectator() && e.isAlive()
        );

        // Each target burns for 100 ticks and takes the damage under JUDGEMENT_BURN, credited to
        // the player; the registry lookup throws if that damage type is missing.
        for (LivingEntity target : targets) {
            // Set the target on fire
            target.setRemainingFireTicks(100);
            // Apply damage to the entity.
            Holder<DamageType> typeHolder = target.registryAccess()
                    .registryOrThrow(Registries.DAMAGE_TYPE)
                    .getHolderOrThrow(MoreRelics.JUDGEMENT_BURN);

            target.hurt(new DamageSource(typeHolder, player, player), damage);
            // Each charring burst raises CHARRED by one level, clamped to amplifier 2, for 600
            // ticks. A target hit at 60, 40 and 20 with no prior effect goes 0, 1, 2, and one
            // already at 2 stays at 2.
            if (doChar) {
                MobEffectInstance instance = target.getEffect(MoreRelics.CHARRED);

                if (instance != null) {
                    target.addEffect(new MobEffectInstance(MoreRelics.CHARRED, 600, Math.clamp(instance.getAmplifier() + 1, 0, 2)));
                } else {
                    target.addEffect(new MobEffectInstance(MoreRelics.CHARRED, 600, 0));
                }
            }
        }
    }

    /**
     * Sends 64 orbiting holy fire particles and 64 smoke puffs per call, placed at random points
     * in a ball of radius 14 around the player.
     */
    private void spawnSpinningInferno(ServerLevel level, ServerPlayer player, int judgementState) {
        Random random = new Random();
        double cx = player.getX();
        double cy = player.getY();
        double cz = player.getZ();
        int particleCount = 64; // Adjust density as needed.
        double maxRadius = 14.0; // The maximum radius of the inferno.
        double spinSpeed = 0.25; // Approximate spin speed in radians per tick.

        for (int i = 0; i < particleCount; i++) {
            // Generate random points within the sphere:
            double u = random.nextDouble();
            double v = random.nextDouble();
            double w = random.nextDouble();
            double theta = 2 * Math.PI * u;          // Random horizontal angle.
            // Taking acos of a uniform value in [-1, 1] gives an even spread over the sphere's
            // surface instead of clustering at the poles.
            double phi = Math.acos(2 * v - 1);         // Random vertical angle.
            // Ensure a uniform distribution by using the cube root of a uniform random number.
            double r = maxRadius * Math.cbrt(w);

            // Spherical to Cartesian conversion, with y as the vertical axis.
            double offsetX = r * Math.sin(phi) * Math.cos(theta);
            double offsetY = r * Math.cos(phi);
            double offsetZ = r * Math.sin(phi) * Math.sin(theta);

            // Compute horizontal radius and initial angle for the spinning effect.
            double radiusXZ = Math.sqrt(offsetX * offsetX + offsetZ * offsetZ);
            // Only the height is applied to the orbiting particle's position; its horizontal
            // placement is passed as the radius argument below.
            double particleY = cy + offsetY;

            // Compute initial angle (phase) and angular speed.
            double initialAngle = random.nextDouble() * 2 * Math.PI;
            // Each particle spins at 80% to 120% of spinSpeed, 0.2 to 0.3 radians per tick, so
            // they drift apart instead of turning as a rigid ring.
            double angularSpeed = spinSpeed * (0.8 + random.nextDouble() * 0.4);
            double speed = 1;

            // With a count of 0 the four trailing numbers reach the custom particle as its
            // velocity and speed arguments, carrying horizontal radius, starting angle and angular
            // speed from the player's x and z.
            level.sendParticles(MoreRelics.ORBITING_HOLY_FIRE.get(), cx, particleY, cz, 0, radiusXZ, initialAngle, angularSpeed, speed);

            // Smoke, unlike the orbiting fire, is placed directly at the full 3D offset.
            level.sendParticles(ParticleTypes.LARGE_SMOKE, cx + offsetX, cy + offsetY, cz + offsetZ, 1, 0, 0, 0, 0);
        }
    }
}
