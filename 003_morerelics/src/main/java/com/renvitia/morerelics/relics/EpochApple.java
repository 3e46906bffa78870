/*
 * Models an edible relic that ripens over time and cannot be equipped. While the stack sits in a
 * player's inventory, a server-side tick adds ripening progress in ticks to a counter on the
 * stack. changeProgress turns that progress into a state in a second counter: -1 unripe, 0 once
 * the "persistent" cooldown has passed, and 1 once the "ripen" cooldown has passed on top of it.
 * That state drives the food values, whether eating can start, and the foil glint. A third counter
 * marks whether progress has been seeded. Eating resets progress to 0, recomputes the state, and
 * grants relic experience.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilitiesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilityData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.StatData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.misc.UpgradeOperation;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.SlotContext;

public class EpochApple extends MoreRelicBase {
    public EpochApple(Item.Properties properties) {
        // Builds its own properties: rare, edible with an empty food definition, and a stack size
        // of 1.
        super((new Properties()).rarity(Rarity.RARE).food(new FoodProperties.Builder().build()).stacksTo(1));
    }

    @Override
    public RelicData constructDefaultRelicData() {
        // Cooldowns are in minutes and each upgrade shortens them. For "persistent", four upgrades
        // from 16 give 16 - 4 * 0.5 = 14. "ripen" unlocks only at relic level 8 and loses 3
        // minutes per upgrade.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("persistent")
                                .stat(StatData.builder("cooldown")
                                        .initialValue(16.0, 12.0)
                                        .upgradeModifier(UpgradeOperation.ADD, -.5)
                                        .formatValue(value -> Math.round(value * 100) / 100F)
                                        .build())
                                .maxLevel(8)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityData.builder("ripen")
                                .stat(StatData.builder("cooldown")
                                        .initialValue(60.0, 52.0)
                                        .upgradeModifier(UpgradeOperation.ADD, -3.0)
                                        .formatValue(value -> Math.round(value * 100) / 100F)
                                        .build())
                                .maxLevel(4)
                                .requiredLevel(8)
                                .build())
                        .build())
                .leveling(LevelingData.builder()
                        .maxLevel(12)
                        .initialCost(100)
                        .step(40)
                        .build())
                .build();
    }

    @Nullable
    @Override
    public FoodProperties getFoodProperties(@NotNull ItemStack stack, @Nullable LivingEntity entity) {
        // Non-players, and stacks whose "persistent" ability is still locked, get the plain food
        // values of the base class.
        if (entity instanceof Player player && isAbilityUnlocked(stack, "persistent")) {
            int currentState = getState(stack);
            FoodProperties.Builder builder;
            if (currentState == -1) {
                // not ripe yet: no nutrition at all
                builder = new FoodProperties.Builder().nutrition(0).saturationModifier(0);
            } else if (currentState == 0) {
                // A golden apple
                builder = new FoodProperties.Builder()
                        .nutrition(4)
                        .saturationModifier(1.2f)
                        .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 100, 1), 1.0f)
                        .effect(() -> new MobEffectInstance(MobEffects.ABSORPTION, 20 * 120, 0), 1.0f)
                        .alwaysEdible();
            } else {
                // currentState == 1
                builder = new FoodProperties.Builder()
                        .nutrition(4)
                        .saturationModifier(1.2f)
                        .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 20 * 20, 1), 1.0f)
                        .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 20 * 300, 0), 1.0f)
                        .effect(() -> new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 20 * 300, 0), 1.0f)
                        .effect(() -> new MobEffectInstance(MobEffects.ABSORPTION, 20 * 120, 3), 1.0f)
                        .alwaysEdible();
            }
            return builder.build();
        }
        // Until "persistent" unlocks, finishUsingItem falls back to these values.
        return super.getFoodProperties(stack, entity);
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> use(@NotNull Level world, Player player,
                                                           @NotNull InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // An unripe apple (state -1) passes, so eating can only begin at state 0 or 1.
        if (canPlayerUseAbility(player, stack, "persistent") && getState(stack) >= 0) {
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(stack);
        }

        return InteractionResultHolder.pass(stack);
    }

    @Override
    public @NotNull ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof Player player && !player.level().isClientSide) {
            FoodProperties properties = getFoodProperties(stack, entity);
            // A result with zero nutrition means unripe or locked. The stack is returned
            // unchanged, with no reset and no experience.
            if (properties == null || properties.nutrition() == 0)
                return stack;

            // Marking the stack as seeded stops changeProgress from refilling progress to the full
            // "persistent" cooldown on its next call.
            IntegerCounter didInitCounter = DataComponentHandler.getAltAltIntegerCounter(stack);
            stack.set(DataComponentHandler.ALT_ALT_INT_COUNTER,didInitCounter.getUpdatedCounter(1));

            IntegerCounter valCounter = DataComponentHandler.getIntegerCounter(stack);
            stack.set(DataComponentHandler.INT_COUNTER, valCounter.getUpdatedCounter(0));
            spreadRelicExperience(player, stack, 120);
            // Passing a copy means whatever eat does to the stack it receives leaves the relic
            // itself intact.
            player.eat(level, stack.copy());
            // Recomputes the state from the reset progress at once, so use and isFoil see the
            // apple as unripe without waiting for the next tick.
            changeProgress(stack, 0);
        }
        return stack;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint shows only in the fully ripened state.
        return getState(stack) == 1;
    }

    @Override
    public int getUseDuration(@NotNull ItemStack stack, LivingEntity entity) {
        // 32 ticks, or 1.6 seconds of eating.
        return 16 * 2;
    }

    @Override
    public @NotNull UseAnim getUseAnimation(@NotNull ItemStack stack) {
        return UseAnim.EAT;
    }

    @Override
    public void inventoryTick(@NotNull ItemStack stack, @NotNull Level level, @NotNull Entity entityIn, int itemSlot,
                              boolean isSelected) {
        if (!(level.isClientSide()) && entityIn instanceof Player player) {
            // The check passes on one tick out of every 100, and that tick adds 100. Progress
            // therefore tracks elapsed ticks: 5 seconds add 100.
            if (entityIn.tickCount % (5 * 20) == 0)
                changeProgress(stack, 100);
        }
        super.inventoryTick(stack, level, entityIn, itemSlot, isSelected);
    }

    /**
     * Progress is clamped between 0 and the sum of both unlocked cooldowns, and the state is
     * rebuilt from it on every call after the first. Callers pass 100 from the inventory tick and
     * 0 after eating, which clamps and recomputes the state without advancing it.
     */
    public void changeProgress(ItemStack stack, int amount) {
        // ripening progress in ticks, stored on the stack
        IntegerCounter valCounter = DataComponentHandler.getIntegerCounter(stack);

        boolean persistentUnlocked = isAbilityUnlocked(stack, "persistent");
        // Converts minutes to ticks, so 12 minutes gives 12 * 20 * 60 = 14400. A locked ability
        // contributes 0.
        int persistentCooldown = persistentUnlocked ? (int) (getStatValue(stack, "persistent", "cooldown") * 20 * 60) : 0;

        IntegerCounter didInitCounter = DataComponentHandler.getAltAltIntegerCounter(stack);
        int didInit = didInitCounter.current();

        // On the first call, progress is seeded at the full "persistent" cooldown and the stack is
        // marked seeded. The state counter is not touched here, so the next call sets state 0 when
        // that cooldown is above 0.
        if (didInit == 0) {
            stack.set(DataComponentHandler.INT_COUNTER, valCounter.getUpdatedCounter(persistentCooldown));
            stack.set(DataComponentHandler.ALT_ALT_INT_COUNTER, didInitCounter.getUpdatedCounter(1));
        } else {
            boolean ripenUnlocked = isAbilityUnlocked(stack, "ripen");
            int ripenCooldown = ripenUnlocked ? (int) (getStatValue(stack, "ripen", "cooldown") * 20 * 60) : 0;
            // With "ripen" locked, the ceiling equals the "persistent" cooldown, so progress stops
            // where state 0 is reached.
            int upperLimit = persistentCooldown + ripenCooldown;

            int currentVal = valCounter.current();
            // increase by "amount"
            currentVal = Math.clamp(currentVal + amount, 0, upperLimit);
            stack.set(DataComponentHandler.INT_COUNTER, valCounter.getUpdatedCounter(currentVal));

            IntegerCounter stateCounter = DataComponentHandler.getAltIntegerCounter(stack);
            // Checking "ripen" first lets the higher state win when both thresholds are met.
            int currentState = -1;
            if (ripenUnlocked) {
                double ripenTime = ripenCooldown + persistentCooldown;
                if (currentVal >= ripenTime) {
                    currentState = 1;
                }
            }
            // Without "persistent" unlocked, the state stays -1 whatever the progress is.
            if (persistentUnlocked && currentState == -1) {
                if (currentVal >= persistentCooldown) {
                    currentState = 0;
                }
            }
            stack.set(DataComponentHandler.ALT_INT_COUNTER, stateCounter.getUpdatedCounter(currentState));
        }
    }

    /**
     * Reads the stored state as written by changeProgress: -1, 0 or 1.
     */
    public int getState(ItemStack stack) {
        IntegerCounter stateCounter = DataComponentHandler.getAltIntegerCounter(stack);
        return stateCounter.current();
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Refusing every slot keeps the apple out of worn-relic slots, so it works only from the
        // inventory.
        return false;
    }


}
