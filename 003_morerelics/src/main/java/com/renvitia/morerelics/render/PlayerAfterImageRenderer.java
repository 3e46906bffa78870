package com.renvitia.morerelics.render;

import com.renvitia.morerelics.MoreRelics;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

@EventBusSubscriber(Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public class PlayerAfterImageRenderer {
    public static boolean isRendering = false;

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Post event) {
    }

    @SubscribeEvent
    public static void recordTick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // Loop through all loaded players to maintain their state histories
        for (Player player : mc.level.players()) {
            MobEffectInstance instance = player.getEffect(MoreRelics.ACCELERATING);
            
            if (instance != null && instance.getAmplifier() == 9) {
                AfterImageTracker.record(player);
            } else {
                AfterImageTracker.clear(player);
            }
        }
    }
}
