/*
 * Implements an amulet that levels passively just by being worn. Once at level 10, it transforms
 * into the Whispering Amulet after absorbing two nether stars held in the wearer's main hand. Both
 * behaviours run in the server-side tick: the INT_COUNTER component paces experience gain, and the
 * STAR_COUNTER component stores the stars consumed and the hold timer for the current star.
 * Unequipping resets only the hold timer, so stars already absorbed are kept.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;
import com.renvitia.morerelics.dataComponents.StarCounter;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilitiesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilityData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourceData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourcesData;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import top.theillusivec4.curios.api.SlotContext;

public class SlumberingAmulet extends MoreRelicBase {

    public SlumberingAmulet(Properties properties) {
    }

    /**
     * Ticks a nether star must be held before it is consumed. Counting the first tick that sends
     * the message, one star takes 61 ticks.
     */
    public final int starEatTimer = 60;
    /**
     * The experience counter climbs from 0 to 10, and the next tick grants 1 experience and resets
     * it, so one point arrives every 11 ticks.
     */
    public final int expTimer = 10;

    @Override
    public RelicData constructDefaultRelicData() {
        // odd_aura has no stats and is the only experience source, giving 1 per award.
        // awakening_potential unlocks at level 10, the leveling maximum.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("odd_aura")
                                .maxLevel(1)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityData.builder("awakening_potential")
                                .requiredLevel(10)
                                .maxLevel(1)
                                .build())
                        .build())
                .leveling(LevelingData.builder()
                        .maxLevel(10)
                        .initialCost(75)
                        .step(50)
                        .sources(LevelingSourcesData.builder()
                                .source(LevelingSourceData.abilityBuilder("odd_aura")
                                        .initialValue(1)
                                        .build())
                                .build())
                        .build())
                .build();
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();

        if (livingEntity instanceof Player player) {
            if (player.level().isClientSide) return;

            // The INT_COUNTER component on this stack serves as the experience timer.
            IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
            int expProgress = counter.current();

            if (expProgress < expTimer) expProgress++;
            else {
                addRelicExperience(slotContext.entity(), stack, 1);
                expProgress = 0;
            }

            stack.set(DataComponentHandler.INT_COUNTER.get(), counter.getUpdatedCounter(expProgress));

            if (isAbilityUnlocked(stack, "awakening_potential")){
                ItemStack mainHandItem = player.getMainHandItem();
                // The star counter holds two values: stars eaten so far (count) and ticks held for
                // the current star (timerCurrent).
                StarCounter starCounter = DataComponentHandler.getStarCounter(stack);

                int starEatProgress = starCounter.timerCurrent();
                int netherStarsEaten = starCounter.count();

                // Progress only advances while a nether star stays in the main hand. Switching to
                // anything else resets the timer but keeps the stars already eaten.
                if (mainHandItem.is(Items.NETHER_STAR)) {
                    // A progress value of 0 marks the start of a hold, so the absorbing message is
                    // sent once per star.
                    if (starEatProgress == 0) {
                        Component message = Component.translatable("amulet.morerelics.absorbing_star")
                                .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFF6666)));
                        player.sendSystemMessage(message);

                        starEatProgress ++;
                    } else if (starEatProgress < starEatTimer) {
                        starEatProgress ++;
                    } else {
                        // Takes one star from the held stack.
                        mainHandItem.consume(1, player);

                        netherStarsEaten++;

                        // After the first star the timer goes back to 0, so a further held star
                        // starts a fresh hold; the second star completes the transformation.
                        if (netherStarsEaten < 2) {
                            Component message = Component.translatable("amulet.morerelics.craves_more")
                                    .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xD6A7FF)));
                            player.sendSystemMessage(message);

                            starEatProgress = 0;
                        } else {
                            Component message = Component.translatable("amulet.morerelics.amulet_transforms")
                                    .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700)));
                            player.sendSystemMessage(message);

                            // Gives the player the new amulet and empties this stack, removing the
                            // slumbering one.
                            EntityUtils.addItem(player, MoreRelics.WHISPERING_AMULET.toStack());
                            stack.setCount(0);
                        }
                    }
                } else {
                    starEatProgress = 0;
                }
                // Both values are written back on every tick while the ability is unlocked.
                stack.set(DataComponentHandler.STAR_COUNTER.get(), starCounter.getUpdatedCounter(netherStarsEaten, starEatProgress));
            }
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // Clears any hold in progress so that re-equipping starts the star timer from zero; the
        // star count is preserved.
        StarCounter starCounter = DataComponentHandler.getStarCounter(stack);
        stack.set(DataComponentHandler.STAR_COUNTER.get(), starCounter.getUpdatedCounter(starCounter.count(), 0));
        super.onUnequip(slotContext, newStack, stack);
    }

    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltips, TooltipContext ctx, ItemStack stack) {
        List<Component> list = new ArrayList<>();

        list.add(Component.translatable("tooltip.morerelics.slumbering_amulet.source")
                .withStyle(ChatFormatting.AQUA)
                .withStyle(ChatFormatting.ITALIC));

        return list;
    }

}
