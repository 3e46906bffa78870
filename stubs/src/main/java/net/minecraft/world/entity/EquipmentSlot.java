// Stand-in for Minecraft's EquipmentSlot: the hand slots of a living entity.
package net.minecraft.world.entity;

/**
 * Hands only; vanilla adds armor and body slots.
 */
public enum EquipmentSlot {
    MAINHAND, OFFHAND
}
