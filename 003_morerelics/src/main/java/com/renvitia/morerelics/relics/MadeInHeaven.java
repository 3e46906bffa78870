/*
 * Defines a wearable relic whose bonuses grow with hits. Each landed hit refreshes or raises a
 * stacking Accelerating effect, up to amplifier 9 (ten stacks), and curioTick turns the stack
 * count into multiplicative attribute bonuses. Per-stack state lives in four integer counters
 * stored as item data components: experience progress, revive cooldown, stack-gain cooldown and
 * the Divine Judgement countdown. At full stacks Zenith can cancel a fatal blow once per cooldown.
 * castActiveAbility starts or stops Judgement by writing its counter, curioTick counts it down
 * each server tick, and the static event handlers read the same counters.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;
import com.renvitia.morerelics.helper.MoreRelicsHudIconManager;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.cast.CastData;
import it.hurts.sskirillss.relics.items.relics.base.data.cast.misc.CastStage;
import it.hurts.sskirillss.relics.items.relics.base.data.cast.misc.CastType;
import it.hurts.sskirillss.relics.items.relics.base.data.cast.misc.PredicateType;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilitiesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilityData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourceData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourcesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.StatData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.misc.UpgradeOperation;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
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
import net.minecraft.world.item.Item;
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
    /**
     * Progress climbs one step per tick from 0 to 10 and pays on the following tick. That means
     * one relic experience point lands every 11 ticks while the relic is worn.
     */
    private final int experienceTimer = 10;

    /**
     * The passed properties are ignored; the item always gets its own epic-rarity, single-stack,
     * fire-resistant properties.
     */
    public MadeInHeaven(Properties properties) {
        super(new Properties().rarity(Rarity.EPIC).stacksTo(1).fireResistant());
    }

    /**
     * HUD icon that curioTick shows while Zenith's revive is ready, under the key
     * made_in_heaven_zenith that onUnequip also clears.
     */
    private static final ResourceLocation ZENITH_REVIVE_ICON = ResourceLocation.fromNamespaceAndPath("morerelics", "textures/gui/indicators/zenith_revive.png");

    /**
     * Declares the four abilities, their stats and the leveling curve. Each stat gets a pair of
     * initial bounds and an ADD step per ability upgrade; for example accel_cooldown steps 32 → 30
     * → 28 at -2 per upgrade. The requiredLevel values gate zenith, condemn and divine_judgement
     * behind relic levels 5, 8 and 12. as_one is the only ability listed as an experience source.
     */
    public RelicData constructDefaultRelicData() {
        // The divine_judgement icon switches to its cancel variant while the countdown counter is
        // above zero. Its cast predicate passes only at amplifier 9 or while the countdown is
        // already running, which is what lets a second cast reach the cancel branch of
        // castActiveAbility.
        return RelicData
                .builder()
                .abilities(AbilitiesData
                        .builder()
                        .ability(AbilityData
                                .builder("as_one")
                                .stat(StatData
                                        .builder("initial_boost")
                                        .initialValue(0.03d, 0.06d)
                                        .formatValue(v -> Math.round(v * 100) / 100F)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.005d)
                                        .build())
                                .stat(StatData
                                        .builder("accel_cooldown")
                                        .initialValue(44d, 32d)
                                        .formatValue(v -> Math.round(v * 100) / 100F)
                                        .upgradeModifier(UpgradeOperation.ADD, -2d)
                                        .build())
                                .maxLevel(8)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityData
                                .builder("zenith")
                                .stat(StatData
                                        .builder("revive_cooldown")
                                        .initialValue(1200d, 860d)
                                        .upgradeModifier(UpgradeOperation.ADD, -40d)
                                        .formatValue(v -> Math.round(v * 100) / 100F)
                                        .build())
                                .stat(StatData
                                        .builder("stat_boost")
                                        .initialValue(0.08d, 0.14d)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.02d)
                                        .formatValue(v -> Math.round(v * 100) / 100F)
                                        .build())
                                .requiredLevel(5)
                                .maxLevel(3)
                                .build())
                        .ability(AbilityData
                                .builder("condemn")
                                .stat(StatData
                                        .builder("cooldown")
                                        .initialValue(60d, 45d)
                                        .upgradeModifier(UpgradeOperation.ADD, -5d)
                                        .formatValue(v -> Math.round(v * 100) / 100F)
                                        .build())
                                .stat(StatData
                                        .builder("damage")
                                        .initialValue(4d, 6d)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.5d)
                                        .formatValue(v -> Math.round(v * 100) / 100F)
                                        .build())
                                .requiredLevel(8)
                                .active(CastData
                                        .builder()
                                        .type(CastType.INSTANTANEOUS)
                                        .build())
                                .maxLevel(4)
                                .build())
                        .ability(AbilityData
                                .builder("divine_judgement")
                                .requiredLevel(12)
                                .maxLevel(3)
                                .icon((livingEntity, itemStack, abilityId) -> abilityId + "_" + (DataComponentHandler.getAltAltAltIntegerCounter(itemStack).current() > 0 ? "cancel" : "cast"))
                                .active(CastData
                                        .builder()
                                        .type(CastType.INTERRUPTIBLE)
                                        .predicate("stack_count", PredicateType.CAST, ((livingEntity, itemStack) ->
                                                getCurrentAccelAmplifier(livingEntity) == 9 || DataComponentHandler.getAltAltAltIntegerCounter(itemStack).current() > 0))
                                        .build())
                                .stat(StatData
                                        .builder("damage")
                                        .initialValue(40d, 55d)
                                        .upgradeModifier(UpgradeOperation.ADD, 10d)
                                        .formatValue(v -> Math.round(v * 100) / 100F)
                                        .build())
                                .stat(StatData
                                        .builder("cooldown")
                                        .initialValue(1260d, 960d)
                                        .upgradeModifier(UpgradeOperation.ADD, -60d)
                                        .formatValue(v -> Math.round(v * 100) / 100F)
                                        .build())
                                .build())
                        .build())
                .leveling(LevelingData
                        .builder()
                        .maxLevel(18)
                        .initialCost(200)
                        .step(70)
                        .sources(LevelingSourcesData
                                .builder()
                                .source(LevelingSourceData.abilityBuilder("as_one")
                                        .initialValue(1)
                                        .build())
                                .build())
                        .build())
                .build();
    }

    /**
     * Runs every tick for the worn stack on both sides. The client only applies the Judgement
     * hover motion and returns. The server advances all four counters, updates the HUD icon,
     * drives the Judgement sequence and rewrites the attribute modifiers. A new counter value only
     * takes effect once it is written back with stack.set(getUpdatedCounter(...)).
     */
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        IntegerCounter judgementCounter = DataComponentHandler.getAltAltAltIntegerCounter(stack);
        int judgementState = judgementCounter.current();
        // While Judgement runs, velocity is overwritten every tick with zero horizontal motion.
        // For states 160 down to 101 (the first 60 ticks) the wearer rises at 0.051 per tick;
        // after that the rise is only 0.001.
        if (livingEntity.level().isClientSide()) {
            if (judgementState > 0) {
                if (judgementState > 100) {
                    livingEntity.setDeltaMovement(0, 0.05 + 0.001, 0);
                } else {
                    livingEntity.setDeltaMovement(0, 0.001, 0);
                }
            }
            return;
        }

        IntegerCounter reviveCounter = DataComponentHandler.getAltIntegerCounter(stack);
        int reviveCooldown = reviveCounter.current();
        // The revive cooldown, in ticks, counts down and stays at 0. The step from 1 to 0 is
        // handled separately so the ready message is sent only on that tick.
        if (reviveCooldown > 1) {
            --reviveCooldown;
        } else if (reviveCooldown == 1){
            --reviveCooldown;
            if (livingEntity instanceof Player player) {
                Component message = Component.translatable("tooltip.morerelics.made_in_heaven.zenith_up").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700)));
                player.displayClientMessage(message, true);
            }
        }
        stack.set(DataComponentHandler.ALT_INT_COUNTER.get(), reviveCounter.getUpdatedCounter(reviveCooldown));

        // Base bonus from as_one's initial_boost stat, added to every attribute below including
        // max health.
        float multiplier = (float) getStatValue(stack, "as_one", "initial_boost");
        float zenithMult = 0;
        // Amplifier -1 (no effect) maps to 0 stacks, and amplifier 9 maps to 10 stacks.
        int currentStacks = getCurrentAccelAmplifier(slotContext.entity()) + 1;
        if (currentStacks == 10 && isAbilityUnlocked(stack, "zenith")) {
            zenithMult = (float) getStatValue(stack, "zenith", "stat_boost");
        }
        // Each stack adds 0.03, and a fully stacked wearer with Zenith adds stat_boost on top. For
        // 10 stacks, stat_boost 0.08 and initial_boost 0.03, the total is 0.03 + 0.30 + 0.08 =
        // 0.41. Because the modifiers use ADD_MULTIPLIED_TOTAL, that scales attack damage by 1.41.
        float accelBoost = (currentStacks * 0.03f) + zenithMult;

        IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
        int experienceProgress = counter.current();
        // Progress lives on the stack rather than in a field, so a partly filled timer is kept
        // across re-equipping.
        if (experienceTimer > experienceProgress) {
            experienceProgress++;
        } else {
            addRelicExperience(livingEntity, stack, 1);
            experienceProgress = 0;
        }
        stack.set(DataComponentHandler.INT_COUNTER.get(), counter.getUpdatedCounter(experienceProgress));

        // Stack-gain cooldown set by onPlayerAttack. It only counts down here and stops at 0, the
        // value onPlayerAttack waits for before adding another stack.
        IntegerCounter accelCounter = DataComponentHandler.getAltAltIntegerCounter(stack);
        int accelTimer = accelCounter.current();
        if (accelTimer > 0) {
            stack.set(DataComponentHandler.ALT_ALT_INT_COUNTER, accelCounter.getUpdatedCounter(accelTimer - 1));
        }

        // The icon shows exactly when onPlayerDeath's conditions hold: Zenith unlocked, cooldown
        // spent and ten stacks. It reads reviveCounter, the value before this tick's decrement, so
        // the icon appears one tick after the cooldown reaches 0.
        if (isAbilityUnlocked(stack, "zenith") && reviveCounter.current() <= 0 && currentStacks == 10) {
            MoreRelicsHudIconManager.setIcon(livingEntity, "made_in_heaven_zenith", ZENITH_REVIVE_ICON, 1, 20);
        } else {
            MoreRelicsHudIconManager.removeIcon(livingEntity, "made_in_heaven_zenith");
        }

        // Server side of Judgement: the counter starts at 160 from castActiveAbility and drops by
        // one per tick. Tick 160 rings the bell. Each of the last 100 ticks spawns the inferno,
        // and every 20th of them hits nearby entities.
        if (judgementState > 0 && livingEntity instanceof ServerPlayer player) {
            if (judgementState == 160) {
                player.level().playSound(null, player.position().x,player.position().y,player.position().z, MoreRelics.JUDGEMENT_BELL, SoundSource.MASTER, 0.7f, 1.0f);
            } else if (judgementState <= 100) {
                spawnSpinningInferno((ServerLevel) player.level(), player, judgementState);
                float totalDamage = (float) getStatValue(stack, "divine_judgement", "damage");
                // Bursts at 100, 80, 60, 40 and 20 deal 1 to 5 fifteenths of the damage stat,
                // which sum to the full value. With 40 damage they deal about 2.67, 5.33, 8, 10.67
                // and 13.33. Only the last three also stack Charred.
                if (judgementState == 100) {
                    damageAndCharEnemiesInSphere(player, totalDamage / 15f, false);
                    player.level().playSound(null, player.position().x,player.position().y,player.position().z, MoreRelics.JUDGEMENT_STORM, SoundSource.MASTER, 1.5f, 1.0f);
                } else if (judgementState == 80) {
                    damageAndCharEnemiesInSphere(player, 2 * totalDamage / 15f, false);
                } else if (judgementState == 60) {
                    damageAndCharEnemiesInSphere(player, 3 * totalDamage / 15f, true);
                } else if (judgementState == 40) {
                    damageAndCharEnemiesInSphere(player, 4 * totalDamage / 15f, true);
                } else if (judgementState == 20) {
                    damageAndCharEnemiesInSphere(player, 5 * totalDamage / 15f, true);
                }
                // On the final tick the ability cooldown starts and the no-gravity flag is
                // cleared. The cast truncates the stat to whole seconds before multiplying by 20,
                // so 1260 becomes 25200 ticks.
                if (judgementState == 1) {
                    setAbilityCooldown(stack, "divine_judgement", (int) getStatValue(stack, "divine_judgement", "cooldown") * 20);
                    player.setNoGravity(false);
                }
            }
            // Decrementing after all checks lets each state from 160 down to 1 be seen once before
            // the counter rests at 0, unless a cancel cast zeroes it first.
            stack.set(DataComponentHandler.ALT_ALT_ALT_INT_COUNTER, judgementCounter.getUpdatedCounter(judgementState - 1));
        }

        // resetAttribute runs every tick with the freshly computed value, so each modifier follows
        // the current stack count. Max health gets only the base multiplier, without the stack
        // bonus.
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
     * Cleanup is skipped when the slot receives another copy of this same item, so the modifiers
     * and stacks stay. Otherwise it clears the HUD icon, the Accelerating effect and the same
     * twelve attribute modifiers that curioTick sets.
     */
    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        if (stack.getItem() != newStack.getItem()) {
            MoreRelicsHudIconManager.removeIcon(livingEntity, "made_in_heaven_zenith");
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
     * Fires for any incoming damage whose source entity is a player wearing the relic, server side
     * only. Each hit refreshes Accelerating to 400 ticks. A stack is added only when the gain
     * cooldown is 0, after which the cooldown becomes accel_cooldown × 20 ticks (44 gives 880).
     * Hits during the cooldown just refresh the duration at the current amplifier.
     */
    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        if (event.getSource().getEntity() instanceof Player player && !player.level().isClientSide()) {
            EntityUtils.findEquippedCurios(player, MoreRelics.MADE_IN_HEAVEN.get()).forEach(stack -> {
                MadeInHeaven item = (MadeInHeaven) stack.getItem();
                if (!item.isAbilityUnlocked(stack, "as_one")) {
                    return;
                }
                int currentAmplifier = getCurrentAccelAmplifier(player);

                IntegerCounter accelCounter = DataComponentHandler.getAltAltIntegerCounter(stack);
                int accelCooldown = accelCounter.current();
                // Amplifier 9 is the cap. With no effect present (-1), a gain adds the first stack
                // at amplifier 0.
                if (accelCooldown == 0 && currentAmplifier != 9) {
                    player.addEffect(new MobEffectInstance(MoreRelics.ACCELERATING, 400, currentAmplifier + 1));
                    stack.set(DataComponentHandler.ALT_ALT_INT_COUNTER, accelCounter.getUpdatedCounter((int) (item.getStatValue(stack, "as_one", "accel_cooldown") * 20)));
                } else {
                    player.addEffect(new MobEffectInstance(MoreRelics.ACCELERATING, 400, currentAmplifier));
                }
            });
        }
    }

    /**
     * Returns the Accelerating amplifier, or -1 when the effect is absent. Callers add 1 to get a
     * stack count, or compare with 9 to test for a full stack.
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
     * Highest priority makes the death cancel happen before lower-priority listeners run. Each
     * equipped copy that meets the Zenith conditions starts its revive cooldown and counts 1. The
     * cooldown is revive_cooldown seconds truncated and × 20, so 1200 becomes 24000 ticks.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player && !player.level().isClientSide()) {
            int shouldPrevent = EntityUtils.findEquippedCurios(player, MoreRelics.MADE_IN_HEAVEN.get())
                    .stream()
                    .mapToInt(stack -> {
                        MadeInHeaven item = (MadeInHeaven) stack.getItem();

                        IntegerCounter counter = DataComponentHandler.getAltIntegerCounter(stack);
                        int currentAmplifier = getCurrentAccelAmplifier(player);
                        boolean result = item.isAbilityUnlocked(stack, "zenith") && counter.current() <= 0 && currentAmplifier == 9;

                        if (result) {
                            stack.set(DataComponentHandler.ALT_INT_COUNTER.get(), counter.getUpdatedCounter((int) item.getStatValue(stack, "zenith", "revive_cooldown") * 20));
                            return 1;
                        }
                        return 0;

                    })
                    .sum();
            // A sum of exactly 1 revives the wearer. All Accelerating stacks are removed, the
            // death is cancelled and health is set to half of max, e.g. 10 of 20.
            if (shouldPrevent == 1) {
                player.removeEffect(MoreRelics.ACCELERATING);
                event.setCanceled(true);
                player.setHealth(player.getMaxHealth() / 2.0F);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GLASS_BREAK, SoundSource.MASTER, 1.2f, 0.4f);
                Component message = Component.translatable("tooltip.morerelics.made_in_heaven.zenith_protect").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700)));
                player.displayClientMessage(message, true);
            }
        }
    }

    /**
     * While any worn copy has Judgement running, damage to the wearer is cut to a quarter: a
     * 20-point hit lands as 5. This reads the same counter that curioTick counts down.
     */
    @SubscribeEvent
    public static void onDamageTaken(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof Player player && !player.level().isClientSide()) {
            double shouldReduce = EntityUtils.findEquippedCurios(player, MoreRelics.MADE_IN_HEAVEN.get()).stream().mapToDouble(stack -> {
                if (DataComponentHandler.getAltAltAltIntegerCounter(stack).current() > 0) {
                    return 1.0;
                }
                return 0.0;
            }).sum();
            if (shouldReduce > 0) {
                event.setAmount(event.getAmount() * 0.25f);
            }
        }
    }

    /**
     * Server-only dispatch for the two active abilities. Cooldowns are given in ticks as whole
     * stat seconds × 20.
     */
    @Override
    public void castActiveAbility(ItemStack stack, Player player, String ability, CastType type, CastStage stage) {
        if (player.level().isClientSide()) {
            return;
        }
        // Condemn hits living entities in a 60-degree cone (30 degrees either side of the look
        // direction) within 4.5 blocks of the eyes. The query uses the player's box grown by the
        // range. Each candidate is then tested at the point of its hitbox nearest the eyes, so a
        // large mob is hit when any part of it is in range.
        if (ability.equals("condemn")) {
            double range = 4.5;
            double rangeSqr = range * range;
            double coneAngle = Math.toRadians(60);
            double damage = getStatValue(stack, "condemn", "damage");
            Vec3 origin = player.position().add(0, player.getEyeHeight(), 0);
            Vec3 forward = player.getLookAngle().normalize();
            List<LivingEntity> targets = player.level().getEntitiesOfClass(
                    LivingEntity.class,
                    player.getBoundingBox().inflate(range),
                    e -> e != player && !e.isSpectator() && e.isAlive()
            );
            for (LivingEntity target : targets) {
                AABB box = target.getHitbox();

                Vec3 closest = new Vec3(
                        Math.clamp(origin.x, box.minX, box.maxX),
                        Math.clamp(origin.y, box.minY, box.maxY),
                        Math.clamp(origin.z, box.minZ, box.maxZ)
                );

                Vec3 toClosest = closest.subtract(origin);
                double distanceSqr = toClosest.lengthSqr();

                if (distanceSqr >= rangeSqr) {
                    continue;
                }

                Vec3 dir = toClosest.normalize();
                // A nearest point within about 0.32 blocks (squared distance under 0.1) counts as
                // a hit at any angle, since its direction vector is too short to trust there.
                // Otherwise the test accepts dot ≥ cos 30° ≈ 0.866.
                double cosHalfCone = Math.cos(coneAngle * 0.5);

                if (distanceSqr < 0.1f || forward.dot(dir) >= cosHalfCone) {
                    // Each hit target burns for 60 ticks and takes the damage stat as
                    // JUDGEMENT_BURN damage credited to the player. It also gets Charred for 200
                    // ticks at amplifier 0.
                    target.setRemainingFireTicks(60);
                    target.hurt(target.damageSources().source(MoreRelics.JUDGEMENT_BURN, player, player), (float) damage);
                    target.addEffect(new MobEffectInstance(MoreRelics.CHARRED, 200, 0));
                }
            }
            // The particle cone and the cooldown apply on every cast, whether or not anything was
            // hit.
            spawnHolyFireCone(player.level(), origin, forward, 120, coneAngle, range);
            setAbilityCooldown(stack, "condemn", (int) getStatValue(stack, "condemn", "cooldown") * 20);
        } else if (ability.equals("divine_judgement")) {
            IntegerCounter judgementCounter = DataComponentHandler.getAltAltAltIntegerCounter(stack);
            if (judgementCounter.current() == 0) {
                stack.set(DataComponentHandler.ALT_ALT_ALT_INT_COUNTER, DataComponentHandler.getAltAltAltIntegerCounter(stack).getUpdatedCounter(160));
            } else {
                stack.set(DataComponentHandler.ALT_ALT_ALT_INT_COUNTER, DataComponentHandler.getAltAltAltIntegerCounter(stack).getUpdatedCounter(0));
                setAbilityCooldown(stack, "divine_judgement", (int) getStatValue(stack, "divine_judgement", "cooldown") * 20);
            }
        }
    }

    /**
     * The relic cannot be taken off while Judgement is running, so curioTick keeps counting the
     * sequence down on the worn stack.
     */
    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        return super.canUnequip(slotContext, stack) && DataComponentHandler.getAltAltAltIntegerCounter(stack).current() == 0;
    }

    /**
     * Only one copy may be worn at a time.
     */
    @Override
    public boolean canEquipMultipleCopies() {
        return false;
    }

    /**
     * Returns a new list holding only the flavour line; the incoming tooltips are neither read nor
     * returned.
     */
    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltips, TooltipContext context, ItemStack stack) {
        List<Component> list = new ArrayList<>();
        list.add(Component.translatable("tooltip.morerelics.made_in_heaven.source")
                .withStyle(ChatFormatting.AQUA)
                .withStyle(ChatFormatting.ITALIC));
        return list;
    }

    /**
     * Plays the Judgement sound at the position and sends 40 Holy Fire particles one block above
     * it to each player in the level. Spread is zero and speed 0.05. The true flag asks clients to
     * show them even at long range.
     */
    private static void spawnHolyFireParticles(Level level, Vec3 position) {
        int particleCount = 40;
        level.playSound(null, position.x,position.y,position.z, MoreRelics.JUDGEMENT, SoundSource.MASTER, 0.4f, 1.0f);
        ServerLevel sevLevel = (ServerLevel) level;
        List<ServerPlayer> players = sevLevel.players();
        for (ServerPlayer player : players) {
            sevLevel.sendParticles(
                    player,
                    MoreRelics.HOLY_FIRE.get(),
                    true,
                    position.x, position.y + 1, position.z,
                    particleCount,
                    0, 0, 0,
                    0.05
            );
        }
    }

    /**
     * Sprays particles from origin in a cone around look with the given full apex angle. It builds
     * an orthonormal frame (forward, right, newUp). Each particle gets a polar angle whose cosine
     * is uniform between cos(coneAngle/2) and 1, which spreads directions evenly over the cone's
     * cap, plus a uniform azimuth.
     */
    private static void spawnHolyFireCone(Level level, Vec3 origin, Vec3 look, int particleCount, double coneAngle, double range) {
        if (level instanceof ServerLevel sevLevel) {
            List<ServerPlayer> players = sevLevel.players();
            Random random = new Random();
            Vec3 forward = look.normalize();
            Vec3 up = new Vec3(0, 1, 0);
            // When looking almost straight up or down, the cross product with world up would be
            // near zero, so the X axis becomes the reference instead.
            if (Math.abs(forward.dot(up)) > 0.99) {
                up = new Vec3(1, 0, 0);
            }

            Vec3 right = forward.cross(up).normalize();
            Vec3 newUp = right.cross(forward).normalize();

            double cosThetaMax = Math.cos(coneAngle / 2);
            double speed = range / 2;

            for (int i = 0; i < particleCount; i++) {
                double cosTheta = cosThetaMax + (1 - cosThetaMax) * random.nextDouble();
                double theta = Math.acos(cosTheta);
                double phi = 2 * Math.PI * random.nextDouble();

                Vec3 dir = forward.scale(Math.cos(theta))
                        .add(right.scale(Math.sin(theta) * Math.cos(phi)))
                        .add(newUp.scale(Math.sin(theta) * Math.sin(phi)))
                        .normalize();

                // Each particle gets 50 to 100 percent of range / 2. For condemn's 4.5 range that
                // is a speed of 1.125 to 2.25.
                Vec3 velocity = dir.scale(speed * (0.5 + 0.5 * random.nextDouble()));

                for (ServerPlayer player : players) {
                    // A count of 0 sends a single particle whose three offset values serve as its
                    // motion, scaled by the final 1.0.
                    sevLevel.sendParticles(
                            player,
                            MoreRelics.HOLY_FIRE.get(),
                            true,
                            origin.x, origin.y, origin.z,
                            0,
                            velocity.x, velocity.y, velocity.z,
                            1.0
                    );
                }
            }
            level.playSound(null, origin.x,origin.y,origin.z, MoreRelics.JUDGEMENT, SoundSource.MASTER, 0.4f, 1.0f);
        }
    }

    /**
     * The area is the wearer's bounding box grown by 7 blocks on each side, a box rather than a
     * sphere. Every living, non-spectator entity in it other than the wearer burns for 100 ticks.
     * Each takes the given damage as JUDGEMENT_BURN from the wearer.
     */
    private void damageAndCharEnemiesInSphere(LivingEntity player, float damage, boolean doChar) {
        List<LivingEntity> targets = player.level().getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(7.0),
                e -> e != player && !e.isSpectator() && e.isAlive()
        );
        for (LivingEntity target : targets) {
            target.setRemainingFireTicks(100);
            // The damage type is looked up in the registry on every hit; getHolderOrThrow throws
            // if JUDGEMENT_BURN is not registered.
            Holder<DamageType> typeHolder = target.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(MoreRelics.JUDGEMENT_BURN);
            target.hurt(new DamageSource(typeHolder, player, player), damage);
            // Charring raises an existing Charred amplifier by one, capped at 2, and resets
            // duration to 600 ticks; a target without it starts at 0. A target caught by all three
            // charring bursts goes 0, 1, 2.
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
     * Called every tick during the last 100 Judgement ticks. It sends 64 orbiting Holy Fire
     * particles and 64 smoke puffs, each pair derived from one random point within 14 blocks of
     * the wearer's position.
     */
    private void spawnSpinningInferno(ServerLevel level, ServerPlayer player, int judgementState) {
        Random random = new Random();
        double cx = player.getX();
        double cy = player.getY();
        double cz = player.getZ();
        int particleCount = 64;
        double maxRadius = 14.0;
        double spinSpeed = 0.25;
        for (int i = 0; i < particleCount; i++) {
            // uniform random point inside a sphere of radius maxRadius
            double u = random.nextDouble();
            double v = random.nextDouble();
            double w = random.nextDouble();
            double theta = 2 * Math.PI * u;
            double phi = Math.acos(2 * v - 1);
            // The cube root of w makes points equally likely throughout the volume instead of
            // crowding the centre. acos(2v - 1) does the same for latitude.
            double r = maxRadius * Math.cbrt(w);
            double offsetX = r * Math.sin(phi) * Math.cos(theta);
            double offsetY = r * Math.cos(phi);
            double offsetZ = r * Math.sin(phi) * Math.sin(theta);
            // The orbiting particle keeps only the horizontal distance from the wearer's vertical
            // axis and the height. Its start angle is rolled anew, so it need not match the
            // smoke's position.
            double radiusXZ = Math.sqrt(offsetX * offsetX + offsetZ * offsetZ);
            double particleY = cy + offsetY;
            double initialAngle = random.nextDouble() * 2.0 * Math.PI;
            // Angular speed varies by ±20 percent around 0.25, from 0.2 to 0.3.
            double angularSpeed = spinSpeed * (0.8 + random.nextDouble() * 0.4);
            // With a count of 0, the three offset slots go out as the particle's motion times 1.0.
            // ORBITING_HOLY_FIRE therefore receives radiusXZ, initialAngle and angularSpeed in its
            // velocity fields and spawns on the axis at cx, particleY, cz.
            level.sendParticles(
                    MoreRelics.ORBITING_HOLY_FIRE.get(),
                    cx, particleY, cz,
                    0,
                    radiusXZ,
                    initialAngle,
                    angularSpeed,
                    1.0
            );
            // Count 1 with zero spread and speed places the smoke exactly at the sampled point.
            level.sendParticles(
                    ParticleTypes.LARGE_SMOKE,
                    cx + offsetX, cy + offsetY, cz + offsetZ,
                    1, 0, 0, 0, 0
            );
        }
    }
}
