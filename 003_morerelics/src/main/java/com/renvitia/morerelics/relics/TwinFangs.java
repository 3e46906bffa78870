/*
 * Splits each server-side hit that a player wearing twin fangs lands into a weaker immediate
 * strike and a stronger delayed one, and uses the unlocked abilities to defeat shield blocks and
 * reduce knockback. onPlayerAttack takes the highest two_fold percentages among all equipped
 * fangs, scales the incoming damage down, and schedules the second strike through
 * DelayedTaskManager. The shared inDualStrike set marks players whose second strike is pending, so
 * the hurt call made by that strike is not split again. Crit and sweep flags come from the player
 * through IAttackInfoPlayer and are consumed at the first strike.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.Interface.IAttackInfoPlayer;
import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.helper.DelayedTaskManager;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilitiesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilityData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourceData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourcesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.StatData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.misc.UpgradeOperation;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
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

    public TwinFangs(Properties properties){
    }


    //guards against re-entry while the player's delayed second strike is pending
    public static final Set<UUID> inDualStrike = new HashSet<>();

    @Override
    public RelicData constructDefaultRelicData() {
        // Each two_fold stat starts from a range (40 to 42.5 for the first strike share, 60 to
        // 62.5 for the second) and gains 1.5 per level over five levels. Blindside has no levels
        // and unlocks at relic level 5. The one leveling source is two_fold.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("two_fold")
                                .maxLevel(5)
                                .requiredLevel(0)
                                .stat(StatData.builder("smaller_strike_per")
                                        .initialValue(40D, 42.5d)
                                        .upgradeModifier(UpgradeOperation.ADD, 1.5D)
                                        .formatValue(value -> Math.round(value*100D)/100F)
                                        .build()
                                )
                                .stat(StatData.builder("bigger_strike_per")
                                        .initialValue(60D, 62.5d)
                                        .upgradeModifier(UpgradeOperation.ADD, 1.5D)
                                        .formatValue(value -> Math.round(value*100D)/100F)
                                        .build()
                                )
                                .build()
                        )
                        .ability(AbilityData.builder("blindside")
                                .maxLevel(0)
                                .requiredLevel(5)
                                .build()
                        )
                .build())
                .leveling(LevelingData.builder()
                        .maxLevel(5)
                        .initialCost(240)
                        .step(60)
                        .sources(LevelingSourcesData.builder()
                                .source(LevelingSourceData.abilityBuilder("two_fold").build())
                                .build()
                        )
                .build())
        .build();
    }

    /**
     * HIGHEST priority lets the damage be split before lower-priority listeners read the amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof Player player))
            return;

        if (player.level().isClientSide)
            return;

        // Set.add returns false when the UUID is already present. That happens while the delayed
        // target.hurt below re-fires this event, so the nested hit passes through unchanged
        // instead of being split again.
        if(TwinFangs.inDualStrike.add(player.getUUID())) {
            LivingEntity target = event.getEntity();

            //take the highest stats among all equipped fangs
            final float[] stats = {0f, 0f};
            // Each equipped fang receives 2 relic experience per hit through
            // spreadRelicExperience, even though only the best stats among them are used.
            EntityUtils.findEquippedCurios(player, MoreRelics.TWIN_FANGS.get()).forEach(itemStack -> {
                TwinFangs item = (TwinFangs) itemStack.getItem();
                double smaller_strike_per = item.getStatValue(itemStack,"two_fold", "smaller_strike_per");
                double bigger_strike_per = item.getStatValue(itemStack,"two_fold", "bigger_strike_per");
                item.spreadRelicExperience(null, itemStack, 2);
                if (smaller_strike_per>stats[0])
                    stats[0] = (float)smaller_strike_per;
                if (bigger_strike_per>stats[1])
                    stats[1] = (float)bigger_strike_per;
            });
            // Both stats stay 0 unless some fang reported positive values, so this branch runs
            // only when at least one fang is worn.
            if (stats[0] != 0 && stats[1] != 0 ){
                float smaller_strike_per = stats[0];
                float bigger_strike_per = stats[1];

                float amount = event.getAmount();

                IAttackInfoPlayer infoPlayer = ((IAttackInfoPlayer) player);
                // The crit and sweep flags are read and consumed now, because the delayed task may
                // run after the player has attacked again. The local copies are what the lambda
                // captures.
                boolean isCrit = infoPlayer.moreRelics$isLastCrit();
                infoPlayer.moreRelics$consumeCrit();

                boolean isSweep = infoPlayer.moreRelics$isLastSweep();
                infoPlayer.moreRelics$consumeSweep();


                // This is saved before the first strike lands, so the delayed task can put the
                // target's invulnerability back to it. That lets the second hurt get past the
                // cooldown the first strike started.
                int currentInv = target.invulnerableTime;

                // Worked example: 10 damage at 40 and 60 per cent gives 4 now and 6 in the delayed
                // strike. At level 5 the shares are about 47.5 and 67.5, so the two strikes
                // together come to about 115 per cent.
                event.setAmount(amount * (smaller_strike_per / 100));
                // The task runs after a delay of 4 in DelayedTaskManager's units. The guard UUID
                // is removed only at the end, after target.hurt has fired its own nested event.
                DelayedTaskManager.addTask(() -> {
                    if (isCrit) {
                        CommonHooks.fireCriticalHit(player,target, true, 1.5F);
                        player.crit(target);
                    }

                    target.invulnerableTime = currentInv;
                    // The sweep effect and sweep sound play only for a melee player attack, not
                    // for other damage the player causes.
                    if (event.getSource().is(DamageTypes.PLAYER_ATTACK)) {
                        if (isSweep) {
                            player.sweepAttack();
                        }
                        Level world = event.getEntity().level();
                        world.playSound(null, event.getEntity().getX(),
                                event.getEntity().getY(), event.getEntity().getZ(),
                                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS,
                                0.5f, 1.5f);
                    }

                    //the second, bigger strike
                    target.hurt(event.getSource(), amount * ( bigger_strike_per / 100));

                    //shorten the remaining invulnerability
                    target.invulnerableTime -= 4;

                    // Releasing the guard after the nested hurt lets the player's next hit be
                    // split again.
                    inDualStrike.remove(player.getUUID());
                }, 4);
            } else {
                //no fangs equipped, release the guard
                TwinFangs.inDualStrike.remove(player.getUUID());
            }}
    }
    /**
     * If any equipped fang has blindside unlocked, the shield block is cancelled and the hit
     * reaches the target. The sum only counts such fangs.
     */
    @SubscribeEvent
    public static void onShieldBlock(LivingShieldBlockEvent event) {
        if (!(event.getDamageSource().getEntity() instanceof Player player))
            return;

        if (player.level().isClientSide)
            return;

        int doBypass = EntityUtils.findEquippedCurios(player, MoreRelics.TWIN_FANGS.get()).stream().mapToInt(itemStack -> {
            TwinFangs item = (TwinFangs) itemStack.getItem();
            if (!item.isAbilityUnlocked(itemStack,"blindside")){
                return 0;
            } else {
                return 1;
            }
        }).sum();

        if (doBypass > 0){
            event.setBlocked(false);
        }
    }

    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        // The attacker is taken from the target's last-attacker record.
        if (!(event.getEntity().getLastAttacker() instanceof Player player))
            return;

        if (player.level().isClientSide)
            return;

        int doHalve = EntityUtils.findEquippedCurios(player, MoreRelics.TWIN_FANGS.get()).stream().mapToInt(itemStack -> {
            TwinFangs item = (TwinFangs) itemStack.getItem();
            if (!item.isAbilityUnlocked(itemStack,"two_fold")){
                return 0;
            } else {
                return 1;
            }
        }).sum();

        if (doHalve > 0){
            // Dividing by 1.5 keeps two thirds of the strength, e.g. 0.6 becomes 0.4. The result
            // is the same whether one fang or several have two_fold unlocked.
            event.setStrength(event.getStrength() / 1.5f);
        }
    }
}
