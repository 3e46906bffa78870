/*
 * Exercises the mod's mob effects on a live host. It covers attribute modifiers that end with
 * their effect, damage changes from charred, vulnerability and dazed, and two client-side render
 * changes. The host runs server and client side by side: client() finds a server entity's client
 * copy by id, and drawn() renders one frame and copies the dispatcher's record of each draw, so
 * render checks compare client entities. JUnit creates a new instance per test, so the host field
 * is fresh each time.
 */
package com.renvitia.morerelics;

import static com.renvitia.morerelics.TestHost.with;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.renvitia.morerelics.mixin.WalkAnimationStateAccessor;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher.Rendered;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class EffectsTest {
    final TestHost h = new TestHost();

    <T extends LivingEntity> T mob(T e, double x, double z) { return h.spawn(e, x, h.player.getY(), z); }

    <T extends Entity> T client(T server) {
        @SuppressWarnings("unchecked") T e = (T) h.mc.level.getEntity(server.getId());
        return e;
    }

    List<Rendered> drawn() {
        h.mc.renderFrame(0);
        return List.copyOf(h.mc.getEntityRenderDispatcher().rendered);
    }

    /**
     * Counts how many times the mod's miss sound has played so far.
     */
    long misses() { return h.sounds(MoreRelics.MISS.value()); }

    @Test
    void corrosionOverloadAndCyberpsychosisScaleAttributesUntilTheyEnd() {
        Zombie zombie = mob(new Zombie(EntityType.ZOMBIE, h.level), 3, 0);
        zombie.addEffect(new MobEffectInstance(MoreRelics.CORROSION, 20, 9));
        h.player.addEffect(new MobEffectInstance(MoreRelics.OVERLOAD, 20, 3));
        h.player.addEffect(new MobEffectInstance(MoreRelics.CYBERPSYCHOSIS, 40, 0));
        // Corrosion at amplifier 9 halves the zombie's base armor of 2. Overload and
        // cyberpsychosis each multiply speed by 1.2, and attack damage rises from 1 to 1.2.
        assertEquals(2.0 * 0.5, zombie.getAttributeValue(Attributes.ARMOR), 1e-9);
        assertEquals(0.1 * 1.2 * 1.2, h.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(1.2, h.player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        // After 25 ticks the 20-tick effects are gone and armor is restored. The remaining speed
        // of 0.12 is cyberpsychosis alone, which ends by tick 45 together with the damage bonus.
        h.tick(25);
        assertEquals(2.0, zombie.getAttributeValue(Attributes.ARMOR), 1e-9);
        assertEquals(0.12, h.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        h.tick(20);
        assertEquals(0.1, h.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(1.0, h.player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
    }

    @Test
    void charredAddsAmplifierPlusOneToEachHit() {
        h.player.addEffect(new MobEffectInstance(MoreRelics.CHARRED, 100, 2));
        h.player.hurt(h.level.damageSources().generic(), 4);
        // Charred at amplifier 2 adds 2 + 1 = 3 to the 4 damage.
        assertEquals(20 - 4 - 3, h.player.getHealth(), 1e-5);
    }

    @Test
    void vulnerabilityRaisesIncomingDamageByAFifthPerLevel() {
        h.player.addEffect(new MobEffectInstance(MoreRelics.VULNERABILITY, 100, 1));
        h.player.hurt(h.level.damageSources().generic(), 5);
        // Amplifier 1 is two levels, so damage rises by 2 × 20% = 40%: 5 × 1.4 = 7.
        assertEquals(20 - 5 * 1.4, h.player.getHealth(), 1e-5);
    }

    @Test
    void dazedPlayersHitsMissWithAFifthChancePerLevel() {
        Zombie zombie = mob(new Zombie(EntityType.ZOMBIE, h.level), 1.5, 0);
        // Amplifier 4 is five levels, a 100% miss chance. All three attacks miss, the zombie stays
        // at 20 and three miss sounds play.
        h.player.addEffect(new MobEffectInstance(MoreRelics.DAZED, 1000, 4));
        for (int i = 0; i < 3; i++) {
            h.tick(20);
            h.player.attack(zombie);
        }
        assertEquals(20, zombie.getHealth());
        assertEquals(3, misses());

        h.player.removeEffect(MoreRelics.DAZED);
        h.player.addEffect(new MobEffectInstance(MoreRelics.DAZED, 1000, 0));
        // At 20%, the 400 player-sourced hits should miss about 80 times; the 40 to 130 band
        // allows for randomness.
        for (int i = 0; i < 400; i++) zombie.hurt(h.level.damageSources().playerAttack(h.player), 1);
        long level1 = misses() - 3;
        assertTrue(level1 > 40 && level1 < 130, "misses at level 1: " + level1);

        // Only a player's hit misses.
        zombie.addEffect(new MobEffectInstance(MoreRelics.DAZED, 1000, 4));
        // A dazed zombie's hit still lands its full 2 damage.
        h.player.hurt(h.level.damageSources().mobAttack(zombie), 2);
        assertEquals(18, h.player.getHealth(), 1e-5);
    }

    @Test
    void cyberpsychosisDrawsPassiveMobsAsHostileOnesInTheirPose() {
        Cow cow = mob(new Cow(EntityType.COW, h.level), 3, 0);
        Wolf wolf = mob(new Wolf(EntityType.WOLF, h.level), -3, 0);
        Zombie zombie = mob(new Zombie(EntityType.ZOMBIE, h.level), 0, 3);
        h.player.addEffect(new MobEffectInstance(MoreRelics.CYBERPSYCHOSIS, 200));
        h.tick(1);
        Cow clientCow = client(cow);
        // Gives the client cow a walk pose so the test can check that its disguise copies it.
        clientCow.walkAnimation.setSpeed(0.8F);
        clientCow.walkAnimation.update(0.5F, 0.4F);
        // The passive cow is drawn as an adult spider at its position with the same walk speed,
        // previous speed and position. The wolf is drawn as a baby zombie, and the real zombie is
        // drawn as itself.
        List<Entity> seen = drawn().stream().map(Rendered::entity).toList();
        assertTrue(seen.contains(client(zombie)));
        assertFalse(seen.contains(clientCow) || seen.contains(client(wolf)));
        Spider spider = (Spider) seen.stream().filter(e -> e instanceof Spider).findFirst().orElseThrow();
        assertEquals(cow.position(), spider.position());
        assertFalse(spider.isBaby());
        WalkAnimationStateAccessor from = (WalkAnimationStateAccessor) clientCow.walkAnimation, to = (WalkAnimationStateAccessor) spider.walkAnimation;
        assertEquals(List.of(clientCow.walkAnimation.speed(), from.getSpeedOld(), from.getPosition()), List.of(spider.walkAnimation.speed(), to.getSpeedOld(), to.getPosition()));
        Zombie pup = (Zombie) seen.stream().filter(e -> e instanceof Zombie && e != client(zombie)).findFirst().orElseThrow();
        assertTrue(pup.isBaby());
        assertEquals(wolf.position(), pup.position());

        // With the disguise config off, the original mobs are drawn even under the effect; after
        // the effect is removed they are drawn as well.
        with(Config.CYBERPSYCHOSIS_DISGUISE_EFFECT, false, () -> assertTrue(drawn().stream().map(Rendered::entity).toList().containsAll(List.of(clientCow, client(wolf)))));
        h.player.removeEffect(MoreRelics.CYBERPSYCHOSIS);
        h.tick(1);
        assertTrue(drawn().stream().map(Rendered::entity).toList().containsAll(List.of(clientCow, client(wolf))));
    }

    @Test
    void nullificationDrawsTheEntityOnceMoreScaledAndDarkened() {
        Zombie zombie = mob(new Zombie(EntityType.ZOMBIE, h.level), 0, 3);
        zombie.addEffect(new MobEffectInstance(MoreRelics.NULLIFICATION, 200));
        h.tick(1);
        List<Rendered> draws = drawn().stream().filter(r -> r.entity() == client(zombie)).toList();
        // The entity is drawn twice, and the darkened pass comes first.
        assertEquals(2, draws.size());
        Rendered dark = draws.get(0), plain = draws.get(1);
        assertArrayEquals(new float[] {0, 0, 0, 1}, dark.shaderColor());
        assertTrue(dark.blend() && !dark.depthMask());
        // The dark pass is scaled by (size + 0.12) / size on each axis, using the zombie's 0.6
        // width and 1.95 height. It is drawn opaque black with blending on and depth writes off.
        assertEquals((0.6 + 0.12f) / 0.6, dark.pose().scaleX(), 1e-5);
        assertEquals((1.95 + 0.12f) / 1.95, dark.pose().scaleY(), 1e-5);
        assertArrayEquals(new float[] {1, 1, 1, 1}, plain.shaderColor());
        assertTrue(!plain.blend() && plain.depthMask() && plain.pose().scaleX() == 1);

        // Turning the visual config off leaves only the plain draw.
        with(Config.NULLIFICATION_VISUAL_EFFECT, false, () -> assertEquals(1, drawn().stream().filter(r -> r.entity() == client(zombie)).count()));
    }
}
