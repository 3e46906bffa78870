/*
 * Runs a silk resource for an equipped relic and spends it on three active abilities. Silk is an
 * integer counter stored on the item stack. Each server tick adds a second counter stored on the
 * stack as a timer, and each time the timer completes a cycle one silk is added, up to 3. Each hit
 * the wearer deals adds one more silk, up to 10. The abilities bind, soar and unravel spend silk
 * with their costs checked twice: once in the cast predicates and again on the server. After each
 * change the new amount is sent to the player, and a client-only nested class draws it as a
 * stacked bar in a configurable screen corner.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.Config;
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
import it.hurts.sskirillss.relics.items.relics.base.data.cast.misc.PredicateType;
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
import net.minecraft.client.renderer.texture.TextureManager;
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

/**
 * Registers the static onPlayerAttack handler on the event bus; the nested ClientRender class
 * registers its own handler separately for the client side only.
 */
@EventBusSubscriber
public class WeaversSpool extends MoreRelicBase {

    public WeaversSpool(Item.Properties properties) {
    }

    /**
     * Declares four abilities, unlocked at relic levels 0, 0, 3 and 6. Only the "weaver" ability
     * is listed as a leveling source, so experience comes from the spreadRelicExperience calls
     * made when silk is gained.
     */
    public RelicData constructDefaultRelicData() {
        // Each formatValue lambda rounds the value for display: hundredths via value*100 or halves
        // via value*2, e.g. a healing amount of 2.7 gives round(5.4)=5, then 5/2 = 2.5. Each cast
        // predicate compares the stored silk with that ability's cost constant.
        RelicData data = RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("weaver")
                                .stat(StatData.builder("passive_regen_time")
                                        .initialValue(7.0, 5.0)
                                        .upgradeModifier(UpgradeOperation.ADD, -0.5)
                                        .formatValue(value -> Math.round(value * 100f) / 100f).build())
                                .maxLevel(3)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityData.builder("bind")
                                .stat(StatData.builder("healing_amount")
                                        .initialValue(2.0, 4.0)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.5)
                                        .formatValue(value -> Math.round(value * 2f) / 2f).build())
                                .maxLevel(3)
                                .active(CastData.builder()
                                        .type(CastType.INSTANTANEOUS)
                                        .predicate("silk_amount", PredicateType.CAST, (player, stack) -> getCurrentSilkAmount(stack)>=BIND_COST)
                                        .build())
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityData.builder("soar")
                                .stat(StatData.builder("leap_power")
                                        .initialValue(1.1f, 1.3f)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.1f)
                                        .formatValue(value -> Math.round(value * 100f) / 100f).build())
                                .stat(StatData.builder("speed_duration")
                                        .initialValue(7.0, 10)
                                        .upgradeModifier(UpgradeOperation.ADD, 2.0)
                                        .formatValue(value -> Math.round(value * 100f) / 100f).build())
                                .maxLevel(3)
                                .active(CastData.builder()
                                        .type(CastType.INSTANTANEOUS)
                                        .predicate("silk_amount", PredicateType.CAST, (player, stack) -> getCurrentSilkAmount(stack)>=SOAR_COST)
                                        .build())
                                .requiredLevel(3)
                                .build())
                        .ability(AbilityData.builder("unravel")
                                .stat(StatData.builder("damage")
                                        .initialValue(4.0, 6)
                                        .upgradeModifier(UpgradeOperation.ADD, 2.0)
                                        .formatValue(value -> Math.round(value * 100f) / 100f).build())
                                .stat(StatData.builder("slow_duration")
                                        .initialValue(2.0, 3.0)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.5)
                                        .formatValue(value -> Math.round(value * 2f) / 2f).build())
                                .maxLevel(3)
                                .active(CastData.builder()
                                        .type(CastType.INSTANTANEOUS)
                                        .predicate("silk_amount", PredicateType.CAST, (player, stack) -> getCurrentSilkAmount(stack)>=UNRAVEL_COST)
                                        .build())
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

        return data;
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack){
        LivingEntity entity = slotContext.entity();
        if(!(entity instanceof Player player)) return;
        if(player.level().isClientSide) return;
        // Converts seconds to ticks at 20 per second, so 5.0 seconds gives 100.
        float regen_time = (float) getStatValue(stack,"weaver","passive_regen_time")*20;
        IntegerCounter timer = DataComponentHandler.getAltIntegerCounter(stack);
        int currentTimer = timer.current();
        // The timer counts up until it equals regen_time and is then reset on the following tick,
        // so 100 ticks gives one silk every 101 ticks.
        if(currentTimer<regen_time) currentTimer++;
        else {
            currentTimer = 0;
            //regen silk
            IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
            int current = counter.current();
            // Passive regeneration only fills silk to 3. Amounts from 4 to 10 come only from
            // onPlayerAttack, so bind (6) and unravel (7) need silk gained from hits.
            if(current<3) {
                stack.set(DataComponentHandler.INT_COUNTER, counter.getUpdatedCounter(current+1));
                spreadRelicExperience(player, stack, 3);
                sendSilkCounterPayload(player, current+1);
            }
        }
        // The timer is written back on every tick, including the reset value of 0.
        stack.set(DataComponentHandler.ALT_INT_COUNTER, timer.getUpdatedCounter(currentTimer));
    }

    @Override
    public boolean canEquipMultipleCopies(){
        return false;
    }

    /**
     * Reads silk for the cast predicates, which run without the server-side counter lookup done in
     * castActiveAbility.
     */
    private int getCurrentSilkAmount(ItemStack stack){
        IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
        return counter.current();
    }

    @Override
    public void castActiveAbility(ItemStack stack, Player player, String abilityId, CastType castType, CastStage castStage) {
        // Runs on the server only. Each ability is applied only when the stored silk covers its
        // cost, so subtracting the cost never takes the counter below zero.
        if(player.level().isClientSide) return;
        IntegerCounter silkCounter = DataComponentHandler.getIntegerCounter(stack);
        int currentSilk = silkCounter.current();

        if(abilityId.equals("bind") && currentSilk >= BIND_COST) {
            applyBind(stack,player, silkCounter, currentSilk);
        }
        else if(abilityId.equals("soar") && currentSilk >= SOAR_COST) {
            applySoar(stack, player, silkCounter,currentSilk);
        }
        else if(abilityId.equals("unravel") && currentSilk >= UNRAVEL_COST) {
            applyUnravel(stack, player, silkCounter,currentSilk);
        }
    }

    private void applyBind(ItemStack stack, Player player, IntegerCounter counter, int currentSilkAmount){
        // Sets the cooldown before spending silk. The other two abilities use the same cooldown
        // value.
        setAbilityCooldown(stack,"bind",20);

        // Spends the cost from the amount read before the call, e.g. 8 silk becomes 2.
        stack.set(DataComponentHandler.INT_COUNTER, counter.getUpdatedCounter(currentSilkAmount - BIND_COST));
        player.heal((float) getStatValue(stack,"bind","healing_amount"));
        player.level().playSound(null, player.position().x, player.position().y, player.position().z, MoreRelics.HEAL, SoundSource.MASTER, 1.1f,1);
        // Absorption at amplifier 0 (level I) for 80 ticks, i.e. 4 seconds, on top of the
        // stat-based heal.
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION,80,0));
        sendSilkCounterPayload(player, currentSilkAmount - BIND_COST);
    }
    private void applySoar(ItemStack stack, Player player, IntegerCounter counter, int currentSilk){
        setAbilityCooldown(stack,"soar",20);

        stack.set(DataComponentHandler.INT_COUNTER, counter.getUpdatedCounter(currentSilk - SOAR_COST));

        player.level().playSound(null, player.position().x, player.position().y, player.position().z, SoundEvents.ENDER_DRAGON_FLAP, SoundSource.MASTER, 0.7f, 1.2f);
        // The look vector has unit length, so leap_power sets the launch speed directly: looking
        // straight up with 1.2 gives (0, 1.2, 0).
        Vec3 forwardDirection = player.getLookAngle().scale(getStatValue(stack,"soar","leap_power"));
        // Clears fall distance already built up, so a leap made mid-fall does not add to the
        // landing damage.
        player.resetFallDistance();

        // The server sends the velocity to the client in a payload rather than setting it itself.
        // The ServerPlayer cast holds because castActiveAbility returns early on the client.
        SoarVelocityPayload payload = new SoarVelocityPayload(forwardDirection.x, forwardDirection.y, forwardDirection.z);
        PacketDistributor.sendToPlayer((ServerPlayer) player, payload);

        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,(int)(getStatValue(stack,"soar","speed_duration")*20),0));
        sendSilkCounterPayload(player, currentSilk - SOAR_COST);
    }
    private void applyUnravel(ItemStack stack, Player player, IntegerCounter counter, int currentSilkAmount){
        setAbilityCooldown(stack,"unravel",20);

        stack.set(DataComponentHandler.INT_COUNTER, counter.getUpdatedCounter(currentSilkAmount - UNRAVEL_COST));
        Vec3 playerPos = player.position();
        // Radius 4 gives a cube 8 blocks wide centred on the player's feet. The same radius also
        // sets the particle speed.
        float radius = 4;
        float damage =(float) getStatValue(stack,"unravel","damage");
        float slow_duration = (float) getStatValue(stack,"unravel","slow_duration");

        spawnSilkParticles(player.level(),player.position(),1,radius);

        AABB area = new AABB(playerPos.x - radius, playerPos.y - radius, playerPos.z - radius, playerPos.x + radius, playerPos.y + radius, playerPos.z + radius);
        // getEntities already leaves out the player passed as the first argument. The loop below
        // also skips the player and any entity that is not living.
        List<Entity> detectedEntities = player.level().getEntities(player, area);

        player.level().playSound(null, player.position().x, player.position().y, player.position().z, SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.MASTER, 0.7f, 0.6f);

        for (Entity entity : detectedEntities) {
            if (!(entity instanceof LivingEntity livingEntity) || player == entity) continue;
            // The damage uses the generic damage type with the player as both direct and causing
            // entity. Each hit therefore fires LivingDamageEvent.Pre with a player source, and
            // onPlayerAttack can add back one silk per entity hit.
            livingEntity.hurt(new DamageSource(livingEntity.damageSources().generic().typeHolder(), player, player), damage);
            // Amplifier 2 is Slowness III, and the duration is in ticks: 2.0 seconds gives 40.
            livingEntity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,(int)(20*slow_duration),2));
        }
        sendSilkCounterPayload(player, currentSilkAmount - UNRAVEL_COST);
    }

    /**
     * Keeps the client's copy of silk in step for the HUD. Every caller runs on the server, so the
     * ServerPlayer cast holds.
     */
    private void sendSilkCounterPayload(Player player, int silkAmount){
        SilkCounterPayload payload = new SilkCounterPayload(silkAmount);
        PacketDistributor.sendToPlayer((ServerPlayer) player, payload);
    }

    /**
     * Textures for the bar frame and for one silk segment.
     */
    public static final ResourceLocation SILK_BACKGROUND = ResourceLocation.fromNamespaceAndPath("morerelics", "textures/gui/silk/background.png");
    public static final ResourceLocation SILK = ResourceLocation.fromNamespaceAndPath("morerelics", "textures/gui/silk/silk.png");

    /**
     * With passive silk capped at 3, soar is the only ability that can be afforded without silk
     * gained from attacks.
     */
    public static final int BIND_COST = 6;
    public static final int SOAR_COST = 3;
    public static final int UNRAVEL_COST = 7;

    /**
     * Only loaded on the client, so the rendering code never runs on a dedicated server.
     */
    @EventBusSubscriber(modid = "morerelics", value = Dist.CLIENT)
    public static class ClientRender{
        @SubscribeEvent
        public static void renderSilk(RenderGuiEvent.Pre event){
            Minecraft minecraft = Minecraft.getInstance();
            Player player = minecraft.player;

            // Returns early unless the player's level reports itself as client side.
            if(!player.level().isClientSide) return;

            var hasWeaver = !EntityUtils.findEquippedCurios(player, MoreRelics.WEAVERS_SPOOL.get()).isEmpty();
            if(!hasWeaver) return;

            // If several spools are equipped, the highest silk count among them is shown.
            OptionalInt maxCount = EntityUtils.findEquippedCurios(player, MoreRelics.WEAVERS_SPOOL.get())
                    .stream()
                    .mapToInt(stack -> {
                        return DataComponentHandler.getIntegerCounter(stack).current();
                    })
                    .max();

            maxCount.ifPresent(count ->
                    drawSilkBar(event.getGuiGraphics(),
                    event.getGuiGraphics().guiWidth(),
                    event.getGuiGraphics().guiHeight(),
                    count));
        }

        /**
         * Draws the frame at a margin from the chosen corner, with BOTTOM_RIGHT as the default.
         * For example, a 480x270 GUI in BOTTOM_RIGHT gives x = 480-20-5 = 455 and y = 270-53-5 =
         * 212.
         */
        public static void drawSilkBar(GuiGraphics guiGraphics, int screenWidth, int screenHeight, int silkLevel){
            Minecraft minecraft = Minecraft.getInstance();
            TextureManager textureManager = minecraft.getTextureManager();

            int xOffset;
            int yOffset;

            textureManager.bindForSetup(SILK_BACKGROUND);
            RenderSystem.setShaderTexture(0, SILK_BACKGROUND);

            int barWidth = 20;
            int barHeight = 53;
            int margin = 5;

            Config.SilkGUICorner corner = Config.SILK_BAR_CORNER.get();
            switch (corner) {
                case TOP_LEFT:
                    xOffset = margin;
                    yOffset = margin;
                    break;
                case TOP_RIGHT:
                    xOffset = screenWidth - barWidth - margin;
                    yOffset = margin;
                    break;
                case BOTTOM_LEFT:
                    xOffset = margin;
                    yOffset = screenHeight - barHeight - margin;
                    break;
                case BOTTOM_RIGHT:
                default:
                    xOffset = screenWidth - barWidth - margin;
                    yOffset = screenHeight - barHeight - margin;
                    break;
            }
            // Draws the whole 20x53 background texture at 1:1 scale.
            guiGraphics.blit(SILK_BACKGROUND, xOffset, yOffset, 0, 0, barWidth, barHeight, barWidth, barHeight);

            drawSilk(guiGraphics, xOffset, yOffset, barWidth, barHeight, silkLevel);
        }

        public static void drawSilk(GuiGraphics guiGraphics,int xOffset, int yOffset,int barWidth,int barHeight, int silkLevel){
            Minecraft minecraft = Minecraft.getInstance();
            TextureManager textureManager = minecraft.getTextureManager();

            textureManager.bindForSetup(SILK);
            RenderSystem.setShaderTexture(0, SILK);

            int silkHeight = 5;
            // Segments are drawn from the bottom up, starting at yOffset+42. Each step moves up 4
            // while a segment is 5 tall, so neighbouring segments overlap by one pixel. At 10 silk
            // the top segment starts at yOffset+6, inside the 53-pixel frame.
            int startY = yOffset+barHeight-6;

            startY-=silkHeight;
            for(int i = 0; i<silkLevel; i++){
                guiGraphics.blit(SILK, xOffset, startY, 0, 0, barWidth, silkHeight, barWidth, silkHeight);
                startY-=4;
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerAttack(LivingDamageEvent.Pre event) {
        // Fires whenever damage from an entity that is a player is about to be applied; only the
        // server side adds silk.
        if(!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide) return;
        EntityUtils.findEquippedCurios(player, MoreRelics.WEAVERS_SPOOL.get()).forEach(stack -> {
            WeaversSpool item = (WeaversSpool)stack.getItem();
            IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
            int currentSilkAmount = counter.current();
            // Each equipped spool gains one silk per hit, up to 10, along with 3 relic experience,
            // and the new count is sent to the player.
            if(currentSilkAmount<10) {
                stack.set(DataComponentHandler.INT_COUNTER, counter.getUpdatedCounter(currentSilkAmount + 1));
                item.spreadRelicExperience(player, stack, 3);
                SilkCounterPayload payload = new SilkCounterPayload(currentSilkAmount + 1);
                PacketDistributor.sendToPlayer((ServerPlayer) player, payload);
            }
        });
    }

    /**
     * Particle count is 30 plus 60 per amplifier, capped at 400, so unravel's amplifier 1 gives
     * 90. The cap first takes effect at amplifier 7 (450).
     */
    private void spawnSilkParticles(Level level, Vec3 centerPos, int amplifier, float radius) {
        ServerLevel sevLevel = (ServerLevel) level;
        int numParticles = 30 + amplifier * 60;
        if (numParticles > 400) {
            numParticles = 400;
        }
        List<ServerPlayer> players = sevLevel.players();
        for (ServerPlayer player : players) {
            // Sends the burst to every player in the level with the long-distance flag set.
            // Particle speed is 0.025*radius, which is 0.1 for unravel.
            sevLevel.sendParticles(player, ParticleTypes.END_ROD, true, centerPos.x, centerPos.y + 1, centerPos.z, numParticles, 0.0, 0.0, 0.0, 0.025 * radius);
        }
    }
}
