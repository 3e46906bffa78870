/*
 * Adds two abilities to a worn relic: lower gravity with softer falls, and a charged upward leap.
 * `curioTick` runs on the server and keeps two per-stack counters in data components. The main
 * counter counts crouch ticks toward a full leap charge. The alt counter holds how many ticks of
 * fall immunity remain after a leap. `onJump` reads the charge, starts the immunity window and
 * launches the player. `onFall` consumes that window, or else shortens and softens the fall by the
 * gravity reduction stat. `onUnequip` removes the gravity modifier and clears the immunity.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;
import com.renvitia.morerelics.helper.DelayedTaskManager;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.EntityUtils;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.List;
import java.util.OptionalDouble;
import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Registered on the event bus so the static `onJump` and `onFall` handlers receive living-entity
 * events for any player wearing this relic.
 */
@EventBusSubscriber
public class GravitumStrider extends MoreRelicBase {

    public GravitumStrider(Item.Properties properties) {
    }


    /**
     * `elevated_steps` is available from level 0 and `leap` from level 5. The leap can be switched
     * off through its "disabled" mode, which every handler here checks alongside `canPlayerUse`.
     */
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()

                .abilities(AbilitiesTemplate.builder()

                        .ability(AbilityTemplate.builder("elevated_steps")
                                .stat(AbilityStatTemplate.builder("gravity_reduction")
                                        .initialValue(30, 40)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 60)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(5)
                                .requiredPoints(1)
                                .requiredLevel(0)
                                .build())


                        .ability(AbilityTemplate.builder("leap")
                                .modes("enabled", "disabled")
                                .stat(AbilityStatTemplate.builder("jump_force")
                                        .initialValue(0.2D, 0.28D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.4D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(3)
                                .requiredPoints(1)
                                .requiredLevel(5)
                                .build())
                        .build())


                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(120)
                        .step(40)
                        .build())

                .loot(LootTemplate.builder()
                        .entry(LootEntries.END_LIKE)
                        .entry(LootEntries.THE_END)
                        .entry(LootEntries.SCULK)
                        .build())

                .build();
    }


    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {


        // The base tick runs first, so it also runs on the client, before the client-side early
        // return below.
        super.curioTick(slotContext, stack);

        LivingEntity livingEntity = slotContext.entity();


        if (livingEntity.level().isClientSide) {
            return;
        }


        // The counters are only read and written while leap is usable and not disabled. Otherwise
        // they keep whatever values they last had, while the gravity modifier further down is
        // still applied.
        AbilityData leapData = this.getRelicData(livingEntity, stack).getAbilitiesData().getAbilityData("leap");

        if (leapData.canPlayerUse(livingEntity) && !leapData.getMode().equals("disabled")) {


            IntegerCounter crouchCounter = DataComponentHandler.getIntegerCounter(stack);
            IntegerCounter leapFallImmunityCounter = DataComponentHandler.getAltIntegerCounter(stack);
            int leapFallImmunity = leapFallImmunityCounter.current();
            int crouchState = crouchCounter.current();


            // Charging needs both crouching and standing on the ground. Leaving either state for
            // one tick drops the charge back to 0.
            if (livingEntity.isCrouching() && livingEntity.onGround()) {
                if (crouchState < leapTime) {
                    // The ready sound plays once, on the tick that moves the charge from 19 to 20,
                    // when `leapTime` is 20.
                    if (crouchState == leapTime - 1) {
                        livingEntity.level().playSound(null, livingEntity.getX(), livingEntity.getY(), livingEntity.getZ(), MoreRelics.G_STRIDER_READY, SoundSource.MASTER, 1.5f, 1f);
                    }
                    crouchState = crouchState + 1;

                }

                else if (livingEntity.level().getGameTime() % 5 == 0) {
                    spawnJumpReadyEffect(livingEntity.level(), livingEntity.position());
                }


            }

            else {
                crouchState = 0;
            }

            if (leapFallImmunity > 0) {
                // Clearing the accumulated fall distance as the window closes means the leap's
                // height is not counted in a fall that lands after the immunity has run out.
                if (leapFallImmunity == 1) { // On Last Tick of Fall Immunity
                    livingEntity.resetFallDistance();
                }
                leapFallImmunity = leapFallImmunity - 1;
            }


            // Both counters are written back on every usable tick, so a tick with no change still
            // rewrites the same values.
            stack.set(DataComponentHandler.ALT_INT_COUNTER, leapFallImmunityCounter.getUpdatedCounter(leapFallImmunity));
            stack.set(DataComponentHandler.INT_COUNTER, crouchCounter.getUpdatedCounter(crouchState));
        }
        // The stat is a percentage, so 30 becomes 0.3. The modifier -0.3 with
        // `ADD_MULTIPLIED_TOTAL` scales the final gravity by 0.7.
        float multiplier = (float) getAbilityStat(livingEntity, stack, "elevated_steps", "gravity_reduction") / 100;


        EntityUtils.resetAttribute(livingEntity, stack, Attributes.GRAVITY, (-1 * multiplier), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }



    /**
     * Server-side only. When several striders are worn, the strongest jump force among them is
     * used.
     */
    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {

        if (event.getEntity() instanceof Player player) {

            if (player.level().isClientSide) {
                return;
            }

            OptionalDouble jumpForce = EntityUtils.findEquippedCurios(player, MoreRelics.GRAVITUM_STRIDER.get()).stream()
                    .mapToDouble(stack -> {

                        GravitumStrider item = (GravitumStrider) stack.getItem();
                        AbilityData leapData = item.getRelicData(player, stack).getAbilitiesData().getAbilityData("leap");

                        if (leapData.canPlayerUse(player) && !leapData.getMode().equals("disabled")) {

                            IntegerCounter crouchCounter = DataComponentHandler.getIntegerCounter(stack);
                            int crouchState = crouchCounter.current();

                            // Every jump with a usable leap grants 1 relic experience, whether or
                            // not it was charged.
                            item.addRelicExp(player, stack, 1);


                            // Only a full charge of exactly `leapTime` launches the player. The
                            // crouch counter is not cleared here; the next `curioTick` resets it
                            // because the player is then off the ground.
                            if (crouchState == leapTime) {
                                // Starts a 60-tick fall immunity window, which `curioTick` counts
                                // down and `onFall` consumes.
                                stack.set(DataComponentHandler.ALT_INT_COUNTER, DataComponentHandler.getAltIntegerCounter(stack).getUpdatedCounter(60));
                                return item.getAbilityStat(player, stack, "leap", "jump_force");
                            }

                            else {
                                return 0;
                            }
                        }

                        return 0d;
                    })
                    .max();


            if (jumpForce.isPresent()) {

                double force =  jumpForce.getAsDouble();

                // A force of 0 means no worn stack was fully charged, so the jump stays a normal
                // one.
                if (force > 0) {

                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(), MoreRelics.G_STRIDER_LEAP, SoundSource.MASTER, 1.0f, 1f);

                    ServerPlayer serverPlayer = (ServerPlayer) player;
                    serverPlayer.addDeltaMovement(new Vec3(0, force, 0));
                    // The velocity is changed on the server, so the motion packet is needed for
                    // the client to apply the boost at once.
                    serverPlayer.connection.send(new ClientboundSetEntityMotionPacket(serverPlayer));

                    // Three clouds follow the leap at increasing delays, each smaller than the one
                    // before.
                    DelayedTaskManager.addTask(() -> delayedCloudTask(player, 0.18f), 1);
                    DelayedTaskManager.addTask(() -> delayedCloudTask(player, 0.12f), 2);
                    DelayedTaskManager.addTask(() -> delayedCloudTask(player, 0.06f), 5);

                }
            }
        }

    }




