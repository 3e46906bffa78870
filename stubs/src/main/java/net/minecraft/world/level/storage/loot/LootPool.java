// Stand-in for Minecraft's LootPool: rolls times, pick one weighted entry among those whose conditions pass.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final List<LootItemFunction> functions;
    private final NumberProvider rolls;

    LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, List<LootItemFunction> functions,
             NumberProvider rolls) {
        this.entries = List.copyOf(entries);
        this.conditions = List.copyOf(conditions);
        this.functions = List.copyOf(functions);
        this.rolls = rolls;
    }

    public static Builder lootPool() { return new Builder(); }

    public void addRandomItems(Consumer<ItemStack> output, LootContext ctx) {
        for (LootItemCondition c : conditions) if (!c.test(ctx)) return;
        Consumer<ItemStack> out = stack -> {
            for (LootItemFunction f : functions) stack = f.apply(stack, ctx);
            if (!stack.isEmpty()) output.accept(stack);
        };
        // Rolls ignore luck; the game's pool also adds bonus rolls scaled by the context's luck.
        int n = rolls.getInt(ctx);
        for (int i = 0; i < n; i++) addRandomItem(out, ctx);
    }

    private void addRandomItem(Consumer<ItemStack> out, LootContext ctx) {
        List<LootPoolEntryContainer> runnable = new ArrayList<>();
        int total = 0;
        for (LootPoolEntryContainer e : entries) {
            if (e.canRun(ctx) && e.getWeight() > 0) {
                runnable.add(e);
                total += e.getWeight();
            }
        }
        if (runnable.isEmpty()) return;
        if (runnable.size() == 1) {
            runnable.get(0).createItemStack(out, ctx);
            return;
        }
        int pick = ctx.getRandom().nextInt(total);
        for (LootPoolEntryContainer e : runnable) {
            pick -= e.getWeight();
            if (pick < 0) {
                e.createItemStack(out, ctx);
                return;
            }
        }
    }

    /**
     * Unlike the game's builder, there is no when, apply or setBonusRolls, so a pool built here
     * always has no pool conditions, no pool functions and no bonus rolls.
     */
    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootItemFunction> functions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.exactly(1);

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() { return new LootPool(entries, conditions, functions, rolls); }
    }
}
