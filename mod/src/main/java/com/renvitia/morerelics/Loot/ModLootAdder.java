/*
 * Adds one extra pool to the vanilla buried-treasure chest loot table each time it loads, so those
 * chests can also hold the slumbering amulet.
 */
package com.renvitia.morerelics.Loot;

import com.renvitia.morerelics.MoreRelics;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.LootTableLoadEvent;

@EventBusSubscriber
public class ModLootAdder {
    @SubscribeEvent
    private static void onLootTableLoad(LootTableLoadEvent event){
        // Compares the full namespace and path, so only the vanilla table matches, and every other
        // table passes through unchanged.
        if(event.getName().equals(ResourceLocation.fromNamespaceAndPath("minecraft", "chests/buried_treasure"))){
            // One roll with a 0.75 chance on the single entry means about three chests in four
            // gain exactly one amulet; a failed roll adds nothing.
            LootPool pool = LootPool.lootPool()
                    .setRolls(ConstantValue.exactly(1))
                    .add(LootItem.lootTableItem(MoreRelics.SLUMBERING_AMULET.get()).when(LootItemRandomChanceCondition.randomChance(0.75f)).apply(SetItemCountFunction.setCount(ConstantValue.exactly(1))))
                    .build();
            event.getTable().addPool(pool);
        }
    }
}
