/*
 * Implements a wearable relic that stores silk as an integer counter on the item stack and spends
 * it on three instant abilities. While the relic is worn, curioTick runs a server-side timer in a
 * second counter that adds silk up to 3. onPlayerAttack adds silk up to 10 whenever the wearer
 * deals damage. activateAbility sends each cast to bind, soar or unravel, and each one deducts its
 * cost. After every silk change the server sends a SilkCounterPayload to the player, and
 * ClientRender reads the stack counter to draw the silk bar on the HUD.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.Config;
import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;
import com.renvitia.morerelics.network.SilkCounterPayload;
import com.renvitia.morerelics.network.SoarVelocityPayload;
import com.mojang.blaze3d.systems.RenderSystem;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationContext;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationPredicateType;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationType;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.utils.EntityUtils;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.List;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.api.SlotContext;

/**
 * The class-level subscriber registers the static onPlayerAttack handler on the event bus, while
 * the nested ClientRender registers separately and only on the client side.
 */
@EventBusSubscriber
public class WeaversSpool extends MoreRelicBase {

    public WeaversSpool(Properties properties) {

    }

    /**
     * Both textures are drawn only by ClientRender: the background once as a 20x53 panel, and the
     * silk piece once for each unit of silk.
     */
    public static final ResourceLocation SILK_BACKGROUND = ResourceLocation.fromNamespaceAndPath("morerelics", "textures/gui/silk/background.png");
    public static final ResourceLocation SILK = ResourceLocation.fromNamespaceAndPath("morerelics", "textures/gui/silk/silk.png");

    /**
     * These costs are checked twice: in each ability's CAST activation predicate, and again in
     * activateAbility before the silk is deducted, so a cast can never take the counter below
     * zero.
     */
    public static final int BIND_COST = 6;
    public static final int SOAR_COST = 3;
    public static final int UNRAVEL_COST = 7;


    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // Stats are rolled from their initialValue range and grow toward the target through the
        // additive model; soar unlocks at relic level 3 and unravel at level 6, while weaver and
        // bind are available from level 0.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("weaver")
                                .stat(AbilityStatTemplate.builder("passive_regen_time")
                                        .initialValue(7.0, 5.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 3.5)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(3)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityTemplate.builder("bind")
                                .stat(AbilityStatTemplate.builder("healing_amount")
                                        .initialValue(2.0, 4.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 5.5)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(3)
                                .active(AbilityActivationType.INSTANTANEOUS)
                                .activationPredicate("silk_amount", AbilityActivationPredicateType.CAST, context -> getCurrentSilkAmount(context.stack()) >= BIND_COST)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityTemplate.builder("soar")
                                .stat(AbilityStatTemplate.builder("leap_power")
                                        .initialValue(1.1, 1.3)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 1.6)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder("speed_duration")
                                        .initialValue(7.0, 10.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 16.0)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(3)
                                .active(AbilityActivationType.INSTANTANEOUS)
                                .activationPredicate("silk_amount", AbilityActivationPredicateType.CAST, context -> getCurrentSilkAmount(context.stack()) >= SOAR_COST)
                                .requiredLevel(3)
                                .build())
                        .ability(AbilityTemplate.builder("unravel")
                                .stat(AbilityStatTemplate.builder("damage")
                                        .initialValue(4.0, 6.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 12.0)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder("slow_duration")
                                        .initialValue(2.0, 3.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 4.5)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(3)
                                .active(AbilityActivationType.INSTANTANEOUS)
                                .activationPredicate("silk_amount", AbilityActivationPredicateType.CAST, context -> getCurrentSilkAmount(context.stack()) >= UNRAVEL_COST)
                                .requiredLevel(6)
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(140)
                        .step(40)
                        .build())
                .build();
    }

    /**
     * This runs every tick while the relic is equipped, but only acts for players on the server,
     * so the counters change only on the server and reach the client through payloads and stack
     * sync.
     */
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        super.curioTick(slotContext, stack);
        LivingEntity entity = slotContext.entity();
        if (!(entity instanceof Player player)) {
            return;
        }

        if (player.level().isClientSide) {
            return;
        }

        // Converts the stat from seconds to ticks; for example 7.0 seconds gives 140 ticks.
        float regen_time = (float) this.getAbilityStat(player, stack, "weaver", "passive_regen_time") * 20;

        IntegerCounter integerCounter = DataComponentHandler.getAltIntegerCounter(stack);

        // ALT_INT_COUNTER holds the regen timer, kept apart from INT_COUNTER, which holds the silk
        // itself.
        int regenProgress = integerCounter.current();

        // If the regen progress has not reached the limit
        if (regenProgress < regen_time) {
            // The timer counts from 0 up to regen_time and resets on the following tick, so a
            // 140-tick setting grants silk every 141 ticks.
            regenProgress++;

            // If it has reached the limit
        } else {
            regenProgress = 0;

            IntegerCounter silkCounter = DataComponentHandler.getIntegerCounter(stack);

            int currentSilk = silkCounter.current();

            // Passive regeneration stops at 3 silk; any silk above that comes only from dealing
            // damage, in onPlayerAttack, which caps at 10. Unravel costs 7, so it can only be cast
            // after attacking.
            if (currentSilk < 3) {

                stack.set(DataComponentHandler.INT_COUNTER, silkCounter.getUpdatedCounter(currentSilk + 1));

                addRelicExp(player, stack, 3);

                sendSilkCounterPayload(player, currentSilk + 1);
            }
        }

        // The timer is written back on every tick, whether or not silk was added, so progress
        // carries over between ticks.
        stack.set(DataComponentHandler.ALT_INT_COUNTER, integerCounter.getUpdatedCounter(regenProgress));




    }

