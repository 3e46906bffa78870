/*
 * Registers the mod's item stack data component types with the codecs they use, and offers lazy
 * getters for them. Each getter reads its component from the stack. If the component is absent,
 * the getter builds a default holder, sets it on the stack and returns that same instance, so the
 * first call on a fresh stack fixes the value later calls see. The Codec fields define how each
 * holder is saved, and the StreamCodec fields define how it is sent over the network. Both kinds
 * are handed to the registrations at the bottom, which all go through the single REGISTRAR under
 * the "morerelics" namespace.
 */
package com.renvitia.morerelics.dataComponents;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredRegister;

// represents data that is stored on an ItemStack and read through
// stack.get(DataComponentHandler.<REGISTRY>)
public class DataComponentHandler {

    /**
     * Returns the stack's BoolHolder, setting one that holds false first when the stack has none.
     */
    public static BoolHolder getBoolHolder(ItemStack stack) {
        BoolHolder dataComp = stack.get(BOOL_HOLDER.get());
        if (dataComp == null) {
            BoolHolder holder = new BoolHolder(false);
            stack.set(BOOL_HOLDER.get(), holder);
            return holder;
        }
        return dataComp;
    }

    /**
     * A stack without this component gets a holder with a capacity of 10 and empty lists.
     */
    public static VectorDequeHolder getVecDeque(ItemStack stack) {
        VectorDequeHolder dataComp = stack.get(VECTOR_DEQUE_HOLDER.get());
        if (dataComp == null) {
            VectorDequeHolder holder = new VectorDequeHolder(10);
            stack.set(VECTOR_DEQUE_HOLDER.get(), holder);
            return holder;
        }
        return dataComp;
    }

    public static IntegerCounter getIntegerCounter(ItemStack stack) {
        IntegerCounter dataComp = stack.get(INT_COUNTER.get());
        if (dataComp == null) {
            IntegerCounter counter = new IntegerCounter(0);
            stack.set(INT_COUNTER.get(), counter);
            return counter;
        }
        return dataComp;
    }

    /**
     * Works like getIntegerCounter but uses the separate ALT_INT_COUNTER type, so one stack can
     * carry two independent counters.
     */
    public static IntegerCounter getAltIntegerCounter(ItemStack stack) {
        IntegerCounter dataComp = stack.get(ALT_INT_COUNTER.get());
        if (dataComp == null) {
            IntegerCounter counter = new IntegerCounter(0);
            stack.set(ALT_INT_COUNTER.get(), counter);
            return counter;
        }
        return dataComp;
    }

    /**
     * The default holder starts with both count and timer at 0.
     */
    public static StarCounter getStarCounter(ItemStack stack) {
        StarCounter dataComp = stack.get(STAR_COUNTER.get());
        if (dataComp == null) {
            StarCounter counter = new StarCounter(0, 0);
            stack.set(STAR_COUNTER.get(), counter);
            return counter;
        }
        return dataComp;
    }

    /**
     * Only the first call on a stack rolls a location; after that the stored one comes back
     * unchanged. nextInt(2001) yields 0 to 2000, so x and z land in -1000 to 1000 (a roll of 1500
     * gives 500), and nextInt(20) + 300 puts y in 300 to 319.
     */
    public static LocationHolder getRandomLocation(ItemStack stack) {
        LocationHolder dataComp = stack.get(LOCATION_HOLDER.get());
        if (dataComp == null) {
            Random rand = new Random();
            LocationHolder holder = new LocationHolder(rand.nextInt(2001) - 1000, rand.nextInt(20) + 300, rand.nextInt(2001) - 1000);
            stack.set(LOCATION_HOLDER.get(), holder);
            return holder;
        }
        return dataComp;
    }

    /**
     * Shares LOCATION_HOLDER with getRandomLocation, so whichever of the two runs first on a stack
     * decides the stored value; this one stores the origin (0, 0, 0).
     */
    public static LocationHolder getLocation(ItemStack stack) {
        LocationHolder dataComp = stack.get(LOCATION_HOLDER.get());
        if (dataComp == null) {
            LocationHolder holder = new LocationHolder(0D, 0D, 0D);
            stack.set(LOCATION_HOLDER.get(), holder);
            return holder;
        }
        return dataComp;
    }

    /**
     * Returns a LocationHolder stored under THREE_INT_HOLDER, so its three values never mix with
     * the location that getLocation and getRandomLocation read.
     */
    public static LocationHolder getTripleStorage(ItemStack stack) {
        LocationHolder dataComp = stack.get(THREE_INT_HOLDER.get());
        if (dataComp == null) {
            LocationHolder holder = new LocationHolder(0D, 0D, 0D);
            stack.set(THREE_INT_HOLDER.get(), holder);
            return holder;
        }
        return dataComp;
    }

