/*
 * Draws up to three fading after-images of players and keeps their histories in step with the
 * client tick. Each tick, recordTick stores a snapshot for every loaded player whose ACCELERATING
 * effect has amplifier 9 and clears the history of the others. After a player is rendered,
 * onRenderPlayer reuses that player's renderer to draw a hidden RemotePlayer copy at each recorded
 * position. AfterImageRenderContext is switched on meanwhile so that MonochromePlayerLayer draws
 * the copy gray and translucent.
 */
package com.renvitia.morerelics.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.mixin.WalkAnimationStateAccessor;

import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

@EventBusSubscriber(Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public class PlayerAfterImageRenderer {
    /**
     * Set only while onRenderPlayer draws images, so the nested renders that fire this event again
     * return at once.
     */
    public static boolean isRendering = false;
    /**
     * Holds one reusable hidden copy per player UUID, pruned in recordTick.
     */
    private static final Map<UUID, AbstractClientPlayer> IMAGES = new HashMap<>();

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Post event) {
        // Guards against re-entry, since drawing an after-image renders a player again
        if (isRendering || !(event.getEntity() instanceof AbstractClientPlayer player)) return;
        Deque<PlayerAfterImageState> states = AfterImageTracker.get(player);
        if (states.isEmpty()) return;
        isRendering = true;

        // A hidden stand-in of the player, so that only its layers (the after-image) are drawn
        AbstractClientPlayer image = IMAGES.computeIfAbsent(player.getUUID(), id -> new RemotePlayer((ClientLevel) player.level(), player.getGameProfile()));
        image.setInvisible(true);
        // This is the interpolated position where the real player is drawn this frame. The event's
        // pose stack already sits there, so each image is shifted by its recorded position minus
        // this one.
        Vec3 drawnAt = player.getPosition(event.getPartialTick());
        PoseStack poseStack = event.getPoseStack();
        AfterImageRenderContext.ACTIVE = true;
        int age = 0;
        for (PlayerAfterImageState state : states) {
            // Newest first: each older image is fainter
            AfterImageRenderContext.ALPHA = 1.0f - (float) ++age / (states.size() + 1);
            setState(image, state);
            Vec3 offset = state.position().subtract(drawnAt);
            poseStack.pushPose();
            poseStack.translate(offset.x, offset.y, offset.z);
            // The recorded yaw is passed as the entity yaw, so the body faces the way it did then.
            event.getRenderer().render(image, state.yRot(), event.getPartialTick(), poseStack, event.getMultiBufferSource(), event.getPackedLight());
            poseStack.popPose();
        }
        // Resetting after the loop means later player renders draw no gray layer.
        AfterImageRenderContext.ACTIVE = false;
        AfterImageRenderContext.ALPHA = 1.0f;
        isRendering = false;
    }

    // The recorded rotations and limb swing, which the renderer hands to the layers
    private static void setState(AbstractClientPlayer image, PlayerAfterImageState state) {
        image.setYRot(state.yRot());
        image.yBodyRot = image.yBodyRotO = state.yBodyRot();
        image.yHeadRot = image.yHeadRotO = state.yHeadRot();
        image.setXRot(state.xRot());
        image.xRotO = state.xRot();
        image.walkAnimation.setSpeed(state.limbSwingAmount());
        ((WalkAnimationStateAccessor) image.walkAnimation).setSpeedOld(state.limbSwingAmount());
        ((WalkAnimationStateAccessor) image.walkAnimation).setPosition(state.limbSwing());
    }

    @SubscribeEvent
    public static void recordTick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Stand-ins of players no longer in this level are let go, with the level they were made in
        IMAGES.values().removeIf(image -> image.level() != mc.level || mc.level.players().stream().noneMatch(p -> p.getUUID().equals(image.getUUID())));

        // Loop through all loaded players to maintain their state histories
        for (Player player : mc.level.players()) {
            MobEffectInstance instance = player.getEffect(MoreRelics.ACCELERATING);
            
            // Only an amplifier of exactly 9 records. Any other amplifier, or no effect, empties
            // the history, so the images vanish on the first tick the condition fails.
            if (instance != null && instance.getAmplifier() == 9) {
                AfterImageTracker.record(player);
            } else {
                AfterImageTracker.clear(player);
            }
        }
    }
}
