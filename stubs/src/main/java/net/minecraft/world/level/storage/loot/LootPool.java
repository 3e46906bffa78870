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
    private final NumberProvider bonusRolls;

    LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, List<LootItemFunction> functions,
             NumberProvider rolls, NumberProvider bonusRolls) {
        this.entries = List.copyOf(entries);
        this.conditions = List.copyOf(conditions);
        this.functions = List.copyOf(functions);
        this.rolls = rolls;
        this.bonusRolls = bonusRolls;
    }

    public static Builder lootPool() { return new Builder(); }

    public List<LootPoolEntryContainer> getEntries() { return entries; }

    public NumberProvider getRolls() { return rolls; }

    public void addRandomItems(Consumer<ItemStack> output, LootContext ctx) {
        for (LootItemCondition c : conditions) if (!c.test(ctx)) return;
        Consumer<ItemStack> out = stack -> {
            for (LootItemFunction f : functions) stack = f.apply(stack, ctx);
            if (!stack.isEmpty()) output.accept(stack);
        };
        int n = rolls.getInt(ctx) + (int) Math.floor(bonusRolls.getFloat(ctx) * ctx.getLuck());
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

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootItemFunction> functions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.exactly(1);
        private NumberProvider bonusRolls = ConstantValue.exactly(0);

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder setBonusRolls(NumberProvider bonusRolls) {
            this.bonusRolls = bonusRolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        public LootPool build() { return new LootPool(entries, conditions, functions, rolls, bonusRolls); }
    }
}