    /**
     * Server-side only. The largest reduction among worn striders wins, and a value of 1 or more
     * stands for full immunity.
     */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {

        if (event.getEntity() instanceof Player player) {

            if (player.level().isClientSide) {
                return;
            }

            OptionalDouble gravityReduction = EntityUtils.findEquippedCurios(player, MoreRelics.GRAVITUM_STRIDER.get()).stream()
                    .mapToDouble(stack -> {

                        GravitumStrider item = (GravitumStrider) stack.getItem();

                        if (item.isAbilityUnlocked(player, stack, "elevated_steps")) {


                            // Consume the leap fall immunity; an immune fall returns 1


                            AbilityData leapData = item.getRelicData(player, stack).getAbilitiesData().getAbilityData("leap");
                            boolean leapActive = leapData.canPlayerUse(player) && !leapData.getMode().equals("disabled");



                            // Leap Fall Negation
                            IntegerCounter leapCounter = DataComponentHandler.getAltIntegerCounter(stack);
                            int leapImmunity = leapCounter.current();
                            // Any fall clears the immunity window for each stack with
                            // `elevated_steps` unlocked, even when leap is not active. A later
                            // fall in the same window is therefore not covered.
                            stack.set(DataComponentHandler.ALT_INT_COUNTER, leapCounter.getUpdatedCounter(0));


                            if (leapActive &&  leapImmunity != 0) {
                                return 1;
                            }

                            else {
                                return item.getAbilityStat(player, stack, "elevated_steps", "gravity_reduction") / 100;
                            }

                        }
                        return 0;
                    })
                    .max();

            if (gravityReduction.isPresent()) {

                double gravityRed = gravityReduction.getAsDouble();
                // Every 100% of reduction removes 4 blocks from the fall. For example, 40% on a
                // 10-block fall gives 10 - 1.6 = 8.4 blocks.
                double reducedBlocks = event.getDistance() - (4 * gravityRed);

                // A 4.5-block fall at 40% leaves 2.9 blocks, so it is cancelled. With a reduction
                // of 0, which means the ability is locked, falls of 3 blocks or less are also
                // cancelled.
                if ((gravityRed >= 1) || (reducedBlocks <= 3)) { // If fall immunity or the remaining fall is 3 blocks or less
                    event.setCanceled(true);
                }
                else if (gravityRed > 0) {
                    // For the 8.4-block case, damage is scaled by 0.6 and the shortened distance
                    // is passed on.
                    event.setDamageMultiplier((float) (event.getDamageMultiplier() * (1 - gravityRed)));
                    event.setDistance((float) reducedBlocks);
                }

            }

        }

    }


    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {

        LivingEntity livingEntity = slotContext.entity();

        // Swapping one strider for another keeps the modifier and the immunity window. Only a
        // change to a different item clears them.
        if (stack.getItem() != newStack.getItem()) {
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.GRAVITY, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            stack.set(DataComponentHandler.ALT_INT_COUNTER, DataComponentHandler.getAltIntegerCounter(stack).getUpdatedCounter(0));

        }
    }


