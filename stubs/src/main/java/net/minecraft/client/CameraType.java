// Stand-in for Minecraft's CameraType.
package net.minecraft.client;

public enum CameraType {
    /**
     * Only first person exists here; Minecraft adds two third-person types.
     */
    FIRST_PERSON;

    public boolean isFirstPerson() { return this == FIRST_PERSON; }
}
