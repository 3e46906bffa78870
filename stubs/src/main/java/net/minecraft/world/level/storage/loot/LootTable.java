// Stand-in for Minecraft's LootTable (with NeoForge's addPool): a list of pools rolled into item stacks.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<LootPool> pools;

    LootTable(List<LootPool> pools) { this.pools = new ArrayList<>(pools); }

    public static Builder lootTable() { return new Builder(); }

    public List<LootPool> getPools() { return pools; }

    public void addPool(LootPool pool) {
        if (this == EMPTY) throw new IllegalStateException("Cannot add pools to the empty loot table");
        pools.add(pool);
    }

    public void getRandomItems(LootContext context, Consumer<ItemStack> output) {
        // Stacks reach the output as the pools give them; the game splits stacks above the max
        // stack size and runs NeoForge's global loot modifiers.
        for (LootPool pool : pools) pool.addRandomItems(output, context);
    }

    public List<ItemStack> getRandomItems(LootContext context) {
        List<ItemStack> out = new ArrayList<>();
        getRandomItems(context, out::add);
        return out;
    }

    public List<ItemStack> getRandomItems(RandomSource random) { return getRandomItems(new LootContext(random)); }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public LootTable build() { return new LootTable(pools); }
    }
}
