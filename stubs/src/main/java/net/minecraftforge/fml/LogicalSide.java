// Stand-in for old Forge's LogicalSide (compile-only: an old file uses it).
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT;

    public boolean isClient() { return this == CLIENT; }
}
