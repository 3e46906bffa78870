/*
 * Defines a high-tier relic with three abilities, which its item data unlocks at relic levels 0, 5
 * and 10. While the relic is worn, each server tick counts down the Safeguard cooldown and earns
 * relic experience on a timer. It also rescales a fixed set of player attributes by the As One
 * multiplier. Two static event handlers read the equipped copies: one adds Judgement bonus damage
 * when a player hits something, and one cancels a player's death when Safeguard is ready. Both the
 * tick and the death handler read and write the same alternate integer counter.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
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
import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class MadeInHeaven extends MoreRelicBase {
    /**
     * Number of ticks counted before one point of relic experience is granted. The counter climbs
     * 0 to 10 and then resets, so one point arrives every 11 worn ticks.
     */
    private final int experienceTimer = 10;

    public MadeInHeaven(Item.Properties properties) {
        super(new Item.Properties().rarity(Rarity.EPIC).stacksTo(1).fireResistant());
    }

    @Override
    public RelicData constructDefaultRelicData() {
        // As One is the only leveling source, so relic experience comes only from the timer in
        // curioTick. Its multiplier starts somewhere in 0.1 to 0.2 and each upgrade adds 0.025.
        // Safeguard's cooldown, in seconds, starts in 420 to 500 and each upgrade takes 40 off.
        // Judgement's percent of target max health and its minimum damage both grow per upgrade.
        // Every stat is shown rounded to two decimals.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("as_one")
                                .maxLevel(8)
                                .stat(StatData.builder("multiplier")
                                        .initialValue(0.1, 0.2)
                                        .formatValue(value -> (Math.round(value*100.0) / 100.0f))
                                        .upgradeModifier(UpgradeOperation.ADD, 0.025)
                                        .build())
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityData.builder("safeguard")
                                .stat(StatData.builder("cooldown")
                                        .initialValue(500D, 420D)
                                        .upgradeModifier(UpgradeOperation.ADD, -40D)
                                        .formatValue(value -> (Math.round(value*100.0) / 100.0f))
                                        .build())
                                .requiredLevel(5)
                                .maxLevel(3)
                                .build())
                        .ability(AbilityData.builder("judgement")
                                .requiredLevel(10)
                                .maxLevel(5)
                                .stat(StatData.builder("max_health_damage")
                                        .initialValue(2D, 2.5D)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.1D)
                                        .formatValue((value -> (Math.round(value * 100.0) / 100.0f)))
                                        .build())
                                .stat(StatData.builder("min_damage")
                                        .initialValue(1D, 2D)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.4D)
                                        .formatValue((value -> (Math.round(value * 100.0) / 100.0f)))
                                        .build())
                                .build())
                        .build())
                .leveling(LevelingData.builder()
                        .maxLevel(16)
                        .initialCost(200)
                        .step(50)
                        .sources(LevelingSourcesData.builder()
                                .source(LevelingSourceData.abilityBuilder("as_one")
                                        .initialValue(1)
                                        .build())
                                .build())
                        .build())
                .build();
    }

    /**
     * Runs for each worn copy on every tick. It does three independent jobs on the stack: counting
     * down Safeguard, counting toward relic experience, and refreshing attribute modifiers from
     * the current multiplier.
     */
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        // Client ticks return early, so counters, experience and modifiers change only on the
        // server copy of the stack.
        if (livingEntity.level().isClientSide()) { return; }

        // This counter holds the Safeguard cooldown in ticks and is set by onPlayerDeath. A value
        // above 1 just counts down. Exactly 1 drops to 0 and sends the ready message once. At 0 or
        // below it stays unchanged, which means ready.
        IntegerCounter reviveCounter = DataComponentHandler.getAltIntegerCounter(stack);
        int reviveCooldown = reviveCounter.getCurrent();
        if (reviveCooldown > 1) {
            reviveCooldown--;
        } else if (reviveCooldown == 1){
            reviveCooldown--;
            Component message = Component.literal("Safeguard is ready to use again.").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700)));
            livingEntity.sendSystemMessage(message);
        }
        // The counter object is changed and then stored on the stack again, so the new value
        // reaches the item's data component.
        reviveCounter.setCurrent(reviveCooldown);
        stack.set(DataComponentHandler.ALT_INT_COUNTER.get(), reviveCounter);

        // The stat is read before the modifiers below use it, so a level-up shows on the player in
        // the same tick.
        float multiplier = (float)getStatValue(stack, "as_one", "multiplier");
        IntegerCounter integerCounter = DataComponentHandler.getIntegerCounter(stack);
        int experienceProgress = integerCounter.getCurrent();
        // The timer compares against experienceProgress before incrementing. With a timer of 10,
        // ticks 1 through 10 raise progress to 10, and the 11th tick grants 1 experience and
        // resets to 0.
        if (experienceTimer > experienceProgress) {
            experienceProgress++;
        } else {
            addRelicExperience(livingEntity, stack, 1);
            experienceProgress = 0;
        }
        integerCounter.setCurrent(experienceProgress);
        stack.set(DataComponentHandler.INT_COUNTER.get(), integerCounter);

        // resetAttribute is called every tick with the current multiplier, so the modifier follows
        // the stat as it changes. ADD_MULTIPLIED_TOTAL scales the final attribute value by (1 +
        // amount). For example, 0.15 turns 20 max health into 23.
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.ATTACK_DAMAGE, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.ATTACK_SPEED, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.MAX_HEALTH, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.MINING_EFFICIENCY, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.OXYGEN_BONUS, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.SNEAKING_SPEED, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.SWEEPING_DAMAGE_RATIO, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.LUCK, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.KNOCKBACK_RESISTANCE, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.SUBMERGED_MINING_SPEED, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        EntityUtils.resetAttribute(livingEntity, stack, Attributes.BLOCK_BREAK_SPEED, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // The two interaction ranges get only half the multiplier. A 0.2 multiplier extends reach
        // by 10% rather than 20%.
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.BLOCK_INTERACTION_RANGE, multiplier / 2.0f, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.ENTITY_INTERACTION_RANGE, multiplier / 2.0f, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    /**
     * Modifiers are removed only when the replacing stack is a different item. Swapping in another
     * Made in Heaven leaves them in place, and the next curioTick resets them to that stack's
     * multiplier. This list covers the same 14 attributes that curioTick sets.
     */
    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        if (stack.getItem() != newStack.getItem()) {
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ATTACK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.MAX_HEALTH, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.MINING_EFFICIENCY, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.OXYGEN_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.SNEAKING_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.SWEEPING_DAMAGE_RATIO, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack,Attributes.KNOCKBACK_RESISTANCE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.SUBMERGED_MINING_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.LUCK, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

            EntityUtils.removeAttribute(livingEntity, stack, Attributes.BLOCK_BREAK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.BLOCK_INTERACTION_RANGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ENTITY_INTERACTION_RANGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }

    /**
     * Fires on any incoming damage whose source entity is a server-side player. It sums Judgement
     * bonus damage over every equipped copy that has the ability unlocked, and copies without it
     * add 0. The total is added on top of the original amount.
     */
    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        if (event.getSource().getEntity() instanceof Player player && !player.level().isClientSide()) {
            double extra_damage = EntityUtils.findEquippedCurios(player, MoreRelics.MADE_IN_HEAVEN.get()).stream().mapToDouble(s -> {
                MadeInHeaven item = (MadeInHeaven) s.getItem();
                if (!item.isAbilityUnlocked(s, "judgement")) {
                    return 0;
                }
                double perch = item.getStatValue(s, "judgement", "max_health_damage");
                double min = item.getStatValue(s, "judgement", "min_damage");
                // The stat is a percentage of the target's max health, not the attacker's. The
                // minimum stat sets a floor. With 2.5% against a 100 HP target the bonus is 2.5.
                // Against a 20 HP target it is 0.5, which is raised to a minimum of 2.0.
                double percentToDamage = perch * event.getEntity().getMaxHealth() / 100;
                percentToDamage = Math.max(min, percentToDamage);
                // Rounds the bonus to two decimals, so 2.456 becomes 2.46.
                return (Math.round(percentToDamage*100.0) / 100.0f);
            }).sum();
            event.setAmount(event.getAmount() + (float)extra_damage);
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if(event.getEntity() instanceof Player player && !player.level().isClientSide()) {
            // Each equipped copy reports 1 if Safeguard is unlocked and its counter is at 0 or
            // below. Reporting 1 also restarts that copy's cooldown as the stat in seconds times
            // 20 ticks. For example, 460 seconds becomes 9200 ticks, which curioTick then counts
            // down.
            int shouldPrevent = EntityUtils.findEquippedCurios(player, MoreRelics.MADE_IN_HEAVEN.get()).stream().mapToInt(s -> {
                MadeInHeaven item = (MadeInHeaven) s.getItem();
                IntegerCounter integerCounter = DataComponentHandler.getAltIntegerCounter(s);
                boolean result = item.isAbilityUnlocked(s, "safeguard") && integerCounter.getCurrent() <= 0;
                if (result) {
                    integerCounter.setCurrent((int)Math.round(item.getStatValue(s, "safeguard", "cooldown") * 20.0));
                    // The changed counter must be written back to the stack for curioTick and
                    // later deaths to see the new cooldown.
                    s.set(DataComponentHandler.ALT_INT_COUNTER.get(), integerCounter);
                    return 1;
                }
                else {
                    return 0;
                }
            }).sum();

            // When triggered, the death event is canceled and the player survives at half max
            // health, so 40 max health leaves 20. The glass sound plays for everyone nearby, since
            // the player argument is null, and the player also gets a chat message.
            if (shouldPrevent == 1) {
                event.setCanceled(true);
                player.setHealth(player.getMaxHealth() / 2.0f);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GLASS_BREAK, SoundSource.MASTER, 1.2f, 0.4f);
                Component message = Component.literal("Safeguard has shielded you from death and is now on cooldown.").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700)));
                player.sendSystemMessage(message);
            }
        }
    }

    /**
     * Replaces the relic's attribute tooltip with a single translated, aqua italic line. The
     * tooltips list passed in is not added to the result.
     */
    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltips, Item.TooltipContext context, ItemStack stack) {
        ArrayList<Component> list = new ArrayList<>();
        list.add(Component.translatable("tooltip.morerelics.made_in_heaven.source").withStyle(ChatFormatting.AQUA).withStyle(ChatFormatting.ITALIC));
        return list;
    }
}
