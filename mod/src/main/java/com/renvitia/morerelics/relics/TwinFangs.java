/*
 * Splits each hit a player lands into two strikes: an immediate one scaled to the smaller
 * percentage and a delayed one at the bigger percentage. The shared inDualStrike set is keyed by
 * attacker UUID. It lets the delayed strike's own hurt call, and any other hit while a strike is
 * pending, pass through without being split again. Crit and sweep flags are read from the attacker
 * through IAttackInfoPlayer and replayed with the second strike. Two further handlers let an
 * unlocked blindside ignore shields and let two_fold divide knockback by 1.5.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.Interface.IAttackInfoPlayer;
import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.helper.DelayedTaskManager;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.utils.EntityUtils;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

@EventBusSubscriber
public class TwinFangs extends MoreRelicBase {
    public TwinFangs(Item.Properties properties) {
    }

    // The players whose delayed second strike is pending
    public static final Set<UUID> inDualStrike = new HashSet<>();

    /**
     * Blindside has no stats and a max level of 0, so it only has to be unlocked at relic level 5.
     * At initial values the two strike percentages total 100, and at their targets they total 120.
     */
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("two_fold")
                                .stat(AbilityStatTemplate.builder("smaller_strike_per")
                                        .initialValue(40D, 42.5D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 50D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder("bigger_strike_per")
                                        .initialValue(60D, 62.5D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 70D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(5)
                                .requiredLevel(0)
                                .build())
                                .ability(AbilityTemplate.builder("blindside")
                                        .initialMaxLevel(0)
                                        .requiredLevel(5)
                                        .build())
                        .build()
                )
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(240D)
                        .step(60D)
                        .build())
                .build();
    }

    /**
     * Highest priority scales the amount before lower-priority handlers of this event read it.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide) return;
        // add returns false while the UUID is present. That lets the delayed target.hurt, which
        // fires this event again before the UUID is removed, deal its damage unsplit.
        if (inDualStrike.add(player.getUUID())) {

            var target = event.getEntity();

            // A one-element-per-stat array lets the lambda update the results. Each stat keeps the
            // maximum across equipped copies rather than a sum, so copies at 40 and 45 give 45.
            float[] aggregatedStats = {0F, 0F};

            EntityUtils.findEquippedCurios(player, MoreRelics.TWIN_FANGS.get()).forEach(stack -> {
                TwinFangs item = (TwinFangs) stack.getItem();

                double smaller = item.getAbilityStat(player, stack, "two_fold", "smaller_strike_per");
                double bigger = item.getAbilityStat(player, stack, "two_fold", "bigger_strike_per");

                // Every equipped copy gains 2 exp per split hit.
                item.addRelicExp(null, stack, 2);

                if (smaller > aggregatedStats[0]) aggregatedStats[0] = (float)smaller;
                if (bigger > aggregatedStats[1]) aggregatedStats[1] = (float)bigger;
            });

            // With no copy equipped both values stay 0, so the UUID is released and the hit lands
            // unchanged.
            if (aggregatedStats[0] == 0 || aggregatedStats[1] == 0) {
                inDualStrike.remove(player.getUUID());
                return;
            }

            float finalSmaller = aggregatedStats[0];
            float finalBigger = aggregatedStats[1];

            float amount = event.getAmount();

            IAttackInfoPlayer infoPlayer = (IAttackInfoPlayer) player;

            // The flags are consumed right after reading so a later hit cannot reuse them.
            boolean isCrit = infoPlayer.moreRelics$isLastCrit();
            infoPlayer.moreRelics$consumeCrit();

            boolean isSweep = infoPlayer.moreRelics$isLastSweep();
            infoPlayer.moreRelics$consumeSweep();

            int currentInv = target.invulnerableTime;

            // For a 10-damage hit at 40 and 60 percent, the target takes 4 now and 6 in the
            // delayed strike, using the original amount for both.
            event.setAmount(amount * (finalSmaller / 100));

            // Delayed second strike
            DelayedTaskManager.addTask(() -> {
                if (isCrit) {
                    CommonHooks.fireCriticalHit(player, target, true, 1.5F);
                    player.crit(target);
                }

                // The target's invulnerability timer is set back to the value captured at the
                // first hit before the second strike is dealt.
                target.invulnerableTime = currentInv;

                // Sweep and the sweep sound only follow melee player attacks, while the crit
                // replay applies to any damage this player caused.
                if (event.getSource().is(DamageTypes.PLAYER_ATTACK)) {
                    if (isSweep) {
                        player.sweepAttack();
                    }

                    Level level = event.getEntity().level();

                    level.playSound(null, event.getEntity().getX(), event.getEntity().getY(), event.getEntity().getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5F, 1.5F);
                }

                // The original damage source is reused, so the second strike counts as the same
                // attacker and damage type.
                target.hurt(event.getSource(), amount * (finalBigger / 100));
                // After the second strike, 4 is subtracted from the timer, shortening the target's
                // invulnerability before the next hit.
                target.invulnerableTime -= 4;

                // The UUID is released only after the second strike, so the player's hits during
                // the delay are not split.
                inDualStrike.remove(player.getUUID());
            }, 4);
        }
    }

    @SubscribeEvent
    public static void onShieldBlock(LivingShieldBlockEvent event) {
        if (!(event.getDamageSource().getEntity() instanceof Player player) || player.level().isClientSide) return;

        int doBypass = EntityUtils.findEquippedCurios(player, MoreRelics.TWIN_FANGS.get()).stream()
                .mapToInt(stack -> {
                    TwinFangs item = (TwinFangs) stack.getItem();

                    if (!item.isAbilityUnlocked(player, stack, "blindside")) return 0;

                    return 1;
                }).sum();

        // One copy with blindside unlocked is enough to make the shield fail to block.
        if (doBypass > 0) event.setBlocked(false);
    }

    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        // The attacker is taken from the target's last attacker, since this event carries no
        // damage source.
        if (!(event.getEntity().getLastAttacker() instanceof Player player) || player.level().isClientSide) return;

        int doHalve = EntityUtils.findEquippedCurios(player, MoreRelics.TWIN_FANGS.get()).stream()
                .mapToInt(stack -> {
                    TwinFangs item = (TwinFangs) stack.getItem();

                    if (!item.isAbilityUnlocked(player, stack, "two_fold")) return 0;

                    return 1;
                }).sum();

        // Strength is divided by 1.5 once, however many copies have two_fold unlocked. For
        // example, 0.6 becomes 0.4.
        if (doHalve > 0) event.setStrength(event.getStrength() / 1.5F);
    }
}
