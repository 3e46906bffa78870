/*
 * Checks that config values edited in the common config file reach gameplay after a reload, and
 * that the buried-treasure loot table carries the amulet at the expected rate. The withCommonFile
 * helper rewrites chosen keys, reloads, runs a test body, then writes the original text back and
 * reloads again in a finally block. Because of that, each test that uses it leaves the file as it
 * found it, even when its body fails.
 */
package com.renvitia.morerelics;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.LootTables;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;

class LootConfigTest {
    /**
     * Like Runnable, but allowed to throw checked exceptions, so a test body can call methods that
     * declare them.
     */
    interface Body {
        void run() throws Exception;
    }

    // Edits keys of the common config file, reloads it the way the host's file watcher does, runs the body, then restores it.
    static void withCommonFile(Map<String, String> values, Body body) throws Exception {
        TestHost.boot();
        Path file = Path.of("config/morerelics-common.toml");
        String original = Files.readString(file), text = original;
        for (var e : values.entrySet()) {
            // Multiline mode lets ^ and $ match at each line, so only the line holding the key
            // changes. Group 1 keeps the indentation and "key = ", and the rest of the line is
            // replaced. quoteReplacement stops a $ or \ in the value from being read as a group
            // reference.
            String edited = text.replaceAll("(?m)^(\\s*" + e.getKey() + " = ).*$", "$1" + Matcher.quoteReplacement(e.getValue()));
            // Fails, naming the key, when nothing was replaced: either the key is absent, or the
            // file already holds exactly that value.
            assertNotEquals(text, edited, e.getKey());
            text = edited;
        }
        Files.writeString(file, text);
        ModLoader.reloadConfig(MoreRelics.MODID, ModConfig.Type.COMMON);
        try {
            body.run();
        } finally {
            // Restoring in finally keeps later tests from seeing the edited values after a failed
            // body.
            Files.writeString(file, original);
            ModLoader.reloadConfig(MoreRelics.MODID, ModConfig.Type.COMMON);
        }
    }

    @Test
    void buriedTreasureHoldsTheAmuletThreeRollsInFour() {
        TestHost.boot();
        Item amulet = TestHost.item("slumbering_amulet");
        LootTable chest = LootTables.load(ResourceLocation.withDefaultNamespace("chests/buried_treasure"));
        // A fixed seed makes the 4000 rolls the same on every run.
        RandomSource random = RandomSource.create(38);
        int found = 0, rolls = 4000;
        for (int i = 0; i < rolls; i++) {
            List<ItemStack> items = chest.getRandomItems(random).stream().filter(s -> s.is(amulet)).toList();
            // Each chest holds at most one amulet, in a stack of one.
            assertTrue(items.size() <= 1 && items.stream().allMatch(s -> s.getCount() == 1));
            found += items.size();
        }
        // A tolerance of 0.025 around 0.75 over 4000 rolls means found must lie between 2900 and
        // 3100.
        assertEquals(0.75, found / (double) rolls, 0.025);
        LootTable other = LootTables.load(ResourceLocation.withDefaultNamespace("chests/simple_dungeon"));
        // A second table is checked to have no pools at all, for contrast with the buried-treasure
        // table above.
        assertTrue(other.getPools().isEmpty());
    }

    @Test
    void damageCapChangedInTheFileIsWhatTheGauntletUses() throws Exception {
        withCommonFile(Map.of("massGauntletDamageCap", "1.0"), () -> {
            TestHost h = new TestHost();
            ItemStack gauntlet = h.equip("mass_gauntlet", "hands");
            h.setStat(gauntlet, "heavy_hitter", "perch", 10);
            Pig pig = h.spawn(new Pig(EntityType.PIG, h.level), 0, h.player.getY(), 1.5);
            // Twenty ticks let the player's attack strength recharge before the swing.
            h.tick(20);
            float before = pig.getHealth();
            h.player.attack(pig);
            // 1 base + perch 10% of 20 max health = 2, capped to 1
            assertEquals(2.0, before - pig.getHealth(), 1e-5);
        });
    }

    @Test
    void oppositesFromTheFileKeepWellFormedPairsOnly() throws Exception {
        TestHost.boot();
        // Reads the opposites once from the unedited file, before withCommonFile changes it.
        Config.getOpposites();
        // Of the four entries, one has three parts and one has an empty right side. Only the first
        // entry and the space-padded last one survive, the last with its spaces trimmed.
        withCommonFile(Map.of("oppositeEffectMappings",
                "[\"minecraft:poison|minecraft:regeneration\", \"a|b|c\", \"x|\", \" minecraft:hunger | minecraft:saturation \"]"),
                () -> assertEquals(Map.of("minecraft:poison", "minecraft:regeneration", "minecraft:hunger", "minecraft:saturation"),
                        Config.getOpposites()));
        // After the file is restored, the default mappings are back: weakness maps to strength,
        // and there are six pairs in all.
        assertEquals("minecraft:strength", Config.getOpposites().get("minecraft:weakness"));
        assertEquals(6, Config.getOpposites().size());
    }
}
