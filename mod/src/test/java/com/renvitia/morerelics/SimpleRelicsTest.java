/*
 * Runs nine tests over eight relics, each on a fresh TestHost. Each test equips a relic into a
 * curio slot and pins the stat that the expected numbers come from with setStat. It then advances
 * server and client ticks, or calls hurt and heal directly, and checks attributes, damage taken,
 * effects, relic experience, sounds, message keys and HUD icons. hit and icon are the shared
 * probes for damage and drawn indicators. Changed Config values are put back in a finally block,
 * because the mod and its config load only once per JVM and later tests read the same values.
 */
package com.renvitia.morerelics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.LocationHolder;
import com.renvitia.morerelics.helper.MoreRelicsHudIconManager;

import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import org.junit.jupiter.api.Test;

class SimpleRelicsTest {
    /**
     * Renders one client frame first so lastGui holds draws for the current state, then reports
     * whether any draw used a texture whose path contains the given text.
     */
    static boolean icon(TestHost h, String path) {
        h.mc.renderFrame(0);
        return h.mc.lastGui.draws.stream().anyMatch(d -> d.texture().getPath().contains(path));
    }

    // Damage the target took from one fresh hit (full health, no hurt cooldown).
    static float hit(LivingEntity target, DamageSource source, float amount) {
        target.setHealth(target.getMaxHealth());
        // Clearing the hurt cooldown matters because LivingEntity.hurt only partly applies, or
        // ignores, a hit that lands during it; repeated calls would then measure less than the
        // full damage.
        target.invulnerableTime = 0;
        target.hurt(source, amount);
        return target.getMaxHealth() - target.getHealth();
    }

