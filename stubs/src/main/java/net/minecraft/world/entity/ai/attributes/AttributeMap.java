// Stand-in for Minecraft's AttributeMap: the attribute instances an entity supports.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final java.util.function.Consumer<AttributeInstance> onDirty;

    /**
     * Unlike Minecraft's AttributeMap, which is built from an AttributeSupplier of default
     * instances, this stub starts empty and holds only what define adds.
     */
    public AttributeMap(java.util.function.Consumer<AttributeInstance> onDirty) {
        this.onDirty = onDirty;
    }

    // Host: make the attribute supported with this base value.
    public AttributeInstance define(Holder<Attribute> attribute, double base) {
        AttributeInstance instance = attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, onDirty));
        instance.setBaseValue(base);
        return instance;
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) { return attributes.get(attribute); }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
        return instance.getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
        return instance.getBaseValue();
    }
}
