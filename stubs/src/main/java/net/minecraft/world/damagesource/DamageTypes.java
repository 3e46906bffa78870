// Stand-in for Minecraft's DamageTypes: the vanilla damage type keys; bootstrap() fills the damage type registry
// with the vanilla types and the data-driven ones (data/<ns>/damage_type/*.json on the classpath).
package net.minecraft.world.damagesource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = key("in_fire");
    ResourceKey<DamageType> CAMPFIRE = key("campfire");
    ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    ResourceKey<DamageType> ON_FIRE = key("on_fire");
    ResourceKey<DamageType> LAVA = key("lava");
    ResourceKey<DamageType> HOT_FLOOR = key("hot_floor");
    ResourceKey<DamageType> IN_WALL = key("in_wall");
    ResourceKey<DamageType> CRAMMING = key("cramming");
    ResourceKey<DamageType> DROWN = key("drown");
    ResourceKey<DamageType> STARVE = key("starve");
    ResourceKey<DamageType> CACTUS = key("cactus");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> FLY_INTO_WALL = key("fly_into_wall");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> WITHER = key("wither");
    ResourceKey<DamageType> DRAGON_BREATH = key("dragon_breath");
    ResourceKey<DamageType> DRY_OUT = key("dry_out");
    ResourceKey<DamageType> SWEET_BERRY_BUSH = key("sweet_berry_bush");
    ResourceKey<DamageType> FREEZE = key("freeze");
    ResourceKey<DamageType> STALAGMITE = key("stalagmite");
    ResourceKey<DamageType> FALLING_BLOCK = key("falling_block");
    ResourceKey<DamageType> FALLING_ANVIL = key("falling_anvil");
    ResourceKey<DamageType> FALLING_STALACTITE = key("falling_stalactite");
    ResourceKey<DamageType> STING = key("sting");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = key("mob_attack_no_aggro");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> ARROW = key("arrow");
    ResourceKey<DamageType> TRIDENT = key("trident");
    ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    ResourceKey<DamageType> SPIT = key("spit");
    ResourceKey<DamageType> FIREWORKS = key("fireworks");
    ResourceKey<DamageType> FIREBALL = key("fireball");
    ResourceKey<DamageType> UNATTRIBUTED_FIREBALL = key("unattributed_fireball");
    ResourceKey<DamageType> WITHER_SKULL = key("wither_skull");
    ResourceKey<DamageType> THROWN = key("thrown");
    ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    ResourceKey<DamageType> THORNS = key("thorns");
    ResourceKey<DamageType> EXPLOSION = key("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    ResourceKey<DamageType> SONIC_BOOM = key("sonic_boom");
    ResourceKey<DamageType> BAD_RESPAWN_POINT = key("bad_respawn_point");
    ResourceKey<DamageType> OUTSIDE_BORDER = key("outside_border");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    ResourceKey<DamageType> WIND_CHARGE = key("wind_charge");
    ResourceKey<DamageType> MACE_SMASH = key("mace_smash");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    // Host: fill the damage type registry once (vanilla types + vanilla tags + classpath data).
    static void bootstrap() {
        Loader.run();
    }

    final class Loader {
        private static boolean done;

        private Loader() {}

        static synchronized void run() {
            if (done) return;
            done = true;
            Registry<DamageType> reg = BuiltInRegistries.getOrCreate(Registries.DAMAGE_TYPE);
            reg.register(IN_FIRE, new DamageType("inFire", 0.1F, DamageEffects.BURNING));
            reg.register(CAMPFIRE, new DamageType("inFire", 0.1F, DamageEffects.BURNING));
            reg.register(LIGHTNING_BOLT, new DamageType("lightningBolt", 0.1F));
            reg.register(ON_FIRE, new DamageType("onFire", 0.0F, DamageEffects.BURNING));
            reg.register(LAVA, new DamageType("lava", 0.1F, DamageEffects.BURNING));
            reg.register(HOT_FLOOR, new DamageType("hotFloor", 0.1F, DamageEffects.BURNING));
            reg.register(IN_WALL, new DamageType("inWall", 0.0F));
            reg.register(CRAMMING, new DamageType("cramming", 0.0F));
            reg.register(DROWN, new DamageType("drown", 0.0F, DamageEffects.DROWNING));
            reg.register(STARVE, new DamageType("starve", 0.0F));
            reg.register(CACTUS, new DamageType("cactus", 0.1F));
            reg.register(FALL, new DamageType("fall", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F, DamageEffects.HURT, DeathMessageType.FALL_VARIANTS));
            reg.register(FLY_INTO_WALL, new DamageType("flyIntoWall", 0.0F));
            reg.register(FELL_OUT_OF_WORLD, new DamageType("outOfWorld", 0.0F));
            reg.register(GENERIC, new DamageType("generic", 0.0F));
            reg.register(MAGIC, new DamageType("magic", 0.0F));
            reg.register(WITHER, new DamageType("wither", 0.0F));
            reg.register(DRAGON_BREATH, new DamageType("dragonBreath", 0.0F));
            reg.register(DRY_OUT, new DamageType("dryout", 0.1F));
            reg.register(SWEET_BERRY_BUSH, new DamageType("sweetBerryBush", 0.1F, DamageEffects.POKING));
            reg.register(FREEZE, new DamageType("freeze", 0.0F, DamageEffects.FREEZING));
            reg.register(STALAGMITE, new DamageType("stalagmite", 0.0F));
            reg.register(FALLING_BLOCK, new DamageType("fallingBlock", 0.1F));
            reg.register(FALLING_ANVIL, new DamageType("anvil", 0.1F));
            reg.register(FALLING_STALACTITE, new DamageType("fallingStalactite", 0.1F));
            reg.register(STING, new DamageType("sting", 0.1F));
            reg.register(MOB_ATTACK, new DamageType("mob", 0.1F));
            reg.register(MOB_ATTACK_NO_AGGRO, new DamageType("mob", 0.1F));
            reg.register(PLAYER_ATTACK, new DamageType("player", 0.1F));
            reg.register(ARROW, new DamageType("arrow", 0.1F));
            reg.register(TRIDENT, new DamageType("trident", 0.1F));
            reg.register(MOB_PROJECTILE, new DamageType("mob", 0.1F));
            reg.register(SPIT, new DamageType("mob", 0.1F));
            reg.register(FIREWORKS, new DamageType("fireworks", 0.1F));
            reg.register(FIREBALL, new DamageType("fireball", 0.1F, DamageEffects.BURNING));
            reg.register(UNATTRIBUTED_FIREBALL, new DamageType("onFire", 0.1F, DamageEffects.BURNING));
            reg.register(WITHER_SKULL, new DamageType("witherSkull", 0.1F));
            reg.register(THROWN, new DamageType("thrown", 0.1F));
            reg.register(INDIRECT_MAGIC, new DamageType("indirectMagic", 0.0F));
            reg.register(THORNS, new DamageType("thorns", 0.1F, DamageEffects.THORNS));
            reg.register(EXPLOSION, new DamageType("explosion", DamageScaling.ALWAYS, 0.1F));
            reg.register(PLAYER_EXPLOSION, new DamageType("explosion.player", DamageScaling.ALWAYS, 0.1F));
            reg.register(SONIC_BOOM, new DamageType("sonic_boom", DamageScaling.ALWAYS, 0.0F));
            reg.register(BAD_RESPAWN_POINT, new DamageType("badRespawnPoint", DamageScaling.ALWAYS, 0.1F, DamageEffects.HURT, DeathMessageType.INTENTIONAL_GAME_DESIGN));
            reg.register(OUTSIDE_BORDER, new DamageType("outsideBorder", 0.0F));
            reg.register(GENERIC_KILL, new DamageType("genericKill", 0.0F));
            reg.register(WIND_CHARGE, new DamageType("mob", 0.1F));
            reg.register(MACE_SMASH, new DamageType("mace_smash", 0.1F));

            tag(reg, DamageTypeTags.BYPASSES_ARMOR, ON_FIRE, IN_WALL, CRAMMING, DROWN, FLY_INTO_WALL, GENERIC, WITHER, DRAGON_BREATH,
                    STARVE, FALL, FREEZE, STALAGMITE, MAGIC, INDIRECT_MAGIC, FELL_OUT_OF_WORLD, GENERIC_KILL, SONIC_BOOM, OUTSIDE_BORDER);
            tag(reg, DamageTypeTags.BYPASSES_SHIELD, ON_FIRE, IN_WALL, CRAMMING, DROWN, FLY_INTO_WALL, GENERIC, WITHER, DRAGON_BREATH,
                    STARVE, FALL, FREEZE, STALAGMITE, MAGIC, INDIRECT_MAGIC, FELL_OUT_OF_WORLD, GENERIC_KILL, SONIC_BOOM, OUTSIDE_BORDER,
                    FALLING_ANVIL, FALLING_STALACTITE);
            tag(reg, DamageTypeTags.BYPASSES_INVULNERABILITY, FELL_OUT_OF_WORLD, GENERIC_KILL);
            tag(reg, DamageTypeTags.BYPASSES_RESISTANCE, FELL_OUT_OF_WORLD, GENERIC_KILL);
            tag(reg, DamageTypeTags.BYPASSES_EFFECTS, STARVE);
            tag(reg, DamageTypeTags.BYPASSES_ENCHANTMENTS, SONIC_BOOM);
            tag(reg, DamageTypeTags.IS_FIRE, IN_FIRE, CAMPFIRE, ON_FIRE, LAVA, HOT_FLOOR, UNATTRIBUTED_FIREBALL, FIREBALL);
            tag(reg, DamageTypeTags.IS_PROJECTILE, ARROW, TRIDENT, MOB_PROJECTILE, UNATTRIBUTED_FIREBALL, FIREBALL, WITHER_SKULL, THROWN, WIND_CHARGE);
            tag(reg, DamageTypeTags.IS_EXPLOSION, FIREWORKS, EXPLOSION, PLAYER_EXPLOSION, BAD_RESPAWN_POINT);
            tag(reg, DamageTypeTags.IS_FALL, FALL, STALAGMITE);
            tag(reg, DamageTypeTags.IS_DROWNING, DROWN);
            tag(reg, DamageTypeTags.IS_FREEZING, FREEZE);
            tag(reg, DamageTypeTags.IS_LIGHTNING, LIGHTNING_BOLT);
            tag(reg, DamageTypeTags.NO_ANGER, MOB_ATTACK_NO_AGGRO);
            tag(reg, DamageTypeTags.NO_IMPACT, DROWN);
            tag(reg, DamageTypeTags.NO_KNOCKBACK, EXPLOSION, PLAYER_EXPLOSION, BAD_RESPAWN_POINT, IN_FIRE, LIGHTNING_BOLT, ON_FIRE, LAVA,
                    HOT_FLOOR, IN_WALL, CRAMMING, DROWN, STARVE, CACTUS, FALL, FLY_INTO_WALL, FELL_OUT_OF_WORLD, GENERIC, MAGIC, WITHER,
                    DRAGON_BREATH, DRY_OUT, SWEET_BERRY_BUSH, FREEZE, STALAGMITE, OUTSIDE_BORDER, GENERIC_KILL, CAMPFIRE);
            tag(reg, DamageTypeTags.WITCH_RESISTANT_TO, MAGIC, INDIRECT_MAGIC, SONIC_BOOM, THORNS);
            tag(reg, DamageTypeTags.WITHER_IMMUNE_TO, DROWN);
            tag(reg, DamageTypeTags.IS_PLAYER_ATTACK, PLAYER_ATTACK);
            loadData(reg);
        }

        @SafeVarargs
        private static void tag(Registry<DamageType> reg, TagKey<DamageType> tag, ResourceKey<DamageType>... keys) {
            for (ResourceKey<DamageType> k : keys) reg.addToTag(tag, k);
        }

        // data/<ns>/damage_type/<path>.json and data/<ns>/tags/damage_type/<path>.json from every classpath root
        // (the "data" directories the class loader sees, plus the java.class.path entries).
        private static void loadData(Registry<DamageType> reg) {
            java.util.Set<Path> dirs = new java.util.LinkedHashSet<>();
            java.util.Set<Path> jars = new java.util.LinkedHashSet<>();
            try {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                if (cl == null) cl = DamageTypes.class.getClassLoader();
                for (java.net.URL url : java.util.Collections.list(cl.getResources("data"))) {
                    if (url.getProtocol().equals("file")) {
                        dirs.add(Paths.get(url.toURI()).getParent());
                    } else if (url.getProtocol().equals("jar")) {
                        String file = url.getPath();
                        jars.add(Paths.get(new java.net.URI(file.substring(0, file.indexOf("!/")))));
                    }
                }
            } catch (IOException | java.net.URISyntaxException ignored) {
            }
            for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
                Path root = Paths.get(entry);
                if (Files.isDirectory(root)) dirs.add(root);
                else if (entry.endsWith(".jar") && Files.isRegularFile(root)) jars.add(root);
            }
            List<String[]> tagFiles = new ArrayList<>();
            for (Path root : dirs) {
                Path data = root.resolve("data");
                if (!Files.isDirectory(data)) continue;
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path p : files.filter(Files::isRegularFile).toList()) {
                        String rel = root.relativize(p).toString().replace('\\', '/');
                        try (InputStream in = Files.newInputStream(p)) {
                            accept(reg, rel, in, tagFiles);
                        }
                    }
                } catch (IOException ignored) {
                }
            }
            for (Path jar : jars) {
                try (ZipFile zip = new ZipFile(jar.toFile())) {
                    for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                        if (e.isDirectory() || !e.getName().startsWith("data/")) continue;
                        try (InputStream in = zip.getInputStream(e)) {
                            accept(reg, e.getName(), in, tagFiles);
                        }
                    }
                } catch (IOException ignored) {
                }
            }
            for (String[] t : tagFiles) {
                TagKey<DamageType> tag = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath(t[0], t[1]));
                for (JsonElement v : JsonParser.parseString(t[2]).getAsJsonObject().getAsJsonArray("values")) {
                    String id = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
                    if (!id.startsWith("#")) reg.addToTag(tag, ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.parse(id)));
                }
            }
        }

        private static void accept(Registry<DamageType> reg, String path, InputStream in, List<String[]> tagFiles) throws IOException {
            String[] parts = path.split("/", 3);
            if (parts.length < 3 || !parts[2].endsWith(".json")) return;
            String ns = parts[1];
            String rest = parts[2].substring(0, parts[2].length() - 5);
            if (rest.startsWith("damage_type/")) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                DamageType type = new DamageType(json.get("message_id").getAsString(),
                        DamageScaling.byName(json.get("scaling").getAsString()),
                        json.get("exhaustion").getAsFloat(),
                        json.has("effects") ? DamageEffects.byName(json.get("effects").getAsString()) : DamageEffects.HURT,
                        json.has("death_message_type") ? DeathMessageType.byName(json.get("death_message_type").getAsString()) : DeathMessageType.DEFAULT);
                reg.register(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath(ns, rest.substring("damage_type/".length()))), type);
            } else if (rest.startsWith("tags/damage_type/")) {
                tagFiles.add(new String[]{ns, rest.substring("tags/damage_type/".length()), new String(in.readAllBytes(), StandardCharsets.UTF_8)});
            }
        }
    }
}
