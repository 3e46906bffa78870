// Stand-in for Minecraft's ItemStack: an item, a count and a component patch over the item's defaults; saved through component Codecs, synced through StreamCodecs.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    // Empty stacks encode as count 0; otherwise count, item id, then the synced part of the patch.
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                writeTo(buf, stack);
            }, buf -> {
                ItemStack stack = readFrom(buf);
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                return stack;
            });

    private final Item item;
    private int count;
    // Optional.empty() marks a default component removed from this stack.
    private final Map<DataComponentType<?>, Optional<Object>> patch = new IdentityHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    // Uses up items unless the entity is a creative player.
    public void consume(int amount, LivingEntity entity) {
        // The entity is ignored, so creative players use up items too; vanilla skips the shrink
        // for entities with infinite materials.
        shrink(amount);
    }

    public boolean is(Item other) { return getItem() == other; }

    public ItemStack copy() { return isEmpty() ? EMPTY : copyWithCount(count); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, n);
        c.patch.putAll(patch);
        return c;
    }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    // ---- data components ----

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) getRaw(type); }

    private Object getRaw(DataComponentType<?> type) {
        if (isEmpty()) return null;
        Optional<Object> p = patch.get(type);
        if (p != null) return p.orElse(null);
        return item.components().get(type);
    }

    public <T> T get(Supplier<? extends DataComponentType<? extends T>> type) { return get(type.get()); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    // Returns the previous value.
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        @SuppressWarnings("unchecked")
        T old = (T) getRaw(type);
        if (value == null) {
            removeRaw(type);
            return old;
        }
        if (Objects.equals(value, item.components().get(type))) patch.remove(type);
        else patch.put(type, Optional.of(value));
        return old;
    }

    public <T> T set(Supplier<? extends DataComponentType<? super T>> type, T value) { return set(type.get(), value); }

    private void removeRaw(DataComponentType<?> type) {
        if (this == EMPTY) return;
        if (item.components().containsKey(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
    }

    // ---- durability ----

    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE); }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    // Adds damage; when it reaches the max the stack loses one item (creative players take no damage).
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // The entity is ignored: creative players' items take damage, Unbreaking never spares any,
        // and it runs on clients too, unlike vanilla.
        if (!isDamageableItem() || amount <= 0) return;
        int d = getOrDefault(DataComponents.DAMAGE, 0) + amount;
        if (d >= getMaxDamage()) {
            shrink(1);
            set(DataComponents.DAMAGE, 0);
        } else {
            set(DataComponents.DAMAGE, d);
        }
    }

    // ---- item callbacks ----

    public Component getHoverName() { return getItem().getName(this); }

    // The tooltip: the name, the item's hover text, then NeoForge's ItemTooltipEvent (where Curios adds its lines).
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    public boolean hasFoil() { return getItem().isFoil(this); }

    public FoodProperties getFoodProperties(LivingEntity entity) { return getItem().getFoodProperties(this, entity); }

    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }

    public UseAnim getUseAnimation() { return getItem().getUseAnimation(this); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    // ---- comparisons ----

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return new java.util.HashMap<>(a.patch).equals(new java.util.HashMap<>(b.patch));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || (a.getCount() == b.getCount() && isSameItemSameComponents(a, b));
    }

    // ---- persistence: {"id": ..., "count": n, "components": {"ns:type": value, "!ns:removed": {}}} ----

    public JsonElement save() {
        // Saved as JSON through plain JsonOps, where vanilla saves NBT through registry-aware ops.
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        JsonObject obj = new JsonObject();
        obj.addProperty("id", BuiltInRegistries.ITEM.getKey(item).toString());
        obj.addProperty("count", count);
        JsonObject comps = new JsonObject();
        for (Map.Entry<DataComponentType<?>, Optional<Object>> e : patch.entrySet()) {
            DataComponentType<?> type = e.getKey();
            ResourceLocation key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if (key == null || type.isTransient()) continue;
            if (e.getValue().isEmpty()) comps.add("!" + key, new JsonObject());
            else comps.add(key.toString(), encode(type, e.getValue().get()));
        }
        if (!comps.isEmpty()) obj.add("components", comps);
        return obj;
    }

    public static Optional<ItemStack> parse(JsonElement json) {
        JsonObject obj = json.getAsJsonObject();
        if (!obj.has("id")) return Optional.empty();
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(obj.get("id").getAsString()));
        if (item == null) return Optional.empty();
        // Any count is accepted here; vanilla's item codec only accepts counts from 1 to 99.
        ItemStack stack = new ItemStack(item, obj.has("count") ? obj.get("count").getAsInt() : 1);
        if (obj.has("components")) {
            for (Map.Entry<String, JsonElement> e : obj.getAsJsonObject("components").entrySet()) {
                boolean removed = e.getKey().startsWith("!");
                ResourceLocation key = ResourceLocation.parse(removed ? e.getKey().substring(1) : e.getKey());
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(key);
                // An unknown component, like a bad value in decode, throws out of parse here,
                // where vanilla's parse logs codec errors rather than throwing.
                if (type == null) throw new IllegalArgumentException("Unknown data component " + key);
                if (removed) stack.patch.put(type, Optional.empty());
                else stack.patch.put(type, Optional.of(decode(type, e.getValue())));
            }
        }
        return Optional.of(stack);
    }

    @SuppressWarnings("unchecked")
    private static <T> JsonElement encode(DataComponentType<T> type, Object value) {
        return type.codecOrThrow().encodeStart(JsonOps.INSTANCE, (T) value).getOrThrow();
    }

    private static <T> Object decode(DataComponentType<T> type, JsonElement json) {
        Codec<T> codec = type.codecOrThrow();
        return codec.parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    // ---- network ----

    private static void writeTo(RegistryFriendlyByteBuf buf, ItemStack stack) {
        if (stack.isEmpty()) {
            buf.writeVarInt(0);
            return;
        }
        buf.writeVarInt(stack.count);
        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.item));
        // This layout, a resource location and a presence flag per component, is not vanilla's,
        // which writes added and removed counts with numeric registry ids, so the bytes differ
        // from the real protocol.
        List<Map.Entry<DataComponentType<?>, Optional<Object>>> synced = new ArrayList<>();
        for (Map.Entry<DataComponentType<?>, Optional<Object>> e : stack.patch.entrySet()) {
            if (e.getKey().streamCodec() != null && BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()) != null) synced.add(e);
        }
        buf.writeVarInt(synced.size());
        for (Map.Entry<DataComponentType<?>, Optional<Object>> e : synced) {
            buf.writeResourceLocation(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()));
            buf.writeBoolean(e.getValue().isPresent());
            e.getValue().ifPresent(v -> writeValue(buf, e.getKey(), v));
        }
    }

    private static ItemStack readFrom(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), count);
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(buf.readResourceLocation());
            stack.patch.put(type, buf.readBoolean() ? Optional.of(type.streamCodec().decode(buf)) : Optional.empty());
        }
        return stack;
    }

    @SuppressWarnings("unchecked")
    private static <T> void writeValue(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) {
        type.streamCodec().encode(buf, (T) value);
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
