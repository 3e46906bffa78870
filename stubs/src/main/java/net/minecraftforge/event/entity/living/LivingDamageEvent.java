// Stand-in for old Forge's LivingDamageEvent (compile-only: an old mixin names it; nothing posts it).
package net.minecraftforge.event.entity.living;

public class LivingDamageEvent {
}
