/*
 * Implements an amulet that levels itself while worn by a player. Once its second ability unlocks
 * at level 10, it eats nether stars held in the main hand and turns into another amulet. Each
 * server tick, curioTick advances two data components on the stack. An IntegerCounter counts ticks
 * toward one point of experience, and a StarCounter holds the current star's eating timer and how
 * many stars have been eaten. onUnequip resets only the timer, so a star must be held continuously
 * while the amulet is worn. The tooltip adds a line about the amulet's source.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;
import com.renvitia.morerelics.dataComponents.StarCounter;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.utils.EntityUtils;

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
    /**
     * This is the number of ticks the timer must reach while a star is held before one is
     * consumed.
     */
    public final int starEatTimer = 60;
    /**
     * The counter climbs from 0 to 10 and then grants experience on the following tick, so one
     * point is given every 11 ticks.
     */
    public final int expTimer = 10;
    public SlumberingAmulet(Properties properties) {
        super();
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // odd_aura has no stats and awakening_potential has a max level of 0, so
        // awakening_potential acts only as a gate unlocked at relic level 10. No loot entries are
        // defined, so this relic is not placed in loot through this template.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("odd_aura")
                                .initialMaxLevel(10)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityTemplate.builder("awakening_potential")
                                .initialMaxLevel(0)
                                .requiredLevel(10)
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(75d)
                        .step(50d)
                        .build())
                .build();
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();

        if (livingEntity instanceof Player player) {
            if (player.level().isClientSide) return;
            // Counters are values stored on the stack, so each one is read, advanced, and written
            // back with stack.set. Without that write, the progress would be lost every tick.
            IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
            int expProgress = counter.current();
            // Trace: values 0 through 9 step up to 10, and a value of 10 grants 1 experience and
            // restarts at 0.
            if (expProgress < expTimer) {
                expProgress++;
            } else {
                addRelicExp(slotContext.entity(), stack, 1);
                expProgress = 0;
            }
            stack.set(DataComponentHandler.INT_COUNTER.get(), counter.getUpdatedCounter(expProgress));

            if (isAbilityUnlocked(player, stack, "awakening_potential")) {
                ItemStack mainHandItem = player.getMainHandItem();

                StarCounter starCounter = DataComponentHandler.getStarCounter(stack);
                int starEatProgress = starCounter.timerCurrent();
                int netherStarsEaten = starCounter.count();
                // Only the main hand is checked. Switching to anything else resets the timer below
                // but keeps the eaten count.
                if (mainHandItem.is(Items.NETHER_STAR)) {
                    // Warn player that we just detected starstuff
                    if (starEatProgress == 0) {
                        Component message = Component.translatable("amulet.morerelics.absorbing_star")
                                .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFF6666)));
                        player.sendSystemMessage(message);
                        starEatProgress++;
                        //Once we have a star to eat it will add up until it hits 60 and then consumes the nether star
                    } else if (starEatProgress < starEatTimer) {
                        starEatProgress++;
                    } else {
                        // Only one star is taken from the held stack.
                        mainHandItem.consume(1, player);
                        // The count is incremented before the comparison. The first star gives a
                        // count of 1, which sends the craving message and resets the timer, and
                        // the second gives 2, which transforms the amulet.
                        if (++netherStarsEaten < 2) {
                            Component message = Component.translatable("amulet.morerelics.craves_more")
                                    .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xD6A7FF)));
                            player.sendSystemMessage(message);
                            starEatProgress = 0;
                        } else {
                            Component message = Component.translatable("amulet.morerelics.amulet_transforms")
                                    .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700)));
                            player.sendSystemMessage(message);
                            // The player receives a new Whispering Amulet, and the worn stack is
                            // emptied by setting its count to zero.
                            EntityUtils.addItem(player, MoreRelics.WHISPERING_AMULET.toStack());
                            stack.setCount(0);
                        }
                    }
                } else {
                    starEatProgress = 0;
                }
                stack.set(DataComponentHandler.STAR_COUNTER.get(), starCounter.getUpdatedCounter(netherStarsEaten, starEatProgress));
            }
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // The eating timer is reset on removal while the eaten count is kept, so a half-fed amulet
        // still remembers its stars.
        StarCounter starCounter = DataComponentHandler.getStarCounter(stack);
        stack.set(DataComponentHandler.STAR_COUNTER.get(), starCounter.getUpdatedCounter(starCounter.count(), 0));
        // The parent's unequip handling still runs after the reset.
        super.onUnequip(slotContext, newStack, stack);
    }

    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltips, Item.TooltipContext context, ItemStack stack) {
        // The source line is appended to the list that was passed in, and that same list is
        // returned.
        tooltips.add(Component.translatable("tooltip.morerelics.slumbering_amulet.source").withStyle(ChatFormatting.AQUA).withStyle(ChatFormatting.ITALIC));
        return tooltips;
    }
}
