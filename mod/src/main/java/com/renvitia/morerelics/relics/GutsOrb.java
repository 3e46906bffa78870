/*
 * Raises attack damage while the wearer is on fire or has any harmful effect, and shows a HUD icon
 * during that time. Each server tick rescans the active effects and then applies or removes the
 * `ATTACK_DAMAGE` modifier and icon. While the bonus is active, an integer counter stored on the
 * stack paces relic experience gain. `onUnequip` removes the modifier and icon when the orb is
 * replaced by a different item.
 */
package com.renvitia.morerelics.relics;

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

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

public class GutsOrb extends MoreRelicBase {


    /**
     * Texture shown through `MoreRelicsHudIconManager` under the key "guts_active". Setting and
     * removal use the same key.
     */
    private final static ResourceLocation GUTS_ICON = ResourceLocation.fromNamespaceAndPath("morerelics", "textures/gui/indicators/guts.png");
    public GutsOrb(Item.Properties properties) {
    }

    /**
     * Upper bound of the experience pacing counter. The counter climbs from 0 to 10 over ten
     * active ticks, and the eleventh tick grants 1 experience, so the rate is one point per eleven
     * active ticks.
     */
    public final int experienceTimer = 10;


    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()

                .abilities(AbilitiesTemplate.builder()

                        .ability(AbilityTemplate.builder("guts")
                                .stat(AbilityStatTemplate.builder("damage_perchantage")
                                        .initialValue(0.2D, 0.4D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.65D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(5)
                                .requiredPoints(1)
                                .requiredLevel(0)
                                .build())

                        .build())


                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(100)
                        .step(20)
                        .build())

                .loot(LootTemplate.builder()
                        .entry(LootEntries.BASTION)
                        .entry(LootEntries.DESERT)
                        .entry(LootEntries.NETHER_LIKE)
                        .build())

                .build();
    }


    @Override
    public void curioTick(SlotContext slotContext, ItemStack itemStack) {


        LivingEntity livingEntity = slotContext.entity();

        // Attributes, experience and the stack's counter are only changed on the server.
        if (livingEntity.level().isClientSide) {
            return;
        }


        // Check for harmful effects

        boolean hasHarmfulEffect = false;

        // One harmful effect is enough, so the scan stops at the first match.
        for (MobEffectInstance effect : livingEntity.getActiveEffects()) {
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                hasHarmfulEffect = true;
                break;
            }
        }


        // Determine Damage Bonus

        float multiplier;


        if (livingEntity.isOnFire() || hasHarmfulEffect) {
            // The stat is a fraction, for example 0.4. With `ADD_MULTIPLIED_TOTAL` this multiplies
            // final attack damage by 1.4.
            multiplier = (float) getAbilityStat(livingEntity, itemStack, "guts", "damage_perchantage");


            // Handle Experience
            IntegerCounter counter = DataComponentHandler.getIntegerCounter(itemStack);
            int experienceProgress = counter.current();

            // The counter is not reset when the condition ends, so progress toward the next
            // experience point carries over to the next time the bonus is active.
            if (experienceTimer > experienceProgress) {
                experienceProgress = experienceProgress + 1;
            }
            else {
                addRelicExp(livingEntity, itemStack, 1);
                experienceProgress = 0;
            }
            itemStack.set(DataComponentHandler.INT_COUNTER, counter.getUpdatedCounter(experienceProgress));
        }

        else {
            multiplier = 0;
        }





        // The modifier and icon are re-applied on every active tick and removed on every inactive
        // tick. The bonus therefore follows the wearer's state tick by tick.
        if (multiplier != 0) {
            EntityUtils.applyAttribute(livingEntity, itemStack, Attributes.ATTACK_DAMAGE, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            MoreRelicsHudIconManager.setIcon(livingEntity, "guts_active", GUTS_ICON, 1, 1);
        }
        else {
            EntityUtils.removeAttribute(livingEntity, itemStack, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            MoreRelicsHudIconManager.removeIcon(livingEntity, "guts_active");
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {

        LivingEntity livingEntity = slotContext.entity();


        // Moving the orb into another slot as the same item keeps the bonus. Any other replacement
        // clears the modifier and icon, leaving the experience counter as it was.
        if (stack.getItem() != newStack.getItem()) {
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            MoreRelicsHudIconManager.removeIcon(livingEntity, "guts_active");

        }
    }
}
