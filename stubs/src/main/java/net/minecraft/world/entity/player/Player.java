// Stand-in for Minecraft's Player: profile, inventory, food, the vanilla melee attack
// (CriticalHitEvent in local `critEvent`, SweepAttackEvent in local `sweepEvent`) and PlayerTickEvent around the tick.
package net.minecraft.world.entity.player;

import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.SweepAttackEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    protected FoodData foodData = new FoodData();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    @Override
    protected void defineAttributes(AttributeMap map) {
        super.defineAttributes(map);
        map.define(Attributes.ATTACK_DAMAGE, 1.0);
        map.define(Attributes.MOVEMENT_SPEED, 0.1);
        map.define(Attributes.ATTACK_SPEED, 4.0);
        map.define(Attributes.LUCK, 0.0);
        map.define(Attributes.BLOCK_BREAK_SPEED, 1.0);
        map.define(Attributes.SUBMERGED_MINING_SPEED, 0.2);
        map.define(Attributes.SNEAKING_SPEED, 0.3);
        map.define(Attributes.MINING_EFFICIENCY, 0.0);
        map.define(Attributes.SWEEPING_DAMAGE_RATIO, 0.0);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }
    @Override
    public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    public void displayClientMessage(Component message, boolean overlay) {}

    // ---- inventory
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack == null ? ItemStack.EMPTY : stack);
        else super.setItemSlot(slot, stack);
    }

    // Drops the stack as an item entity at eye height, thrown the way the player looks.
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        // With throwRandomly set, the item gets no motion here, where vanilla throws it randomly;
        // the look throw also lacks vanilla's small random spread.
        if (!throwRandomly) item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }

    // ---- food
    public boolean canEat(boolean canAlwaysEat) { return canAlwaysEat || foodData.needsFood(); }

    public void causeFoodExhaustion(float amount) {
        // Vanilla skips this for players with invulnerable abilities; here creative players gain
        // exhaustion too.
        if (!level().isClientSide) foodData.addExhaustion(amount);
    }

    @Override
    public ItemStack eat(Level level, ItemStack food, FoodProperties props) {
        foodData.eat(props);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_BURP, SoundSource.PLAYERS, 0.5F, level.random.nextFloat() * 0.1F + 0.9F);
        return super.eat(level, food, props);
    }

    // ---- damage
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (isDeadOrDying()) return false;
        // Vanilla first scales damage from mobs by difficulty; here the amount passes through
        // unchanged.
        return amount != 0.0F && super.hurt(source, amount);
    }

    @Override
    protected void actuallyHurt(DamageSource source, float amount) {
        super.actuallyHurt(source, amount);
        causeFoodExhaustion(source.getFoodExhaustion());
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PLAYER_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.PLAYER_DEATH; }

    @Override
    public void jumpFromGround() {
        super.jumpFromGround();
        causeFoodExhaustion(isSprinting() ? 0.2F : 0.05F);
    }

    // Players stay in the level when dead (until respawned).
    @Override
    protected void tickDeath() { deathTime++; }

    // ---- attack
    public float getCurrentItemAttackStrengthDelay() { return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0); }

    public float getAttackStrengthScale(float adjustTicks) {
        return Math.clamp((attackStrengthTicker + adjustTicks) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }

    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    /**
     * Only the attribute counts here; vanilla lets the weapon's enchantments modify knockback on a
     * server level.
     */
    protected float getKnockback(Entity target, DamageSource source) { return (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK); }

    protected boolean canSweep(ItemStack weapon) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(weapon.getItem());
        // Decided by an item id ending in _sword here, where NeoForge asks the stack whether it
        // can perform the sword-sweep action.
        return !weapon.isEmpty() && id != null && id.getPath().endsWith("_sword");
    }

    public void attack(Entity target) {
        // No AttackEntityEvent is posted here, unlike NeoForge's Player.attack, which lets
        // listeners cancel the attack first.
        if (!target.isAttackable() || target.skipAttackInteraction(this)) return;
        // No enchantment damage bonus is added to this base, unlike vanilla.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = damageSources().playerAttack(this);
        float strength = getAttackStrengthScale(0.5F);
        damage *= 0.2F + strength * strength * 0.8F;
        resetAttackStrengthTicker();
        if (damage <= 0.0F) return;
        boolean fullStrength = strength > 0.9F;
        boolean sprintHit = false;
        if (isSprinting() && fullStrength) {
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, getSoundSource(), 1.0F, 1.0F);
            sprintHit = true;
        }
        boolean crit = fullStrength && fallDistance > 0.0F && !onGround() && !hasEffect(MobEffects.BLINDNESS)
                && target instanceof LivingEntity && !isSprinting();
        CriticalHitEvent critEvent = CommonHooks.fireCriticalHit(this, target, crit, crit ? 1.5F : 1.0F);
        crit = critEvent.isCriticalHit();
        if (crit) damage *= critEvent.getDamageMultiplier();
        double walked = walkDist - walkDistO;
        boolean sweep = fullStrength && !crit && !sprintHit && onGround() && walked < getSpeed() && canSweep(getMainHandItem());
        SweepAttackEvent sweepEvent = CommonHooks.fireSweepAttack(this, target, sweep);
        sweep = sweepEvent.isSweeping() && !sweepEvent.isCanceled();
        float healthBefore = target instanceof LivingEntity living ? living.getHealth() : 0.0F;
        Vec3 targetMotion = target.getDeltaMovement();
        boolean hurt = target.hurt(source, damage);
        if (hurt) {
            float knockback = getKnockback(target, source) + (sprintHit ? 1.0F : 0.0F);
            float rad = getYRot() * (float) (Math.PI / 180.0);
            if (knockback > 0.0F) {
                if (target instanceof LivingEntity living) living.knockback(knockback * 0.5F, Math.sin(rad), -Math.cos(rad));
                else target.push(-Math.sin(rad) * knockback * 0.5F, 0.1, Math.cos(rad) * knockback * 0.5F);
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
                setSprinting(false);
            }
            if (sweep) {
                float sweepDamage = 1.0F + (float) getAttributeValue(Attributes.SWEEPING_DAMAGE_RATIO) * damage;
                List<LivingEntity> near = level().getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(1.0, 0.25, 1.0));
                for (LivingEntity other : near) {
                    // Allies and marker armor stands are not skipped here, as they are in vanilla.
                    if (other != this && other != target && distanceToSqr(other) < 9.0) {
                        other.knockback(0.4F, Math.sin(rad), -Math.cos(rad));
                        other.hurt(source, sweepDamage * strength);
                    }
                }
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, getSoundSource(), 1.0F, 1.0F);
                sweepAttack();
            }
            if (target instanceof net.minecraft.server.level.ServerPlayer sp && target.hurtMarked) {
                sp.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(target));
                target.hurtMarked = false;
                target.setDeltaMovement(targetMotion);
            }
            if (crit) {
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_CRIT, getSoundSource(), 1.0F, 1.0F);
                crit(target);
            }
            if (!crit && !sweep) {
                level().playSound(null, getX(), getY(), getZ(), fullStrength ? SoundEvents.PLAYER_ATTACK_STRONG : SoundEvents.PLAYER_ATTACK_WEAK, getSoundSource(), 1.0F, 1.0F);
            }
            if (target instanceof LivingEntity living && level() instanceof ServerLevel sl) {
                float dealt = healthBefore - living.getHealth();
                if (dealt > 2.0F) {
                    sl.sendParticles(ParticleTypes.DAMAGE_INDICATOR, target.getX(), target.getY(0.5), target.getZ(), (int) (dealt * 0.5), 0.1, 0.0, 0.1, 0.2);
                }
            }
            // The weapon's hurtEnemy callback and the durability loss vanilla applies after a hit
            // are not run here.
            causeFoodExhaustion(0.1F);
        } else {
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_NODAMAGE, getSoundSource(), 1.0F, 1.0F);
        }
    }

    // Critical-hit sparks on the target (vanilla sends an animate packet; the host sends the particles).
    public void crit(Entity target) {
        if (level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY(0.5), target.getZ(), 16, 0.3, 0.3, 0.3, 0.5);
    }

    public void sweepAttack() {
        double dx = -Math.sin(getYRot() * (Math.PI / 180.0));
        double dz = Math.cos(getYRot() * (Math.PI / 180.0));
        if (level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.SWEEP_ATTACK, getX() + dx, getY(0.5), getZ() + dz, 0, dx, 0.0, dz, 0.0);
    }

    // ---- tick
    @Override
    public void aiStep() {
        inventory.tick();
        super.aiStep();
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) foodData.tick();
        // Only the Post event is posted; NeoForge also posts PlayerTickEvent.Pre before the tick.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
