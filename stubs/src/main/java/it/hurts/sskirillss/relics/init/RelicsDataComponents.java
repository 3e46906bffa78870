// Replacement for Relics' data components: the relic data every relic stack carries (relics:relic_data), saved and synced.
package it.hurts.sskirillss.relics.init;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.ByteBuf;

import it.hurts.sskirillss.relics.api.relics.data.RelicState;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class RelicsDataComponents {
    // Synced as the JSON text of its Codec.
    private static final StreamCodec<ByteBuf, RelicState> STREAM_CODEC = StreamCodec.of(
            (buf, state) -> ByteBufCodecs.STRING_UTF8.encode(buf, RelicState.CODEC.encodeStart(JsonOps.INSTANCE, state).getOrThrow().toString()),
            buf -> RelicState.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(ByteBufCodecs.STRING_UTF8.decode(buf))).getOrThrow());

    public static final DataComponentType<RelicState> RELIC_DATA = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            ResourceLocation.fromNamespaceAndPath("relics", "relic_data"),
            DataComponentType.<RelicState>builder().persistent(RelicState.CODEC).networkSynchronized(STREAM_CODEC).build());
}
