// Replacement for Relics' RelicsMobEffects: stun, paralysis and anti-heal, harmful effects registered under relics:.
// A stunned or paralysed entity has no movement speed of its own (a push still carries it), a stunned one does not attack,
// and an entity under anti-heal does not heal.
package it.hurts.sskirillss.relics.init;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class RelicsMobEffects {
    public static final Holder<MobEffect> STUN = register("stun", new PlainEffect(0xFFFF66)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, ResourceLocation.fromNamespaceAndPath("relics", "stun"), -1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> PARALYSIS = register("paralysis", new PlainEffect(0x66CCFF)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, ResourceLocation.fromNamespaceAndPath("relics", "paralysis"), -1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> ANTI_HEAL = register("anti_heal", new PlainEffect(0x660000));

    static {
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, event -> {
            if (event.getSource().getEntity() instanceof LivingEntity attacker && attacker.hasEffect(STUN)) event.setCanceled(true);
        });
        NeoForge.EVENT_BUS.addListener(LivingHealEvent.class, event -> {
            if (event.getEntity().hasEffect(ANTI_HEAL)) event.setCanceled(true);
        });
    }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("relics", name), effect);
    }

    private static class PlainEffect extends MobEffect {
        PlainEffect(int color) {
            super(MobEffectCategory.HARMFUL, color);
        }
    }
}
