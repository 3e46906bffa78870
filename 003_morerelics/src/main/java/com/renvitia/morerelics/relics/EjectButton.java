/*
 * Speeds up the wearer while health is low, as a worn relic that works on the server only. Each
 * tick it compares current health with the configured percentage, adds a movement-speed modifier
 * tied to this stack at or below that level, and removes it above. Unequipping removes the
 * modifier when the slot's new item is a different one.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.Config;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilitiesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilityData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.StatData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.misc.UpgradeOperation;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootData;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

public class EjectButton extends MoreRelicBase {
    public EjectButton(Item.Properties properties) { }

    @Override
    public RelicData constructDefaultRelicData() {
        // One ability with one stat. "speed" starts from the pair 1.5, 2 and gains 0.5 per upgrade
        // over up to 3 levels. The display rounds to two decimals, so 1.756 becomes round(175.6) /
        // 100 = 1.76.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("nope")
                                .stat(StatData.builder("speed")
                                        .initialValue(1.5, 2)
                                        .upgradeModifier(UpgradeOperation.ADD, .5)
                                        .formatValue(value -> Math.round(value * 100) / 100F)
                                        .build())
                                .maxLevel(3)
                                .requiredLevel(0).build())
                        .build())
                .leveling(LevelingData.builder()
                        .maxLevel(3)
                        .initialCost(100).step(30).build())
                .loot(LootData.builder()
                        .entry(LootEntries.WILDCARD).build()
                ).build();
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        if (livingEntity.level().isClientSide())
            return;

        // The config value is a percentage, so it is divided by 100 below. For example, 25 with 5
        // of 20 health gives 0.25 <= 0.25, and the bonus applies.
        double perch = Config.EJECT_BUTTON_PERCH.get();
        if ((livingEntity.getHealth() / livingEntity.getMaxHealth()) <= perch / 100.0 ) {
            // ADD_MULTIPLIED_TOTAL scales the final speed by (1 + amount), so a stat of 1.5 makes
            // movement speed 2.5 times its value.
            EntityUtils.resetAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, (float) getStatValue(stack, "nope", "speed"), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        } else {
            // Once health rises above the threshold, the modifier is dropped on the next server
            // tick.
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        // The modifier is kept when the stack is swapped for another of the same item, because the
        // tick keeps managing it in that case.
        if (stack.getItem() != newStack.getItem())
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }


}
