/*
 * Drives the amulet relics through a TestHost: a Slumbering Amulet levels over time and absorbs
 * held Nether Stars into a Whispering Amulet, and that amulet's stored spot lifts the player into
 * Made in Heaven. Made in Heaven's acceleration stacks, revive, cone attack and sphere attack are
 * then checked. Each test builds a fresh host, equips into a Curios slot and advances time with
 * tick. Results are read through helpers for messages, sounds and particles. The static helpers
 * read attack damage, the Accelerating amplifier and the number of zenith icons drawn in one
 * frame.
 */
package com.renvitia.morerelics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Random;

import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.LocationHolder;
import com.renvitia.morerelics.helper.MoreRelicsHudIconManager;
import com.renvitia.morerelics.relics.WhisperingAmulet;

import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationHandler;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class AmuletsTest {
    /**
     * Searches only the main inventory list, so an item sitting in a Curios slot or the offhand
     * does not count.
     */
    static boolean holds(TestHost h, String item) {
        return h.player.getInventory().items.stream().anyMatch(s -> s.is(TestHost.item(item)));
    }

    static double attack(TestHost h) {
        return h.player.getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    /**
     * Fails with a NullPointerException when Accelerating is absent, so it is only called while
     * the effect is active. Amplifier n stands for n + 1 stacks.
     */
    static int accel(TestHost h) {
        return h.player.getEffect(MoreRelics.ACCELERATING).getAmplifier();
    }

    /**
     * Amplifier 9 is the tenth stack, which Zenith and Divine Judgement require. It lasts 400
     * ticks.
     */
    static void tenStacks(TestHost h) {
        h.player.addEffect(new MobEffectInstance(MoreRelics.ACCELERATING, 400, 9));
    }

    /**
     * Renders a frame so the HUD is drawn fresh, then counts the draws whose texture path names
     * the zenith revive indicator. A count of 1 means the revive is ready and 0 means it is
     * recharging.
     */
    static int zenithIcons(TestHost h) {
        h.mc.renderFrame(0);
        return (int) h.mc.lastGui.draws.stream().filter(d -> d.texture().getPath().contains("indicators/zenith_revive")).count();
    }

    // Slumbering Amulet

    @Test
    void oddAuraLevelsTheAmuletOverTimeAndStarsWaitForLevelTen() {
        TestHost h = new TestHost();
        ItemStack amulet = h.equip("slumbering_amulet", "necklace");
        h.player.getInventory().setItem(0, new ItemStack(Items.NETHER_STAR, 2));
        // After 21 ticks the amulet holds 1 experience, and 50 ticks later it holds 6, with no
        // action from the player.
        h.tick(21);
        assertEquals(1, h.relic(amulet).getLevelingData().getExperience());
        h.tick(50);
        assertEquals(6, h.relic(amulet).getLevelingData().getExperience());
        // Below level ten the two held stars are left alone and no message is sent.
        assertEquals(2, h.player.getMainHandItem().getCount());
        assertTrue(h.messageKeys().isEmpty());
    }

    @Test
    void awakeningPotentialAbsorbsTwoHeldStarsIntoAWhisperingAmulet() {
        TestHost h = new TestHost();
        ItemStack amulet = h.equip("slumbering_amulet", "necklace");
        // At level ten the amulet starts absorbing the star held in the main hand.
        h.setRelicLevel(amulet, 10);
        h.player.getInventory().setItem(0, new ItemStack(Items.NETHER_STAR, 2));
        // A single tick is enough for the absorbing message to go out.
        h.tick(1);
        assertEquals(List.of("amulet.morerelics.absorbing_star"), h.messageKeys());
        // The first star is consumed on the 61st tick: 2 stars remain after 60 ticks and 1 after
        // 61.
        h.tick(59);
        assertEquals(2, h.player.getMainHandItem().getCount());
        h.tick(1);
        assertEquals(1, h.player.getMainHandItem().getCount());
        assertEquals("amulet.morerelics.craves_more", h.messageKeys().get(1));
        // The second absorption takes another 61 ticks. The amulet then becomes a Whispering
        // Amulet in the main hand, and the equipped stack is emptied.
        h.tick(61);
        assertEquals(List.of("amulet.morerelics.absorbing_star", "amulet.morerelics.craves_more",
                "amulet.morerelics.absorbing_star", "amulet.morerelics.amulet_transforms"), h.messageKeys());
        assertTrue(amulet.isEmpty());
        ItemStack whispering = h.player.getMainHandItem();
        assertTrue(whispering.is(TestHost.item("whispering_amulet")));
        // Once re-equipped, the new amulet writes its location component within one tick.
        h.player.getInventory().setItem(0, ItemStack.EMPTY);
        assertTrue(h.curios().tryEquip("necklace", 0, whispering));
        h.tick(1);
        assertNotNull(whispering.get(DataComponentHandler.LOCATION_HOLDER.get()));
    }

    @Test
    void awakeningRestartsWhenTheStarLeavesTheHand() {
        TestHost h = new TestHost();
        h.setRelicLevel(h.equip("slumbering_amulet", "necklace"), 10);
        h.player.getInventory().setItem(0, new ItemStack(Items.NETHER_STAR, 2));
        // Forty ticks into the absorption, switching to another hotbar slot for a single tick
        // resets the progress.
        h.tick(40);
        h.player.getInventory().selected = 1;
        h.tick(1);
        h.player.getInventory().selected = 0;
        // Back on the stars, a full 60 ticks still leaves both stars and only two messages have
        // been sent. The star goes on tick 61.
        h.tick(60);
        assertEquals(2, h.player.getMainHandItem().getCount());
        assertEquals(2, h.messageKeys().size());
        h.tick(1);
        assertEquals(1, h.player.getMainHandItem().getCount());
    }

    // Whispering Amulet

    @Test
    void ascendHeavenLiftsThePlayerAtTheWhisperedSpotIntoMadeInHeaven() {
        TestHost h = new TestHost();
        ItemStack amulet = h.equip("whispering_amulet", "necklace");
        h.tick(1);
        LocationHolder loc = amulet.get(DataComponentHandler.LOCATION_HOLDER.get());
        // The spot lies within 1000 blocks of the origin on X and Z, at a height from 300 up to
        // but not including 320.
        assertTrue(Math.abs(loc.x) <= 1000 && Math.abs(loc.z) <= 1000 && loc.y >= 300 && loc.y < 320);
        // Two blocks off on X is outside the trigger range, so no levitation is applied.
        h.player.setPos(loc.x + 2, loc.y, loc.z);
        h.tick(1);
        assertFalse(h.player.hasEffect(MobEffects.LEVITATION));
        // 1.5 blocks off on X is inside the trigger range.
        h.player.setPos(loc.x + 1.5, loc.y, loc.z);
        h.tick(1);
        MobEffectInstance levitation = h.player.getEffect(MobEffects.LEVITATION);
        // Levitation is amplifier 6 for 300 ticks. The necklace is now locked, so tryEquip refuses
        // to swap it.
        assertEquals(300, levitation.getDuration());
        assertEquals(6, levitation.getAmplifier());
        assertEquals(1, h.sounds(SoundEvents.END_PORTAL_FRAME_FILL));
        assertFalse(h.curios().tryEquip("necklace", 0, ItemStack.EMPTY));
        // One end rod particle is spawned per tick of the 300-tick lift. The transformation comes
        // on the tick after that.
        h.tick(300);
        assertEquals(300, h.particles(ParticleTypes.END_ROD));
        assertFalse(holds(h, "made_in_heaven"));
        h.tick(1);
        assertEquals(1, h.sounds(SoundEvents.TOTEM_USE));
        assertEquals("amulet.morerelics.amulet_ascends", h.messageKeys().getLast());
        // Slow falling lasts 1800 ticks, the consumed amulet is empty, and Made in Heaven is now
        // in the main inventory.
        assertEquals(1800, h.player.getEffect(MobEffects.SLOW_FALLING).getDuration());
        assertTrue(amulet.isEmpty());
        assertTrue(holds(h, "made_in_heaven"));
    }

    @Test
    void whispersGiveTheSpotInTheOverworldButNotElsewhere() {
        TestHost h = new TestHost();
        ItemStack amulet = h.equip("whispering_amulet", "necklace");
        WhisperingAmulet item = (WhisperingAmulet) amulet.getItem();
        // rand lives on the item instance, so the original is saved here and put back in the
        // finally block.
        Random old = item.rand;
        // The 1-in-6000 whisper roll and the message pick, fixed.
        item.rand = new Random() {
            // Returns 1 only when the bound is 20 * 60 * 5 = 6000 and 0 for any other bound.
            @Override
            public int nextInt(int bound) { return bound == 20 * 60 * 5 ? 1 : 0; }
        };
        try {
            h.tick(1);
            LocationHolder loc = amulet.get(DataComponentHandler.LOCATION_HOLDER.get());
            // The first received message is the whisper. Its first argument carries the stored
            // coordinates formatted as (X: x Y: y Z: z).
            MutableComponent whisper = (MutableComponent) h.player.receivedMessages.get(0).message();
            assertEquals("whisper.morerelics.ascend", whisper.getKey());
            assertEquals("(X: " + loc.x + " Y: " + loc.y + " Z: " + loc.z + ")", whisper.getArgs()[0]);
            // In the Nether the same coordinates give no levitation, and the second message is a
            // wrong-dimension whisper instead.
            h.player.teleportTo(h.server.getLevel(Level.NETHER), loc.x, loc.y, loc.z, 0, 0);
            h.tick(1);
            assertFalse(h.player.hasEffect(MobEffects.LEVITATION));
            assertEquals("whisper.morerelics.wrong_dimension1", h.messageKeys().get(1));
        } finally {
            item.rand = old;
        }
    }

    // Made in Heaven

    @Test
    void asOneStacksAccelerationOnHitsOncePerCooldownUpToTenAndBoostsStats() {
        TestHost h = new TestHost();
        ItemStack heaven = h.equip("made_in_heaven", "necklace");
        // At as_one level 8 the initial boost is 0.1 attack, and each stack adds 0.03.
        h.setAbilityLevel(heaven, "as_one", 8);
        Pig pig = h.spawn(new Pig(EntityType.PIG, h.level), 0, h.player.getY(), 1.5);
        // The first hit applies Accelerating at amplifier 0, which is one stack.
        h.player.attack(pig);
        assertEquals(0, accel(h));
        h.tick(1);
        // Attack is 1 base + 0.1 + 0.03 for one stack = 1.13, and max health is 20 × 1.1 = 22.
        assertEquals(1 + 0.1 + 0.03, attack(h), 1e-6);
        assertEquals(20 * 1.1, h.player.getMaxHealth(), 1e-5);
        // The stack cooldown is 320 ticks. A hit at tick 319 after the first adds nothing, and a
        // hit at tick 320 raises the amplifier to 1.
        h.tick(318);
        h.player.attack(pig);
        assertEquals(0, accel(h));
        h.tick(1);
        h.player.attack(pig);
        assertEquals(1, accel(h));
        h.tick(400);
        assertFalse(h.player.hasEffect(MoreRelics.ACCELERATING), "level I, given a tick before II, ends with it");
        // At ten stacks, another hit after the cooldown leaves the amplifier at 9, the cap.
        tenStacks(h);
        h.tick(320);
        h.player.attack(pig);
        assertEquals(9, accel(h));
        h.tick(1);
        // Ten stacks add 10 × 0.03 = 0.3, so attack is 1.4.
        assertEquals(1 + 0.1 + 0.3, attack(h), 1e-6);

        // Within one tick of the necklace being removed, the effect and both attribute bonuses are
        // gone.
        h.curios().setEquippedCurio("necklace", 0, ItemStack.EMPTY);
        h.tick(1);
        assertFalse(h.player.hasEffect(MoreRelics.ACCELERATING));
        assertEquals(1, attack(h), 1e-9);
        assertEquals(20, h.player.getMaxHealth(), 1e-9);
    }

    @Test
    void zenithRevivesAtTenStacksShowsItsIconAndRecharges() {
        TestHost h = new TestHost();
        // Resets the HUD icon manager's client state so icons left from earlier tests are not
        // counted.
        MoreRelicsHudIconManager.ClientOnlyHandler.clearClient();
        ItemStack heaven = h.equip("made_in_heaven", "necklace");
        h.setRelicLevel(heaven, 5);
        h.setStat(heaven, "as_one", "initial_boost", 0.05);
        h.setStat(heaven, "zenith", "stat_boost", 0.1);
        h.setStat(heaven, "zenith", "revive_cooldown", 3);
        tenStacks(h);
        h.tick(1);
        // With an initial boost of 0.05, ten stacks at 0.03 each and Zenith's 0.1: 1 + 0.05 + 0.3
        // + 0.1 = 1.45.
        assertEquals(1 + 0.05 + 0.3 + 0.1, attack(h), 1e-6);
        assertEquals(1, zenithIcons(h));
        // The kill is prevented. Health is set to half of the maximum, and the maximum is 20 ×
        // 1.05 = 21, giving 10.5. The stacks are consumed.
        h.player.kill();
        assertFalse(h.player.isDeadOrDying());
        assertEquals(21 / 2f, h.player.getHealth(), 1e-5);
        assertFalse(h.player.hasEffect(MoreRelics.ACCELERATING));
        assertEquals(1, h.sounds(SoundEvents.GLASS_BREAK));
        // The protect notice is sent as an action-bar overlay.
        assertTrue(h.player.receivedMessages.get(0).overlay());
        assertEquals(List.of("tooltip.morerelics.made_in_heaven.zenith_protect"), h.messageKeys());
        // revive_cooldown 3 gives 60 ticks: no icon at tick 59, the ready message at tick 60, and
        // the icon back on the next tick.
        tenStacks(h);
        h.tick(59);
        assertEquals(0, zenithIcons(h));
        h.tick(1);
        assertEquals("tooltip.morerelics.made_in_heaven.zenith_up", h.messageKeys().get(1));
        h.tick(1);
        assertEquals(1, zenithIcons(h));
        // The second kill is also prevented. Eleven ticks later, with fresh stacks, a third kill
        // goes through because the revive is still recharging.
        h.player.kill();
        assertFalse(h.player.isDeadOrDying());
        h.tick(11);
        tenStacks(h);
        h.player.kill();
        assertTrue(h.player.isDeadOrDying());
    }

    @Test
    void zenithNeedsRelicLevelFiveAndTenStacks() {
        // Each pair is a relic level and an Accelerating amplifier. Level 4 with ten stacks fails,
        // and so does level 5 with nine, so the revive needs both level 5 and amplifier 9.
        for (int[] c : new int[][] {{4, 9}, {5, 8}}) {
            TestHost h = new TestHost();
            h.setRelicLevel(h.equip("made_in_heaven", "necklace"), c[0]);
            h.player.addEffect(new MobEffectInstance(MoreRelics.ACCELERATING, 400, c[1]));
            h.tick(1);
            h.player.kill();
            assertTrue(h.player.isDeadOrDying());
        }
    }

    @Test
    void condemnBurnsAndCharsWhatIsInTheFrontConeThenCoolsDown() {
        TestHost h = new TestHost();
        ItemStack heaven = h.equip("made_in_heaven", "necklace");
        h.setRelicLevel(heaven, 7);
        h.setStat(heaven, "condemn", "damage", 5);
        h.setStat(heaven, "condemn", "cooldown", 50);
        // Only the pig at z 2 falls inside the cone. The pig 2 blocks to the side and the pig 6
        // blocks ahead are not hit.
        double y = h.player.getY();
        Pig front = h.spawn(new Pig(EntityType.PIG, h.level), 0, y, 2);
        Pig side = h.spawn(new Pig(EntityType.PIG, h.level), 2, y, 0);
        Pig far = h.spawn(new Pig(EntityType.PIG, h.level), 0, y, 6);
        // Condemn fails at relic level 7 and succeeds at level 8.
        assertFalse(AbilityActivationHandler.activate(h.player, heaven, "condemn"));
        h.setRelicLevel(heaven, 8);
        assertTrue(AbilityActivationHandler.activate(h.player, heaven, "condemn"));
        // Damage 5 leaves the pig at 5 of its 10 health, dealt by the judgement-burn source, with
        // 60 fire ticks and 200 ticks of Charred.
        assertEquals(5, front.getHealth(), 1e-6);
        assertTrue(front.getLastDamageSource().is(MoreRelics.JUDGEMENT_BURN));
        assertEquals(60, front.getRemainingFireTicks());
        assertEquals(200, front.getEffect(MoreRelics.CHARRED).getDuration());
        for (Pig p : List.of(side, far)) {
            assertEquals(10, p.getHealth());
            assertFalse(p.hasEffect(MoreRelics.CHARRED));
        }
        // Each cast spawns 120 holy fire particles and plays the judgement sound once.
        assertEquals(120, h.particles(MoreRelics.HOLY_FIRE.get()));
        assertEquals(1, h.sounds(MoreRelics.JUDGEMENT.value()));
        // A second cast is refused while on cooldown, and after 1000 ticks casting works again.
        assertFalse(AbilityActivationHandler.activate(h.player, heaven, "condemn"));
        h.tick(1000);
        assertTrue(AbilityActivationHandler.activate(h.player, heaven, "condemn"));
    }

    ItemStack judge(TestHost h) {
        ItemStack heaven = h.equip("made_in_heaven", "necklace");
        h.setRelicLevel(heaven, 12);
        h.setStat(heaven, "divine_judgement", "damage", 15);
        h.setStat(heaven, "divine_judgement", "cooldown", 20);
        return heaven;
    }

    @Test
    void divineJudgementCastsAtTenStacksAndBurnsTheSphereInFiveRisingWaves() {
        TestHost h = new TestHost();
        ItemStack heaven = judge(h);
        // The Warden 5 blocks away is inside the sphere, and the pig 9 blocks away is outside it.
        Warden warden = h.spawn(new Warden(EntityType.WARDEN, h.level), 5, h.player.getY(), 0);
        Pig out = h.spawn(new Pig(EntityType.PIG, h.level), 9, h.player.getY(), 0);
        // Without ten stacks the cast fails.
        assertFalse(AbilityActivationHandler.activate(h.player, heaven, "divine_judgement"));
        tenStacks(h);
        assertTrue(AbilityActivationHandler.activate(h.player, heaven, "divine_judgement"));
        h.tick(1);
        assertEquals(1, h.sounds(MoreRelics.JUDGEMENT_BELL.value()));
        // After one tick the client player's vertical velocity is 0.051, and the necklace is
        // locked for the duration.
        assertEquals(0.051, h.mc.player.getDeltaMovement().y, 1e-9);
        assertFalse(h.curios().tryEquip("necklace", 0, ItemStack.EMPTY));
        // An 8-damage hit costs only 2 health, so the caster takes a quarter of incoming damage
        // here.
        h.player.hurt(h.level.damageSources().generic(), 8);
        assertEquals(18, h.player.getHealth(), 1e-6);
        // No damage lands during the first 60 ticks. The waves then fall at ticks 61, 81, 101, 121
        // and 141.
        h.tick(59);
        assertEquals(500, warden.getHealth());
        float[] health = new float[5];
        for (int i = 0; i < 5; i++) {
            h.tick(i == 0 ? 1 : 20);
            health[i] = warden.getHealth();
        }
        // 1..5 fifteenths of 15, plus Charred's +1/+2 once the last three waves char
        assertArrayEquals(new float[] {499, 497, 494, 489, 482}, health);
        assertEquals(2, warden.getEffect(MoreRelics.CHARRED).getAmplifier());
        // The storm sound plays once for the whole barrage, and the pig outside the sphere keeps
        // full health.
        assertEquals(1, h.sounds(MoreRelics.JUDGEMENT_STORM.value()));
        assertEquals(10, out.getHealth());
        h.tick(19);
        // Nineteen ticks after the last wave the orbiting particles total 100 × 64 = 6400.
        assertEquals(100 * 64, h.particles(MoreRelics.ORBITING_HOLY_FIRE.get()));
        // While on cooldown a fresh ten stacks cannot recast, and the necklace can be unequipped
        // again.
        tenStacks(h);
        assertFalse(AbilityActivationHandler.activate(h.player, heaven, "divine_judgement"));
        assertTrue(h.curios().tryEquip("necklace", 0, ItemStack.EMPTY));
    }

    @Test
    void divineJudgementIsInterruptedByASecondCastAfterItsWindUp() {
        TestHost h = new TestHost();
        ItemStack heaven = judge(h);
        Warden warden = h.spawn(new Warden(EntityType.WARDEN, h.level), 5, h.player.getY(), 0);
        tenStacks(h);
        assertTrue(AbilityActivationHandler.activate(h.player, heaven, "divine_judgement"));
        // A second cast straight after the first is refused.
        assertFalse(AbilityActivationHandler.activate(h.player, heaven, "divine_judgement"));
        // Ten ticks in, a recast is accepted even without stacks. It cancels the judgement, so the
        // Warden is never hurt and no storm sound plays.
        h.tick(10);
        h.player.removeEffect(MoreRelics.ACCELERATING);
        assertTrue(AbilityActivationHandler.activate(h.player, heaven, "divine_judgement"));
        h.tick(100);
        assertEquals(500, warden.getHealth());
        assertEquals(0, h.sounds(MoreRelics.JUDGEMENT_STORM.value()));
        // The cooldown of 20 is 400 ticks counted from the recast at tick 10: casting is refused
        // at tick 409 and allowed at tick 410.
        h.tick(299);
        tenStacks(h);
        assertFalse(AbilityActivationHandler.activate(h.player, heaven, "divine_judgement"));
        h.tick(1);
        assertTrue(AbilityActivationHandler.activate(h.player, heaven, "divine_judgement"));
    }
}
