/*
 * Exercises abilities of five relics: the Weaver's Spool, ShieldWeave Cape, Gravitum Glove,
 * Gravitum Strider and Moodworm. Each test sets stats and levels on an equipped stack, drives
 * server ticks, attacks or ability casts, then reads the stack's counters, the player's attributes
 * and health, recorded sounds and particles, and the payloads in PacketDistributor.SENT. The
 * spool's silk lives in the stack's INT_COUNTER. The strider's post-leap counter and the worm's
 * mood live in ALT_INT_COUNTER, read by alt. Tests that change a Config value restore it in
 * finally, so later tests see the default.
 */
package com.renvitia.morerelics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;
import com.renvitia.morerelics.network.SilkCounterPayload;
import com.renvitia.morerelics.network.SoarVelocityPayload;
import com.renvitia.morerelics.network.SyncEffectIconPayload;

import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationHandler;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class SilkGravityTest {
    static int silk(ItemStack s) {
        return DataComponentHandler.getIntegerCounter(s).current();
    }

    static void setSilk(ItemStack s, int n) {
        // Replaces the counter component outright, so a test can start from any silk amount.
        s.set(DataComponentHandler.INT_COUNTER, new IntegerCounter(n));
    }

    static int alt(ItemStack s) {
        return DataComponentHandler.getAltIntegerCounter(s).current();
    }

    static List<CustomPacketPayload> sent(TestHost h) {
        // Only payloads addressed to this host's player, in send order.
        return PacketDistributor.SENT.stream().filter(s -> s.player() == h.player).map(PacketDistributor.Sent::payload).toList();
    }

    static CustomPacketPayload lastSent(TestHost h) {
        List<CustomPacketPayload> all = sent(h);
        // Throws on an empty list, since get(−1) is out of range.
        return all.get(all.size() - 1);
    }

    static double attr(TestHost h, Holder<Attribute> a) {
        return h.player.getAttributeValue(a);
    }

    static boolean cast(TestHost h, ItemStack s, String ability) {
        // True only when the ability actually activated; a refused cast changes nothing the tests
        // check.
        return AbilityActivationHandler.activate(h.player, s, ability);
    }

    // Weaver's Spool

    @Test
    void weaverGrowsOneSilkPerRegenTimeUpToThree() {
        TestHost h = new TestHost();
        ItemStack spool = h.equip("weavers_spool", "belt");
        h.setStat(spool, "weaver", "passive_regen_time", 1);
        // With passive_regen_time 1, twenty ticks add no silk and the twenty-first adds one.
        h.tick(20);
        assertEquals(0, silk(spool));
        h.tick(1);
        assertEquals(1, silk(spool));
        // Each silk gained also gives the spool 3 experience.
        assertEquals(3, h.exp(spool));
        assertEquals(new SilkCounterPayload(1), lastSent(h));
        setSilk(spool, 3);
        // Passive growth stops at three: 42 more ticks leave the counter at 3.
        h.tick(42);
        assertEquals(3, silk(spool));
    }

    @Test
    void weaverGainsSilkForDamageDealtUpToTen() {
        TestHost h = new TestHost();
        ItemStack spool = h.equip("weavers_spool", "belt");
        Pig pig = h.pig(1);
        h.player.attack(pig);
        // Dealing damage gives one silk.
        assertEquals(1, silk(spool));
        assertEquals(3, h.exp(spool));
        assertEquals(new SilkCounterPayload(1), lastSent(h));
        // Taking damage from a zombie gives none.
        h.player.hurt(h.player.damageSources().mobAttack(h.spawn(new Zombie(EntityType.ZOMBIE, h.level), 1, h.player.getY(), 1)), 1);
        assertEquals(1, silk(spool));
        setSilk(spool, 10);
        // Clears the pig's hurt cooldown so the second hit lands; at 10 silk it adds nothing more.
        pig.invulnerableTime = 0;
        h.player.attack(pig);
        assertEquals(10, silk(spool));
    }

    @Test
    void bindHealsAndShieldsForSixSilkThenCoolsDown() {
        TestHost h = new TestHost();
        ItemStack spool = h.equip("weavers_spool", "belt");
        h.setStat(spool, "bind", "healing_amount", 3);
        h.player.setHealth(10);
        setSilk(spool, 5);
        // Five silk is below bind's cost of six, so the cast fails and health stays at 10.
        assertFalse(cast(h, spool, "bind"));
        assertEquals(10, h.player.getHealth());
        setSilk(spool, 8);
        assertTrue(cast(h, spool, "bind"));
        // Health 10 + healing_amount 3 = 13, and silk 8 − 6 = 2.
        assertEquals(13, h.player.getHealth());
        assertEquals(80, h.player.getEffect(MobEffects.ABSORPTION).getDuration());
        assertEquals(0, h.player.getEffect(MobEffects.ABSORPTION).getAmplifier());
        assertEquals(1, h.sounds(MoreRelics.HEAL.value()));
        assertEquals(2, silk(spool));
        assertEquals(new SilkCounterPayload(2), lastSent(h));
        setSilk(spool, 12);
        // With silk refilled to 12, bind is still cooling down after 19 ticks. After the 20th tick
        // it casts again, leaving 12 − 6 = 6.
        h.tick(19);
        assertFalse(cast(h, spool, "bind"));
        h.tick(1);
        assertTrue(cast(h, spool, "bind"));
        assertEquals(6, silk(spool));
    }

    @Test
    void soarLaunchesAlongLookForThreeSilkFromLevelThree() {
        TestHost h = new TestHost();
        ItemStack spool = h.equip("weavers_spool", "belt");
        h.setStat(spool, "soar", "leap_power", 1.2);
        h.setStat(spool, "soar", "speed_duration", 8);
        // A pitch of −90 looks straight up, so the launch is (0, 1.2, 0).
        h.player.setXRot(-90);
        h.player.fallDistance = 5;
        setSilk(spool, 3);
        h.setRelicLevel(spool, 2);
        // Level 2 is refused even with enough silk; at level 3, two silk is refused.
        assertFalse(cast(h, spool, "soar"));
        h.setRelicLevel(spool, 3);
        setSilk(spool, 2);
        assertFalse(cast(h, spool, "soar"));
        setSilk(spool, 3);
        assertTrue(cast(h, spool, "soar"));
        assertEquals(0, silk(spool));
        SoarVelocityPayload soar = (SoarVelocityPayload) sent(h).stream().filter(p -> p instanceof SoarVelocityPayload).findFirst().orElseThrow();
        assertArrayEquals(new double[] {0, 1.2, 0}, new double[] {soar.x(), soar.y(), soar.z()}, 1e-6);
        // The silk update is the last payload, so it is sent after the velocity payload.
        assertEquals(new SilkCounterPayload(0), lastSent(h));
        assertEquals(0, h.player.fallDistance);
        // speed_duration 8 gives 160 ticks, at 20 ticks a second.
        assertEquals(160, h.player.getEffect(MobEffects.MOVEMENT_SPEED).getDuration());
        assertEquals(1, h.sounds(SoundEvents.ENDER_DRAGON_FLAP));
    }

    @Test
    void unravelHurtsAndSlowsLivingWithinFourBlocksForSevenSilkFromLevelSix() {
        TestHost h = new TestHost();
        ItemStack spool = h.equip("weavers_spool", "belt");
        h.setStat(spool, "unravel", "damage", 5);
        h.setStat(spool, "unravel", "slow_duration", 2.5);
        // The near pig is inside the four-block radius and the far pig outside it.
        Pig near = h.pig(3);
        Pig far = h.pig(6);
        setSilk(spool, 7);
        h.setRelicLevel(spool, 5);
        // Level 5 is refused; at level 6, six silk is refused.
        assertFalse(cast(h, spool, "unravel"));
        h.setRelicLevel(spool, 6);
        setSilk(spool, 6);
        assertFalse(cast(h, spool, "unravel"));
        setSilk(spool, 7);
        assertTrue(cast(h, spool, "unravel"));
        // The near pig drops from 10 to 5 health; slow_duration 2.5 gives 50 ticks, at amplifier
        // 2.
        assertEquals(5, near.getHealth());
        assertEquals(50, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());
        assertEquals(2, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(10, far.getHealth());
        assertFalse(far.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // 7 spent, 1 gained back by the weaver for the damage dealt to the near pig
        assertEquals(1, silk(spool));
        // One END_ROD particle send, with a count of 90.
        assertEquals(List.of(90), h.level.sentParticles.stream().filter(p -> p.options() == ParticleTypes.END_ROD).map(p -> p.count()).toList());
        assertEquals(1, h.sounds(SoundEvents.FIREWORK_ROCKET_BLAST));
    }

    // ShieldWeave Cape

    static int blocked(TestHost h, int hits) {
        int blocked = 0;
        for (int i = 0; i < hits; i++) {
            // Resets invulnerability and health before each hit, so every hit is judged on its
            // own.
            h.player.invulnerableTime = 0;
            h.player.setHealth(20);
            // A blocked hit returns false, leaves health at 20 and still sets the 20-tick
            // invulnerability.
            if (!h.player.hurt(h.player.damageSources().generic(), 1)) {
                assertEquals(20, h.player.getHealth());
                assertEquals(20, h.player.invulnerableTime);
                blocked++;
            }
        }
        return blocked;
    }

    @Test
    void impactShieldBlocksHitsAtItsChanceCappedAtAThird() {
        TestHost h = new TestHost();
        ItemStack cape = h.equip("shieldweave_cape", "back");
        h.setStat(cape, "impact_shield", "flat_chance", 50);
        h.setStat(cape, "impact_shield", "per_armor", 0);
        // Uncapped, a 50% chance would block about 200 of 400 hits. The window 90–170 brackets the
        // third, about 133.
        int blocked = blocked(h, 400);
        assertTrue(blocked > 90 && blocked < 170, "blocked " + blocked);
        // One golem-repair sound plays for each blocked hit.
        assertEquals(blocked, h.sounds(SoundEvents.IRON_GOLEM_REPAIR));
    }

    @Test
    void impactShieldChanceGrowsWithArmor() {
        TestHost h = new TestHost();
        ItemStack cape = h.equip("shieldweave_cape", "back");
        h.setStat(cape, "impact_shield", "flat_chance", 0);
        h.setStat(cape, "impact_shield", "per_armor", 0.5);
        // With zero armor and zero flat chance, nothing is blocked.
        assertEquals(0, blocked(h, 300));
        h.player.getAttribute(Attributes.ARMOR).setBaseValue(20);
        // 20 armor × 0.5 = 10, read in percent like flat_chance, is about 40 of 400 hits; the
        // window 15–70 allows for chance.
        int blocked = blocked(h, 400);
        assertTrue(blocked > 15 && blocked < 70, "blocked " + blocked);
    }

    @Test
    void dynamicThreadRaisesArmorByPerchPercentFromLevelFiveUntilUnequipped() {
        TestHost h = new TestHost();
        ItemStack cape = h.equip("shieldweave_cape", "back");
        h.setStat(cape, "dynamic_thread", "perch", 8);
        h.player.getAttribute(Attributes.ARMOR).setBaseValue(10);
        h.setRelicLevel(cape, 4);
        h.tick(1);
        assertEquals(10, attr(h, Attributes.ARMOR), 1e-6);
        h.setRelicLevel(cape, 5);
        h.tick(1);
        // perch 8 adds 8% of 10 armor: 10.8 at level 5, back to 10 at level 4.
        assertEquals(10.8, attr(h, Attributes.ARMOR), 1e-6);
        h.setRelicLevel(cape, 4);
        h.tick(1);
        assertEquals(10, attr(h, Attributes.ARMOR), 1e-6);
        h.setRelicLevel(cape, 5);
        h.tick(1);
        h.curios().setEquippedCurio("back", 0, ItemStack.EMPTY);
        h.tick(1);
        // Unequipping removes the bonus, as dropping to level 4 does.
        assertEquals(10, attr(h, Attributes.ARMOR), 1e-6);
    }

    // Gravitum Glove

    @Test
    void allInTradesAttackSpeedForDamageUntilUnequipped() {
        TestHost h = new TestHost();
        ItemStack glove = h.equip("graviton_glove", "hands");
        h.setStat(glove, "all_in", "damage_boost", 1.5);
        h.tick(1);
        // damage_boost 1.5 takes the base attack damage of 1 to 1.5.
        assertEquals(1.5, attr(h, Attributes.ATTACK_DAMAGE), 1e-6);
        // Attack speed 4 loses 0.667 of itself: 4 × 0.333 = 1.332.
        assertEquals(4 * (1 - 0.667), attr(h, Attributes.ATTACK_SPEED), 1e-6);
        h.curios().setEquippedCurio("hands", 0, ItemStack.EMPTY);
        h.tick(1);
        assertEquals(1, attr(h, Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(4, attr(h, Attributes.ATTACK_SPEED), 1e-6);
    }

    // Full-strength hit on a 100-health pig with the glove's 1.5 damage boost; returns the health lost.
    static float hit(TestHost h, Pig pig, double baseDamage) {
        h.player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(baseDamage);
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        pig.setHealth(100);
        // Twenty ticks recharge the attack, so each hit is at full strength.
        h.tick(20);
        h.player.attack(pig);
        return 100 - pig.getHealth();
    }

    @Test
    void bonkDoublesStrongHitsDazesAndPlaysBonk() {
        TestHost h = new TestHost();
        ItemStack glove = h.equip("graviton_glove", "hands");
        h.setStat(glove, "all_in", "damage_boost", 1.5);
        h.setStat(glove, "bonk", "chance", 100);
        h.setStat(glove, "bonk", "duration", 5);
        h.setRelicLevel(glove, 5);
        Pig pig = h.pig(1);
        // Base 20 × 1.5 = 30, doubled by bonk to 60. Bonk duration 5 gives 100 ticks of daze.
        assertEquals(60, hit(h, pig, 20), 1e-4);
        assertEquals(100, pig.getEffect(MoreRelics.DAZED).getDuration());
        assertEquals(1, h.sounds(MoreRelics.BONK.value()));
        // Counts recorded particle entries whose type is dust pillar: 300.
        assertEquals(300, h.level.sentParticles.stream().filter(p -> p.options().getType() == ParticleTypes.DUST_PILLAR).count());
    }

    @Test
    void bonkNeedsAStrongHitItsChanceAndLevelFive() {
        TestHost h = new TestHost();
        ItemStack glove = h.equip("graviton_glove", "hands");
        h.setStat(glove, "all_in", "damage_boost", 1.5);
        h.setStat(glove, "bonk", "chance", 100);
        h.setRelicLevel(glove, 5);
        Pig pig = h.pig(1);
        // Base 12 × 1.5 = 18 is not doubled even at chance 100, while base 20 was, so the hit must
        // be strong.
        assertEquals(18, hit(h, pig, 12), 1e-4);
        h.setStat(glove, "bonk", "chance", 0);
        // Chance 0 leaves base 20 at the plain 30.
        assertEquals(30, hit(h, pig, 20), 1e-4);
        h.setStat(glove, "bonk", "chance", 100);
        h.setRelicLevel(glove, 4);
        // Level 4 leaves it at 30 too; no daze and no bonk sound from any of these hits.
        assertEquals(30, hit(h, pig, 20), 1e-4);
        assertFalse(pig.hasEffect(MoreRelics.DAZED));
        assertEquals(0, h.sounds(MoreRelics.BONK.value()));
    }

    // Gravitum Strider

    @Test
    void elevatedStepsLightensGravityAndShortensFalls() {
        TestHost h = new TestHost();
        ItemStack strider = h.equip("gravitum_strider", "feet");
        h.setStat(strider, "elevated_steps", "gravity_reduction", 40);
        h.tick(1);
        // gravity_reduction 40 leaves 60% of the base 0.08 gravity: 0.048.
        assertEquals(0.08 * 0.6, attr(h, Attributes.GRAVITY), 1e-6);
        // 10 blocks: 4 * 0.4 taken off, then 60% of (8.4 - 3) rounded up
        h.player.causeFallDamage(10, 1, h.player.damageSources().fall());
        assertEquals(16, h.player.getHealth());
        h.player.setHealth(20);
        h.player.invulnerableTime = 0;
        // 4.5 − 4 × 0.4 = 2.9 blocks, under the 3 that are taken off, so no damage.
        h.player.causeFallDamage(4.5F, 1, h.player.damageSources().fall());
        assertEquals(20, h.player.getHealth());
        h.curios().setEquippedCurio("feet", 0, ItemStack.EMPTY);
        h.tick(1);
        // Unequipping restores the base 0.08 gravity.
        assertEquals(0.08, attr(h, Attributes.GRAVITY), 1e-6);
    }

    static ItemStack strider(TestHost h, int level) {
        ItemStack strider = h.equip("gravitum_strider", "feet");
        h.setStat(strider, "leap", "jump_force", 0.3);
        h.setRelicLevel(strider, level);
        h.player.setOnGround(true);
        // Leap charges only while the player is on the ground and crouching.
        h.player.setShiftKeyDown(true);
        return strider;
    }

    static double jump(TestHost h) {
        // Zeroing motion first makes the returned y exactly the jump's vertical velocity: 0.42 for
        // a vanilla jump.
        h.player.setDeltaMovement(Vec3.ZERO);
        h.player.jumpFromGround();
        return h.player.getDeltaMovement().y;
    }

    @Test
    void leapChargesWhileCrouchedThenJumpsHigherWithoutFallDamage() {
        TestHost h = new TestHost();
        ItemStack strider = strider(h, 5);
        // Nineteen crouched ticks don't charge the leap; the twentieth plays the ready sound.
        h.tick(19);
        assertEquals(0, h.sounds(MoreRelics.G_STRIDER_READY.value()));
        h.tick(1);
        assertEquals(1, h.sounds(MoreRelics.G_STRIDER_READY.value()));
        // The charged jump adds jump_force 0.3 to the normal 0.42.
        assertEquals(0.42 + 0.3, jump(h), 1e-6);
        assertEquals(1, h.sounds(MoreRelics.G_STRIDER_LEAP.value()));
        // A motion packet tells the client about the new velocity.
        assertTrue(h.player.connection.sentPackets.stream().anyMatch(p -> p instanceof ClientboundSetEntityMotionPacket));
        assertEquals(60, alt(strider));
        h.player.setShiftKeyDown(false);
        h.level.sentParticles.clear();
        // The post-leap counter starts at 60 and drops by one per tick: 54 after six ticks.
        h.tick(6);
        assertEquals(54, alt(strider));
        assertEquals(3 * 360, h.level.sentParticles.stream().filter(p -> p.options() == ParticleTypes.CLOUD).count());
        // A 20-block fall does no damage while the counter runs, and landing sets it to 0.
        h.player.causeFallDamage(20, 1, h.player.damageSources().fall());
        assertEquals(20, h.player.getHealth());
        assertEquals(0, alt(strider));
    }

    @Test
    void leapNeedsFullCrouchEnabledModeAndLevelFive() {
        TestHost h = new TestHost();
        ItemStack strider = strider(h, 5);
        // Ten crouched ticks are short of a full charge, so the jump stays at 0.42.
        h.tick(10);
        assertEquals(0.42, jump(h), 1e-6);
        // A disabled mode and then level 4 each prevent the leap, even after 25 crouched ticks.
        h.ability(strider, "leap").setMode("disabled");
        h.tick(25);
        assertEquals(0.42, jump(h), 1e-6);
        h.ability(strider, "leap").setMode("enabled");
        h.setRelicLevel(strider, 4);
        h.tick(25);
        assertEquals(0.42, jump(h), 1e-6);
        assertEquals(0, h.sounds(MoreRelics.G_STRIDER_READY.value()));
        assertEquals(0, h.sounds(MoreRelics.G_STRIDER_LEAP.value()));
    }

    // Moodworm

    static final String[] ICONS = {"red", "yellow", "blue", "white"};

    static int mood(ItemStack s) {
        return alt(s);
    }

    static SyncEffectIconPayload icon(int mood) {
        // The payload expected when the worm shows the given mood's icon.
        return new SyncEffectIconPayload("moody_status_0", TestHost.id("textures/gui/indicators/moodworm-" + ICONS[mood] + ".png"), 1, 1, false);
    }

    @Test
    void moodChangesEveryConfiguredDurationWithItsIcon() {
        int duration = Config.MOODWORM_MOOD_DURATION.get();
        try {
            // A duration of 1 lets the test observe a mood change within a few ticks.
            Config.MOODWORM_MOOD_DURATION.set(1);
            TestHost h = new TestHost();
            ItemStack worm = h.equip("moodworm", "charm");
            h.tick(1);
            int first = mood(worm);
            // The first mood set is 1 or 2, and its icon is sent at once.
            assertTrue(first == 1 || first == 2, "mood " + first);
            assertEquals(icon(first), lastSent(h));
            assertEquals(1, h.relic(worm).getLevelingData().getLevel());
            h.tick(20);
            assertEquals(first, mood(worm));
            // The mood holds for 20 more ticks and changes on the 21st, sending the new icon.
            h.tick(1);
            int second = mood(worm);
            assertNotEquals(first, second);
            assertEquals(icon(second), lastSent(h));
        } finally {
            Config.MOODWORM_MOOD_DURATION.set(duration);
        }
    }

    @Test
    void eachMoodGivesItsBonusesAndUnequipClearsThem() {
        TestHost h = new TestHost();
        ItemStack worm = h.equip("moodworm", "charm");
        h.setStat(worm, "moody", "multip", 0.2);
        h.setStat(worm, "moody", "reduction", 20);
        h.player.getAttribute(Attributes.LUCK).setBaseValue(1);
        Pig pig = h.pig(1);
        for (int m = 0; m < 4; m++) {
            // Mood 3 combines the effects of the other three moods.
            boolean furious = m == 0 || m == 3, joyful = m == 1 || m == 3, gloomy = m == 2 || m == 3;
            worm.set(DataComponentHandler.ALT_INT_COUNTER, new IntegerCounter(m));
            worm.set(DataComponentHandler.INT_COUNTER, new IntegerCounter(1000));
            h.tick(1);
            // multip 0.2 scales damage 1 → 1.2, speed 0.1 → 0.12 and luck 1 → 1.2. Gloomy adds 0.5
            // knockback resistance.
            assertEquals(furious ? 1.2 : 1, attr(h, Attributes.ATTACK_DAMAGE), 1e-6);
            assertEquals(joyful ? 0.12 : 0.1, attr(h, Attributes.MOVEMENT_SPEED), 1e-6);
            assertEquals(joyful ? 1.2 : 1, attr(h, Attributes.LUCK), 1e-6);
            assertEquals(gloomy ? 0.5 : 0, attr(h, Attributes.KNOCKBACK_RESISTANCE), 1e-6);
            assertEquals(icon(m), lastSent(h));
            h.player.setHealth(20);
            h.player.invulnerableTime = 0;
            h.player.hurt(h.player.damageSources().generic(), 10);
            // reduction 20 cuts 10 damage to 8, leaving 12 health.
            assertEquals(gloomy ? 12 : 10, h.player.getHealth(), 1e-4);
            pig.setRemainingFireTicks(0);
            pig.invulnerableTime = 0;
            h.player.attack(pig);
            // A furious worm sets the pig on fire for 60 ticks.
            assertEquals(furious ? 60 : 0, pig.getRemainingFireTicks());
        }
        h.curios().setEquippedCurio("charm", 0, ItemStack.EMPTY);
        h.tick(1);
        assertEquals(1, attr(h, Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(0.1, attr(h, Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(1, attr(h, Attributes.LUCK), 1e-6);
        assertEquals(0, attr(h, Attributes.KNOCKBACK_RESISTANCE), 1e-6);
        // Unequipping restores each attribute and sends the icon removal payload.
        assertEquals(new SyncEffectIconPayload("moody_status_0", null, 0, 0, true), lastSent(h));
    }

    @Test
    void moodDamageReductionsAddUpToAtMostSixtyPercent() {
        TestHost h = new TestHost();
        for (int i = 0; i < 3; i++) {
            ItemStack worm = new ItemStack(TestHost.item("moodworm"));
            assertTrue(h.curios().tryEquip("curio", i, worm));
            h.setAbilityLevel(worm, "moody", 5);
            worm.set(DataComponentHandler.ALT_INT_COUNTER, new IntegerCounter(2));
        }
        // Three gloomy worms at ability level 5 are capped at 60%: 10 × 0.4 = 4 taken, leaving 16.
        h.player.hurt(h.player.damageSources().generic(), 10);
        assertEquals(16, h.player.getHealth(), 1e-4);
    }

    @Test
    void tranquillityMoodComesOnlyOnceLevelFiveAndMoodsNeverRepeat() {
        int duration = Config.MOODWORM_MOOD_DURATION.get();
        try {
            // A duration of 0 lets the mood change on every tick, giving 100 changes to examine.
            Config.MOODWORM_MOOD_DURATION.set(0);
            TestHost h = new TestHost();
            ItemStack worm = h.equip("moodworm", "charm");
            List<int[]> swaps = new ArrayList<>();
            for (int i = 0; i < 100; i++) {
                // Records the level before each tick with the mood after it, so a mood can be
                // matched to the level it was chosen at.
                int level = h.relic(worm).getLevelingData().getLevel();
                h.tick(1);
                swaps.add(new int[] {level, mood(worm)});
            }
            // After the 100 ticks, the worm has reached level 5.
            assertEquals(5, h.relic(worm).getLevelingData().getLevel());
            // Mood 3 is never picked below level 5, but it does appear once level 5 is reached.
            assertTrue(swaps.stream().noneMatch(s -> s[0] < 5 && s[1] == 3));
            assertTrue(swaps.stream().anyMatch(s -> s[1] == 3));
            // No two consecutive ticks share a mood.
            for (int i = 1; i < swaps.size(); i++) assertNotEquals(swaps.get(i - 1)[1], swaps.get(i)[1]);
        } finally {
            Config.MOODWORM_MOOD_DURATION.set(duration);
        }
    }
}
