// Stand-in for NeoForge's LivingShieldBlockEvent: decides whether (and how much) a shield blocks incoming damage.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public class LivingShieldBlockEvent extends LivingEvent implements ICancellableEvent {
    private final DamageContainer container;
    private boolean blocked;
    private float blockedDamage;
    private float shieldDamage;

    public LivingShieldBlockEvent(LivingEntity blocker, DamageContainer container, boolean originalBlocked) {
        super(blocker);
        this.container = container;
        this.blocked = originalBlocked;
        // Blocked and shield damage stay at the full incoming damage in this stub, which has no
        // setters; NeoForge's event lets listeners change both.
        this.blockedDamage = container.getNewDamage();
        this.shieldDamage = container.getNewDamage();
    }

    public DamageSource getDamageSource() { return container.getSource(); }

    public float getBlockedDamage() { return blockedDamage; }

    public float shieldDamage() { return blocked ? shieldDamage : 0.0F; }

    public boolean getBlocked() { return blocked; }

    public void setBlocked(boolean blocked) { this.blocked = blocked; }
}