    @Override
    public boolean canEquipMultipleCopies() {
        return false;
    }

    /**
     * Reads the stored silk for the activation predicates; it reads the same INT_COUNTER component
     * that activateAbility uses.
     */
    private int getCurrentSilkAmount(ItemStack stack) {

        IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);

        return counter.current(); // Retrieve current value

    }

    /**
     * Runs only on the server and sends the cast to its ability by id; if the silk is below that
     * ability's cost, or the id is unknown, nothing happens.
     */
    @Override
    public void activateAbility(AbilityActivationContext context) {

        AbilityData abilityData = context.abilityData();

        String ability = abilityData.getId();

        Player player = context.player();

        ItemStack stack = context.stack();

        if (player.level().isClientSide) {
            return;
        }

        IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);

        int currentSilk = counter.current();

        if (ability.equals("bind") && currentSilk >= BIND_COST) {

            applyBind( stack, player, counter, currentSilk);

        } else if (ability.equals("soar") && currentSilk >= SOAR_COST) {

            applySoar(stack, player, counter, currentSilk);

        } else if ((ability.equals("unravel") && currentSilk >= UNRAVEL_COST)) {

            applyUnravel(stack, player, counter, currentSilk);

        }
    }

    /**
     * Order of steps: set the cooldown, write the reduced silk to the stack, heal by the stat, add
     * 80 ticks of Absorption I, then send the new silk total, for example 8 silk minus 6 leaves 2.
     */
    private void applyBind(ItemStack stack, Player player, IntegerCounter counter, int currentSilk) {

        // Set ability cooldown
        this.setAbilityCooldown(player, stack, "bind", 20);

        // Deduct silk cost
        stack.set(DataComponentHandler.INT_COUNTER, counter.getUpdatedCounter(currentSilk - BIND_COST));

        // Apply healing effect
        player.heal((float) this.getAbilityStat(player, stack, "bind", "healing_amount"));
        // Passing a null player makes the level broadcast the sound to everyone nearby, the caster
        // included.
        player.level().playSound(null,player.position().x, player.position().y, player.position().z,
                MoreRelics.HEAL, SoundSource.MASTER, 1.1F, 1);

        // Apply absorption effect
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 80, 0));

        // Update player's silk amount
        sendSilkCounterPayload(player, currentSilk - BIND_COST);
    }

    /**
     * The launch vector is the look direction scaled by leap_power, so at 1.3 a straight-up look
     * sends the player up at 1.3 blocks per tick.
     */
    private void applySoar(ItemStack stack, Player player, IntegerCounter counter, int currentSilk) {

        // Set ability cooldown
        this.setAbilityCooldown(player, stack, "soar", 20);

        // Deduct silk cost
        stack.set(DataComponentHandler.INT_COUNTER, counter.getUpdatedCounter(currentSilk - SOAR_COST));

        player.level().playSound(null,player.position().x, player.position().y, player.position().z,
                SoundEvents.ENDER_DRAGON_FLAP, SoundSource.MASTER, 0.7F, 1.2F);


        // Launch player into the air
        Vec3 lookDirection = player.getLookAngle().scale(this.getAbilityStat(player, stack, "soar", "leap_power"));
        // Fall distance is cleared before the launch so that fall already built up is not applied
        // when the player lands.
        player.resetFallDistance();

        // The velocity goes to the player's client in a payload instead of being set on the server
        // entity here.
        SoarVelocityPayload packet = new SoarVelocityPayload(lookDirection.x, lookDirection.y, lookDirection.z);
        PacketDistributor.sendToPlayer((ServerPlayer) player, packet);

        // Apply speed effect
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,(int) (this.getAbilityStat(player, stack, "soar", "speed_duration") * 20), 0));

        // Update player's silk amount
        sendSilkCounterPayload(player, currentSilk - SOAR_COST);
    }

    /**
     * Strikes every living entity within a cube around the caster, using damage and slow duration
     * taken from the relic's stats.
     */
    private void applyUnravel(ItemStack stack, Player player, IntegerCounter counter, int currentSilk) {

        // Set ability cooldown
        this.setAbilityCooldown(player, stack, "unravel", 20);

        // Deduct silk cost
        stack.set(DataComponentHandler.INT_COUNTER, counter.getUpdatedCounter(currentSilk - UNRAVEL_COST));

        Vec3 center = player.position();
        // The radius sets both the search box, 8 blocks on each side, and the spread of the
        // particles.
        float radius = 4;

        float damage = (float) this.getAbilityStat(player, stack, "unravel", "damage");
        float slowDuration = (float) this.getAbilityStat(player, stack, "unravel", "slow_duration");

        // With an amplifier of 1, spawnSilkParticles emits 90 particles.
        spawnSilkParticles(player.level(), player.position(), 1, radius);

        AABB area = new AABB(
                center.x - radius, center.y - radius, center.z - radius,
                center.x + radius, center.y + radius, center.z + radius
        );
        // The caster is passed as the excluded entity, so it is left out of the list even before
        // the check in the loop.
        List<Entity> detectedEntities = player.level().getEntities(player, area);

        player.level().playSound(null,player.position().x, player.position().y, player.position().z,
                SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.MASTER, 0.7F, 0.6F);

        // Apply effects to nearby living entities
        for (Entity entity : detectedEntities) {
            // Entities that are not living, such as items or projectiles, fall within the box but
            // are skipped.
            if (entity instanceof LivingEntity living && (player != entity)) {

                // The damage is generic in type, with the player as both direct and causing
                // entity, so it counts as player-dealt damage; onPlayerAttack can then add silk
                // for each target hit.
                living.hurt(new DamageSource(living.damageSources().generic().typeHolder(), player, player), damage);

                // Amplifier 2 is Slowness III, and the duration converts seconds to ticks, for
                // example 3.0 becomes 60 ticks.
                living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,(int) (slowDuration * 20), 2));
            }
        }

        // Update player's silk amount
        sendSilkCounterPayload(player, currentSilk - UNRAVEL_COST);
    }

    /**
     * The cast to ServerPlayer holds because every caller has already returned on the client side.
     */
    private void sendSilkCounterPayload(Player player, int newSilkAmount) {

        SilkCounterPayload packet = new SilkCounterPayload(newSilkAmount);
        PacketDistributor.sendToPlayer((ServerPlayer) player, packet);
    }

    /**
     * Fires for any damage whose causing entity is a player, including indirect sources, and adds
     * one silk and 3 experience to each equipped spool that has fewer than 10 silk.
     */
    @SubscribeEvent
    public static void onPlayerAttack(LivingDamageEvent.Pre event) {

        if (!(event.getSource().getEntity() instanceof Player player)) {
            return;
        }

        if (player.level().isClientSide) {
            return;
        }

        List<ItemStack> equippedWeaversSpools = EntityUtils.findEquippedCurios(
                player,
                MoreRelics.WEAVERS_SPOOL.get()
        );

        equippedWeaversSpools.forEach(stack -> {

            // The cast is needed to call the instance method addRelicExp; findEquippedCurios
            // filters by the spool item, so each stack is a spool.
            WeaversSpool spool = (WeaversSpool) stack.getItem();

            IntegerCounter silkCounter = DataComponentHandler.getIntegerCounter(stack);

            int currentSilkAmount = silkCounter.current();

            // Attack gains stop at 10 silk, which is also the most the HUD bar is laid out for: 10
            // pieces fill the 53-pixel panel.
            if (currentSilkAmount < 10) {

                stack.set(DataComponentHandler.INT_COUNTER, silkCounter.getUpdatedCounter(currentSilkAmount + 1));

                spool.addRelicExp(player, stack, 3);

                SilkCounterPayload packet = new SilkCounterPayload(currentSilkAmount + 1);
                PacketDistributor.sendToPlayer((ServerPlayer) player, packet);
            }
        });
    }

    /**
     * Registered for the client only, so its code can use Minecraft and render classes without
     * loading them on a dedicated server.
     */
    @EventBusSubscriber(modid = "morerelics", value = Dist.CLIENT)
    public static class ClientRender {

        @SubscribeEvent
        public static void renderSilk(RenderGuiEvent.Pre event) {

            Minecraft minecraft = Minecraft.getInstance();

            Player player = minecraft.player;

            if (!(player.level().isClientSide)) {
                return;
            }
            // If the player doesn't have the weaver's spool
            if (EntityUtils.findEquippedCurios(player, MoreRelics.WEAVERS_SPOOL.get()).isEmpty()) {
                return;
            }

            // Get the silk counter value
            OptionalInt silkAmount = EntityUtils.findEquippedCurios(player, MoreRelics.WEAVERS_SPOOL.get())
                    .stream()
                    .mapToInt(stack -> {
                        // When more than one spool is equipped, the bar shows the highest silk
                        // count among them.
                        return DataComponentHandler.getIntegerCounter(stack).current(); // Retrieve current value
                    })
                    .max();

            // The optional is always present here, because the empty list has already returned
            // early.
            if (silkAmount.isPresent()) {
                drawSilkBar(
                        event.getGuiGraphics(),
                        event.getGuiGraphics().guiWidth(),
                        event.getGuiGraphics().guiHeight(),
                        silkAmount.getAsInt()
                );
            }

        }

        // Render the Silk bar on the screen
        public static void drawSilkBar(GuiGraphics guiGraphics,int screenWidth, int screenHeight, int silkLevel) {

            Minecraft minecraft = Minecraft.getInstance();

            // Bind and render the Silk count background texture
            minecraft.getTextureManager().bindForSetup(SILK_BACKGROUND);
            RenderSystem.setShaderTexture(0, SILK_BACKGROUND);

            // These match the background texture's size; blit uses them as both the drawn size and
            // the texture size, so the image is drawn unscaled.
            int barWidth = 20;  // Width of the silk bar
            int barHeight = 53; // Height of the silk bar
            int margin = 5; // Margin from the screen edges

            // Get the user-selected position from the config file
            Config.SilkGUICorner corner = Config.SILK_BAR_CORNER.get();

            // Determine x and y position based on config settings
            int x, y;

            // Each corner keeps a 5-pixel margin; on a 480x270 screen, TOP_RIGHT gives x = 480 -
            // 20 - 5 = 455 and y = 5.
            switch (corner) {
                case TOP_LEFT:
                    x = margin;
                    y = margin;
                    break;
                case TOP_RIGHT:
                    x = screenWidth - barWidth - margin;
                    y = margin;
                    break;
                case BOTTOM_LEFT:
                    x = margin;
                    y = screenHeight - barHeight - margin;
                    break;
                // BOTTOM_RIGHT and any other value fall to this branch.
                default:
                    x = screenWidth - barWidth - margin;
                    y = screenHeight - barHeight - margin;
                    break;
            }

            // The background must be drawn first, so the silk pieces drawn by drawSilk sit on top
            // of it.
            guiGraphics.blit(SILK_BACKGROUND,x, y,0,0, barWidth, barHeight, barWidth,barHeight);

            drawSilk(guiGraphics, x, y, barWidth, barHeight, silkLevel);

        }

        // Render the silk pieces inside the bar
        public static void drawSilk(GuiGraphics guiGraphics, int x, int y, int barWidth, int barHeight, int silkLevel) {

            Minecraft minecraft = Minecraft.getInstance();

            // Bind the silk texture
            minecraft.getTextureManager().bindForSetup(SILK);
            RenderSystem.setShaderTexture(0, SILK);

            // The first piece starts 11 pixels above the bar's bottom, and each next piece sits 4
            // pixels higher, overlapping the one below by 1 pixel. At 10 silk on a bar at y,
            // pieces run from y+42 up to y+6.
            int silkHeight = 5; // Height of each silk piece

            // Paddings for rendering silks
            int silkY = y + barHeight - 6 - silkHeight;

            // Loop through each silk piece
            for (int i = 0; i < silkLevel; i++) {

                // Draw one silk piece
                guiGraphics.blit(SILK,x, silkY,0,0, barWidth, silkHeight, barWidth,silkHeight);

                // Move to the next piece position
                silkY -= 4; // Space between each slot
            }
        }
    }

    /**
     * The particle count grows with the amplifier and is capped at 400. Sending with force set to
     * true shows the particles to every player in the level, even at long range.
     */
    private void spawnSilkParticles(Level level, Vec3 position, int amplifier, float radius) {

        // At amplifier 1 this gives 30 + 60 = 90; the cap is reached only from amplifier 7 upward.
        int particleCount = 30 + amplifier * 60;

        if (particleCount > 400) {
            particleCount = 400;
        }

        // This cast needs a server level, and it holds because applyUnravel runs only after the
        // client-side check in activateAbility.
        ServerLevel serverLevel = (ServerLevel) level;

        for (ServerPlayer serverPlayer : serverLevel.players()) {

            // With zero offsets, the last argument acts as particle speed, so a radius of 4 gives
            // a spread speed of 0.1.
            serverLevel.sendParticles(
                    serverPlayer,
                    ParticleTypes.END_ROD,
                    true,
                    position.x, position.y + 1, position.z,
                    particleCount,
                    0, 0, 0,
                    0.025 * radius
            );
        }
    }

}
