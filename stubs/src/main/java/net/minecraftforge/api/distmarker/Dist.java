// Stand-in for old Forge's Dist (compile-only: an old file imports it).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT;
}
