// Stand-in for Minecraft's DamageEffects: the hurt-sound flavour of a damage type.
package net.minecraft.world.damagesource;

public enum DamageEffects {
    HURT("hurt"),
    THORNS("thorns"),
    DROWNING("drowning"),
    BURNING("burning"),
    POKING("poking"),
    FREEZING("freezing");

    private final String id;

    DamageEffects(String id) { this.id = id; }

    public String getSerializedName() { return id; }

    public static DamageEffects byName(String name) {
        for (DamageEffects e : values()) if (e.id.equals(name)) return e;
        throw new IllegalArgumentException("Unknown damage effects " + name);
    }
}
