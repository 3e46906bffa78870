// Replacement for Relics' EntityUtils: equipped curio lookups, giving items, and per-relic attribute modifiers.
package it.hurts.sskirillss.relics.utils;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public final class EntityUtils {
    // Every worn (non-cosmetic) stack of this item, in slot order.
    public static List<ItemStack> findEquippedCurios(LivingEntity entity, Item item) {
        return CuriosApi.getCuriosInventory(entity)
                .map(h -> h.findCurios(item).stream().map(SlotResult::stack).toList())
                .orElse(List.of());
    }

    // The first worn stack of this item, or an empty stack.
    public static ItemStack findEquippedCurio(LivingEntity entity, Item item) {
        List<ItemStack> stacks = findEquippedCurios(entity, item);
        return stacks.isEmpty() ? ItemStack.EMPTY : stacks.get(0);
    }

    // Into the inventory, else dropped at the player.
    public static void addItem(Player player, ItemStack stack) {
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    // The modifier id of this relic item on this attribute with this operation.
    public static ResourceLocation getAttributeId(ItemStack stack, Holder<Attribute> attribute, AttributeModifier.Operation operation) {
        ResourceLocation item = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String attr = attribute.unwrapKey().map(k -> k.location().getPath()).orElse("unknown");
        String namespace = item == null ? "relics" : item.getNamespace();
        String path = (item == null ? "relic" : item.getPath()) + "_" + attr + "_" + operation.name();
        return ResourceLocation.fromNamespaceAndPath(namespace, path.toLowerCase().replaceAll("[^a-z0-9/._-]", "_"));
    }

    // Adds the relic's modifier if the entity does not have it yet (an existing one is kept as is).
    public static void applyAttribute(LivingEntity entity, ItemStack stack, Holder<Attribute> attribute, float value, AttributeModifier.Operation operation) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        ResourceLocation id = getAttributeId(stack, attribute, operation);
        if (instance.getModifier(id) == null) instance.addTransientModifier(new AttributeModifier(id, value, operation));
    }

    // Replaces the relic's modifier with one of this value.
    public static void resetAttribute(LivingEntity entity, ItemStack stack, Holder<Attribute> attribute, float value, AttributeModifier.Operation operation) {
        removeAttribute(entity, stack, attribute, operation);
        applyAttribute(entity, stack, attribute, value, operation);
    }

    public static void removeAttribute(LivingEntity entity, ItemStack stack, Holder<Attribute> attribute, AttributeModifier.Operation operation) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        instance.removeModifier(getAttributeId(stack, attribute, operation));
    }
}
