/*
 * Registers the mod's item data component types and gives get-or-create accessors for them. Each
 * accessor reads its component from an ItemStack and, when it is absent, stores a default and
 * returns it, so callers never get null. Each type pairs a persistent Codec with a StreamCodec for
 * network sync, except the vector deque type, which sets only a Codec. The accessors call get() on
 * the registered suppliers, so REGISTRAR must be registered on the mod event bus first. Several
 * component ids share one value class and are kept apart only by their type keys.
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

public class DataComponentHandler {



    /**
     * The default is false, and storing it means later reads and the saved item see the same value
     * rather than a fresh default each time.
     */
    public static BoolHolder getBoolHolder(ItemStack stack){
        BoolHolder dataComp = stack.get(BOOL_HOLDER.get());

        if(dataComp == null){
            BoolHolder holder = new BoolHolder(false);
            stack.set(BOOL_HOLDER.get(), holder);

            return holder;
        }
        return dataComp;
    }

    /**
     * The default holds up to 10 entries. The codec keeps only the length, so a holder decoded
     * after a reload starts with empty position and level lists.
     */
    public static VectorDequeHolder getVecDeque(ItemStack stack){
        VectorDequeHolder dataComp = stack.get(VECTOR_DEQUE_HOLDER.get());

        if(dataComp == null){
            VectorDequeHolder holder = new VectorDequeHolder(10);
            stack.set(VECTOR_DEQUE_HOLDER.get(), holder);

            return holder;
        }
        return dataComp;
    }

    /**
     * The four integer counter accessors each use a different component type, so one stack can
     * hold four independent counts, each starting at 0.
     */
    public static IntegerCounter getIntegerCounter(ItemStack stack){
        IntegerCounter dataComp = stack.get(INT_COUNTER.get());

        if(dataComp == null){
            IntegerCounter counter = new IntegerCounter(0);
            stack.set(INT_COUNTER.get(), counter);

            return counter;
        }
        return dataComp;
    }

    public static IntegerCounter getAltIntegerCounter(ItemStack stack){
        IntegerCounter dataComp = stack.get(ALT_INT_COUNTER.get());

        if(dataComp == null){
            IntegerCounter counter = new IntegerCounter(0);
            stack.set(ALT_INT_COUNTER.get(), counter);

            return counter;
        }
        return dataComp;
    }

    public static DoubleCounter getDoubleCounter(ItemStack stack){
        DoubleCounter dataComp = stack.get(DOUBLE_COUNTER.get());

        if(dataComp == null){
            DoubleCounter counter = new DoubleCounter(0);
            stack.set(DOUBLE_COUNTER.get(), counter);

            return counter;
        }
        return dataComp;
    }

    public static IntegerCounter getAltAltIntegerCounter(ItemStack stack){
        IntegerCounter dataComp = stack.get(ALT_ALT_INT_COUNTER.get());

        if(dataComp == null){
            IntegerCounter counter = new IntegerCounter(0);
            stack.set(ALT_ALT_INT_COUNTER.get(), counter);

            return counter;
        }
        return dataComp;
    }

    public static IntegerCounter getAltAltAltIntegerCounter(ItemStack stack){
        IntegerCounter dataComp = stack.get(ALT_ALT_ALT_INT_COUNTER.get());

        if(dataComp == null){
            IntegerCounter counter = new IntegerCounter(0);
            stack.set(ALT_ALT_ALT_INT_COUNTER.get(), counter);

            return counter;
        }
        return dataComp;
    }



    /**
     * A new counter starts with count 0 and timerCurrent 0, in the record's component order.
     */
    public static StarCounter getStarCounter(ItemStack stack){
        StarCounter dataComp = stack.get(STAR_COUNTER.get());

        if(dataComp == null){
            StarCounter counter = new StarCounter(0,0);
            stack.set(STAR_COUNTER.get(), counter);

            return counter;
        }
        return dataComp;
    }

    public static LocationHolder getRandomLocation(ItemStack stack){ // Basically just creates a random location until the user sets the real one (3 ints stored as doubles)
        LocationHolder dataComp = stack.get(LOCATION_HOLDER.get());

        if(dataComp == null){
            // The Random is created only on the first call for a stack. Later calls return the
            // stored location, so the position stays fixed.
            Random rand = new Random();
            // nextInt(2001) gives 0 to 2000, so x and z land in -1000 to 1000 inclusive, and y
            // lands in 300 to 319. A draw of 1500 gives x = 500.
            LocationHolder holder = new LocationHolder(rand.nextInt(2001) - 1000,rand.nextInt(20) + 300, rand.nextInt(2001) - 1000);
            stack.set(LOCATION_HOLDER.get(), holder);

            return holder;
        }
        return dataComp;
    }

    /**
     * This shares the LOCATION_HOLDER type with getRandomLocation, so whichever runs first on a
     * stack sets the default, and both then return that stored value.
     */
    public static LocationHolder getLocation(ItemStack stack){ // Creates a location at the origin if none is stored yet
        LocationHolder dataComp = stack.get(LOCATION_HOLDER.get());

        if(dataComp == null){
            LocationHolder holder = new LocationHolder(0,0,0);
            stack.set(LOCATION_HOLDER.get(), holder);

            return holder;
        }
        return dataComp;
    }

    /**
     * This uses THREE_INT_HOLDER, a separate type with the same value class, so it never
     * overwrites the location component on the same stack.
     */
    public static LocationHolder getTripleStorage(ItemStack stack){ // Creates zeroed storage if none is stored yet (3 ints stored as doubles)
        LocationHolder dataComp = stack.get(THREE_INT_HOLDER.get());

        if(dataComp == null){
            LocationHolder holder = new LocationHolder(0,0,0);
            stack.set(THREE_INT_HOLDER.get(), holder);

            return holder;
        }
        return dataComp;
    }

    /**
     * The saved form is a single field named "current". All four integer counter types share this
     * codec and the stream codec below.
     */
    public static final Codec<IntegerCounter> INTEGER_COUNTER_CODEC = RecordCodecBuilder.create(
            instance -> instance.group(
                            Codec.INT.fieldOf("current").forGetter(IntegerCounter::current)
                    )
                    .apply(instance, IntegerCounter::new)
    );

    /**
     * Sends the value as a fixed four-byte int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, IntegerCounter> INTEGER_COUNTER_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, IntegerCounter::current,
            IntegerCounter::new);


    /**
     * Only length is written. Decoding calls the constructor, so the stored positions and levels
     * are not kept.
     */
    public static final Codec<VectorDequeHolder> VEC_DEQUE_CODEC = RecordCodecBuilder.create(
            instance -> instance.group(
                            Codec.INT.fieldOf("length").forGetter(VectorDequeHolder::getLength)
                    )
                    .apply(instance, VectorDequeHolder::new)
    );

    /**
     * The saved form is one field named "bool".
     */
    public static final Codec<BoolHolder> BOOL_HOLDER_CODEC = RecordCodecBuilder.create(
            instance -> instance.group(
                            Codec.BOOL.fieldOf("bool").forGetter(BoolHolder::getBool)
                    )
                    .apply(instance, BoolHolder::new)
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, BoolHolder> BOOL_HOLDER_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, BoolHolder::getBool,
            BoolHolder::new);

    /**
     * Both fields are written by name. Decoding passes count and then timerCurrent to the record
     * constructor, in that order.
     */
    public static final Codec<StarCounter> STAR_COUNTER_CODEC = RecordCodecBuilder.create(
            instance -> instance.group(
                            Codec.INT.fieldOf("count").forGetter(StarCounter::count),
                            Codec.INT.fieldOf("timerCurrent").forGetter(StarCounter::timerCurrent)
                    )
                    .apply(instance, StarCounter::new)
    );

    /**
     * This is typed on plain ByteBuf, which still works where a RegistryFriendlyByteBuf is given,
     * since that class extends ByteBuf. It writes count and then timerCurrent as ints.
     */
    public static final StreamCodec<ByteBuf, StarCounter> STAR_COUNTER_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, StarCounter::count,
            ByteBufCodecs.INT, StarCounter::timerCurrent,
            StarCounter::new);


    /**
     * Coordinates are saved as doubles, and both location component types share this codec and its
     * stream codec.
     */
    public static final Codec<LocationHolder> LOCATION_HOLDER_CODEC = RecordCodecBuilder.create(
            instance -> instance.group(
                            Codec.DOUBLE.fieldOf("x").forGetter(LocationHolder::getX),
                            Codec.DOUBLE.fieldOf("y").forGetter(LocationHolder::getY),
                            Codec.DOUBLE.fieldOf("z").forGetter(LocationHolder::getZ)
                    )
                    .apply(instance, LocationHolder::new)
    );

    /**
     * Writes x, y and z in that order as doubles.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LocationHolder> LOCATION_HOLDER_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, LocationHolder::getX,
            ByteBufCodecs.DOUBLE, LocationHolder::getY,
            ByteBufCodecs.DOUBLE, LocationHolder::getZ,
            LocationHolder::new);

    /**
     * The single value is saved under the field name "x".
     */
    public static final Codec<DoubleCounter> DOUBLE_HOLDER_CODEC = RecordCodecBuilder.create(
            instance -> instance.group(
                            Codec.DOUBLE.fieldOf("x").forGetter(DoubleCounter::getCurrent)
                    )
                    .apply(instance, DoubleCounter::new)
    );

    /**
     * Sends the value as an eight-byte double.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DoubleCounter> DOUBLE_HOLDER_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, DoubleCounter::getCurrent,
            DoubleCounter::new);



    /**
     * The ids below are registered under the "morerelics" namespace, and saved data refers to each
     * component by that id.
     */
    public static final DeferredRegister.DataComponents REGISTRAR = DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "morerelics");

    /**
     * Read and written by both getRandomLocation and getLocation.
     */
    public static final Supplier<DataComponentType<LocationHolder>> LOCATION_HOLDER = REGISTRAR.registerComponentType(
            "location", builder -> builder.persistent(LOCATION_HOLDER_CODEC).networkSynchronized(LOCATION_HOLDER_STREAM_CODEC)
    );

    public static final Supplier<DataComponentType<BoolHolder>> BOOL_HOLDER = REGISTRAR.registerComponentType(
            "bool_holder", builder -> builder.persistent(BOOL_HOLDER_CODEC).networkSynchronized(BOOL_HOLDER_STREAM_CODEC)
    );

    public static final Supplier<DataComponentType<VectorDequeHolder>> VECTOR_DEQUE_HOLDER = REGISTRAR.registerComponentType(
            "vector_deque_holder", builder -> builder.persistent(VEC_DEQUE_CODEC)
    );

    public static final Supplier<DataComponentType<IntegerCounter>> INT_COUNTER = REGISTRAR.registerComponentType(
            "int_counter", builder -> builder.persistent(INTEGER_COUNTER_CODEC).networkSynchronized(INTEGER_COUNTER_STREAM_CODEC)
    );

    public static final Supplier<DataComponentType<DoubleCounter>> DOUBLE_COUNTER = REGISTRAR.registerComponentType(
            "double_holder", builder -> builder.persistent(DOUBLE_HOLDER_CODEC).networkSynchronized(DOUBLE_HOLDER_STREAM_CODEC)
    );

    public static final Supplier<DataComponentType<IntegerCounter>> ALT_INT_COUNTER = REGISTRAR.registerComponentType(
            "alt_int_counter", builder -> builder.persistent(INTEGER_COUNTER_CODEC).networkSynchronized(INTEGER_COUNTER_STREAM_CODEC)
    );

    public static final Supplier<DataComponentType<IntegerCounter>> ALT_ALT_INT_COUNTER = REGISTRAR.registerComponentType(
            "alt_alt_int_counter", builder -> builder.persistent(INTEGER_COUNTER_CODEC).networkSynchronized(INTEGER_COUNTER_STREAM_CODEC)
    );

    public static final Supplier<DataComponentType<IntegerCounter>> ALT_ALT_ALT_INT_COUNTER = REGISTRAR.registerComponentType(
            "alt_alt_alt_int_counter", builder -> builder.persistent(INTEGER_COUNTER_CODEC).networkSynchronized(INTEGER_COUNTER_STREAM_CODEC)
    );

    /**
     * This id is separate from "location" but holds the same LocationHolder shape, and it is read
     * through getTripleStorage.
     */
    public static final Supplier<DataComponentType<LocationHolder>> THREE_INT_HOLDER = REGISTRAR.registerComponentType(
            "three_int_holder", builder -> builder.persistent(LOCATION_HOLDER_CODEC).networkSynchronized(LOCATION_HOLDER_STREAM_CODEC)
    );

    public static final Supplier<DataComponentType<StarCounter>> STAR_COUNTER = REGISTRAR.registerComponentType(
            "star", builder -> builder.persistent(STAR_COUNTER_CODEC).networkSynchronized(STAR_COUNTER_STREAM_CODEC)
    );
}
