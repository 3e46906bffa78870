/*
 * Implements an edible relic that ripens over time instead of being used up. A tick counter stored
 * on the stack grows by 100 every 100 ticks while the item sits in a player's inventory.
 * changeProgress turns that counter into a state of -1, 0 or 1 by comparing it with the cooldowns
 * of the two abilities. The state picks the food effects, whether use starts eating, and the
 * glint. Eating resets the counter to zero and gives relic experience, but the original stack is
 * returned.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.utils.MathUtils;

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

    /**
     * The passed properties are ignored; the apple always gets rare rarity, a stack size of one
     * and an empty food component, so it counts as food before getFoodProperties supplies real
     * values.
     */
    public EpochApple(Item.Properties properties) {
        super(new Item.Properties()
                .rarity(Rarity.RARE).food(new FoodProperties.Builder().build()).stacksTo(1));
    }

    /**
     * Both cooldown stats are in minutes, since changeProgress multiplies them by 20 * 60 to get
     * ticks; for example 16 minutes becomes 19200 ticks. Ripen needs relic level 8.
     */
    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("persistent")
                                .stat(AbilityStatTemplate.builder("cooldown")
                                        .initialValue(16D, 12D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 8D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(8)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityTemplate.builder("ripen")
                                .stat(AbilityStatTemplate.builder("cooldown")
                                        .initialValue(60D, 52D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 40D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(4)
                                .requiredLevel(8)
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder().maxRank(0).initialCost(100D).step(40D).build())
                .build();
    }

    /**
     * Only players with persistent unlocked get custom food; others fall back to the base item's
     * food. State -1 yields zero nutrition, which finishUsingItem treats as not ready. State 0
     * gives regeneration II for 5 seconds and two minutes of absorption. State 1 gives 20 seconds
     * of regeneration II, five minutes of resistance and fire resistance, and absorption IV.
     */
    @Override
    public @Nullable FoodProperties getFoodProperties(@NotNull ItemStack stack, @Nullable LivingEntity entity) {
        if (entity instanceof Player player) {
            if (!isAbilityUnlocked(player, stack, "persistent"))
                return super.getFoodProperties(stack, entity);
            int currentState = getState(stack);
            FoodProperties.Builder builder;
            if (currentState == -1) {
                builder = new FoodProperties.Builder()
                    .nutrition(0)
                    .saturationModifier(0);
            } else if (currentState == 0) {
                // alwaysEdible lets a player with a full hunger bar still eat a ready apple.
                builder = new FoodProperties.Builder()
                    .nutrition(4)
                    .saturationModifier(1.2f)
                    .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 100, 1), 1f)
                    .effect(() -> new MobEffectInstance(MobEffects.ABSORPTION, 20*60*2, 0), 1f)
                    .alwaysEdible();
            } else {
                builder = new FoodProperties.Builder()
                    .nutrition(4)
                    .saturationModifier(1.2f)
                    .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 400, 1), 1f)
                    .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 20*60*5, 0), 1f) // Damage resistance
                    .effect(() -> new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 20*60*5, 0), 1f)
                    .effect(() -> new MobEffectInstance(MobEffects.ABSORPTION, 20*60*2, 3), 1f)
                    .alwaysEdible();
            }
            return builder.build();
        }

        return super.getFoodProperties(stack, entity);
    }

    /**
     * Eating only starts when the state is 0 or 1; an unripe apple passes, so the click falls
     * through to other handling.
     */
    public @NotNull InteractionResultHolder<ItemStack> use(@NotNull Level world, Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (getState(stack) >= 0) {
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(stack);
        } else {
            return InteractionResultHolder.pass(stack);
        }
    }

    /**
     * Works on the server only. The order matters: the init flag is set before the counter goes to
     * zero. That way the changeProgress call at the end takes its normal branch and recomputes the
     * state from zero, instead of refilling the counter to the persistent cooldown.
     */
    public @NotNull ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof Player player && !player.level().isClientSide) {
            FoodProperties foodproperties = getFoodProperties(stack, entity);
            if (foodproperties == null || foodproperties.nutrition() == 0) // If 0, they probably aren't ready and won't get anything from this
                return stack;
            IntegerCounter didInitCounter = DataComponentHandler.getAltAltIntegerCounter(stack);
            stack.set(DataComponentHandler.ALT_ALT_INT_COUNTER, didInitCounter.getUpdatedCounter(1));
            IntegerCounter valCounter = DataComponentHandler.getIntegerCounter(stack);
            stack.set(DataComponentHandler.INT_COUNTER, valCounter.getUpdatedCounter(0));
            this.addRelicExp(player, stack, 120);
            // Eating a copy applies the food and its effects while the held stack, which is what
            // gets returned, stays in the hand.
            player.eat(level, stack.copy());
            // Recomputes the state from the reset counter, normally dropping it to -1 so the apple
            // must ripen again.
            changeProgress(player, stack, 0);
        }
        return stack;
    }

    /**
     * Only a fully ripened apple (state 1) glints.
     */
    @Override
    public boolean isFoil(ItemStack stack) {
        return getState(stack) == 1;
    }

    public int getUseDuration(@NotNull ItemStack stack, LivingEntity entity) {
        return 32;
    }

    public @NotNull UseAnim getUseAnimation(@NotNull ItemStack stack) {
        return UseAnim.EAT;
    }

    /**
     * Progress is added on the server once every 100 ticks of the holder's age, and each time it
     * adds 100. The counter therefore follows elapsed ticks while the apple is carried.
     */
    @Override
    public void inventoryTick(@NotNull ItemStack stack, @NotNull Level level, @NotNull Entity entityIn, int itemSlot, boolean isSelected) {
        if (!level.isClientSide() && entityIn instanceof Player player && entityIn.tickCount % 100 == 0) {
            changeProgress(player, stack, 100);
        }
        super.inventoryTick(stack, level, entityIn, itemSlot, isSelected);
    }

    /**
     * amount is in ticks. On the first call for a stack (init flag 0), the counter is filled to
     * the persistent cooldown and the state is left for the next update. Later calls add amount,
     * clamp the result between zero and the sum of both cooldowns, and derive the state. A locked
     * ability counts as zero ticks.
     */
    public void changeProgress(Player player, ItemStack stack, int amount) {
        IntegerCounter valCounter = DataComponentHandler.getIntegerCounter(stack);
        boolean persistentUnlocked = isAbilityUnlocked(player, stack, "persistent");
        int persistentCooldown = persistentUnlocked ? (int)(getAbilityStat(player, stack, "persistent", "cooldown") * 20 * 60) : 0;
        IntegerCounter didInitCounter = DataComponentHandler.getAltAltIntegerCounter(stack);
        int didInit = didInitCounter.current();
        if (didInit == 0) {
            stack.set(DataComponentHandler.INT_COUNTER, valCounter.getUpdatedCounter(persistentCooldown));
            stack.set(DataComponentHandler.ALT_ALT_INT_COUNTER, didInitCounter.getUpdatedCounter(1));
        } else {
            boolean ripenUnlocked = isAbilityUnlocked(player, stack, "ripen");
            int ripenCooldown = ripenUnlocked ? (int)(getAbilityStat(player, stack, "ripen", "cooldown") * 20 * 60) : 0;
            int upperLimit = persistentCooldown + ripenCooldown;
            int currentVal = valCounter.current();
            // Example: with 16- and 60-minute cooldowns the cap is 19200 + 72000 = 91200 ticks,
            // and progress stops there however long the apple is carried.
            currentVal = Math.clamp(currentVal + amount, 0, upperLimit);
            stack.set(DataComponentHandler.INT_COUNTER, valCounter.getUpdatedCounter(currentVal));
            IntegerCounter stateCounter = DataComponentHandler.getAltIntegerCounter(stack);
            // State 1 needs ripen unlocked and the full cap reached. Otherwise state 0 needs
            // persistent unlocked and at least its cooldown, or else the state is -1. With 19200
            // and 72000, a value of 50000 gives state 0.
            int currentState = -1;
            if (ripenUnlocked) {
                double ripenTime = ripenCooldown + persistentCooldown;
                if (currentVal >= ripenTime) {
                    currentState = 1;
                }
            }
            if (persistentUnlocked && currentState == -1 && currentVal >= persistentCooldown) {
                currentState = 0;
            }
            stack.set(DataComponentHandler.ALT_INT_COUNTER, stateCounter.getUpdatedCounter(currentState));
        }
    }

    /**
     * Reads the state stored by changeProgress; nothing here computes it.
     */
    public int getState(ItemStack stack) {
        return DataComponentHandler.getAltIntegerCounter(stack).current();
    }

    /**
     * The apple can never be worn in a curio slot; it progresses only through inventoryTick.
     */
    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return false;
    }
}
