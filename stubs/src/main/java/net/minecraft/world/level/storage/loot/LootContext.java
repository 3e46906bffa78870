// Stand-in for Minecraft's LootContext: what a roll draws on (here the random source and luck).
package net.minecraft.world.level.storage.loot;

import net.minecraft.util.RandomSource;

public class LootContext {
    private final RandomSource random;
    private final float luck;

    public LootContext(RandomSource random) { this(random, 0.0F); }

    public LootContext(RandomSource random, float luck) {
        this.random = random;
        this.luck = luck;
    }

    public float getLuck() { return luck; }

    public RandomSource getRandom() { return random; }
}
