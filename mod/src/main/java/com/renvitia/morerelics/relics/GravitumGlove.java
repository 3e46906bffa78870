/*
 * Implements a worn glove relic that trades attack speed for damage and can daze on heavy hits.
 * While the glove is worn, curioTick keeps two multiplicative attribute modifiers on the wearer,
 * and onUnequip removes them. A static listener on incoming damage checks each glove the attacking
 * player wears, grants experience and rolls the bonk chance. The longest rolled duration doubles
 * the hit, shows a particle burst and sound, and applies a dazed effect.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.EntityUtils;
import it.hurts.sskirillss.relics.utils.MathUtils;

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

/**
 * The annotation registers the static onPlayerAttack listener with the event bus.
 */
@EventBusSubscriber
public class GravitumGlove extends MoreRelicBase {
    /**
     * The passed properties are not handed to the base constructor.
     */
    public GravitumGlove(Item.Properties properties) {
        super();
    }

    /**
     * damage_boost is a total damage multiplier, because curioTick subtracts one from it. chance
     * is a percent and duration is in seconds, as onPlayerAttack uses them.
     */
    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("all_in")
                                .stat(AbilityStatTemplate.builder("damage_boost")
                                        .initialValue(1.4D, 1.7D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 2D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(5)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityTemplate.builder("bonk")
                                .stat(AbilityStatTemplate.builder("chance")
                                        .initialValue(3D, 5D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 10D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder("duration")
                                        .initialValue(4D, 6D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 16D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(4)
                                .requiredLevel(5)
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder().maxRank(0).initialCost(90D).step(20D).build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.END_LIKE)
                        .entry(LootEntries.THE_END)
                        .entry(LootEntries.SCULK)
                        .build())
                .build();
    }

    /**
     * Runs on the server only, and the modifiers are re-applied every tick so the damage value
     * follows the stat as the relic levels.
     */
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        if (livingEntity.level().isClientSide) {
            return;
        }

        // Cuts attack speed to roughly a third while boosting damage
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.ATTACK_SPEED, -0.667F, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // With ADD_MULTIPLIED_TOTAL, a damage_boost of 1.7 becomes a 0.7 modifier, so total damage
        // is 1.7 times the base. Attack speed likewise ends at 1 - 0.667 = 0.333 of its total.
        EntityUtils.resetAttribute(livingEntity, stack, Attributes.ATTACK_DAMAGE, (float) getAbilityStat(livingEntity, stack, "all_in", "damage_boost") - 1f, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override
    public boolean canEquipMultipleCopies() {
        return false;
    }

    /**
     * Removal is skipped when one glove replaces another in the slot, so the modifiers only go
     * away when a different item takes its place.
     */
    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        if (stack.getItem() != newStack.getItem()) {
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ATTACK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }

    /**
     * Fires for any incoming damage whose source entity is a player, on the server only. Each worn
     * glove earns 2 experience on every such hit, even weak ones, before the bonk checks. A glove
     * yields 0 unless bonk is unlocked, the original damage is at least 20 and the roll succeeds.
     * With chance 5, a float drawn from 0 to 100 succeeds 5% of the time and yields the duration
     * in seconds.
     */
    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof Player player)) {
            return;
        }
        if (player.level().isClientSide) {
            return;
        }
        OptionalDouble effectSeconds = EntityUtils.findEquippedCurios(player, MoreRelics.GRAVITON_GLOVE.get())
                .stream().mapToDouble(stack -> {
                    GravitumGlove item = (GravitumGlove) stack.getItem();
                    item.addRelicExp(player, stack, 2);
                    if (!item.isAbilityUnlocked(player, stack, "bonk")) {
                        return 0;
                    }
                    if (event.getOriginalAmount() < 20) { // Only applies to strong attacks
                        return 0;
                    }
                    double perch = item.getAbilityStat(player, stack, "bonk", "chance");
                    Random rand = new Random();
                    if (rand.nextFloat(0f, 100f) < perch) {
                        return item.getAbilityStat(player, stack, "bonk", "duration");
                    }
                    return 0;
                })
                .max();
        // max() is empty when the player wears no glove, and nothing else happens then.
        if (effectSeconds.isEmpty()) {
            return;
        }
        double seconds = effectSeconds.getAsDouble();
        // Example: a duration of 6 seconds gives a 120-tick dazed effect, and the power of 300
        // spawns 100 scattered particles plus 200 ring particles.
        if (seconds > 0) { // Only applies when it should trigger things.
            event.setAmount(event.getAmount() * 2);
            LivingEntity victim = event.getEntity();
            ServerLevel sevLevel = (ServerLevel) victim.level();
            spawnSmashAttackParticles(sevLevel, victim.getOnPos(), 300);
            victim.level().playSound(null, victim.position().x, victim.position().y, victim.position().z, MoreRelics.BONK, SoundSource.MASTER, 1f, 1f);
            MobEffectInstance dazed = new MobEffectInstance(MoreRelics.DAZED, (int) (seconds * 20));
            event.getEntity().addEffect(dazed);
        }
    }

    /**
     * Particles start at the block's center raised half a block, and the dust pillar uses the
     * state of that block for its look.
     */
    public static void spawnSmashAttackParticles(ServerLevel level, BlockPos pos, int power) {
        Vec3 vec3 = pos.getCenter().add(0.0D, 0.5D, 0.0D);
        BlockParticleOption blockParticle = new BlockParticleOption(ParticleTypes.DUST_PILLAR, level.getBlockState(pos));

        // Runs power / 3 times, scattering particles around the center with a Gaussian spread of
        // 0.5 on both horizontal axes.
        for(int i = 0; i < power / 3.0F; ++i) {
            double particleX = vec3.x + level.getRandom().nextGaussian() / 2.0D;
            double particleY = vec3.y;
            double particleZ = vec3.z + level.getRandom().nextGaussian() / 2.0D;
            double velocityX = level.getRandom().nextGaussian() * 0.2F;
            double velocityY = level.getRandom().nextGaussian() * 0.2F;
            double velocityZ = level.getRandom().nextGaussian() * 0.2F;
            level.sendParticles(blockParticle, particleX, particleY, particleZ, 1, velocityX, velocityY, velocityZ, 0.0F);
        }
        // Runs power / 1.5 times, placing particles on a ring of radius 1.5. The loop index is
        // used as an angle in radians, so successive points jump around the circle and soon cover
        // all of it.
        for(int i = 0; i < power / 1.5F; ++i) {
            double particleX = vec3.x + 1.5 * Math.cos(i) +  level.getRandom().nextGaussian() / 2.0D;
            double particleY = vec3.y;
            double particleZ = vec3.z + 1.5 * Math.sin(i) + level.getRandom().nextGaussian() / 2.0D;
            double velocityX = level.getRandom().nextGaussian() * 0.05F;
            double velocityY = level.getRandom().nextGaussian() * 0.05F;
            double velocityZ = level.getRandom().nextGaussian() * 0.05F;
            level.sendParticles(blockParticle, particleX, particleY, particleZ, 1, velocityX, velocityY, velocityZ, 0.0F);
        }
    }
}
