// Stand-in for Minecraft's Potions: the vanilla potions the mod checks for (registered in BuiltInRegistries.POTION).
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Potions {
    public static final Holder<Potion> WATER = register("water", new Potion());
    public static final Holder<Potion> REGENERATION = register("regeneration", new Potion());
    public static final Holder<Potion> LONG_REGENERATION = register("long_regeneration", new Potion());
    public static final Holder<Potion> STRONG_REGENERATION = register("strong_regeneration", new Potion());

    private static Holder<Potion> register(String name, Potion potion) {
        return Registry.registerForHolder(BuiltInRegistries.POTION, ResourceLocation.withDefaultNamespace(name), potion);
    }
}
