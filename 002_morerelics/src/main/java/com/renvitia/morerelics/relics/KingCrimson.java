/*
 * Gives a curio three abilities: teleporting back to an earlier position, debuffing hit targets by
 * chance, and finishing off low-health targets. curioTick records the wearer's position and server
 * level about once a second into a VectorDequeHolder component on the stack, pacing this with an
 * IntegerCounter component. castActiveAbility reads the oldest recorded entry for the "epitaph"
 * teleport. The static onPlayerAttack handler runs on incoming damage dealt by players. It checks
 * every equipped copy for the other two abilities and applies their combined result to the victim.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;
import com.renvitia.morerelics.dataComponents.VectorDequeHolder;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.cast.CastData;
import it.hurts.sskirillss.relics.items.relics.base.data.cast.misc.CastStage;
import it.hurts.sskirillss.relics.items.relics.base.data.cast.misc.CastType;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilitiesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilityData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourceData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourcesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.StatData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.misc.UpgradeOperation;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.Random;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class KingCrimson extends MoreRelicBase {
    public KingCrimson(Item.Properties properties) {
        super(new Item.Properties()
            .rarity(Rarity.EPIC)
            .stacksTo(1)
            .fireResistant()
        );
    }

    @Override
    public RelicData constructDefaultRelicData() {
        // The cooldown is in seconds, starts in the 200–140 range, and drops by 30 per upgrade.
        // "talk_to_the_wind" unlocks at relic level 3 and "the_court" at level 7. Every ability is
        // a leveling source, each starting at 1.
        return RelicData.builder()
            .abilities(AbilitiesData.builder()
                .ability(AbilityData.builder("epitaph")
                    .stat(StatData.builder("cooldown")
                        .initialValue(200.0, 140.0)
                        .upgradeModifier(UpgradeOperation.ADD, -30.0)
                        .formatValue(value -> Math.round(value * 100.0) / 100.0F)
                        .build())
                    .maxLevel(4)
                    .requiredLevel(0)
                    .active(CastData.builder()
                        .type(CastType.INSTANTANEOUS)
                        .build())
                    .build())
                .ability(AbilityData.builder("talk_to_the_wind")
                    .stat(StatData.builder("seconds")
                        .initialValue(3.0, 6.0)
                        .upgradeModifier(UpgradeOperation.ADD, 1.2)
                        .formatValue(value -> Math.round(value * 100.0) / 100.0F)
                        .build())
                    .stat(StatData.builder("chance")
                        .initialValue(3.0, 6.0)
                        .upgradeModifier(UpgradeOperation.ADD, 2.0)
                        .formatValue(value -> Math.round(value * 100.0) / 100.0F)
                        .build())
                    .maxLevel(5)
                    .requiredLevel(3)
                    .build())
                .ability(AbilityData.builder("the_court")
                    .stat(StatData.builder("threshold")
                        .initialValue(3.0, 8.0)
                        .upgradeModifier(UpgradeOperation.ADD, 3.0)
                        .formatValue(value -> Math.round(value * 100.0) / 100.0F)
                        .build())
                    .maxLevel(5)
                    .requiredLevel(7)
                    .build())
                .build())
            .leveling(LevelingData.builder()
                .maxLevel(14)
                .initialCost(10)
                .step(30)
                .sources(LevelingSourcesData.builder()
                    .source(LevelingSourceData.abilityBuilder("epitaph")
                        .initialValue(1)
                        .build())
                    .source(LevelingSourceData.abilityBuilder("the_court")
                        .initialValue(1)
                        .build())
                    .source(LevelingSourceData.abilityBuilder("talk_to_the_wind")
                        .initialValue(1)
                        .build())
                    .build())
                .build())
        .build();
    }

    @Override
    public void curioTick(SlotContext slot, ItemStack stack) {
        IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
        int ticks = counter.getCurrent();

        // Ticks 0 to 19 only count up. At 20 a position is recorded and the count resets, so a
        // sample is taken every 21 ticks.
        if (20 > ticks) {
            ticks++;
        } else {
            Entity entity = slot.entity();
            Level level = entity.level();
            // Without a server (client side), it returns before the counter write, so the counter
            // stays at 20 and recording is retried on the next tick.
            if (level.getServer() == null) return;
            ServerLevel serverLevel = level.getServer().getLevel(level.dimension());
            ticks = 0;
            VectorDequeHolder vecHolder = DataComponentHandler.getVecDeque(stack);
            // Stores the position together with its level, so a later teleport can cross
            // dimensions. The holder is written back to the stack for the change to persist.
            vecHolder.addVecAndLevel(entity.position(), serverLevel);
            stack.set(DataComponentHandler.VECTOR_DEQUE_HOLDER.get(), vecHolder);
        }

        counter.setCurrent(ticks);
        stack.set(DataComponentHandler.INT_COUNTER.get(), counter);
        // Runs the parent tick after this class's bookkeeping.
        super.curioTick(slot, stack);
    }

    @Override
    public void castActiveAbility(ItemStack stack, Player player, String ability, CastType type, CastStage stage) {
        // Teleporting and setting the cooldown happen on the server only.
        if (player.level().isClientSide) return;
        if (ability.equals("epitaph")) {
            VectorDequeHolder vecHolder = DataComponentHandler.getVecDeque(stack);
            // Uses the oldest entry recorded so far, so the teleport goes as far back as the
            // holder still keeps.
            Vec3 oldestPos = vecHolder.getOldestVec();
            ServerLevel level = vecHolder.getOldestLevel();

            // When nothing is recorded yet, it returns without teleporting, setting a cooldown or
            // granting experience.
            if (oldestPos == null || level == null) return;

            // Clears the fall distance built up before the jump, so it is not applied as fall
            // damage after arriving.
            player.resetFallDistance();

            // Passes the player's current yaw and pitch, so facing direction is kept across the
            // teleport.
            player.teleportTo(level, oldestPos.x, oldestPos.y, oldestPos.z, Set.of(RelativeMovement.X, RelativeMovement.Y), player.getYRot(), player.getXRot());

            // The cast binds before the multiply, so the seconds are truncated first: 170.0
            // becomes 170, times 20 gives 3400 ticks.
            setAbilityCooldown(stack, "epitaph", (int) getStatValue(stack, "epitaph", "cooldown") * 20);
            // Each successful teleport grants 20 relic experience.
            spreadRelicExperience(player, stack, 20);
        }
    }

    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        // Only hits whose source entity is a player, handled on the server, are processed.
        if (!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide()) return;

        // Ignore hits that land during the victim's invulnerability frames without exceeding the last damage taken
        if (event.getEntity().invulnerableTime > 10f && !event.getSource().is(DamageTypeTags.BYPASSES_COOLDOWN) && event.getAmount() <= event.getEntity().lastHurt) return;

        LivingEntity victim = event.getEntity();

        // Each equipped copy with the ability unlocked rolls its own chance, given as a percent. A
        // chance of 5 means the roll must fall below 5 out of 100. Seconds from every successful
        // roll are added together, and each success grants 2 experience to that copy.
        float effectSeconds = (float) EntityUtils.findEquippedCurios(player, MoreRelics.KING_CRIMSON.get()).stream().mapToDouble(s -> {
            KingCrimson item = (KingCrimson) s.getItem();
            if (!item.isAbilityUnlocked(s, "talk_to_the_wind")) return 0.0;
            Random rand = new Random();
            if (rand.nextFloat(0, 100) < item.getStatValue(s, "talk_to_the_wind", "chance")) {
                item.spreadRelicExperience(player, s, 2);
                return item.getStatValue(s, "talk_to_the_wind", "seconds");
            }
            return 0.0;
        }).sum();

        // Counts the copies whose threshold the victim's health fraction meets. Each matching copy
        // grants 3 experience.
        int shouldExecute = EntityUtils.findEquippedCurios(player, MoreRelics.KING_CRIMSON.get()).stream().mapToInt(s -> {
            KingCrimson item = (KingCrimson) s.getItem();
            if (!item.isAbilityUnlocked(s, "the_court")) return 0;

            // The threshold is a percentage. At 8, a victim with 20 max health qualifies at 1.6
            // health or less, since 1.6/20 = 0.08.
            if ((victim.getHealth() / victim.getMaxHealth()) <= (item.getStatValue(s, "the_court", "threshold") / 100)) {
                item.spreadRelicExperience(player, s, 3);
                return 1;
            } else return 0;
        }).sum();

        if (effectSeconds > 0) {
            // Seconds become ticks here, so 3.6 seconds gives 72 ticks of weakness and slowness.
            MobEffectInstance equality = new MobEffectInstance(MobEffects.WEAKNESS, (int) (effectSeconds * 20));
            MobEffectInstance debuff = new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, (int) (effectSeconds * 20));
            victim.addEffect(equality);
            victim.addEffect(debuff);

            // Player victims also receive the STATIC effect for the same duration.
            if (victim instanceof Player) {
                MobEffectInstance shock = new MobEffectInstance(MoreRelics.STATIC, (int) (effectSeconds * 20));
                victim.addEffect(shock);
            }
        }

        // One qualifying copy is enough. Health is set to 0.01 while this hit's damage is still
        // incoming.
        if (shouldExecute >= 1) {
            victim.setHealth(0.01f);
        }
    }
}
