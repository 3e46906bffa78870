/*
 * Implements a worn glove that trades attack speed for damage and sometimes stuns on heavy hits.
 * While worn, a server tick multiplies attack speed down and attack damage up with modifiers tied
 * to the stack. A static event handler sees damage credited to a player, grants 2 experience per
 * equipped glove, and for hits of 20 or more original damage may roll the "bonk" chance. On
 * success it doubles the damage, spawns dust pillar particles around the victim's block, plays a
 * sound and applies the dazed effect for the rolled duration. The particle helper is static and
 * works from any ServerLevel and position.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;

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

import java.util.OptionalDouble;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class GravitumGlove extends MoreRelicBase {
    public GravitumGlove(Item.Properties properties) { }

    @Override
    public RelicData constructDefaultRelicData() {
        // "damage_boost" is a multiplier starting from 1.4, 1.7 and gaining 0.06 per upgrade.
        // "bonk" needs level 5, and its "chance" is a percentage while its "duration" is in
        // seconds.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("all_in")
                                        .stat(StatData.builder("damage_boost")
                                                        .initialValue(1.4, 1.7)
                                                        .upgradeModifier(UpgradeOperation.ADD, 0.06)
                                                        .formatValue(value -> Math.round(value * 100) / 100F)
                                                        .build())
                                        .maxLevel(5)
                                        .requiredLevel(0)
                                        .build())
                        .ability(AbilityData.builder("bonk")
                                .stat(StatData.builder("chance")
                                        .initialValue(3.0, 5.0)
                                        .upgradeModifier(UpgradeOperation.ADD, 1.25)
                                        .formatValue(value -> Math.round(value * 100) / 100F)
                                        .build())
                                .stat(StatData.builder("duration")
                                        .initialValue(4.0, 6.0)
                                        .upgradeModifier(UpgradeOperation.ADD, 2.5)
                                        .formatValue(value -> Math.round(value * 100) / 100F)
                                        .build())
                                .maxLevel(4)
                                .requiredLevel(5)
                                .build()
                )
                .build())
                .leveling(LevelingData.builder()
                        .maxLevel(9)
                        .initialCost(90)
                        .step(20).sources(LevelingSourcesData.builder()
                                .source(LevelingSourceData.abilityBuilder("all_in")
                                        .initialValue(1).build()).build()
                        ).build())
                .loot(LootData.builder()
                        .entry(LootEntries.END_LIKE, LootEntries.THE_END, LootEntries.SCULK).build()
                )
                .build();
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        if (livingEntity.level().isClientSide())
            return;

        // ADD_MULTIPLIED_TOTAL scales by (1 + amount), so -0.667 leaves about a third: 4.0 attacks
        // per second become about 1.33.
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.ATTACK_SPEED, -.667f, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // One is subtracted because the operation adds 1 itself. A boost of 1.4 becomes 0.4, which
        // gives a total of 1.4 times the damage.
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.ATTACK_DAMAGE, ((float) getStatValue(stack, "all_in" ,"damage_boost") - 1), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override
    public boolean canEquipMultipleCopies() {
        return false;
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        // Both modifiers are removed only when the glove is replaced by a different item. A
        // same-item swap leaves them for the tick to refresh.
        if (stack.getItem() != newStack.getItem()) {
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ATTACK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        }
    }

    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        // This covers any incoming damage whose credited source entity is a player, and it runs on
        // the server only.
        if (event.getSource().getEntity() instanceof Player player && !player.level().isClientSide) {
            // Each equipped glove stack becomes a daze duration, with 0.0 meaning no bonk, and the
            // largest is kept. The result is empty when no glove is equipped.
            OptionalDouble effectSeconds = EntityUtils.findEquippedCurios(player, MoreRelics.GRAVITON_GLOVE.get())
                    .stream()
                    .mapToDouble(stack -> {
                        GravitumGlove item = (GravitumGlove)stack.getItem();
                        // Experience is granted on every qualifying hit, before any of the "bonk"
                        // checks.
                        item.spreadRelicExperience(player, stack, 2);
                        if (!item.isAbilityUnlocked(stack, "bonk"))
                            return 0.0;
                        // only heavy hits can bonk
                        if (event.getOriginalAmount() < 20.0f)
                            return 0.0;

                        // chance in percent
                        double perch = item.getStatValue(stack, "bonk", "chance");
                        // A fresh Random is created on each roll.
                        Random rand = new Random();
                        // The roll is uniform in [0, 100), so a chance of 5 succeeds about 5 times
                        // in 100.
                        if (rand.nextFloat(0, 100) < perch)
                            return item.getStatValue(stack, "bonk", "duration");
                        else
                            return 0.0;
                    })
                    .max();


            // No glove is equipped, so the hit is left untouched.
            if (effectSeconds.isEmpty())
                return;

            double seconds = effectSeconds.getAsDouble();

            // A positive duration means at least one glove's roll succeeded.
            if (seconds > 0.0) {
                // Doubles the current amount, which already includes changes made by earlier
                // handlers, rather than the original.
                event.setAmount(event.getAmount() * 2.0F);
                LivingEntity victim = event.getEntity();
                // The cast depends on the damage being handled server-side, as checked above.
                ServerLevel sevLevel = (ServerLevel) victim.level();
                // A power of 300 gives 100 scattered particles and 200 ring particles.
                spawnSmashAttackParticles(sevLevel, victim.getOnPos(), 100*3);
                victim.level().playSound(null, victim.position().x, victim.position().y, victim.position().z, MoreRelics.BONK, SoundSource.MASTER, 1f, 1f);
                // Seconds become ticks, so 6.5 seconds gives 130 ticks of the dazed effect.
                MobEffectInstance dazed = new MobEffectInstance(MoreRelics.DAZED, (int) (seconds*20));
                event.getEntity().addEffect(dazed);
            }
        }
    }

    /**
     * Sends two batches of block-textured particles from the server: a central scatter, then a
     * larger ring.
     */
    public static void spawnSmashAttackParticles(ServerLevel level, BlockPos pos, int power) {
        // Half a block above the block's center is its top face, so particles start on the surface
        // the victim stands on.
        Vec3 vec3 = pos.getCenter().add(0, 0.5, 0);
        // The dust pillar particle takes the texture of the block found at pos.
        BlockParticleOption blockParticle = new BlockParticleOption(ParticleTypes.DUST_PILLAR, level.getBlockState(pos));

        // Runs power / 3 times: 100 for a power of 300.
        for(int i = 0; i < power / 3.0F; ++i) {
            // Gaussian offsets with a 0.5 spread cluster the particles around the center.
            double particleX = vec3.x + level.getRandom().nextGaussian() / 2.0;
            double particleY = vec3.y;
            double particleZ = vec3.z + level.getRandom().nextGaussian() / 2.0;
            double velocityX = level.getRandom().nextGaussian() * 0.2F;
            double velocityY = level.getRandom().nextGaussian() * 0.2F;
            double velocityZ = level.getRandom().nextGaussian() * 0.2F;
            level.sendParticles(blockParticle, particleX, particleY, particleZ, 1, velocityX, velocityY, velocityZ, 0.0F);
        }

        // Runs power / 1.5 times. j serves as an angle in radians on a circle of radius 1.5, so
        // 200 steps wrap around the ring about 32 times, with Gaussian jitter added.
        for(int j = 0; j < power / 1.5F; ++j) {
            double particleX = vec3.x + 1.5 * Math.cos(j) + level.getRandom().nextGaussian() / 2.0;
            double particleY = vec3.y;
            double particleZ = vec3.z + 1.5 * Math.sin(j) + level.getRandom().nextGaussian() / 2.0;
            double velocityX = level.getRandom().nextGaussian() * 0.05F;
            double velocityY = level.getRandom().nextGaussian() * 0.05F;
            double velocityZ = level.getRandom().nextGaussian() * 0.05F;
            level.sendParticles(blockParticle, particleX, particleY, particleZ, 1, velocityX, velocityY, velocityZ, 0.0F);
        }
    }
}
