/*
 * Registers one entity data attachment, an integer counter, in the "morerelics" namespace through
 * the ATTACHMENT_TYPES deferred register.
 */
package com.renvitia.morerelics.dataComponents;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

// represents persistent data that is attached to an entity through
// entity.getData(AttachmentHandler.<REGISTRY>)
public class AttachmentHandler {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "morerelics");

    /**
     * Entities with no stored value read 0 from the default supplier, and Codec.INT lets the value
     * be saved with the entity.
     */
    public static final Supplier<AttachmentType<Integer>> COUNTER = ATTACHMENT_TYPES.register("counter",
            () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).build());
}
