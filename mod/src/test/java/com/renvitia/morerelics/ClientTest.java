/*
 * Checks what the client draws and spawns for the mod's relics, using the render calls and
 * particles that TestHost records. Each test gets a fresh TestHost in setUp, clears the static
 * client state of MoreRelicsHudIconManager, and reads the scaled window size that every expected
 * coordinate is measured from. drawn() renders one frame and keeps only the GUI draws whose
 * texture path contains a fragment, so each assertion sees the state at that moment. Config
 * switches are flipped only inside TestHost.with blocks; the checks after those blocks show the
 * old value is back once the block ends.
 */
package com.renvitia.morerelics;

import static com.renvitia.morerelics.TestHost.id;
import static com.renvitia.morerelics.TestHost.with;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.NativeImage;
import com.renvitia.morerelics.helper.MoreRelicsHudIconManager;
import com.renvitia.morerelics.particles.OrbitingParticle;
import com.renvitia.morerelics.particles.VaryingAnimationParticle;
import com.renvitia.morerelics.particles.VaryingSizedAnimationParticle;
import com.renvitia.morerelics.render.AfterImageTracker;
import com.renvitia.morerelics.render.MonochromePlayerLayer;
import com.renvitia.morerelics.render.PlayerAfterImageRenderer;

import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Drawn;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher.Rendered;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.ModConfigSpec.ConfigValue;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientTest {
    TestHost h;
    /**
     * w and hh are the scaled GUI width and height, and right is the x of the first HUD icon, 82
     * to the right of the screen centre; with w = 320, right is 242.
     */
    int w, hh, right;

    @BeforeEach
    void setUp() {
        h = new TestHost();
        // The manager is called statically, so icons set in an earlier test would otherwise still
        // be drawn here.
        MoreRelicsHudIconManager.ClientOnlyHandler.clearClient();
        w = h.mc.getWindow().getGuiScaledWidth();
        hh = h.mc.getWindow().getGuiScaledHeight();
        right = w / 2 + 82;
    }

    /**
     * Renders a new frame on every call, so a list taken before a change is never reused. The path
     * is matched as a substring, so "test/" matches both test/low and test/high.
     */
    List<Draw> drawn(String path) {
        h.mc.renderFrame(0);
        return h.mc.lastGui.draws.stream().filter(d -> d.texture().getPath().contains(path)).toList();
    }

    static List<Integer> xs(List<Draw> draws) { return draws.stream().map(Draw::x).toList(); }

    /**
     * Spawns the zombie 1.5 blocks along x, at the player's height, so the attacks made from the
     * player's position in these tests hit it.
     */
    Zombie zombie() { return h.spawn(new Zombie(EntityType.ZOMBIE, h.level), 1.5, h.player.getY(), 0); }

    @Test
    void hudIconsAreDrawnAboveTheFoodBarByPriorityWithTheirStacks() {
        List<ResourceLocation> layers = h.mc.gui.layerIds();
        // The manager's layer must come after the vanilla food layer, which is what puts its icons
        // above the food bar.
        assertTrue(layers.indexOf(id("morerelics_hud_manager")) > layers.indexOf(VanillaGuiLayers.FOOD_LEVEL));
        MoreRelicsHudIconManager.setIcon(h.player, "test_low", id("test/low.png"), 2, 1);
        MoreRelicsHudIconManager.setIcon(h.player, "test_high", id("test/high.png"), 12, 5);
        List<Draw> high = drawn("test/high");
        // The test_high icon takes the ten slots nearest right, 8 pixels apart, so its last copy
        // is at right - 72.
        assertEquals(List.of(right, right - 8, right - 16, right - 24, right - 32, right - 40, right - 48, right - 56, right - 64, right - 72), xs(high));
        assertTrue(high.stream().allMatch(d -> d.y() == hh - 49 && d.width() == 9 && d.height() == 9));
        // The test_low copies start 10 pixels past the last test_high copy, at right - 82, and
        // then step by 8 again.
        assertEquals(List.of(right - 82, right - 90), xs(drawn("test/low")));

        MoreRelicsHudIconManager.removeIcon(h.player, "test_high");
        assertTrue(drawn("test/high").isEmpty());
        // Once test_high is removed, test_low moves up to the first two slots.
        assertEquals(List.of(right, right - 8), xs(drawn("test/low")));
        with(Config.SPECIAL_EFFECT_INDICATORS, false, () -> assertTrue(drawn("test/").isEmpty()));
        // Both test_low copies are drawn again after the with block, so turning the indicators off
        // only hid them and did not remove them.
        assertEquals(2, drawn("test/low").size());
    }

    @Test
    void relicIconsAreHiddenWhileTheirSwitchIsOff() {
        h.equip("guts_orb", "charm");
        h.equip("opal_necklace", "necklace");
        h.equip("moodworm", "belt");
        h.setRelicLevel(h.equip("made_in_heaven", "ring"), 5);
        h.player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200));
        h.player.addEffect(new MobEffectInstance(MoreRelics.ACCELERATING, 200, 9));
        // Two ticks are given for the equipped relics and the new effects to produce their
        // indicators before any frame is drawn.
        h.tick(2);
        // Each texture fragment matches exactly one of the four icons, so a count of 1 shows that
        // this icon alone is being drawn.
        Map<ConfigValue<Boolean>, String> icons = Map.of(Config.GUTS_ICON_ENABLED, "indicators/guts",
                Config.OPAL_NECKLACE_ICON_ENABLED, "indicators/bubble_shield", Config.HEAVEN_ICON_ENABLED,
                "indicators/zenith_revive", Config.MOODWORM_ICON_ENABLED, "indicators/moodworm-");
        // For each switch, its own icon has to disappear while the other three stay at one draw
        // each, which shows that no switch hides another relic's icon.
        icons.forEach((sw, tex) -> {
            assertEquals(1, drawn(tex).size(), tex);
            with(sw, false, () -> {
                assertTrue(drawn(tex).isEmpty(), tex);
                icons.values().stream().filter(o -> !o.equals(tex)).forEach(o -> assertEquals(1, drawn(o).size(), o));
            });
        });
    }

    @Test
    void silkBarSitsInTheConfiguredCornerWithOnePiecePerSilk() {
        ItemStack spool = h.equip("weavers_spool", "belt");
        h.setStat(spool, "weaver", "passive_regen_time", 1000);
        Zombie zombie = zombie();
        for (int i = 0; i < 4; i++) {
            h.tick(20);
            h.player.attack(zombie);
        }
        h.tick(1);
        Draw bg = drawn("gui/silk/background").get(0);
        // Bottom-right corner: the 20 x 53 background ends at w - 5 and hh - 5, so it sits 5
        // pixels in from both edges.
        assertEquals(List.of(w - 25, hh - 58, 20, 53), List.of(bg.x(), bg.y(), bg.width(), bg.height()));
        List<Draw> silk = drawn("gui/silk/silk");
        // One piece per silk, stacked upward from hh - 16 in 4-pixel steps.
        assertEquals(List.of(hh - 16, hh - 20, hh - 24, hh - 28), silk.stream().map(Draw::y).toList());
        assertTrue(silk.stream().allMatch(d -> d.x() == w - 25 && d.width() == 20 && d.height() == 5));

        with(Config.SILK_BAR_CORNER, Config.SilkGUICorner.TOP_LEFT, () -> {
            Draw top = drawn("gui/silk/background").get(0);
            assertEquals(List.of(5, 5), List.of(top.x(), top.y()));
            // The first piece keeps its offset of 42 from the top of the background (hh - 16 minus
            // hh - 58), so at a top of 5 it lands at 47.
            assertEquals(47, drawn("gui/silk/silk").get(0).y());
        });
        h.curios().setEquippedCurio("belt", 0, ItemStack.EMPTY);
        h.tick(1);
        // Emptying the belt slot must remove both the background and the pieces on the next frame.
        assertTrue(drawn("gui/silk").isEmpty());
    }

    @Test
    void swiftedgeAndRunicPlateDrawOneMiniIconPerStack() {
        h.setStat(h.equip("swiftedge", "hands"), "head_start", "hit_count", 3);
        h.setStat(h.equip("runic_plate", "body"), "head_start", "hit_count", 2);
        h.tick(2);
        List<Draw> swords = drawn("stack/mini_sword"), shields = drawn("stack/mini_shield");
        assertEquals(List.of(right, right - 8, right - 16), xs(swords));
        assertEquals(List.of(right, right - 8), xs(shields));
        // The two rows are compared as a set, so the test accepts either relic on either row, as
        // long as they are 10 pixels apart.
        assertEquals(java.util.Set.of(hh - 49, hh - 59), java.util.Set.of(swords.get(0).y(), shields.get(0).y()));

        Zombie zombie = zombie();
        h.player.attack(zombie);
        // One attack by the player and one hit taken from the zombie should use up one sword stack
        // and one shield stack.
        h.player.hurt(h.level.damageSources().mobAttack(zombie), 2);
        h.tick(1);
        assertEquals(2, drawn("stack/mini_sword").size());
        assertEquals(1, drawn("stack/mini_shield").size());
        // Each switch hides only its own relic's row.
        with(Config.SWIFTEDGE_EFFECT_INDICATORS, false, () -> {
            assertTrue(drawn("stack/mini_sword").isEmpty());
            assertEquals(1, drawn("stack/mini_shield").size());
        });
        with(Config.RUNIC_PLATE_EFFECT_INDICATORS, false, () -> {
            assertTrue(drawn("stack/mini_shield").isEmpty());
            assertEquals(2, drawn("stack/mini_sword").size());
        });
    }

    @Test
    void modParticlesBecomeTheirClassesOnTheClientAndMoveByTheirTick() {
        double x = h.player.getX(), y = h.player.getY() + 1, z = h.player.getZ();
        // The count arguments are 3, 0, 1 and 0. A count of 0 still sends one particle, with the
        // deltas used as its motion, so six particles are expected.
        h.level.sendParticles(h.player, MoreRelics.GLITCHED_SOUL.get(), true, x, y, z, 3, 0, 0, 0, 0.07);
        h.level.sendParticles(h.player, MoreRelics.HOLY_FIRE.get(), true, x, y, z, 0, 0.5, 0, 0, 1.0);
        h.level.sendParticles(h.player, MoreRelics.WONDER_EXPLOSION.get(), true, x, y, z, 1, 0, 0, 0, 0);
        h.level.sendParticles(MoreRelics.ORBITING_HOLY_FIRE.get(), x, y, z, 0, 2.0, 0.0, 0.1, 1);
        // The copy keeps the particles in spawn order, so indices 0 to 2 are the glitched souls, 3
        // is holy fire, 4 is the wonder explosion and 5 is the orbiting particle.
        List<Particle> ps = List.copyOf(h.mc.level.particles);
        assertEquals(6, ps.size());
        for (int i = 0; i < 3; i++) {
            assertInstanceOf(VaryingAnimationParticle.class, ps.get(i));
            assertEquals(15, ps.get(i).getLifetime());
        }
        Particle holy = assertInstanceOf(VaryingAnimationParticle.class, ps.get(3));
        assertEquals(20, holy.getLifetime());
        Particle wonder = assertInstanceOf(VaryingSizedAnimationParticle.class, ps.get(4));
        assertTrue(wonder.getLifetime() >= 15 && wonder.getLifetime() <= 24);
        assertTrue(wonder.getBbWidth() >= 0.6F && wonder.getBbWidth() < 1.8F);
        assertTrue(wonder.getRed() > 0.8F && wonder.getRed() == wonder.getBlue());
        Particle orbit = assertInstanceOf(OrbitingParticle.class, ps.get(5));
        // The orbiting particle starts 2 blocks out along x, the first delta given to it.
        assertEquals(x + 2, orbit.getX(), 1e-9);

        h.mc.tick();
        assertEquals(x + 0.5, holy.getX(), 1e-9);
        h.mc.tick();
        // Holy fire moves 0.5 on the first tick and 0.3 on the second, so it has slowed down.
        assertEquals(x + 0.8, holy.getX(), 1e-6);
        // After two ticks the orbiting particle is at angle 0.2 on a circle of radius 2, that is
        // 0.1 per tick, the same as its third delta.
        assertEquals(x + 2 * Math.cos(0.2), orbit.getX(), 1e-9);
        assertEquals(z + 2 * Math.sin(0.2), orbit.getZ(), 1e-9);
        for (int i = 0; i < 23; i++) h.mc.tick();
        // 25 ticks in all outlast every lifetime checked above (at most 24), so only the orbiting
        // particle remains.
        assertEquals(List.of(orbit), h.mc.level.particles);
    }

    @Test
    void afterImagesKeepTheLastThreeStatesOnlyAtAcceleratingTen() {
        // Amplifier 9 is Accelerating level ten, because effect amplifiers count from zero.
        h.player.addEffect(new MobEffectInstance(MoreRelics.ACCELERATING, 200, 9));
        for (int i = 1; i <= 5; i++) {
            h.player.setPos(i, h.player.getY(), 0);
            h.tick(1);
        }
        // The positions x = 1 to 5 were recorded and only the last three remain, newest first.
        assertEquals(List.of(5.0, 4.0, 3.0), AfterImageTracker.get(h.mc.player).stream().map(s -> s.position().x).toList());
        h.player.removeEffect(MoreRelics.ACCELERATING);
        h.player.addEffect(new MobEffectInstance(MoreRelics.ACCELERATING, 200, 8));
        h.tick(1);
        // Dropping to amplifier 8 (level nine) empties the tracker on the next tick.
        assertTrue(AfterImageTracker.get(h.mc.player).isEmpty());
    }

    @Test
    void anotherPlayerAtAcceleratingTenIsDrawnWithThreeFadingGrayscaleAfterImages(@TempDir Path dir) throws Exception {
        Path png = dir.resolve("skin.png");
        // A blank 2 x 2 PNG is enough to act as the other player's skin file.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", png.toFile());
        ServerPlayer other = h.spawn(new ServerPlayer(h.server, h.level, new GameProfile(UUID.randomUUID(), "Other")), 0, h.player.getY(), 4);
        ResourceLocation skin = h.mc.getSkinManager().setSkinFile(other.getUUID(), png, PlayerSkin.Model.WIDE).texture();
        other.addEffect(new MobEffectInstance(MoreRelics.ACCELERATING, 200, 9));
        for (int i = 1; i <= 4; i++) {
            other.setPos(i, other.getY(), 4);
            h.tick(1);
        }
        h.mc.renderFrame(0);
        // The first frame asks for the grayscale skin; get waits for the conversion, and
        // runAllTasks then runs the client-thread work that registers the gray texture.
        MonochromePlayerLayer.getGrayscaleSkin(skin, other.getGameProfile()).get(10, TimeUnit.SECONDS);
        h.mc.runAllTasks();
        ResourceLocation gray = MonochromePlayerLayer.getGrayscaleSkin(skin, other.getGameProfile()).getNow(null);
        assertNotEquals(skin, gray);

        h.mc.renderFrame(0);
        Entity client = h.mc.level.getEntity(other.getId());
        List<Rendered> bodies = h.mc.getEntityRenderDispatcher().rendered.stream().filter(r -> r.entity().getUUID().equals(other.getUUID())).toList();
        assertEquals(List.of(client), bodies.stream().map(Rendered::entity).toList());
        // The body's render x minus the entity's previous x gives the offset between render space
        // and the world, so subtracting it from each image's pose gives back world x.
        double drawnX = bodies.get(0).pose().x() - client.xo;
        List<Drawn> images = h.mc.renderBuffers().bufferSource().drawn;
        // The other player stood at x = 1 to 4, so the three after-images are the last three
        // positions, newest first.
        assertEquals(List.of(4.0, 3.0, 2.0), images.stream().map(d -> d.pose().x() - drawnX).toList());
        // The alpha drops from 0xBF to 0x7F to 0x3F, so each older image is fainter; the colour
        // channels stay white.
        assertEquals(List.of(0xBFFFFFFF, 0x7FFFFFFF, 0x3FFFFFFF), images.stream().map(Drawn::color).toList());
        for (Drawn d : images) assertEquals(gray, d.texture());

        other.removeEffect(MoreRelics.ACCELERATING);
        other.addEffect(new MobEffectInstance(MoreRelics.ACCELERATING, 200, 8));
        h.tick(1);
        h.mc.renderFrame(0);
        assertTrue(AfterImageTracker.get((Player) client).isEmpty());
        assertTrue(h.mc.renderBuffers().bufferSource().drawn.isEmpty());
        // With the after-images gone, the player's body is still rendered exactly once.
        assertEquals(1, h.mc.getEntityRenderDispatcher().rendered.stream().filter(r -> r.entity() == client).count());

        // Changing worlds lets the hidden stand-in go, with the level it was made in
        Field standIns = PlayerAfterImageRenderer.class.getDeclaredField("IMAGES");
        // The IMAGES field is read by reflection, and setAccessible is needed for that read.
        standIns.setAccessible(true);
        assertEquals(1, ((Map<?, ?>) standIns.get(null)).size());
        h.mc.joinServer(h.player);
        h.tick(1);
        assertTrue(((Map<?, ?>) standIns.get(null)).isEmpty());
    }

    @Test
    void grayscaleSkinIsLuminancePlus40WithAlphaKeptAndCached(@TempDir Path dir) throws Exception {
        BufferedImage img = new BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, 0x80FF0000);
        img.setRGB(1, 0, 0xFF20C040);
        // The first pixel is pure red at half alpha, the second a mixed colour, and the third
        // opaque white.
        img.setRGB(2, 0, 0xFFFFFFFF);
        Path png = dir.resolve("skin.png");
        ImageIO.write(img, "png", png.toFile());
        GameProfile profile = h.mc.player.getGameProfile();
        ResourceLocation skin = h.mc.getSkinManager().setSkinFile(profile.getId(), png, PlayerSkin.Model.WIDE).texture();

        // Until the client thread has registered the gray texture, the original is handed back.
        assertEquals(skin, MonochromePlayerLayer.getGrayscaleSkin(skin, profile).get(10, TimeUnit.SECONDS));
        h.mc.runAllTasks();
        ResourceLocation gray = MonochromePlayerLayer.getGrayscaleSkin(skin, profile).getNow(null);
        assertNotEquals(skin, gray);
        NativeImage pixels = ((DynamicTexture) h.mc.getTextureManager().getTexture(gray)).getPixels();
        // 0x5E is 94, which is 54 of luminance for the red pixel plus 40, and the 0x80 alpha is
        // kept.
        assertEquals(0x805E5E5E, pixels.getPixelRGBA(0, 0));
        assertEquals(0xFFBCBCBC, pixels.getPixelRGBA(1, 0));
        // White stays at 0xFF, so luminance plus 40 is capped at 255.
        assertEquals(0xFFFFFFFF, pixels.getPixelRGBA(2, 0));
        int textures = h.mc.getTextureManager().textures().size();
        assertEquals(gray, MonochromePlayerLayer.getGrayscaleSkin(skin, profile).getNow(null));
        // A repeated request returns the same id and registers no new texture, so the gray skin is
        // cached per skin.
        assertEquals(textures, h.mc.getTextureManager().textures().size());
    }
}
