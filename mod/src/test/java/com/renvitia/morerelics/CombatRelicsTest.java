/*
 * Tests the combat relics on the server side through TestHost. Each test equips a relic in a
 * Curios slot, sets its level, pins ability stats to fixed values, and then drives hits, damage
 * and ticks, checking health, effects, counters, cooldowns, sounds and particles. hit() always
 * resets the attack charge and the target's hurt cooldown, so repeated calls in one tick each land
 * as a full hit. JUnit creates a new instance for each test by default, so every test gets its own
 * TestHost and player through the field initialisers.
 */
package com.renvitia.morerelics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.renvitia.morerelics.Interface.IAttackInfoPlayer;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.LocationHolder;

import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

class CombatRelicsTest {
    final TestHost h = new TestHost();
    final ServerPlayer p = h.player;
    /**
     * The player's starting height, used for every spawn and move so that targets stay level with
     * the player.
     */
    final double y = p.getY();

    ItemStack wear(String name, String slot, int level) {
        ItemStack stack = h.equip(name, slot);
        h.setRelicLevel(stack, level);
        return stack;
    }

    /**
     * Takes alternating stat names and numbers. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last name, and a value that is not a Number throws
     * ClassCastException.
     */
    void pin(ItemStack stack, String ability, Object... statValues) {
        for (int i = 0; i < statValues.length; i += 2) h.setStat(stack, ability, (String) statValues[i], ((Number) statValues[i + 1]).doubleValue());
    }

    // A full-strength melee hit on a target that is out of its hurt cooldown.
    void hit(LivingEntity target) {
        p.attackStrengthTicker = 100;
        target.invulnerableTime = 0;
        p.attack(target);
    }

    void setAttack(double damage) { p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(damage); }

    /**
     * Spawns 1.5 blocks along x from the player, within the reach of a melee hit.
     */
    Cow cow() { return h.spawn(new Cow(EntityType.COW, h.level), 1.5, y, 0); }

    IronGolem golem() { return h.spawn(new IronGolem(EntityType.IRON_GOLEM, h.level), 1.5, y, 0); }

    ServerPlayer otherPlayer() {
        ServerPlayer other = new ServerPlayer(h.server, h.level, new GameProfile(UUID.randomUUID(), "Victim"));
        return h.spawn(other, 1.5, y, 0);
    }

    /**
     * The relic's current stack count, which Swiftedge and Runic Plate use up and refill.
     */
    int counter(ItemStack stack) { return DataComponentHandler.getIntegerCounter(stack).current(); }

    int duration(LivingEntity e, Holder<MobEffect> effect) {
        // Returns 0 for an absent effect, so the assertions can compare plain numbers.
        return e.hasEffect(effect) ? e.getEffect(effect).getDuration() : 0;
    }

    // ---- King Crimson

    @Test
    void epitaphReturnsToTheOldestOfTenRecordedPositionsThenCoolsDown() {
        ItemStack kc = wear("king_crimson", "necklace", 0);
        pin(kc, "epitaph", "cooldown", 200);
        // A position is recorded every 21 ticks; the deque keeps 10, so the first (x=0) is dropped.
        for (int i = 0; i < 11; i++) {
            p.moveTo(i * 10, y, 5);
            h.tick(21);
        }
        p.moveTo(500, y, 500);
        // A fall distance of 6 is set so the test can check that epitaph clears it when it
        // teleports.
        p.fallDistance = 6;
        assertTrue(AbilityActivationHandler.activate(p, kc, "epitaph"));
        assertEquals(new Vec3(10, y, 5), p.position());
        assertEquals(0, p.fallDistance);
        // A cooldown stat of 200 seconds becomes 4000 ticks.
        assertEquals(4000, h.ability(kc, "epitaph").getActivationCooldown());
        p.moveTo(500, y, 500);
        // While cooling down, activation fails and the player is not moved.
        assertFalse(AbilityActivationHandler.activate(p, kc, "epitaph"));
        assertEquals(new Vec3(500, y, 500), p.position());
        h.tick(1);
        // The cooldown goes down by one per tick.
        assertEquals(3999, h.ability(kc, "epitaph").getActivationCooldown());
    }

