/*
 * Exercises the cyberware relics (bionic eye, biojoint, thermoseismic heart and vertebrax) and the
 * helper that sums their cyberpsychosis stats. Every test goes through a TestHost that equips
 * stacks into curio slots, sets relic levels and stats, spawns mobs and advances ticks. Each test
 * builds its own host, so equipment and entities don't carry over. Config values are static, so
 * every test that changes one restores it in a finally block. The cyber helper puts the player
 * under cyberpsychosis so each ability takes its enhanced branch.
 */
package com.renvitia.morerelics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.renvitia.morerelics.helper.CyberwareHelper;

import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationHandler;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel.SentParticle;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class CyberwareTest {
    /**
     * Gives the player 2400 ticks of cyberpsychosis, which outlasts every step the calling tests
     * run afterwards.
     */
    static void cyber(TestHost h) {
        h.player.addEffect(new MobEffectInstance(MoreRelics.CYBERPSYCHOSIS, 2400));
    }

    /**
     * Reads the amplifier of an effect the test expects the entity to have; the result of
     * getEffect is dereferenced directly, so call it only once the effect should be present.
     */
    static int amp(LivingEntity e, Holder<MobEffect> effect) {
        return e.getEffect(effect).getAmplifier();
    }

    /**
     * Remaining duration in ticks, with the same presence assumption as amp.
     */
    static int dur(LivingEntity e, Holder<MobEffect> effect) {
        return e.getEffect(effect).getDuration();
    }

    // CyberwareHelper

    @Test
    void dominancySumsCyberpsychosisStatsOfWornCyberwareWithItUnlocked() {
        // Eye and joint sit at relic level 5 and the heart at 6; all three get chance 4 and
        // durations 5, 6 and 7.
        TestHost h = new TestHost();
        ItemStack eye = h.equip("bionic_eye", "head");
        ItemStack joint = h.equip("biojoint", "body");
        ItemStack heart = h.equip("thermoseismic_heart", "necklace");
        h.setRelicLevel(eye, 5);
        h.setRelicLevel(joint, 5);
        h.setRelicLevel(heart, 6);
        for (ItemStack s : List.of(eye, joint, heart)) h.setStat(s, "cyberpsychosis", "chance", 4);
        h.setStat(eye, "cyberpsychosis", "duration", 5);
        h.setStat(joint, "cyberpsychosis", "duration", 6);
        h.setStat(heart, "cyberpsychosis", "duration", 7);
        // The result is {summed chance, summed duration}. Only eye and joint count, 4 + 4 = 8 and
        // 5 + 6 = 11, so the heart's stat is still locked at level 6.
        assertArrayEquals(new double[] {8, 11}, CyberwareHelper.GetCyberwareDominancy(h.player));
        // Raising the heart to level 7 unlocks its stat and adds 4 and 7, giving {12, 18}.
        h.setRelicLevel(heart, 7);
        assertArrayEquals(new double[] {12, 18}, CyberwareHelper.GetCyberwareDominancy(h.player));
    }

    @Test
    void wearersHitRollsTheSummedChanceForCyberpsychosisOfTheSummedDuration() {
        // The eye stays at its starting level, so its chance of 100 is locked. The joint at level
        // 5 contributes its duration of 6 but a chance of 0.
        TestHost h = new TestHost();
        ItemStack eye = h.equip("bionic_eye", "head");
        ItemStack joint = h.equip("biojoint", "body");
        h.setRelicLevel(joint, 5);
        h.setStat(eye, "cyberpsychosis", "chance", 100);
        h.setStat(joint, "cyberpsychosis", "chance", 0);
        h.setStat(eye, "cyberpsychosis", "duration", 5);
        h.setStat(joint, "cyberpsychosis", "duration", 6);
        Zombie zombie = h.spawn(new Zombie(EntityType.ZOMBIE, h.level), 1.5, h.player.getY(), 0);
        h.tick(20);
        // No roll can succeed here, because the only unlocked chance is 0.
        h.player.attack(zombie);
        assertFalse(h.player.hasEffect(MoreRelics.CYBERPSYCHOSIS), "eye locked, joint at chance 0");

        // Unlocking the eye makes the summed chance 100, so the next qualifying hit applies the
        // effect.
        h.setRelicLevel(eye, 5);
        h.tick(20);
        // Damage dealt to the zombie by a pig's mob attack must not trigger the roll; only the
        // wearer's own attack does.
        zombie.hurt(h.level.damageSources().mobAttack(h.pig(3)), 1);
        assertFalse(h.player.hasEffect(MoreRelics.CYBERPSYCHOSIS), "someone else's hit");
        h.tick(20);
        h.player.attack(zombie);
        // Duration is the summed stat in seconds times 20: (5 + 6) × 20 = 220 ticks. The joint's
        // duration counts even though its chance is 0.
        assertEquals(220, dur(h.player, MoreRelics.CYBERPSYCHOSIS));
        h.tick(20);
        h.player.attack(zombie);
        // After 20 more ticks the effect is down to 200. A hit while already under cyberpsychosis
        // neither re-rolls nor refreshes it.
        assertEquals(200, dur(h.player, MoreRelics.CYBERPSYCHOSIS), "not rolled again while under it");
    }

    // Bionic Eye

    ItemStack eye(TestHost h) {
        // Configures seeker with range 12, duration 12.5 and cooldown 110.7 on a freshly equipped
        // eye; the relic level is left unset.
        ItemStack eye = h.equip("bionic_eye", "head");
        h.setStat(eye, "seeker", "range", 12);
        // 12.5 seconds appears as 250 ticks of glowing and vulnerability on marked targets.
        h.setStat(eye, "seeker", "duration", 12.5);
        h.setStat(eye, "seeker", "cooldown", 110.7);
        return eye;
    }

    @Test
    void seekerMarksLivingInRangeWithConfiguredVulnerabilityAndCoolsDown() {
        TestHost h = new TestHost();
        // The zombie at x = 5 lies inside the 12-block range and the one at x = 14 lies outside
        // it.
        ItemStack eye = eye(h);
        Zombie near = h.spawn(new Zombie(EntityType.ZOMBIE, h.level), 5, h.player.getY(), 0);
        Zombie far = h.spawn(new Zombie(EntityType.ZOMBIE, h.level), 14, h.player.getY(), 0);
        // The vulnerability level is reset to 0 in finally even if activation throws, so later
        // tests see the default.
        Config.BIONIC_EYE_VUL_LEVEL.set(2);
        try {
            assertTrue(AbilityActivationHandler.activate(h.player, eye, "seeker"));
        } finally {
            Config.BIONIC_EYE_VUL_LEVEL.set(0);
        }
        // Both marks last 12.5 × 20 = 250 ticks, and the amplifier equals the configured level 2.
        assertEquals(250, dur(near, MobEffects.GLOWING));
        assertEquals(250, dur(near, MoreRelics.VULNERABILITY));
        assertEquals(2, amp(near, MoreRelics.VULNERABILITY));
        assertFalse(far.hasEffect(MoreRelics.VULNERABILITY) || far.hasEffect(MobEffects.GLOWING));
        // The wearer is not marked by its own seeker.
        assertFalse(h.player.hasEffect(MoreRelics.VULNERABILITY));
        // The 110.7 cooldown stat yields 2200 ticks (110 × 20), and one use grants 10 experience.
        assertEquals(2200, h.ability(eye, "seeker").getActivationCooldown());
        assertEquals(10, h.exp(eye));
        // Clearing the marks first shows that the second activation fails on the cooldown and
        // applies nothing.
        near.removeAllEffects();
        assertFalse(AbilityActivationHandler.activate(h.player, eye, "seeker"));
        assertFalse(near.hasEffect(MoreRelics.VULNERABILITY));
    }

    @Test
    void seekerUnderCyberpsychosisUsesEnhancedLevelAndOneSecondCooldown() {
        TestHost h = new TestHost();
        ItemStack eye = eye(h);
        Zombie near = h.spawn(new Zombie(EntityType.ZOMBIE, h.level), 5, h.player.getY(), 0);
        // Under cyberpsychosis the amplifier comes from the enhanced config level instead of the
        // vulnerability level; it is reset to 1 afterwards.
        cyber(h);
        Config.BIONIC_EYE_ENHANCED_VAL_LEVEL.set(3);
        try {
            assertTrue(AbilityActivationHandler.activate(h.player, eye, "seeker"));
        } finally {
            Config.BIONIC_EYE_ENHANCED_VAL_LEVEL.set(1);
        }
        assertEquals(3, amp(near, MoreRelics.VULNERABILITY));
        // The cooldown is one second (20 ticks) whatever the 110.7 stat says, so the eye fires
        // again after 20 ticks.
        assertEquals(20, h.ability(eye, "seeker").getActivationCooldown());
        h.tick(20);
        assertTrue(AbilityActivationHandler.activate(h.player, eye, "seeker"));
    }

    @Test
    void cyberpsychosisCutsARunningSeekerCooldownToOneSecond() {
        TestHost h = new TestHost();
        ItemStack eye = eye(h);
        // Seeker starts its normal 2200-tick cooldown, and one tick counts it down to 2199.
        assertTrue(AbilityActivationHandler.activate(h.player, eye, "seeker"));
        h.tick(1);
        assertEquals(2199, h.ability(eye, "seeker").getActivationCooldown());
        // Cyberpsychosis gained mid-cooldown clamps the running cooldown to 20 ticks on the next
        // tick, not just on later uses.
        cyber(h);
        h.tick(1);
        assertEquals(20, h.ability(eye, "seeker").getActivationCooldown());
    }

    // BioJoint

    ItemStack joint(TestHost h, int index) {
        // Places the joint at a chosen body-slot index, so a test can wear two joints side by side
        // at indices 0 and 1.
        ItemStack joint = new ItemStack(TestHost.item("biojoint"));
        h.curios().setEquippedCurio("body", index, joint);
        // Reduction scales between 5% and 12% with the share of max health that a single hit
        // takes.
        h.setStat(joint, "suspension", "min_reduction", 5);
        h.setStat(joint, "suspension", "max_reduction", 12);
        return joint;
    }

    @Test
    void suspensionReducesDamageMoreForBiggerHits() {
        TestHost h = new TestHost();
        ItemStack joint = joint(h, 0);
        h.player.hurt(h.level.damageSources().generic(), 10);
        // 10 of 20 max health: 5 + 0.5 * (12 - 5) = 8.5%
        assertEquals(20 - 9.15f, h.player.getHealth(), 1e-4);
        // The reduced hit grants the joint 3 experience.
        assertEquals(3, h.exp(joint));
        // Waiting 20 ticks lets the previous hit's 20-tick invulnerability window (see the
        // invulnerableTime check in the heart test) pass, so it doesn't absorb the next hurt.
        h.tick(20);
        h.player.setHealth(20);
        h.player.hurt(h.level.damageSources().generic(), 2);
        // 2 of 20 health is a 0.1 share, so the reduction is 5 + 0.1 × 7 = 5.7% and 2 × 0.943 is
        // taken.
        assertEquals(20 - 2 * 0.943f, h.player.getHealth(), 1e-4);
    }

    @Test
    void suspensionUnderCyberpsychosisGivesMaxReductionCappedAtSixty() {
        TestHost h = new TestHost();
        joint(h, 0);
        cyber(h);
        h.player.hurt(h.level.damageSources().generic(), 2);
        // Under cyberpsychosis even a 2-damage hit gets the full 12% maximum, so 2 × 0.88 is
        // taken.
        assertEquals(20 - 2 * 0.88f, h.player.getHealth(), 1e-4);
        h.tick(20);
        h.player.setHealth(20);
        ItemStack second = joint(h, 1);
        h.setAbilityLevel(second, "suspension", 5);
        // 12 + 35 = 47%
        h.player.hurt(h.level.damageSources().generic(), 10);
        // 10 × (1 − 0.47) = 5.3 damage taken.
        assertEquals(20 - 5.3f, h.player.getHealth(), 1e-4);
        h.tick(20);
        h.player.setHealth(20);
        // With the first joint also at level 5 the reduction reaches the 60% ceiling, so 4 of the
        // 10 damage is taken.
        h.setAbilityLevel(h.curios().findCurio("body", 0).orElseThrow().stack(), "suspension", 5);
        h.player.hurt(h.level.damageSources().generic(), 10);
        assertEquals(20 - 4f, h.player.getHealth(), 1e-4);
    }

    // Thermoseismic Heart

    ItemStack heart(TestHost h) {
        // A pyromania duration of 25 seconds becomes 500 ticks of overload. Discharge radius 1.5
        // and damage 3 are the base values that the discharge level multiplies.
        ItemStack heart = h.equip("thermoseismic_heart", "necklace");
        h.setStat(heart, "pyromania", "duration", 25);
        h.setStat(heart, "thermal_discharge", "radius", 1.5);
        h.setStat(heart, "thermal_discharge", "damage", 3);
        return heart;
    }

    void explode(TestHost h) {
        // Explosion damage with no source or attacker entity, 6 points, which shows clearly
        // whenever no heart cancels it.
        h.player.hurt(h.level.damageSources().explosion(null, null), 6);
    }

    @Test
    void pyromaniaTurnsExplosionsIntoOverloadStackingToLevelFour() {
        TestHost h = new TestHost();
        ItemStack heart = heart(h);
        // Non-explosion damage passes through untouched and grants no overload.
        h.player.hurt(h.level.damageSources().generic(), 4);
        assertEquals(16, h.player.getHealth());
        assertFalse(h.player.hasEffect(MoreRelics.OVERLOAD));
        // Lets the invulnerability from the generic hit expire before the explosions.
        h.tick(20);
        for (int level = 0; level < 5; level++) {
            explode(h);
            // Each explosion stacks one more amplifier, up to 3 (level IV), and refreshes the
            // duration to 25 × 20 = 500. The fifth explosion stays at 3.
            assertEquals(Math.min(level, 3), amp(h.player, MoreRelics.OVERLOAD));
            assertEquals(500, dur(h.player, MoreRelics.OVERLOAD));
            // Each cancelled explosion still leaves the 20-tick invulnerability window set.
            assertEquals(20, h.player.invulnerableTime);
        }
        // Health stays at 16, so all five explosions were fully absorbed.
        assertEquals(16, h.player.getHealth());
        // 5 x 20 experience: the first level's cost
        assertEquals(1, h.relic(heart).getLevelingData().getLevel());
        // With the heart unequipped, the same explosion lands for 6 damage, taking health from 16
        // to 10.
        h.curios().setEquippedCurio("necklace", 0, ItemStack.EMPTY);
        h.tick(20);
        explode(h);
        assertEquals(10, h.player.getHealth());
    }

    SentParticle flames(TestHost h) {
        // Expects exactly one FLAME batch among the particles the level sent and returns it for
        // the count and speed checks.
        List<SentParticle> flames = h.level.sentParticles.stream().filter(p -> p.options() == ParticleTypes.FLAME).toList();
        assertEquals(1, flames.size());
        return flames.get(0);
    }

    @Test
    void thermalDischargeScalesWithOverloadHurtsBurnsAndPushesThenSpendsIt() {
        TestHost h = new TestHost();
        ItemStack heart = heart(h);
        // Thermal discharge needs relic level 3.
        h.setRelicLevel(heart, 3);
        Pig pig = h.pig(2), far = h.pig(3);
        // One explosion gives Overload I (amplifier 0), which discharge turns into level 1.
        explode(h);
        assertTrue(AbilityActivationHandler.activate(h.player, heart, "thermal_discharge"));
        // Overload I: discharge level 1, radius 1.5 * 1.5, damage 3 * 1.5
        assertEquals(10 - 4.5f, pig.getHealth(), 1e-4);
        assertEquals(10, far.getHealth());
        // Level 1 sets 120 fire ticks and a 0.5 push along x, and the wearer's health stays at 20.
        assertEquals(120, pig.getRemainingFireTicks());
        assertEquals(0.5, pig.getDeltaMovement().x, 1e-6);
        assertEquals(20, h.player.getHealth());
        SentParticle p = flames(h);
        assertEquals(90, p.count());
        // Particle speed is 0.025 times the effective radius of 2.25.
        assertEquals(0.025 * 2.25, p.speed(), 1e-6);
        assertTrue(h.level.playedSounds.stream().anyMatch(s -> s.sound() == SoundEvents.DRAGON_FIREBALL_EXPLODE));
        // Without cyberpsychosis the discharge spends the overload and starts a 300-tick cooldown.
        // That cooldown blocks reuse until 300 ticks pass, and reactivation then works without any
        // overload.
        assertFalse(h.player.hasEffect(MoreRelics.OVERLOAD));
        assertEquals(300, h.ability(heart, "thermal_discharge").getActivationCooldown());
        assertFalse(AbilityActivationHandler.activate(h.player, heart, "thermal_discharge"));
        h.tick(300);
        assertTrue(AbilityActivationHandler.activate(h.player, heart, "thermal_discharge"));
    }

    @Test
    void thermalDischargeIsLockedBelowRelicLevelThree() {
        TestHost h = new TestHost();
        ItemStack heart = heart(h);
        // At relic level 2 activation is refused and no damage is dealt.
        h.setRelicLevel(heart, 2);
        Pig pig = h.pig(1);
        assertFalse(AbilityActivationHandler.activate(h.player, heart, "thermal_discharge"));
        assertEquals(10, pig.getHealth());
    }

    @Test
    void thermalDischargeUnderCyberpsychosisStartsAtLevelTwoAndKeepsOverload() {
        TestHost h = new TestHost();
        ItemStack heart = heart(h);
        h.setRelicLevel(heart, 3);
        Pig pig = h.pig(2.5);
        explode(h);
        cyber(h);
        assertTrue(AbilityActivationHandler.activate(h.player, heart, "thermal_discharge"));
        // Overload I raised to discharge level 2: radius 1.5 * 2, damage 3 * 2
        assertEquals(10 - 6f, pig.getHealth(), 1e-4);
        // Level 2 raises fire to 180 ticks, push to 0.75 and flames to 150, against 120, 0.5 and
        // 90 at level 1.
        assertEquals(180, pig.getRemainingFireTicks());
        assertEquals(0.75, pig.getDeltaMovement().x, 1e-6);
        assertEquals(150, flames(h).count());
        // Under cyberpsychosis the overload is not spent, and amplifier 0 remains.
        assertEquals(0, amp(h.player, MoreRelics.OVERLOAD));
    }

    // VertebraX

    ItemStack vertebrax(TestHost h, int level, double increase) {
        // Each call equips a vertebrax in the back slot with a 20% fortification reduction and the
        // given increase.
        ItemStack v = h.equip("vertebrax", "back");
        h.setRelicLevel(v, level);
        h.setStat(v, "fortification", "reduction", 20);
        h.setStat(v, "fortification", "increase", increase);
        return v;
    }

    @Test
    void inoculationPoisonsTheWearerEveryFiftyOneTicks() {
        TestHost h = new TestHost();
        // Level 0 with increase 0 is enough for inoculation.
        ItemStack v = vertebrax(h, 0, 0);
        h.tick(1);
        // After one tick the wearer has 100 ticks of poison and the relic has 1 experience.
        assertEquals(100, dur(h.player, MobEffects.POISON));
        assertEquals(1, h.exp(v));
        h.player.removeEffect(MobEffects.POISON);
        // 50 more ticks bring no new poison and the 51st reapplies it, so the period is 51 ticks.
        h.tick(50);
        assertFalse(h.player.hasEffect(MobEffects.POISON));
        h.tick(1);
        assertEquals(100, dur(h.player, MobEffects.POISON));
        assertEquals(2, h.exp(v));
    }

    @Test
    void fortificationShortensHarmfulEffectsOnlyAndNeverExcludedOnes() {
        TestHost h = new TestHost();
        // At relic level 2 fortification is still locked, and weakness keeps its 200 ticks.
        vertebrax(h, 2, 0);
        h.player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 1));
        assertEquals(200, dur(h.player, MobEffects.WEAKNESS));
        h.player.removeAllEffects();
        // Level 3 unlocks it: a harmful effect loses 20% of its duration (200 → 160) and keeps its
        // amplifier.
        vertebrax(h, 3, 0);
        h.player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 1));
        h.player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 200));
        h.player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200));
        assertEquals(160, dur(h.player, MobEffects.WEAKNESS));
        assertEquals(1, amp(h.player, MobEffects.WEAKNESS));
        // Levitation is in the default exclude list and speed is beneficial, so both keep 200
        // ticks. With increase 0 no opposite effect is granted.
        assertEquals(200, dur(h.player, MobEffects.LEVITATION));
        assertEquals(200, dur(h.player, MobEffects.MOVEMENT_SPEED));
        assertFalse(h.player.hasEffect(MobEffects.DAMAGE_BOOST));
        h.player.removeAllEffects();
        // Excluding weakness through config exempts it from shortening; finally restores the
        // levitation-only default that LoaderTest asserts.
        Config.VERTEBRAX_EFFECT_EXCLUDE.set(List.of("minecraft:weakness"));
        try {
            h.player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 1));
        } finally {
            Config.VERTEBRAX_EFFECT_EXCLUDE.set(List.of("minecraft:levitation"));
        }
        assertEquals(200, dur(h.player, MobEffects.WEAKNESS));
    }

    @Test
    void fortificationDroppingALevelGrantsTheOpposite() {
        TestHost h = new TestHost();
        // With increase 100, weakness II drops to amplifier 0 and keeps the 20% cut to 160.
        // Strength, its opposite in the config map, is added at amplifier 0 for 100 ticks with a
        // brewing sound.
        vertebrax(h, 3, 100);
        h.player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 1));
        assertEquals(0, amp(h.player, MobEffects.WEAKNESS));
        assertEquals(160, dur(h.player, MobEffects.WEAKNESS));
        assertEquals(0, amp(h.player, MobEffects.DAMAGE_BOOST));
        assertEquals(100, dur(h.player, MobEffects.DAMAGE_BOOST));
        assertTrue(h.level.playedSounds.stream().anyMatch(s -> s.sound() == SoundEvents.BREWING_STAND_BREW));
    }

    @Test
    void fortificationUnderCyberpsychosisReducesHalfAgainAndStrengthensTheOpposite() {
        TestHost h = new TestHost();
        vertebrax(h, 3, 0);
        cyber(h);
        h.player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 1));
        // Under cyberpsychosis the reduction grows by half: 20 × 1.5 = 30%, so 200 becomes 140.
        assertEquals(140, dur(h.player, MobEffects.WEAKNESS));
        assertEquals(1, amp(h.player, MobEffects.WEAKNESS));
        h.player.removeEffect(MobEffects.WEAKNESS);
        // With increase 100 under cyberpsychosis, weakness still drops to amplifier 0, but
        // strength is granted at amplifier 1 instead of 0.
        h.setStat(h.curios().findCurio("back", 0).orElseThrow().stack(), "fortification", "increase", 100);
        h.player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 1));
        assertEquals(0, amp(h.player, MobEffects.WEAKNESS));
        assertEquals(1, amp(h.player, MobEffects.DAMAGE_BOOST));
    }

    @Test
    void acquiredImmunityTurnsPoisonIntoRegeneration() {
        TestHost h = new TestHost();
        // Level 5 converts poison into regeneration with the same 120-tick duration and amplifier
        // 1.
        vertebrax(h, 5, 0);
        h.player.addEffect(new MobEffectInstance(MobEffects.POISON, 120, 1));
        assertFalse(h.player.hasEffect(MobEffects.POISON));
        assertEquals(120, dur(h.player, MobEffects.REGENERATION));
        assertEquals(1, amp(h.player, MobEffects.REGENERATION));
    }
}