    @Test
    void ejectButtonSpeedsUpAtOrUnderTheThresholdAndDropsItAboveAndOnUnequip() {
        TestHost h = new TestHost();
        ItemStack stack = h.equip("eject_button", "belt");
        h.setStat(stack, "nope", "speed", 1.5);
        h.setAbilityLevel(stack, "nope", 1);
        // With health 3 and a speed stat of 1.5, the multiplier is 1 + 1.5 + (3 - 1.5) / 3 = 1 +
        // 1.5 + 0.5 = 3, so fast is three times the base speed.
        double base = h.player.getAttributeBaseValue(Attributes.MOVEMENT_SPEED), fast = base * (1 + 1.5 + (3 - 1.5) / 3);
        h.tick(1);
        assertEquals(base, h.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        h.player.setHealth(3);
        h.tick(1);
        assertEquals(fast, h.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        // Health 5 is a quarter of the 20 maximum, so it is above the limit of 20 that the finally
        // block restores and the bonus is gone. Raising EJECT_BUTTON_PERCH to 25 puts the same
        // health at the threshold, and the bonus returns.
        h.player.setHealth(5);
        h.tick(1);
        assertEquals(base, h.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        Config.EJECT_BUTTON_PERCH.set(25.0);
        try {
            h.tick(1);
            assertEquals(fast, h.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        } finally {
            Config.EJECT_BUTTON_PERCH.set(20.0);
        }
        // Health 3 would qualify again, so the speed falling back to base comes only from emptying
        // the belt slot.
        h.player.setHealth(3);
        h.curios().setEquippedCurio("belt", 0, ItemStack.EMPTY);
        h.tick(1);
        assertEquals(base, h.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
    }

    @Test
    void gutsOrbRaisesAttackWhileHarmedOrBurningWithItsIconAndExperience() {
        TestHost h = new TestHost();
        // The mod stays loaded across tests, so icon state left by an earlier test could otherwise
        // make the assertFalse checks below fail.
        MoreRelicsHudIconManager.ClientOnlyHandler.clearClient();
        ItemStack stack = h.equip("guts_orb", "charm");
        h.setStat(stack, "guts", "damage_perchantage", 0.3);
        // Speed is a beneficial effect, so attack stays at the base 1.0; the harmful blindness
        // below is what turns the bonus on.
        h.player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400));
        h.tick(1);
        assertEquals(1.0, h.player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertFalse(icon(h, "indicators/guts"));
        h.player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 400));
        h.tick(10);
        assertEquals(1.3, h.player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertTrue(icon(h, "indicators/guts"));
        // Experience is still 0 eleven ticks after equipping and reaches 1 on the twelfth, which
        // pins the tick on which the relic grants it.
        assertEquals(0, h.exp(stack));
        h.tick(1);
        assertEquals(1, h.exp(stack));
        h.player.removeEffect(MobEffects.BLINDNESS);
        h.tick(1);
        assertEquals(1.0, h.player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertFalse(icon(h, "indicators/guts"));
        h.player.igniteForSeconds(10);
        h.tick(1);
        assertEquals(1.3, h.player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        h.curios().setEquippedCurio("charm", 0, ItemStack.EMPTY);
        h.tick(1);
        assertEquals(1.0, h.player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertFalse(icon(h, "indicators/guts"));
    }

    @Test
    void depletedSpoolEatsHeldStringAndOneRegenPotionThenBecomesWeaversSpool() {
        TestHost h = new TestHost();
        ItemStack spool = h.equip("depleted_spool", "belt");
        h.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STRING, 3));
        h.tick(1);
        // One tick takes one string: the stack goes from 3 to 2, the stored X counts 1, and a
        // single pickup sound plays.
        assertEquals(2, h.player.getMainHandItem().getCount());
        assertEquals(1, DataComponentHandler.getTripleStorage(spool).getX());
        assertEquals(1, h.sounds(SoundEvents.ITEM_PICKUP));
        // With the counter preset to 299, two ticks move it only to 300 and take only one more
        // string, so the spool stops eating at 300.
        spool.set(DataComponentHandler.THREE_INT_HOLDER, new LocationHolder(299, 0, 0));
        h.tick(2);
        assertEquals(1, h.player.getMainHandItem().getCount());
        assertEquals(300, DataComponentHandler.getTripleStorage(spool).getX());
        ItemStack water = new ItemStack(Items.POTION);
        water.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.WATER));
        h.player.setItemInHand(InteractionHand.MAIN_HAND, water);
        h.tick(1);
        assertEquals(1, water.getCount());
        ItemStack regen = new ItemStack(Items.POTION);
        regen.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.LONG_REGENERATION));
        h.player.setItemInHand(InteractionHand.MAIN_HAND, regen);
        h.tick(1);
        // Water was left in hand, but long regeneration is consumed at once. The spool then leaves
        // the belt slot, a weavers_spool is in the main inventory, and one brew sound and the
        // evolve message follow.
        assertTrue(regen.isEmpty());
        assertEquals(1, h.sounds(SoundEvents.BREWING_STAND_BREW));
        assertEquals(List.of("tooltip.morerelics.depleted_spool_evolve"), h.messageKeys());
        assertTrue(h.player.getInventory().items.stream().anyMatch(s -> s.is(TestHost.item("weavers_spool"))));
        assertTrue(h.curios().findCurio("belt", 0).isEmpty());
    }

    @Test
    void massGauntletAddsPercentOfMaxHealthThenWaitsOutItsConfigCooldown() {
        TestHost h = new TestHost();
        ItemStack stack = h.equip("mass_gauntlet", "hands");
        h.setStat(stack, "heavy_hitter", "perch", 10);
        Pig pig = h.pig(1.5);
        DamageSource melee = h.player.damageSources().playerAttack(h.player);
        // The bonus of 2 matches 10 percent of 20, the player's maximum health; a pig has 10,
        // which would give 1. The relic also gains 2 experience.
        assertEquals(3 + 2, hit(pig, melee, 3), 1e-5);
        assertEquals(2, h.exp(stack));
        // Three ticks after the boosted hit, the config cooldown still blocks the bonus; the
        // fourth tick ends it.
        h.tick(3);
        assertEquals(3, hit(pig, melee, 3), 1e-5);
        h.tick(1);
        assertEquals(3 + 2, hit(pig, melee, 3), 1e-5);
    }

