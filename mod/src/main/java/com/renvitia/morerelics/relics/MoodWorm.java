/*
 * Gives a worn relic a random mood that changes on a timer and grants different stat bonuses for
 * each mood. On the server, each tick counts down a per-stack timer. When the timer reaches zero,
 * a new mood is rolled and stored on the stack, relic experience is granted, and the timer is
 * reset. The mood's attribute modifiers and HUD icon are then refreshed. Two static event handlers
 * read the same stored mood from every worn copy: one lowers incoming damage while gloomy or
 * tranquil, and one sets the victim on fire while furious or tranquil. The tooltip shows the mood
 * as a coloured line.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.Config;
import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;
import com.renvitia.morerelics.helper.MoreRelicsHudIconManager;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.EntityUtils;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Registering on the event bus lets the static handlers below run for any player, separately from
 * the per-stack tick.
 */
@EventBusSubscriber
public class MoodWorm extends MoreRelicBase {
    public MoodWorm(Properties properties) {
        super();
    }

    /**
     * One icon per mood; curioTick picks one with a switch on the mood code.
     */
    private static final ResourceLocation JOYFUL_ICON = ResourceLocation.fromNamespaceAndPath("morerelics", "textures/gui/indicators/moodworm-yellow.png");
    private static final ResourceLocation GLOOMY_ICON = ResourceLocation.fromNamespaceAndPath("morerelics", "textures/gui/indicators/moodworm-blue.png");
    private static final ResourceLocation FURIOUS_ICON = ResourceLocation.fromNamespaceAndPath("morerelics", "textures/gui/indicators/moodworm-red.png");
    private static final ResourceLocation TRANQUIL_ICON = ResourceLocation.fromNamespaceAndPath("morerelics", "textures/gui/indicators/moodworm-white.png");

