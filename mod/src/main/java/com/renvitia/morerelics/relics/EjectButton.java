/*
 * Gives the wearer a movement speed boost while their health is at or below a configured
 * percentage, and removes it otherwise. curioTick re-checks the condition on the server on each
 * call, and onUnequip removes the modifier when the slot's item changes.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.Config;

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

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

public class EjectButton  extends MoreRelicBase {
    public EjectButton(Properties properties){
        super(properties);
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate(){
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("nope")
                                .stat(AbilityStatTemplate.builder("speed")
                                        .initialValue(1.5, 2)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 3D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(3)
                                .requiredLevel(0)
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(100)
                        .step(30)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.WILDCARD)
                        .build())
                .build();
    }


    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        if (livingEntity.level().isClientSide) return;

        // The config value is a percent, so it is divided by 100; with a value of 30, a wearer at
        // 6 of 20 health gives 0.3 <= 0.3 and gets the boost.
        if(livingEntity.getHealth() / livingEntity.getMaxHealth() <= Config.EJECT_BUTTON_PERCH.get() / 100.0){
            // ADD_MULTIPLIED_TOTAL multiplies final speed by 1 + buff, so a buff of 1.5 makes the
            // wearer 2.5 times as fast.
            var buff = (float) getAbilityStat(livingEntity, stack, "nope" ,"speed");
            EntityUtils.resetAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED,  buff, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }else{
            // Above the threshold the modifier is dropped on every tick.
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }


    /**
     * Swapping in another stack of this same item leaves the modifier for the next curioTick to
     * reset or drop; any other change removes it at once.
     */
    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        // Item was destroyed or removed from curio
        if(stack.getItem() != newStack.getItem()){
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }

}
