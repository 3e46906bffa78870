// Test fixture: boots the mod once per JVM through the host loader; each instance is a fresh server, overworld, player and joined client.
package com.renvitia.morerelics;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import it.hurts.sskirillss.relics.api.relics.data.RelicData;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.ModConfigSpec.ConfigValue;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class TestHost {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    /**
     * This initialiser runs before the constructor body, so on the first instance getInstance() is
     * called before boot().
     */
    public final Minecraft mc = Minecraft.getInstance();

    public TestHost() {
        // Mods must be loaded before the server, level and player are built; after the first call
        // boot() returns at once.
        boot();
        server = new MinecraftServer();
        level = server.overworld();
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Tester"));
        player.setPos(0, level.getGroundY(), 0);
        level.addFreshEntity(player);
        // The client joins only once the player has been added to the level.
        mc.joinServer(player);
    }

    // Loads the mod once per JVM; config files of an earlier run are removed first so the defaults are written fresh.
    public static synchronized void boot() {
        if (ModLoader.isLoaded()) return;
        try {
            // deleteIfExists does not fail when there is no file from an earlier run.
            for (String type : new String[] {"common", "client"}) Files.deleteIfExists(Path.of("config", "morerelics-" + type + ".toml"));
        } catch (IOException e) {
            // Wrapped because the constructor calls boot() and declares no checked exceptions.
            throw new RuntimeException(e);
        }
        ModLoader.loadMods(Dist.CLIENT);
    }

    public static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath(MoreRelics.MODID, name);
    }

    public static Item item(String name) {
        return BuiltInRegistries.ITEM.get(id(name));
    }

    public ICuriosItemHandler curios() {
        // Throws NoSuchElementException if the player has no curios inventory.
        return CuriosApi.getCuriosInventory(player).orElseThrow();
    }

    // Puts a new stack of the relic into the given curio slot (index 0) and returns the worn stack.
    public ItemStack equip(String name, String slot) {
        ItemStack stack = new ItemStack(item(name));
        curios().setEquippedCurio(slot, 0, stack);
        return stack;
    }

    public RelicData relic(ItemStack stack) {
        // Throws ClassCastException if the stack's item is not an IRelicItem.
        return ((IRelicItem) stack.getItem()).getRelicData(player, stack);
    }

    public int exp(ItemStack stack) {
        return relic(stack).getLevelingData().getExperience();
    }

    public void setRelicLevel(ItemStack stack, int level) {
        relic(stack).getLevelingData().setLevel(level);
    }

    public AbilityData ability(ItemStack stack, String ability) {
        return relic(stack).getAbilitiesData().getAbilityData(ability);
    }

    public void setAbilityLevel(ItemStack stack, String ability, int level) {
        ability(stack, ability).setLevel(level);
    }

    // Pins the rolled initial value of a stat (so stat-driven numbers are exact).
    public void setStat(ItemStack stack, String ability, String stat, double value) {
        ability(stack, ability).getStatData(stat).setInitialValue(value);
    }

    // n server ticks, each followed by a client tick (which syncs the client from the server).
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // The server ticks first, so each client tick sees the state that this server tick
            // produced.
            server.tickServer();
            mc.tick();
        }
    }

    // Translation keys of the messages the player received, in order.
    public List<String> messageKeys() {
        // Every received message must be a MutableComponent, or the cast throws.
        return player.receivedMessages.stream().map(m -> ((MutableComponent) m.message()).getKey()).toList();
    }

    // How often the sound was played / the particle type was sent in the overworld.
    public long sounds(SoundEvent sound) {
        // Compares with ==, so pass the same registered instance that was played, not an equal
        // copy.
        return level.playedSounds.stream().filter(s -> s.sound() == sound).count();
    }

    public long particles(ParticleOptions type) {
        // Compares with ==, so only the same options instance is counted.
        return level.sentParticles.stream().filter(p -> p.options() == type).count();
    }

    public <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    // A pig at x on the player's height, z = 0.
    public Pig pig(double x) {
        // Uses the player's Y at call time, so the pig ends up level with the player even after
        // the player has moved.
        return spawn(new Pig(EntityType.PIG, level), x, player.getY(), 0);
    }

    // Runs r with the config value temporarily set to v, restoring the old value afterwards.
    public static <T> void with(ConfigValue<T> value, T v, Runnable r) {
        // Read before setting, so nested with() calls unwind to each earlier value in turn.
        T old = value.get();
        value.set(v);
        // The finally block restores the old value even when r throws, such as a failed assertion.
        try { r.run(); } finally { value.set(old); }
    }
}