    @Test
    void reequippingKingCrimsonForgetsItsPositions() {
        ItemStack kc = wear("king_crimson", "necklace", 0);
        // 21 ticks record exactly one position before the necklace is taken off.
        h.tick(21);
        h.curios().setEquippedCurio("necklace", 0, ItemStack.EMPTY);
        h.tick(1);
        h.curios().setEquippedCurio("necklace", 0, kc);
        h.tick(1);
        p.moveTo(500, y, 500);
        AbilityActivationHandler.activate(p, kc, "epitaph");
        assertEquals(new Vec3(500, y, 500), p.position());
        // Nothing was recorded after re-equipping, so activation neither moves the player nor
        // starts the cooldown.
        assertEquals(0, h.ability(kc, "epitaph").getActivationCooldown());
    }

    @Test
    void talkToTheWindWeakensAndSlowsItsVictimAndStaticsAPlayer() {
        ItemStack kc = wear("king_crimson", "necklace", 3);
        pin(kc, "talk_to_the_wind", "seconds", 4, "chance", 100);
        ServerPlayer victim = otherPlayer();
        hit(victim);
        // A "seconds" stat of 4 gives 80 ticks of weakness and slowness.
        assertEquals(80, duration(victim, MobEffects.WEAKNESS));
        assertEquals(80, duration(victim, MobEffects.MOVEMENT_SLOWDOWN));
        // Static on a player lasts half as long, 40 ticks.
        assertEquals(40, duration(victim, MoreRelics.STATIC));
    }

    @Test
    void talkToTheWindNeedsLevelThreeRollsItsChanceAndIsCertainOnceAfterEpitaph() {
        ItemStack kc = wear("king_crimson", "necklace", 2);
        pin(kc, "talk_to_the_wind", "seconds", 4, "chance", 100);
        Cow first = cow(), second = cow(), third = cow();
        hit(first);
        // At level 2 even a 100% chance applies nothing, because the ability opens at level 3.
        assertFalse(first.hasEffect(MobEffects.WEAKNESS));
        h.setRelicLevel(kc, 3);
        pin(kc, "talk_to_the_wind", "chance", 0);
        hit(first);
        assertFalse(first.hasEffect(MobEffects.WEAKNESS));
        // Waiting 21 ticks records a position, so the epitaph activation below succeeds.
        h.tick(21);
        assertTrue(AbilityActivationHandler.activate(p, kc, "epitaph"));
        hit(second);
        // The hit right after epitaph applies the effects with the chance at 0%.
        assertEquals(80, duration(second, MobEffects.WEAKNESS));
        hit(third);
        // The certain hit is used up, so the next one rolls the 0% chance again.
        assertFalse(third.hasEffect(MobEffects.WEAKNESS));
    }

    @Test
    void theCourtExecutesAWoundedVictimBelowItsThreshold() {
        ItemStack kc = wear("king_crimson", "necklace", 7);
        pin(kc, "the_court", "threshold", 20);
        pin(kc, "talk_to_the_wind", "chance", 0);
        setAttack(4);
        Cow doomed = cow(), spared = cow(), killed = cow();
        doomed.setHealth(5); // (5 - 4) / 10 = 10% left, under 20%
        hit(doomed);
        assertTrue(doomed.isDeadOrDying());
        assertEquals(1, h.sounds(MoreRelics.EXECUTE.value()));
        var sent = h.level.sentParticles.stream().filter(s -> s.options() == MoreRelics.GLITCHED_SOUL.get()).findFirst().orElseThrow();
        // 20 glitched-soul particles are sent at the victim's y + 1.
        assertEquals(20, sent.count());
        assertEquals(doomed.getY() + 1, sent.y());
        spared.setHealth(7); // 30% left: a plain hit
        hit(spared);
        // Cows have 10 health, so 4 damage leaves 3 on the spared cow.
        assertEquals(3, spared.getHealth());
        killed.setHealth(3); // a hit that kills anyway is no execution
        hit(killed);
        assertEquals(1, h.sounds(MoreRelics.EXECUTE.value()));
    }