    /**
     * Number of crouch ticks needed for a full leap charge. It is shared by the tick charge logic
     * and the jump check.
     */
    private final static int leapTime = 20;
    private void spawnJumpReadyEffect(Level level, Vec3 position) {
        final int particleCount = 5;
        // The cast holds because the only caller, `curioTick`, has already returned on the client
        // side.
        ServerLevel sevLevel = (ServerLevel) level;
        List<ServerPlayer> players = sevLevel.players();
        Random rand = new Random();

        for (ServerPlayer player : players) {

            for (int i = 0; i < particleCount; i++) {
                final float randAngle = rand.nextFloat(360);
                // With a count of 0, the x/z offsets act as a direction and the last argument as
                // speed. This spreads five puffs outward, one for each random angle.
                sevLevel.sendParticles(player, ParticleTypes.CLOUD, true, position.x, position.y + 0.2f, position.z, 0, Math.cos(randAngle), 0, Math.sin(randAngle), 0.1f);
            }

        }
    }

    /**
     * Runs from `DelayedTaskManager` after the leap. It reads the player's position at that
     * moment, so the clouds trail the rising player.
     */
    private static void delayedCloudTask(LivingEntity entity, float size) {

        // Skip if the entity is missing
        if (entity == null) {
            return;
        }

        spawnCloudLoop(entity.level(), entity.position(), size);
    }

    private static void spawnCloudLoop(Level level, Vec3 position, float size) {
        ServerLevel sevLevel = (ServerLevel) level;

        List<ServerPlayer> players = sevLevel.players();
        for (ServerPlayer player : players) {
            // Each player gets 360 particles, one for each integer angle passed to cos/sin. `size`
            // is used as their outward speed.
            for (int i = 0; i < 360; i++) {
                sevLevel.sendParticles(player, ParticleTypes.CLOUD, true, position.x, position.y, position.z, 0, Math.cos(i), 0, Math.sin(i), size);
            }
        }

    }

}
