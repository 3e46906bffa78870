/*
 * Boots the mod through TestHost and checks its registrations and its config. RELICS and EFFECTS
 * map each registry name to the class its registered entry must be an instance of. The first test
 * also looks up sounds, particle types, data component types, the counter attachment and network
 * payload types by id. The second checks config defaults and the TOML files written at boot.
 */
package com.renvitia.morerelics;

import static com.renvitia.morerelics.TestHost.id;
import static java.util.Map.entry;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.renvitia.morerelics.effects.*;
import com.renvitia.morerelics.relics.*;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;

class LoaderTest {
    /**
     * The 29 relic items keyed by registry id; the ids don't always match the class names.
     */
    static final Map<String, Class<?>> RELICS = Map.ofEntries(entry("guts_orb", GutsOrb.class),
            entry("slumbering_amulet", SlumberingAmulet.class), entry("whispering_amulet", WhisperingAmulet.class),
            entry("made_in_heaven", MadeInHeaven.class), entry("mass_gauntlet", MassGauntlet.class),
            entry("eject_button", EjectButton.class), entry("shieldweave_cape", ShieldWeaveCape.class),
            entry("axolotl_cream", AxolotlCream.class), entry("sentient_rust", SentientRust.class),
            entry("opal_necklace", OpalNecklace.class), entry("tyrant_mask", TyrantMask.class),
            entry("king_crimson", KingCrimson.class), entry("crown_of_the_legend", CrownOfTheLegend.class),
            entry("bionic_eye", BionicEye.class), entry("thermoseismic_heart", ThermoseismicHeart.class),
            entry("biojoint", BioJoint.class), entry("whims_of_fate", WhimsOfFate.class),
            entry("depleted_spool", DepletedSpool.class), entry("weavers_spool", WeaversSpool.class),
            entry("converging_orb", ConvergingOrb.class), entry("graviton_glove", GravitumGlove.class),
            entry("gravitum_strider", GravitumStrider.class), entry("moodworm", MoodWorm.class),
            entry("runic_plate", RunicPlate.class), entry("swiftedge", Swiftedge.class),
            entry("twin_fangs", TwinFangs.class), entry("vertebrax", VertebraX.class),
            entry("wonder_of_u", WonderOfU.class), entry("epoch_apple", EpochApple.class));
    /**
     * The nine effects keyed by registry id.
     */
    static final Map<String, Class<?>> EFFECTS = Map.of("corrosion", Corrosion.class, "static", Static.class,
            "vulnerability", Vulnerability.class, "cyberpsychosis", Cyberpsychosis.class, "overload", Overload.class,
            "accelerating", Accelerating.class, "charred", Charred.class, "dazed", Dazed.class,
            "nullification", Nullification.class);

    @Test
    void modLoadsAndRegistersEverythingUnderItsName() {
        TestHost.boot();
        // Together with the namespace count below, this pins the map to exactly the mod's items:
        // every entry is registered with its class and no registered item is left out.
        assertEquals(29, RELICS.size());
        RELICS.forEach((name, cls) -> assertInstanceOf(cls, BuiltInRegistries.ITEM.get(id(name)), name));
        assertEquals(29, BuiltInRegistries.ITEM.keySet().stream().filter(k -> k.getNamespace().equals("morerelics")).count());
        EFFECTS.forEach((name, cls) -> assertInstanceOf(cls, BuiltInRegistries.MOB_EFFECT.get(id(name)), name));
        for (String s : List.of("heal", "bonk", "execute", "g_strider_leap", "g_strider_ready", "judgement", "judgement_bell",
                "judgement_storm", "miss", "wonder"))
            assertEquals(id(s), BuiltInRegistries.SOUND_EVENT.get(id(s)).getLocation(), s);
        for (String p : List.of("glitched_soul", "holy_fire", "orbiting_holy_fire", "wonder_explosion"))
            assertInstanceOf(SimpleParticleType.class, BuiltInRegistries.PARTICLE_TYPE.get(id(p)), p);
        for (String c : List.of("location", "bool_holder", "vector_deque_holder", "int_counter", "double_holder", "alt_int_counter",
                "alt_alt_int_counter", "alt_alt_alt_int_counter", "three_int_holder", "star"))
            assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.get(id(c)), c);
        // The counter attachment and three payload types must be registered under the mod's ids.
        assertNotNull(NeoForgeRegistries.ATTACHMENT_TYPES.get(id("counter")));
        for (String p : List.of("silk_counter", "soar_velocity", "sync_effect_icon"))
            assertTrue(NetworkRegistry.isRegistered(new CustomPacketPayload.Type<>(id(p))), p);
    }

    @Test
    void bothConfigsLoadWithDefaultsAndWriteTheirFiles() throws Exception {
        TestHost.boot();
        // Both specs must be loaded after boot with the listed defaults. These include the
        // weakness-to-strength opposite pair and levitation as the only excluded effect.
        assertTrue(Config.COMMON_SPEC.isLoaded() && Config.CLIENT_SPEC.isLoaded());
        assertEquals(20.0, Config.EJECT_BUTTON_PERCH.get());
        assertEquals(600, Config.MOODWORM_MOOD_DURATION.get());
        assertEquals("minecraft:strength", Config.getOpposites().get("minecraft:weakness"));
        assertEquals(List.of("minecraft:levitation"), Config.VERTEBRAX_EFFECT_EXCLUDE.get());
        assertEquals(Config.SilkGUICorner.BOTTOM_RIGHT, Config.SILK_BAR_CORNER.get());
        assertTrue(Config.GUTS_ICON_ENABLED.get());
        // Boot writes both config files under config/, relative to the working directory, and each
        // contains its default keys.
        assertTrue(Files.readString(Path.of("config/morerelics-common.toml")).contains("ejectButtonHealthPerch = 20.0"));
        assertTrue(Files.readString(Path.of("config/morerelics-client.toml")).contains("silkBarCorner = \"BOTTOM_RIGHT\""));
    }
}
