/*
 * Defines a relic whose Bubble Shield ability cancels one incoming hit and then goes on cooldown.
 * A static damage handler spends the first ready equipped copy, and the per-tick method watches
 * the cooldown so it can tell the wearer when the shield is ready again. The shield cooldown
 * itself lives in the relic library's ability cooldown. The stack's boolean holder only remembers
 * the cooldown state last seen by the tick.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.BoolHolder;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilitiesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilityData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourceData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourcesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.StatData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.misc.UpgradeOperation;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootData;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class OpalNecklace extends MoreRelicBase {
    public OpalNecklace(Item.Properties properties) {

    }

    @Override
    public RelicData constructDefaultRelicData() {
        // Cooldown starts in 200 to 300 seconds and each upgrade takes off 20. The leveling source
        // adds no initial value, so experience comes from the 5 points given per blocked hit.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("bubble_shield")
                                .stat(StatData.builder("cooldown")
                                        .initialValue(300.0, 200.0)
                                        .upgradeModifier(UpgradeOperation.ADD, -20D)
                                        .formatValue(value -> (Math.round(value*100.0) / 100.0f))
                                        .build())
                                .maxLevel(5)
                                .requiredLevel(0)
                                .build())
                        .build())
                .leveling(LevelingData.builder()
                        .maxLevel(5)
                        .initialCost(120)
                        .step(20)
                        .sources(LevelingSourcesData.builder()
                                .source(LevelingSourceData.abilityBuilder("bubble_shield")
                                        .build())
                                .build())
                        .build())
                .loot(LootData.builder()
                        .entry(LootEntries.DESERT, LootEntries.FROST)
                        .build())
                .build();
    }

    /**
     * The boolean holder stores whether the last tick saw the ability on cooldown. When the live
     * state differs, it is updated and saved. Only the change from on cooldown to ready sends the
     * chat message, so the message appears once per cooldown rather than every tick.
     */
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        BoolHolder holder = DataComponentHandler.getBoolHolder(stack);

        boolean onCooldown = isAbilityOnCooldown(stack, "bubble_shield");
        boolean notified = holder.getBool();

        if (onCooldown != notified) {
            if (!onCooldown) {
                Component message = Component.literal("Bubble Shield is ready to use again.").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700)));
                slotContext.entity().sendSystemMessage(message);
            }
            holder.setBool(onCooldown);
            stack.set(DataComponentHandler.BOOL_HOLDER.get(), holder);
        }
    }

    @SubscribeEvent
    public static void onDamageTaken(LivingIncomingDamageEvent event) {
        LivingEntity player = event.getEntity();
        if (player.level().isClientSide()) { return; }
        // Hits already absorbed by invulnerability frames don't consume the shield
        if (player.invulnerableTime > 10 && !event.getSource().is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (event.getAmount() <= player.lastHurt) {
                return;
            }
        }

        // IntStream processes elements one at a time, and findFirst short-circuits. The lambda
        // therefore runs only up to the first copy that blocks, and copies after it keep their
        // cooldown. This applies to any living entity wearing the necklace, not just players.
        int block = EntityUtils.findEquippedCurios(player, MoreRelics.OPAL_NECKLACE.get()).stream().mapToInt(s -> {
            OpalNecklace item = (OpalNecklace)s.getItem();
            if (item.isAbilityUnlocked(s, "bubble_shield") && !item.isAbilityOnCooldown(s, "bubble_shield")) {
                // Cooldown stat in seconds times 20 gives ticks. For example, 250 seconds sets a
                // 5000-tick cooldown.
                item.setAbilityCooldown(s, "bubble_shield", (int)(item.getStatValue(s, "bubble_shield", "cooldown") * 20));
                item.spreadRelicExperience(player, s, 5);
                return 1;
            } else {
                return 0;
            }
        }).filter(blocked -> blocked == 1).findFirst().orElse(0); // the first ready necklace blocks the hit

        // A blocked hit is fully canceled. Setting invulnerableTime to 20 grants fresh
        // invulnerability frames, so the check above lets a follow-up hit of equal or smaller
        // damage fall through to vanilla handling instead of consuming a second necklace. hurtTime
        // and hurtDuration are set as if the entity had been hit.
        if (block >= 1) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.MASTER, 0.8f, 0.6f);
            player.invulnerableTime = 20;
            player.hurtDuration = 10;
            player.hurtTime = player.hurtDuration;
            event.setCanceled(true);
        }
    }
}
