/*
 * Implements a worn relic that keeps a "silk" count in the stack's integer counter and spends it
 * on three active abilities. On the server, curioTick advances a second counter each tick and adds
 * one silk when a regen interval is reached, but only while silk is below 3. Damage dealt by a
 * wearing player adds one silk per equipped spool, up to 10. Bind, soar and unravel each check
 * their cost, deduct it, apply their effect, and send the new amount to the owner in a
 * SilkCounterPayload. The client-only ClientRender class reads the counter from equipped stacks
 * and draws it as a stacked bar.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;
import com.renvitia.morerelics.network.SilkCounterPayload;
import com.renvitia.morerelics.network.SoarVelocityPayload;
import com.mojang.blaze3d.systems.RenderSystem;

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
import net.minecraft.world.item.Item;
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

@EventBusSubscriber
public class WeaversSpool extends MoreRelicBase {
    /**
     * Background texture for the HUD bar drawn by ClientRender.drawSilkBar.
     */
    public static final ResourceLocation SILK_BACKGROUND = ResourceLocation.fromNamespaceAndPath("morerelics","textures/gui/silk/background.png");
    /**
     * Texture for one silk segment, drawn once per silk point by ClientRender.drawSilk.
     */
    public static final ResourceLocation SILK = ResourceLocation.fromNamespaceAndPath("morerelics","textures/gui/silk/silk.png");
    /**
     * Bind costs 6 silk. Passive regen stops at 3, so reaching this cost also needs silk from
     * landed hits, which can raise the count to 10.
     */
    public static final int BIND_COST = 3*2;
    public static final int SOAR_COST = 3;
    /**
     * Unravel costs 7, the most expensive of the three abilities.
     */
    public static final int UNRAVEL_COST = 3*2+1;
    public WeaversSpool(Properties properties) {}

    @Override
    public RelicData constructDefaultRelicData() {
        // Soar unlocks at relic level 3 and unravel at level 6. Relic experience is tracked under
        // the "weaver" ability source. Each upgrade of passive_regen_time adds -0.5 seconds, so
        // upgrades shorten the regen interval. The formatValue lambdas round shown values to two
        // decimals or to steps of 0.5.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("weaver")
                                .stat(StatData.builder("passive_regen_time")
                                        .initialValue(7.0, 5.0)
                                        .upgradeModifier(UpgradeOperation.ADD,-0.5)
                                        .formatValue(value -> (float) (Math.round(value * 100)) / 100)
                                        .build())
                                .maxLevel(3)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityData.builder("bind")
                                .stat(StatData.builder("healing_amount")
                                        .initialValue(2.0, 4.0)
                                        .upgradeModifier(UpgradeOperation.ADD,0.5)
                                        .formatValue(value -> (float) (Math.round(value * 2)) / 2)
                                        .build())
                                .maxLevel(3)
                                .active(CastData.builder().type(CastType.INSTANTANEOUS).build())
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityData.builder("soar")
                                .stat(StatData.builder("leap_power")
                                        .initialValue(1.1F, 1.3F)
                                        .upgradeModifier(UpgradeOperation.ADD,0.1F)
                                        .formatValue(value -> (float) (Math.round(value * 100)) / 100)
                                        .build())
                                .stat(StatData.builder("speed_duration")
                                        .initialValue(7.0, 10.0)
                                        .upgradeModifier(UpgradeOperation.ADD,2.0)
                                        .formatValue(value -> (float) (Math.round(value * 100)) / 100)
                                        .build())
                                .maxLevel(3)
                                .active(CastData.builder().type(CastType.INSTANTANEOUS).build())
                                .requiredLevel(3)
                                .build())
                        .ability(AbilityData.builder("unravel")
                                .stat(StatData.builder("damage")
                                        .initialValue(4.0, 6.0)
                                        .upgradeModifier(UpgradeOperation.ADD,2D)
                                        .formatValue(value -> (float) (Math.round(value * 100)) / 100)
                                        .build())
                                .stat(StatData.builder("slow_duration")
                                        .initialValue(2.0, 3.0)
                                        .upgradeModifier(UpgradeOperation.ADD,0.5)
                                        .formatValue(value -> (float) (Math.round(value * 2)) / 2)
                                        .build())
                                .maxLevel(3)
                                .active(CastData.builder().type(CastType.INSTANTANEOUS).build())
                                .requiredLevel(6)
                                .build())
                        .build())
                .leveling(LevelingData.builder()
                        .maxLevel(12)
                        .initialCost(140)
                        .step(40)
                        .sources(LevelingSourcesData.builder()
                                .source(LevelingSourceData.abilityBuilder("weaver").build())
                                .build())
                        .build())
                .build();
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // The regen progress lives in the alternate integer counter, so progress survives between
        // ticks and stays on this stack.
        LivingEntity livingEntity = slotContext.entity();
        if (livingEntity instanceof Player player)
        {
            // Counters change and packets go out only on the server, so each tick is counted once.
            if (player.level().isClientSide)
            {
                return;
            }
            // Seconds are converted to ticks. For example, 6.5 s gives 130. Progress counts 0→130
            // over 130 ticks, then resets on the next tick, so silk arrives about every 131 ticks.
            float regen_time = (float) getStatValue(stack, "weaver", "passive_regen_time") * 20;

            IntegerCounter integerCounter  = DataComponentHandler.getAltIntegerCounter(stack);
            int regenProgress = integerCounter.getCurrent();
            if (regenProgress < regen_time)
            {
                regenProgress ++;
            }
            else
            {
                regenProgress = 0;
                IntegerCounter silkCounter = DataComponentHandler.getIntegerCounter(stack);
                int currentSilk = silkCounter.getCurrent();

                // Passive gain stops at 3 silk. Above that, the timer still resets but nothing is
                // added, and no experience or packet is sent.
                if (currentSilk < 3)
                {
                    silkCounter.setCurrent(currentSilk + 1);
                    spreadRelicExperience(player,stack,3);
                    sendSilkCounterPayload(player,currentSilk+1);
                }
            }
            // Progress is written back on every tick, including the reset to 0.
            integerCounter.setCurrent(regenProgress);


        }
    }

    /**
     * Bind, soar and unravel have no cast stages beyond INSTANTANEOUS, so all of the work is done
     * in this one call.
     */
    @Override
    public void castActiveAbility(ItemStack stack, Player player, String ability, CastType type, CastStage stage) {
        // This check also makes the ServerPlayer casts in the apply methods hold.
        if (player.level().isClientSide) {return;}

        IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
        // All three abilities draw from this same silk count that regen and hits fill.
        int currentSilk = counter.getCurrent();

        // At most one branch runs. If the requested ability lacks enough silk, nothing happens: no
        // cooldown is set and no silk is spent.
        if (ability.equals("bind") && currentSilk >= BIND_COST)
        {
           applyBind(stack,player,counter,currentSilk);

        }
        else if (ability.equals("soar") && currentSilk >= SOAR_COST)
        {
            applySoar(stack,player,counter,currentSilk);

        }
        else if (ability.equals("unravel") && currentSilk >= UNRAVEL_COST)
        {
            applyUnravel(stack,player,counter,currentSilk);
        }
    }

    private void applyBind(ItemStack stack, Player player, IntegerCounter counter, int currentSilk) {
        setAbilityCooldown(stack, "bind", 20);
        counter.setCurrent(currentSilk - BIND_COST);
        player.heal((float) getStatValue(stack,"bind","healing_amount"));
        // A null player argument means no listener is excluded, so the caster also hears the
        // sound.
        player.level().playSound(null,player.position().x, player.position().y, player.position().z, MoreRelics.HEAL , SoundSource.MASTER, 1.1F, 1.0F);
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION,80,0));
        sendSilkCounterPayload(player, currentSilk - BIND_COST);
    }

    /**
     * Spends 3 silk to launch the player along the look direction and grant Speed I.
     */
    private void applySoar(ItemStack stack, Player player, IntegerCounter counter, int currentSilk) {
        setAbilityCooldown(stack, "soar", 20);
        counter.setCurrent(currentSilk - SOAR_COST);
        player.level().playSound(null,player.position().x, player.position().y, player.position().z, SoundEvents.ENDER_DRAGON_FLAP , SoundSource.MASTER, 0.7F, 1.2F);

        // getLookAngle is a unit vector, so leap_power sets the launch speed directly. Looking
        // straight up with power 1.2 gives (0, 1.2, 0).
        Vec3 lookDirection = player.getLookAngle().scale(getStatValue(stack,"soar","leap_power"));

        // Reset fall damage
        player.resetFallDistance();

        // Send velocity packet
        SoarVelocityPayload soarPayload = new SoarVelocityPayload(lookDirection.x, lookDirection.y, lookDirection.z);
        // The launch vector goes to this player's client in a SoarVelocityPayload instead of being
        // set on the server entity.
        PacketDistributor.sendToPlayer((ServerPlayer) player, soarPayload);
        // Seconds become ticks, truncated. A duration of 9.0 s gives 180 ticks.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,(int) (getStatValue(stack,"soar","speed_duration") * 20), 0));

        sendSilkCounterPayload(player, currentSilk - SOAR_COST);

    }

    //Does AOE damage
    private void applyUnravel(ItemStack stack, Player player, IntegerCounter counter, int currentSilk) {
        // Spends 7 silk to damage and slow every living entity near the player.
        setAbilityCooldown(stack, "unravel", 20);
        counter.setCurrent(currentSilk - UNRAVEL_COST);

        Vec3 center = player.position();
        // The search area is an axis-aligned cube 8 blocks wide, centred on the player's feet.
        // Because it is a box, corner targets can be up to about 6.9 blocks away.
        float radius = 4.0F;
        float damage = (float) getStatValue(stack,"unravel","damage");
        float slowDuration = (float) getStatValue(stack,"unravel","slow_duration");

        // An amplifier of 1 gives 30 + 60 = 90 particles.
        spawnSilkParticles(player.level(),player.position(),1,radius);

        AABB area = new AABB(center.x - radius, center.y-radius, center.z - radius, center.x + radius, center.y + radius, center.z + radius);
        // Passing the player as the excluded entity already leaves the caster out of this list.
        List<Entity> detectedEntities = player.level().getEntities(player,area);
        player.level().playSound(null,player.position().x, player.position().y, player.position().z, SoundEvents.FIREWORK_ROCKET_BLAST , SoundSource.MASTER, 0.7F, 0.6F);

        for (Entity detected : detectedEntities) {
            if (detected instanceof LivingEntity livingEntity && player != detected)
            {
                // The player is both the direct and the causing entity, so kills are credited to
                // them. The player as causing entity also sends each hit through onPlayerAttack,
                // which can add silk back.
                livingEntity.hurt(new DamageSource(livingEntity.damageSources().generic().typeHolder(),player,player),damage);
                // Slowness has amplifier 2, which is level III. A duration of 2.5 s gives 50
                // ticks.
                livingEntity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,(int) (slowDuration * 20),2));
            }
        }
        sendSilkCounterPayload(player, currentSilk - UNRAVEL_COST);
    }


    /**
     * Tells the owning client the new silk total so the HUD bar matches the server. Every caller
     * runs only on the server, so the cast holds.
     */
    private void sendSilkCounterPayload(Player player, int newSilkAmount)
    {
        SilkCounterPayload payload = new SilkCounterPayload(newSilkAmount);
        PacketDistributor.sendToPlayer((ServerPlayer) player, payload);
    }


    /**
     * This handler is static and runs for any damage whose causing entity is a player, not only
     * melee. Each equipped spool below 10 silk gains one point independently.
     */
    @SubscribeEvent
    public static void onPlayerAttack(LivingDamageEvent.Pre event)
    {
        if (event.getSource().getEntity() instanceof Player player)
        {
            if (player.level().isClientSide)
            {
                return;
            }

            EntityUtils.findEquippedCurios(player, MoreRelics.WEAVERS_SPOOL.get()).forEach(stack -> {
                WeaversSpool item = (WeaversSpool) stack.getItem();
                IntegerCounter silkCounter = DataComponentHandler.getIntegerCounter(stack);
                int currentSilkAmount = silkCounter.getCurrent();

                // The cap of 10 bounds the count that ClientRender draws.
                if (currentSilkAmount < 10)
                {
                    silkCounter.setCurrent(currentSilkAmount + 1 );
                    item.spreadRelicExperience(player,stack,3);
                    // The sent value is re-read after the increment, so the packet carries the
                    // stored total.
                    SilkCounterPayload payload = new SilkCounterPayload(silkCounter.getCurrent());
                    PacketDistributor.sendToPlayer((ServerPlayer) player, payload);
                }
            });
        }
    }







    /**
     * Registered only on the client distribution, so the rendering code and the Minecraft client
     * class never load on a dedicated server.
     */
    @EventBusSubscriber(modid = "morerelics", value = Dist.CLIENT)
    public static class ClientRender {
        @SubscribeEvent
        public static void renderSilk(RenderGuiEvent.Pre event) {
            Minecraft minecraft = Minecraft.getInstance();
            Player player = minecraft.player;
            if (!player.level().isClientSide) {return;}

            boolean hasWeaver = !EntityUtils.findEquippedCurios(player, MoreRelics.WEAVERS_SPOOL.get()).isEmpty();
            if (!hasWeaver) {return;}

            // Get the Silk amount from WeaversSpool components
            OptionalInt silkAmount = EntityUtils.findEquippedCurios(player, MoreRelics.WEAVERS_SPOOL.get())
                    .stream()
                    .mapToInt(stack -> {
                        return DataComponentHandler.getIntegerCounter(stack).getCurrent();
                    }).max();

            // Render the Silk bar
            if (silkAmount.isPresent()) {
                drawSilkBar(event.getGuiGraphics(), event.getGuiGraphics().guiWidth(), event.getGuiGraphics().guiHeight(), silkAmount.getAsInt());
            }
        }

        /**
         * Draws the 20×53 background 5 px from the bottom-right corner of the scaled GUI. With a
         * GUI width of 480, left is 455. Then it stacks the silk segments on top.
         */
        public static void drawSilkBar(GuiGraphics guiGraphics, int screenWidth, int screenHeight, int silkLevel) {
            Minecraft minecraft = Minecraft.getInstance();

            // Bind the texture for the Silk bar background
            minecraft.getTextureManager().bindForSetup(SILK_BACKGROUND);
            RenderSystem.setShaderTexture(0, SILK_BACKGROUND);

            // Define the size and position of the bar
            int barWidth = 20;  // Width of the silk bar
            int barHeight = 53; // Height of the silk bar
            int left = screenWidth - (barWidth + 5);  // 5 px from the right edge
            int top = screenHeight - (barHeight + 5); // 5 px from the bottom edge

            // Draw the background of the silk bar
            guiGraphics.blit(SILK_BACKGROUND, left, top, 0, 0, barWidth, barHeight, barWidth, barHeight);

            // Draw the foreground of the silk bar based on the amount of silk
            drawSilk(guiGraphics, left, top, barWidth, barHeight, silkLevel);
        }

        public static void drawSilk(GuiGraphics guiGraphics, int left, int top, int barWidth, int barHeight, int silkLevel) {
            Minecraft minecraft = Minecraft.getInstance();

            // Bind the texture for the silk bar foreground
            minecraft.getTextureManager().bindForSetup(SILK);
            RenderSystem.setShaderTexture(0, SILK);

            // Define the starting height of the silk segments
            int silkHeight = 5;  // Height of one silk segment
            // The first segment's top edge sits at top + 53 − 6 − 5 = top + 42, which leaves a 6
            // px margin at the bottom of the bar.
            int silkStart = top + barHeight - 6 - silkHeight;  // Start drawing from the bottom

            for (int i = 0; i < silkLevel; i++) {
                // Draw one silk segment
                guiGraphics.blit(SILK, left, silkStart, 0, 0, barWidth, silkHeight, barWidth, silkHeight);
                // Each segment is 5 px tall but moves up only 4 px, so neighbours overlap by 1 px.
                // At 10 silk, the last segment starts at top + 6.
                silkStart -= 4;
            }
        }
    }



    /**
     * Shows the unravel burst to every player in the level. The count is 30 + 60 × amplifier,
     * capped at 400.
     */
    private void spawnSilkParticles(Level level, Vec3 position, int amplifier, float radius)
    {
        int particleCount = 30+(60 * amplifier);
        final int max = 400;
        if (particleCount > max)
        {
            particleCount = max;
        }

        // The cast holds because the only caller runs from server-side casting.
        ServerLevel sevLevel = (ServerLevel) level;
        List<ServerPlayer> players = sevLevel.players();

        for (ServerPlayer player : players) {
            // Particles start 1 block above the feet with zero offsets, so the 0.025 × radius
            // speed (0.1 for radius 4) alone spreads them out. The true flag requests
            // long-distance display.
            sevLevel.sendParticles(player,ParticleTypes.END_ROD,true,position.x, position.y + 1, position.z,particleCount,0,0,0,0.025 * radius);
        }

    }

}
