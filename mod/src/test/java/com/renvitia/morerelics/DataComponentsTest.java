/*
 * Checks the mod's item data components and entity attachment. It covers per-stack isolation of
 * values read through DataComponentHandler's getters, persistence through ItemStack save and
 * parse, and round trips through the network stream codec. It also checks the King Crimson
 * position deque, which fills as a worn stack is ticked. SYNCED lists the types compared after a
 * network round trip; the vector deque holder is left out and compared only after save and parse.
 */
package com.renvitia.morerelics;

import static com.renvitia.morerelics.dataComponents.DataComponentHandler.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.Supplier;

import com.renvitia.morerelics.dataComponents.*;

import io.netty.buffer.Unpooled;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class DataComponentsTest {
    static final List<Supplier<? extends DataComponentType<?>>> SYNCED = List.of(INT_COUNTER, ALT_INT_COUNTER,
            ALT_ALT_INT_COUNTER, ALT_ALT_ALT_INT_COUNTER, DOUBLE_COUNTER, LOCATION_HOLDER, THREE_INT_HOLDER, STAR_COUNTER, BOOL_HOLDER);

    /**
     * Boots the test registries first, then builds an unworn king_crimson stack.
     */
    static ItemStack stack() {
        TestHost.boot();
        return new ItemStack(TestHost.item("king_crimson"));
    }

    // Every component type holds a different non-default value.
    static ItemStack filled() {
        ItemStack s = stack();
        s.set(INT_COUNTER, new IntegerCounter(1));
        s.set(ALT_INT_COUNTER, new IntegerCounter(2));
        s.set(ALT_ALT_INT_COUNTER, new IntegerCounter(3));
        s.set(ALT_ALT_ALT_INT_COUNTER, new IntegerCounter(4));
        s.set(DOUBLE_COUNTER, new DoubleCounter(2.5));
        s.set(LOCATION_HOLDER, new LocationHolder(10, 64, -7));
        // THREE_INT_HOLDER reuses LocationHolder, so giving the two different values catches one
        // type being read as the other.
        s.set(THREE_INT_HOLDER, new LocationHolder(1, 2, 3));
        s.set(STAR_COUNTER, new StarCounter(5, 40));
        s.set(BOOL_HOLDER, new BoolHolder(true));
        s.set(VECTOR_DEQUE_HOLDER, new VectorDequeHolder(7));
        return s;
    }

    @Test
    void valuesStayOnTheirStackAndTypesAreDistinct() {
        ItemStack a = stack(), b = stack();
        // Counters are values replaced through getUpdatedCounter. The location and bool holders
        // are mutated in place, and the change is still seen on the next read from the same stack.
        a.set(INT_COUNTER, getIntegerCounter(a).getUpdatedCounter(5));
        a.set(ALT_ALT_INT_COUNTER, getAltAltIntegerCounter(a).getUpdatedCounter(7));
        getLocation(a).setX(12);
        getBoolHolder(a).setBool(true);
        assertEquals(List.of(5, 0, 7, 0), List.of(getIntegerCounter(a).current(), getAltIntegerCounter(a).current(),
                getAltAltIntegerCounter(a).current(), getAltAltAltIntegerCounter(a).current()));
        assertEquals(12, getLocation(a).getX());
        // The triple holder shares the LocationHolder class but is a separate component, so it
        // stays at 0.
        assertEquals(0, getTripleStorage(a).getX());
        assertTrue(getBoolHolder(a).getBool());
        // Stack b shares nothing with a, so its getters still return the defaults 0 and false.
        assertEquals(0, getIntegerCounter(b).current());
        assertEquals(0, getAltAltIntegerCounter(b).current());
        assertEquals(0, getLocation(b).getX());
        assertFalse(getBoolHolder(b).getBool());
    }

    @Test
    void componentsPersistThroughStackSaveAndParse() {
        ItemStack s = filled();
        // Equality after parse depends on each component's equals, checked per type and named in
        // the failure message.
        ItemStack loaded = ItemStack.parse(s.save()).orElseThrow();
        for (var type : SYNCED) assertEquals(s.get(type.get()), loaded.get(type.get()), type.get().toString());
        assertEquals(s.get(VECTOR_DEQUE_HOLDER), loaded.get(VECTOR_DEQUE_HOLDER));
    }

    @Test
    void syncedComponentsRoundTripThroughTheNetworkCodec() {
        ItemStack s = filled();
        // The buffer carries a fresh host server's registry access, which the item stream codec
        // encodes against.
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), new TestHost().server.registryAccess());
        ItemStack.STREAM_CODEC.encode(buf, s);
        ItemStack received = ItemStack.STREAM_CODEC.decode(buf);
        for (var type : SYNCED) assertEquals(s.get(type.get()), received.get(type.get()), type.get().toString());
    }

    @Test
    void attachmentCounterIsPerEntityAndSavesWithItsCodec() {
        TestHost h = new TestHost();
        Zombie zombie = h.spawn(new Zombie(EntityType.ZOMBIE, h.level), 3, h.player.getY(), 0);
        // The counter attachment reads 0 before any set and is held separately for each entity.
        assertEquals(0, h.player.getData(AttachmentHandler.COUNTER));
        h.player.setData(AttachmentHandler.COUNTER, 6);
        assertEquals(6, h.player.getData(AttachmentHandler.COUNTER));
        assertEquals(0, zombie.getData(AttachmentHandler.COUNTER));

        var saved = h.player.serializeAttachments();
        // Serialization stores it under the key morerelics:counter, and deserializing that tag
        // into a new zombie restores 6.
        assertEquals(6, saved.get("morerelics:counter").getAsInt());
        Zombie reloaded = new Zombie(EntityType.ZOMBIE, h.level);
        reloaded.deserializeAttachments(saved);
        assertEquals(6, reloaded.getData(AttachmentHandler.COUNTER));
    }

    // King Crimson records the wearer's position every 21 ticks into its 10-long deque; re-equipping clears it.
    @Test
    void vectorDequeKeepsItsLengthDroppingTheOldestAndClears() {
        TestHost h = new TestHost();
        ItemStack worn = h.equip("king_crimson", "necklace");
        // Twelve positions (x = 0 to 11), each held for 21 ticks, overflow the 10-entry deque, so
        // x = 0 and x = 1 are dropped.
        for (int x = 0; x < 12; x++) {
            h.player.setPos(x, h.player.getY(), 0);
            h.tick(21);
        }
        VectorDequeHolder deque = getVecDeque(worn);
        assertEquals(List.of(2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0, 11.0), deque.getList().stream().map(v -> v.x).toList());
        // levelList runs parallel to the vector list, holding one level per entry.
        assertEquals(10, deque.levelList.size());
        assertSame(h.level, deque.getOldestLevel());

        // Unequipping, ticking, re-equipping and ticking empties both lists of the same deque
        // object, and getOldestVec then returns null.
        h.curios().setEquippedCurio("necklace", 0, ItemStack.EMPTY);
        h.tick(1);
        h.curios().setEquippedCurio("necklace", 0, worn);
        h.tick(1);
        assertTrue(deque.getList().isEmpty() && deque.levelList.isEmpty());
        assertNull(deque.getOldestVec());
    }
}
