/*
 * A wearable relic with three abilities, driven by data kept on each stack. On each server tick
 * while it is worn, curioTick records the wearer's position and level into a holder on the stack.
 * The active epitaph ability teleports the player to the oldest recorded position and sets a flag
 * in the alternate counter. The first damage handler reads and clears that flag, which guarantees
 * the slowing effects on the next qualifying hit; otherwise they apply by chance. A second,
 * lowest-priority handler boosts damage against victims left at low health, and a helper plays the
 * sound and particles for that boost.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;
import com.renvitia.morerelics.dataComponents.VectorDequeHolder;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationContext;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationType;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.utils.EntityUtils;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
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
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class KingCrimson extends MoreRelicBase {
    public KingCrimson(Item.Properties properties) {
        super(new Item.Properties().rarity(Rarity.EPIC).stacksTo(1).fireResistant());
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
            .abilities(AbilitiesTemplate.builder()
                .ability(AbilityTemplate.builder("epitaph")
                    .stat(AbilityStatTemplate.builder("cooldown")
                        .initialValue(200.d, 140.0d)
                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 20.d)
                        .formatValue(value -> MathUtils.round(value, 2))
                        .build())
                    .initialMaxLevel(4)
                    .requiredLevel(0)
                    .active(AbilityActivationType.INSTANTANEOUS)
                    .build())
                .ability(AbilityTemplate.builder("talk_to_the_wind")
                    .stat(AbilityStatTemplate.builder("seconds")
                        .initialValue(3d, 6d)
                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 10d)
                        .formatValue(value -> MathUtils.round(value, 2))
                        .build())
                    .stat(AbilityStatTemplate.builder("chance")
                        .initialValue(2d, 4d)
                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 9d)
                        .formatValue(value -> MathUtils.round(value, 2))
                        .build())
                    .initialMaxLevel(5)
                    .requiredLevel(3)
                    .build())
                    .ability(AbilityTemplate.builder("the_court")
                        .stat(AbilityStatTemplate.builder("threshold")
                            .initialValue(9d, 14d)
                            .targetValue(RelicsScalingModels.ADDITIVE.get(), 22.d)
                            .formatValue(value -> MathUtils.round(value, 2))
                            .build())
                        .initialMaxLevel(5).requiredLevel(7)
                        .build())
                .build())
            .leveling(LevelingTemplate.builder()
                .maxRank(0)
                .initialCost(10)
                .step(30)
                .build())
            .build();
    }
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // The main counter paces sampling: it climbs from 0 to 20, and the call that finds it at
        // 20 records a position and resets it, so one sample is taken every 21 calls.
        IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
        int ticks = counter.current();
        if (20 > ticks){
            ++ticks;
        } else {
            Entity entity = slotContext.entity();
            Level level = entity.level();
            // Returning here skips the counter write below, so the counter stays at 20 and
            // sampling is retried on the next tick.
            if (level.getServer() == null){
                return;
            }
            ServerLevel serverLevel = level.getServer().getLevel(level.dimension());
            ticks = 0;
            VectorDequeHolder vecHolder = DataComponentHandler.getVecDeque(stack);
            // The level is stored with the position because epitaph teleports into the recorded
            // level, which may differ from the player's current one.
            vecHolder.addVecAndLevel(entity.position(), serverLevel);
            // The holder is written back to the stack so the new sample is kept in the component.
            stack.set(DataComponentHandler.VECTOR_DEQUE_HOLDER.get(), vecHolder);
        }
        stack.set(DataComponentHandler.INT_COUNTER, counter.getUpdatedCounter(ticks));

        super.curioTick(slotContext, stack);
    }

    @Override
    public void activateAbility(AbilityActivationContext context) {
        AbilityData abilityData = context.abilityData();
        String ability = abilityData.getId();
        Player player = context.player();
        ItemStack stack = context.stack();

        // Only the server moves the player and changes stack data.
        if (player.level().isClientSide){
            return;
        }

        if (ability.equals("epitaph")){
            VectorDequeHolder vecHolder = DataComponentHandler.getVecDeque(stack);
            Vec3 oldestPos = vecHolder.getOldestVec();
            ServerLevel level = vecHolder.getOldestLevel();
            // With no recorded sample, the activation does nothing and starts no cooldown.
            if (oldestPos == null || level == null){
                return;
            }
            IntegerCounter didEpitaphCounter = DataComponentHandler.getAltIntegerCounter(stack);
            // Setting the alternate counter to 1 marks that an epitaph happened; onPlayerAttack
            // reads it and resets it to 0 on the next qualifying hit.
            stack.set(DataComponentHandler.ALT_INT_COUNTER.get(), didEpitaphCounter.getUpdatedCounter(1));
            // Fall distance is cleared first so that height fallen before the teleport is not
            // counted after arrival.
            player.resetFallDistance();
            player.teleportTo(level, oldestPos.x, oldestPos.y, oldestPos.z, Set.of(RelativeMovement.X, RelativeMovement.Y), player.getYRot(), player.getXRot());
            // The cast binds to the stat before the multiply, so any fraction is dropped first: a
            // stat of 140.7 gives 140 * 20 = 2800 ticks.
            setAbilityCooldown(player, stack, "epitaph", ((int) getAbilityStat(player, stack, "epitaph", "cooldown") * 20));
            addRelicExp(player, stack, 20);
        }
    }

    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide) {
            return;
        }

        // Ignore hits that land during invulnerability frames without exceeding the last damage taken
        if (!(event.getEntity().invulnerableTime <= 10.0f || event.getSource().is(DamageTypeTags.BYPASSES_COOLDOWN) || !(event.getAmount() <= event.getEntity().lastHurt))){
            return;
        }

        LivingEntity victim = event.getEntity();

        // Sums effect seconds over every equipped King Crimson stack. Each stack with
        // talk_to_the_wind unlocked clears its epitaph flag, then adds its seconds stat if the
        // flag was set or if a roll from 0 to 100 falls under its chance stat. For example, a
        // chance of 4 gives about a 4 percent proc.
        float effectSeconds = (float) EntityUtils.findEquippedCurios(player, MoreRelics.KING_CRIMSON.get()).stream()
                .mapToDouble(stack -> {
                    KingCrimson item = ((KingCrimson) stack.getItem());
                    if (item.isAbilityUnlocked(player, stack, "talk_to_the_wind")){
                        IntegerCounter didEpitaphCounter = DataComponentHandler.getAltIntegerCounter(stack);
                        int didEpitaph = didEpitaphCounter.current();
                        // The flag is reset whether or not this hit procs, so it only guarantees
                        // the first qualifying hit after an epitaph.
                        stack.set(DataComponentHandler.ALT_INT_COUNTER.get(), didEpitaphCounter.getUpdatedCounter(0));
                        Random rand = new Random();
                        if (didEpitaph == 1 || rand.nextFloat(0f, 100f) < item.getAbilityStat(player, stack, "talk_to_the_wind", "chance")) {
                            item.addRelicExp(player, stack, 2);
                            return item.getAbilityStat(player, stack, "talk_to_the_wind", "seconds");
                        }
                    }
                    return 0;
                })
                .sum();

        // Seconds become ticks at 20 per second: 6 seconds gives 120 ticks of weakness and
        // slowness. A player victim also gets 60 ticks of the static effect, half that duration.
        if (effectSeconds > 0){
            MobEffectInstance weakness = new MobEffectInstance(MobEffects.WEAKNESS, (int)(effectSeconds * 20f));
            MobEffectInstance slowness = new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, (int)(effectSeconds * 20f));

            victim.addEffect(weakness);
            victim.addEffect(slowness);

            if (victim instanceof Player){
                MobEffectInstance staticEffect = new MobEffectInstance(MoreRelics.STATIC,(int)(effectSeconds * 20f) / 2);
                victim.addEffect(staticEffect);
            }
        }
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        super.onEquip(slotContext, prevStack, stack);
        // Positions are cleared only when a different item was in the slot before, so epitaph
        // cannot use history recorded before this equip; re-equipping the same item keeps the
        // history.
        if (prevStack.getItem() != stack.getItem()) {
            DataComponentHandler.getVecDeque(stack).clear();
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerAttackExec(LivingDamageEvent.Pre event) {
        if (!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide) {
            return;
        }

        // Damage whose type message id is morerelics_king_crimson is ignored here.
        if (event.getSource().type().msgId().equals("morerelics_king_crimson")){
            return;
        }

        if (event.getEntity().isDeadOrDying()){
            return;
        }

        LivingEntity victim = event.getEntity();

        // Each stack with the_court unlocked votes 1 when the health left after this hit is at
        // most its threshold percent of max health. For example, max 20, health 5 and damage 2
        // leave 3/20 = 0.15, which passes a threshold of 22 but not 14. Every passing stack gains
        // experience, and any single vote triggers the boost.
        int shouldExecute = EntityUtils.findEquippedCurios(player, MoreRelics.KING_CRIMSON.get()).stream()
                .mapToInt(stack -> {
                    KingCrimson item = ((KingCrimson) stack.getItem());
                    if (item.isAbilityUnlocked(player, stack, "the_court")){
                        float ratio = (victim.getHealth() - event.getNewDamage()) / victim.getMaxHealth();
                        // A ratio of zero or less means this hit already brings health to zero, so
                        // no boost is added.
                        if (!victim.isDeadOrDying() && ratio > 0 && ratio <= item.getAbilityStat(player, stack, "the_court", "threshold") / 100) {
                            item.addRelicExp(player, stack, 3);
                            return 1;
                        }
                        return 0;
                    }
                    return 0;
                })
                .sum();

        if (shouldExecute >= 1) {
            // Victims whose max health does not exceed the player's get an extra 1.1 times their
            // current health, so the total is more than they have left: health 5 and damage 2
            // become 7.5. Tougher victims only have the damage doubled, with no sound or
            // particles.
            if (victim.getMaxHealth() <= player.getMaxHealth()){
                spawnGlitchedSoulParticles(victim.level(), victim.position());
                event.setNewDamage(event.getNewDamage() + victim.getHealth() * 1.1f);
            } else {
                event.setNewDamage(event.getNewDamage() * 2);
            }
        }
    }

    /**
     * This is called only from the server-side damage path, which is what makes the ServerLevel
     * cast hold.
     */
    private static void spawnGlitchedSoulParticles(Level level, Vec3 position){
        int particleCount = 20;

        // A null player in playSound sends the sound to everyone nearby, including the attacker.
        level.playSound(null, position.x, position.y, position.z,
                MoreRelics.EXECUTE, SoundSource.MASTER, 1.0F, 1.0F);

        ServerLevel sevLevel = (ServerLevel) level;
        List<ServerPlayer> players = sevLevel.players();
        // Particles are sent to each player in the level with the force flag set, so they show at
        // long range. Twenty particles spawn one block above the victim, with no spread and a
        // speed of 0.07.
        for (ServerPlayer player : players){
            sevLevel.sendParticles(player, MoreRelics.GLITCHED_SOUL.get(), true,
                    position.x, position.y + 1, position.z,
                    particleCount, 0, 0, 0, 0.07);
        }

    }
}
