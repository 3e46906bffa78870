// Stand-in for old Forge's LivingHurtEvent (compile-only: an old mixin names it; nothing posts it).
package net.minecraftforge.event.entity.living;

/**
 * Empty, unlike Forge's, which extends LivingEvent and carries the damage source and amount.
 */
public class LivingHurtEvent {
}