    @Test
    void theCourtOnlyDoublesTheHitOnAVictimTougherThanTheWearer() {
        ItemStack kc = wear("king_crimson", "necklace", 7);
        pin(kc, "the_court", "threshold", 20);
        pin(kc, "talk_to_the_wind", "chance", 0);
        setAttack(4);
        IronGolem golem = golem();
        golem.setHealth(15);
        hit(golem);
        // The golem is left at 11% of its 100 health, under the 20% threshold, but it is not
        // executed; its 4-damage hit is doubled to 8, leaving 15 - 8 = 7.
        assertEquals(7, golem.getHealth());
        assertEquals(0, h.sounds(MoreRelics.EXECUTE.value()));
    }

    // ---- Crown of the Legend

    @Test
    void pigKingAddsItsShareAgainstPigsOnly() {
        ItemStack crown = wear("crown_of_the_legend", "head", 0);
        pin(crown, "pig_king", "perch", 0.5);
        setAttack(4);
        p.setHealth(10);
        Pig pig = h.spawn(new Pig(EntityType.PIG, h.level), 1.5, y, 0);
        Cow cow = cow();
        hit(pig);
        hit(cow);
        // With perch 0.5 the pig takes 4 + 0.5 x 4 = 6 and drops from 10 to 4, while the cow takes
        // a plain 4.
        assertEquals(4, pig.getHealth());
        assertEquals(6, cow.getHealth());
        assertEquals(10, p.getHealth()); // never_die is locked below level 3
    }

    @Test
    void neverDieHealsByMissingHealthTimesDamageTimesPotency() {
        ItemStack crown = wear("crown_of_the_legend", "head", 3);
        pin(crown, "never_die", "potency", 0.2);
        setAttack(4);
        p.setHealth(10);
        hit(cow());
        // At 10 of 20 health the missing fraction is 0.5, so the heal is 0.5 x 4 x 0.2 = 0.4,
        // giving 10.4.
        assertEquals(10 + 0.5F * 4 * 0.2F, p.getHealth(), 1e-5);
    }

    // ---- Tyrant Mask

