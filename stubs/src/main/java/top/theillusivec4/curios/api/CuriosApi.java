// Replacement for Curios' CuriosApi: the entry to an entity's curios inventory (made on first access).
package top.theillusivec4.curios.api;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.inventory.CuriosInventory;

public final class CuriosApi {
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // Every non-null entity gets an inventory here; Curios gives one only to entities with
        // curio slots, such as players.
        return entity == null ? Optional.empty() : Optional.of(CuriosInventory.of(entity));
    }
}
