// Stand-in for Minecraft's LootPoolEntryContainer (with LootPoolSingletonContainer's weight and functions): one weighted choice of a pool.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolEntryContainer {
    protected final List<LootItemCondition> conditions;
    protected final List<LootItemFunction> functions;
    protected final int weight;

    protected LootPoolEntryContainer(int weight, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        this.weight = weight;
        this.conditions = List.copyOf(conditions);
        this.functions = List.copyOf(functions);
    }

    /**
     * Returns the raw weight; the game's entry uses the larger of zero and floor(weight + quality
     * * luck).
     */
    public int getWeight() { return weight; }

    public boolean canRun(LootContext ctx) {
        for (LootItemCondition c : conditions) if (!c.test(ctx)) return false;
        return true;
    }

    // Makes this entry's stack and runs its functions on it.
    public void createItemStack(Consumer<ItemStack> output, LootContext ctx) {
        ItemStack stack = createBaseStack(ctx);
        for (LootItemFunction f : functions) stack = f.apply(stack, ctx);
        if (!stack.isEmpty()) output.accept(stack);
    }

    protected abstract ItemStack createBaseStack(LootContext ctx);

    public abstract static class Builder<T extends Builder<T>> {
        protected final List<LootItemCondition> conditions = new ArrayList<>();
        protected final List<LootItemFunction> functions = new ArrayList<>();
        protected int weight = 1;

        protected abstract T getThis();

        public T when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return getThis();
        }

        public T apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return getThis();
        }

        public T setWeight(int weight) {
            this.weight = weight;
            return getThis();
        }

        public abstract LootPoolEntryContainer build();
    }
}
