// Example run of the host: boots the mod found on the classpath, equips two relics on a player, ticks, hurts, and prints what happened.
package net.neoforged.fml.loading;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.PacketDistributor;
import top.theillusivec4.curios.api.CuriosApi;

public final class ExampleRun {
    public static void main(String[] args) {
        // Loading as the client means CLIENT configs are read and the client-only setup, particle,
        // GUI-layer and renderer-layer events are posted as well.
        ModLoader.loadMods(Dist.CLIENT);
        System.out.println("Loaded mods: " + ModLoader.getMods().stream().map(c -> c.getModId()).toList());
        System.out.println("Items in namespace morerelics: " + BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getNamespace().equals("morerelics")).count());

        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Example"));
        level.addFreshEntity(player);
        Minecraft mc = Minecraft.getInstance();
        mc.joinServer(player);

        equip(player, "belt", "morerelics:eject_button");
        equip(player, "charm", "morerelics:guts_orb");
        report("after equipping", player, level);

        tick(server, mc, 20);
        report("after 20 ticks", player, level);

        player.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
        tick(server, mc, 5);
        report("poisoned, 5 ticks later (Guts Orb: harmful effect -> more attack damage)", player, level);
        mc.renderFrame(0.0F);
        System.out.println("   HUD textures drawn " + mc.lastGui.draws.stream().map(d -> String.valueOf(d.texture()))
                .filter(t -> t.startsWith("morerelics:")).toList());

        player.removeAllEffects();
        player.hurt(level.damageSources().generic(), player.getHealth() - 2.0F);
        tick(server, mc, 5);
        report("hurt down to 2 health, 5 ticks later (Eject Button: low health -> more speed)", player, level);

        System.out.println("Payloads sent: " + PacketDistributor.SENT.stream().map(s -> s.payload().type().id()).toList());
    }

    private static void equip(ServerPlayer player, String slot, String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) throw new IllegalStateException("No item " + id);
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio(slot, 0, new ItemStack(item));
        System.out.println("Equipped " + id + " in " + slot);
    }

    private static void tick(MinecraftServer server, Minecraft mc, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            mc.tick();
        }
    }

    private static void report(String when, ServerPlayer player, ServerLevel level) {
        System.out.println("-- " + when);
        System.out.printf("   health %.1f / %.1f%n", player.getHealth(), player.getMaxHealth());
        System.out.printf("   attack damage %.3f, movement speed %.4f%n",
                player.getAttributeValue(Attributes.ATTACK_DAMAGE), player.getAttributeValue(Attributes.MOVEMENT_SPEED));
        System.out.println("   effects " + player.getActiveEffects().stream()
                .map(e -> e.getEffect().getRegisteredName() + " x" + (e.getAmplifier() + 1) + " " + e.getDuration() + "t").toList());
        System.out.println("   sounds so far " + level.playedSounds.stream()
                .map(s -> String.valueOf(BuiltInRegistries.SOUND_EVENT.getKey(s.sound()))).toList());
    }
}
