// Stand-in for Minecraft's ParticleEngine: providers by particle type, sprite sets from the particle definition JSON.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleEngine {
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    public static final ResourceLocation MISSING_SPRITE = ResourceLocation.withDefaultNamespace("missingno");

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new HashMap<>();

    // The vanilla types get a plain sprite particle each, the way the client registers its own providers.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ParticleEngine() {
        for (java.lang.reflect.Field field : ParticleTypes.class.getFields()) {
            if (!ParticleType.class.isAssignableFrom(field.getType())) continue;
            try {
                ParticleType type = (ParticleType) field.get(null);
                // Every ParticleTypes field gets the same opaque, age-framed particle in this
                // stub, whereas Minecraft registers a distinct provider for each vanilla type.
                register(type, (SpriteParticleRegistration) sprites -> (options, level, x, y, z, xs, ys, zs) -> new PlainParticle(level, x, y, z, xs, ys, zs, sprites));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static class PlainParticle extends TextureSheetParticle {
        private final SpriteSet sprites;

        PlainParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd, yd, zd);
            this.sprites = sprites;
            setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            setSpriteFromAge(sprites);
        }

        @Override
        public ParticleRenderType getRenderType() { return ParticleRenderType.PARTICLE_SHEET_OPAQUE; }
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create(spriteSetFor(type)));
    }

    private MutableSpriteSet spriteSetFor(ParticleType<?> type) {
        return spriteSets.computeIfAbsent(type, t -> new MutableSpriteSet(t));
    }

    // Makes (does not add) a particle with the provider registered for the options' type; null when none is registered.
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle makeParticle(ClientLevel level, T options, double x, double y, double z, double xs, double ys, double zs) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        return provider == null ? null : provider.createParticle(options, level, x, y, z, xs, ys, zs);
    }

    // Frames come from assets/<ns>/particles/<name>.json ("textures": [...]), read from the classpath on first use.
    static class MutableSpriteSet implements SpriteSet {
        private final ParticleType<?> type;
        private List<TextureAtlasSprite> sprites;

        MutableSpriteSet(ParticleType<?> type) { this.type = type; }

        List<TextureAtlasSprite> sprites() {
            // Minecraft fills sprite sets from the particle atlas when resources reload; this stub
            // reads the definition once, on first use, and wraps each texture name without an
            // atlas.
            if (sprites == null) {
                sprites = new ArrayList<>();
                ResourceLocation key = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
                if (key != null) {
                    String path = "assets/" + key.getNamespace() + "/particles/" + key.getPath() + ".json";
                    try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
                        if (in != null) {
                            JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                            if (json.getAsJsonObject().has("textures")) {
                                for (JsonElement texture : json.getAsJsonObject().getAsJsonArray("textures")) {
                                    sprites.add(new TextureAtlasSprite(ResourceLocation.parse(texture.getAsString())));
                                }
                            }
                        }
                    } catch (java.io.IOException e) {
                        throw new java.io.UncheckedIOException(e);
                    }
                }
                if (sprites.isEmpty()) sprites.add(new TextureAtlasSprite(MISSING_SPRITE));
            }
            return sprites;
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            List<TextureAtlasSprite> list = sprites();
            // A lifetime of 0 counts as 1 here, where Minecraft divides by the lifetime directly;
            // for example, 3 frames at age 5 of lifetime 10 give index 5*2/10 = 1.
            return list.get(age * (list.size() - 1) / Math.max(1, lifetime));
        }
    }
}
