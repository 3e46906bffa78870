/*
 * Drives the ascension relics through a TestHost. The Converging Orb fills from damage until a
 * sonic boom turns it into Wonder of U, whose reflection, calamity and event-horizon abilities are
 * then tested. The Epoch Apple is eaten without being used up. Each test equips the item or puts
 * it in hand, tunes ability stats, advances time with tick, and checks health, effects, sounds,
 * particles and message keys. The helpers build a mob-attack source, format the orb's two
 * counters, and prepare and eat the apple.
 */
package com.renvitia.morerelics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;

import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationHandler;
import it.hurts.sskirillss.relics.init.RelicsMobEffects;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class AscensionRelicsTest {
    /**
     * A mob-attack source, so the relic sees the pig as the attacker.
     */
    static DamageSource hitBy(TestHost h, Pig pig) {
        return h.level.damageSources().mobAttack(pig);
    }

    /**
     * Formats the orb's double counter and alternate int counter as double/int, for example 50.0/0
     * after the first hit.
     */
    static String density(ItemStack orb) {
        return DataComponentHandler.getDoubleCounter(orb).getCurrent() + "/" + DataComponentHandler.getAltIntegerCounter(orb).current();
    }

    // Converging Orb

    @Test
    void convergenceFillsToItsRequirementThenASonicBoomCollapsesItIntoWonderOfU() {
        TestHost h = new TestHost();
        ItemStack orb = h.equip("converging_orb", "charm");
        // With 1000 health the player survives all 400 damage of the run.
        h.player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        h.player.setHealth(1000);
        Warden warden = h.spawn(new Warden(EntityType.WARDEN, h.level), 3, h.player.getY(), 0);
        List<String> states = new ArrayList<>();
        // The first three hits are sonic booms and the fourth is generic. The double counter sums
        // the damage (50, 110, 210, 400) while the int counter climbs from 0 to 3.
        for (float damage : new float[] {50, 60, 100, 200}) {
            h.player.hurt(states.size() < 3 ? h.level.damageSources().sonicBoom(warden) : h.level.damageSources().generic(), damage);
            states.add(density(orb));
            h.tick(20);
        }
        assertEquals(List.of("50.0/0", "110.0/1", "210.0/2", "400.0/3"), states);
        // The final-push notice is sent once the requirement is met, but a generic hit does not
        // collapse the orb.
        assertEquals(List.of("amulet.morerelics.orb_final_push"), h.messageKeys());
        assertFalse(h.player.getInventory().items.stream().anyMatch(s -> s.is(TestHost.item("wonder_of_u"))));
        // A further generic hit adds no message and produces no Wonder of U.
        h.player.hurt(h.level.damageSources().generic(), 10);
        assertEquals(1, h.messageKeys().size());
        assertFalse(h.player.getInventory().items.stream().anyMatch(s -> s.is(TestHost.item("wonder_of_u"))));
        h.tick(20);
        // A sonic boom triggers the collapse: one sound, 240 particles and the collapse message.
        // The orb stack is emptied, and Wonder of U appears in the main hand, where it can be
        // equipped as a charm.
        h.player.hurt(h.level.damageSources().sonicBoom(warden), 10);
        assertEquals(1, h.sounds(MoreRelics.WONDER.value()));
        assertEquals(240, h.particles(MoreRelics.WONDER_EXPLOSION.get()));
        assertEquals("tooltip.morerelics.converging_orb.collapse", h.messageKeys().getLast());
        assertTrue(orb.isEmpty());
        ItemStack wonder = h.player.getMainHandItem();
        assertTrue(wonder.is(TestHost.item("wonder_of_u")));
        assertTrue(h.curios().tryEquip("charm", 0, wonder));
    }

    // Wonder of U

    @Test
    void entropyReflectsAShareOfIncomingHitsCappedByHealth() {
        TestHost h = new TestHost();
        ItemStack wonder = h.equip("wonder_of_u", "charm");
        // perch 10 reflects a tenth of each hit, so 0.6 of a 6-damage hit goes back to the pig.
        // That hit grants 5 experience.
        h.setStat(wonder, "entropy", "perch", 10);
        Pig pig = h.pig(2);
        h.player.hurt(hitBy(h, pig), 6);
        assertEquals(14, h.player.getHealth(), 1e-6);
        assertEquals(10 - 0.6, pig.getHealth(), 1e-5);
        assertEquals(5, h.exp(wonder));
        assertTrue(pig.getActiveEffects().isEmpty());
        h.tick(20);
        // After 20 ticks, a 0.4-damage hit leaves the pig's health unchanged.
        h.player.hurt(hitBy(h, pig), 0.4f);
        assertEquals(10 - 0.6, pig.getHealth(), 1e-5);
        h.tick(20);
        // At 2 health, a 40-damage hit would reflect 4 but is capped at the player's 2 health.
        // Experience rises to 10.
        h.player.setHealth(2);
        h.player.hurt(hitBy(h, pig), 40);
        assertEquals(10 - 0.6 - 2, pig.getHealth(), 1e-5);
        assertEquals(10, h.exp(wonder));
    }

    @Test
    void flowOfCalamityAfflictsTheAttackerWithOneMissingCalamityPerCooldown() {
        TestHost h = new TestHost();
        ItemStack wonder = h.equip("wonder_of_u", "charm");
        // Relic level 5 and a cooldown of 7 allow one calamity per hit while off cooldown.
        h.setRelicLevel(wonder, 5);
        h.setStat(wonder, "flow_of_calamity", "cooldown", 7);
        Pig pig = h.pig(2);
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        pig.setHealth(100);
        // The expected duration and amplifier of each calamity, twelve entries in all. One hit,
        // then twelve hits with the cooldown cleared: the last hit finds no calamity missing.
        Map<Holder<MobEffect>, List<Integer>> expected = new HashMap<>(Map.of(MobEffects.MOVEMENT_SLOWDOWN, List.of(100, 0),
                MobEffects.WEAKNESS, List.of(80, 0), MobEffects.BLINDNESS, List.of(60, 0), MobEffects.DARKNESS, List.of(120, 0),
                MobEffects.HUNGER, List.of(200, 1), MobEffects.POISON, List.of(160, 1), MobEffects.WITHER, List.of(120, 0),
                MobEffects.UNLUCK, List.of(180, 9), RelicsMobEffects.PARALYSIS, List.of(40, 0), RelicsMobEffects.ANTI_HEAL, List.of(200, 0)));
        expected.put(MoreRelics.CORROSION, List.of(120, 4));
        expected.put(MoreRelics.VULNERABILITY, List.of(240, 0));
        // The second hit lands during the cooldown, so the pig still has only one effect.
        h.player.hurt(hitBy(h, pig), 1);
        assertEquals(1, pig.getActiveEffects().size());
        h.player.hurt(hitBy(h, pig), 1);
        assertEquals(1, pig.getActiveEffects().size());
        for (int i = 1; i < 13; i++) {
            // skip the cooldown without ticking, so no calamity runs out
            wonder.set(DataComponentHandler.ALT_INT_COUNTER.get(), new IntegerCounter(0));
            h.player.hurt(hitBy(h, pig), 1);
        }
        Map<Holder<MobEffect>, List<Integer>> got = new HashMap<>();
        pig.getActiveEffects().forEach(e -> got.put(e.getEffect(), List.of(e.getDuration(), e.getAmplifier())));
        assertEquals(expected, got);
        pig.setHealth(50);
        pig.heal(5);
        assertEquals(50, pig.getHealth(), "anti-heal");
        assertEquals(0, pig.getAttributeValue(Attributes.MOVEMENT_SPEED), "paralysed");

        // Cooldown 7 means 140 ticks: a hit at tick 139 applies nothing, and a hit at tick 140
        // applies one calamity.
        pig.removeAllEffects();
        h.tick(139);
        h.player.hurt(hitBy(h, pig), 1);
        assertTrue(pig.getActiveEffects().isEmpty());
        h.tick(1);
        h.player.hurt(hitBy(h, pig), 1);
        assertEquals(1, pig.getActiveEffects().size());
    }

    @Test
    void eventHorizonNullifiesHitsDoublesRetributionAndStunsAndPushesTheNearby() {
        TestHost h = new TestHost();
        ItemStack wonder = h.equip("wonder_of_u", "charm");
        h.setRelicLevel(wonder, 9);
        h.setStat(wonder, "entropy", "perch", 10);
        // Duration 6 gives 120 ticks of Nullification, and cooldown 20 gives 400 ticks.
        h.setStat(wonder, "event_horizon", "duration", 6);
        h.setStat(wonder, "event_horizon", "cooldown", 20);
        Pig near = h.pig(2);
        Pig far = h.pig(6);
        // Event horizon fails at relic level 9 and succeeds at level 10.
        assertFalse(AbilityActivationHandler.activate(h.player, wonder, "event_horizon"));
        h.setRelicLevel(wonder, 10);
        assertTrue(AbilityActivationHandler.activate(h.player, wonder, "event_horizon"));
        assertEquals(120, h.player.getEffect(MoreRelics.NULLIFICATION).getDuration());
        assertEquals(1, h.sounds(MoreRelics.WONDER.value()));
        assertEquals(240, h.particles(MoreRelics.WONDER_EXPLOSION.get()));
        // The pig 2 blocks away is stunned for 60 ticks and pushed 1.5 along X. The pig 6 blocks
        // away is untouched.
        assertEquals(60, near.getEffect(RelicsMobEffects.STUN).getDuration());
        assertEquals(1.5, near.getDeltaMovement().x, 1e-9);
        assertFalse(far.hasEffect(RelicsMobEffects.STUN));
        assertFalse(AbilityActivationHandler.activate(h.player, wonder, "event_horizon"));
        h.tick(1);
        assertTrue(near.getX() > 3, "stunned, the push carries it away");
        assertEquals(0, near.getAttributeValue(Attributes.MOVEMENT_SPEED), "stunned, it has no speed of its own");
        assertFalse(far.hurt(h.level.damageSources().mobAttack(near), 2), "nor does it attack");
        double speed = far.getAttributeValue(Attributes.MOVEMENT_SPEED);
        h.tick(59);
        assertEquals(speed, near.getAttributeValue(Attributes.MOVEMENT_SPEED), "the stun has ended");

        // During Nullification a 6-damage hit leaves the player at 20, and reflection doubles to 2
        // × 0.6 = 1.2. Two effects land on the attacker.
        h.player.hurt(hitBy(h, near), 6);
        assertEquals(20, h.player.getHealth());
        assertEquals(10 - 1.2, near.getHealth(), 1e-5);
        assertEquals(2, near.getActiveEffects().size());
        // The deactivate sound first plays 119 ticks after activation (1 + 59 + 58 + 1).
        h.tick(58);
        assertEquals(0, h.sounds(SoundEvents.BEACON_DEACTIVATE));
        h.tick(1);
        assertEquals(1, h.sounds(SoundEvents.BEACON_DEACTIVATE));
        // Counted from activation, a cast is refused at tick 399 and allowed at tick 400.
        h.tick(20 * 20 - 120);
        assertFalse(AbilityActivationHandler.activate(h.player, wonder, "event_horizon"));
        h.tick(1);
        assertTrue(AbilityActivationHandler.activate(h.player, wonder, "event_horizon"));

        // Unequipping removes Nullification within a tick and plays the deactivate sound again.
        h.curios().setEquippedCurio("charm", 0, ItemStack.EMPTY);
        h.tick(1);
        assertFalse(h.player.hasEffect(MoreRelics.NULLIFICATION));
        assertEquals(2, h.sounds(SoundEvents.BEACON_DEACTIVATE));
    }

    // Epoch Apple

    static ItemStack apple(TestHost h, int level) {
        // Puts a fresh apple in slot 0, sets its level, sets both cooldowns to 0.25, and drops
        // food to 10 so the apple can be eaten.
        ItemStack apple = new ItemStack(TestHost.item("epoch_apple"));
        h.player.getInventory().setItem(0, apple);
        h.setRelicLevel(apple, level);
        h.setStat(apple, "persistent", "cooldown", 0.25);
        h.setStat(apple, "ripen", "cooldown", 0.25);
        h.player.getFoodData().setFoodLevel(10);
        return apple;
    }

    /**
     * Starts using the held item and records whether eating began, then ticks 32, the usual eating
     * time, to finish.
     */
    static boolean eat(TestHost h) {
        h.player.getMainHandItem().use(h.level, h.player, InteractionHand.MAIN_HAND);
        boolean eating = h.player.isUsingItem();
        h.tick(32);
        return eating;
    }

    /**
     * Returns null when the effect is absent, otherwise the duration and the amplifier.
     */
    static List<Integer> effect(TestHost h, Holder<MobEffect> effect) {
        MobEffectInstance e = h.player.getEffect(effect);
        return e == null ? null : List.of(e.getDuration(), e.getAmplifier());
    }

    @Test
    void persistentEpochAppleIsEatenWithoutBeingUsedUpAndRegrowsAfterItsCooldown() {
        TestHost h = new TestHost();
        ItemStack apple = apple(h, 0);
        // The apple cannot go into a charm slot.
        assertFalse(h.curios().tryEquip("charm", 0, apple));
        assertTrue(eat(h));
        assertEquals(List.of(100, 1), effect(h, MobEffects.REGENERATION));
        assertEquals(List.of(2400, 0), effect(h, MobEffects.ABSORPTION));
        // Food rises from 10 to 14, and the apple goes from level 0 to level 1 with 20 experience.
        assertEquals(14, h.player.getFoodData().getFoodLevel());
        assertEquals(1, h.relic(apple).getLevelingData().getLevel());
        assertEquals(20, h.exp(apple));
        // The same stack is still in hand with a count of 1, so the apple is not used up, and its
        // nutrition now reads 0.
        assertSame(apple, h.player.getMainHandItem());
        assertEquals(1, apple.getCount());
        assertEquals(0, apple.getFoodProperties(h.player).nutrition());
        // Eating is refused straight away and again about 300 ticks later. After a further 1000
        // ticks it is allowed, with no glow.
        assertFalse(eat(h));
        h.tick(235);
        assertFalse(eat(h));
        h.tick(1000);
        assertFalse(apple.hasFoil());
        assertTrue(eat(h));
    }

    @Test
    void ripenMakesTheAppleGlowAfterBothCooldownsWithStrongerEffects() {
        TestHost h = new TestHost();
        ItemStack apple = apple(h, 8);
        assertTrue(eat(h));
        // By tick 300 nutrition is back, but the apple has no glow.
        h.tick(268);
        assertFalse(apple.hasFoil());
        assertTrue(apple.getFoodProperties(h.player).nutrition() > 0);
        // The glow first appears at tick 600, once the ripen cooldown has also run.
        h.tick(299);
        assertFalse(apple.hasFoil());
        h.tick(1);
        assertTrue(apple.hasFoil());
        // Effects are cleared so that only the ripened apple's effects are measured. Eating
        // removes the glow again.
        h.player.removeAllEffects();
        assertTrue(eat(h));
        assertEquals(List.of(400, 1), effect(h, MobEffects.REGENERATION));
        assertEquals(List.of(6000, 0), effect(h, MobEffects.DAMAGE_RESISTANCE));
        assertEquals(List.of(6000, 0), effect(h, MobEffects.FIRE_RESISTANCE));
        assertEquals(List.of(2400, 3), effect(h, MobEffects.ABSORPTION));
        assertFalse(apple.hasFoil());
    }
}
