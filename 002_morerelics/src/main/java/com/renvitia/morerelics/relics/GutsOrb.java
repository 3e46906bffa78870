/*
 * Grants a worn curio bonus attack damage while its wearer is burning or has at least one harmful
 * effect, and removes that bonus in all other cases. Each server tick, curioTick checks the
 * wearer's state, sets or clears an ADD_MULTIPLIED_TOTAL attack-damage modifier tied to the stack,
 * and advances a per-stack IntegerCounter component. That counter paces relic experience so it is
 * earned only while the condition lasts. onUnequip clears the modifier when the slot switches to a
 * different item.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilitiesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilityData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourceData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourcesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.StatData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.misc.UpgradeOperation;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootData;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootEntry;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

public class GutsOrb extends MoreRelicBase {
    public GutsOrb(Item.Properties properties) {
        super();
    }

    /**
     * Counter limit for experience pacing: the counter climbs 0 to 10 over ten afflicted ticks,
     * and on the eleventh tick it grants 1 experience and resets, so experience arrives once every
     * 11 ticks.
     */
    public final int experienceTimer = 10;

    @Override
    public RelicData constructDefaultRelicData() {
        // One ability stat, used as a multiplier on total attack damage, starts in the 0.2–0.4
        // range and gains 0.05 per upgrade. formatValue rounds to two decimals, so 0.237 becomes
        // round(23.7)/100 = 0.24. The relic reaches level 5 only through experience from this
        // ability.
        return RelicData.builder()
            .abilities(AbilitiesData.builder()
                .ability(AbilityData.builder("guts")
                    .stat(StatData.builder("damage_perchantage")
                    .initialValue(0.2, 0.4)
                    .upgradeModifier(UpgradeOperation.ADD, 0.05)
                    .formatValue(value -> Math.round(value * 100.0) / 100.0F)
                    .build())
                    .maxLevel(5)
                    .requiredPoints(1)
                    .requiredLevel(0)
                    .build())
                .build())
            .leveling(LevelingData.builder()
                .maxLevel(5)
                .initialCost(100)
                .step(20)
                .sources(LevelingSourcesData.builder()
                    .source(LevelingSourceData.abilityBuilder("guts")
                        .build())
                    .build())
                .build())
            .loot(LootData.builder()
                .entry(new LootEntry[] {LootEntries.BASTION, LootEntries.DESERT, LootEntries.NETHER_LIKE})
                .build())
        .build();
    }

    @Override
    public void curioTick(SlotContext slot, ItemStack stack) {
        LivingEntity entity = slot.entity();
        // Runs only on the server, so attributes and the stack component change there alone.
        if (entity.level().isClientSide()) return;
        float added_damage;

        // Stops scanning at the first HARMFUL effect found, since one is enough to trigger the
        // bonus.
        boolean hasHarmfulEffect = false;
        for (MobEffectInstance effect : entity.getActiveEffects()) {
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                hasHarmfulEffect = true;
                break;
            }
        }

        if (entity.isOnFire() || hasHarmfulEffect) {
            // The bonus is read each tick, so ability upgrades take effect without re-equipping. A
            // value of 0.25 means +25% of total attack damage.
            added_damage = (float) getStatValue(stack,"guts", "damage_perchantage");
            IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
            int xp = counter.getCurrent();
            // The counter advances only while the wearer is afflicted. When the condition ends it
            // keeps its value, so pacing resumes from there.
            if (experienceTimer > xp) {
                xp++;
            } else {
                spreadRelicExperience(entity, stack, 1);
                xp = 0;
            }
            // The changed counter must be written back to the stack component, or the next tick
            // reads the old value.
            counter.setCurrent(xp);
            stack.set(DataComponentHandler.INT_COUNTER.get(), counter);
        } else {
            added_damage = 0;
        }

        // Re-applied every qualifying tick, and removed as soon as neither fire nor a harmful
        // effect is present.
        if (added_damage!= 0) {
            EntityUtils.applyAttribute(entity, stack, Attributes.ATTACK_DAMAGE, added_damage, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        } else {
            EntityUtils.removeAttribute(entity, stack, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }

    @Override
    public void onUnequip(SlotContext slot, ItemStack newStack, ItemStack stack) {
        LivingEntity entity = slot.entity();
        // If the replacement stack is the same item, the modifier stays, because the new stack's
        // tick will manage it. Any other replacement strips it immediately.
        if (stack.getItem() != newStack.getItem()) {
            EntityUtils.removeAttribute(entity, stack, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }
}
