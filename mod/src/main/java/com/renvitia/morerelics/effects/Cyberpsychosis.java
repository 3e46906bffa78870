/*
 * Beneficial effect whose behavior is client-side only: while the local player has it and the
 * config option is on, certain entities are drawn as other mob types. The pre-render handler maps
 * each target to a cached dummy entity. It copies the target's position, rotation and animation
 * state onto that dummy, renders the dummy in place and cancels the original render. Dummies are
 * shared per type and age, and both caches are cleared on logout.
 */
package com.renvitia.morerelics.effects;

import com.renvitia.morerelics.Config;
import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.mixin.WalkAnimationStateAccessor;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.ZombieHorse;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

public class Cyberpsychosis extends MobEffect {
    public Cyberpsychosis() {
        super(MobEffectCategory.BENEFICIAL, 0x20B2AA);
    }

    @EventBusSubscriber(modid = "morerelics", value = Dist.CLIENT)
    public static class ClientEvents {
        // Cache for the entity-to-dummy lookup
        private static final Map<LivingEntity, LivingEntity> DISGUISE_LOOKUP = new WeakHashMap<>();
        // Cache for the actual dummy objects
        private static final Map<String, LivingEntity> DUMMY_CACHE = new HashMap<>();

        @SubscribeEvent
        public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
            Minecraft mc = Minecraft.getInstance();
            // Checked on every render, so removing the effect or switching off the config brings
            // back normal rendering at once; cached disguises stay but go unused.
            if (!Config.CYBERPSYCHOSIS_DISGUISE_EFFECT.get() || mc.player == null || !mc.player.hasEffect(MoreRelics.CYBERPSYCHOSIS)) {
                return;
            }
            LivingEntity target = event.getEntity();

            // Get the disguise from our cache or create it
            ClientLevel level = mc.level;

            // Weak keys let entities that are no longer referenced be collected. computeIfAbsent
            // stores nothing when the function returns null, so entities with no disguise are
            // evaluated again on every render.
            LivingEntity disguise = DISGUISE_LOOKUP.computeIfAbsent(target, entity -> {
                EntityType<? extends LivingEntity> type = null;

                // The local player is excluded so their own model is never disguised; the first
                // matching branch decides the type.
                if (entity != mc.player && entity instanceof Player) {
                    type = EntityType.CREEPER;
                } else if (entity instanceof Cow || entity instanceof Pig || entity instanceof Sheep) {
                    type = EntityType.SPIDER;
                } else if (entity instanceof Villager) {
                    type = EntityType.ZOMBIE_VILLAGER;
                } else if (entity instanceof Horse) {
                    type = EntityType.ZOMBIE_HORSE;
                } else if (entity instanceof Wolf || entity instanceof Cat) {
                    type = EntityType.ZOMBIE;
                } else if (entity instanceof Parrot) {
                    type = EntityType.VEX;
                } else if (entity instanceof Axolotl) {
                    type = EntityType.DROWNED;
                } else if (entity instanceof IronGolem) {
                    type = EntityType.WARDEN;
                }

                if (type == null) return null;

                // Wolves, cats and axolotls always get the baby variant, and others keep their own
                // baby state. The result is cached with the lookup, so a baby that grows up keeps
                // its baby disguise until the caches are cleared.
                boolean isBaby = entity instanceof Wolf || entity instanceof Cat || entity instanceof Axolotl || entity.isBaby();
                return getDummy(type, level, isBaby);
            });

            // Entities with no mapping fall through to their normal render.
            if (disguise == null) return;

            // 2. Perform the Render Swap
            renderDisguise(event, target, disguise);

            // 3. Cancel the original
            event.setCanceled(true);
        }

        /**
         * Draws the dummy with the event's pose stack, buffers and light. The offsets are zero
         * because drawing is relative to that pose stack, and the yaw comes from the original
         * entity.
         */
        private static void renderDisguise(RenderLivingEvent.Pre<?, ?> event, LivingEntity original, LivingEntity disguise) {
            EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();

            // Must come before rendering, because one dummy is shared by every entity with the
            // same type and age, so its state is whatever was copied last.
            syncEntityData(original, disguise);

            dispatcher.render(
                    disguise,
                    0, 0, 0,
                    original.getViewYRot(event.getPartialTick()), // Inherit the original entity's turn
                    event.getPartialTick(),
                    event.getPoseStack(),
                    event.getMultiBufferSource(),
                    event.getPackedLight()
            );
        }

        /**
         * Copies both current and previous-tick values, so the renderer's partial-tick
         * interpolation of position, rotation and walk cycle matches the original.
         */
        private static void syncEntityData(LivingEntity source, LivingEntity dest) {
            // Position & Rotation
            dest.setPos(source.getX(), source.getY(), source.getZ());
            dest.xo = source.xo; dest.yo = source.yo; dest.zo = source.zo;

            dest.yBodyRot = source.yBodyRot;
            dest.yBodyRotO = source.yBodyRotO;
            dest.yHeadRot = source.yHeadRot;
            dest.yHeadRotO = source.yHeadRotO;
            dest.setXRot(source.getXRot());
            dest.xRotO = source.xRotO;

            // Movement
            dest.walkDist = source.walkDist;
            dest.walkDistO = source.walkDistO;
            dest.walkAnimation.setSpeed(source.walkAnimation.speed());

            // The accessor mixin exposes the walk animation's old speed and position, which cannot
            // be reached otherwise; without them the legs would swing out of step with the
            // original.
            var sAcc = (WalkAnimationStateAccessor) source.walkAnimation;
            var dAcc = (WalkAnimationStateAccessor) dest.walkAnimation;
            dAcc.setSpeedOld(sAcc.getSpeedOld());
            dAcc.setPosition(sAcc.getPosition());

            // State & Timers
            dest.tickCount = source.tickCount;
            // Together with tickCount, these timers drive the dummy's arm swing, hurt flash and
            // death animations.
            dest.swingTime = source.swingTime;
            dest.swinging = source.swinging;
            dest.hurtTime = source.hurtTime;
            dest.hurtDuration = source.hurtDuration;
            dest.deathTime = source.deathTime;

        }

        /**
         * The key joins the type's description id with an age suffix, so there are at most two
         * dummies per type. For example, every wolf and cat shares the single baby zombie.
         */
        private static LivingEntity getDummy(EntityType<? extends LivingEntity> type, ClientLevel level, boolean isBaby) {
            String key = type.getDescriptionId() + (isBaby ? "_baby" : "_adult");
            return DUMMY_CACHE.computeIfAbsent(key, k -> {
                // Created once in the level that is current on first use; clearing on logout keeps
                // a dummy from outliving that level.
                LivingEntity e = type.create(level);
                // Zombie is not an AgeableMob, so it needs its own setBaby branch; the AgeableMob
                // fallback handles other ageable types.
                if (e instanceof Zombie z) z.setBaby(isBaby);
                else if (e instanceof ZombieHorse zh) zh.setBaby(isBaby);
                else if (e instanceof ZombieVillager zv) zv.setBaby(isBaby);
                else if (e instanceof AgeableMob am) am.setBaby(isBaby);
                return e;
            });
        }
        @SubscribeEvent
        public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clearing both maps drops the dummies tied to the old ClientLevel and the lookups
            // that pointed at them.
            DISGUISE_LOOKUP.clear();
            DUMMY_CACHE.clear();

        }
    }
}