    /**
     * Saves the counter as one int under the key "current" and rebuilds it through the one-int
     * constructor.
     */
    public static final Codec<IntegerCounter> INTEGER_COUNTER_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.fieldOf("current").forGetter(IntegerCounter::getCurrent)
            ).apply(instance, IntegerCounter::new)
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, IntegerCounter> INTEGER_COUNTER_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            IntegerCounter::getCurrent,
            IntegerCounter::new
    );

    /**
     * Only the capacity is saved and synced. Decoding calls the int constructor, which starts both
     * lists empty, so stored vectors and levels are not carried through a save or a network
     * transfer.
     */
    public static final Codec<VectorDequeHolder> VEC_DEQUE_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.fieldOf("length").forGetter(VectorDequeHolder::getLength)
            ).apply(instance, VectorDequeHolder::new)
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, VectorDequeHolder> VEC_DEQUE_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            VectorDequeHolder::getLength,
            VectorDequeHolder::new
    );

    public static final Codec<BoolHolder> BOOL_HOLDER_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.BOOL.fieldOf("bool").forGetter(BoolHolder::getBool)
            ).apply(instance, BoolHolder::new)
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, BoolHolder> BOOL_HOLDER_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            BoolHolder::getBool,
            BoolHolder::new
    );

    public static final Codec<StarCounter> STAR_COUNTER_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.fieldOf("count").forGetter(StarCounter::getCount),
                    Codec.INT.fieldOf("timerCurrent").forGetter(StarCounter::getTimerCurrent)
            ).apply(instance, StarCounter::new)
    );
    /**
     * Typed on plain ByteBuf because both fields are raw ints; it writes count and then
     * timerCurrent, and reads them back in that order.
     */
    public static final StreamCodec<ByteBuf, StarCounter> STAR_COUNTER_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            StarCounter::getCount,
            ByteBufCodecs.INT,
            StarCounter::getTimerCurrent,
            StarCounter::new

    );

    /**
     * Persists the three coordinates as doubles under the keys "x", "y" and "z".
     */
    public static final Codec<LocationHolder> LOCATION_HOLDER_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.DOUBLE.fieldOf("x").forGetter(LocationHolder::getX),
                    Codec.DOUBLE.fieldOf("y").forGetter(LocationHolder::getY),
                    Codec.DOUBLE.fieldOf("z").forGetter(LocationHolder::getZ)
            ).apply(instance, LocationHolder::new)
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, LocationHolder> LOCATION_HOLDER_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE,
            LocationHolder::getX,
            ByteBufCodecs.DOUBLE,
            LocationHolder::getY,
            ByteBufCodecs.DOUBLE,
            LocationHolder::getZ,
            LocationHolder::new

    );

    /**
     * Must stay above the Supplier fields below, because their static initializers call it and
     * Java runs static initializers in textual order; declared lower, it would still be null when
     * they run.
     */
    public static final DeferredRegister.DataComponents REGISTRAR = DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "morerelics");

    public static final Supplier<DataComponentType<LocationHolder>> LOCATION_HOLDER = REGISTRAR.registerComponentType("location",
            builder -> builder
                    .persistent(LOCATION_HOLDER_CODEC)
                    .networkSynchronized(LOCATION_HOLDER_STREAM_CODEC)
    );

    public static final Supplier<DataComponentType<BoolHolder>> BOOL_HOLDER = REGISTRAR.registerComponentType("bool_holder",
            builder -> builder
                    .persistent(BOOL_HOLDER_CODEC)
                    .networkSynchronized(BOOL_HOLDER_STREAM_CODEC)
    );

    public static final Supplier<DataComponentType<VectorDequeHolder>> VECTOR_DEQUE_HOLDER = REGISTRAR.registerComponentType("vector_deque_holder",
            builder -> builder
                    .persistent(VEC_DEQUE_CODEC)
                    .networkSynchronized(VEC_DEQUE_STREAM_CODEC)
    );
    /**
     * INT_COUNTER and ALT_INT_COUNTER reuse the same codecs but get distinct ids, which gives a
     * stack two separate slots of the same type.
     */
    public static final Supplier<DataComponentType<IntegerCounter>> INT_COUNTER = REGISTRAR.registerComponentType("int_counter",
            builder -> builder
                    .persistent(INTEGER_COUNTER_CODEC)
                    .networkSynchronized(INTEGER_COUNTER_STREAM_CODEC)
    );
    public static final Supplier<DataComponentType<IntegerCounter>> ALT_INT_COUNTER = REGISTRAR.registerComponentType("alt_int_counter",
            builder -> builder
                    .persistent(INTEGER_COUNTER_CODEC)
                    .networkSynchronized(INTEGER_COUNTER_STREAM_CODEC)
    );

    public static final Supplier<DataComponentType<LocationHolder>> THREE_INT_HOLDER = REGISTRAR.registerComponentType("three_int_holder",
            builder -> builder
                    .persistent(LOCATION_HOLDER_CODEC)
                    .networkSynchronized(LOCATION_HOLDER_STREAM_CODEC)
    );

    /**
     * Registered under the id "star", and written over the network through the ByteBuf-typed
     * stream codec.
     */
    public static final Supplier<DataComponentType<StarCounter>> STAR_COUNTER = REGISTRAR.registerComponentType("star",
            builder -> builder
                    .persistent(STAR_COUNTER_CODEC)
                    .networkSynchronized(STAR_COUNTER_STREAM_CODEC)
    );

}