    @Test
    void regretsWeakensTheWearerUntilTheMaskIsTakenOff() {
        h.equip("tyrant_mask", "head");
        h.tick(1);
        // Movement speed, attack damage and attack speed each drop by 20%: 0.1 to 0.08, 1.0 to 0.8
        // and 4.0 to 3.2.
        assertEquals(0.08, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(0.8, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(3.2, p.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
        h.curios().setEquippedCurio("head", 0, ItemStack.EMPTY);
        h.tick(1);
        // Taking the mask off restores all three to their base values.
        assertEquals(0.1, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(1.0, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(4.0, p.getAttributeValue(Attributes.ATTACK_SPEED), 1e-9);
    }

    @Test
    void maskIsFreedIntoKingCrimsonOnceDistanceKillsAndBlocksAreAllDone() {
        ItemStack mask = h.equip("tyrant_mask", "head");
        h.tick(1);
        p.moveTo(15000, y, 0);
        // The move from the start to x = 15000 is recorded as walked distance in progress.x.
        h.tick(1);
        for (int i = 0; i < 1200; i++) h.level.placeBlock(p, new BlockPos(i, h.level.getGroundY(), 3), Blocks.STONE.defaultBlockState());
        // 1200 placed blocks and 299 kills, one short of the kill goal, so the mask is not yet
        // freed.
        for (int i = 0; i < 299; i++) cow().hurt(h.level.damageSources().playerAttack(p), 100);
        LocationHolder progress = DataComponentHandler.getTripleStorage(mask);
        assertEquals(15000, progress.x);
        assertEquals(299, progress.y);
        assertEquals(1200, progress.z);
        // With every count filled but the kill, no King Crimson has been given yet.
        assertFalse(p.getInventory().items.stream().anyMatch(s -> s.is(MoreRelics.KING_CRIMSON.get())));
        cow().hurt(h.level.damageSources().playerAttack(p), 100);
        // The 300th kill frees the mask: King Crimson lands in the inventory and the worn mask
        // stack is used up.
        assertTrue(p.getInventory().items.stream().anyMatch(s -> s.is(MoreRelics.KING_CRIMSON.get())));
        assertTrue(mask.isEmpty());
        // The slowdown is lifted once the mask is gone.
        assertEquals(0.1, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        var sound = h.level.playedSounds.stream().filter(s -> s.sound() == SoundEvents.SOUL_SAND_BREAK).findFirst().orElseThrow();
        assertEquals(1.2F, sound.volume());
        assertEquals(0.3F, sound.pitch());
        assertEquals(50, h.particles(ParticleTypes.SOUL));
        assertEquals(List.of("tooltip.morerelics.tyrant_mask_freed"), h.messageKeys());
    }

    @Test
    void puttingTheMaskOnByUseDoesNotCountTheWalkWithoutIt() {
        ItemStack mask = h.equip("tyrant_mask", "head");
        h.tick(1);
        p.moveTo(3, y, 4);
        h.tick(1);
        // A move of 3 along x and 4 along z counts as a distance of 5.
        assertEquals(5, DataComponentHandler.getTripleStorage(mask).x, 1e-9);
        h.curios().setEquippedCurio("head", 0, ItemStack.EMPTY);
        h.tick(1);
        p.moveTo(103, y, 4);
        // The 100 blocks walked without the mask must not be added when it is put on by use.
        assertTrue(h.curios().tryEquipFromUse(mask));
        h.tick(1);
        ItemStack worn = h.curios().findFirstCurio(MoreRelics.TYRANT_MASK.get()).orElseThrow().stack();
        assertEquals(5, DataComponentHandler.getTripleStorage(worn).x, 1e-9);
        // Nor when it is taken off into the inventory and put back into its slot from there
        h.curios().setEquippedCurio("head", 0, ItemStack.EMPTY);
        p.getInventory().setItem(9, worn);
        h.tick(1);
        p.moveTo(203, y, 4);
        p.getInventory().setItem(9, ItemStack.EMPTY);
        h.curios().setEquippedCurio("head", 0, worn);
        h.tick(1);
        assertEquals(5, DataComponentHandler.getTripleStorage(worn).x, 1e-9);
    }

    // ---- Twin Fangs (the second strike goes through DelayedTaskManager)

    @Test
    void twoFoldSplitsAHitIntoTwoStrikesFourTicksApart() {
        ItemStack fangs = wear("twin_fangs", "hands", 0);
        pin(fangs, "two_fold", "smaller_strike_per", 40, "bigger_strike_per", 60);
        setAttack(10);
        IronGolem golem = golem(), otherGolem = golem();
        // The golem has 100 health; 10 damage split 40/60 gives a first strike of 4 right away and
        // a second strike of 6 later.
        hit(golem);
        // Another wearer's hit in the same tick is split as well
        ServerPlayer other = otherPlayer();
        ItemStack otherFangs = new ItemStack(MoreRelics.TWIN_FANGS.get());
        CuriosApi.getCuriosInventory(other).orElseThrow().setEquippedCurio("hands", 0, otherFangs);
        pin(otherFangs, "two_fold", "smaller_strike_per", 40, "bigger_strike_per", 60);
        other.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(10);
        other.attackStrengthTicker = 100;
        other.attack(otherGolem);
        assertEquals(96, golem.getHealth(), 1e-4);
        assertEquals(96, otherGolem.getHealth(), 1e-4);
        h.tick(4);
        // After 4 ticks the second strike has not landed yet; it lands on the fifth.
        assertEquals(96, golem.getHealth(), 1e-4);
        h.tick(1);
        assertEquals(90, golem.getHealth(), 1e-4);
        assertEquals(90, otherGolem.getHealth(), 1e-4);
        var sweep = h.level.playedSounds.stream().filter(s -> s.sound() == SoundEvents.PLAYER_ATTACK_SWEEP).findFirst().orElseThrow();
        assertEquals(golem.position(), sweep.position());
        // The second strike plays a sweep sound at the golem at volume 0.5.
        assertEquals(0.5F, sweep.volume());
    }

    @Test
    void theSecondStrikeRepeatsTheCritAndTheSweepOfTheFirst() {
        wear("twin_fangs", "hands", 0);
        IronGolem golem = golem();
        p.setOnGround(false); // falling: a critical hit
        p.fallDistance = 1;
        hit(golem);
        assertEquals(1, h.particles(ParticleTypes.CRIT));
        // The crit flag is already cleared after the first strike, yet the second strike five
        // ticks later still makes a crit particle, so the crit was stored with the pending strike.
        assertFalse(((IAttackInfoPlayer) p).moreRelics$isLastCrit());
        h.tick(5);
        assertEquals(2, h.particles(ParticleTypes.CRIT));
        p.setOnGround(true); // standing with a sword: a sweep
        p.fallDistance = 0;
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        hit(golem);
        assertEquals(1, h.particles(ParticleTypes.SWEEP_ATTACK));
        // A sweep is carried over to the second strike in the same way.
        assertFalse(((IAttackInfoPlayer) p).moreRelics$isLastSweep());
        h.tick(5);
        assertEquals(2, h.particles(ParticleTypes.SWEEP_ATTACK));
        // The crit count stays at 2 while standing, so the second strike copies only what the
        // first strike did.
        assertEquals(2, h.particles(ParticleTypes.CRIT));
    }

    @Test
    void knockbackFromAWearerIsCutByAThird() {
        wear("twin_fangs", "hands", 0);
        Cow cow = cow();
        hit(cow);
        Vec3 v = cow.getDeltaMovement();
        // The cow's horizontal speed is 0.4 / 1.5, about 0.267.
        assertEquals(0.4 / 1.5, Math.hypot(v.x, v.z), 1e-6);
        // Five more ticks let the delayed second strike land inside the test.
        h.tick(5);
    }

    @Test
    void blindsideLetsHitsThroughARaisedShieldFromLevelFive() {
        ItemStack fangs = wear("twin_fangs", "hands", 4);
        pin(fangs, "two_fold", "smaller_strike_per", 40, "bigger_strike_per", 60);
        setAttack(10);
        ServerPlayer victim = otherPlayer();
        victim.setYRot(90); // facing the attacker at x=0
        victim.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        victim.getOffhandItem().use(h.level, victim, InteractionHand.OFF_HAND);
        h.tick(5);
        // Five ticks after use, the shield is raised.
        assertTrue(victim.isBlocking());
        hit(victim);
        h.tick(5);
        assertEquals(20, victim.getHealth());
        // At level 4 both strikes are blocked, with one block sound each, and no damage gets
        // through.
        assertEquals(2, h.sounds(SoundEvents.SHIELD_BLOCK));
        h.setRelicLevel(fangs, 5);
        hit(victim);
        assertEquals(16, victim.getHealth(), 1e-4);
        h.tick(5);
        // At level 5 the strikes of 4 and then 6 go through the shield, taking 20 down to 16 and
        // then 10, and no block sound is added.
        assertEquals(10, victim.getHealth(), 1e-4);
        assertEquals(2, h.sounds(SoundEvents.SHIELD_BLOCK));
    }

    // ---- Swiftedge and Runic Plate (stacks refill out of combat, per CombatTracker)

    @Test
    void headStartBoostsTheFirstHitsAndRefillsFifteenSecondsAfterCombat() {
        ItemStack edge = wear("swiftedge", "hands", 0);
        pin(edge, "head_start", "hit_count", 2, "damage_perch", 0.25);
        setAttack(4);
        h.tick(1);
        assertEquals(2, counter(edge));
        IronGolem golem = golem();
        hit(golem);
        hit(golem);
        hit(golem);
        // damage_perch 0.25 makes the first two hits 5 each; the third hit, with no stacks left,
        // does 4, for 100 - 14 = 86.
        assertEquals(100 - 5 - 5 - 4, golem.getHealth(), 1e-4);
        assertEquals(0, counter(edge));
        h.tick(299);
        assertEquals(0, counter(edge));
        h.tick(1);
        // The refill comes 300 ticks (15 seconds) after the last hit, not one tick earlier.
        assertEquals(2, counter(edge));
    }

    @Test
    void modalSoulSpeedsTheWearerOutOfCombatAndIsRemovedWithTheRelic() {
        ItemStack edge = wear("swiftedge", "hands", 4);
        pin(edge, "modal_soul", "speed_perch", 0.2);
        h.tick(1);
        // speed_perch 0.2 raises the base 0.1 by 20%, to 0.12.
        assertEquals(0.12, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        p.hurt(h.level.damageSources().mobAttack(cow()), 1);
        h.tick(1);
        // Taking damage puts the wearer in combat, so the bonus is removed.
        assertEquals(0.1, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        h.tick(300);
        // 300 ticks out of combat bring the bonus back.
        assertEquals(0.12, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        h.curios().setEquippedCurio("hands", 0, ItemStack.EMPTY);
        h.tick(1);
        assertEquals(0.1, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
    }

    @Test
    void bloodBondRaisesBothStackCapsByHalfFromLevelEight() {
        ItemStack edge = wear("swiftedge", "hands", 7), plate = wear("runic_plate", "body", 7);
        pin(edge, "head_start", "hit_count", 2);
        pin(plate, "head_start", "hit_count", 2);
        h.tick(1);
        assertEquals(2, counter(edge));
        assertEquals(2, counter(plate));
        h.setRelicLevel(edge, 8);
        h.setRelicLevel(plate, 8);
        h.tick(1);
        // From level 8 a hit_count of 2 is raised by half, to 3.
        assertEquals(3, counter(edge));
        assertEquals(3, counter(plate));
    }

    @Test
    void onlyOneSwiftedgeAndOneRunicPlateCanBeWorn() {
        for (String name : new String[] {"swiftedge", "runic_plate"}) {
            assertTrue(h.curios().tryEquip("ring", 0, new ItemStack(TestHost.item(name))));
            // A second copy of the same relic is refused even in a free ring slot; slot 0 is then
            // emptied so the next relic can be tried.
            assertFalse(h.curios().tryEquip("ring", 1, new ItemStack(TestHost.item(name))));
            h.curios().setEquippedCurio("ring", 0, ItemStack.EMPTY);
        }
    }

    @Test
    void runicHeadStartReducesTheFirstHitsTaken() {
        ItemStack plate = wear("runic_plate", "body", 0);
        pin(plate, "head_start", "hit_count", 2, "damage_reduction", 25);
        h.tick(1);
        Cow cow = cow();
        for (int i = 0; i < 3; i++) {
            p.invulnerableTime = 0;
            p.hurt(h.level.damageSources().mobAttack(cow), 4);
        }
        // A 25% cut turns the first two hits of 4 into 3 each and leaves the third at 4, for 20 -
        // 10 = 10.
        assertEquals(20 - 3 - 3 - 4, p.getHealth(), 1e-4);
        assertEquals(0, counter(plate));
    }

    @Test
    void peacelandHealsThenOverhealsEachSecondOutOfCombatOnly() {
        ItemStack plate = wear("runic_plate", "body", 4);
        pin(plate, "peaceland", "heal_amount", 1, "overheal_amount", 1.5);
        p.setHealth(19);
        h.tick(19);
        // Healing comes on whole seconds, so after 19 ticks the health has not changed.
        assertEquals(19, p.getHealth());
        h.tick(1);
        assertEquals(20, p.getHealth());
        h.tick(20);
        // Once health is full, the next second gives 1 absorption, and the absorption cap becomes
        // the overheal amount of 1.5.
        assertEquals(1.0F, p.getAbsorptionAmount());
        assertEquals(1.5F, p.getMaxAbsorption());
        h.tick(40);
        // Further seconds fill absorption up to the 1.5 cap and no higher.
        assertEquals(1.5F, p.getAbsorptionAmount());
        p.hurt(h.level.damageSources().mobAttack(cow()), 1); // head_start takes part of it; absorption the rest
        float left = p.getAbsorptionAmount();
        assertTrue(left < 1.5F);
        h.tick(40);
        // After the hit the wearer is in combat, so 40 ticks add no absorption.
        assertEquals(left, p.getAbsorptionAmount());
    }

    @Test
    void takingOffRunicPlateDropsItsOverheal() {
        ItemStack plate = wear("runic_plate", "body", 4);
        pin(plate, "peaceland", "heal_amount", 1, "overheal_amount", 1.5);
        h.tick(20);
        assertEquals(1.0F, p.getAbsorptionAmount());
        h.curios().setEquippedCurio("body", 0, ItemStack.EMPTY);
        h.tick(1);
        assertEquals(0, p.getMaxAbsorption());
        // Both the cap and the current absorption go back to zero when the plate is removed.
        assertEquals(0, p.getAbsorptionAmount());
    }
}
