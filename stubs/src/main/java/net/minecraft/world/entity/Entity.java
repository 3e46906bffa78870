// Stand-in for Minecraft's Entity: identity, position/motion/rotation, fire, and the plain per-tick update.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected final RandomSource random;

    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo, yo, zo;
    private boolean onGround;
    public boolean verticalCollision;
    public boolean hurtMarked;
    public float fallDistance;
    public float walkDist;
    public float walkDistO;
    public int tickCount;
    public int invulnerableTime;
    private int remainingFireTicks = -1;
    private boolean noGravity;
    private boolean glowingTag;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.random = level == null ? RandomSource.create() : RandomSource.create(level.random.nextLong());
        this.uuid = new UUID(random.nextLong() & 0xFFFFFFFFFFFF0FFFL | 0x4000L, random.nextLong() & 0x3FFFFFFFFFFFFFFFL | 0x8000000000000000L);
        setPos(0, 0, 0);
    }

    // ---- identity
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }

    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public DamageSources damageSources() { return level.damageSources(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }

    /**
     * This stub has no custom name, so the type's name is always returned, whereas Minecraft
     * returns a custom name when one is set.
     */
    public Component getName() { return getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public void sendSystemMessage(Component message) {}

    // ---- position, motion, rotation
    public Vec3 position() { return position; }
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public float getEyeHeight() { return type.getHeight() * 0.85F; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = getBbWidth() / 2.0F;
        bb = new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }
    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
    }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        moveTo(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }

    // Moves to (x, y, z) in another or the same level. As in vanilla, the coordinates are absolute on the server;
    // the relative set only says how the move is sent to the client.
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        // The same object moves to the new level here, whereas Minecraft's cross-level teleport of
        // a non-player entity spawns a copy there and removes the original.
        if (level != this.level) {
            this.level.removeEntity(this);
            this.level = level;
            level.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, Math.clamp(xRot, -90.0F, 90.0F));
        setYHeadRot(yRot);
        return true;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void addDeltaMovement(Vec3 v) { deltaMovement = deltaMovement.add(v); }
    public void push(double x, double y, double z) {
        deltaMovement = deltaMovement.add(x, y, z);
    }

    public float getYRot() { return yRot; }
    /**
     * Neither rotation setter checks for NaN or infinite angles, which Minecraft's setters reject,
     * keeping the old angle.
     */
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = Math.clamp(xRot % 360.0F, -90.0F, 90.0F); }
    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick; }
    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick; }
    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float rot) {}
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(getXRot(), getYRot()); }
    public Vec3 getViewVector(float partialTick) { return Vec3.directionFromRotation(getViewXRot(partialTick), getViewYRot(partialTick)); }

    public AABB getBoundingBox() { return bb; }
    public AABB getHitbox() { return bb; }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public void resetFallDistance() { fallDistance = 0.0F; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    /**
     * This ignores the no-gravity flag, while Minecraft's getGravity gives zero when that flag is
     * set.
     */
    public double getGravity() { return 0.04; }

    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean hasGlowingTag() { return glowingTag; }
    public void setGlowingTag(boolean glowing) { this.glowingTag = glowing; }
    /**
     * Only removal makes an entity invulnerable here; Minecraft also honors the invulnerable flag
     * unless the source bypasses invulnerability.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved();
    }
    public boolean isAttackable() { return true; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean fireImmune() { return type.fireImmune(); }

    // ---- fire
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }
    public void igniteForSeconds(float seconds) { igniteForTicks((int) (seconds * 20.0F)); }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) remainingFireTicks = ticks; }
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }

    // ---- removal
    public void remove(RemovalReason reason) {
        removalReason = reason;
        level.removeEntity(this);
    }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public boolean isRemoved() { return removalReason != null; }

    // ---- combat hooks
    public boolean hurt(DamageSource source, float amount) { return !isInvulnerableTo(source); }
    public boolean skipAttackInteraction(Entity attacker) { return false; }
    public void markHurt() { hurtMarked = true; }

    // ---- sound
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    public boolean isSilent() { return false; }

    // ---- tick
    public void tick() { baseTick(); }

    public void baseTick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = getYRot();
        xRotO = getXRot();
        walkDistO = walkDist;
        tickCount++;
        // Only fire is handled; Minecraft's baseTick also updates water and lava state, puts out
        // fire in water and checks for falling below the world.
        if (remainingFireTicks > 0) {
            if (fireImmune()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F);
                remainingFireTicks--;
            }
        }
    }

    // Plain movement in the flat host world: apply motion, land on the ground level, gravity and drag.
    public void move(Vec3 motion) {
        double groundY = level.getGroundY();
        double ny = getY() + motion.y;
        double dy = motion.y;
        if (ny <= groundY) {
            if (dy < 0 || !onGround) checkFallDamage(ny - getY(), true);
            ny = groundY;
            onGround = true;
            verticalCollision = dy < 0;
            dy = 0;
        } else {
            onGround = false;
            verticalCollision = false;
            if (dy < 0) fallDistance -= (float) dy;
        }
        double dx = motion.x, dz = motion.z;
        walkDist += (float) Math.sqrt(dx * dx + dz * dz) * 0.6F;
        setPos(getX() + dx, ny, getZ() + dz);
        if (verticalCollision) deltaMovement = new Vec3(deltaMovement.x, 0.0, deltaMovement.z);
    }

    protected void checkFallDamage(double dy, boolean onGround) {
        if (onGround) {
            if (fallDistance > 0.0F) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            resetFallDistance();
        }
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) { return false; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName().getString() + "/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    /**
     * Minecraft's enum also has UNLOADED_TO_CHUNK and CHANGED_DIMENSION, and its reasons carry
     * destroy and save flags that these constants lack.
     */
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_WITH_PLAYER }
}
