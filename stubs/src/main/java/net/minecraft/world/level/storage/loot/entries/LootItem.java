// Stand-in for Minecraft's LootItem: a loot entry that yields one stack of an item.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootItem extends LootPoolEntryContainer {
    private final Item item;

    LootItem(Item item, int weight, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(weight, conditions, functions);
        this.item = item;
    }

    @Override
    protected ItemStack createBaseStack(LootContext ctx) { return new ItemStack(item); }

    public static Builder lootTableItem(ItemLike item) { return new Builder(item.asItem()); }

    /**
     * There is no setQuality here, so an entry carries only its weight and luck cannot change it.
     */
    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        private final Item item;

        Builder(Item item) { this.item = item; }

        @Override
        protected Builder getThis() { return this; }

        @Override
        public LootItem build() { return new LootItem(item, weight, conditions, functions); }
    }
}
