/*
 * A custom network payload that carries a velocity vector as three doubles, identified by the
 * morerelics:soar_velocity type. The record's components are exactly what travels over the wire.
 */
package com.renvitia.morerelics.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SoarVelocityPayload(double x, double y, double z) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SoarVelocityPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("morerelics", "soar_velocity"));

    /**
     * Writes x, y and z as three consecutive doubles, 24 bytes in all, and reads them back in the
     * same order into the constructor. Reordering the lines here changes the wire layout for both
     * sides.
     */
    public static final StreamCodec<ByteBuf, SoarVelocityPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, SoarVelocityPayload::x,
            ByteBufCodecs.DOUBLE, SoarVelocityPayload::y,
            ByteBufCodecs.DOUBLE, SoarVelocityPayload::z,
            SoarVelocityPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
