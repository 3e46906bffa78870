// Stand-in for FML's mod loading: finds the mod on the classpath, constructs it, wires its event buses, registries, configs and setup events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_DESC = Type.getDescriptor(Mod.class);
    private static final String SUBSCRIBER_DESC = Type.getDescriptor(EventBusSubscriber.class);
    // Vanilla content holders, then the dependency mods' (Relics), initialised (registered) before any mod code runs, in dependency order.
    private static final List<String> VANILLA_CONTENT = List.of(
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.core.component.DataComponents",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.item.alchemy.Potions",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.damagesource.DamageTypes",
            "it.hurts.sskirillss.relics.init.RelicsMobEffects");
    // Registries are filled in this order; any other registry follows.
    private static final List<String> REGISTRY_ORDER = List.of(
            "minecraft:data_component_type", "minecraft:sound_event", "minecraft:particle_type", "minecraft:attribute",
            "minecraft:mob_effect", "minecraft:potion", "minecraft:entity_type", "neoforge:attachment_types", "minecraft:item");

    private static final Map<String, ModContainer> MODS = new LinkedHashMap<>();
    private static Dist dist;

    public static synchronized void loadMods(Dist side) {
        // Only the first call does anything. Later calls return at once and keep the side that was
        // passed first.
        if (dist != null) return;
        dist = side;
        FMLEnvironment.dist = side;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String name : VANILLA_CONTENT) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException ignored) {
                // this host has no such content holder
            }
        }
        NeoForgeRegistries.ATTACHMENT_TYPES.key();

        List<String> modClasses = new ArrayList<>();
        List<ClassNode> subscribers = new ArrayList<>();
        Set<String> declaredIds = new LinkedHashSet<>();
        for (Path root : findModRoots(loader)) {
            try {
                declaredIds.addAll(modIds(Files.readString(root.resolve(MODS_TOML))));
                scan(root, modClasses, subscribers);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        // Construct each @Mod class with its own mod bus.
        for (String className : modClasses) {
            Class<?> cls = load(className, loader);
            Mod mod = cls.getAnnotation(Mod.class);
            if (!declaredIds.contains(mod.value()))
                throw new IllegalStateException("@Mod(\"" + mod.value() + "\") on " + className + " is not declared in " + MODS_TOML);
            ModContainer container = MODS.computeIfAbsent(mod.value(), id -> new ModContainer(id, new EventBus("mod:" + id, true)));
            construct(cls, container);
        }

        // Register @EventBusSubscriber classes (skipping those not meant for this side).
        for (ClassNode node : subscribers) {
            AnnotationNode ann = annotation(node, SUBSCRIBER_DESC);
            if (!dists(ann).contains(side)) continue;
            String modid = (String) value(ann, "modid");
            // An empty modid falls back to the first mod that was constructed, in scan order. A
            // modid that no loaded mod has gives null, which only fails for mod-bus subscribers.
            ModContainer container = modid == null || modid.isEmpty() ? MODS.values().stream().findFirst().orElse(null) : MODS.get(modid);
            Object bus = value(ann, "bus");
            // ASM gives an enum annotation value as a two-string array of type descriptor and
            // constant name, so element 1 is the Bus name. An absent bus attribute means the GAME
            // default.
            boolean modBus = bus != null && ((String[]) bus)[1].equals("MOD");
            registerSubscriber(load(Type.getObjectType(node.name).getClassName(), loader), container, modBus);
        }

        // Configs: load (or write) config/<modid>-<type>.toml, then tell the mod.
        for (ModContainer container : MODS.values()) {
            for (ModConfig config : container.getConfigs()) {
                if (config.getType() == ModConfig.Type.CLIENT && side != Dist.CLIENT) continue;
                // Each config is read here, before any registry is filled. A CLIENT config is
                // neither read nor announced when the side is not the client.
                config.getSpec().load(config.getFullPath());
                container.getEventBus().post(new ModConfigEvent.Loading());
            }
        }

        // Registries, in a fixed order.
        List<ResourceLocation> registryNames = new ArrayList<>();
        REGISTRY_ORDER.forEach(n -> registryNames.add(ResourceLocation.parse(n)));
        for (ResourceLocation name : List.copyOf(BuiltInRegistries.REGISTRY.keySet()))
            if (!registryNames.contains(name)) registryNames.add(name);
        for (ResourceLocation name : registryNames) {
            ResourceKey<? extends Registry<?>> key = ResourceKey.createRegistryKey(name);
            // Each registry's RegisterEvent goes to every mod bus before the next registry starts,
            // so all mods' data component types are registered before any mod's sound events.
            for (ModContainer container : MODS.values()) container.getEventBus().post(RegisterEvent.of(key));
        }

        postToMods(c -> new FMLCommonSetupEvent());
        if (side == Dist.CLIENT) postToMods(c -> new FMLClientSetupEvent());
        postToMods(c -> new RegisterPayloadHandlersEvent());
        if (side == Dist.CLIENT) {
            postToMods(c -> new RegisterParticleProvidersEvent());
            postToMods(c -> new RegisterGuiLayersEvent());
            // This event is built once per mod from the running client's skin map, so
            // Minecraft.getInstance must already work at this point.
            postToMods(c -> new EntityRenderersEvent.AddLayers(Minecraft.getInstance().getEntityRenderDispatcher().getSkinMap()));
        }
    }

    private static void postToMods(java.util.function.Function<ModContainer, Event> event) {
        for (ModContainer container : MODS.values()) container.getEventBus().post(event.apply(container));
    }

    public static List<ModContainer> getMods() { return List.copyOf(MODS.values()); }

    public static boolean isLoaded() { return dist != null; }

    // Host: what FML's config file watcher does when a loaded config's file changes: read it again, then ModConfigEvent.Reloading.
    public static void reloadConfig(String modid, ModConfig.Type type) {
        ModContainer container = MODS.get(modid);
        for (ModConfig config : container.getConfigs()) {
            if (config.getType() != type || !config.getSpec().isLoaded()) continue;
            config.getSpec().load(config.getFullPath());
            container.getEventBus().post(new ModConfigEvent.Reloading());
        }
    }

    private static List<Path> findModRoots(ClassLoader loader) {
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader.getResources(MODS_TOML);
            while (urls.hasMoreElements()) {
                URI uri = urls.nextElement().toURI();
                if (uri.getScheme().equals("jar")) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(uri);
                    }
                    roots.add(fs.getPath("/"));
                } else {
                    roots.add(Path.of(uri).getParent().getParent());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    // The modId of every [[mods]] entry.
    private static List<String> modIds(String toml) {
        List<String> ids = new ArrayList<>();
        String table = "";
        // FML reads this file with a TOML parser. This code only matches double-quoted modId =
        // "..." lines at the start of a line inside a [[mods]] table, and any other table header
        // ends that table.
        Pattern modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
        for (String line : toml.split("\n")) {
            line = line.trim();
            if (line.startsWith("[")) table = line;
            Matcher m = modId.matcher(line);
            if (table.equals("[[mods]]") && m.lookingAt()) ids.add(m.group(1));
        }
        return ids;
    }

    // Reads every class file under the root with ASM (nothing is loaded) and picks @Mod and @EventBusSubscriber classes.
    private static void scan(Path root, List<String> modClasses, List<ClassNode> subscribers) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : files) {
            ClassNode node = new ClassNode();
            try (InputStream in = Files.newInputStream(file)) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
            if (annotation(node, MOD_DESC) != null) modClasses.add(Type.getObjectType(node.name).getClassName());
            if (annotation(node, SUBSCRIBER_DESC) != null) subscribers.add(node);
        }
    }

    private static AnnotationNode annotation(ClassNode node, String desc) {
        if (node.visibleAnnotations == null) return null;
        for (AnnotationNode a : node.visibleAnnotations) if (a.desc.equals(desc)) return a;
        return null;
    }

    private static Object value(AnnotationNode ann, String name) {
        if (ann.values == null) return null;
        for (int i = 0; i < ann.values.size(); i += 2) if (ann.values.get(i).equals(name)) return ann.values.get(i + 1);
        return null;
    }

    private static List<Dist> dists(AnnotationNode ann) {
        Object v = value(ann, "value");
        if (v == null) return List.of(Dist.values());
        List<Dist> list = new ArrayList<>();
        for (Object o : (List<?>) v) list.add(Dist.valueOf(((String[]) o)[1]));
        return list;
    }

    private static Class<?> load(String className, ClassLoader loader) {
        try {
            return Class.forName(className, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void construct(Class<?> cls, ModContainer container) {
        Constructor<?>[] ctors = cls.getDeclaredConstructors();
        // The stub accepts only a single declared constructor. Each of its parameters must be
        // IEventBus, ModContainer or Dist and is filled by type.
        if (ctors.length != 1) throw new IllegalStateException("Mod class " + cls.getName() + " must have exactly one constructor");
        Constructor<?> ctor = ctors[0];
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = ctor.getParameterTypes()[i];
            if (p == IEventBus.class) args[i] = container.getEventBus();
            else if (p == ModContainer.class) args[i] = container;
            else if (p == Dist.class) args[i] = dist;
            else throw new IllegalStateException("Mod constructor has unsupported argument " + p.getName());
        }
        try {
            ctor.setAccessible(true);
            ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException re) throw re;
            if (e.getCause() instanceof Error err) throw err;
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Static @SubscribeEvent methods go to the mod bus (Bus.MOD) or the game bus; each bus refuses the other's events.
    private static void registerSubscriber(Class<?> cls, ModContainer container, boolean modBus) {
        if (modBus && container == null) throw new IllegalStateException("No mod for mod-bus subscriber " + cls.getName());
        EventBus bus = (EventBus) (modBus ? container.getEventBus() : NeoForge.EVENT_BUS);
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
            if (!Modifier.isStatic(m.getModifiers()))
                throw new IllegalArgumentException("Expected @SubscribeEvent method " + m + " to be static because register() was called with a class type");
            bus.addMethodListener(null, m);
        }
    }
}
