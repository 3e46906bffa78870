// Stand-in for Minecraft's DamageScaling: whether a damage type scales with difficulty.
package net.minecraft.world.damagesource;

public enum DamageScaling {
    NEVER("never"),
    WHEN_CAUSED_BY_LIVING_NON_PLAYER("when_caused_by_living_non_player"),
    ALWAYS("always");

    private final String id;

    DamageScaling(String id) { this.id = id; }

    public String getSerializedName() { return id; }

    public static DamageScaling byName(String name) {
        for (DamageScaling s : values()) if (s.id.equals(name)) return s;
        throw new IllegalArgumentException("Unknown damage scaling " + name);
    }
}
