// Stand-in for Minecraft's DeathMessageType: how a death message is built.
package net.minecraft.world.damagesource;

public enum DeathMessageType {
    DEFAULT("default"),
    FALL_VARIANTS("fall_variants"),
    INTENTIONAL_GAME_DESIGN("intentional_game_design");

    private final String id;

    DeathMessageType(String id) { this.id = id; }

    public String getSerializedName() { return id; }

    public static DeathMessageType byName(String name) {
        for (DeathMessageType t : values()) if (t.id.equals(name)) return t;
        throw new IllegalArgumentException("Unknown death message type " + name);
    }
}
