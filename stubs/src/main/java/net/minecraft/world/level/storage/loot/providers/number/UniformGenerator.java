// Stand-in for Minecraft's UniformGenerator: a loot number drawn uniformly from [min, max].
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

public record UniformGenerator(NumberProvider min, NumberProvider max) implements NumberProvider {
    public static UniformGenerator between(float min, float max) {
        return new UniformGenerator(ConstantValue.exactly(min), ConstantValue.exactly(max));
    }

    @Override
    public float getFloat(LootContext ctx) {
        float lo = min.getFloat(ctx);
        return lo + ctx.getRandom().nextFloat() * (max.getFloat(ctx) - lo);
    }

    @Override
    public int getInt(LootContext ctx) {
        int lo = min.getInt(ctx);
        int hi = max.getInt(ctx);
        // When max is below min this gives min; Minecraft's inclusive draw would throw on the
        // negative bound.
        return hi <= lo ? lo : lo + ctx.getRandom().nextInt(hi - lo + 1);
    }
}
