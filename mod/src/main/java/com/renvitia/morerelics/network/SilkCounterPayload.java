/*
 * A custom network payload that carries one int, identified by the morerelics:silk_counter type.
 * Its stream codec writes and reads that int as a single four-byte field.
 */
package com.renvitia.morerelics.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SilkCounterPayload(int silkCounter) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SilkCounterPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("morerelics", "silk_counter"));

    /**
     * One composite both encodes, through the getter, and decodes, through the record constructor.
     * Adding a field means adding its codec and getter here in the constructor's parameter order.
     */
    public static final StreamCodec<ByteBuf, SilkCounterPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, SilkCounterPayload::silkCounter,
            SilkCounterPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
