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
    ResourceKey<DamageType> ON_FIRE = key("on_fire");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> WITHER = key("wither");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> THROWN = key("thrown");
    ResourceKey<DamageType> EXPLOSION = key("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    ResourceKey<DamageType> SONIC_BOOM = key("sonic_boom");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    // Host: fill the damage type registry once (vanilla types + vanilla tags + classpath data).
    static void bootstrap() {
        // Minecraft's bootstrap takes a BootstrapContext and registers into it, but this one takes
        // no argument and fills the shared built-in registry itself.
        Loader.run();
    }

    final class Loader {
        private static boolean done;

        static synchronized void run() {
            if (done) return;
            done = true;
            Registry<DamageType> reg = BuiltInRegistries.getOrCreate(Registries.DAMAGE_TYPE);
            // Only twelve vanilla damage types are registered here, while Minecraft registers
            // every vanilla type, such as lava, drown and starve.
            reg.register(ON_FIRE, new DamageType("onFire", 0.0F));
            reg.register(FALL, new DamageType("fall", 0.0F));
            reg.register(GENERIC, new DamageType("generic", 0.0F));
            reg.register(MAGIC, new DamageType("magic", 0.0F));
            reg.register(WITHER, new DamageType("wither", 0.0F));
            reg.register(MOB_ATTACK, new DamageType("mob", 0.1F));
            reg.register(PLAYER_ATTACK, new DamageType("player", 0.1F));
            reg.register(THROWN, new DamageType("thrown", 0.1F));
            reg.register(EXPLOSION, new DamageType("explosion", 0.1F));
            reg.register(PLAYER_EXPLOSION, new DamageType("explosion.player", 0.1F));
            reg.register(SONIC_BOOM, new DamageType("sonic_boom", 0.0F));
            reg.register(GENERIC_KILL, new DamageType("genericKill", 0.0F));

            // Minecraft defines these tags in data pack JSON and its lists are longer; here they
            // hold only the types registered above.
            tag(reg, DamageTypeTags.BYPASSES_ARMOR, ON_FIRE, GENERIC, WITHER, FALL, MAGIC, GENERIC_KILL, SONIC_BOOM);
            tag(reg, DamageTypeTags.BYPASSES_SHIELD, ON_FIRE, GENERIC, WITHER, FALL, MAGIC, GENERIC_KILL, SONIC_BOOM);
            tag(reg, DamageTypeTags.BYPASSES_INVULNERABILITY, GENERIC_KILL);
            tag(reg, DamageTypeTags.BYPASSES_RESISTANCE, GENERIC_KILL);
            tag(reg, DamageTypeTags.IS_FIRE, ON_FIRE);
            tag(reg, DamageTypeTags.IS_PROJECTILE, THROWN);
            tag(reg, DamageTypeTags.NO_KNOCKBACK, EXPLOSION, PLAYER_EXPLOSION, ON_FIRE, FALL, GENERIC, MAGIC, WITHER, GENERIC_KILL);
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
                // The "replace" field is ignored, so a tag file only adds entries, and an object
                // entry's "required" flag is not read.
                for (JsonElement v : JsonParser.parseString(t[2]).getAsJsonObject().getAsJsonArray("values")) {
                    String id = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
                    // An entry naming another tag with "#" is skipped, whereas Minecraft adds that
                    // tag's members.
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
                // Only message_id and exhaustion are read; the scaling, effects and
                // death_message_type fields of a Minecraft damage type are dropped.
                DamageType type = new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat());
                reg.register(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath(ns, rest.substring("damage_type/".length()))), type);
            } else if (rest.startsWith("tags/damage_type/")) {
                tagFiles.add(new String[]{ns, rest.substring("tags/damage_type/".length()), new String(in.readAllBytes(), StandardCharsets.UTF_8)});
            }
        }
    }
}