    /**
     * The "moody" stats start with multip between 0.1 and 0.15 and reduction between 10 and 15,
     * and both grow with the additive scaling model. "tranquillity" has a required level of 5
     * before it can be unlocked, and its unlock enables mood 3. Leveling costs start at 20 and
     * step by 20, which matches the 20 experience given on each mood swap.
     */
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("moody")
                                .stat(AbilityStatTemplate.builder("multip")
                                        .initialValue(0.1, 0.15)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.25)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder("reduction")
                                        .initialValue(10D, 15D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 25D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(5)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityTemplate.builder("tranquillity")
                                .initialMaxLevel(0)
                                .requiredLevel(5)
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(20D)
                        .step(20D)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.WILDCARD)
                        .build())
                .build();
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // Mood codes kept in the stack's alt counter; the static handlers and the tooltip compare
        // against the same numbers 0 to 3 as literals.
        final int FURIOUS_DMG_MULTIPLIER = 0;
        final int JOYFUL_SPEED_LUCK_MULTIPLIER = 1;
        final int GLOOMY_RESISTANCE_KNOCKBACK = 2;
        final int TRANQUILLITY_ALL = 3;

        LivingEntity livingEntity = slotContext.entity();
        // Only players are handled, and only on the server, so the client never changes the
        // counters or the modifiers.
        if (!(livingEntity instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        // The alt counter holds the current mood code, and the main counter holds the ticks left
        // before the next swap.
        IntegerCounter currentMoodCounter = DataComponentHandler.getAltIntegerCounter(stack);
        IntegerCounter moodTimerCounter = DataComponentHandler.getIntegerCounter(stack);

        final boolean unlockedTranquility = isAbilityUnlocked(livingEntity, stack, "tranquillity");

        int currentMood = currentMoodCounter.current();

        int moodTimer = moodTimerCounter.current();
        // A counter starting at 0 swaps on the first tick. With a configured duration of 30, the
        // timer is reset to 30 * 20 = 600 and counts down once per tick.
        if (0 < moodTimer) moodTimer--; // tick mood duration timer
        else {
            // if mood timer is 0, swap mood
            addRelicExp(livingEntity, stack, 20);


            currentMood = swapMood(currentMoodCounter, stack, unlockedTranquility);
            moodTimer = Config.MOODWORM_MOOD_DURATION.getAsInt() * 20 ;
        }
        // The timer is written back every tick so the countdown persists on the stack between
        // ticks.
        stack.set(DataComponentHandler.INT_COUNTER, moodTimerCounter.getUpdatedCounter(moodTimer));

        // apply mood stats
        final float multip = (float) getAbilityStat(livingEntity, stack, "moody", "multip");


        // All four modifiers are cleared before any is reapplied, so a bonus from the previous
        // mood disappears after a swap; each mood below re-adds only its own.
        EntityUtils.removeAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.removeAttribute(livingEntity, stack, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.removeAttribute(livingEntity, stack, Attributes.LUCK, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.removeAttribute(livingEntity, stack, Attributes.KNOCKBACK_RESISTANCE, AttributeModifier.Operation.ADD_VALUE);

        // multip is applied as a total multiplier, so 0.15 gives +15% attack damage; tranquil (3)
        // also receives every bonus.
        if (currentMood == FURIOUS_DMG_MULTIPLIER || currentMood == TRANQUILLITY_ALL) {
            // furious and tranquility have more attack dmg
            EntityUtils.resetAttribute(livingEntity, stack, Attributes.ATTACK_DAMAGE, multip, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }

        if (currentMood == JOYFUL_SPEED_LUCK_MULTIPLIER || currentMood == TRANQUILLITY_ALL) {
            // joyful and tranquility have more speed and luck
            EntityUtils.resetAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, multip, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.resetAttribute(livingEntity, stack, Attributes.LUCK, multip, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }

        if (currentMood == GLOOMY_RESISTANCE_KNOCKBACK || currentMood == TRANQUILLITY_ALL) {
            // gloomy and tranquility have more kbk
            EntityUtils.resetAttribute(livingEntity, stack, Attributes.KNOCKBACK_RESISTANCE, 0.5F, AttributeModifier.Operation.ADD_VALUE);
        }

        ResourceLocation moodIcon = switch (currentMood) {
            case FURIOUS_DMG_MULTIPLIER -> FURIOUS_ICON;
            case JOYFUL_SPEED_LUCK_MULTIPLIER -> JOYFUL_ICON;
            case GLOOMY_RESISTANCE_KNOCKBACK -> GLOOMY_ICON;
            case TRANQUILLITY_ALL -> TRANQUIL_ICON;
            default -> null;
        };

        // The key includes the slot index, so each worn copy has its own icon. A mood code outside
        // 0 to 3 leaves the icon unchanged.
        if (moodIcon != null) MoreRelicsHudIconManager.setIcon(livingEntity, "moody_status_" + slotContext.index(), moodIcon, 1, 1);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();

        // Modifiers and icon are cleared only when the slot gets a different item. If another
        // MoodWorm replaces this one, they stay until that stack's tick refreshes them.
        if (stack.getItem() != newStack.getItem()) {
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.LUCK, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.KNOCKBACK_RESISTANCE, AttributeModifier.Operation.ADD_VALUE);

            MoreRelicsHudIconManager.removeIcon(livingEntity, "moody_status_" + slotContext.index());
        }
    }

    private int swapMood(IntegerCounter moodCounter, ItemStack stack, boolean didUnlockTranquillity) {
        // start by picking one of all options
        Random rand = new Random();

        // Without tranquillity the roll covers 0 to 2; with it, 0 to 3.
        int highestMood = didUnlockTranquillity ? 3 : 2;

        int nextMood = rand.nextInt(highestMood + 1);
        // A roll equal to the current mood moves one step forward and wraps, so the mood always
        // changes. Example with highest 2: current 1 rolled becomes 2, current 2 rolled becomes 0.
        if (nextMood == moodCounter.current()) {
            // if rolled current mood, go to next mood
            nextMood = (nextMood == highestMood) ? 0 : nextMood + 1;
        }
        // The new mood is stored before returning, so the static handlers and the tooltip see it
        // at once.
        stack.set(DataComponentHandler.ALT_INT_COUNTER, moodCounter.getUpdatedCounter(nextMood));
        return nextMood;

    }

    @SubscribeEvent
    public static void onDamageTaken(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        List<ItemStack> stacks = EntityUtils.findEquippedCurios(player, MoreRelics.MOODWORM.get());
        double reduction = stacks.stream()
                .mapToDouble(stack -> {
                    final MoodWorm item = ((MoodWorm)stack.getItem());

                    int currentMood = DataComponentHandler.getAltIntegerCounter(stack).current();
                    if (currentMood != 2 && currentMood != 3) return 0;

                    return item.getAbilityStat(player, stack, "moody", "reduction"); })
                .sum();

        // The total is clamped to 0 to 60 percent. Two copies at 25 give 50, so 10 damage becomes
        // 5. Three at 25 give 75, clamped to 60, so 10 damage becomes 4.
        if (reduction > 60) reduction = 60;
        else if (reduction < 0) reduction = 0;
        event.setAmount((float) ((event.getAmount() * (100 - reduction)) / 100));
    }

    @SubscribeEvent
    public static void onPlayerAttack(LivingDamageEvent.Post event) {
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;
        LivingEntity victim = event.getEntity();

        List<ItemStack> stacks = EntityUtils.findEquippedCurios(player, MoreRelics.MOODWORM.get());
        int shouldBurn = stacks.stream()
                .mapToInt(stack -> {
                    int currentMood = DataComponentHandler.getAltIntegerCounter(stack).current();
                    if (currentMood != 0 && currentMood != 3) return 0;

                    return 1; })
                .sum();

        // Fire time is raised to 60 ticks only when less remains, so a longer burn is never
        // shortened.
        if (shouldBurn > 0 && victim.getRemainingFireTicks() < 60) {
            victim.setRemainingFireTicks(60);
        }
    }

    /**
     * Adds one italic line naming the current mood in its colour; any other code adds nothing.
     */
    public List<Component> getAttributesTooltip(List<Component> tooltips, TooltipContext ctx, ItemStack stack) {
        int currentMood = DataComponentHandler.getAltIntegerCounter(stack).current();
        if (currentMood == 0) {
            tooltips.add(Component.translatable("tooltip.morerelics.moodworm.furious")
                    .withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
        } else if (currentMood == 1) {
            tooltips.add(Component.translatable("tooltip.morerelics.moodworm.joyful")
                    .withStyle(ChatFormatting.YELLOW, ChatFormatting.ITALIC));
        } else if (currentMood == 2) {
            tooltips.add(Component.translatable("tooltip.morerelics.moodworm.gloomy")
                    .withStyle(ChatFormatting.BLUE, ChatFormatting.ITALIC));
        } else if (currentMood == 3) {
            tooltips.add(Component.translatable("tooltip.morerelics.moodworm.tranquillity")
                    .withStyle(ChatFormatting.WHITE, ChatFormatting.ITALIC));
        }
        return tooltips;
    }
}
