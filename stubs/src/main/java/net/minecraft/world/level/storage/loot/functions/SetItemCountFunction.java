// Stand-in for Minecraft's SetItemCountFunction: sets (or adds to) the stack count.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public record SetItemCountFunction(NumberProvider value, boolean add) implements LootItemFunction {
    /**
     * Takes no conditions; the game's function skips its change when its conditions fail.
     */
    public static LootItemFunction.Builder setCount(NumberProvider value) {
        return () -> new SetItemCountFunction(value, false);
    }

    @Override
    public ItemStack apply(ItemStack stack, LootContext ctx) {
        int n = value.getInt(ctx);
        stack.setCount(Math.clamp((long) (add ? stack.getCount() + n : n), 0, stack.getMaxStackSize()));
        return stack;
    }
}
