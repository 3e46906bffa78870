// Stand-in for Minecraft's ItemEntity: a dropped item stack; ticks the item's onEntityItemUpdate, falls,
// ages out after 6000 ticks and is picked up by touching players once its pickup delay is over.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    public static final int LIFETIME = 6000;
    private ItemStack stack = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
        setItem(stack);
    }

    public void setItem(ItemStack stack) { this.stack = stack; }

    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }

    @Override
    public void tick() {
        if (stack.getItem().onEntityItemUpdate(stack, this)) return;
        if (stack.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        // Minecraft never counts down a delay of 32767, which means no pickup, but this stub
        // counts down every delay.
        if (pickupDelay > 0) pickupDelay--;
        Vec3 v = getDeltaMovement();
        move(v);
        double dy = onGround() ? 0.0 : (v.y - 0.04) * 0.98;
        float f = onGround() ? 0.6F * 0.98F : 0.98F;
        setDeltaMovement(v.x * f, dy, v.z * f);
        if (!level().isClientSide && ++age >= LIFETIME) {
            discard();
            return;
        }
        if (!level().isClientSide && pickupDelay == 0) {
            for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) playerTouch(p);
        }
    }

    public void playerTouch(Player player) {
        if (level().isClientSide || pickupDelay > 0 || player.isDeadOrDying()) return;
        // Minecraft also checks the item's target owner and plays the take animation, and this
        // stub does neither.
        if (player.getInventory().add(stack) && stack.isEmpty()) discard();
    }
}