    @Test
    void massGauntletBonusIsCappedAndCanBeLimitedToMelee() {
        TestHost h = new TestHost();
        h.setStat(h.equip("mass_gauntlet", "hands"), "heavy_hitter", "perch", 10);
        Pig pig = h.pig(1.5);
        DamageSource melee = h.player.damageSources().playerAttack(h.player);
        DamageSource thrown = h.player.damageSources().thrown(h.player, h.player);
        // Under the default config a thrown hit also gets the bonus; the four ticks then wait out
        // the cooldown.
        assertEquals(3 + 2, hit(pig, thrown, 3), 1e-5);
        h.tick(4);
        Config.MASS_GAUNTLET_DAMAGE_CAP.set(0.5);
        Config.MASS_GAUNTLET_ONLY_MELEE.set(true);
        try {
            // With the cap at 0.5 and melee only, the thrown hit gets nothing and the melee hit
            // gets 0.5 instead of the uncapped 2.
            assertEquals(3, hit(pig, thrown, 3), 1e-5);
            assertEquals(3.5, hit(pig, melee, 3), 1e-5);
        } finally {
            Config.MASS_GAUNTLET_DAMAGE_CAP.set(Double.MAX_VALUE);
            Config.MASS_GAUNTLET_ONLY_MELEE.set(false);
        }
    }

    @Test
    void opalNecklaceCancelsAHitThenRechargesWithIconAndReadyMessage() {
        TestHost h = new TestHost();
        MoreRelicsHudIconManager.ClientOnlyHandler.clearClient();
        ItemStack stack = h.equip("opal_necklace", "necklace");
        h.setStat(stack, "bubble_shield", "cooldown", 2);
        h.tick(1);
        assertTrue(icon(h, "indicators/bubble_shield"));
        DamageSource generic = h.player.damageSources().generic();
        // The blocked hit returns false and leaves health at 20. It still grants the full 20 ticks
        // of invulnerability and plays the break sound once, and experience reads 5, the damage
        // blocked.
        assertFalse(h.player.hurt(generic, 5));
        assertEquals(20, h.player.getHealth());
        assertEquals(20, h.player.invulnerableTime);
        assertEquals(1, h.sounds(SoundEvents.AMETHYST_CLUSTER_BREAK));
        assertEquals(5, h.exp(stack));
        // hit clears that invulnerability, so this shows the spent shield lets the next 5 damage
        // through.
        assertEquals(5, hit(h.player, generic, 5));
        // A cooldown stat of 2 matches 40 ticks at 20 ticks per second. After 40 ticks the shield
        // is still down; on the 41st the icon returns and the ready message arrives as an overlay
        // message.
        h.tick(40);
        assertFalse(icon(h, "indicators/bubble_shield"));
        assertTrue(h.messageKeys().isEmpty());
        h.tick(1);
        assertTrue(icon(h, "indicators/bubble_shield"));
        assertEquals(List.of("tooltip.morerelics.opal_necklace.bubble_shield_ready"), h.messageKeys());
        assertTrue(h.player.receivedMessages.get(0).overlay());
        assertEquals(0, hit(h.player, generic, 5));
        // The shield was used on the hit just above; 41 ticks later it has recharged again.
        h.tick(41);
        assertTrue(icon(h, "indicators/bubble_shield"));
        h.curios().setEquippedCurio("necklace", 0, ItemStack.EMPTY);
        h.tick(1);
        assertFalse(icon(h, "indicators/bubble_shield"));
    }

