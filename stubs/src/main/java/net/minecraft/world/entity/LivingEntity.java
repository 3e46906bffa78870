// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment, the damage pipeline
// (LivingIncomingDamageEvent -> armor/resistance -> LivingDamageEvent.Pre -> absorption/health -> Post -> LivingDeathEvent),
// heal, jump, fall, knockback and shield blocking.
package net.minecraft.world.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    protected final ArrayDeque<DamageContainer> damageContainers = new ArrayDeque<>();
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public float lastHurt;
    public int swingTime;
    public boolean swinging;
    public int attackStrengthTicker;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Player lastHurtByPlayer;
    private DamageSource lastDamageSource;
    private boolean baby;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(this::onAttributeUpdated);
        defineAttributes(attributes);
        this.health = getMaxHealth();
        for (EquipmentSlot slot : EquipmentSlot.values()) equipment.put(slot, ItemStack.EMPTY);
    }

    // Which attributes this kind supports, with their base values (subclasses add theirs).
    protected void defineAttributes(AttributeMap map) {
        for (Holder<Attribute> a : List.of(Attributes.MAX_HEALTH, Attributes.KNOCKBACK_RESISTANCE, Attributes.MOVEMENT_SPEED,
                Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.MAX_ABSORPTION, Attributes.GRAVITY, Attributes.SAFE_FALL_DISTANCE,
                Attributes.FALL_DAMAGE_MULTIPLIER, Attributes.JUMP_STRENGTH, Attributes.OXYGEN_BONUS, Attributes.ATTACK_KNOCKBACK)) {
            map.define(a, a.value().getDefaultValue());
        }
    }

    protected void onAttributeUpdated(AttributeInstance instance) {
        if (instance.getAttribute().is(Attributes.MAX_HEALTH)) {
            float max = getMaxHealth();
            if (health > max) health = max;
        } else if (instance.getAttribute().is(Attributes.MAX_ABSORPTION)) {
            float max = getMaxAbsorption();
            if (absorptionAmount > max) absorptionAmount = max;
        }
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute.getDelegate()); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute.getDelegate()); }
    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute.getDelegate()); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getSpeed() { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }

    // ---- health
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.clamp(health, 0.0F, getMaxHealth()); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float amount) { this.absorptionAmount = Math.clamp(amount, 0.0F, getMaxAbsorption()); }
    public float getMaxAbsorption() { return (float) getAttributeValue(Attributes.MAX_ABSORPTION); }

    public void heal(float amount) {
        amount = CommonHooks.onLivingHeal(this, amount);
        if (amount <= 0) return;
        if (health > 0.0F) setHealth(health + amount);
    }

    public boolean isBaby() { return baby; }
    public void setBaby(boolean baby) { this.baby = baby; }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }
    public void setLastHurtByPlayer(Player player) {
        lastHurtByPlayer = player;
        setLastHurtByMob(player);
    }
    public LivingEntity getLastAttacker() { return lastHurtByMob; }
    public DamageSource getLastDamageSource() { return lastDamageSource; }

    // ---- equipment and item use
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.get(slot); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.EMPTY : stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            useItemRemaining = stack.getUseDuration(this);
            usedHand = hand;
        }
    }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }
    protected void completeUsingItem() {
        if (isUsingItem()) {
            ItemStack result = useItem.finishUsingItem(level(), this);
            if (result != useItem) setItemInHand(usedHand, result);
            stopUsingItem();
        }
    }
    protected void updatingUsingItem() {
        if (isUsingItem()) {
            if (ItemStack.isSameItem(getItemInHand(usedHand), useItem)) {
                useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
                if (--useItemRemaining <= 0) completeUsingItem();
            } else {
                stopUsingItem();
            }
        }
    }
    /**
     * This stub decides blocking by the item's BLOCK use animation, while NeoForge asks whether
     * the item can perform the shield-block ability.
     */
    public boolean isBlocking() {
        return isUsingItem() && useItem.getUseAnimation() == UseAnim.BLOCK && useItem.getUseDuration(this) - useItemRemaining >= 5;
    }

    // ---- eating
    public ItemStack eat(Level level, ItemStack food) {
        FoodProperties props = food.getFoodProperties(this);
        return props != null ? eat(level, food, props) : food;
    }
    public ItemStack eat(Level level, ItemStack food, FoodProperties props) {
        // This stub always plays GENERIC_EAT on the entity's own sound source, while vanilla plays
        // the item's eating sound on the neutral source.
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EAT, getSoundSource(), 1.0F, 1.0F + (random.nextFloat() - random.nextFloat()) * 0.4F);
        for (FoodProperties.PossibleEffect e : props.effects()) {
            if (random.nextFloat() < e.probability()) addEffect(e.effect());
        }
        food.consume(1, this);
        return food;
    }

    // ---- effects
    public Collection<MobEffectInstance> getActiveEffects() { return Collections.unmodifiableCollection(activeEffects.values()); }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.getDelegate()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.getDelegate()); }

    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    public boolean addEffect(MobEffectInstance instance, Entity source) {
        if (!canBeAffected(instance)) return false;
        Holder<MobEffect> key = instance.getEffect().getDelegate();
        MobEffectInstance old = activeEffects.get(key);
        boolean changed = false;
        // No MobEffectEvent.Added is posted here, unlike NeoForge, which fires it when an effect
        // is added or updated.
        if (old == null) {
            activeEffects.put(key, instance);
            onEffectAdded(instance, source);
            changed = true;
            instance.onEffectAdded(this);
        } else if (old.update(instance)) {
            onEffectUpdated(old, true, source);
            changed = true;
        }
        instance.onEffectStarted(this);
        return changed;
    }

    private boolean canBeAffected(MobEffectInstance instance) {
        return NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, instance)).getApplicationResult();
    }

    // Vanilla's own rule when no listener decided: the undead shrug off regeneration and poison.
    public boolean canBeAffectedByDefault(MobEffectInstance instance) {
        return !ignoresPoisonAndRegen() || !instance.is(MobEffects.REGENERATION) && !instance.is(MobEffects.POISON);
    }

    protected boolean ignoresPoisonAndRegen() { return false; }

    /**
     * No cancellable MobEffectEvent.Remove is posted here, so listeners cannot keep the effect as
     * they can in NeoForge.
     */
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance instance = activeEffects.remove(effect.getDelegate());
        if (instance == null) return false;
        onEffectRemoved(instance);
        return true;
    }

    /**
     * This stub also runs on the client and posts no removal events, while vanilla returns false
     * on the client.
     */
    public boolean removeAllEffects() {
        boolean any = false;
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            activeEffects.remove(instance.getEffect().getDelegate());
            onEffectRemoved(instance);
            any = true;
        }
        return any;
    }

    protected void onEffectAdded(MobEffectInstance instance, Entity source) {
        if (!level().isClientSide) instance.getEffect().value().addAttributeModifiers(attributes, instance.getAmplifier());
    }

    protected void onEffectUpdated(MobEffectInstance instance, boolean reapply, Entity source) {
        if (reapply && !level().isClientSide) {
            MobEffect effect = instance.getEffect().value();
            effect.removeAttributeModifiers(attributes);
            effect.addAttributeModifiers(attributes, instance.getAmplifier());
        }
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        if (!level().isClientSide) instance.getEffect().value().removeAttributeModifiers(attributes);
    }

    // Each tick: every effect acts and counts down; run-out ones go (with their modifiers).
    protected void tickEffects() {
        for (Holder<MobEffect> key : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance instance = activeEffects.get(key);
            if (instance == null) continue;
            if (!instance.tick(this, () -> onEffectUpdated(instance, true, null))) {
                // Run-out effects leave without the MobEffectEvent.Expired that NeoForge posts.
                if (activeEffects.get(key) != instance) continue;
                activeEffects.remove(key);
                onEffectRemoved(instance);
            }
        }
    }

    // ---- damage pipeline
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (level().isClientSide) return false;
        if (isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        DamageContainer container = new DamageContainer(source, amount);
        damageContainers.push(container);
        try {
            if (CommonHooks.onEntityIncomingDamage(this, container)) return false;
            amount = container.getNewDamage();
            boolean blocked = false;
            if (amount > 0.0F) {
                LivingShieldBlockEvent ev = CommonHooks.onDamageBlock(this, container, isDamageSourceBlocked(source));
                if (!ev.isCanceled() && ev.getBlocked()) {
                    container.setBlockedDamage(ev);
                    if (container.getShieldDamage() > 0) hurtCurrentlyUsedShield(container.getShieldDamage());
                    if (!source.is(DamageTypeTags.IS_PROJECTILE) && source.getDirectEntity() instanceof LivingEntity attacker) blockUsingShield(attacker);
                    level().playSound(null, getX(), getY(), getZ(), SoundEvents.SHIELD_BLOCK, getSoundSource(), 1.0F, 0.8F + random.nextFloat() * 0.4F);
                    blocked = container.getNewDamage() <= 0.0F;
                }
            }
            amount = container.getNewDamage();
            walkAnimation.setSpeed(1.5F);
            if (Float.isNaN(amount) || Float.isInfinite(amount)) amount = Float.MAX_VALUE;
            boolean fresh = true;
            if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
                if (amount <= lastHurt) return false;
                container.setReduction(DamageContainer.Reduction.INVULNERABILITY, lastHurt);
                actuallyHurt(source, amount);
                lastHurt = amount;
                fresh = false;
            } else {
                lastHurt = amount;
                invulnerableTime = container.getPostAttackInvulnerabilityTicks();
                actuallyHurt(source, amount);
                hurtDuration = 10;
                hurtTime = hurtDuration;
            }
            Entity attacker = source.getEntity();
            if (attacker != null) {
                if (attacker instanceof LivingEntity living && !source.is(DamageTypeTags.NO_ANGER)) setLastHurtByMob(living);
                if (attacker instanceof Player player) setLastHurtByPlayer(player);
            }
            if (fresh) {
                if (!source.is(DamageTypeTags.NO_IMPACT) && !blocked) markHurt();
                if (!source.is(DamageTypeTags.NO_KNOCKBACK)) {
                    double dx = 0.0, dz = 0.0;
                    if (source.getDirectEntity() != null) {
                        dx = source.getDirectEntity().getX() - getX();
                        dz = source.getDirectEntity().getZ() - getZ();
                    } else if (source.getSourcePosition() != null) {
                        dx = source.getSourcePosition().x - getX();
                        dz = source.getSourcePosition().z - getZ();
                    }
                    // This stub skips knockback when there is no direction, while vanilla still
                    // calls knockback and lets it pick a small random direction.
                    if (dx != 0.0 || dz != 0.0) knockback(0.4F, dx, dz);
                }
            }
            // No totem-of-undying check comes before die here, unlike vanilla.
            if (isDeadOrDying()) {
                if (fresh) playSound(getDeathSound(), 1.0F, 1.0F);
                die(source);
            } else if (fresh) {
                playSound(getHurtSound(source), 1.0F, 1.0F);
            }
            boolean hurt = !blocked || amount > 0.0F;
            if (hurt) {
                lastDamageSource = source;
                for (MobEffectInstance e : new ArrayList<>(activeEffects.values())) e.onMobHurt(this, source, amount);
            }
            return hurt;
        } finally {
            damageContainers.pop();
        }
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        DamageContainer container = damageContainers.peek();
        float before = container.getNewDamage();
        container.setReduction(DamageContainer.Reduction.ARMOR, before - getDamageAfterArmorAbsorb(source, before));
        float afterArmor = container.getNewDamage();
        container.setReduction(DamageContainer.Reduction.MOB_EFFECTS, afterArmor - getDamageAfterMagicAbsorb(source, afterArmor));
        float damage = CommonHooks.onLivingDamagePre(this, container);
        container.setReduction(DamageContainer.Reduction.ABSORPTION, Math.min(getAbsorptionAmount(), damage));
        float absorbed = Math.min(damage, container.getReduction(DamageContainer.Reduction.ABSORPTION));
        setAbsorptionAmount(Math.max(0.0F, getAbsorptionAmount() - absorbed));
        float toHealth = container.getNewDamage();
        // Damage that reaches health is not recorded in a combat tracker here, as it is in
        // vanilla.
        if (toHealth != 0.0F) setHealth(getHealth() - toHealth);
        CommonHooks.onLivingDamagePost(this, container);
    }

    // Vanilla armor formula: armor reduced by damage / (2 + toughness/4), kept in [armor/5, 20], 4% per point.
    protected float getDamageAfterArmorAbsorb(DamageSource source, float damage) {
        // In this stub armor takes no wear and enchantments don't change armor effectiveness,
        // while vanilla does both around this formula.
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return damage;
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float f = 2.0F + toughness / 4.0F;
        float effective = Math.clamp(armor - damage / f, armor * 0.2F, 20.0F);
        return damage * (1.0F - effective / 25.0F);
    }

    // Resistance: 20% less per level.
    protected float getDamageAfterMagicAbsorb(DamageSource source, float damage) {
        // Enchantment protection is not applied here, unlike vanilla, which lowers the damage
        // further by it.
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS)) return damage;
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            int i = (resistance.getAmplifier() + 1) * 5;
            damage = Math.max(damage * (25 - i) / 25.0F, 0.0F);
        }
        return Math.max(damage, 0.0F);
    }

    public boolean isDamageSourceBlocked(DamageSource source) {
        // Arrows with piercing are not exempted from blocking here, as they are in vanilla.
        if (!isBlocking() || source.is(DamageTypeTags.BYPASSES_SHIELD)) return false;
        Vec3 from = source.getSourcePosition();
        if (from == null) return false;
        Vec3 view = getViewVector(1.0F);
        Vec3 to = from.vectorTo(position());
        to = new Vec3(to.x, 0.0, to.z).normalize();
        return to.dot(view) < 0.0;
    }

    protected void hurtCurrentlyUsedShield(float damage) {
        // Vanilla LivingEntity leaves this empty and only players wear their shield; here any
        // living entity's shield loses 1 + floor(damage) on hits of 3 or more.
        if (useItem.isDamageableItem() && damage >= 3.0F) useItem.hurtAndBreak(1 + (int) Math.floor(damage), this, usedHand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    protected void blockUsingShield(LivingEntity attacker) { attacker.blockedByShield(this); }

    protected void blockedByShield(LivingEntity defender) { knockback(0.5, defender.getX() - getX(), defender.getZ() - getZ()); }

    public void die(DamageSource source) {
        if (CommonHooks.onLivingDeath(this, source)) return;
        if (isRemoved() || dead) return;
        // Here no loot is dropped and no death entity event is broadcast, unlike vanilla.
        dead = true;
        Entity killer = source.getEntity();
        if (killer instanceof LivingEntity living) living.killedEntity(this);
    }

    protected void killedEntity(LivingEntity victim) {}

    protected void tickDeath() {
        deathTime++;
        // This stub removes the entity on the client too, while vanilla removes it only on the
        // server.
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.GENERIC_HURT; }

    protected SoundEvent getDeathSound() { return SoundEvents.GENERIC_DEATH; }

    // ---- movement
    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = CommonHooks.onLivingKnockBack(this, (float) strength, x, z);
        if (event.isCanceled()) return;
        strength = event.getStrength();
        x = event.getRatioX();
        z = event.getRatioZ();
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength > 0.0) {
            while (x * x + z * z < 1.0E-5) {
                x = (random.nextDouble() - random.nextDouble()) * 0.01;
                z = (random.nextDouble() - random.nextDouble()) * 0.01;
            }
            Vec3 v = getDeltaMovement();
            Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
            setDeltaMovement(v.x / 2.0 - push.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - push.z);
        }
    }

    protected float getJumpPower() { return (float) getAttributeValue(Attributes.JUMP_STRENGTH); }

    public float getJumpBoostPower() {
        MobEffectInstance jump = getEffect(MobEffects.JUMP);
        return jump == null ? 0.0F : 0.1F * (jump.getAmplifier() + 1.0F);
    }

    public void jumpFromGround() {
        float power = getJumpPower() + getJumpBoostPower();
        if (power <= 1.0E-5F) return;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x, Math.max(power, v.y), v.z);
        if (isSprinting()) {
            float rad = getYRot() * (float) (Math.PI / 180.0);
            addDeltaMovement(new Vec3(-Math.sin(rad) * 0.2, 0.0, Math.cos(rad) * 0.2));
        }
        CommonHooks.onLivingJump(this);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        float[] ret = CommonHooks.onLivingFall(this, fallDistance, multiplier);
        if (ret == null) return false;
        int damage = calculateFallDamage(ret[0], ret[1]);
        if (damage > 0) {
            // Both branches play GENERIC_HURT here, while vanilla picks a small or big fall sound
            // and also plays the landing block's sound.
            playSound(damage > 4 ? SoundEvents.GENERIC_HURT : SoundEvents.GENERIC_HURT, 1.0F, 1.0F);
            hurt(source, damage);
            return true;
        }
        return false;
    }

    protected int calculateFallDamage(float fallDistance, float multiplier) {
        double safe = getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
        // No check for the fall-damage-immune entity-type tag, unlike vanilla, which gives 0 for
        // such types.
        return (int) Math.ceil((fallDistance - safe) * multiplier * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
    }

    @Override
    public double getGravity() { return isNoGravity() ? 0.0 : getAttributeValue(Attributes.GRAVITY); }

    // Whether this entity moves itself each tick (server players are moved by their client).
    protected boolean isEffectiveAi() { return true; }

    /**
     * The input is ignored, ground friction is a fixed 0.6 instead of the block's, and fluids are
     * not handled, unlike vanilla.
     */
    public void travel(Vec3 input) {
        Vec3 v = getDeltaMovement();
        move(v);
        double dy = getDeltaMovement().y;
        MobEffectInstance levitation = getEffect(MobEffects.LEVITATION);
        if (levitation != null) {
            dy += (0.05 * (levitation.getAmplifier() + 1) - dy) * 0.2;
        } else if (!onGround()) {
            double g = getGravity();
            if (dy <= 0.0 && hasEffect(MobEffects.SLOW_FALLING)) g = Math.min(g, 0.01);
            dy -= g;
        }
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        double nx = v.x * friction, nz = v.z * friction, ny = dy * 0.98;
        if (Math.abs(nx) < 0.003) nx = 0.0;
        if (Math.abs(ny) < 0.003 && onGround()) ny = 0.0;
        if (Math.abs(nz) < 0.003) nz = 0.0;
        setDeltaMovement(nx, ny, nz);
    }

    // ---- tick
    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        attackStrengthTicker++;
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        aiStep();
        walkAnimation.update(0.0F, 0.4F);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        // The player expiry reads the mob timestamp, which setLastHurtByPlayer refreshes, while
        // vanilla keeps a separate countdown for the player.
        if (lastHurtByPlayer != null && (!lastHurtByPlayer.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByPlayer = null;
        if (isDeadOrDying()) tickDeath();
        if (!level().isClientSide) tickEffects();
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
    }

    public void aiStep() {
        if (isEffectiveAi() && !isDeadOrDying()) travel(Vec3.ZERO);
    }

    @Override
    public float getYHeadRot() { return yHeadRot; }

    @Override
    public void setYHeadRot(float rot) { yHeadRot = rot; }
}
