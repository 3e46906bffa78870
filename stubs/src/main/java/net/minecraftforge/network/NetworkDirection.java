// Stand-in for old Forge's NetworkDirection (compile-only: an old file uses it).
package net.minecraftforge.network;

import net.minecraftforge.fml.LogicalSide;

public interface NetworkDirection {
    LogicalSide getReceptionSide();
}