    @Test
    void whimsOfFateRollsAD20OnEachHit() {
        TestHost h = new TestHost();
        ItemStack stack = h.equip("whims_of_fate", "charm");
        h.setStat(stack, "just_one_more", "damage_reduction_per", 1);
        DamageSource generic = h.player.damageSources().generic();
        int ones = 0, twenties = 0;
        // Hits continue until both 1 and 20 have come up twice. With a 1 in 20 chance per face,
        // 2000 hits make running out very unlikely.
        for (int i = 0; i < 2000 && (ones < 2 || twenties < 2); i++) {
            float taken = hit(h.player, generic, 4);
            int roll = (int) DataComponentHandler.getTripleStorage(stack).getX();
            // Roll 1 doubles the 4 damage to 8 and roll 20 cancels it. Any other roll cuts damage
            // by one percent per point at this stat of 1, e.g. roll 10 gives 4 * 90 / 100 = 3.6.
            float expected = roll == 1 ? 8 : roll == 20 ? 0 : 4 * (100 - roll) / 100f;
            assertEquals(expected, taken, 1e-5, "roll " + roll);
            if (roll == 1) ones++;
            if (roll == 20) twenties++;
        }
        assertTrue(ones >= 2 && twenties >= 2);
        LocationHolder tally = DataComponentHandler.getTripleStorage(stack);
        // Y tallies the 20s and Z the 1s across all hits.
        assertEquals(twenties, tally.getY());
        assertEquals(ones, tally.getZ());
        assertEquals(twenties, h.sounds(SoundEvents.PLAYER_LEVELUP));
        assertEquals(ones, h.sounds(SoundEvents.WITHER_HURT));
        assertEquals(ones, h.messageKeys().stream().filter("action.morerelics.roll1"::equals).count());
        assertEquals(twenties, h.messageKeys().stream().filter("action.morerelics.roll20"::equals).count());
    }

    @Test
    void axolotlCreamsMultiplyHealing() {
        TestHost h = new TestHost();
        ItemStack first = h.equip("axolotl_cream", "body");
        h.setStat(first, "mend_moisturize", "multip", 0.5);
        h.player.setHealth(10);
        h.player.heal(2);
        // Healing 2 with the 0.5 multiplier restores 3, taking health from 10 to 13, and the relic
        // earns 2 experience.
        assertEquals(13, h.player.getHealth(), 1e-5);
        assertEquals(2, h.exp(first));
        ItemStack second = new ItemStack(TestHost.item("axolotl_cream"));
        h.curios().setEquippedCurio("body", 1, second);
        h.setStat(second, "mend_moisturize", "multip", 0.25);
        h.player.setHealth(10);
        h.player.heal(4);
        // The two multipliers add: 4 * (1 + 0.5 + 0.25) = 7, giving 17. Multiplying them, 4 * 1.5
        // * 1.25 = 7.5, would give 17.5 and fail.
        assertEquals(17, h.player.getHealth(), 1e-5);
    }

    @Test
    void sentientRustStacksCorrosionOnEachFreshHitUpToLevelTen() {
        TestHost h = new TestHost();
        ItemStack stack = h.equip("sentient_rust", "ring");
        h.setStat(stack, "corrosive", "seconds", 20);
        Pig pig = h.pig(1.5);
        DamageSource melee = h.player.damageSources().playerAttack(h.player);
        pig.hurt(melee, 1);
        MobEffectInstance corrosion = pig.getEffect(MoreRelics.CORROSION);
        assertEquals(0, corrosion.getAmplifier());
        // A seconds stat of 20 becomes a 400-tick effect.
        assertEquals(400, corrosion.getDuration());
        assertEquals(1, h.exp(stack));
        // This hit lands inside the pig's hurt cooldown, so the amplifier stays 0; only once
        // invulnerableTime is cleared does the next hit raise it to 1.
        pig.hurt(melee, 1);
        assertEquals(0, pig.getEffect(MoreRelics.CORROSION).getAmplifier());
        pig.invulnerableTime = 0;
        pig.hurt(melee, 1);
        assertEquals(1, pig.getEffect(MoreRelics.CORROSION).getAmplifier());
        // Amplifier 9 is level ten. A hit at that level keeps 9 and resets the short 10-tick
        // duration to the full 400.
        pig.addEffect(new MobEffectInstance(MoreRelics.CORROSION, 10, 9));
        pig.invulnerableTime = 0;
        pig.hurt(melee, 1);
        assertEquals(9, pig.getEffect(MoreRelics.CORROSION).getAmplifier());
        assertEquals(400, pig.getEffect(MoreRelics.CORROSION).getDuration());
    }
}
