// Replacement for Relics' RelicsMobEffects: stun, paralysis and anti-heal as plain harmful effects registered under relics:.
package it.hurts.sskirillss.relics.init;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class RelicsMobEffects {
    public static final Holder<MobEffect> STUN = register("stun", 0xFFFF66);
    public static final Holder<MobEffect> PARALYSIS = register("paralysis", 0x66CCFF);
    public static final Holder<MobEffect> ANTI_HEAL = register("anti_heal", 0x660000);

    private static Holder<MobEffect> register(String name, int color) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("relics", name),
                new PlainEffect(color));
    }

    private static class PlainEffect extends MobEffect {
        PlainEffect(int color) {
            super(MobEffectCategory.HARMFUL, color);
        }
    }
}
